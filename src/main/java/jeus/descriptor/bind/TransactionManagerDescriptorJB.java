/*
 * Builds a TransactionManagerDescriptor from a server's tm-config element, using schema defaults
 * computed when the class loads. Each setting present in the element is used as is. Each absent
 * one takes the stored default, which is also written back, so every setting read here ends up
 * stored in the element. Thread pooling is delegated to ThreadPoolingDescriptorJaxbHelper, and the
 * transaction-log directory is set on the built descriptor afterwards.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import jeus.descriptor.DomainDescriptorException;
import jeus.transaction.TransactionManagerDescriptor;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SharedPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;
import jeus.xml.binding.jeusDD.TmConfigType;

/**
 * Class store default value from XSD to object
 *
 */
public class TransactionManagerDescriptorJB implements Serializable {

    private static final JeusLogger logger = JeusLogger.getLogger("jeus");

    /**
     * Template kept without filled defaults; it is cloned both to compute the default values and
     * to stand in for a missing tm-config element.
     */
    public static TmConfigType defaultTmConfigType;
    /**
     * Each default below is read from a defaults-filled clone of the template in initialize.
     */
    public static long defaultActiveTimeout;
    public static long defaultPrepareTimeout;
    public static long defaultPreparedTimeout;
    public static long defaultCommitTimeout;
    public static long defaultRecoveryTimeout;
    public static long defaultIncompleteTimeout;
    public static boolean defaultAutomaticRecovery;
    public static String defaultTxLogDir;

    static {
        // Runs at class load, so the defaults exist before any descriptor is built; calling
        // initialize later replaces the template and every default.
        initialize();
    }

    public static void initialize() {
        ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
        defaultTmConfigType = objectFactory.createTmConfigType();
        //Clone the created object
        TmConfigType cloneType = (TmConfigType) defaultTmConfigType.clone();
        //Fill all default value in schema into objectType
        XmlUtils.fillDefault(cloneType);

        // Reading from the filled clone leaves defaultTmConfigType itself unfilled, so a clone of
        // it taken later still reports these settings as unset and receives the defaults through
        // the setter branches of getTransactionManagerDescriptor.
        defaultActiveTimeout = cloneType.getActiveTimeout();
        defaultPrepareTimeout = cloneType.getPrepareTimeout();
        defaultPreparedTimeout = cloneType.getPreparedTimeout();
        defaultCommitTimeout = cloneType.getCommitTimeout();
        defaultRecoveryTimeout = cloneType.getRecoveryTimeout();
        defaultIncompleteTimeout = cloneType.getIncompleteTimeout();
        defaultAutomaticRecovery = cloneType.getAutomaticRecovery();
        defaultTxLogDir = cloneType.getTxLogDir();
    }

