/*
 * Base for function expressions, which are never bean-typed.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class FunctionExpr extends Expression implements ExpressionValue {

    public boolean isBeanType() {
        return false;
    }
}
