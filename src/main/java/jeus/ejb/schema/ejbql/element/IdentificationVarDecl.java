/*
 * Base for FROM-clause declarations, each binding a new identification variable; it also provides
 * an empty array used with toArray.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class IdentificationVarDecl extends EJBQLElement {

	public final static IdentificationVarDecl[] dummyArray = new IdentificationVarDecl[0];

	public NewIdentificationVar var;

}
