package jeus.jdbc.datasource;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.jdbc.info.JDBCBindInfo;
import jeus.server.service.JDBCResourceService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;

/**
 * DatabaseResourceBinder is bind datasource to the Naming Service.
 */
public class DatabaseResourceBinder {

    private DatabaseResourceBinder() {
    }

    /**
     * Binds Data Source into the Naming Service.
     *
     * @param info
     *            the information to bind.
     * @throws DBDataSourceException
     *             occurred in data source
     */
    public static void bind(JDBCBindInfo info) throws DBDataSourceException {
        String exportName = info.getJndiExportName();
        try {
            InitialContext ctx = null;

            // bind only to the local naming service when remote lookup is not supported
            if (JDBCResourceService.getInstance().isSupportRemoteLookup()) {
                ctx = makeInitialContext();
            } else {
                ctx = makeInitialContext4LocalBinding();
            }
            // Binds the JDBCBindInfo descriptor itself, not a live data source; any failure,
            // including context creation, is wrapped with the export name.
            ctx.bind(exportName, info);
        } catch (Throwable th) {
            throw new DBDataSourceException(JeusMessageBundles.getMessage(JeusMessage_JDBC._41, exportName), th);
        }

    }

    /**
     * Unbinds data source from the Naming Service.
     * @param exportName
     *            name of data source to unbind
     * @throws DBDataSourceException occurred in data source
     */
    public static void unbind(String exportName) throws DBDataSourceException {
        try {
            // Unbind always uses the non-local context, even for names bound through the
            // local-binding context.
            InitialContext ctx = makeInitialContext();
            ctx.unbind(exportName);
        } catch (javax.naming.NamingException namingException) {
            throw new DBDataSourceException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._428, exportName),
                    namingException);
        }
    }

    /**
     * Creates Initial Context.
     *
     * @return the Initial Context.
     * @throws javax.naming.NamingException
     *             if some Naming Exception occurred.
     */
    private static InitialContext makeInitialContext() throws javax.naming.NamingException {

        Hashtable<String, Object> envs = new Hashtable<>();
        // Forced binding without replication, so an existing name is overwritten and the binding
        // stays on this server.
        envs.put("jeus.jndi.jns.replicatebindings", "false");
        envs.put("jeus.jndi.jns.forcedbindings", "true");

        return new InitialContext(envs);
    }

    private static InitialContext makeInitialContext4LocalBinding() throws javax.naming.NamingException {
        Hashtable<String, Object> envs = new Hashtable<>();
        // Local bindings only, forced to overwrite, and no local context bindings.
        envs.put("jeus.jndi.jns.localbindings", "true");
        envs.put("jeus.jndi.jns.localcontextbindings", "false");
        envs.put("jeus.jndi.jns.forcedbindings", "true");

        return new InitialContext(envs);
    }
}
