package jeus.launcher;

import jeus.util.message.JeusMessage_Server1;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;

/**
 * Starts the domain administration server: it reads the domain's own configuration and checks
 * that the server named is the domain's admin server.
 */
public class DomainAdminServerLauncher extends Launcher {

    public static void main(String[] args) {
        new DomainAdminServerLauncher().start(args);
    }

    @Override
    void readDescriptor(LauncherOptionParser lop) {
        // Loads the domain descriptor into des first, because the name check below reads it.
        initDomainType();
        // Called for its check alone: it throws when the server is not the admin server, which
        // stops the launch.
        getVerifiedServerName();
    }

    /**
     * Only the domain's admin server passes. serverName is not null here, since start checks it
     * before readDescriptor runs.
     */
    @Override
    String getVerifiedServerName() {
        if (!serverName.equals(des.getAdminServerName()))
            throw new JeusRuntimeException(JeusMessageBundles.getMessage(JeusMessage_Server1._486, serverName));
        return serverName;
    }

    @Override
    boolean isAdminServer() {
        return true;
    }
}
