/*
 * Base for exact numeric literals; each subclass reports TYPE_INT unless it overrides getType.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class ExactNumericLiteral extends Expression {

    public int getType() {
        return Expression.TYPE_INT;
    }

}
