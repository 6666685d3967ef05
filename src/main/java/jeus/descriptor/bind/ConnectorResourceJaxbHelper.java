/*
 * Converts between the JAXB connector binding and ConnectorResourceDescriptor, and upgrades legacy
 * worker-pool and connection-pool bindings into their current JAXB types. getDescriptor splits the
 * resource adapter module id into application and module names, copies the connection pools and
 * wraps the worker pool in WorkerPoolMetadata. getConnectorTypeJaxb goes the other way and joins
 * the names with the same separator. The two convertLegacyToNewType overloads copy only fields the
 * legacy object reports as set, so unset fields keep the new type's defaults. All methods are
 * static and share only the separator constant.
 */
package jeus.descriptor.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.util.ExecutionContext;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.DeprecatedWorkerPoolType;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.PoolManagementType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitConnectionType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class ConnectorResourceJaxbHelper {
    /**
     * Shared with parseName and getConnectorTypeJaxb so that ids are built and split with the same
     * separator.
     */
    private static final String APPLICATION_MODULE_SEPARATOR = ExecutionContext.APPLICATION_MODULE_SEPARATOR;

    public static ConnectorResourceDescriptor getDescriptor(ConnectorType connectorType) throws JAXBException {
        ConnectorResourceDescriptor connectorDescriptor = new ConnectorResourceDescriptor();
        String id = connectorType.getResourceAdapterModuleId();
        // parseName always returns one or two entries, so the two branches below cover every case.
        // The id must be non-null, because lastIndexOf is called on it.
        List<String> parsedNameList = parseName(id);

        // An id with no separator is treated as a standalone module: the one name becomes both the
        // application name and the module name.
        if (parsedNameList.size() == 1) {
            connectorDescriptor.setApplicationName(parsedNameList.get(0));
            connectorDescriptor.setResourceAdapterModuleName(parsedNameList.get(0));
        } else if (parsedNameList.size() == 2) {
            connectorDescriptor.setApplicationName(parsedNameList.get(0));
            connectorDescriptor.setResourceAdapterModuleName(parsedNameList.get(1));
        }

        // Pools are added only when the binding reports the list as set, so an absent pool list
        // leaves the descriptor without pools.
        if (connectorType.isSetConnectionPool()) {
            for (ConnectorConnectionPoolType poolType : connectorType.getConnectionPool()) {
                connectorDescriptor.addConnectorConnectionPool(poolType);
            }
        }

        connectorDescriptor.setWorkerPoolMetadata(new WorkerPoolMetadata(connectorType.getWorkerPool()));

        return connectorDescriptor;
    }

    /**
     * Builds the id as appName alone when moduleName is null, otherwise as appName, separator,
     * moduleName. For example, "app" and "rar" give "app" + separator + "rar", which parseName
     * later splits back into ["app", "rar"].
     */
    public static ConnectorType getConnectorTypeJaxb(String appName, String moduleName, List<ConnectorConnectionPoolType> connectionPoolJaxbList, WorkerPoolMetadata workerPoolMetadata) throws JAXBException {
        ObjectFactory objectFactory = new ObjectFactory();

        StringBuilder id = new StringBuilder();
        if (moduleName == null) {
            id.append(appName);
        } else {
            id.append(appName)
                    .append(APPLICATION_MODULE_SEPARATOR)
                    .append(moduleName);
        }

        ConnectorType newConnectorType = objectFactory.createConnectorType();
        newConnectorType.setResourceAdapterModuleId(id.toString());

        // The list must be non-null. Each pool object is added directly to the binding's live list
        // rather than copied.
        for (ConnectorConnectionPoolType newPoolType : connectionPoolJaxbList) {
            newConnectorType.getConnectionPool().add(newPoolType);
        }

        // A null workerPoolMetadata leaves the worker pool unset. Only min, max, keep-alive time
        // and shutdown timeout are carried over.
        if (workerPoolMetadata != null) {
            JcaWorkerPoolType workerPoolType = objectFactory.createJcaWorkerPoolType();
            workerPoolType.setMin(workerPoolMetadata.getMinSize());
            workerPoolType.setMax(workerPoolMetadata.getMaxSize());
            workerPoolType.setKeepAliveTime(workerPoolMetadata.getKeepAliveTime());
            workerPoolType.setShutdownTimeout(workerPoolMetadata.getShutdownTimeout());
            newConnectorType.setWorkerPool(workerPoolType);
        }

        return newConnectorType;
    }

    /**
     * Returns null for null input, so callers can pass an absent legacy element straight through.
     */
    public static JcaWorkerPoolType convertLegacyToNewType(DeprecatedWorkerPoolType legacyType) {
        if (legacyType == null) {
            return null;
        }
        ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
        JcaWorkerPoolType workerPoolType = objectFactory.createJcaWorkerPoolType();

        if (legacyType.isSetMin()) {
            workerPoolType.setMin(legacyType.getMin());
        }
        if (legacyType.isSetMax()) {
            workerPoolType.setMax(legacyType.getMax());
        }
        // pooledTimeout is applied first and keepAliveTime afterwards, so when both are set
        // keepAliveTime wins. For example, pooledTimeout 600 and keepAliveTime 300 give a
        // keep-alive time of 300.
        if (legacyType.isSetPooledTimeout()) {
            workerPoolType.setKeepAliveTime(legacyType.getPooledTimeout());
        }
        if (legacyType.isSetKeepAliveTime()) {
            workerPoolType.setKeepAliveTime(legacyType.getKeepAliveTime());
        }
        if (legacyType.isSetQueueSize()) {
            workerPoolType.setQueueSize(legacyType.getQueueSize());
        }
        if (legacyType.isSetShutdownTimeout()) {
            workerPoolType.setShutdownTimeout(legacyType.getShutdownTimeout());
        }

        return workerPoolType;
    }

    /**
     * Unlike the worker-pool overload there is no null check, so legacyPoolType must be non-null.
     */
    public static ConnectorConnectionPoolType convertLegacyToNewType(ConnectionPoolType legacyPoolType) throws JAXBException {
        ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
        ConnectorConnectionPoolType newPoolType = objectFactory.createConnectorConnectionPoolType();

        // set fields from ConnectionPoolType
        if (legacyPoolType.isSetConnectionfactoryInterface()) {
            newPoolType.setConnectionfactoryInterface(legacyPoolType.getConnectionfactoryInterface());
        }

        // exportName -> connectionPoolId
        if (legacyPoolType.isSetExportName()) {
            newPoolType.setConnectionPoolId(legacyPoolType.getExportName());
        }

        if (legacyPoolType.isSetUser()) {
            newPoolType.setUser(legacyPoolType.getUser());
        }

        if (legacyPoolType.isSetPassword()) {
            newPoolType.setPassword(legacyPoolType.getPassword());
        }

        if (legacyPoolType.isSetTransactionSupport()) {
            newPoolType.setTransactionSupport(legacyPoolType.getTransactionSupport());
        }

        // The same TypePropertyType objects are appended to the new pool's property list, so both
        // pool objects refer to shared property instances.
        if (legacyPoolType.isSetProperty()) {
            List<TypePropertyType> propertyTypeList = newPoolType.getProperty();
            for (TypePropertyType connectorPropertyType : legacyPoolType.getProperty()) {
                propertyTypeList.add(connectorPropertyType);
            }
        }

        // Pooling and wait settings are created only inside this block, so without pool management
        // the new pool has neither.
        if (legacyPoolType.isSetPoolManagement()) {
            // set fields from PoolManagementType
            PoolManagementType managementType = legacyPoolType.getPoolManagement();

            // min, max, pooledTimeout(period) is in PoolingType
            OldPoolingType poolingType = objectFactory.createOldPoolingType();
            if (managementType.isSetMin()) {
                poolingType.setMin(managementType.getMin());
            }
            if (managementType.isSetMax()) {
                poolingType.setMax(managementType.getMax());
            }
            // An explicit period takes precedence. For example, period 30 with pooledTimeout 60
            // yields period 30, and pooledTimeout 60 alone yields period 60.
            if (managementType.isSetPeriod()) {
                poolingType.setPeriod(managementType.getPeriod());
            } else if (managementType.isSetPooledTimeout()) {
                // without a period, pooledTimeout is used as the period
                poolingType.setPeriod(managementType.getPooledTimeout());
            }
            newPoolType.setPooling(poolingType);

            // waitConnection -> waitFreeConnection
            WaitFreeConnectionType waitType = objectFactory.createWaitFreeConnectionType();
            if (managementType.isSetWaitConnection()) {
                WaitConnectionType oldWaitType = managementType.getWaitConnection();
                if (oldWaitType.isSetWaitConnection()) {
                    waitType.setEnableWait(oldWaitType.getWaitConnection());
                }
                if (oldWaitType.isSetWaitTimeout()) {
                    waitType.setWaitTime(oldWaitType.getWaitTimeout());
                }
            }
            newPoolType.setWaitFreeConnection(waitType);

            if (managementType.isSetUseMatchConnection()) {
                newPoolType.setUseMatchConnection(managementType.getUseMatchConnection());
            }

            if (managementType.isSetAllowDisposableConnectionWhenMatchFailed()) {
                newPoolType.setAllowDisposableConnectionWhenMatchFailed(managementType.getAllowDisposableConnectionWhenMatchFailed());
            }

            // connectionValidation not changed
            if (managementType.isSetConnectionValidation()) {
                newPoolType.setConnectionValidation(managementType.getConnectionValidation());
            }

            // actionOnConnectionLeak field : same name, same type
            if (managementType.isSetActionOnConnectionLeak()) {
                newPoolType.setActionOnConnectionLeak(managementType.getActionOnConnectionLeak());
            }

            if (managementType.isSetConnectionTrace()) {
                newPoolType.setConnectionTrace(managementType.getConnectionTrace());
            }

            if (managementType.isSetMaxUseCount()) {
                newPoolType.setMaxUseCount(managementType.getMaxUseCount());
            }

            if (managementType.isSetPoolDestroyTimeout()) {
                newPoolType.setPoolDestroyTimeout(managementType.getPoolDestroyTimeout());
            }
        }

        // Lazy enlistment is read from the legacy pool itself rather than from its pool
        // management, so it is copied whether or not pool management is set.
        if (legacyPoolType.isSetUseLazyTransactionEnlistment()) {
            newPoolType.setUseLazyTransactionEnlistment(legacyPoolType.getUseLazyTransactionEnlistment());
        }

        return newPoolType;
    }

    /**
     * Splits at the last separator, so only the final segment becomes the module name and
     * everything before it stays as the application name. substring(separatorIndex + 1) skips
     * exactly one character after that index.
     */
    private static List<String> parseName(String resourceAdapterModuleID) {
        List<String> parsedNameList = new ArrayList<String>();
        int separatorIndex = resourceAdapterModuleID.lastIndexOf(APPLICATION_MODULE_SEPARATOR);
        if (separatorIndex == -1) {
            parsedNameList.add(resourceAdapterModuleID);
        } else {
            parsedNameList.add(resourceAdapterModuleID.substring(0, separatorIndex));
            parsedNameList.add(resourceAdapterModuleID.substring(separatorIndex + 1));
        }

        return parsedNameList;
    }
}
