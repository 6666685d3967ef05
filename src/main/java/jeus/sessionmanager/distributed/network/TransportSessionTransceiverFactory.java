/*
 * Wraps one process-wide AbstractGlobalObjectFactory instance in static methods keyed by a network
 * scope string. createSessionTransceiver forwards the scope and config to createObject, whose
 * allocateObject hook builds a transceiver; the destroy methods go through destroyObject, which
 * stops it.
 */
package jeus.sessionmanager.distributed.network;

import jeus.sessionmanager.LifeCycle;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.util.AbstractGlobalObjectFactory;

public class TransportSessionTransceiverFactory extends AbstractGlobalObjectFactory {
    private static final TransportSessionTransceiverFactory
            TRANSPORT_SESSION_TRANSCEIVER_FACTORY_SINGLETON = new TransportSessionTransceiverFactory();

    public static TransportSessionTransceiver createSessionTransceiver(String networkScope, DistributedManagerConfig distManagerConfig) {
        return (TransportSessionTransceiver) TRANSPORT_SESSION_TRANSCEIVER_FACTORY_SINGLETON.createObject(networkScope, distManagerConfig);
    }

    public static void destroySessionTransceiver(String scope) {
        TRANSPORT_SESSION_TRANSCEIVER_FACTORY_SINGLETON.destroyObject(scope);
    }

    public static void destroy() {
        TRANSPORT_SESSION_TRANSCEIVER_FACTORY_SINGLETON.destroyAll();
    }

    /**
     * Expects exactly one parameter, the config. A null array or a different length gives null,
     * and a failed cast prints the stack trace and gives null. The reserved thread count, connect
     * timeout and read timeout are passed in that order.
     */
    protected Object allocateObject(Object[] param) {
        if (param==null) return null;
        if (param.length!=1) return null;

        DistributedManagerConfig distributedManagerConfig = null;
        try {
            distributedManagerConfig = (DistributedManagerConfig)param[0];
        } catch (Exception ex) {
            ex.printStackTrace(); return null;
        }

        return new TransportSessionTransceiver(distributedManagerConfig.getReservedThreadNum(),
    										   distributedManagerConfig.getConnectTimeout(),
    										   distributedManagerConfig.getReadTimeout()
    										   );
    }

    /**
     * Any Throwable from stop is discarded, including a failed cast to LifeCycle.
     */
    protected void destroyObject(Object object) {
        if (object==null)
            return;

        try {
            ((LifeCycle)object).stop();
        } catch (Throwable t) {
        }
    }
}
