package jeus.launcher;

/**
 * The launchers as a user runs them, but starting the server through LicensedStart, the calls of
 * Server.mainMethod after its licence check, in place of the server's main class.
 */
public class LicensedLaunch {
    public static class Admin extends DomainAdminServerLauncher {
        public static void main(String[] args) {
            new Admin().start(args);
        }

        @Override
        String getServerMainClass() {
            return "jeus.server.LicensedStart$Admin";
        }
    }

    public static class Managed extends ManagedServerLauncher {
        public static void main(String[] args) {
            new Managed().start(args);
        }

        @Override
        String getServerMainClass() {
            return "jeus.server.LicensedStart$Managed";
        }
    }
}
