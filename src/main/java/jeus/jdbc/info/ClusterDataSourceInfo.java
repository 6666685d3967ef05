/*
 * Freezes a cluster data source configuration into final fields, built either from a ClusterDSInfo
 * or through the nested Builder. Both routes split the comma-joined member ids into a trimmed
 * list. They then map each member id to the URL reported by its pool's data source, found through
 * JDBCResourceService and a reflective getURL call. Members whose URL cannot be read are logged
 * and left out, so the map may hold fewer entries than the list.
 */
package jeus.jdbc.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jeus.connector.pool.ConnectionPoolException;
import jeus.server.service.JDBCResourceService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class ClusterDataSourceInfo implements Serializable {

    private static final long serialVersionUID = 6973641751358724231L;

    private static final JeusLogger logger = JeusLogger.getLogger("jeus.connectionpool.jdbc");

    private final String dataSourceId;
    private final String jndiExportName;
    private final String dataSourceSelectorFQCN;

    /**
     * The comma-joined string is serialized, but the transient list beside it comes back null in a
     * deserialized copy.
     */
    private final String dataSourceIdListAsString;
    private final transient List<String> dataSourceIdList;

    private final boolean useFastFailOver;
    private final boolean useFailback;
    private final boolean useLoadBalancing;

    private final String onsConfiguration;
    
    private final boolean xaAffinity;
    /**
     * Maps each member id to its JDBC URL and is filled on every construction, whatever the
     * xaAffinity flag says.
     */
    private final Map<String, String> xaAffinityMap;

    public ClusterDataSourceInfo(ClusterDSInfo clusterDSInfo) throws ConnectionPoolException {
        this.dataSourceId = clusterDSInfo.getDataSourceId();
        this.jndiExportName = clusterDSInfo.getJndiExportName();
        this.dataSourceIdListAsString = clusterDSInfo.getDSList();
        // Round-trips the joined list, so members [ds1, ds2] become ds1,ds2 and are split back to
        // [ds1, ds2].
        this.dataSourceIdList = fillDataSourceIdList(clusterDSInfo.getDSList());
        this.useFastFailOver = clusterDSInfo.isPreConn();
        this.useFailback = clusterDSInfo.isUseFailback();
        this.useLoadBalancing = clusterDSInfo.isUseLoadBalacing();
        this.dataSourceSelectorFQCN = clusterDSInfo.getDataSourceSelectorFQCN();
        this.onsConfiguration = clusterDSInfo.getOnsConfig();
        this.xaAffinity = clusterDSInfo.isXaAffinity();
        // Must run after the list is assigned, because the map is built by iterating the list.
        this.xaAffinityMap = fillXaAffinityMap(this.dataSourceIdList);
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    public String getDataSourceIdListAsString() {
        return dataSourceIdListAsString;
    }

    /**
     * StringTokenizer skips empty tokens and each token is trimmed, so " ds1 , ds2,,ds3" gives
     * [ds1, ds2, ds3].
     */
    private static List<String> fillDataSourceIdList(String dataSourceIds) {
        List<String> dataSourceIdList = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(dataSourceIds, ",");
        while (st.hasMoreTokens()) {
            String dsName = st.nextToken();
            dataSourceIdList.add(dsName.trim());
        }
        return dataSourceIdList;
    }

    private static Map<String, String> fillXaAffinityMap(List<String> dataSourcIdList) throws ConnectionPoolException {
        Map<String, String> xaAffinityMap = new HashMap<>();
        String methodName = "getURL";
        Object ds = null;
        for (String dataSourceID : dataSourcIdList) {
            // This call sits outside the try, so an exception here ends the whole fill instead of
            // skipping just this member.
            JDBCConnectionPoolInfo poolInfo = JDBCResourceService.getInstance().getJDBCConnectionPoolInfo(dataSourceID);
            try {
                ds = poolInfo.getDataSource();
                // Looks up getURL by name on the runtime class, so any data source with a public
                // no-argument getURL that returns a String works here.
                String URL = (String) ds.getClass().getMethod(methodName).invoke(ds);
                xaAffinityMap.put(dataSourceID, URL);
            } catch (Throwable th) {
                if (logger.isLoggable(JeusMessage_JDBC._502_LEVEL)) {
                    logger.log(JeusMessage_JDBC._502_LEVEL, JeusMessage_JDBC._502, ds, dataSourceID);
                }
            }
        }
        return xaAffinityMap;
    }

    public Map<String, String> getXaAffinityMap() {
        return this.xaAffinityMap;
    }

    public List<String> getDataSourceIdList() {
        return dataSourceIdList;
    }

    public boolean isUseFastFailOver() {
        return useFastFailOver;
    }

    public boolean useFailback() {
        return useFailback;
    }

    public boolean useLoadBalancing() {
        return useLoadBalancing;
    }

    public String getDataSourceSelectorFQCN() {
        return dataSourceSelectorFQCN;
    }

    /**
     * @return the onsConfiguration
     */
    public String getOnsConfiguration() {
        return onsConfiguration;
    }

    public boolean isXaAffinity() {
        return xaAffinity;
    }

    /**
     * Assembles the same values without a ClusterDSInfo. Only dataSourceId is required up front,
     * and build fills the affinity map from the member list.
     */
    public static class Builder {
        private final String dataSourceId; // required
        private String jndiExportName; // optional
        private String dataSourceSelectorFQCN; // optional
        private String dataSourceIdListAsString;
        private List<String> dataSourceIdList;

        private boolean useFastFailOver;
        private boolean useFailBack;
        private boolean useLoadBalancing;

        private String onsConfiguration;
        
        private boolean xaAffinity;

        public Builder(String dataSourceId) {
            this.dataSourceId = dataSourceId;
        }

        public Builder jndiExportName(String val) {
            this.jndiExportName = val;
            return this;
        }

        public Builder dataSourceSelectorFQCN(String val) {
            this.dataSourceSelectorFQCN = val;
            return this;
        }

        public Builder useFastFailOver(boolean val) {
            this.useFastFailOver = val;
            return this;
        }

        public Builder useFailBack(boolean val) {
            this.useFailBack = val;
            return this;
        }

        public Builder useLoadBalancing(boolean val) {
            this.useLoadBalancing = val;
            return this;
        }

        public Builder onsConfiguration(String val) {
            this.onsConfiguration = val;
            return this;
        }

        /**
         * Takes a boxed Boolean, which is unboxed when assigned to the primitive field.
         */
        public Builder xaAffinity(Boolean val) {
            this.xaAffinity = val;
            return this;
        }

        
        /**
         * Sets both the string form and the parsed list. build needs this call first, because the
         * private constructor iterates the list.
         */
        public Builder dataSourceIDListAsString(String val) {
            this.dataSourceIdListAsString = val;
            this.dataSourceIdList = fillDataSourceIdList(val);
            return this;
        }

        public ClusterDataSourceInfo build() throws ConnectionPoolException {
            return new ClusterDataSourceInfo(this);
        }
    }

    /**
     * Copies the builder fields as they stand and shares the builder's list reference rather than
     * copying it. It then fills the affinity map as the public constructor does.
     */
    private ClusterDataSourceInfo(Builder builder) throws ConnectionPoolException {
        this.dataSourceId = builder.dataSourceId;
        this.jndiExportName = builder.jndiExportName;
        this.dataSourceSelectorFQCN = builder.dataSourceSelectorFQCN;
        this.dataSourceIdListAsString = builder.dataSourceIdListAsString;
        this.dataSourceIdList = builder.dataSourceIdList;
        this.useFastFailOver = builder.useFastFailOver;
        this.useFailback = builder.useFailBack;
        this.useLoadBalancing = builder.useLoadBalancing;
        this.onsConfiguration = builder.onsConfiguration;
        this.xaAffinity = builder.xaAffinity;
        this.xaAffinityMap = fillXaAffinityMap(this.dataSourceIdList);
    }
}
