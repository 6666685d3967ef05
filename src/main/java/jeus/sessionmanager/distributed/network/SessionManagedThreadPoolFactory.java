/*
 * Supplies a transport's thread pool: a reserved pool named "D-Session" when the count given at
 * construction is above zero, otherwise the shared system pool. The config passed to
 * createThreadPool is not read.
 */
package jeus.sessionmanager.distributed.network;

import jeus.transport.jeus.JEUSTransportConfig;
import jeus.transport.jeus.TransportThreadPoolFactory;
import jeus.util.pool.ManagedThreadPool;
import jeus.util.pool.ManagedThreadPoolFactory;

public class SessionManagedThreadPoolFactory implements TransportThreadPoolFactory {
	private int reservedThreadPoolNum = 0;
	
	public SessionManagedThreadPoolFactory(int reservedThreadNum){
		this.reservedThreadPoolNum = reservedThreadNum;
	}
	
    public ManagedThreadPool createThreadPool(JEUSTransportConfig config) {
        if (reservedThreadPoolNum > 0) {
        	return ManagedThreadPoolFactory.getReservedThreadPool("D-Session", reservedThreadPoolNum);
        } else {
        	return ManagedThreadPoolFactory.getSystemThreadPool();
        }
    }
}
