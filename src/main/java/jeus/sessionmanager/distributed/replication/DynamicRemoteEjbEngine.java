/*
 * Holds the single engine that replicates EJB sessions, extending AbstractDynamicRemoteEngine with
 * cluster group messaging and inbound transport handling. The constructor starts with no backup
 * server, the flexible backup-selection strategy and a transceiver for the configured network
 * scope. startGMSService joins the cluster messaging context, registers a SessionSCFService
 * listener and announces itself; stopGMSService announces shutdown, deregisters and cleans up
 * scheduled tasks. Each accepted transport is started and given a listener that routes its packets
 * to the EJB packet handler over managerMap.
 */
package jeus.sessionmanager.distributed.replication;

import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.sessionmanager.AbstractSessionManager;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.sessionmanager.distributed.DynamicBackupSelector;
import jeus.sessionmanager.distributed.network.DistributedConnectionListener;
import jeus.sessionmanager.distributed.network.DistributedEjbPacketHandler;
import jeus.sessionmanager.distributed.network.TransportSessionTransceiverFactory;
import jeus.sessionmanager.distributed.network.scf.SessionSCFService;
import jeus.transport.Transport;
import jeus.transport.TransportServer;

public class DynamicRemoteEjbEngine extends AbstractDynamicRemoteEngine {
    private static DynamicRemoteEjbEngine instance = null;

    /**
     * Double-checked locking creates the instance once; the config matters only on the first call.
     */
    public static DynamicRemoteEjbEngine getInstance(DistributedManagerConfig config) {
        if (instance == null) {
            synchronized (DynamicRemoteEjbEngine.class) {
                if (instance == null) {
                    instance = new DynamicRemoteEjbEngine(config);
                }
            }
        }

        return instance;
    }

    private DynamicRemoteEjbEngine(DistributedManagerConfig config) {
        super();
        this.backupServerName = null;
        this.basicStrategy = DynamicBackupSelector.STRATEGY_FLEXIBLE;

        this.config = config;
        // The transceiver is built only when the base class has none yet.
        if (transceiver == null) {
            transceiver = TransportSessionTransceiverFactory.createSessionTransceiver(config.getNetworkScope(), config);
        }
    }

    /**
     * isDomainWide is not used here: the EJB engine always takes the cluster context.
     */
    protected void startGMSService(boolean isDomainWide) {
        this.scfContext = JEUSGroupManagementService.getClusterSCFContext();

        // Without a cluster context nothing is set up, and stopGMSService then returns early on
        // the same check.
        if (scfContext == null) {
            return;
        }

        this.serverName = scfContext.getMyInfo().getName();

        this.sessionSCFService = new SessionSCFService(scfContext, "DistributedSessionCluster",
                this,
                config.getFailoverDelay(),
                config.getRestartDelay());
        scfContext.registerListener(this.sessionSCFService);

        // Announced only after the listener is registered.
        this.sessionSCFService.sendMessage("JNR");

    }

    protected void stopGMSService() {
        if (scfContext == null)
            return;

        this.sessionSCFService.sendMessage("Down");
        this.scfContext.deregisterListener(this.sessionSCFService);
        // Also clears the service's scheduled tasks on stop.
        sessionSCFService.cleanUpScheduledFutureList(false);
    }

    protected void dumpBackup(AbstractSessionManager sessionManager) {
        ((DistributedSessionManager) sessionManager).dumpBackup();
    }

    @Override
    public void onAccept(TransportServer ts, Transport t) {
        // If start fails, the transport is stopped when running, errors from stopping are ignored,
        // and no listener is attached.
        try {
            t.start();
        } catch (Throwable e) {
            try {
                if (t.isRunning()) {
                    t.stop();
                }
            } catch (Throwable e1) {
            }

            return;
        }

        t.setTransportListener(new DistributedConnectionListener(new DistributedEjbPacketHandler(managerMap)));
    }
}
