/*
 * Orders two dotted OID strings the way a comparator does, returning a negative, zero or positive
 * int.
 */
package jeus.management.snmp.core;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public class Util {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.management");

    /**
     * Returns the first nonzero difference between matching components: "1.3.6" against "1.3.10"
     * gives 6 - 10 = -4. If one OID runs out first, the longer string ranks higher, so "1.3"
     * against "1.3.6" matches 1 and 3 and then returns -1.
     */
    public static int compareOID(String oid1, String oid2) {
        int start1 = 0;
        int start2 = 0;
        int result = 0;

        try {
            // compare the dot-separated components numerically, one by one
            do {
                int end1 = oid1.indexOf(46, start1);

                String part1;
                int end2;
                if (end1 == -1) {
                    part1 = oid1.substring(start1, oid1.length());
                    end1 = oid1.length();
                } else {
                    part1 = oid1.substring(start1, end1);
                }

                end2 = oid2.indexOf(46, start2);

                String part2;
                if (end2 == -1) {
                    part2 = oid2.substring(start2, oid2.length());
                    end2 = oid2.length();
                } else {
                    part2 = oid2.substring(start2, end2);
                }

                int diff = Integer.valueOf(part1) - Integer.valueOf(part2);
                if (diff != 0) {
                    return diff;
                }

                start1 = end1 + 1;
                start2 = end2 + 1;
            } while(start1 < oid1.length() && start2 < oid2.length());

            // This tie-break compares character lengths, not component counts.
            if (oid1.length() > oid2.length()) {
                return 1;
            }

            if (oid1.length() == oid2.length()) {
                return 0;
            }

            result = -1;
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_27_LEVEL)) {
                logger.log(JeusMessage_SNMP.SNMP_27_LEVEL, JeusMessage_SNMP.SNMP_27, new Object[]{oid1, oid2});
            }
        }

        return result;
    }
}
