/*
 * Supplies the outgoing transaction context for CORBA requests made inside a transaction, and
 * checks each reply against it. sending_request builds or reuses a PropagationContext from the
 * thread's GTID. The context's otid embeds the GTID bytes under JEUS_TX_FORMAT_ID, so a receiving
 * ReceiverImpl can recognize it, and the context is cached on the GTID as an OTSXid.
 * received_reply marks the transaction rollback-only when the reply carried a system exception,
 * and rejects a reply whose context names another transaction.
 */
package jeus.transaction.ots;

import java.util.logging.Level;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.ThreadContexts;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.CoordinatorImpl;
import jeus.transaction.root.RootCoordinator;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.properties.JeusTMProperties;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Environment;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.WrongTransaction;
import org.omg.CosTSPortability.Sender;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.Status;
import org.omg.CosTransactions.StatusHolder;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;

public class SenderImpl implements Sender {
	/**
	 * Tags an otid as carrying a GTID; ReceiverImpl compares against it to tell these contexts
	 * apart from foreign ones.
	 */
	public static final int JEUS_TX_FORMAT_ID	= 0x00002608; 
	private static JeusLogger logger = JeusLogger.getLogger("jeus.transaction.ots");

	public SenderImpl() {}

	public void sending_request(int id, PropagationContextHolder holder) {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();


		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "sending_request called, gtid : {0}", gtid);
			if (gtid != null) {
				logger.log(Level.FINER, "gtid byte : {0}", Utility.getDump(gtid.toBytes()));
			}
		}
		// With no transaction, or an invalid one, the request is refused with INVALID_TRANSACTION
		// marked COMPLETED_NO, since it has not been sent yet.
		if (gtid != null && !gtid.isInvalid()) {
			PropagationContext ctx = get_txcontext(gtid);
			holder.value = ctx;
		} else {
			if(logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "Maybe, transaction active time is out.");
			}
			throw new INVALID_TRANSACTION(0, CompletionStatus.COMPLETED_NO);
		}
	}


	public void received_reply(int id, PropagationContext context, 
		Environment environment) throws WrongTransaction {
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid == null || gtid.isInvalid()) {
			// do nothing 
		} else {
			Exception ctxExc = environment.exception();
			// A system exception in the reply marks the coordinator rollback-only; if there is no
			// coordinator, the reply is not checked further.
			if (ctxExc instanceof SystemException) {
				Coordinator coord = ThreadContexts.getCoordinator(gtid.getLTID());
				
				if (coord != null) {
					coord.setRollbackOnly(true);
				} else {
					return;
				}
			}
			if (context != null && context.current != null && context.current.coord != null) {
				// Replies with otid format id -1 and replies without a coordinator skip the
				// identity check; any other reply must carry this transaction's global id, or
				// WrongTransaction is thrown.
				if (context.current.otid.formatID != -1) {
					StatusHolder outStatus = new StatusHolder();
					outStatus.value = Status.StatusRolledBack;

					GlobalTID globalTID = CoordinatorImpl.getGlobalTIDFromJeusGTID(gtid);

					if(globalTID != null && globalTID.equals(context.current.otid)) {
						// reply belongs to the current transaction
					} else {
						throw new WrongTransaction();
					}
				}
			}
		}
	}

	public static PropagationContext get_txcontext(GTID gtid) {
		OTSXid xid = (OTSXid) gtid.getExternalXid();

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "existing xid for gtid {0} : {1}", new Object[] {gtid, xid});
		// An existing OTSXid means a context was already built or received for this GTID, so that
		// context is reused unchanged.
		if (xid != null) {
			return xid.getPropagationContext();
		}

		RootCoordinator coord = ThreadContexts.getCoordinator(gtid.getLTID());

        long timeLeft;
        if (JeusTMProperties.RECALCULATED_TIMEOUT) {
            timeLeft = coord.getRemainingTimeout();
        } else {
            timeLeft = coord.getTimeout();
        }

        // Milliseconds become whole seconds, capped at Integer.MAX_VALUE; for example, 90500 ms
        // gives 90.
        int timeout = timeLeft/1000 > Integer.MAX_VALUE ?
            Integer.MAX_VALUE : (int)(timeLeft/1000);

        org.omg.CosTransactions.Coordinator otsCoordinator =
				    coord.getOTSCoordinator();

        return makePropagationContext(gtid, otsCoordinator, timeout);
    }

    private static PropagationContext makePropagationContext(GTID gtid,
    		org.omg.CosTransactions.Coordinator otsCoordinator, int timeout) {
        byte[] jeus_otid = new byte [gtid.getByteLength() + 1];
        gtid.toBytes(jeus_otid, 0);

        TransIdentity current = new TransIdentity(otsCoordinator, null,
                new otid_t(JEUS_TX_FORMAT_ID, 1 /*true*/, jeus_otid));

            PropagationContext context = new PropagationContext(timeout,
                current,
                new TransIdentity[0],
                Configuration
                    .getImplementationSpecificData());

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER,
                    "context made, jeus_gtid : {0}",
                    Utility.getDump(jeus_otid));
        }

		// Caching the context on the GTID lets later calls to get_txcontext return it instead of
		// building a new one.
		gtid.setExternalXid(new OTSXid(context));
        return context;
    }
}
