/*
 * Supplies a resource adapter's bootstrap services: named timers, work-context support checks, the
 * transaction synchronization registry, the work manager and an XA terminator. Everything except
 * the registry comes from the single ConnectorWorkManager given at construction.
 */
package jeus.connector;

import java.util.Timer;

import javax.resource.spi.BootstrapContext;
import javax.resource.spi.XATerminator;
import javax.resource.spi.work.WorkContext;
import javax.transaction.TransactionSynchronizationRegistry;

import jeus.connector.work.ConnectorWorkManager;
import jeus.transaction.TxHelper;

public class ConnectorBootstrapContext implements BootstrapContext {
    private ConnectorWorkManager workManager = null;

    public ConnectorBootstrapContext(ConnectorWorkManager workManager) {
        this.workManager = workManager;
    }

    public Timer createTimer() {
        // For an instance of this class, timer thread names run "ConnectorBootstrapContext-0",
        // "-1" and so on, with the counter shared by all instances.
        return new Timer(this.getClass().getSimpleName()+"-"+ serialNumber());
    }    

    private static int nextSerialNumber = 0;

    /**
     * Static synchronized locks the class, so concurrent createTimer calls never receive the same
     * number.
     */
    private synchronized static int serialNumber() {
        return nextSerialNumber++;
    }

    public boolean isContextSupported(Class<? extends WorkContext> workContextClass) {
        return ConnectorWorkManager.isWorkContextSupported(workContextClass, true);
    }

    @Override
    public TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
        return TxHelper.getTransactionSynchronizationRegistry();
    }

    public ConnectorWorkManager getWorkManager() {
        return workManager;
    }

    public XATerminator getXATerminator() {
        // The XATerminator is whatever the work manager returns from getXaResource.
        return workManager.getXaResource();
    }

    public static ConnectorBootstrapContext getContext(ConnectorWorkManager workerManager) {
        return new ConnectorBootstrapContext(workerManager);
    }
}
