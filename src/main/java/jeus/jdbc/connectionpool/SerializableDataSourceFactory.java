/*
 * Records a DataSourceWrapper's data source id, shareable flag and authentication type so it can
 * be serialized. createObject rebuilds a wrapper around the pool that ConnectionPoolManager holds
 * under that id on the receiving side.
 */
package jeus.jdbc.connectionpool;

import java.io.IOException;

import javax.annotation.Resource;

import jeus.ejb.io.SerializableObjectFactory;

public class SerializableDataSourceFactory implements SerializableObjectFactory {
    private static final long serialVersionUID = -7479662399193516993L;

    private String dataSourceId;
    
    private boolean shareable;

    private Resource.AuthenticationType resAuthType;

    public SerializableDataSourceFactory(DataSourceWrapper wrapper) {
	this.dataSourceId = wrapper.getConnectionPool().getDataSourceId();
	this.shareable = wrapper.isShareable();
	this.resAuthType = wrapper.getAuthenticationType();
    }

    public Object createObject() throws IOException {
	ConnectionPoolImpl cp = ConnectionPoolManager.getConnectionPool(dataSourceId);
	return new DataSourceWrapper(cp, shareable, resAuthType);
    }
}
