/*
 * A transaction-local value that starts as a new empty HashSet for each transaction.
 */
package jeus.jdbc.ons;

import java.util.HashSet;

import jeus.transaction.TransactionLocal;

public class XAAfiinityTransactionLocal<T> extends TransactionLocal<T> {
	@Override
	public T initialValue() {
		return (T) new HashSet<>();
	}
}
