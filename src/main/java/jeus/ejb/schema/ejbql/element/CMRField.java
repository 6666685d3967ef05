/*
 * Path element for a relationship field pointing to another entity bean. The target BeanSchema and
 * the relationship descriptor are attached after construction. getTargetEJBSQLGenerator,
 * setNavigationInfo and isCompundPrimaryKey dereference the schema, and containsExpression and
 * isManagedRelation dereference the descriptor. So the matching setter must run before those
 * calls.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.ejbql.NavigationInfo;
import jeus.ejb.schema.ejbql.Visitor;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 * 
 * CMRField represents a single-valued persistence object field. 
 * It contains referential information represents relationships with other entity bean.
 * 
 *
 */
public class CMRField extends Field {

	private BeanSchema beanSchema;
	private RelationshipRolePair descriptor;
	private String targetTableRef;

	public CMRField(String pFieldName) {
		fieldName = pFieldName;
	}

	public void setTargetBeanSchema(BeanSchema pBeanSchema) {
		beanSchema = pBeanSchema;
	}

	public BeanSchema getTargetBeanSchema() {
		return beanSchema;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitCMRField(this);
	}

	public RelationshipRolePair getRelationshipDescriptor() {
		return descriptor;
	}

	public void setRelationDescriptor(RelationshipRolePair pDescriptor) {
		descriptor = pDescriptor;
	}

	public void setTargetTableReference(String pThis) {
		targetTableRef = pThis;
	}

	public String getTargetTableReference() {
		return targetTableRef;
	}

	public EJBSQLGenerator getTargetEJBSQLGenerator() {
		return beanSchema.sqlGen;
	}

	public int getType() {
		return Expression.TYPE_BEAN;
	}

	public boolean isBranchField() {
		return false;
	}

	public void setNavigationInfo(String argumentTableRef) {
		// Records both the argument table and the table name from the target bean's SQL generator.
		navigationInfo = new NavigationInfo(argumentTableRef, beanSchema.sqlGen.tableName);
	}

	/**
	 * A field with a different owner returns false before any column is compared. With foreign-key
	 * columns {A, B}, a same-owner field mapped to column B returns true, and one mapped to C
	 * returns false.
	 */
	public boolean containsExpression(CMPField path) {
		// test if path expression belong to this cmr path expression if this
		// field is foreign key.
		if (!path.fieldOwner.equals(fieldOwner))
			return false;
		String fieldColName = path.getCMPFieldRW().getColName();
		String[] fkeyColNames = descriptor.getFkeyColNames();
		for (int i = 0; i < fkeyColNames.length; i++) {
			if (fieldColName.equals(fkeyColNames[i]))
				return true;
		}
		return false;
	}

	public boolean isCompundPrimaryKey() {
		// More than one primary-key CMP field in the target bean means a compound key.
		return beanSchema.sqlGen.pkeyCmpFieldRWList.size() > 1;
	}

	public boolean isCMRField() {
		return true;
	}

	public boolean isManagedRelation() {
		return descriptor.isManagedRelationType();
	}
}
