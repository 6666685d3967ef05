package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : AbstractSchemaName [AS] NewIdentificationVar
 *
 */
public class RangeVarDecl extends IdentificationVarDecl {
    /**
     * Names the abstract schema the declared variable ranges over.
     */
    public AbstractSchemaName schemaName;

    /**
     * Parsing and create a new RangeVarDecl
     * @param schemaName represent a rule of the AbstractSchemaName
     * @param newIdentificationVar represent a rule of the NewIdentificationVar
     */
    public RangeVarDecl(AbstractSchemaName schemaName, NewIdentificationVar newIdentificationVar) {
        this.schemaName = schemaName;
        // The variable is stored in the inherited var field, so visitors reach it the same way as
        // for other identification variable declarations.
        var = newIdentificationVar;
    }


    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitRangeVarDecl(this);
    }
}
