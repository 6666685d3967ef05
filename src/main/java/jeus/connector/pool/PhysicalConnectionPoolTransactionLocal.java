/*
 * Gives each value of this TransactionLocal a new empty HashMap to start with, cast unchecked to
 * T.
 */
package jeus.connector.pool;

import java.util.HashMap;

import jeus.transaction.TransactionLocal;

public class PhysicalConnectionPoolTransactionLocal<T> extends TransactionLocal<T> {

	@Override
	protected T initialValue() {
		return (T) new HashMap<Object, Object>();
	}
}
