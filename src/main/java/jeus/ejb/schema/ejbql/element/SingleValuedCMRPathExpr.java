/*
 * Path expression ending in a single-valued relationship field; the intermediate fields go to the
 * parent, the final one to field.
 */
package jeus.ejb.schema.ejbql.element;

public class SingleValuedCMRPathExpr extends CMRPathExpr {
    public SingleValuedCMRPathExpr(IdentificationVar var, SingleValuedCMRField[] fields, SingleValuedCMRField field) {
        super(var, fields);
        this.field = field;
    }
}
