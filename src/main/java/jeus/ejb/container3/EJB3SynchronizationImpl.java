/*
 * Forwards transaction events for one bean context and one transaction to the owning container,
 * passing the stored context and transaction with each event. beforeCompletion always passes false
 * as the third argument, and afterCompletion turns the status code into a committed flag.
 * resetTransaction does nothing.
 */
package jeus.ejb.container3;

import javax.transaction.Status;
import javax.transaction.Transaction;

import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.EJBSynchronization;

/**
 * The EJB3 container - transaction synchronization class.
 * 컨테이너가 전달하는 트랜잭션 이벤트 처리를 위한 추상화 클래스에 해당한다.
 */
public class EJB3SynchronizationImpl implements EJBSynchronization {

    /**
     * The three fields are set once by the constructor, so every event goes to the same container,
     * context and transaction.
     */
    private BaseBeanContainer container;
    private EJBContextImpl ejbContext;
    private Transaction tx;

    public EJB3SynchronizationImpl(BaseBeanContainer container,
                                   EJBContextImpl ejbContext,
                                   Transaction tx) {
        this.container = container;
        this.ejbContext = ejbContext;
        this.tx = tx;
    }

    /**
     * afterBegin() listener.
     */
    public void afterBegin() {
        container.afterBegin(ejbContext, tx);
    }

    /**
     * beforeCompletion() listener.
     */
    public void beforeCompletion() {
        container.beforeCompletion(ejbContext, tx, false);
    }

    /**
     * afterCompletion() listener.
     */
    public void afterCompletion(int status) {
        // Only STATUS_COMMITTED counts as committed; rolled back, unknown or any other status
        // passes false.
        if (status == Status.STATUS_COMMITTED) {
            container.afterCompletion(ejbContext, tx, true);
        }
        else container.afterCompletion(ejbContext, tx, false);
    }

    /**
     * Transaction timeout listener.
     */
    public void timeOut(int status) {
        // The raw status code is passed through to the container unchanged.
        container.txTimeOut(ejbContext, tx, status);
    }
    
    /**
     * flush call .
     */
    public void flush() {
        container.flush(ejbContext, tx);
    }
    public void resetTransaction() {
    }
}
