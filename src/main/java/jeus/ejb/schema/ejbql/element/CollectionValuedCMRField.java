/*
 * Relationship field whose value is a collection. It adds a join-table reference and a branch flag
 * that starts true and can only be cleared.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class CollectionValuedCMRField extends CMRField {

	private String joinTableRef;
	private boolean isBranchField = true;

	public CollectionValuedCMRField(String pFieldName) {
		super(pFieldName);
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		// Visitors first see it as a plain CMR field and then through the collection-specific
		// callback, in that order.
		super.accept(visitor);
		visitor.visitCollectionValuedCMRField(this);
	}

	public void setJoinTableReference(String pJoinTableRef) {
		joinTableRef = pJoinTableRef;
	}

	public String getJoinTableReference() {
		return joinTableRef;
	}

	public void setNotBranchField() {
		isBranchField = false;
	}

	public boolean isBranchField() {
		return isBranchField;
	}

}
