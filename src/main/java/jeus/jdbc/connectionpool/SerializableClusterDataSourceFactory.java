/*
 * Records a ClusterDataSourceWrapper's data source id, shareable flag and authentication type so
 * it can travel serialized. createObject rebuilds a wrapper around the clustered pool that
 * ClusterDataSourceManager holds under that id.
 */
package jeus.jdbc.connectionpool;

import java.io.IOException;

import javax.annotation.Resource;

import jeus.ejb.io.SerializableObjectFactory;

public class SerializableClusterDataSourceFactory implements SerializableObjectFactory {
    private static final long serialVersionUID = -7479662399193516993L;

    private String dataSourceId;
    
    private boolean shareable;

    private Resource.AuthenticationType resAuthType;

    public SerializableClusterDataSourceFactory(ClusterDataSourceWrapper wrapper) {
	this.dataSourceId = wrapper.getConnectionPool().getDataSourceId();
	this.shareable = wrapper.isShareable();
	this.resAuthType = wrapper.getAuthenticationType();
    }

    public Object createObject() throws IOException {
	// The pool is looked up again on the receiving side rather than carried in the stream.
	ClusteredConnectionPool cp = ClusterDataSourceManager.getClusteredConnectionPool(dataSourceId);
	return new ClusterDataSourceWrapper(cp, shareable, resAuthType);
    }
}
