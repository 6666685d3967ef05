/*
 * Path leaf naming a persistent scalar field, whose expression type comes from the JDBC type of
 * its attached CMPFieldRW. It is never a branch field or a compound key, and its navigation info
 * has no target table.
 */
package jeus.ejb.schema.ejbql.element;

import java.sql.Types;

import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.ejbql.NavigationInfo;
import jeus.ejb.schema.ejbql.Visitor;

public class CMPField extends Field {

	private CMPFieldRW fieldRW;

	public CMPField(String pFieldName) {
		fieldName = pFieldName;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitCMPField(this);
	}

	public void setCMPFieldRW(CMPFieldRW pFieldRW) {
		fieldRW = pFieldRW;
	}

	public CMPFieldRW getCMPFieldRW() {
		return fieldRW;
	}

	/**
	 * Needs setCMPFieldRW to have been called first, since fieldRW is read unguarded. For example,
	 * Types.SMALLINT gives TYPE_INT, while Types.BLOB matches no case and gives TYPE_UNKNOWN.
	 */
	public int getType() {
		// maps the JDBC column type to the expression type code
		int sqlType = fieldRW.type;
		switch (sqlType) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CHAR:
			return Expression.TYPE_STRING;
		case Types.BOOLEAN:
			return Expression.TYPE_BOOLEAN;
		case Types.BIGINT:
			return Expression.TYPE_BIG_INT;
		// DECIMAL and NUMERIC columns are grouped with the integer types here, so they report
		// TYPE_INT.
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.SMALLINT:
		case Types.TINYINT:
			return Expression.TYPE_INT;
		case Types.FLOAT:
		case Types.REAL:
			return Expression.TYPE_FLOAT;
		case Types.DOUBLE:
			return Expression.TYPE_DOUBLE;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return Expression.TYPE_DATETIME;
		}
		return Expression.TYPE_UNKNOWN;
	}

	public boolean isBranchField() {
		return false;
	}

	/**
	 * A CMP field leads to no further table, so only the argument table reference is recorded.
	 */
	public void setNavigationInfo(String argumentTableRef) {
		navigationInfo = new NavigationInfo(argumentTableRef, null);
	}

	/**
	 * True only when path equals this field itself.
	 */
	public boolean containsExpression(CMPField path) {
		return this.equals(path);
	}

	public boolean isCompundPrimaryKey() {
		return false;
	}
}
