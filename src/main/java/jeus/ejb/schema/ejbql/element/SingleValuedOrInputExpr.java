/*
 * Type shared by operands the visitor can dispatch on; SingleValuedPathExpr is one implementer.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public interface SingleValuedOrInputExpr {
    void accept(Visitor v) throws EJBQLParseException;
}
