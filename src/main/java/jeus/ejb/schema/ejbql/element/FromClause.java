/*
 * Holds the identification variable declarations of a FROM clause in a fixed array and exposes
 * them whole or by position.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class FromClause extends EJBQLElement {

    private IdentificationVarDecl[] identificationVarDecls;

    /**
     * Leaves the array null; FromClauseForSubQuery uses this constructor and overrides both
     * getters to read its own list.
     */
    protected FromClause() {

    }


    public FromClause(IdentificationVarDecl[] identificationVarDecls) {
        this.identificationVarDecls = identificationVarDecls;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitFromClause(this);
    }

    /**
     * Returns the stored array itself, so writes into it change this clause.
     */
    public IdentificationVarDecl[] getVarDecls() {
        return identificationVarDecls;
    }
    
    public IdentificationVarDecl getVarDecls(int varDeclIndex) {
        return identificationVarDecls[varDeclIndex];
    }
}
