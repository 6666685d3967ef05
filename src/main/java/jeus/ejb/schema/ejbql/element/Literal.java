/*
 * Abstract base for literal expressions; it adds nothing to Expression.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class Literal extends Expression {

}
