package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the EJB module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_EJB1 extends JeusMessage {

    /** module name */
    public static final String moduleName = "EJB";

    /**
     * Names in this class run from _1557 to _1907, above JeusMessage_EJB0's range. Same text and
     * level as _1763, but a separate id.
     */
    public static int _1557;
    public static final Level _1557_LEVEL = Level.WARNING;
    public static final String _1557_MSG = "Failed to get RMI stub: container exception";

    public static int _1567;
    public static final Level _1567_LEVEL = Level.WARNING;
    public static final String _1567_MSG = "Failed to write replace: write aborted exception";

    public static int _1569;
    public static final Level _1569_LEVEL = Level.FINE;
    public static final String _1569_MSG = "EJB home: export";

    public static int _1577;
    public static final Level _1577_LEVEL = Level.FINE;
    public static final String _1577_MSG = "EJB home: unexport: unexport IIOP home";

    public static int _1579;
    public static final Level _1579_LEVEL = Level.FINE;
    public static final String _1579_MSG = "EJB home: unexport: check state";

    public static int _1581;
    public static final Level _1581_LEVEL = Level.FINE;
    public static final String _1581_MSG = "EJB home: unexport: set container";

    public static int _1588;
    public static final Level _1588_LEVEL = Level.WARNING;
    public static final String _1588_MSG = "Failed to get EJB meta data";

    public static int _1594;
    public static final Level _1594_LEVEL = Level.WARNING;
    public static final String _1594_MSG = "Failed to get home handle";

    public static int _1598;
    public static final Level _1598_LEVEL = Level.FINE;
    public static final String _1598_MSG = "EJB home: find with instant QL: finder exception";

    public static int _1601;
    public static final Level _1601_LEVEL = Level.FINE;
    /**
     * Same text and level as _1598 under a separate id.
     */
    public static final String _1601_MSG = "EJB home: find with instant QL: finder exception";

    public static int _1652;
    public static final Level _1652_LEVEL = Level.FINE;
    public static final String _1652_MSG = "EJB local object: create relation";

    public static int _1653;
    public static final Level _1653_LEVEL = Level.WARNING;
    public static final String _1653_MSG = "Failed to create relation: {0}";

    public static int _1654;
    public static final Level _1654_LEVEL = Level.FINE;
    public static final String _1654_MSG = "EJB local object: create relation: exception {0}";

    public static int _1658;
    public static final Level _1658_LEVEL = Level.FINE;
    public static final String _1658_MSG = "EJB local object: remove relation";

    public static int _1659;
    public static final Level _1659_LEVEL = Level.WARNING;
    public static final String _1659_MSG = "Failed to remove relation: {0}";

    public static int _1660;
    public static final Level _1660_LEVEL = Level.SEVERE;
    /**
     * Same wording as _1659 apart from "exception", but at SEVERE rather than WARNING.
     */
    public static final String _1660_MSG = "Failed to remove relation: exception {0}";

    public static int _1663;
    public static final Level _1663_LEVEL = Level.FINE;
    public static final String _1663_MSG = "EJB local object: get relation";

    public static int _1664;
    public static final Level _1664_LEVEL = Level.WARNING;
    public static final String _1664_MSG = "Failed to get relation: field index {0}";

    public static int _1665;
    public static final Level _1665_LEVEL = Level.FINE;
    public static final String _1665_MSG = "EJB local object: get relation: exception {0}";

    public static int _1761;
    public static final Level _1761_LEVEL = Level.FINE;
    public static final String _1761_MSG = "EJB object: get RMI stub";

    public static int _1763;
    public static final Level _1763_LEVEL = Level.WARNING;
    public static final String _1763_MSG = "Failed to get RMI stub: container exception";

    public static int _1767;
    public static final Level _1767_LEVEL = Level.FINE;
    public static final String _1767_MSG = "EJB object: get IIOP stub";

    public static int _1769;
    public static final Level _1769_LEVEL = Level.WARNING;
    public static final String _1769_MSG = "Failed to get IIOP stub";

    public static int _1772;
    public static final Level _1772_LEVEL = Level.FINE;
    public static final String _1772_MSG = "EJB object: unexport";

    public static int _1773;
    public static final Level _1773_LEVEL = Level.WARNING;
    public static final String _1773_MSG = "Failed to unexport: unexport IIOP object";

    public static int _1775;
    public static final Level _1775_LEVEL = Level.WARNING;
    public static final String _1775_MSG = "Failed to unexport";

    public static int _1776;
    public static final Level _1776_LEVEL = Level.FINE;
    public static final String _1776_MSG = "EJB object: unexport: remove";

    public static int _1779;
    public static final Level _1779_LEVEL = Level.WARNING;
    /**
     * Same text and level as _1567 under a separate id.
     */
    public static final String _1779_MSG = "Failed to write replace: write aborted exception";

    public static int _1784;
    public static final Level _1784_LEVEL = Level.INFO;
    public static final String _1784_MSG = "EJB object: get context: context {0}";

    public static int _1786;
    public static final Level _1786_LEVEL = Level.FINE;
    public static final String _1786_MSG = "EJB object: disconnect context: context {0}";

    public static int _1792;
    public static final Level _1792_LEVEL = Level.WARNING;
    public static final String _1792_MSG = "Failed to get EJB home: remote exception";

    public static int _1793;
    public static final Level _1793_LEVEL = Level.WARNING;
    /**
     * Same text and level as _1792 under a separate id.
     */
    public static final String _1793_MSG = "Failed to get EJB home: remote exception";

    public static int _1801;
    public static final Level _1801_LEVEL = Level.WARNING;
    public static final String _1801_MSG = "EJB object: inner remove failed: EJB exception";

    public static int _1802;
    public static final Level _1802_LEVEL = Level.WARNING;
    public static final String _1802_MSG = "EJB object: inner remove failed: remote exception";

    public static int _1803;
    public static final Level _1803_LEVEL = Level.WARNING;
    public static final String _1803_MSG = "EJB object: inner remove failed: clear EJB security context";

    public static int _1807;
    public static final Level _1807_LEVEL = Level.INFO;
    public static final String _1807_MSG = "EJB object: inner remove";

    public static int _1808;
    public static final Level _1808_LEVEL = Level.INFO;
    public static final String _1808_MSG = "EJB object: inner remove: error message {0} (get message exception)";

    public static int _1809;
    public static final Level _1809_LEVEL = Level.INFO;
    /**
     * _1808, _1809 and _1810 share one text and level. Only the id tells them apart, so each must
     * stay distinct.
     */
    public static final String _1809_MSG = "EJB object: inner remove: error message {0} (get message exception)";

    public static int _1810;
    public static final Level _1810_LEVEL = Level.INFO;
    public static final String _1810_MSG = "EJB object: inner remove: error message {0} (get message exception)";

    public static int _1811;
    public static final Level _1811_LEVEL = Level.INFO;
    public static final String _1811_MSG = "EJB object: inner remove: error message {0} (remote exception)";

    public static int _1820;
    public static final Level _1820_LEVEL = Level.WARNING;
    public static final String _1820_MSG = "Failed to get handle: remote exception";

    public static int _1821;
    public static final Level _1821_LEVEL = Level.WARNING;
    /**
     * Same text and level as _1820 under a separate id.
     */
    public static final String _1821_MSG = "Failed to get handle: remote exception";

    public static int _1824;
    public static final Level _1824_LEVEL = Level.WARNING;
    public static final String _1824_MSG = "Failed to get EJB local home";

    public static int _1834;
    public static final Level _1834_LEVEL = Level.FINE;
    public static final String _1834_MSG = "EJB object: get last access time: {0}";

    public static int _1835;
    public static final Level _1835_LEVEL = Level.FINE;
    public static final String _1835_MSG = "EJB object: set last access time: {0}";

    public static int _1837;
    public static final Level _1837_LEVEL = Level.FINE;
    public static final String _1837_MSG = "EJB object: is invoking: {0}";

    public static int _1838;
    public static final Level _1838_LEVEL = Level.FINE;
    public static final String _1838_MSG = "EJB object: set is invoking";

    public static int _1839;
    public static final Level _1839_LEVEL = Level.FINE;
    public static final String _1839_MSG = "EJB object: set is invoking: reset is invoking";

    public static int _1840;
    public static final Level _1840_LEVEL = Level.FINE;
    public static final String _1840_MSG = "EJB object: reset is invoking";

    public static int _1844;
    public static final Level _1844_LEVEL = Level.FINE;
    /**
     * Three positional arguments: {0} result, {1} current thread, {2}.
     */
    public static final String _1844_MSG = "EJB object: in transaction: result {0}, current thread {1}, {2}";

    public static int _1845;
    public static final Level _1845_LEVEL = Level.FINE;
    public static final String _1845_MSG = "EJB object: set committing: committing {0}";

    public static int _1846;
    public static final Level _1846_LEVEL = Level.FINE;
    public static final String _1846_MSG = "EJB object: is committing: committing {0}";

    public static int _1906;
    public static final Level _1906_LEVEL = Level.SEVERE;
    public static final String _1906_MSG = "Failed to invoke EJB object handler";

    public static int _1907;
    public static final Level _1907_LEVEL = Level.SEVERE;
    public static final String _1907_MSG = "Failed to get primary key";

    static {
        // Kept after every field. Static initializers run in textual order, so the Level fields
        // above are set before init runs. A field declared below this block would still be null
        // when init runs.
        ErrorMsgManager.init(JeusMessage_EJB1.class);
    }
}
