/*
 * Checks the JMX connector state when the message connection server is about to stop; unless the
 * state is STOPPING, and only when that message level is enabled, it logs the state and prints the
 * current stack trace.
 */
package jeus.management;

import jeus.management.remote.generic.SynchroMessageConnectionServerInterceptor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMXRemote;

public class JMXManagerStateInterceptor implements SynchroMessageConnectionServerInterceptor {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jmx.jmxmp");

    @Override
    public void preStop() {
        String state = JMXManager.getJmxConnectorState();
        if (!state.equals("STOPPING") && logger.isLoggable(JeusMessage_JMXRemote._156_LEVEL)) {
            logger.log(JeusMessage_JMXRemote._156_LEVEL, JeusMessage_JMXRemote._156, state);
            Thread.dumpStack();
        }
    }
}
