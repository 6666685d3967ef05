/*
 * Hands out the data source names in turn; with three names, successive calls return indexes 0, 1,
 * 2, 0. The atomic counter gives concurrent callers each the next slot, and each
 * setComponentDataSourceList call appends to the list.
 */
package jeus.jdbc.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultRoundRobinDataSourceSelector implements DataSourceSelector {
    List<String> componentDataSourceList = new ArrayList<String>();
    AtomicInteger dataSourceIndex = new AtomicInteger(0);

    @Override
    public void setComponentDataSourceList(List<String> componentDataSourceList) {
        this.componentDataSourceList.addAll(componentDataSourceList);
    }

    @Override
    public String selectDataSource() {
        // The mask clears the sign bit, so the index stays non-negative after the counter wraps
        // past Integer.MAX_VALUE. An empty list makes the modulo throw ArithmeticException.
        int selectedDataSourceIndex = (dataSourceIndex.getAndIncrement() & 0x7fffffff ) % componentDataSourceList.size();
        return componentDataSourceList.get(selectedDataSourceIndex);
    }
}
