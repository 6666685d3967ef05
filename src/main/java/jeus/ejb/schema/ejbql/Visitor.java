/*
 * Declares one abstract visit hook for each kind of EJB-QL parse-tree node: clauses, variable
 * declarations, path and field nodes, conditional and arithmetic expressions, functions, literals,
 * input parameters, subqueries and hints. A concrete subclass must implement every hook, even for
 * node kinds it ignores. Each hook may throw EJBQLParseException, whose subtype
 * EJBQLValidationException lets a validating visitor report a rule violation. The class holds no
 * state and no traversal logic of its own.
 */
package jeus.ejb.schema.ejbql;

import jeus.ejb.schema.ejbql.element.AbstractSchemaName;
import jeus.ejb.schema.ejbql.element.AggregationFuncExpr;
import jeus.ejb.schema.ejbql.element.BetweenExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperation;
import jeus.ejb.schema.ejbql.element.BinaryOperationExpr;
import jeus.ejb.schema.ejbql.element.BooleanLiteral;
import jeus.ejb.schema.ejbql.element.CMPField;
import jeus.ejb.schema.ejbql.element.CMRField;
import jeus.ejb.schema.ejbql.element.CollectionMemberDecl;
import jeus.ejb.schema.ejbql.element.CollectionMemberExpr;
import jeus.ejb.schema.ejbql.element.CollectionValuedCMRField;
import jeus.ejb.schema.ejbql.element.ComparisonExpr;
import jeus.ejb.schema.ejbql.element.ConcatFunc;
import jeus.ejb.schema.ejbql.element.ConditionalExprsWithLogicalOperator;
import jeus.ejb.schema.ejbql.element.CountFuncExpr;
import jeus.ejb.schema.ejbql.element.DoubleNumericLiteral;
import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.ejb.schema.ejbql.element.EJBQLQuery;
import jeus.ejb.schema.ejbql.element.EJBQLSubQuery;
import jeus.ejb.schema.ejbql.element.EmptyCollectionComparisonExpr;
import jeus.ejb.schema.ejbql.element.ExistsExpr;
import jeus.ejb.schema.ejbql.element.FloatNumericLiteral;
import jeus.ejb.schema.ejbql.element.FromClause;
import jeus.ejb.schema.ejbql.element.GroupByClause;
import jeus.ejb.schema.ejbql.element.HavingClause;
import jeus.ejb.schema.ejbql.element.IdentificationVar;
import jeus.ejb.schema.ejbql.element.InExpr;
import jeus.ejb.schema.ejbql.element.InputParam;
import jeus.ejb.schema.ejbql.element.IntegerNumericLiteral;
import jeus.ejb.schema.ejbql.element.LikeExpr;
import jeus.ejb.schema.ejbql.element.LocateFunc;
import jeus.ejb.schema.ejbql.element.LongNumericLiteral;
import jeus.ejb.schema.ejbql.element.ModFunc;
import jeus.ejb.schema.ejbql.element.NewIdentificationVar;
import jeus.ejb.schema.ejbql.element.NullComparisonExpr;
import jeus.ejb.schema.ejbql.element.OrderByClause;
import jeus.ejb.schema.ejbql.element.OrderByItem;
import jeus.ejb.schema.ejbql.element.PathExpression;
import jeus.ejb.schema.ejbql.element.RangeVarDecl;
import jeus.ejb.schema.ejbql.element.SelectClause;
import jeus.ejb.schema.ejbql.element.SelectClauseForSubQuery;
import jeus.ejb.schema.ejbql.element.SelectHint;
import jeus.ejb.schema.ejbql.element.SingleValuedCMRField;
import jeus.ejb.schema.ejbql.element.SingleValuedField;
import jeus.ejb.schema.ejbql.element.StringLiteral;
import jeus.ejb.schema.ejbql.element.SubstringFunc;
import jeus.ejb.schema.ejbql.element.UnaryArithmeticFunc;
import jeus.ejb.schema.ejbql.element.UnaryExpr;
import jeus.ejb.schema.ejbql.element.UniqueExpr;
import jeus.ejb.schema.ejbql.element.WhereClause;

