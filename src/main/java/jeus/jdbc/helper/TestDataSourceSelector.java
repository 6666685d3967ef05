/*
 * Returns the current index and moves to the next one after every fifth call, wrapping to 0 past
 * the list's end.
 */
package jeus.jdbc.helper;

public class TestDataSourceSelector extends DataSourceSelector {
    int counter = 0;
    int dataSourceIndex = 0;

    @Override
    public synchronized int selectDataSource() {
    	try {
    		return dataSourceIndex;
    	} finally {
			if (((++counter & 0x7FFFFFFF) % 5) == 0) {
				if (++dataSourceIndex  == getDataSourceListSize()) {
					dataSourceIndex = 0;
				}
			}
    	}
    }
}
