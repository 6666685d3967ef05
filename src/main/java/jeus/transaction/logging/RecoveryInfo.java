package jeus.transaction.logging;

import java.io.File;
import java.util.Vector;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

/**
 * This class is a helper class used during recovery to keep all the information. It does nothing by itself except
 * store information. The internal maintenance of the data is done by the objects that use this class.
 */

final class RecoveryInfo {
    private static final transient JeusLogger logger = JeusLogger.getLogger("jeus.transaction");
    private int starttime;
    private Vector incompleteTxList;
    /**
     * Initial capacity 5 only; the vector grows as needed.
     */
    private final Vector logFiles = new Vector(5);
    /**
     * Stays null until setDSLogFile is called, and getDSLogFile returns null until then.
     */
    private File dsLogFile = null;
    private final Vector dataSourceList = new Vector(5);

    public RecoveryInfo() {
        // The level check keeps the log call, and any argument boxing, from running when the level
        // is off.
        if (logger.isLoggable(JeusMessage_TM2._4801_LEVEL))
            logger.logp(JeusMessage_TM2._4801_LEVEL, "RecoveryInfo", "<init>", JeusMessage_TM2._4801);

    }

    /**
     * sets the start time of the this log
     *
     * @param t start time of the log
     *
     */
    public final void setStarttime(int t) {
        if (logger.isLoggable(JeusMessage_TM2._4802_LEVEL))
            logger.logp(JeusMessage_TM2._4802_LEVEL, "RecoveryInfo", "setStarttime", JeusMessage_TM2._4802,
                    Integer.valueOf(t));

        starttime = t;
    }

    /**
     * gets the start time of the log.
     *
     * @return start time of the log
     *
     */
    final int getStarttime() {
        if (logger.isLoggable(JeusMessage_TM2._4803_LEVEL))
            logger.logp(JeusMessage_TM2._4803_LEVEL, "RecoveryInfo", "getStarttime", JeusMessage_TM2._4803,
                    Integer.valueOf(starttime));

        return starttime;
    }

    /**
     * sets the list of all the uncompleted transaction during recovery
     *
     * @param txlst a vector of incomplete transactions
     *
     */
    public final void setIncompleteTxList(Vector txlst) {
        if (logger.isLoggable(JeusMessage_TM2._4804_LEVEL))
            logger.logp(JeusMessage_TM2._4804_LEVEL, "RecoveryInfo", "setIncompleteTxList", JeusMessage_TM2._4804,
                    Integer.valueOf(txlst.size()));

        // The vector is stored as given, so later changes by the caller show through the getter.
        incompleteTxList = txlst;
    }

    /**
     * gets the list of all the uncompleted transaction during recovery
     *
     * @return a vector of incomplete transactions
     *
     */
    final Vector getIncompleteTxList() {
        if (logger.isLoggable(JeusMessage_TM2._4805_LEVEL))
            logger.logp(JeusMessage_TM2._4805_LEVEL, "RecoveryInfo", "getIncompleteTxList", JeusMessage_TM2._4805);

        // Null until setIncompleteTxList has been called.
        return incompleteTxList;
    }

    /**
     * Adds the details of a Datasource to this recovery information
     */
    public final void addDataSourceInfo(Object o) {
        if (logger.isLoggable(JeusMessage_TM2._4806_LEVEL))
            logger.logp(JeusMessage_TM2._4806_LEVEL, "RecoveryInfo", "addDataSourceInfo", JeusMessage_TM2._4806, o);

        // Duplicates and null are added as given; no check is made.
        dataSourceList.add(o);
    }

    /**
     * get the list of datasources added to this recovery information
     *
     * @return list of dataSourceInfo
     */
    final Vector getDataSourceList() {
        if (logger.isLoggable(JeusMessage_TM2._4807_LEVEL))
            logger.logp(JeusMessage_TM2._4807_LEVEL, "RecoveryInfo", "getDataSourceList", JeusMessage_TM2._4807);

        // The internal vector itself is returned, so callers can change the stored list.
        return dataSourceList;
    }

    /**
     * Accepts any Object; the list element type is up to the callers.
     */
    public final void addLogFile(Object name) {
        if (logger.isLoggable(JeusMessage_TM2._4808_LEVEL))
            logger.logp(JeusMessage_TM2._4808_LEVEL, "RecoveryInfo", "addLogFile", JeusMessage_TM2._4808, name);

        logFiles.add(name);
    }

    final Vector getLogFiles() {
        if (logger.isLoggable(JeusMessage_TM2._4809_LEVEL))
            logger.logp(JeusMessage_TM2._4809_LEVEL, "RecoveryInfo", "getLogFiles", JeusMessage_TM2._4809);

        // Returns the internal vector, not a copy.
        return logFiles;
    }

    public final void setDSLogFile(File name) {
        if (logger.isLoggable(JeusMessage_TM2._4810_LEVEL))
            logger.logp(JeusMessage_TM2._4810_LEVEL, "RecoveryInfo", "setDSLogFile", JeusMessage_TM2._4810, name);

        dsLogFile = name;
    }

    final File getDSLogFile() {
        if (logger.isLoggable(JeusMessage_TM2._4811_LEVEL))
            logger.logp(JeusMessage_TM2._4811_LEVEL, "RecoveryInfo", "getDSLogFile", JeusMessage_TM2._4811, dsLogFile);

        return dsLogFile;
    }
}
