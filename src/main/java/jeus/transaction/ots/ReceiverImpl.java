/*
 * Binds the transaction context that arrives on an incoming CORBA request to the serving thread,
 * and builds the context returned with the reply. received_request either re-attaches a GTID that
 * this TM generated, or begins a foreign transaction through the TMXAResource. For a foreign
 * transaction it also registers a ResourceImpl with the remote coordinator the first time that xid
 * is seen. sending_reply builds the reply from the xid stored on the GTID, and ends the
 * association when received_request asked for that. The two calls share only the thread's
 * associated GTID and the per-thread shouldSetTxNull flag, so both must run on the same thread.
 */
package jeus.transaction.ots;

import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.TMServer;
import jeus.transaction.TMXAResource;
import jeus.transaction.ThreadContexts;
import jeus.transaction.external.OTSXid;
import jeus.transaction.ots.impl.ResourceImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_OTS0;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.RecoveryCoordinator;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;

public class ReceiverImpl implements Receiver {
    /**
     * received_request reads the thread's GTID right after begin on this resource and uses it
     * without a null check, so begin must leave a GTID associated with the thread.
     */
    private static TMXAResource manager = TMXAResource.getTMXAResource();

    private static final JeusLogger logger = JeusLogger
            .getLogger("jeus.transaction.ots");

    // shouldSetTxNull is TRUE => sending_reply ends the tx association (clears tx context)
    //                  NULL =>  sending_reply leaves the tx context as it is
    private static ThreadLocal shouldSetTxNull = new ThreadLocal();