/*
    EJB-QL Parsing Tree를 뒤져가면서 각 node를 visit하는 Visitor pattern에 사용될 Visitor class
    SELECT, FROM, WHERE, ORDERBY, GROUP BY, HAVING 각 Clause 및 각 node에 대한 visit method를 가진다.
*/

public abstract class Visitor {

    //EJBQLQuery를 visit한다.
    public abstract void visitEJBQLQuery(EJBQLQuery node) throws EJBQLParseException;

    //From Clause를 visit한다.
    public abstract void visitFromClause(FromClause node) throws EJBQLParseException;

    //Select Clause를 visit한다.
    public abstract void visitSelectClause(SelectClause node) throws EJBQLParseException;

    //Where Clause를 visit한다.
    public abstract void visitWhereClause(WhereClause node) throws EJBQLParseException;

    //OrderBy Clause를 visit한다.
    public abstract void visitOrderByClause(OrderByClause node) throws EJBQLParseException;

    /**
     * Hook for a collection member declaration, the declaration form that sits beside
     * visitRangeVarDecl below.
     */
    public abstract void visitCollectionMemberDecl(CollectionMemberDecl node) throws EJBQLParseException;

    /**
     * Hook for a whole path expression; the variable, CMR and CMP field nodes have hooks of their
     * own further down.
     */
    public abstract void visitPathExpression(PathExpression node) throws EJBQLParseException;

    /**
     * Hook for a reference to an identification variable; a distinct hook,
     * visitNewIdentificationVar, exists for the variable a declaration introduces.
     */
    public abstract void visitIdentificationVar(IdentificationVar node) throws EJBQLParseException;

    /**
     * Hook for a range variable declaration, which binds a variable to an abstract schema name;
     * both parts also have their own hooks.
     */
    public abstract void visitRangeVarDecl(RangeVarDecl node) throws EJBQLParseException;

    public abstract void visitNewIdentificationVar(NewIdentificationVar node) throws EJBQLParseException;

    public abstract void visitAbstractSchemaName(AbstractSchemaName node) throws EJBQLParseException;

    /**
     * Three CMR hooks exist: single-valued, collection-valued and the general CMRField type, and
     * an implementation must supply all three even if it treats them alike.
     */
    public abstract void visitSingleValuedCMRField(SingleValuedCMRField node) throws EJBQLParseException;

    /**
     * Collection-valued CMR fields are the type VariableInfo.getJoinTableReference expects for
     * many-to-many branches.
     */
    public abstract void visitCollectionValuedCMRField(CollectionValuedCMRField node) throws EJBQLParseException;

    public abstract void visitCMRField(CMRField node) throws EJBQLParseException;

    /**
     * Hook for a CMP field node, as opposed to the relationship fields above.
     */
    public abstract void visitCMPField(CMPField node) throws EJBQLParseException;

    /**
     * Hook for aggregate function expressions; CountFuncExpr nodes have their separate hook,
     * visitCountFuncExpr.
     */
    public abstract void visitAggregationFuncExpr(AggregationFuncExpr node) throws EJBQLParseException;

    public abstract void visitSingleValuedField(SingleValuedField node) throws EJBQLParseException;

    /**
     * Hook for comparison expressions; null, empty-collection, BETWEEN, IN and LIKE conditions
     * each have their own hook below.
     */
    public abstract void visitComparisonExpr(ComparisonExpr node) throws EJBQLParseException;

    /**
     * SUBSTRING, LOCATE, MOD and CONCAT each get a dedicated hook, while unary arithmetic
     * functions share visitUnaryArithmeticFunc.
     */
    public abstract void visitSubstringFunc(SubstringFunc node) throws EJBQLParseException;

    public abstract void visitLocateFunc(LocateFunc node) throws EJBQLParseException;

