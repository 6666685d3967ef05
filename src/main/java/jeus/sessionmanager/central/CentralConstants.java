/*
 * Reads the session-server settings from JVM system properties once, when the class loads, into
 * static fields. Each setting falls back to a default when its property is absent, and most also
 * when the value does not parse or is out of range.
 */
package jeus.sessionmanager.central;

public class CentralConstants {

    public static boolean ASYNC_MODE;

    public static boolean SESSION_CLIENT_USE_NIO;

    public static boolean SESSION_GLOBAL_USE_SSL;

    public static final int CONNECTION_RETRY_COUNT;

    public static final int WRITE_BUFFER_LIMIT_BYTE;

    public static final int WRITE_BUFFER_RESTART_BYTE;

    public static boolean NEW_SESSION_CONSISTENT;

    public static long SESSION_MEMORY_LIMIT_BYTES;

    public static double SESSION_MEMORY_LIMIT_RATIO;

    public static boolean SESSION_MEMORY_LIMIT_GC_FORCEFULLY;

    public static final int RECOVERY_TRY_COUNT;

    public static boolean IO_FAIL_RETRY;

    static {
        final String p_async = "jeus.sessionserver.async";
        final String p_nio = "jeus.sessionserver.clientusenio";
        final String p_ssl = "jeus.sessionserver.usessl";
        final String p_retry = "jeus.sessionserver.retrycount";
        final String p_qlimit = "jeus.sessionserver.writequeuelimit";
        final String p_qrestart = "jeus.sessionserver.writequeuerestart";
        final String p_consistent = "jeus.sessionserver.sessionconsistent";
        final String p_memory_max = "jeus.sessionserver.memory.max";
        final String p_passivation_ratio = "jeus.sessionserver.memory.passivationratio";
        final String p_passivation_enablegc = "jeus.sessionserver.memory.enablegc";
        final String p_retry_count = "jeus.sessionserver.recovery.trycount";
        final String p_ioretry = "jeus.sessionserver.io.retry";

        String s = "";
        int result_i = 0;
        long result_l = 0L;
        double result_d = 0d;

        s = System.getProperty(p_async);
        // Only the value true, in any case, turns async mode on; an absent property or any other
        // text leaves it off. The SSL and IO-retry flags below follow the same rule.
        if (s != null && s.equalsIgnoreCase("true")) {
            ASYNC_MODE = true;
        } else {
            ASYNC_MODE = false;
        }

        s = System.getProperty(p_nio);
        // Inverse rule: client NIO stays on unless the property is false, ignoring case; the
        // consistency and forced-GC flags below work the same way.
        if (s != null && s.equalsIgnoreCase("false")) {
            SESSION_CLIENT_USE_NIO = false;
        } else {
            SESSION_CLIENT_USE_NIO = true;
        }

        s = System.getProperty(p_ssl);
        if (s != null && s.equalsIgnoreCase("true")) {
            SESSION_GLOBAL_USE_SSL = true;
        } else {
            SESSION_GLOBAL_USE_SSL = false;
        }

        // Defaults to 1 when absent or not an integer; a parsed value is kept without a range
        // check, so 0 or a negative number passes through.
        s = System.getProperty(p_retry);
        if (s != null) {
            try {
                result_i = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                result_i = 1;
            }
        } else {
            result_i = 1;
        }
        CONNECTION_RETRY_COUNT = result_i;

        // The write queue limit defaults to 10 MiB, 10485760 bytes, and the restart threshold
        // below to 3 MiB, 3145728 bytes; neither is checked against the other.
        s = System.getProperty(p_qlimit);
        if (s != null) {
            try {
                result_i = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                result_i = 10 * 1024 * 1024;
            }
        } else {
            result_i = 10 * 1024 * 1024;
        }
        WRITE_BUFFER_LIMIT_BYTE = result_i;

        s = System.getProperty(p_qrestart);
        if (s != null) {
            try {
                result_i = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                result_i = 3 * 1024 * 1024;
            }
        } else {
            result_i = 3 * 1024 * 1024;
        }
        WRITE_BUFFER_RESTART_BYTE = result_i;

        s = System.getProperty(p_consistent);
        if (s != null && s.equalsIgnoreCase("false")) {
            NEW_SESSION_CONSISTENT = false;
        } else {
            NEW_SESSION_CONSISTENT = true;
        }

        s = System.getProperty(p_memory_max);
        if (s != null) {
            try {
                // A trailing m or k scales by 1024 squared or by 1024, e.g. 512m gives 536870912
                // and 64k gives 65536; the long literal makes the product long, so 4096m gives
                // 4294967296 without int overflow. A bare number is taken as bytes.
                if (s.endsWith("m") || s.endsWith("M")) {
                    s = s.substring(0, s.length() - 1);
                    result_l = Integer.parseInt(s) * 1024L * 1024;
                } else if (s.endsWith("k") || s.endsWith("K")) {
                    s = s.substring(0, s.length() - 1);
                    result_l = Integer.parseInt(s) * 1024L;
                } else {
                    result_l = Long.parseLong(s);
                }
            } catch (NumberFormatException nfe) {
                // A value that does not parse gives -1, the same as an absent property.
                result_l = -1;
            } catch (IndexOutOfBoundsException ioobe) {
                result_l = -1;
            }
            SESSION_MEMORY_LIMIT_BYTES = result_l;
        } else {
            SESSION_MEMORY_LIMIT_BYTES = -1;
        }

        s = System.getProperty(p_passivation_ratio);
        if (s != null) {
            try {
                result_d = Double.parseDouble(s);
            } catch (NumberFormatException nfe) {
                result_d = 0.2;
            }
            // The ratio must lie in (0, 1]; e.g. 0, 1.5 or text that does not parse all become
            // 0.2.
            if (result_d <= 0 || result_d > 1) {
                result_d = 0.2;
            }
            SESSION_MEMORY_LIMIT_RATIO= result_d;
        } else {
            SESSION_MEMORY_LIMIT_RATIO = 0.2;
        }

        s = System.getProperty(p_passivation_enablegc);
        if (s != null && s.equalsIgnoreCase("false")) {
            SESSION_MEMORY_LIMIT_GC_FORCEFULLY = false;
        } else {
            SESSION_MEMORY_LIMIT_GC_FORCEFULLY = true;
        }

        s = System.getProperty(p_retry_count);
        if (s != null) {
            try {
                result_i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                result_i = 3;
            }
            // Recovery tries default to 3, which also replaces zero, negative or unparseable
            // values.
            if (result_i <= 0) {
                result_i = 3;
            }
        } else {
            result_i = 3;
        }
        RECOVERY_TRY_COUNT = result_i;

        s = System.getProperty(p_ioretry);
        if (s != null && s.equalsIgnoreCase("true")) {
            IO_FAIL_RETRY = true;
        } else {
            IO_FAIL_RETRY = false;
        }
    }
}
