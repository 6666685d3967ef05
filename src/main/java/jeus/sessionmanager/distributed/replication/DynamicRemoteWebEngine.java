/*
 * Holds the single engine that replicates web sessions, extending AbstractDynamicRemoteEngine with
 * group messaging and inbound transport handling. The constructor starts with no backup server,
 * the flexible backup-selection strategy and a transceiver for the configured network scope.
 * startGMSService picks the domain or cluster messaging context, registers a SessionSCFService
 * listener and announces itself; stopGMSService announces shutdown and deregisters the listener.
 * Each accepted transport is started and routed to the web packet handler over managerMap.
 */
package jeus.sessionmanager.distributed.replication;

import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DistributedWebSessionManager;
import jeus.sessionmanager.distributed.DynamicBackupSelector;
import jeus.sessionmanager.distributed.network.DistributedConnectionListener;
import jeus.sessionmanager.distributed.network.DistributedWebPacketHandler;
import jeus.sessionmanager.distributed.network.TransportSessionTransceiverFactory;
import jeus.sessionmanager.distributed.network.scf.SessionSCFService;
import jeus.transport.Transport;
import jeus.transport.TransportServer;

public class DynamicRemoteWebEngine extends AbstractDynamicRemoteEngine{
    private static DynamicRemoteWebEngine instance = null;

    /**
     * Creates the instance on the first call without taking a lock; later calls return it and
     * ignore their config.
     */
    public static DynamicRemoteWebEngine getInstance(DistributedManagerConfig config) {
        if(instance == null) {
            instance = new DynamicRemoteWebEngine(config);
        }

        return instance;
    }

    private DynamicRemoteWebEngine(DistributedManagerConfig config) {
        super();
        this.backupServerName = null;
        this.basicStrategy = DynamicBackupSelector.STRATEGY_FLEXIBLE;

        this.config = config;
        // The transceiver is built only when the base class has none yet.
        if (transceiver == null) {
            transceiver = TransportSessionTransceiverFactory.createSessionTransceiver(config.getNetworkScope(), config);
        }
    }

    protected void startGMSService(boolean isDomainWide) {
        // Domain-wide replication uses the domain context, otherwise the cluster context.
        if (isDomainWide) {
            this.scfContext = JEUSGroupManagementService.getDomainSCFContext();
        } else {
            this.scfContext = JEUSGroupManagementService.getClusterSCFContext();
        }

        // With no context the service stays unset, and stopGMSService returns early on the same
        // check.
        if(scfContext == null) {
            return;
        }

        this.serverName = scfContext.getMyInfo().getName();

        this.sessionSCFService = new SessionSCFService(scfContext, "DistributedSessionCluster",
                                                this,
                                                config.getFailoverDelay(),
                                                config.getRestartDelay());
        scfContext.registerListener(this.sessionSCFService);

        this.sessionSCFService.sendMessage("JNR");

    }

    protected void stopGMSService() {
        if(scfContext == null)
            return;

        this.sessionSCFService.sendMessage("Down");
        this.scfContext.deregisterListener(this.sessionSCFService);
    }

    protected void dumpBackup(AbstractSessionManager sessionManager) {
        ((DistributedWebSessionManager)sessionManager).dumpBackup();
    }

    @Override
    public void onAccept(TransportServer ts, Transport t) {
        // A transport that fails to start is stopped if running and gets no listener; errors from
        // stopping are swallowed.
        try {
            t.start();
        } catch(Throwable e) {
            try {
                if(t.isRunning()) {
                    t.stop();
                }
            } catch(Throwable e1) {
            }

            return;
        }

        // Packets from this connection are handled against the managers in managerMap.
        t.setTransportListener(new DistributedConnectionListener(new DistributedWebPacketHandler(managerMap)));
    }
}
