/*
 * Method attribute table of transaction attribute types, exposing the default given at
 * construction.
 */
package jeus.ejb.metadata;

import javax.ejb.TransactionAttributeType;

public class TxAttrTable extends MethodAttrTable<TransactionAttributeType> {
	public TxAttrTable(TransactionAttributeType defaultAttribute) {
		super(defaultAttribute);
	}

	public TransactionAttributeType getDefaultTransactionAttribute() {
		return defaultAttribute;
	}
}
