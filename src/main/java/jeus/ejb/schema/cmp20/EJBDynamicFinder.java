/*
 * Runs EJB QL queries that are supplied as text at run time. Each query string is compiled once by
 * EJBQLHandler into an EJBSelector and cached under its exact text. The selector is then run on a
 * connection from the persistence layer. setPersistenceLayer and setContainer must be called
 * before find, because find uses both the layer and the container's fetch size.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.persistence.database.PersistenceLayer;
import jeus.ejb.schema.ModuleSchema;
import jeus.transaction.TMService;
import jeus.transaction.TxHelper;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

public class EJBDynamicFinder {
    private static final JeusLogger logger = JeusLogger
            .getLogger("jeus.ejb.schema.dynamicFinder");
    /**
     * This is the upper bound on cached compiled queries. Once it is reached, one entry is removed
     * before each new query is added.
     */
    private static final int cacheSize = 100;

    private ModuleSchema mSchema;
    private String beanName;
    private String dbVendor;
    private PersistenceLayer pLayer;
    private TransactionManager txManager = TxHelper.getTransactionManager();
    private CMEntityContainer container;
    private Hashtable qlCache = new Hashtable();

    public EJBDynamicFinder(ModuleSchema mSchema, String beanName,
            String dbVendor) {
        this.mSchema = mSchema;
        this.beanName = beanName;
        this.dbVendor = dbVendor;
    }

    public void setPersistenceLayer(PersistenceLayer pLayer) {
        this.pLayer = pLayer;
    }

    public void setContainer(CMEntityContainer container) {
        this.container = container;
    }

    public Collection find(String ejbQL, boolean isLocal, boolean isLocalIntf)
            throws FinderException {
        Connection con = null;
        try {
            // The cache key is the exact query text, so queries that differ only in whitespace are
            // compiled and cached separately.
            EJBSelector selector = (EJBSelector) qlCache.get(ejbQL);
            if (selector == null) {
                EJBQLHandler handler = new EJBQLHandler();
                handler.generate(mSchema, beanName, null, ejbQL, false, dbVendor);
                selector = handler.ejbSelector;
                // The container is fixed on the selector when it is compiled. Cached selectors
                // keep the container that was set at that time.
                selector.setContainer(container);

                // The entry removed is whichever key Hashtable enumeration yields first, not the
                // oldest or least used one. Failures during removal are ignored, so the query
                // still runs.
                if (qlCache.size() >= cacheSize) {
                    try {
                        synchronized (qlCache) {
                            Enumeration e = qlCache.keys();
                            qlCache.remove(e.nextElement());
                        }
                    } catch (Throwable t) {
                    }
                }

                qlCache.put(ejbQL, selector);
            }
            // When no transaction is active, getConnection is called with false; otherwise it is
            // called with true.
            if (txManager.getTransaction() == TMService.nullTransaction)
                con = pLayer.getConnection(false);
            else
                con = pLayer.getConnection(true);
            // Dynamic queries bind no arguments, so null is passed as the argument array.
            return (Collection) selector.select(con, null, isLocal, isLocalIntf,
                    container.fetchSize);
        } catch (FinderException ex1) {
            if (logger.isLoggable(JeusMessage_EJB11._7150_LEVEL))
                logger.log(JeusMessage_EJB11._7150_LEVEL,
                        JeusMessage_EJB11._7150, ejbQL, ex1);
            throw ex1;
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_EJB11._7150_LEVEL))
                logger.log(JeusMessage_EJB11._7150_LEVEL,
                        JeusMessage_EJB11._7150, ejbQL, t);
            throw new FinderException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_EJB11._7150, ejbQL));
        } finally {
            // The connection is always closed, even when the query fails. A failure while closing
            // is logged and does not replace the query's result or exception.
            if (con != null) {
                try {
                    con.close();
                } catch (Throwable e) {
                    if (logger.isLoggable(JeusMessage_EJB11._7149_LEVEL))
                        logger.log(JeusMessage_EJB11._7149_LEVEL,
                                JeusMessage_EJB11._7149, e);
                }
            }
        }
    }
}
