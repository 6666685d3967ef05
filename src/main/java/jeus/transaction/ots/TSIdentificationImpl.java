/*
 * Gives the ORB this module's Sender and Receiver, both created with the object, and reports
 * whether the current JTA transaction is active or marked for rollback.
 */
package jeus.transaction.ots;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import jeus.transaction.TransactionManagerImpl;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.TSIdentification;
import org.omg.CORBA.TSIdentificationPackage.AlreadyIdentified;
import org.omg.CORBA.TSIdentificationPackage.NotAvailable;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTSPortability.Sender;

public class TSIdentificationImpl extends LocalObject 
	implements TSIdentification {
	private Sender sender = new SenderImpl();
	private Receiver receiver = new ReceiverImpl();


	/**
	 * A replacement is accepted only while sender is null; since it starts non-null and nothing
	 * here clears it, this throws AlreadyIdentified, and identify_receiver behaves the same way.
	 */
	public void identify_sender(Sender newSender) 
			throws NotAvailable, AlreadyIdentified {
		if (sender == null) {
			sender = newSender;
		} else {
			throw new AlreadyIdentified();
		}
	}

	public void identify_receiver(Receiver newReceiver) 
			throws NotAvailable, AlreadyIdentified {
		if (receiver == null) {
			receiver = newReceiver;
		} else {
			throw new AlreadyIdentified();
		}
	}

	public Sender getSender() {
		return sender;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	/**
	 * Returns true only for STATUS_ACTIVE or STATUS_MARKED_ROLLBACK; no transaction, or a
	 * SystemException, gives false.
	 */
	public boolean isTxAssociated() {
		try {
			Transaction tx = TransactionManagerImpl.txManager.getTransaction();

			if (tx == null) {
				return false;
			}

			int status = tx.getStatus();

			return status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK;
		} catch (SystemException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
