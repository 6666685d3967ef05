/*
 * A reference to a declared identification variable that takes its bean schema, table reference,
 * navigation info and SQL generator from the attached VariableInfo. It is always bean-typed.
 * Equality compares only the variable name, and clone copies the VariableInfo as well.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.ejbql.NavigationInfo;
import jeus.ejb.schema.ejbql.VariableInfo;
import jeus.ejb.schema.ejbql.Visitor;

public class IdentificationVar extends Expression implements ExpressionValue {

	public String varName;

	/**
	 * Must be attached with setVariableInfo before any delegating getter is used, or those getters
	 * throw NullPointerException.
	 */
	private VariableInfo variableInfo;


	public IdentificationVar(String image) {
		varName = image;
	}


	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitIdentificationVar(this);
	}

	public void setVariableInfo(VariableInfo varInfo) {
		this.variableInfo = varInfo;
	}

	public VariableInfo getVariableInfo() {
		return variableInfo;
	}

	public BeanSchema getBeanSchema() {
		return variableInfo.getBeanSchema();
	}

	public void addBranchField(CMRField field) {
		variableInfo.addBranchField(field);
	}

	public String getTableReference() {
		return variableInfo.getTableReference();
	}

	public EJBSQLGenerator getEJBSQLGenerator() {
		return this.variableInfo.getBeanSchema().sqlGen;
	}


	public boolean isBeanType() {
		return true;
	}

	public int getType() {
		return Expression.TYPE_BEAN;
	}

	/**
	 * True when the bean's primary key has more than one column; for example, a list of 2 key
	 * fields gives true and a list of 1 gives false.
	 */
	public boolean isCompoundPrimaryKey() {
		return (variableInfo.getBeanSchema().sqlGen.pkeyCmpFieldRWList.size() > 1);
	}

	/**
	 * The copy gets its own cloned VariableInfo, so later setters on one variable's info do not
	 * reach the other through this field. Returns null if cloning is refused.
	 */
	public Object clone() {
		try {
			IdentificationVar var = (IdentificationVar) super.clone();
			var.variableInfo = (VariableInfo) variableInfo.clone();
			return var;
		} catch (CloneNotSupportedException exception) {
			return null;
		}
	}

	public NavigationInfo getNavigationInfo() {
		return variableInfo.getNavigationInfo();
	}

	/**
	 * Two references with the same name are equal even when their VariableInfo differs.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof IdentificationVar)) {
			return false;
		}

		return varName.equals(((IdentificationVar) obj).varName);
	}

	/**
	 * True only when the path's CMP field belongs to this variable's bean schema and its column
	 * name matches one of that bean's primary-key columns; expression.field must be a CMPField.
	 */
	public boolean containsExpression(CMPPathExpr expression) {

		CMPField field = (CMPField) expression.field;
		BeanSchema beanSchema = getBeanSchema();

		if (!field.fieldOwner.equals(beanSchema))
			return false;

		java.util.ArrayList pKeyFieldRWs = beanSchema.sqlGen.pkeyCmpFieldRWList;
		String colName = field.getCMPFieldRW().getColName();
		for (int i = 0; i < pKeyFieldRWs.size(); i++)
			if (colName.equals(((CMPFieldRW) pKeyFieldRWs.get(i)).getColName())) return true;

		return false;
	}
}
