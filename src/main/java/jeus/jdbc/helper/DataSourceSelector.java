package jeus.jdbc.helper;

import java.util.List;

/**
 * Chooses the component data source of a cluster data source that serves the next connection
 * request. A cluster data source may name its own class; it needs a public no-argument
 * constructor.
 */
public interface DataSourceSelector {
    /**
     * Gives the names of the component data sources, in their configured order.
     */
    void setComponentDataSourceList(List<String> componentDataSourceList);

    /**
     * The name of the component data source to use.
     */
    String selectDataSource();
}
