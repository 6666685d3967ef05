package jeus.launcher;

/**
 * The launchers as a user runs them, but starting the server through LicensedStart, the calls of
 * Server.mainMethod after its licence check, in place of the server's main class; the Full
 * launchers start the server behind the web profile's edition check as well, and Edition5Managed
 * a full-profile managed server whose EJB engine takes edition 5's answer.
 */
public class LicensedLaunch {
    /**
     * Each launcher overrides only the main class name; start(args) is the user's launcher
     * unchanged.
     */
    public static class Admin extends DomainAdminServerLauncher {
        public static void main(String[] args) {
            new Admin().start(args);
        }

        @Override
        String getServerMainClass() {
            // The "$" binary name, because the nested class is loaded by name and must match it
            // exactly.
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

    public static class FullAdmin extends DomainAdminServerLauncher {
        public static void main(String[] args) {
            new FullAdmin().start(args);
        }

        @Override
        String getServerMainClass() {
            return "jeus.server.LicensedStart$FullAdmin";
        }
    }

    public static class FullManaged extends ManagedServerLauncher {
        public static void main(String[] args) {
            new FullManaged().start(args);
        }

        @Override
        String getServerMainClass() {
            return "jeus.server.LicensedStart$FullManaged";
        }
    }

    public static class Edition5Managed extends ManagedServerLauncher {
        public static void main(String[] args) {
            new Edition5Managed().start(args);
        }

        @Override
        String getServerMainClass() {
            return "jeus.server.LicensedStart$Edition5Managed";
        }
    }
}
