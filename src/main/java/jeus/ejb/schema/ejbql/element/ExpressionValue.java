/*
 * Contract for nodes that accept a visitor and report a TYPE_* code and whether they are
 * bean-typed.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public interface ExpressionValue {

    public void accept(Visitor visitor) throws EJBQLParseException;

    public boolean isBeanType();

    public int getType();

}
