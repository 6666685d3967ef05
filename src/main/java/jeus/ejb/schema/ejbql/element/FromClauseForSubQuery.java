/*
 * A FROM clause for subqueries whose declaration list can grow after construction, so that
 * variables borrowed from an outer query can be appended. It copies the initial declarations into
 * a list and serves both getters from that list.
 */
package jeus.ejb.schema.ejbql.element;

public class FromClauseForSubQuery extends FromClause {

    private java.util.ArrayList varDecls = new java.util.ArrayList();

    public FromClauseForSubQuery(IdentificationVarDecl[] identificationVarDecls) {
        for (int i = 0; i < identificationVarDecls.length; i++) {
            varDecls.add(identificationVarDecls[i]);
        }
    }

    public IdentificationVarDecl[] getVarDecls() {
        // Each call builds a new array from the list, so declarations added later appear in later
        // calls only.
        return (IdentificationVarDecl[]) varDecls.toArray(IdentificationVarDecl.dummyArray);
    }

    /**
     * Appends to the end, so borrowed outer declarations come after the subquery's own ones.
     */
    public void addVarDecl(RangeVarDecl outerVarDecl) {
        varDecls.add(outerVarDecl);
    }
    
    
    public IdentificationVarDecl getVarDecls(int varDeclIndex) {
        return (IdentificationVarDecl) varDecls.get(varDeclIndex);
    }
}
