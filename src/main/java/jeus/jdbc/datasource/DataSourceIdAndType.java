/*
 * Serializable pair of a data source ID and its DBDataSourceType; the constructor stores its
 * bindObject argument as the ID, and neither value can change afterwards.
 */
package jeus.jdbc.datasource;

import java.io.Serializable;

public class DataSourceIdAndType implements Serializable {
    private static final long serialVersionUID = -20129357483223485L;

    private DBDataSourceType type;
    private String dataSourceId;

    public DataSourceIdAndType(DBDataSourceType type, String bindObject) {
        this.type = type;
        this.dataSourceId = bindObject;
    }

    public DBDataSourceType getType() {
        return type;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }
}
