/*
 * A condition node testing whether the target expression is or, with isNot, is not in a list of
 * element expressions; it dispatches to the visitor's IN handler.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class InExpr extends SimpleConditionalExpr {

    public Expression target;
    public Expression[] elementsInSet;
    

    public InExpr(Expression target, 
                  boolean isNot, 
                  Expression[] elementsInSet) {
        this.target = target;
        this.isNot = isNot;
        this.elementsInSet = elementsInSet;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitInExpr(this);
    }

}
