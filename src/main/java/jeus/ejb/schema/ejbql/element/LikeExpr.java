/*
 * A LIKE condition that matches a CMP path against a pattern, with an optional escape and isNot
 * for negation. The pattern and escape are held as general elements, so they can be a literal or a
 * parameter alike.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class LikeExpr extends SimpleConditionalExpr {

    public CMPPathExpr target;
    public EJBQLElement pattern;
    public EJBQLElement escapeLiteral;

    public LikeExpr(CMPPathExpr target,
                    boolean isNot,
                    EJBQLElement pattern,
                    EJBQLElement escapeLiteral) {
        this.target = target;
        this.isNot = isNot;
        this.pattern = pattern;
        this.escapeLiteral = escapeLiteral;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitLikeExpr(this);
    }

}
