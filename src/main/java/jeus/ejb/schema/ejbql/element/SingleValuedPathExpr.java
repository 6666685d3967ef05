/*
 * Path expression ending in a SingleValuedField; it answers bean-type and compound-key checks
 * through that field and tests whether it covers a CMP path.
 */
package jeus.ejb.schema.ejbql.element;

/**
 * EBNF : QualifiedIdentificationVar { SingleValuedCMRField . } SingleValuedField
 *
 */
public class SingleValuedPathExpr extends PathExpression implements SingleValuedOrInputExpr, ExpressionValue {

    public SingleValuedPathExpr(IdentificationVar var, SingleValuedCMRField[] fields, SingleValuedField
            field) {
        super(var, fields);
        this.field = field;
    }

    @Override
    public boolean isBeanType() {
        // The cast holds for the field set by the constructor; a bean type means the wrapped field
        // is a relationship field.
        return (((SingleValuedField)field).getWrappedField() instanceof  CMRField);
    }

    @Override
    public boolean isCompoundPrimaryKey() {
        return field.isCompundPrimaryKey();
    }

    @Override
    public boolean containsExpression(CMPPathExpr cmpPathExpr) {
        // Containment needs the same variable and identical intermediate fields in order before
        // the last field is compared, so a.b.c against a.b.d reaches the final check and a.x.c
        // does not.
        if (var.equals(cmpPathExpr.var) == false)
            return false;
        if (cmpPathExpr.fields.length != fields.length)
            return false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(cmpPathExpr.fields[i]) == false)
                return false;
        }
        return field.containsExpression((CMPField)cmpPathExpr.field);
    }
}
