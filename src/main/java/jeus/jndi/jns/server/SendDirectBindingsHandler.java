package jeus.jndi.jns.server;

import java.util.List;

import javax.naming.directory.Attributes;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.local.VersionedObjectWrapper;
import jeus.scf.SCFContext;
import jeus.util.Serializer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;

/**
 * When cluster provider detects that a new server joins current server's cluster
 * if current server has bind objects to itself, it sends these bindings to
 * newly joined servers by class SendDirectBindingsHandler.
 *
 */
class SendDirectBindingsHandler implements Runnable {
    /**
     * SCFContext instance representing cluster communication layer.
     */
    private SCFContext scfContext;
    /**
     * Member string representing newly joined server.
     */
    private String member;

    /**
     * Logging stuffs area
     */
    private static JeusLogger logger = JeusLogger.getLogger("jeus.jndi.cluster");

    /**
     * Constrctor.
     *
     * @param scfContext Represents Cluster Communication Layer
     * @param member Stringfied member string newly joined server.
     */
    public SendDirectBindingsHandler(SCFContext scfContext, String member) {

        this.scfContext = scfContext;
        this.member = member;
    }

    /**
     * Gets current server's local bindings
     * and sends them individually to newly joined server.
     */
    public void run() {

        // One Environment is reused for every item. fromInt reloads it from each binding's flags
        // before the forced and direct settings are applied, so nothing carries over between
        // items.
        Environment env = new Environment();
        DirService dirService = DirService.getDirService();

        if (logger.isLoggable(JeusMessage_JNSServer._52_LEVEL)) {
            logger.log(JeusMessage_JNSServer._52_LEVEL, JeusMessage_JNSServer._52, member);
        }

        List<Object[]> items = dirService.getReplicationItems();
        // Each item is read by position as {name, bound object, Environment, Attributes}.
        for (Object[] item : items) {

            String name = (String) item[0];

            Object obj = item[1];
            // Versioned wrappers are unwrapped, so the plain object is what gets sent.
            if (obj instanceof VersionedObjectWrapper)
                obj = ((VersionedObjectWrapper) obj).getObject();

            Environment bindEnv = (Environment) item[2];
            Attributes attrs = (Attributes) item[3];

            try {

                if (JNDIUtil.isReplicateBinding(obj, bindEnv)) {
                    // Of the replicated bindings, only those bound directly to this server are
                    // sent. The rest are skipped.
                    if (!bindEnv.getDirectBind()) {
                        continue;
                    }

                    // The flags are copied into env, so the stored bindEnv is never changed. The
                    // sent copy is forced and no longer direct.
                    env.fromInt(bindEnv.toInt());
                    env.setForcedBind(true);
                    env.setDirectBind(false);

                    Message replicateRequest = new Message(
                            301, env, name, obj);
                    // Attributes are attached only when the binding has them.
                    if (attrs != null)
                        replicateRequest.put(JNSConstants.ATTRS, attrs);
                    scfContext.sendMessage("JNSServer-Message",
                            new Serializer().serialize(replicateRequest));
                }
            } catch (Exception ex) {
                // A failure on one binding is logged with its name, and the loop goes on with the
                // rest.
                if (logger.isLoggable(JeusMessage_JNSServer._176_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._176_LEVEL,
                            JeusMessage_JNSServer._176, name, ex);
                }
                continue;
            }
        }
        if (logger.isLoggable(JeusMessage_JNSServer._55_LEVEL)) {
            logger.log(JeusMessage_JNSServer._55_LEVEL,
                    JeusMessage_JNSServer._55);
        }
    }

}
