/*
 * Root node of a parsed query, holding the select, from, where, order-by and group-by clauses and
 * a hint. It also collects translation results: the SQL text, the input parameter positions with
 * their field accessors, the output field, and a table of variable information. addInputParamIndex
 * fills two parallel lists, so entry i of the index list belongs with entry i of the field list.
 */
package jeus.ejb.schema.ejbql.element;

import java.util.ArrayList;
import java.util.HashMap;

import jeus.ejb.schema.FieldRW;
import jeus.ejb.schema.ejbql.VariableInfo;
import jeus.ejb.schema.ejbql.Visitor;

/**
 *
 * Generated EJBQL SQL result.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EJBQLQuery extends Expression {

    public SelectClause select;
    public FromClause from;
    public WhereClause where;
    public OrderByClause orderBy;
    public GroupByClause groupBy;

    public SelectHint selectHint;

    public EJBQLQuery(SelectClause pSelect,
                      FromClause pFrom,
                      WhereClause pWhere,
                      OrderByClause pOrderBy,
                      GroupByClause pGroupBy,
                      SelectHint pSelectHint) {
        select = pSelect;
        from = pFrom;
        where = pWhere;
        orderBy = pOrderBy;
        groupBy = pGroupBy;
        selectHint = pSelectHint;

    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitEJBQLQuery(this);
    }

    // Stores pIndex minus one, so parameter 1 is kept as 0. Both lists grow together, which keeps
    // them the same length.
    public void addInputParamIndex(int pIndex, FieldRW pFieldRW) {
        inputParamIndexs.add(new Integer(pIndex - 1));
        inputParamFieldRWs.add(pFieldRW);
    }

    public void setSQL(String pSQL) {
        sql = pSQL;
    }

    public String getSQL() {
        return sql;
    }

    // Returns the live list held by this query, so changes made by the caller are seen here.
    public ArrayList getParamIndexList() {
        return inputParamIndexs;
    }

    public ArrayList getParamFieldRWList() {
        return inputParamFieldRWs;
    }

    public FieldRW getOutField() {
        return outField;
    }

    public void setOutField(FieldRW pOutFieldRW) {
        outField = pOutFieldRW;
    }


    public VariableInfo getVariableInfo(String pVariable) {
        return (VariableInfo)variableTable.get(pVariable);
    }
    
    public void putVariableInfo(String pVariable, VariableInfo pVarInfo) {
        variableTable.put(pVariable, pVarInfo);
    }
    
    public int getType() {
        return Expression.TYPE_STRING;
    }

    private String sql;
    private ArrayList inputParamIndexs = new ArrayList();
    private ArrayList inputParamFieldRWs = new ArrayList();
    private FieldRW outField;

    // Keyed by variable name; putting the same name again replaces the earlier entry.
    protected HashMap variableTable = new HashMap();

    // Reads the same table as getVariableInfo, and returns null for a name that was never put.
    public VariableInfo getVariableInfoForOuterVariable(String variable) {
        return (VariableInfo)variableTable.get(variable);
    }
}
