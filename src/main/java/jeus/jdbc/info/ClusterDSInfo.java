/*
 * Holds the mutable settings of one cluster data source: its id, JNDI export name, member data
 * source ids, and its failover, failback, load-balancing, ONS and XA-affinity options. Setters
 * fill it field by field, and validate then checks that an id and a member list are present before
 * the list is read. ClusterDataSourceInfo copies these values into an immutable form. There,
 * isPreConn becomes the fast-failover flag and the members are read through getDSList.
 */
package jeus.jdbc.info;

import java.io.Serializable;
import java.util.List;

import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.config.Observer;
import jeus.util.message.JeusMessage_JDBC;

public class ClusterDSInfo implements Serializable {

    private static final long serialVersionUID = -7379733369542909245L;

    private String dataSourceId;
    private String jndiExportName;
    private String dataSourceSelectorFQCN;
    private boolean isPreConn;
    private boolean useFailback;
    /**
     * Member data source ids in order. This is null until setDataSourceList is called, and the
     * join and array methods below read it without a null check, so validate should pass first.
     */
    private List<String> dataSourceList; // String List
    private String backupDeletage = ""; // NOPMD
    private boolean useLoadBalacing;
    private String onsConfig;
    private boolean xaAffinity;
    /**
     * Transient, so serialization drops it and a deserialized copy holds null until it is set
     * again.
     */
    private transient Observer clusterDSTypeModifyObserver;

    public ClusterDSInfo() {
    }

    /**
     * Fails with message 44 on a null or empty id and with message 330 on a missing member list.
     * An empty list passes.
     */
    public void validate() throws DBDataSourceException {
        if (dataSourceId == null || dataSourceId.equals("")) {
            throw new DBDataSourceException(JeusMessage_JDBC._44);
        }

        if (dataSourceList == null) {
            throw new DBDataSourceException(JeusMessage_JDBC._330);
        }
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setJndiExportName(String jndiName) {
        this.jndiExportName = jndiName;
    }

    public String getJndiExportName() {
        return jndiExportName;
    }

    public List<String> getDataSourceList() {
        return dataSourceList;
    }

    public void setDataSourceList(List<String> dataSourceList) {
        this.dataSourceList = dataSourceList;
    }

    /**
     * Sets the flag that isPreConn reads back, which ClusterDataSourceInfo uses as its
     * fast-failover setting.
     */
    public void setPreMakeBackupConnection(boolean flag) {
        isPreConn = flag;
    }

    public boolean isPreConn() {
        return isPreConn;
    }

    /**
     * Gives the id followed by the joined members in parentheses: id cds with members ds1 and ds2
     * gives cds(ds1,ds2).
     */
    public String toString() {
        StringBuffer sb = dsListToString();
        return dataSourceId + "(" + sb.toString() + ")";
    }

    public String getDSList() {
        StringBuffer sb = dsListToString();
        return sb.toString();
    }

    /**
     * Joins the members with commas and no spaces, adding a comma only between entries: [ds1, ds2,
     * ds3] gives ds1,ds2,ds3, and an empty list gives an empty buffer.
     */
    private StringBuffer dsListToString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dataSourceList.size(); i++) {
            sb.append(dataSourceList.get(i));
            if (i != dataSourceList.size() - 1)
                sb.append(",");
        }
        return sb;
    }

    public String[] getDSListAsStringArray() {
        int size = dataSourceList.size();
        // An array of exactly the list size lets toArray fill and return that array instead of
        // allocating another.
        return dataSourceList.toArray(new String[size]);
    }

    public String getBackupDelegate() {
        return backupDeletage;
    }

    public void setBackupDelegate(String backupDelegate) {
        backupDeletage = backupDelegate;
    }

    public boolean isUseFailback() {
        return useFailback;
    }

    public void setUseFailback(boolean useFailback) {
        this.useFailback = useFailback;
    }

    public boolean isUseLoadBalacing() {
        return useLoadBalacing;
    }

    public void setUseLoadBalacing(boolean useLoadBalacing) {
        this.useLoadBalacing = useLoadBalacing;
    }

    /**
     * @return the clusterDSTypeModifyObserver
     */
    public Observer getClusterDSTypeModifyObserver() {
        return clusterDSTypeModifyObserver;
    }

    /**
     * @param clusterDSTypeModifyObserver the clusterDSTypeModifyObserver to set
     */
    public void setClusterDSTypeModifyObserver(Observer clusterDSTypeModifyObserver) {
        this.clusterDSTypeModifyObserver = clusterDSTypeModifyObserver;
    }

    public String getDataSourceSelectorFQCN() {
        return dataSourceSelectorFQCN;
    }

    public void setDataSourceSelectorFQCN(String dataSourceSelectorFQCN) {
        this.dataSourceSelectorFQCN = dataSourceSelectorFQCN;
    }
    
    /**
     * @return the onsConfig
     */
    public String getOnsConfig() {
        return onsConfig;
    }

    /**
     * @param onsConfig the onsConfig to set
     */
    public void setOnsConfig(String onsConfig) {
        this.onsConfig = onsConfig;
    }

    public boolean isXaAffinity() {
        return xaAffinity;
    }

    public void setXaAffinity(boolean xaAffinity) {
        this.xaAffinity = xaAffinity;
    }

}
