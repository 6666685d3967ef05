/*
 * Represents a nested EJB QL query that resolves variables through its enclosing query and renders
 * itself as a parenthesised SQL fragment, optionally prefixed by ALL, ANY or SOME. When a name is
 * not declared locally, the subquery pulls it from the outer query chain and registers a local
 * copy in both its variable table and its FROM clause, so later lookups find it directly.
 * setOuterQuery must be called before variable lookup or parameter registration, because both
 * delegate to the outer query. setMainQuery switches visitor dispatch so the subquery is walked as
 * if it were a top-level query.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.FieldRW;
import jeus.ejb.schema.ejbql.VariableInfo;
import jeus.ejb.schema.ejbql.Visitor;

public class EJBQLSubQuery extends EJBQLQuery {

    /**
     * Read back by getType; it is written only through setExpressionType, not through setType.
     */
    private int expressionType;

    /**
     * Written by setType, which leaves expressionType and therefore getType untouched.
     */
    public int expectedTypeAtParsingTime;

    /**
     * Type codes local to this class, numbered apart from Expression.TYPE_* (here STRING is 1,
     * while Expression.TYPE_STRING is 0).
     */
    public static int UNKNOWN = 0;
    public static int STRING = 1;
    public static int ARITHMETIC = 2;
    public static int STRING_OR_ARITHMETIC = 3;

    /**
     * Holds one of the QUANTIFIER_* codes; the default 0 is QUANTIFIER_NONE, so getSQL emits only
     * parentheses.
     */
    private int quantifier;
    public static final int QUANTIFIER_NONE = 0;
    public static final int QUANTIFIER_ALL = 1;
    public static final int QUANTIFIER_ANY = 2;
    public static final int QUANTIFIER_SOME = 3;


    /**
     * Enclosing query that receives unresolved variable lookups and input parameter registrations;
     * a subquery may itself be the outer query, forming a chain.
     */
    private EJBQLQuery outerQuery;

    /**
     * Once setMainQuery sets this, accept calls visitEJBQLQuery instead of visitEJBQLSubQuery.
     */
    private boolean isPretendMainQueryToVisitor;

    public EJBQLSubQuery(SelectClauseForSubQuery select,
                         FromClause from,
                         WhereClause where,
                         GroupByClause groupBy,
                         SelectHint selectHint) {
        super(select, from, where, null, groupBy, selectHint);
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        if (isPretendMainQueryToVisitor) {
            visitor.visitEJBQLQuery(this);
        } else {
            visitor.visitEJBQLSubQuery(this);
        }
    }

    public void setType(int type) {
        expectedTypeAtParsingTime = type;
    }

    public void setExpressionType(int type) {
        expressionType = type;
    }

    public void setQuantifier(int quantifier) {
        this.quantifier = quantifier;
    }

    public void setOuterQuery(EJBQLQuery query) {
        this.outerQuery = query;
    }

    public EJBQLQuery getOuterQuery() {
        return outerQuery;
    }


    /**
     * A name declared in the outer chain gets a fresh RangeVarDecl with an empty
     * AbstractSchemaName that copies the outer bean schema and table reference. It also gets the
     * outer table-reference infix plus "_SUB_". Returns null when no query in the chain knows the
     * name.
     */
    public VariableInfo getVariableInfo(String newVarName) {

        VariableInfo info = (VariableInfo) variableTable.get(newVarName);

        if (info == null) {
        	info = outerQuery.getVariableInfoForOuterVariable(newVarName);
            if (info == null) {
                return null;
            }

            NewIdentificationVar outerNewIdentificationVar = new NewIdentificationVar(newVarName);
            RangeVarDecl outerRangeVarDecl = new RangeVarDecl(new AbstractSchemaName(), outerNewIdentificationVar);
            VariableInfo outerVarInfo = new VariableInfo();
            outerVarInfo.setVariableDecl(outerRangeVarDecl);
            outerVarInfo.setBeanSchema(info.getBeanSchema());
            outerVarInfo.setTableReference(info.getTableReference());
            outerVarInfo.attachTableReferenceInfix(info.getTableReferenceInfix() + "_SUB_");
            outerNewIdentificationVar.setVariableInfo(outerVarInfo);

            // Registering the copy makes a second lookup of the same name hit the local table, so
            // only one extra declaration is added. The cast requires the FROM clause to be a
            // FromClauseForSubQuery.
            variableTable.put(newVarName, outerVarInfo);
            ((FromClauseForSubQuery) from).addVarDecl(outerRangeVarDecl);

            return outerVarInfo;
        }
        return info;

    }

    /**
     * Unlike getVariableInfo, this only looks up: it walks the local table and then the outer
     * chain, and it creates no local copy.
     */
    public VariableInfo getVariableInfoForOuterVariable(String newVarName) {

        VariableInfo info = (VariableInfo) variableTable.get(newVarName);

        if (info == null) {
            info = outerQuery.getVariableInfoForOuterVariable(newVarName);
        }

        return info;
    }

    /**
     * For example, QUANTIFIER_ANY with an inner query text S yields "ANY ( S) ", and
     * QUANTIFIER_NONE yields "( S) ".
     */
    public String getSQL() {
        StringBuffer buffer = new StringBuffer();
        switch (quantifier) {
            case QUANTIFIER_ALL:
                buffer.append("ALL ( ");
                break;
            case QUANTIFIER_ANY:
                buffer.append("ANY ( ");
                break;
            case QUANTIFIER_SOME:
                buffer.append("SOME ( ");
                break;
            default:
                buffer.append("( ");
        }

        buffer.append(super.getSQL()).append(") ");

        return buffer.toString();
    }

    public int getType() {
        return expressionType;
    }

    /**
     * Cannot be undone; after this call every accept goes to visitEJBQLQuery.
     */
    public void setMainQuery() {
        isPretendMainQueryToVisitor = true;

    }

    /**
     * Parameters are forwarded so that indices gather in the outermost query of the chain.
     */
    public void addInputParamIndex(int index, FieldRW field) {
        outerQuery.addInputParamIndex(index, field);
    }
}
