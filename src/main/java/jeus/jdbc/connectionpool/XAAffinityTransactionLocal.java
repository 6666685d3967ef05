/*
 * Gives each transaction its own new, empty HashSet of JDBCPhysicalConnection, cast unchecked to
 * T.
 */
package jeus.jdbc.connectionpool;

import java.util.HashSet;

import jeus.transaction.TransactionLocal;

public class XAAffinityTransactionLocal<T> extends TransactionLocal<T> {

	@Override
	public T initialValue() {
		return (T) new HashSet<JDBCPhysicalConnection>();
	}
	
}
