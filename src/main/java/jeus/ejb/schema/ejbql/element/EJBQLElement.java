/*
 * Cloneable root of the query tree. Each concrete node dispatches to its own Visitor method
 * through accept.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public abstract class EJBQLElement implements Cloneable {
    public static final EJBQLElement[] dummyArray = new EJBQLElement[0];

    public EJBQLElement() {
    }

    public abstract void accept(Visitor visitor) throws EJBQLParseException;
}