    public void received_request(int id, PropagationContext pctx) {
        try {
            GTID propagatedGTID = getJeusGTID(pctx);
            // A GTID with the JEUS format id that this TM created is a transaction that went out
            // and came back, so it is re-associated directly instead of being begun as a foreign
            // xid.
            if (propagatedGTID != null && TMServer.getTMInfo()!=null && TMServer.getTMInfo().isGeneratedAtThisTM(propagatedGTID)) {
                propagatedGTID.setLocal();
                // sending_reply answers with the otid of the context this request carried.
                propagatedGTID.setExternalXid(new OTSXid(pctx));
                ThreadContexts.associateTransactionID(propagatedGTID);
                shouldSetTxNull.set(Boolean.TRUE);

                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE,
                               "set shouldSetTxNull to TRUE for local tx propagation.");
                return;
            }

            OTSXid xid = new OTSXid(pctx);

            // pctx.timeout is in seconds and begin takes milliseconds, so a 30 second context
            // becomes 30000.
            int timeout = pctx.timeout;
            // Captured before begin, so it reflects whether the xid was known before this request;
            // only a previously unknown xid leads to resource registration below.
            boolean isContains = TMXAResource.contains(xid);
            // When begin returns true, the reply must end the association; when it returns false,
            // the flag is cleared and the association is left in place.
            if (manager.begin(xid, timeout * 1000)) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE,
                               "set shouldSetTxNull to TRUE for foreign tx.");
                shouldSetTxNull.set(Boolean.TRUE);
            } else {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE,
                               "set shouldSetTxNull to NULL for foreign tx.");
                shouldSetTxNull.set(null);
            }

            GTID currentGTID = ThreadContexts.getAssociatedTransactionID();
            // sending_reply reads this xid back to find the propagation context it returns.
            currentGTID.setExternalXid(xid);

            if (!isContains) { // For Foreign Transaction
                ResourceImpl resource = null;
                try {
                    // check if it has a cached resource
                    resource = ResourceImpl.getCachedResource(xid);
                    // A cached resource means this xid is already registered, so registration with
                    // the remote coordinator happens once per xid, and the returned recovery
                    // coordinator stays on the resource.
                    if (resource == null) {
                        resource = new ResourceImpl(xid);
                        Resource res = resource.object();
                        RecoveryCoordinator recoveryCoord = pctx.current.coord
                                .register_resource(res);
                        // link the resource and recovery coordinator
                        resource.setRecoveryCoordinator(recoveryCoord);
                        ResourceImpl.putCachedResource(xid, resource);
                    }
                } catch (Exception ex) {
                    if (logger.isLoggable(JeusMessage_OTS0._1400_LEVEL)) {
                        logger.log(JeusMessage_OTS0._1400_LEVEL,
                                JeusMessage_OTS0._1400,
                                new String[]{xid.toString(),
                                        resource == null ? "null"
                                                : resource.toString()}, ex);
                    }
                    // On failure the transaction context begun above is discarded, and the caller
                    // gets an INTERNAL system exception, which the outer catch then wraps in a
                    // RuntimeException.
                    manager.removeTransactionContext(xid);
                    throw new INTERNAL();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns null for any otid whose format id is not SenderImpl.JEUS_TX_FORMAT_ID; otherwise it
     * rebuilds the GTID from the otid's tid bytes.
     */
    private GTID getJeusGTID(PropagationContext ctx) {
        otid_t otid = ctx.current.otid;

        if (logger.isLoggable(Level.FINER))
            logger.log(JeusMessage_OTS0._1407_LEVEL,
                       JeusMessage_OTS0._1407,
                       new Object[]{Utility.getDump(otid.tid),
                               Integer.valueOf(otid.formatID),
                               Thread.currentThread(),
                               ThreadContexts.getAssociatedTransactionID()});

        return otid.formatID != SenderImpl.JEUS_TX_FORMAT_ID ? null
                : new GTID(otid.tid);
    }

    public void sending_reply(int id, PropagationContextHolder holder) {
        OTSXid xid = null;

        try {
            GTID gtid = ThreadContexts.getAssociatedTransactionID();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER,
                           "send reply, gtid : "
                                   + ThreadContexts.getAssociatedTransactionID());
            Coordinator cood = null;
            // A missing GTID and an invalid GTID both fail the reply with INVALID_TRANSACTION
            // marked COMPLETED_YES, since the request has already run; the finally block still
            // runs.
            if (gtid == null || (gtid!=null && gtid.isInvalid())) {
                INVALID_TRANSACTION exc = new INVALID_TRANSACTION(
                    "no transaction or timeout : " + gtid, 0, CompletionStatus.COMPLETED_YES);

                throw exc;
            }
            cood = ThreadContexts.getCoordinator(gtid.getLTID());

            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "send reply, coord : " + cood);
            if (cood == null) {
                INVALID_TRANSACTION exc = new INVALID_TRANSACTION(
                    "no transaction or timeout : ", 0, CompletionStatus.COMPLETED_YES);
                throw exc;
            }

            xid = (OTSXid) gtid.getExternalXid();

            PropagationContext context = xid.getPropagationContext();
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, "sending_reply context : " + context);
                if (context != null) {
                    logger.log(Level.FINER, "sending_reply tid : "
                            + Utility.getDump(context.current.otid.tid));
                }
            }

            // A local rollback-only mark is passed to the remote coordinator before replying, and
            // any failure there is ignored so the reply is still built.
            if (cood.isRollbackOnly() == true) {
                try {
                    context.current.coord.rollback_only();
                } catch (Throwable exc) {
                }
            }

            // The reply context has timeout 0 and no coordinator or terminator; it only repeats
            // the otid of the context that the request carried.
            holder.value = new PropagationContext(
                0,
                new TransIdentity(null, null, context.current.otid),
                new TransIdentity[0],
                Configuration.getImplementationSpecificData());

            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER,
                           "gtid : "
                                   + ThreadContexts
                                   .getAssociatedTransactionID()
                                   + ", send reply tx : "
                                   + Utility
                                   .getDump(((OTSXid) gtid
                                                   .getExternalXid())
                                                    .getPropagationContext().current.otid.tid));
        } finally {
            // Runs on every exit, including the exceptions above; the xid is ended with TMSUCCESS
            // only when received_request stored TRUE for this thread, and an XAException from end
            // is ignored.
            if (shouldSetTxNull.get() != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE,
                               "clear tx context according to shouldSetTxNull");
                }

                try {
                    manager.end(xid, XAResource.TMSUCCESS);
                } catch (XAException ex) {
                } // ignoreable
            } else {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE,
                               "NOT clear tx context according to shouldSetTxNull");
            }
        }
    }
}