    public static TransactionManagerDescriptor getTransactionManagerDescriptor(ServerType runtimeServerType)
            throws DomainDescriptorException {

        // runtimeServerType must not be null; its tm-config element is modified in place.
        TmConfigType runtimeTmConfigType = runtimeServerType.getTmConfig();

        // If runtime TmConfigType is null, clone default TmConfigType
        if (runtimeTmConfigType == null) {
            try {
                // The clone is attached to the server, so later calls for the same server reuse it
                // instead of cloning again; a clone failure is wrapped in
                // DomainDescriptorException.
                runtimeTmConfigType = (TmConfigType) defaultTmConfigType.clone();
            } catch (Exception e) {
                throw new DomainDescriptorException("failed to clone tm-config element ", e);
            }
            runtimeServerType.setTmConfig(runtimeTmConfigType);
        }

        TransactionManagerDescriptor.Builder builder = new TransactionManagerDescriptor.Builder();

        // Set Active Timeout
        if (runtimeTmConfigType.isSetActiveTimeout()) {
            builder.tmActiveTO(runtimeTmConfigType.getActiveTimeout());
        } else {
            builder.tmActiveTO(defaultActiveTimeout);
            // Writing the default back makes isSetActiveTimeout true afterwards; the same pattern
            // follows for every timeout and for automatic recovery.
            runtimeTmConfigType.setActiveTimeout(defaultActiveTimeout);
        }
        // Set Prepare Timeout
        if (runtimeTmConfigType.isSetPrepareTimeout()) {
            builder.tmPrepareTO(runtimeTmConfigType.getPrepareTimeout());
        } else {
            builder.tmPrepareTO(defaultPrepareTimeout);
            runtimeTmConfigType.setPrepareTimeout(defaultPrepareTimeout);
        }
        // Set Prepared Timeout
        if (runtimeTmConfigType.isSetPreparedTimeout()) {
            builder.tmPreparedTO(runtimeTmConfigType.getPreparedTimeout());
        } else {
            builder.tmPreparedTO(defaultPreparedTimeout);
            runtimeTmConfigType.setPreparedTimeout(defaultPreparedTimeout);
        }
        // Set Commit Timeout
        if (runtimeTmConfigType.isSetCommitTimeout()) {
            builder.tmCommitTO(runtimeTmConfigType.getCommitTimeout());
        } else {
            builder.tmCommitTO(defaultCommitTimeout);
            runtimeTmConfigType.setCommitTimeout(defaultCommitTimeout);
        }
        // Set Recovery Timeout
        if (runtimeTmConfigType.isSetRecoveryTimeout()) {
            builder.tmRecoveryTO(runtimeTmConfigType.getRecoveryTimeout());
        } else {
            builder.tmRecoveryTO(defaultRecoveryTimeout);
            runtimeTmConfigType.setRecoveryTimeout(defaultRecoveryTimeout);
        }
        // Set Incomplete Timeout
        if (runtimeTmConfigType.isSetIncompleteTimeout()) {
            builder.tmIncompleteTO(runtimeTmConfigType.getIncompleteTimeout());
        } else {
            builder.tmIncompleteTO(defaultIncompleteTimeout);
            runtimeTmConfigType.setIncompleteTimeout(defaultIncompleteTimeout);
        }
        // Set Automatic Recovery
        if (runtimeTmConfigType.isSetAutomaticRecovery()) {
            builder.automaticRecovery(runtimeTmConfigType.getAutomaticRecovery());
        } else {
            builder.automaticRecovery(defaultAutomaticRecovery);
            runtimeTmConfigType.setAutomaticRecovery(defaultAutomaticRecovery);
        }
        // Set Pooling for Transaction Manager Daemon Threads
        ThreadPoolingType runtimeThreadPoolType = runtimeTmConfigType.getPooling();
        // Only a wholly missing pooling element gets a shared pool with zero reserved threads; an
        // existing element with no pool kind is given an empty shared pool by the helper, and its
        // reserved count then comes from the schema default.
        if (runtimeThreadPoolType == null) {
            ObjectFactory objectFactory= new ObjectFactory();
            runtimeThreadPoolType = objectFactory.createThreadPoolingType();
            SharedPoolType shared = objectFactory.createSharedPoolType();
            runtimeThreadPoolType.setShared(shared);
            shared.setReservedThreadNum(0);
            runtimeTmConfigType.setPooling(runtimeThreadPoolType);
        }
        builder.threadPoolingDescriptor(ThreadPoolingDescriptorJaxbHelper.getThreadPoolingDescriptor(runtimeThreadPoolType));

        TransactionManagerDescriptor desc = builder.build();

        // Set TxLog Directory
        if (runtimeTmConfigType.isSetTxLogDir() && runtimeTmConfigType.getTxLogDir().length() > 0) {
            desc.setTxLogDir(runtimeTmConfigType.getTxLogDir());
        } else {
            desc.setTxLogDir(defaultTxLogDir);
            runtimeTmConfigType.setTxLogDir(defaultTxLogDir);
        }

        return desc;
    }
}
