/*
 * Binds one container, EJB object and transaction, and forwards each transaction callback for them
 * to the container; afterBegin does nothing.
 */
package jeus.ejb.container;

import javax.ejb.EJBObject;
import javax.transaction.Status;
import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;

public class EJBSynchronizationImpl implements EJBSynchronization {
	public Container   con;
	public EJBObject ejbObj;
	public Transaction tx;

	public EJBSynchronizationImpl(Container c, EJBObject obj, Transaction t) {
		con = c;
		ejbObj = obj;
		tx = t;
	}

	public void afterBegin() {
	}

	public void beforeCompletion() {
		con.beforeCompletion(ejbObj, tx, false);
	}

	public void afterCompletion(int status) {

		// Only STATUS_COMMITTED passes true; rolled back and every other status pass false.
		if (status == Status.STATUS_COMMITTED)
			con.afterCompletion(ejbObj, tx, true);
		else
			con.afterCompletion(ejbObj, tx, false);
	}

    public void timeOut(int status)
    {
        con.txTimeOut(ejbObj, tx, status);
    }
	public void flush() {
		con.flush(ejbObj, tx);
	}

	/**
		Sets Transaction to null and releases the lock of an
		entity object.
	*/
	public void resetTransaction() {
		// Only entity objects are reset; for other EJB objects this does nothing. Holding the
		// object's monitor makes clearing the transaction and releasing the lock one step for code
		// that synchronizes on the same object.
		if (ejbObj instanceof EJBEntityObjectImpl) {		
			EJBEntityObjectImpl ejo = (EJBEntityObjectImpl)ejbObj;
			synchronized(ejbObj) {
				ejo.setTransaction(null);
				ejo.releaseLock();
			}
		}
	}
}