    public abstract void visitUnaryArithmeticFunc(UnaryArithmeticFunc node) throws EJBQLParseException;

    public abstract void visitModFunc(ModFunc node) throws EJBQLParseException;

    public abstract void visitConcatFunc(ConcatFunc node) throws EJBQLParseException;

    public abstract void visitUnaryExpr(UnaryExpr node) throws EJBQLParseException;

    /**
     * The binary expression and its operator are separate node types, so an implementation handles
     * the operator in visitBinaryOperation.
     */
    public abstract void visitBinaryOperationExpr(BinaryOperationExpr node) throws EJBQLParseException;

    public abstract void visitBinaryOperation(BinaryOperation node) throws EJBQLParseException;

    public abstract void visitCountFuncExpr(CountFuncExpr node) throws EJBQLParseException;

    /**
     * Literals get one hook per node type; numeric literals are split into long, integer, float
     * and double hooks.
     */
    public abstract void visitBooleanLiteral(BooleanLiteral node) throws EJBQLParseException;

    public abstract void visitLongNumericLiteral(LongNumericLiteral node) throws EJBQLParseException;

    public abstract void visitIntegerNumericLiteral(IntegerNumericLiteral node) throws EJBQLParseException;

    public abstract void visitFloatNumericLiteral(FloatNumericLiteral node) throws EJBQLParseException;

    public abstract void visitDoubleNumericLiteral(DoubleNumericLiteral node) throws EJBQLParseException;

    public abstract void visitStringLiteral(StringLiteral node) throws EJBQLParseException;

    /**
     * Hook for an input parameter node.
     */
    public abstract void visitInputParam(InputParam node) throws EJBQLParseException;

    /**
     * Hook for a collection member condition.
     */
    public abstract void visitCollectionMemberExpr(CollectionMemberExpr node) throws EJBQLParseException;

    public abstract void visitEmptyCollectionComparisonExpr(EmptyCollectionComparisonExpr node) throws EJBQLParseException;

    public abstract void visitNullComparisonExpr(NullComparisonExpr node) throws EJBQLParseException;

    public abstract void visitBetweenExpr(BetweenExpr node) throws EJBQLParseException;

    public abstract void visitInExpr(InExpr node) throws EJBQLParseException;

    public abstract void visitLikeExpr(LikeExpr node) throws EJBQLParseException;

    /**
     * Hook for a single ORDER BY item, while visitOrderByClause receives the clause as a whole.
     */
    public abstract void visitOrderByItem(OrderByItem node) throws EJBQLParseException;

    /**
     * A subquery has its own query hook and its own SELECT clause hook, separate from the
     * top-level ones.
     */
    public abstract void visitEJBQLSubQuery(EJBQLSubQuery node) throws EJBQLParseException;

    public abstract void visitSelectClauseForSubQuery(SelectClauseForSubQuery node) throws EJBQLParseException;

    /**
     * EXISTS and UNIQUE conditions each have a hook; both belong with subqueries.
     */
    public abstract void visitExistsExpr(ExistsExpr node) throws EJBQLParseException;

    /**
     * GROUP BY and HAVING clauses are visited through these two hooks, alongside the clause hooks
     * at the top.
     */
    public abstract void visitGroupByClause(GroupByClause node) throws EJBQLParseException;

    public abstract void visitHavingClause(HavingClause node) throws EJBQLParseException;

    public abstract void visitUniqueExpr(UniqueExpr node) throws EJBQLParseException;

    /**
     * Hook for a SELECT hint node.
     */
    public abstract void visitSelectHint(SelectHint node) throws EJBQLParseException;

    /**
     * Hook for conditions joined by a logical operator; the parameter type name is plural while
     * the method name is singular.
     */
    public abstract void visitConditionalExprWithLogicalOperator(ConditionalExprsWithLogicalOperator conditionalExprWithLogicalOperator) throws EJBQLParseException;


}
