/*
 * Path expression that ends in a relationship field; its bean schema and compound-key test come
 * from that field's target bean.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.BeanSchema;

public class CMRPathExpr extends PathExpression {

	public CMRPathExpr(IdentificationVar pIdentificationVar, SingleValuedCMRField[] pPrefixes) {
		super(pIdentificationVar, pPrefixes);
	}

	public BeanSchema getFieldBeanSchema() {
		// Casts field to CMRField, so field must already hold one when this is called.
		return ((CMRField) field).getTargetBeanSchema();
	}

	public boolean isBeanType() {
		return true;
	}

	public boolean isCompoundPrimaryKey() {
		return ((CMRField) field).getTargetBeanSchema().sqlGen.pkeyCmpFieldRWList.size() > 1;
	}
}
