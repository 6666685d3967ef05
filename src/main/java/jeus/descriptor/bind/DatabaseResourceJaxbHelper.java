/*
 * Translates JAXB-bound database and cluster data source configuration into JDBC runtime info
 * objects. It also converts connection-leak actions and destroy policies between their enum, text
 * and integer forms. getJDBCConnectionPoolInfo and getClusterDSInfo each clone their input and
 * fill schema defaults on the copy before reading it, so later isSet checks and getters see the
 * defaulted values. Database attributes such as server name or port become typed configuration
 * properties through setDBPropertyValue, and then a user-declared property with an equal entry
 * takes its place. The leak and destroy-policy converters use the same integer codes that
 * getJDBCConnectionPoolInfo stores, including 9 as the leak fallback.
 */
package jeus.descriptor.bind;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.connectionpool.DefaultConnectionChecker;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.ResourceLeakManager;
import jeus.service.archive.ClassLoaderLeakPreventer;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JDBC;
import jeus.xml.binding.jeusDD.ActionOnResourceLeakType;
import jeus.xml.binding.jeusDD.AutoCommitType;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.DestroyPolicyOnCheckQueryType;
import jeus.xml.binding.jeusDD.JdbcConnectionTraceType;
import jeus.xml.binding.jeusDD.JdbcConnectionValidationType;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.OnsSupportType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class DatabaseResourceJaxbHelper {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jdbc");
    /**
     * Names under which database attributes are stored as configuration properties;
     * setDBPropertyValue types PortNumber and LoginTimeout as java.lang.Integer and every other
     * name as java.lang.String.
     */
    public static final String PR_DATABASE_NAME = "DatabaseName";
    public static final String PR_DATA_SOURCE_NAME = "DataSourceName";
    public static final String PR_SERVICE_NAME = "ServiceName";
    public static final String PR_DESCRIPTION = "Description";
    public static final String PR_NETWORK_PROTOCOL = "NetworkProtocol";
    public static final String PR_PASSWORD = "Password";
    public static final String PR_PORT_NUMBER = "PortNumber";

    public static final String PR_SERVER_NAME = "ServerName";

    public static final String PR_USER = "User";
    public static final String PR_DRIVER_TYPE = "DriverType";
    public static final String PR_LOGIN_TIMEOUT = "LoginTimeout";
    public static final String PR_URL = "Url";

    /**
     * Adds one property to the set, or does nothing when the set is null, the name is blank, or
     * the value is blank or the text "null" after trimming; the "null" check drops values that
     * String.valueOf produced from a null reference.
     */
    private static void setDBPropertyValue(Set<ResourceConfigurationProperty> propertyList, String givenName, String value) {
        if(propertyList == null)
            return;
        if(givenName == null || givenName.trim().equals(""))
            return;
        if(value == null || value.trim().equals("") || value.trim().equals("null"))
            return;

        ResourceConfigurationProperty configProperty = new ResourceConfigurationProperty();
        configProperty.setName(givenName);
        if(givenName.equals(PR_PORT_NUMBER) || givenName.equals(PR_LOGIN_TIMEOUT))
            configProperty.setType("java.lang.Integer");
        else
            configProperty.setType("java.lang.String");
        configProperty.setValue(value);
        propertyList.add(configProperty);
    }

    /**
     * Builds the pool info in a fixed order: identity and JNDI name, credentials and transaction
     * settings, attribute-derived properties, user properties, and then the optional
     * connection-pool section. Later steps may overwrite earlier ones, as the User and Password
     * properties do for the credentials.
     */
    public static JDBCConnectionPoolInfo getJDBCConnectionPoolInfo(DatabaseType databaseType) throws DBDataSourceException {
        JDBCConnectionPoolInfo jdbcPoolInfo = new JDBCConnectionPoolInfo();

        //fill defaults on a copy so the caller's configuration stays untouched
        databaseType = (DatabaseType)databaseType.clone();
        XmlUtils.fillDefault(databaseType);

        jdbcPoolInfo.setConnectionPoolId(databaseType.getDataSourceId());
        // Without an explicit export name, the pool is bound under its data source id.
        if(databaseType.isSetExportName())
            jdbcPoolInfo.setJndiExportName(databaseType.getExportName());
        else
            jdbcPoolInfo.setJndiExportName(databaseType.getDataSourceId());
        jdbcPoolInfo.setDataSourceClassName(databaseType.getDataSourceClassName());
        ClassLoaderLeakPreventer.preLoadJDBCThread(jdbcPoolInfo.getDataSourceClassName());

        jdbcPoolInfo.setDataSourceType(databaseType.getDataSourceType(), databaseType.getSupportXaEmulation());

        if(databaseType.isSetVendor())
            jdbcPoolInfo.setDriverVendorName(databaseType.getVendor().value());

        if(databaseType.isSetUser())
            jdbcPoolInfo.setUserName(databaseType.getUser());
        if(databaseType.isSetPassword())
            jdbcPoolInfo.setPassword(databaseType.getPassword());
        if(databaseType.isSetIsolationLevel())
            jdbcPoolInfo.setTransactionIsolation(databaseType.getIsolationLevel());

        // Only TRUE and FALSE set the used flag, and the value flag is written only alongside it,
        // so with DEFAULT or no element it keeps whatever JDBCConnectionPoolInfo starts with.
        if(databaseType.isSetAutoCommit()) {
            if(databaseType.getAutoCommit().equals(AutoCommitType.TRUE)){
                jdbcPoolInfo.setAutoCommitUsed(true);
                jdbcPoolInfo.setAutoCommitValue(true);
            }
            else if(databaseType.getAutoCommit().equals(AutoCommitType.FALSE)){
                jdbcPoolInfo.setAutoCommitUsed(true);
                jdbcPoolInfo.setAutoCommitValue(false);
            }
            else {
                //AutoCommitType.DEFAULT: leave the driver's auto-commit setting alone
                jdbcPoolInfo.setAutoCommitUsed(false);
            }
        }
        else {
            // autocommit not specified: leave the driver's auto-commit setting alone
            jdbcPoolInfo.setAutoCommitUsed(false);
        }

        jdbcPoolInfo.setStatementQueryTimeout(databaseType.getStmtQueryTimeout());
        jdbcPoolInfo.setDestroyTimeout(databaseType.getPoolDestroyTimeout());
        // An absent action falls back to 9, the same code that convertToStaticInteger returns for
        // an unmatched enum and that convertActionOnConnectionLeakToInt returns for an empty
        // string.
        if(databaseType.isSetActionOnConnectionLeak()) {
            jdbcPoolInfo.setActionOnConnectionLeak(convertToStaticInteger(databaseType.getActionOnConnectionLeak()));
        }
        else
            jdbcPoolInfo.setActionOnConnectionLeak(9);


        // Attribute-derived properties are collected first; a HashSet keeps no order, so consumers
        // get the properties in no particular sequence.
        Set<ResourceConfigurationProperty> newProperty = new HashSet<ResourceConfigurationProperty>();

        setDBPropertyValue(newProperty, PR_DESCRIPTION, databaseType.getDescription());
        setDBPropertyValue(newProperty, PR_SERVER_NAME, databaseType.getServerName());
        // String.valueOf renders the number as text, e.g. port 1521 becomes "1521", which
        // setDBPropertyValue stores with type java.lang.Integer.
        setDBPropertyValue(newProperty, PR_PORT_NUMBER, String.valueOf(databaseType.getPortNumber()));
        setDBPropertyValue(newProperty, PR_DATABASE_NAME, databaseType.getDatabaseName());
        setDBPropertyValue(newProperty, PR_USER, databaseType.getUser());
        setDBPropertyValue(newProperty, PR_PASSWORD, databaseType.getPassword());
        setDBPropertyValue(newProperty, PR_LOGIN_TIMEOUT, String.valueOf(databaseType.getLoginTimeout()));
        setDBPropertyValue(newProperty, PR_DRIVER_TYPE, databaseType.getDriverType());
        // Driver types thin and oci, matched case-insensitively, only trigger a log message
        // carrying the data source id; the driver type is still stored as a property just above.
        if (databaseType.getDriverType() != null && 
            (databaseType.getDriverType().equalsIgnoreCase("thin") || databaseType.getDriverType().equalsIgnoreCase("oci"))) {
            logger.log(JeusMessage_JDBC._10_LEVEL, JeusMessage_JDBC._10, databaseType.getDataSourceId());
        }

        List<TypePropertyType> pList = databaseType.getProperty();
        for (TypePropertyType prop : pList) {
            ResourceConfigurationProperty configProperty = new ResourceConfigurationProperty();
            configProperty.setName(prop.getName());
            configProperty.setValue(prop.getValue());
            configProperty.setType(prop.getType());
            /** if user declared same property in user property and  property set by
             * attribute we take only user defined property.
             * */
            if(newProperty.contains(configProperty)) {
                newProperty.remove(configProperty);
            }
            newProperty.add(configProperty);
            // A User or Password property, matched case-sensitively, overrides the credentials
            // taken from the user and password elements, because it is applied after them.
            if(prop.getName().equals("User"))
                jdbcPoolInfo.setUserName(prop.getValue());
            if(prop.getName().equals("Password"))
                jdbcPoolInfo.setPassword(prop.getValue());
        }
        jdbcPoolInfo.setProperties(newProperty);    //Some items in xml such "portnumber" is set twice(property and element)

        // Everything below runs only when a connection-pool element is present; otherwise pool
        // sizing, waiting, validation, caching and tracing keep the pool info's own defaults.
        if(databaseType.isSetConnectionPool()) {
            DatabaseConnectionPoolType connectionPoolType = databaseType.getConnectionPool();

            if(connectionPoolType.isSetPooling()) {
                OldPoolingType oldPoolingType = connectionPoolType.getPooling();

                jdbcPoolInfo.setMinPoolSize(oldPoolingType.getMin());
                jdbcPoolInfo.setMaxPoolSize(oldPoolingType.getMax());
                jdbcPoolInfo.setPoolSizeStep(oldPoolingType.getStep());
                jdbcPoolInfo.setPoolPeriod(oldPoolingType.getPeriod());
            }

            if(connectionPoolType.isSetWaitFreeConnection()) {
                WaitFreeConnectionType waitFreeConnectionType = connectionPoolType.getWaitFreeConnection();

                jdbcPoolInfo.setShouldWaitForConnection(waitFreeConnectionType.getEnableWait());
                jdbcPoolInfo.setWaitTimeoutInMillis(waitFreeConnectionType.getWaitTime());
            }

            // Setting a delegation data source name also turns on its required flag; the DBA
            // delegation below follows the same pairing and additionally carries the DBA timeout
            // as the session kill timeout.
            if(connectionPoolType.isSetDelegationDatasource()) {
                jdbcPoolInfo.setNonTxDelegatedDataSourceRequired(true);
                jdbcPoolInfo.setNonTxDelegatedDataSourceName(connectionPoolType.getDelegationDatasource());
            }

            // Set without an isSet guard, so this reads whatever value fillDefault left on the
            // copy.
            jdbcPoolInfo.setMaxUseCount(connectionPoolType.getMaxUseCount());
            if(connectionPoolType.isSetDelegationDba()) {
                jdbcPoolInfo.setDbaDataSourceUsed(true);
                jdbcPoolInfo.setDbaDataSourceName(connectionPoolType.getDelegationDba());
                jdbcPoolInfo.setSessionKillTimeout(connectionPoolType.getDbaTimeout());
            }

            if(connectionPoolType.isSetConnectionValidation()) {
                JdbcConnectionValidationType jdbcConnectionValidationType = connectionPoolType.getConnectionValidation();

                jdbcPoolInfo.setNeedConnectionValidation(true);
                jdbcPoolInfo.setCheckQuery(jdbcConnectionValidationType.getCheckQuery());
                jdbcPoolInfo.setCheckQueryTimeout(jdbcConnectionValidationType.getCheckQueryTimeout());
                jdbcPoolInfo.setNonValidationInterval(jdbcConnectionValidationType.getNonValidationInterval());
                jdbcPoolInfo.setConnectionValidationPeriod(jdbcConnectionValidationType.getCheckQueryPeriod());
                jdbcPoolInfo.setValidationRetrialCount(jdbcConnectionValidationType.getCheckQueryRetrialCount());

                // When validation is configured without a checker class, DefaultConnectionChecker
                // is used.
                if(jdbcConnectionValidationType.isSetCheckQueryClass()) {
                    jdbcPoolInfo.setCheckQueryClassName(jdbcConnectionValidationType.getCheckQueryClass());
                }
                else {
                    jdbcPoolInfo.setCheckQueryClassName(DefaultConnectionChecker.class.getName());
                }
                // Destroy policy codes are 0 for failed-connection-only or an absent element and 1
                // for all connections, the same codes convertDestroyPolicyToInt returns; a set
                // policy matching neither leaves the pool info's value unchanged.
                if(jdbcConnectionValidationType.isSetDestroyPolicyOnCheckQuery()) {
                    DestroyPolicyOnCheckQueryType destroyPolicyType = jdbcConnectionValidationType.getDestroyPolicyOnCheckQuery();
                    if (destroyPolicyType == DestroyPolicyOnCheckQueryType.FAILED_CONNECTION_ONLY) {
                        jdbcPoolInfo.setDestroyPolicyOnConnectionValidation(0);
                    }
                    else if (destroyPolicyType == DestroyPolicyOnCheckQueryType.ALL_CONNECTIONS){
                        jdbcPoolInfo.setDestroyPolicyOnConnectionValidation(1);
                    }
                } else {
                    jdbcPoolInfo.setDestroyPolicyOnConnectionValidation(0);
                }
            }

            jdbcPoolInfo.setStatementCacheSize(connectionPoolType.getStmtCachingSize());
            jdbcPoolInfo.setStatementFetchSize(connectionPoolType.getStmtFetchSize());

            if(connectionPoolType.isSetConnectionTrace()){
                JdbcConnectionTraceType connectionTraceType = connectionPoolType.getConnectionTrace();

                jdbcPoolInfo.setConnectionTraceEnabled(connectionTraceType.getEnabled());
                jdbcPoolInfo.setUseGetConnectionTrace(connectionTraceType.getGetConnectionTrace());
                jdbcPoolInfo.setUseSetAutoCommitTrace(connectionTraceType.getAutoCommitTrace());
            }

            jdbcPoolInfo.setUseSQLTrace(connectionPoolType.getUseSqlTrace());
            jdbcPoolInfo.setKeepConnectionHandleOpen(connectionPoolType.getKeepConnectionHandleOpen());

            // An empty init SQL string is treated as absent, so no init statement is recorded.
            if(connectionPoolType.isSetInitSql()){
                String initSql = connectionPoolType.getInitSql();
                if(!initSql.equals("")) {
                    jdbcPoolInfo.setInitSql(initSql);
                }
            }
        }
        return jdbcPoolInfo;
    }

    /**
     * Follows the same clone-then-fill-defaults pattern as the database path. The component data
     * source list is passed on as the JAXB getter returns it, and ONS settings are copied only
     * when that element is present.
     */
    public static ClusterDSInfo getClusterDSInfo(ClusterDsType cdsType) {
        ClusterDSInfo cdsInfo = new ClusterDSInfo();

        //fill defaults on a copy so the caller's configuration stays untouched
        cdsType = (ClusterDsType)cdsType.clone();
        XmlUtils.fillDefault(cdsType);

        cdsInfo.setDataSourceId(cdsType.getDataSourceId());

        if(cdsType.isSetExportName())
            cdsInfo.setJndiExportName(cdsType.getExportName());
        else
            cdsInfo.setJndiExportName(cdsType.getDataSourceId());

        if(cdsType.isSetDataSourceSelector())
            cdsInfo.setDataSourceSelectorFQCN(cdsType.getDataSourceSelector());

        cdsInfo.setUseLoadBalacing(cdsType.getLoadBalance());
        cdsInfo.setPreMakeBackupConnection(cdsType.getIsPreConn());
        cdsInfo.setUseFailback(cdsType.getUseFailback());
        cdsInfo.setXaAffinity(cdsType.getXaAffinity());
        cdsInfo.setDataSourceList(cdsType.getComponentDataSources().getDataSource());

        if(cdsType.isSetOnsSupport()) {
            OnsSupportType onsSupportType = cdsType.getOnsSupport();
            cdsInfo.setOnsConfig(onsSupportType.getOnsConfig());
        }

        return cdsInfo;
    }

    /**
     * Maps the JAXB enum to ResourceLeakManager codes; null or any other constant yields 9,
     * matching the fallback used when no action is configured.
     */
    public static int convertToStaticInteger(ActionOnResourceLeakType type){
        if(type == ActionOnResourceLeakType.NO_ACTION)
            return ResourceLeakManager.NO_ACTION;
        if(type == ActionOnResourceLeakType.WARNING)
            return ResourceLeakManager.WARNING;
        if(type == ActionOnResourceLeakType.AUTO_CLOSE)
            return ResourceLeakManager.AUTO_CLOSE;

        //defensive code
        return 9;
    }

    /**
     * Reverse of convertToStaticInteger for the three ResourceLeakManager codes; any other int
     * throws IllegalArgumentException with message _1002.
     */
    public static String convertActionOnConnectionLeakToString(int type) {
        switch (type) {
            case ResourceLeakManager.NO_ACTION:
                return ActionOnResourceLeakType.NO_ACTION.value();
            case ResourceLeakManager.WARNING:
                return ActionOnResourceLeakType.WARNING.value();
            case ResourceLeakManager.AUTO_CLOSE:
                return ActionOnResourceLeakType.AUTO_CLOSE.value();
            default:
                throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JDBC._1002, type));
        }
    }

    /**
     * Parses an action name case-insensitively, e.g. "warning" gives ResourceLeakManager.WARNING;
     * an empty string gives 9, while null or unrecognised text throws IllegalArgumentException.
     */
    public static int convertActionOnConnectionLeakToInt(String type) {
        if ("".equals(type)) {
            return 9;
        } else if (ActionOnResourceLeakType.NO_ACTION.value().equalsIgnoreCase(type)) {
            return ResourceLeakManager.NO_ACTION;
        } else if (ActionOnResourceLeakType.WARNING.value().equalsIgnoreCase(type)) {
            return ResourceLeakManager.WARNING;
        } else if (ActionOnResourceLeakType.AUTO_CLOSE.value().equalsIgnoreCase(type)) {
            return ResourceLeakManager.AUTO_CLOSE;
        }

        throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JDBC._1002, type));
    }

    /**
     * Case-insensitive parse to the codes that getJDBCConnectionPoolInfo writes (0 and 1); unlike
     * the leak parser, an empty string is not accepted and throws.
     */
    public static int convertDestroyPolicyToInt(String type) {
        if(DestroyPolicyOnCheckQueryType.FAILED_CONNECTION_ONLY.value().equalsIgnoreCase(type))
            return 0;
        if(DestroyPolicyOnCheckQueryType.ALL_CONNECTIONS.value().equalsIgnoreCase(type))
            return 1;

        throw new IllegalArgumentException(JeusMessageBundles.getMessage(JeusMessage_JDBC._1003, type));
    }
}
