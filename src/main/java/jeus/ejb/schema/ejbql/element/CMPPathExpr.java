package jeus.ejb.schema.ejbql.element;

/**
 * CMPPathExpr class is a field of the entity beans corresponding to the type of persistence. Field type is limited to one of scalario <code>primitive </ code>, <code> primitive </ code> wrapper class, <code> java.math.BigDecimal </ code>, <code> java.math.BigInteger </ code>, <code> java.util.Date </ code>, <code> java.sql.Date </ code>, <code> java.sql.Time </ code>, or <code> java.sql.Timestamp </ code>, <code> byte [] </ code> example> If the WHERE clause that follows type <code> java.lang.Byte [ ] </ code>
 */
public class CMPPathExpr extends PathExpression {

	/**
	 * Every prefix must be single-valued; only the last step, pField, may be a CMP field.
	 */
	public CMPPathExpr(IdentificationVar pIdentificationVar, SingleValuedCMRField[] pPrefixes, CMPField pField) {
		super(pIdentificationVar, pPrefixes);
		field = pField;
	}

	/**
	 * Shared empty array, used for typed toArray conversions.
	 */
	public static CMPPathExpr[] dummyArray = new CMPPathExpr[0];
}
