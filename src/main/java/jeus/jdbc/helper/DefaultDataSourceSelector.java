package jeus.jdbc.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.SystemException;
import javax.transaction.xa.Xid;

import jeus.transaction.GTID;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TxHelper;

/**
 * Chooses one of the component data source names, spreading load while keeping a transaction on
 * one name.
 */
public class DefaultDataSourceSelector implements DataSourceSelector {
    List<String> componentDataSourceList = new ArrayList<>();
    AtomicInteger dataSourceIndex = new AtomicInteger(0);

    @Override
    public void setComponentDataSourceList(List<String> componentDataSourceList) {
        // Names are appended, so repeated calls accumulate entries, duplicates included.
        this.componentDataSourceList.addAll(componentDataSourceList);

    }

    @Override
    public String selectDataSource() {
        try {
            TransactionImpl tx = (TransactionImpl) TxHelper.getTransactionManager().getTransaction();
            // without a transaction, pick data sources round-robin
            if (tx == null) {
                // Masking the sign bit keeps the index non-negative after the counter wraps past
                // Integer.MAX_VALUE. For example, counter -1 masks to 2147483647, which with 3
                // names gives index 1.
                int selectedDataSourceIndex = (dataSourceIndex.getAndIncrement() & 0x7fffffff) % componentDataSourceList.size();
                return componentDataSourceList.get(selectedDataSourceIndex);
            } else {
                GTID gtid = tx.getGTID();
                // within a transaction, pick by the last byte of the global transaction id
                byte[] bytes;
                Xid externalXid = gtid.getExternalXid();
                // An external Xid takes precedence so the choice follows the global transaction id
                // the outside coordinator supplied.
                if (externalXid == null) {
                    bytes = gtid.toBytes();
                } else {
                    bytes = externalXid.getGlobalTransactionId();
                }

                // The last byte is read as unsigned, 0 to 255, so it cannot give a negative index.
                // For example, byte -2 gives 254, and with 4 names that is index 2.
                int index = (bytes[bytes.length - 1] & 0xff) % componentDataSourceList.size();

                return componentDataSourceList.get(index);

            }
        } catch (SystemException e) {
            e.printStackTrace();
            // Without access to the transaction a random name is returned. An empty list makes
            // every branch of this method throw.
            return componentDataSourceList.get(new Random().nextInt(componentDataSourceList.size()));
        }
    }
}
