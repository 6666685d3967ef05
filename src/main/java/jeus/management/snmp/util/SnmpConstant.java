/*
 * Holds fixed SNMP settings and reads three system properties once, when the class loads, into
 * public final values: whether OIDs are dynamic, and the period and delay of the profiling timer
 * task.
 */
package jeus.management.snmp.util;

public class SnmpConstant {

    /** Default snmpd deamon udp port */
    public static final int DEFAULT_SNMP_UDP_PORT = 161;
    /** OID for enterprise */
    public static final String ENTERPRISE_OID = "1.3.6.1.4.1.14586";
    /** OID 'ENTERPRISE_OID.100' for add object id automatically by class */
    public static final String TMAX_OID = ENTERPRISE_OID + ".100";

    public static final String SNMP_REGISTER_CLASS_NAME = "jeus.management.snmp.adaptor.SnmpRegister";
    /** default critical count for SNMP Agent profiling thread */
    public static final int DEFAULT_SNMP_TIMER_TASK_CRITICAL_COUNT = 10;

    private static boolean isDynamicSnmpOid;
    private static int snmpTimerTaskPeriod;
    private static int snmpTimerTaskDelay;

    public static final boolean IS_DYNAMIC_SNMP_OID;

    public static final int SNMP_TIMER_TASK_PERIOD;
    public static final int SNMP_TIMER_TASK_DELAY;

    static {
        String dynamicOid = System.getProperty("jeus.management.snmp.dynamic");
        // Only a case-insensitive "false" turns dynamic OIDs off; an unset property or any other
        // value leaves them on.
        if (dynamicOid != null && dynamicOid.toLowerCase().equals("false")) {
            isDynamicSnmpOid = false;
        } else {
            isDynamicSnmpOid = true;
        }

        String period = System.getProperty("jeus.management.snmp.checkperiod");
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so an unset or
            // non-numeric value such as "15s" falls back to 15000.
            snmpTimerTaskPeriod = Integer.parseInt(period);
        } catch (NumberFormatException e) {
            snmpTimerTaskPeriod = 15000;
        }

        String delay = System.getProperty("jeus.management.snmp.checkdelay");
        try {
            // Same fallback rule as the period: a missing or unparsable value gives 500.
            snmpTimerTaskDelay = Integer.parseInt(delay);
        } catch (NumberFormatException e) {
            snmpTimerTaskDelay = 500;
        }

        IS_DYNAMIC_SNMP_OID = isDynamicSnmpOid;
        SNMP_TIMER_TASK_PERIOD = snmpTimerTaskPeriod;
        SNMP_TIMER_TASK_DELAY = snmpTimerTaskDelay;
    }

}
