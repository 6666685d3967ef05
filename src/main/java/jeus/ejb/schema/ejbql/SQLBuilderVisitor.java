/*
 * Translates a parsed EJBQL query tree into one SQL string by double dispatch: each node's accept
 * calls back a visit method here, and that method writes into one of six SQLBuilder instances, one
 * per clause plus a scratch builder for single expressions. generateSQL runs the walk and then
 * merges the FROM, condition, GROUP BY and ORDER BY builders into the select builder, storing the
 * result on the query. Navigating a relationship adds join equalities to the condition builder
 * while fields are visited, and the WHERE visit moves those joins behind the user's own
 * conditions. Some predicates (MEMBER OF, IS EMPTY, IS NULL across relationships, COUNT DISTINCT
 * over a compound key) are rewritten as EJBQL text, parsed, validated and translated by a nested
 * visitor, and the resulting SQL is spliced in. Several visits swap a builder for a clone and
 * back, so the builder a method writes to can change during the walk.
 */
package jeus.ejb.schema.ejbql;

import java.util.Iterator;

import jeus.ejb.persistence.database.ExtendedSQLBuilder;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.cmp20.EJBQLHandler;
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
import jeus.ejb.schema.ejbql.element.Expression;
import jeus.ejb.schema.ejbql.element.Field;
import jeus.ejb.schema.ejbql.element.FloatNumericLiteral;
import jeus.ejb.schema.ejbql.element.FromClause;
import jeus.ejb.schema.ejbql.element.GroupByClause;
import jeus.ejb.schema.ejbql.element.HavingClause;
import jeus.ejb.schema.ejbql.element.IdentificationVar;
import jeus.ejb.schema.ejbql.element.IdentificationVarDecl;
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
import jeus.ejb.schema.ejbql.element.SingleValuedCMRPathExpr;
import jeus.ejb.schema.ejbql.element.SingleValuedField;
import jeus.ejb.schema.ejbql.element.SingleValuedPathExpr;
import jeus.ejb.schema.ejbql.element.StringLiteral;
import jeus.ejb.schema.ejbql.element.SubstringFunc;
import jeus.ejb.schema.ejbql.element.UnaryArithmeticFunc;
import jeus.ejb.schema.ejbql.element.UnaryExpr;
import jeus.ejb.schema.ejbql.element.UniqueExpr;
import jeus.ejb.schema.ejbql.element.WhereClause;
import jeus.ejb.schema.ejbql.parser.EJBQLParser;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 *The <code>SQLBuilderVisitor</code> is a visitor that generates a SQL by visiting EJBQLQuery AST.
 * EJBQLHandler is passed to this Visitor to get an information required for transformation.
 */
public class SQLBuilderVisitor extends Visitor {
	
    /**
     * Root of the tree that generateSQL walks; the finished SQL is also stored back on this
     * object.
     */
    private EJBQLQuery query;
    /**
     * Collects the FROM clause: each variable declaration adds its tables and aliases here. The
     * count-distinct rewrite can later replace it with a derived table.
     */
    private SQLBuilder fromBuilder;
    /**
     * The final statement. Its content is the SELECT keyword, the optional hint and the columns,
     * and generateSQL merges every other builder into it.
     */
    private SQLBuilder selectBuilder;
    /**
     * Filled only by visitOrderByClause, and merged only when the query has an ORDER BY.
     */
    private SQLBuilder orderByBuilder;
    /**
     * Holds GROUP BY items and, when present, the HAVING text.
     */
    private SQLBuilder groupByBuilder;
    /**
     * Scratch buffer for one expression at a time. Callers reset it with initEmpty, visit one
     * node, then read getSQL. Leaf visits only append to it and never reset it.
     */
    private SQLBuilder exprBuilder;
    /**
     * Collects join equalities and predicates. Comparison, BETWEEN and HAVING visits replace this
     * reference with a clone, so it is not the same object for the whole walk.
     */
    private SQLBuilder conditionBuilder;

    /**
     * Placed between an outer variable name and the counter to name subquery variables; variable
     * "d" with counter 0 gives "dSubVar0".
     */
    static final String SUBQUERY_VAR_INFIX = "SubVar";
    /**
     * Suffix for the derived-table alias in the count-distinct rewrite; variable "e" with counter
     * 0 gives "eSubTRef0".
     */
    static final String SUBQUERY_FROM_TABLE = "SubTRef";

    private EJBQLHandler handler;
    /**
     * Incremented after each use so generated names differ within this visitor. Every nested
     * visitor has its own counter, which starts at 0.
     */
    private int subqueryIndex;
	/**
	 * Passed to every builder and nested visitor so the whole tree is rendered for the same
	 * database vendor.
	 */
	private String dbVendor;
	
    /**
     * Set by visitCountFuncExpr when COUNT DISTINCT over a compound key becomes a derived table.
     * visitEJBQLQuery checks it only after the SELECT clause is visited, so the flag is set in
     * time to skip ORDER BY, GROUP BY and WHERE.
     */
    private boolean isCountSelect;
    
    /**
     * Sets an EJBQLQuery object that will be converted to a SQL statement.
     * 
     * @param query an object which represents an EJBQL statement
     * @param handler an instance of EJBQLHandler to obtain an information required for transformation to a SQL statement.
     * @throws jeus.ejb.schema.EJBSQLGeneratorException the database vendor is not valid.
     */
    public SQLBuilderVisitor(EJBQLQuery query, EJBQLHandler handler, String dbVendor) throws EJBSQLGeneratorException {   
        // The constructor only stores state and creates builders; nothing is generated until
        // generateSQL is called.
        this.query = query;
        this.dbVendor = dbVendor;
        this.handler = handler;

        // All six builders come from the same vendor factory, and an unsupported vendor surfaces
        // as the EJBSQLGeneratorException this constructor declares.
        fromBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        selectBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        exprBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        conditionBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        orderByBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        groupByBuilder = SQLBuilder.createSQLBuilder(dbVendor);
        
        // Only the condition builder is initialised up front, so join conditions can be added
        // before any WHERE clause is seen. generateSQL later uses its element count to tell
        // whether joins alone need a WHERE wrapper. The other builders are initialised by their
        // own clause visits.
        conditionBuilder.initEmpty();
    }
    
    /**
     * Generates an SQL Statement by visiting ASTs that have a main EJBQLQuery AST as root. 
     * @return the EJBQLQuery with the SQL Statement
     * @throws EJBQLParseException if an unexpected error occurs during the generation of a string representation of the SQL statement.
     */
    public EJBQLQuery generateSQL() throws EJBQLParseException {
        // The whole tree is walked first, so every builder is complete before any merge.
        query.accept(this);
        // FROM text goes directly after the select list.
        selectBuilder.merge(fromBuilder);
        // With a WHERE clause, visitWhereClause has already put the WHERE markers and the joins
        // into the condition builder, so it is merged as it is.
        if(query.where != null) {
            selectBuilder.merge(conditionBuilder);
        }
        else if(conditionBuilder.getCurrentElement() > 0) {
            selectBuilder.beginWhereClause();
            selectBuilder.merge(conditionBuilder);
            selectBuilder.finishWhereClause();
        }
        
        // The group-by builder already contains the HAVING part, so one merge covers both.
        if(query.groupBy != null) {
            selectBuilder.merge(groupByBuilder);
        }
        
        // ORDER BY is merged last so it ends the statement.
        if(query.orderBy != null)
            selectBuilder.merge(orderByBuilder);

        // The same query object is returned, now carrying its SQL.
        query.setSQL(selectBuilder.getSQL());
        return query;
    }
    
    /**
     * Order matters here. FROM is visited first, so the count-distinct rewrite can replace its
     * content later. The hint comes before SELECT, because visitSelectHint initialises the select
     * SQL and visitSelectClause then skips that step. WHERE comes last, so the joins built by
     * select, order-by and group-by paths are already in the condition builder when
     * visitWhereClause moves them behind the user's conditions.
     */
    public void visitEJBQLQuery(EJBQLQuery query) throws EJBQLParseException{
        query.from.accept(this);

        if(query.selectHint != null)
            query.selectHint.accept(this);

        query.select.accept(this);

        /* because select count(distinct e), the order by, group by and where should be ignored
           and subquery：select objects(e) from employee e where ...
           will replace from clause in parent query，such as 
           from subquery
           select count(*)
        */
        if(!isCountSelect) {
            if(query.orderBy != null)
                query.orderBy.accept(this);

            if(query.groupBy != null)
                query.groupBy.accept(this);

            if(query.where != null)
                query.where.accept(this);
        }
    }

    /**
     * Resets the FROM builder, and then each declaration, range or collection member, appends its
     * tables between the begin and finish markers.
     */
    public void visitFromClause(FromClause from) throws EJBQLParseException {
        this.fromBuilder.initEmpty();
        this.fromBuilder.beginFromClause();
        IdentificationVarDecl[] varDecls = from.getVarDecls();
        for(int i = 0; i < varDecls.length; i++) {
            varDecls[i].accept(this);
        }
        this.fromBuilder.finishFromClause();
    }

    /**
     * Only the variable produces SQL; the schema name visit writes nothing.
     */
    public void visitRangeVarDecl(RangeVarDecl varDecl) throws EJBQLParseException {
        varDecl.var.accept(this);
    }

    /**
     * The tables come from the variable's VariableInfo in visitNewIdentificationVar, so the schema
     * name itself adds nothing.
     */
    public void visitAbstractSchemaName(AbstractSchemaName abstractSchemaName) throws EJBQLValidationException {
        // nothing to generate
    }

    /**
     * Adds one FROM entry for each navigation branch table and then one for each branch join
     * table, each with the alias VariableInfo gives it. Relationships that go through a join table
     * therefore put that table in FROM next to the target tables.
     */
    public void visitNewIdentificationVar(NewIdentificationVar newVar) throws EJBQLValidationException{
        VariableInfo variableInfo = newVar.getVariableInfo();
        
        Iterator iter = variableInfo.getBranchTableNameIterator();
        while(iter.hasNext()) {
            NavigationInfo info = (NavigationInfo)iter.next();
            String tableRef = variableInfo.getTableReference(info);
            fromBuilder.addTableName(info.getTargetTableName(), tableRef);
        }
        
        iter = variableInfo.getBranchJoinTableNameIterator();
        while(iter.hasNext()) {
            NavigationInfo info = (NavigationInfo)iter.next();
            String tableRef = variableInfo.getJoinTableReference(info);
            fromBuilder.addTableName(info.getTargetJoinTableName(), tableRef);
        }
    }

    /**
     * The path is visited first, which adds its join conditions to the condition builder. The
     * variable then adds its tables to FROM.
     */
    public void visitCollectionMemberDecl(CollectionMemberDecl varDecl) throws EJBQLParseException {
        varDecl.expr.accept(this);
        varDecl.var.accept(this);
    }

    /**
     * Walks a navigation chain hop by hop. Each single-valued relationship hop receives the
     * current owner alias and writes its join, and its target alias becomes the owner of the next
     * hop. For e.dept.manager.name, dept is owned by e's alias, manager by dept's target alias,
     * and name by manager's target alias.
     */
    public void visitPathExpression(PathExpression path) throws EJBQLParseException {

        String ownerTableReference  = path.var.getTableReference();
        for(int i = 0; i < path.fields.length; i++) {
            SingleValuedCMRField field = path.fields[i];
            field.setFieldOwnerTableReference(ownerTableReference);
            String targetTableReference = field.getTargetTableReference();
            // The join goes to the condition builder; nothing is written to the expression builder
            // until the final field is visited.
            getJoinExpression(field, ownerTableReference);
            ownerTableReference = targetTableReference;
        }

        // The last field must know its owner alias before it is visited, because CMP and CMR
        // visits qualify their columns with it.
        path.field.setFieldOwnerTableReference(ownerTableReference);
        path.field.accept(this);
    }

    /**
     * generates a join expression for the field. the <code>fieldOwnerTableReference</code>
     * be the alias of a table reference to field's owner table
     * @param field
     * @param fieldOwnerTableReference
     */
    public void getJoinExpression(CMRField field, String fieldOwnerTableReference) throws EJBQLParseException {
        
        // The relation type decides which table holds the foreign key columns, and so which alias
        // is "my" side (the foreign key side) and which is the pair side whose primary key is
        // matched.
        RelationshipRolePair rDesc = field.getRelationshipDescriptor();
        String myTableRefName, pairTableRefName, mmTableRefName; //mm : middle table ref name
        EJBSQLGenerator pairDBInfo, myDBInfo;
        
        switch(rDesc.getRelationType()) {
        // The foreign key lies on the target side, so the pair role's descriptor is used. The
        // condition reads target.fk = owner.pk, with the primary key columns taken from the owner
        // bean's schema.
        case RelationshipRolePair.One2one: 
        case RelationshipRolePair.one2many:
            rDesc = rDesc.getPair();   // want to know the relationship description of the pair role.
            myTableRefName = field.getTargetTableReference(); 
            pairTableRefName = fieldOwnerTableReference;    
            pairDBInfo = field.getFieldOwnerBeanSchema().sqlGen;
            writeTableRelation(rDesc, myTableRefName, pairTableRefName, pairDBInfo);
            break;
        // The foreign key lies on the owner's table, so the condition reads owner.fk = target.pk,
        // with the primary key columns taken from the target bean.
        case RelationshipRolePair.one2One:
        case RelationshipRolePair.many2one:
            myTableRefName = fieldOwnerTableReference;  
            pairTableRefName = field.getTargetTableReference();
            pairDBInfo = field.getTargetBeanSchema().sqlGen;
            writeTableRelation(rDesc, myTableRefName, pairTableRefName, pairDBInfo);
            break;
        // Two steps through the join table alias: owner.pk = join.myfk and join.fk = target.pk.
        // The cast assumes a field with this relation type is collection valued.
        case RelationshipRolePair.Many2many:
            myDBInfo = field.getFieldOwnerBeanSchema().sqlGen;
            pairDBInfo = field.getTargetBeanSchema().sqlGen;
            myTableRefName = fieldOwnerTableReference;
            pairTableRefName = field.getTargetTableReference();
            mmTableRefName = ((CollectionValuedCMRField)field).getJoinTableReference();
            writeJoinTableRelation(rDesc, myTableRefName, myDBInfo, mmTableRefName, pairTableRefName, pairDBInfo);
            break;            
        // The mirror of the case above. The pair descriptor is used and the roles are swapped, so
        // the target is treated as "my" side and the owner as the pair.
        case RelationshipRolePair.many2Many:
            rDesc = rDesc.getPair();
            pairDBInfo = field.getFieldOwnerBeanSchema().sqlGen;
            myDBInfo = field.getTargetBeanSchema().sqlGen;
            pairTableRefName = fieldOwnerTableReference;  //my table
            myTableRefName = field.getTargetTableReference();
            mmTableRefName = ((CollectionValuedCMRField)field).getJoinTableReference();
            writeJoinTableRelation(rDesc, myTableRefName, myDBInfo, mmTableRefName, pairTableRefName, pairDBInfo);
            break;
        // Any other relation type adds no join condition.
        default:
            break;
        }
    }
    
    
    private void writeJoinTableRelation(RelationshipRolePair rDesc, String myTableRefName, EJBSQLGenerator myDBInfo, 
                                        String mmTableRefName, String pairTableRefName, EJBSQLGenerator pairDBInfo) {
        // Writes all equalities as one AND group. The i-th foreign key column is paired with the
        // i-th primary key column of the matching bean, so both lists must list their columns in
        // the same order; with key (ID, DEPT) and join columns (E_ID, E_DEPT) the result is my.ID
        // = mm.E_ID AND my.DEPT = mm.E_DEPT.
        conditionBuilder.beginANDCondition();
        String []myfkeyColNames = rDesc.getMyfkeyColNames();
        
         // where myTable.pk = joinTable.fk
        for(int i = 0; i < myfkeyColNames.length; i ++) {
            conditionBuilder.addANDEqualCondition(myTableRefName, myDBInfo.pkeyCmpFieldRWList.get(i).getColName(), 
                                                mmTableRefName, myfkeyColNames[i]);
        }
        
        // and joinTable.fk = pairTable.pk
        String []fkeyColNames = rDesc.getFkeyColNames();
        for(int i = 0; i < fkeyColNames.length; i ++) {
            conditionBuilder.addANDEqualCondition(mmTableRefName, fkeyColNames[i], 
                                                pairTableRefName, pairDBInfo.pkeyCmpFieldRWList.get(i).getColName());
        }
        
        conditionBuilder.finishANDCondition();
    }

    private void writeTableRelation(RelationshipRolePair rDesc, String myTableRefName, String pairTableRefName, 
                                   EJBSQLGenerator pairDBInfo) {
        // One AND group of my.fk[i] = pair.pk[i], paired by index. A two-column foreign key gives
        // two equalities.
        conditionBuilder.beginANDCondition();
        String []fkeyColNames = rDesc.getFkeyColNames();
        for(int i = 0; i < fkeyColNames.length; i ++) {
            conditionBuilder.addANDEqualCondition(myTableRefName, fkeyColNames[i], 
                                                 pairTableRefName, pairDBInfo.pkeyCmpFieldRWList.get(i).getColName());
        }
        conditionBuilder.finishANDCondition();
    }
    
    /**
     * A bean value is rendered as its primary key columns under the variable's alias, so a
     * compound key produces several columns in one expression.
     */
    public void visitIdentificationVar(IdentificationVar var) throws EJBQLValidationException{
        // the bean is represented by its primary key columns
        exprBuilder.setTableReferenceForColumns(var.getTableReference());
        EJBSQLGenerator generator = var.getEJBSQLGenerator();
        for(int i = 0; i < generator.pkeyCmpFieldRWList.size(); i++) {
            exprBuilder.addColumnNameFollowingTableRef(
                   generator.pkeyCmpFieldRWList.get(i).getColName());
        }
    }
    
    /**
     * Relationship fields are handled by the more specific visits below; this generic one writes
     * nothing.
     */
    public void visitCMRField(CMRField field) throws EJBQLParseException{
        // nothing to generate
    }

    /**
     * For a delegated relation the foreign key is not on the owner's table, so a join to the
     * target is written and the target's primary key columns stand for the value. Otherwise the
     * foreign key columns on the owner's own table are used directly, and no join is needed.
     */
    public void visitSingleValuedCMRField(SingleValuedCMRField field) throws EJBQLParseException{
        RelationshipRolePair rd = field.getRelationshipDescriptor();
        if(rd.isDelegatedRelation()) {
            getJoinExpression(field, field.getFieldOwnerTableReference());
            exprBuilder.setTableReferenceForColumns(field.getTargetTableReference());
            EJBSQLGenerator pairDBInfo = field.getTargetEJBSQLGenerator();
            for(int i = 0; i < pairDBInfo.pkeyCmpFieldRWList.size(); i++) {
                exprBuilder.addColumnNameFollowingTableRef(pairDBInfo.pkeyCmpFieldRWList.get(i).getColName());
            }
        }
        else {
            exprBuilder.setTableReferenceForColumns(field.getFieldOwnerTableReference());
            String []fkeyColNames = rd.getFkeyColNames();
            for(int i = 0; i < fkeyColNames.length; i++) {
                exprBuilder.addColumnNameFollowingTableRef(fkeyColNames[i]);
            }
        }
    }
    
    /**
     * The wrapper adds nothing; the wrapped CMP or CMR field writes the columns.
     */
    public void visitSingleValuedField(SingleValuedField field) throws EJBQLParseException{
        field.getWrappedField().accept(this);
    }

    /**
     * A collection-valued field yields no column; it only adds the join to its target, and through
     * a join table when the relation has one.
     */
    public void visitCollectionValuedCMRField(CollectionValuedCMRField field) throws EJBQLParseException{
        getJoinExpression(field, field.getFieldOwnerTableReference());    
    }

    /**
     * A select hint may already have initialised the select SQL, so it is set up only when that
     * has not happened.
     */
    public void visitSelectClause(SelectClause selectClause) throws EJBQLParseException{
        
        if(!selectBuilder.isInitialized()) {
            selectBuilder.initSelectSQL();
        }
        
        if(selectClause.isDistinct) {
            selectBuilder.addDistinct();
        }

        // Each select expression is rendered alone in the reset scratch builder and added as one
        // column entry, so a bean with a compound key adds all its key columns as one entry.
        Expression[] exprs = selectClause.selectColumn; 
        for(int i = 0; i < exprs.length; i++) {
            exprBuilder.initEmpty();
            exprs [i].accept(this);
            selectBuilder.addColumnName(exprBuilder.getSQL());
        }  
    }

    /**
     * One column, qualified by the owner alias that the path visit set beforehand.
     */
    public void visitCMPField(CMPField field) throws EJBQLParseException{
        CMPFieldRW fieldRW = field.getCMPFieldRW();
        exprBuilder.setTableReferenceForColumns(field.getFieldOwnerTableReference());
        exprBuilder.addColumnNameFollowingTableRef(fieldRW.getColName());
    }

    /**
     * Opens the function with its name, adds DISTINCT when flagged, renders the argument inside,
     * then closes it.
     */
    public void visitAggregationFuncExpr(AggregationFuncExpr expr) throws EJBQLParseException{
        exprBuilder.beginAggregationFuncation(expr.funcName);
        if(expr.isDistinct) {
            exprBuilder.addDistinct();
        }
        expr.paramExpr.accept(this);
        exprBuilder.finishAggregationFuncation();
    }

    public void visitWhereClause(WhereClause whereClause) throws EJBQLParseException{
        
        // Join conditions already gathered from FROM, SELECT, ORDER BY and GROUP BY paths are
        // saved as text before the builder is reset for the WHERE clause.
        String relationCondition = null;
        
        if(conditionBuilder.getCurrentElement() > 0) {
            relationCondition = conditionBuilder.getSQL();
        }
        conditionBuilder.initEmpty();
        conditionBuilder.beginWhereClause();

        // to force the InpuParam to be inserted before the expressions
        // in the join statement.
        if(relationCondition != null) {
            // The user's condition gets its own AND group only when saved joins will follow, so
            // the result has the form (user condition) AND (joins).
            conditionBuilder.beginANDCondition();
        }

        // Joins written while visiting the user's condition go into the reset builder, so they
        // stay inside the user's part.
        whereClause.whereConditionExpr.accept(this);

        if(relationCondition != null) {
            conditionBuilder.finishANDCondition();
        }

        // the table relation condition should follow the expressions
        // in the where clause. Otherwise The InputParam comes earlier than
        // the place where it should be inserted. 
        if(relationCondition != null) {
            conditionBuilder.beginANDCondition();
            conditionBuilder.addCondition(relationCondition);
            conditionBuilder.finishANDCondition();
        }
        
        conditionBuilder.finishWhereClause();
    }

    /**
     * Cloning trick: the current condition is copied into prevConditionBuilder and the live
     * builder is emptied. Joins produced while the operands are rendered then collect apart from
     * it. The comparison goes into the clone, the collected joins are ANDed after it, and the
     * clone becomes the live builder. An opening parenthesis written before cloning is part of the
     * clone, which is the builder the closing parenthesis goes to.
     */
    public void visitComparisonExpr(ComparisonExpr expr) throws EJBQLParseException{
        
        if(expr.isEnclosed()) {
            conditionBuilder.beginParenthesis();
        }
        
        SQLBuilder prevConditionBuilder = (SQLBuilder)conditionBuilder.clone();
        conditionBuilder.initEmpty();

        String valueString = null;
        // A bean comparison may span several key columns, so it is built in an ExtendedSQLBuilder.
        // The value side is rendered, setRight switches to the other side, and the operator is set
        // last.
        boolean isBeanComparison = expr.value.isBeanType();

        String exprString;

        // in case of the bean comparison.
        if(isBeanComparison) {
            SQLBuilder builder = exprBuilder;
            try {
                // The scratch builder is swapped only for this comparison, because visitInputParam
                // casts exprBuilder to ExtendedSQLBuilder for bean-typed parameters. The old
                // builder is put back after the text is read.
                exprBuilder= ExtendedSQLBuilder.createSQLBuilder(dbVendor);
            } catch (EJBSQLGeneratorException ex) {
                throw new EJBQLParseException("The database vendor " + dbVendor + " is not supported");
            }
            exprBuilder.initEmpty();
            expr.value.accept(this);
            ((ExtendedSQLBuilder)exprBuilder).setRight();
            expr.expr.accept(this);
            ((ExtendedSQLBuilder)exprBuilder).setOperator(expr.oper.typeString);
            exprString = exprBuilder.getSQL();

            exprBuilder = builder;
        }
        else {
            // For a scalar comparison each side is rendered alone; value becomes the left operand
            // and expr the right.
            exprBuilder.initEmpty();
            expr.value.accept(this);
            valueString = exprBuilder.getSQL();

            exprBuilder.initEmpty();
            expr.expr.accept(this);
            exprString = exprBuilder.getSQL();
        }
        
        // The operands produced joins, for example e.dept.name = ?1. The result is (comparison)
        // AND (joins), with the comparison first so its parameters come before anything in the
        // joins.
        if(conditionBuilder.getCurrentElement() > 0) {
            prevConditionBuilder.beginANDCondition();

            if(expr.isNot) {
                prevConditionBuilder.beginNotCondition();
            }

            if(isBeanComparison) {
                prevConditionBuilder.addString(exprString);
            }
            else {
                prevConditionBuilder.addComparisonCondition(
                    valueString, expr.oper.typeString, exprString);
            }
            
            if(expr.isNot) {
                prevConditionBuilder.finishNotCondition();
            }
            
            prevConditionBuilder.finishANDCondition();
            prevConditionBuilder.beginANDCondition();
            prevConditionBuilder.addCondition(conditionBuilder.getSQL());
            prevConditionBuilder.finishANDCondition();
        }
        else {
            
            // No joins were produced, so only the comparison, possibly inside NOT, is added to the
            // saved condition.
            if(expr.isNot) {
                prevConditionBuilder.beginNotCondition();
            }
            
            if(isBeanComparison) {
                prevConditionBuilder.addString(exprString);
            }
            else {
                prevConditionBuilder.addComparisonCondition(
                    valueString, expr.oper.typeString, exprString);
            }
            
            if(expr.isNot) {
                prevConditionBuilder.finishNotCondition();
            }
        }
        
        // From here on the clone is the live builder; the emptied one is dropped.
        conditionBuilder = prevConditionBuilder;

        if(expr.isEnclosed()) {
            conditionBuilder.finishParenthesis();
        }
    }

    /**
     * The three arguments are rendered in order, with a separator call after each of the first
     * two, all in the scratch builder.
     */
    public void visitSubstringFunc(SubstringFunc expr) throws EJBQLParseException{
        
        if(expr.isEnclosed()) exprBuilder.beginParenthesis();
        exprBuilder.beginSubstringFunc();
        
        expr.expr1.accept(this);
        exprBuilder.afterSubstringFuncParam1();
        
        expr.expr2.accept(this);
        exprBuilder.afterSubstringFuncParam2();
        
        expr.expr3.accept(this);
        exprBuilder.finishSubstringFunc();
        if(expr.isEnclosed()) exprBuilder.finishParenthesis();
    }
    
    /**
     * The third argument is optional; its separator is written only when it exists.
     */
    public void visitLocateFunc(LocateFunc locateFunc) throws EJBQLParseException{
        
        if(locateFunc.isEnclosed()) exprBuilder.beginParenthesis();
        
        exprBuilder.beginLocateFunc();
        
        locateFunc.expr1.accept(this);
        exprBuilder.afterLocateFuncParam1();
        
        locateFunc.expr2.accept(this);
        if(locateFunc.expr3 != null) {
            exprBuilder.afterLocateFuncParam2();
            locateFunc.expr3.accept(this);
        }
        
        exprBuilder.finishLocateFunc();
        if(locateFunc.isEnclosed()) exprBuilder.finishParenthesis();
    }

    /**
     * Writes the function name and argument in the scratch builder, inside parentheses when the
     * node is enclosed.
     */
    public void visitUnaryArithmeticFunc(UnaryArithmeticFunc unaryArithmeticFunc) throws EJBQLParseException{
        if(unaryArithmeticFunc.isEnclosed()) exprBuilder.beginParenthesis();
        exprBuilder.beginFunc(unaryArithmeticFunc.oper.typeString);
        // an input parameter of the ABS function is added with a flag telling
        // whether its parameter class is an integral type (Integer, Long, Short).
        if(unaryArithmeticFunc.oper.typeString.equals("ABS") && unaryArithmeticFunc.expr instanceof InputParam) {
            // For ABS over an input parameter the placeholder records whether the parameter class
            // is Integer, Long or Short; a Double parameter, for example, gives
            // addInputParam(false). Other arguments are visited normally.
            Class inputClass = ((InputParam)unaryArithmeticFunc.expr).getCorrespondingParamClass();
            if(!Integer.class.isAssignableFrom(inputClass) && !Long.class.isAssignableFrom(inputClass) &&
               !Short.class.isAssignableFrom(inputClass)) {
                exprBuilder.addInputParam(false);
            }
            else {
                exprBuilder.addInputParam(true);
            }
        }
        else {
            unaryArithmeticFunc.expr.accept(this);
        }
        exprBuilder.finishFunc();
        if(unaryArithmeticFunc.isEnclosed()) exprBuilder.finishParenthesis();
    }
    
    /**
     * The operand, then a separator, then the divisor, in the scratch builder.
     */
    public void visitModFunc(ModFunc modFunc) throws EJBQLParseException{
        
        if(modFunc.isEnclosed()) exprBuilder.beginParenthesis();

        exprBuilder.beginModFunc();
        modFunc.target.accept(this);
        exprBuilder.afterModFuncParam();
        modFunc.modSize.accept(this);
        exprBuilder.finishModFunc();
        
        if(modFunc.isEnclosed()) exprBuilder.finishParenthesis();
    }
    
    /**
     * Two operands with one separator between them.
     */
    public void visitConcatFunc(ConcatFunc concatFunc) throws EJBQLParseException{
        if(concatFunc.isEnclosed()) exprBuilder.beginParenthesis();
        exprBuilder.beginConcatFunc();
        concatFunc.expr1.accept(this);
        exprBuilder.afterConcatFuncParam();
        concatFunc.expr2.accept(this);
        exprBuilder.finishConcatFunc();
        if(concatFunc.isEnclosed()) exprBuilder.finishParenthesis();
    }

    /**
     * The operator text comes before the operand, with no space added here.
     */
    public void visitUnaryExpr(UnaryExpr unaryExpr) throws EJBQLParseException{
        if(unaryExpr.isEnclosed()) exprBuilder.beginParenthesis();
        exprBuilder.addString(unaryExpr.oper.typeString);
        unaryExpr.expr.accept(this);
        if(unaryExpr.isEnclosed()) exprBuilder.finishParenthesis();
    }

    /**
     * The first operand, then each operator and operand pair in stored order, with no regrouping
     * other than the node's own parentheses; a + b * c is written in that order.
     */
    public void visitBinaryOperationExpr(BinaryOperationExpr binaryOperationExpr) throws EJBQLParseException{
        if(binaryOperationExpr.isEnclosed()) exprBuilder.beginParenthesis();
        binaryOperationExpr.expr1.accept(this);
        if(binaryOperationExpr.binaryOperations != null) {
            for(int i = 0; i < binaryOperationExpr.binaryOperations.length; i++) {
                exprBuilder.addString(binaryOperationExpr.binaryOperations[i].oper.typeString);
                binaryOperationExpr.binaryOperations[i].expr2.accept(this);
            }
        }
        if(binaryOperationExpr.isEnclosed()) exprBuilder.finishParenthesis();
    }

    public void visitBinaryOperation(BinaryOperation binaryOperation) throws EJBQLParseException{
        // nothing to generate statement.
    }
    /**
     * COUNT with no argument becomes COUNT(*), and nothing else is visited.
     */
    public void visitCountFuncExpr(CountFuncExpr expr) throws EJBQLParseException{
        
        exprBuilder.beginCountFunc();

        if (expr.countExpr == null) {      
            exprBuilder.addAsteriskToListIfNeeded();
            exprBuilder.finishCountFunc();
            return;
        }
             
        // DISTINCT over a value with a compound primary key cannot be counted in one column. The
        // outer select becomes COUNT(*) over a derived table built from a SELECT DISTINCT
        // subquery.
        if(expr.isDistinct && expr.countExpr.isCompoundPrimaryKey() ) {
            exprBuilder.addAsteriskToListIfNeeded();
            exprBuilder.finishCountFunc();
            /*
                If we do not select count of PKEY, we have to change
                the query into this query : 
                select count(*) 
                from
                ( select distinct e.name, e.age from Employee e) subQuery
            
                assume the AST equivalent to this query is 
                Select count(distinct e.path) from EJB AS e
                path is composed of varName, fields and the last 
            */
            
            SingleValuedPathExpr pathExpr = null;
            IdentificationVar var;
            if(expr.countExpr instanceof IdentificationVar) {
                var = (IdentificationVar)expr.countExpr;
            }
            else {
                pathExpr = (SingleValuedPathExpr)expr.countExpr;
                var = pathExpr.var;
            }
            
            // The subquery keeps the original variable name, so the rest of the original EJBQL can
            // be reused unchanged.
            String subQuerySelectVarName = var.varName;

            StringBuffer subQuery;
            
            if(pathExpr == null) {
                subQuery = new StringBuffer("SELECT DISTINCT OBJECT(").append(subQuerySelectVarName).append(") FROM ");
            }
            else {

                subQuery = new StringBuffer("SELECT DISTINCT ").append(subQuerySelectVarName);
                if(pathExpr.fields.length > 0) {
                    for(int i = 0; i < pathExpr.fields.length; ++i) {
                        subQuery.append(".").append(pathExpr.fields[i].fieldName);
                    }
                }
                subQuery.append(".").append(pathExpr.field.fieldName).append(" FROM ");
            }
            // Splits the handler's EJBQL at the first "from", in any letter case, and keeps
            // everything after it, including WHERE and other clauses. "SELECT COUNT(DISTINCT e)
            // FROM Employee e WHERE e.age > ?1" becomes "SELECT DISTINCT OBJECT(e) FROM  Employee
            // e WHERE e.age > ?1".
            String []ql = handler.ejbQL.split("[Ff][Rr][Oo][Mm]", 2);
            
            subQuery.append(ql[1]);
            // The rewritten text is parsed and validated as a new query, and a nested visitor
            // translates it; validate is called with false here, unlike the other rewrites.
            EJBQLQuery query = EJBQLParser.parse(subQuery.toString());
            
            try {
                ValidationVisitor validationVisitor = new ValidationVisitor(query, handler);
                validationVisitor.validate(false);
                SQLBuilderVisitor visitor = new SQLBuilderVisitor(query, handler, dbVendor);
                visitor.generateSQL();
            }
            catch(EJBSQLGeneratorException ex) {
                throw new EJBQLParseException("The database vendor " + dbVendor + " is not supported");
            }
            // The FROM clause written earlier is replaced by the subquery's SQL in parentheses,
            // aliased like "eSubTRef0".
            fromBuilder.initEmpty();
            fromBuilder.beginFromClause();
            fromBuilder.addTableName("( " + query.getSQL() + " )", 
                             subQuerySelectVarName + SUBQUERY_FROM_TABLE + subqueryIndex++);
            
            // The derived table already applies the original conditions, so visitEJBQLQuery skips
            // the outer WHERE, GROUP BY and ORDER BY.
            isCountSelect = true;
        }
        else {
            
            // The ordinary path is COUNT, optional DISTINCT, then the rendered argument.
            if(expr.isDistinct) {
                exprBuilder.addDistinct();
            }
            
            expr.countExpr.accept(this);
            exprBuilder.finishCountFunc();
        }
    }

    /**
     * Boolean rendering is left to the builder, so the vendor-specific form is chosen there.
     */
    public void visitBooleanLiteral(BooleanLiteral booleanLiteral) throws EJBQLParseException{
        exprBuilder.addBoolean(booleanLiteral.value);
    }

    /**
     * Numeric literals use the Java toString form; Float and Double can produce exponent text such
     * as 1.0E10.
     */
    public void visitLongNumericLiteral(LongNumericLiteral longNumericLiteral) throws EJBQLParseException{
        exprBuilder.addString(Long.toString(longNumericLiteral.value));
    }
    
    public void visitIntegerNumericLiteral(IntegerNumericLiteral integerNumericLiteral) throws EJBQLParseException{
        exprBuilder.addString(Integer.toString(integerNumericLiteral.value));
    }
    
    public void visitFloatNumericLiteral(FloatNumericLiteral floatNumericLiteral) throws EJBQLParseException{
        exprBuilder.addString(Float.toString(floatNumericLiteral.value));
    }
    
    public void visitDoubleNumericLiteral(DoubleNumericLiteral doubleNumericLiteral) throws EJBQLParseException{
        exprBuilder.addString(Double.toString(doubleNumericLiteral.value));
    }

    public void visitStringLiteral(StringLiteral stringLiteral) throws EJBQLParseException {
        // String literals go through addLiteral, not addString, so their quoting is left to the
        // builder.
        exprBuilder.addLiteral(stringLiteral.value);
    }
    
    public void visitInputParam(InputParam inputParam) throws EJBQLParseException{
        // A bean-typed parameter is valid only inside a bean comparison, where visitComparisonExpr
        // has swapped in an ExtendedSQLBuilder for the cast below. Any other parameter adds a
        // single placeholder.
        if(inputParam.isBeanType()) {
            ((ExtendedSQLBuilder)exprBuilder).addQuestionsToRight();
        }
        else {
            exprBuilder.addInputParam();
        }
    }

    public void visitCollectionMemberExpr(CollectionMemberExpr expr) throws EJBQLParseException{

        /*
            SELECT ... FROM Department d WHERE ... 
            (.. AND Employee:123) IN (d.employees)  
            Member of is compared with Composite Key(Employee) in the query
            This has to be converted to
            
            SELECT d.deptno FROM department d, employee e
            WHERE e.id = such... and d.deptno = ...
            
            becomae this ...
            
            SELECT ... FROM Department d WHERE ..
            ( .. AND (SELECT e.id FROM employee e, department d WHERE e.id = Employee:123.id 
                      and d.deptno = Employee:123.deptno and e.deptno = d.deptno  ) 
              IN (d.employees) 
            Member of is compared with Bean(Employee) in the query
            SELECT d.deptno FROM department d WHERE ... AND ((.. x..) IN (d.employees))
        
           this query is valid only in case that the target-ejb = the collection member-ejb,
           because cooperating with executing the subquery and converting to in clause,
           this query has to return column, otherwise the converting becomes a problem in case of 
           target-ejb in members of collection-member-ejb
           ex) select from Profile p where (.. AND p) member of p.customer.profiles in this case
                customer is selected column data.
         */


        if(expr.isEnclosed()) conditionBuilder.beginParenthesis();
        // The test is an EXISTS subquery; isNot is passed on so NOT MEMBER OF becomes the negated
        // form. For collection d.employees, with d declared as "Department d", target ?1 and
        // counter 0, the text built below is "SELECT OBJECT(dSubVar0) FROM Department d, IN
        // (d.employees) dSubVar0 WHERE dSubVar0 = ?1".
        conditionBuilder.beginExistsCondition(expr.isNot);
        
        IdentificationVarDecl targetVarDecl = null;
        SingleValuedCMRPathExpr targetPathExpr = null;
        String subQueryTargetVarName = null;

        // The target can be a single-valued path, an identification variable, or neither. In the
        // last case targetVarDecl stays null and the target is treated as an input parameter
        // below.
        if(expr.target instanceof SingleValuedCMRPathExpr) {
            targetPathExpr = (SingleValuedCMRPathExpr)expr.target;
            targetVarDecl = targetPathExpr.var.getVariableInfo().getVariableDecl();
            subQueryTargetVarName = targetVarDecl.var.newVarName;
        }
        else if(expr.target instanceof IdentificationVar) {
            targetVarDecl = ((IdentificationVar)expr.target).getVariableInfo().getVariableDecl();
            subQueryTargetVarName = targetVarDecl.var.newVarName;
        }

        IdentificationVarDecl expVarDecl = expr.collection.var.getVariableInfo().getVariableDecl();
        // A separate declaration for the target is needed only when the target's variable differs
        // from the collection's root variable; otherwise both sides share the first declaration.
        boolean isNeedTargetVariableDeclaration = (targetVarDecl != null && 
                !targetVarDecl.var.newVarName.equals(expVarDecl.var.newVarName));
        String subQueryVarNamePrefix = expr.collection.var.varName + SUBQUERY_VAR_INFIX; 
        String subQuerySelectVarName = subQueryVarNamePrefix + subqueryIndex++;

        String subQueryExpVarName = expVarDecl.var.newVarName;
        
        String subQuery = "SELECT OBJECT(" + subQuerySelectVarName + 
                ") FROM " + makeVarDeclPhrase(expVarDecl, subQueryExpVarName);
        subQuery += ", IN (" + subQueryExpVarName;

        for(int i = 0; i < expr.collection.fields.length; i++) {
            subQuery += "." + expr.collection.fields[i].fieldName;
        }

        subQuery += "." + expr.collection.field.fieldName + ") " + subQuerySelectVarName;

        if(isNeedTargetVariableDeclaration) {
            subQuery += ", " + makeVarDeclPhrase(targetVarDecl, subQueryTargetVarName);
        }
        
        // The member variable is compared with the parameter index or with the target variable and
        // its path fields.
        subQuery += " WHERE " +subQuerySelectVarName + " = ";   // subQuerySelectVarName hold the universe variable in isMember();

        if(targetVarDecl == null) {
            subQuery += "?" + ((InputParam)expr.target).index;
        }
        else {
            subQuery += subQueryTargetVarName;
            
            if(targetPathExpr != null) {
               for(int i = 0; i < targetPathExpr.fields.length; i++) {
                   subQuery += "." + targetPathExpr.fields[i].fieldName;
               }
               subQuery += "." + targetPathExpr.field.fieldName;
           }
        }
        
        EJBQLQuery query = EJBQLParser.parse(subQuery);
        try {
            ValidationVisitor validationVisitor = new ValidationVisitor(query, handler);
            validationVisitor.validate();

            // Alters the declaration at that FROM position in the subquery: its own navigation
            // branch is removed and "_SUB_" is added to its table references. Position 0 is the
            // collection root.
            convertToOuterReference(query, 0);
            
            // The target's declaration exists only when it was appended third, after the root (0)
            // and the IN member (1), which is why index 2 is used.
            if(isNeedTargetVariableDeclaration) {
                // the third VarDecl is always targetVarDecl.
                convertToOuterReference(query, 2);
            }
                
            SQLBuilderVisitor visitor = new SQLBuilderVisitor(query, handler, dbVendor);
            visitor.generateSQL();
        }
        catch(EJBSQLGeneratorException ex) {
            throw new EJBQLParseException("The database vendor " + dbVendor + " is not supported");
        }
        
        // Only row existence matters, so the subquery's select list is replaced by *.
        conditionBuilder.addSubSelectQuery(convertSubQL(query.getSQL()));
        conditionBuilder.finishExistsCondition();

        if(expr.isEnclosed()) conditionBuilder.finishParenthesis();
    }

    private void convertToOuterReference(EJBQLQuery query, int varDeclIndex) {
        // set the TableReference for the VarDecl at the index. 
        VariableInfo info = query.from.getVarDecls(varDeclIndex).var.getVariableInfo();
        info.removeBranchRelation(info.getNavigationInfo());
        info.attachTableReferenceInfix("_SUB_");
    }

    public void visitEmptyCollectionComparisonExpr(EmptyCollectionComparisonExpr expr) throws EJBQLParseException{
        if(expr.isEnclosed()) conditionBuilder.beginParenthesis();
        // The flag passed is the inverse of isNot. IS EMPTY passes true, the same value NOT MEMBER
        // OF passes above, because an empty collection has no member row. For o.lineItems with
        // "Order o" the subquery is "SELECT OBJECT(oSubVar0) FROM Order o, IN (o.lineItems)
        // oSubVar0".
        conditionBuilder.beginExistsCondition(!expr.isNot);
        
        IdentificationVarDecl varDecl = expr.expr.var.getVariableInfo().getVariableDecl();
        
        String subQueryVarNamePrefix = expr.expr.var.varName + SUBQUERY_VAR_INFIX; 
        String subQuerySelectVarName = subQueryVarNamePrefix + subqueryIndex++;
        String subQueryRootVarName = expr.expr.var.varName;

        String subQuery = "SELECT OBJECT(" + subQuerySelectVarName + 
                ") FROM " + makeVarDeclPhrase(varDecl, subQueryRootVarName);
        subQuery += ", IN (" + subQueryRootVarName;

        for(int i = 0; i < expr.expr.fields.length; i++) {
            subQuery += "." + expr.expr.fields[i].fieldName;
        }

        subQuery += "." + expr.expr.field.fieldName + ") " + subQuerySelectVarName;
        
        EJBQLQuery query = EJBQLParser.parse(subQuery);
        try {
            ValidationVisitor validationVisitor = new ValidationVisitor(query, handler);
            validationVisitor.validate();
            // The subquery's root declaration is converted so the test refers to the outer row's
            // tables, as in the MEMBER OF rewrite.
            convertToOuterReference(query, 0);
            SQLBuilderVisitor visitor = new SQLBuilderVisitor(query, handler, dbVendor);
            visitor.generateSQL();
        }
        catch(EJBSQLGeneratorException ex) {
            throw new EJBQLParseException("The database vendor " + dbVendor + " is not supported");
        }
        
        conditionBuilder.addSubSelectQuery(convertSubQL(query.getSQL()));
        conditionBuilder.finishExistsCondition();
        if(expr.isEnclosed()) conditionBuilder.finishParenthesis();
    }

    public void visitNullComparisonExpr(NullComparisonExpr expr) throws EJBQLParseException{
        
        // Path operands are tested on a column where possible, with a NOT EXISTS subquery for
        // navigation that finds no row. Other operands fall through to a plain IS NULL test at the
        // end.
        if(expr.expr instanceof SingleValuedPathExpr) {
            
            boolean isNeedExists = true;

            SingleValuedPathExpr pathExpr = (SingleValuedPathExpr)expr.expr;
            Field field = ((SingleValuedField)pathExpr.field).getWrappedField();
            // A CMP field or a managed one-to-one relation keeps its column in the owner's table,
            // so a direct IS NULL test on that column is possible.
            boolean isFKeyInBeanTable = field instanceof CMPField || 
                       ((CMRField)field).getRelationshipDescriptor().isManagedOneToOneType();

            if(isFKeyInBeanTable) {
                
                if(expr.isEnclosed()) conditionBuilder.beginParenthesis();

                // With no intermediate hops, as in e.name IS NULL, the column test alone is
                // written and no subquery is built.
                if(pathExpr.fields.length == 0) {
                    isNeedExists = false;
                }
                
                // With hops, the result has the form (column IS NULL) OR NOT EXISTS(...). Unless
                // NOT or enclosing parentheses already wrap it, extra parentheses keep the OR from
                // mixing with surrounding AND conditions.
                if(isNeedExists && !expr.isEnclosed() && !expr.isNot) conditionBuilder.beginParenthesis();
                
                if(isNeedExists) conditionBuilder.beginORConditionByUser();

                exprBuilder.initEmpty();
                // Visiting the path also writes its join conditions into the condition builder,
                // ahead of the IS NULL test.
                pathExpr.accept(this);

                conditionBuilder.beginANDCondition();
                
                if(expr.isNot) {
                    conditionBuilder.beginNotCondition();
                }
                
                conditionBuilder.addIsNullCondition(exprBuilder.getSQL());

                conditionBuilder.finishANDCondition();
                
                // The first OR branch holding the column test is closed, and a second one is
                // opened for the NOT EXISTS part.
                if(isNeedExists) {
                    conditionBuilder.finishORConditionByUser();
                    conditionBuilder.beginORConditionByUser();
                }
            }
            else {
                // When the foreign key is not in the bean's table, only the NOT EXISTS subquery is
                // written, wrapped in NOT when the expression is negated.
                if(expr.isNot) {
                    conditionBuilder.beginNotCondition();
                }
                else if(expr.isEnclosed()) conditionBuilder.beginParenthesis();
            }

            if(isNeedExists) {
                conditionBuilder.beginNotExistsCondition();
                
                // The subquery selects the same path from the root variable's declaration, for
                // example "SELECT e.dept.name FROM Employee e", and its root is converted to the
                // outer reference.
                IdentificationVarDecl varDecl = pathExpr.var.getVariableInfo().getVariableDecl();
                String subQuerySelectVarName = pathExpr.var.varName;
                String subQuery = "SELECT " + subQuerySelectVarName;
                for(int i = 0; i < pathExpr.fields.length; i++) {
                    subQuery += "." + pathExpr.fields[i].fieldName;
                }
                subQuery += "." + pathExpr.field.fieldName + " FROM " + makeVarDeclPhrase(varDecl, subQuerySelectVarName);
    
                EJBQLQuery query = EJBQLParser.parse(subQuery);
                try {
                    ValidationVisitor validationVisitor = new ValidationVisitor(query, handler);
                    validationVisitor.validate();
                    convertToOuterReference(query, 0);
                    SQLBuilderVisitor visitor = new SQLBuilderVisitor(query, handler, dbVendor);
                    visitor.generateSQL();
                }
                catch(EJBSQLGeneratorException ex) {
                    throw new EJBQLParseException("The database vendor " + dbVendor + " is not supported");
                }
                
                conditionBuilder.addSubSelectQuery(convertSubQL(query.getSQL()));
                conditionBuilder.finishNotExistsCondition();

                // These closings match the OR branch and the extra parentheses opened only in the
                // foreign-key branch.
                if(isFKeyInBeanTable) {
                    conditionBuilder.finishORConditionByUser();
                    if(!expr.isEnclosed() && !expr.isNot) conditionBuilder.finishParenthesis();
                }
            }
        }
        else {
            // For a non-path operand, the operand is visited and the condition is then written
            // with "?" as the tested value.
            if(expr.isNot) {
                conditionBuilder.beginNotCondition();
            }
            else if(expr.isEnclosed()) conditionBuilder.beginParenthesis();
            expr.expr.accept(this);
            conditionBuilder.addIsNullCondition("?");
        }
        
        // Closes NOT when the expression was negated, and otherwise closes the enclosing
        // parenthesis.
        if(expr.isNot) {
            conditionBuilder.finishNotCondition();
        }
        else if(expr.isEnclosed()) conditionBuilder.finishParenthesis();
    }

    private String makeVarDeclPhrase(IdentificationVarDecl varDecl, String tRefName) {
        // A range declaration yields "schemaName alias", such as "Employee e".
        if(varDecl instanceof RangeVarDecl) {
            return ((RangeVarDecl)varDecl).schemaName.schemaName + " " + tRefName;
        }

        // Otherwise the declaration must be a collection member whose path ends in a
        // collection-valued field. Its target bean's schema name is used so the nested query can
        // declare it as a range variable.
        CollectionMemberDecl decl = (CollectionMemberDecl)varDecl;    
        PathExpression pathExpr = decl.expr;
        return ((CollectionValuedCMRField)pathExpr.field).getTargetBeanSchema().beanPair.getSchemaName() + " " + tRefName;
    }

    private String convertSubQL(String sql) {
        // Keeps everything from the first "FROM" and puts "SELECT * " in front; "SELECT T.ID FROM
        // EMP T WHERE ..." becomes "SELECT * FROM EMP T WHERE ...".
        int fromIndex = sql.indexOf("FROM");
        StringBuffer buffer = new StringBuffer("SELECT * ").append(sql.substring(fromIndex));
        return buffer.toString();
    }

    public void visitBetweenExpr(BetweenExpr betweenExpr) throws EJBQLParseException{
        // Always parenthesised. It uses the same clone trick as visitComparisonExpr, so joins from
        // the three operands follow the BETWEEN in an AND group.
        conditionBuilder.beginParenthesis();
        
        SQLBuilder prevConditionBuilder = (SQLBuilder)conditionBuilder.clone();
        conditionBuilder.initEmpty();
        
        exprBuilder.initEmpty();
        betweenExpr.target.accept(this);
        String targetSQL = exprBuilder.getSQL();
        
        exprBuilder.initEmpty();
        betweenExpr.fromRange.accept(this);
        String fromSQL = exprBuilder.getSQL();
        
        exprBuilder.initEmpty();
        betweenExpr.toRange.accept(this);
        String toSQL = exprBuilder.getSQL();

        // Joins were produced while rendering the operands, so they are ANDed after the BETWEEN
        // condition in the saved builder.
        if(conditionBuilder.getCurrentElement() > 0) {
            prevConditionBuilder.beginANDCondition();

            prevConditionBuilder.addBetweenExpr(targetSQL,fromSQL,toSQL, betweenExpr.isNot);

            prevConditionBuilder.finishANDCondition();
            prevConditionBuilder.beginANDCondition();
            prevConditionBuilder.addCondition(conditionBuilder.getSQL());
            prevConditionBuilder.finishANDCondition();
        }
        else {
            prevConditionBuilder.addBetweenExpr(targetSQL,fromSQL,toSQL, betweenExpr.isNot);
        }
        
        // The clone becomes the live builder, and the parenthesis opened before cloning is closed
        // on it.
        conditionBuilder = prevConditionBuilder;
        conditionBuilder.finishParenthesis();
    }

    public void visitInExpr(InExpr inExpr) throws EJBQLParseException{
        // The target and each set element are rendered alone in the scratch builder. Each element
        // becomes one IN parameter, in the order of elementsInSet.
        conditionBuilder.beginParenthesis();
        
        exprBuilder.initEmpty();
        inExpr.target.accept(this);
        conditionBuilder.beginANDCondition();
        conditionBuilder.beginInCondition(exprBuilder.getSQL(), inExpr.isNot);

        for(int i = 0; i < inExpr.elementsInSet.length; i++) {
            
            exprBuilder.initEmpty();
            inExpr.elementsInSet[i].accept(this);
            conditionBuilder.addInParameter(exprBuilder.getSQL());
        }
        
        conditionBuilder.finishInCondition();
        conditionBuilder.finishANDCondition();
        conditionBuilder.finishParenthesis();
    }

    public void visitLikeExpr(LikeExpr likeExpr) throws EJBQLParseException{
        
        // The target, pattern and optional escape are each rendered alone and passed to the
        // builder's LIKE calls, inside an AND group.
        if(likeExpr.isEnclosed()) conditionBuilder.beginParenthesis();

        exprBuilder.initEmpty();
        likeExpr.target.accept(this);
        conditionBuilder.beginANDCondition();
        conditionBuilder.beginLikeCondition(exprBuilder.getSQL(), likeExpr.isNot);
        
        exprBuilder.initEmpty();
        likeExpr.pattern.accept(this);
        conditionBuilder.addLikePattern(exprBuilder.getSQL());

        if(likeExpr.escapeLiteral != null) {
            exprBuilder.initEmpty();
            likeExpr.escapeLiteral.accept(this);
            conditionBuilder.addLikeEscape(exprBuilder.getSQL());             
        }

        conditionBuilder.finishLikeCondition();
        conditionBuilder.finishANDCondition();
        
        if(likeExpr.isEnclosed()) conditionBuilder.finishParenthesis();
    }
    
    public void visitOrderByClause(OrderByClause orderByClause) throws EJBQLParseException{
        // Resets the builder so items are written between the begin and finish markers in the
        // order given.
        orderByBuilder.initEmpty();
        orderByBuilder.beginOrderByClause();
        for(int i = 0; i < orderByClause.orderByItems.length; i++) {
            orderByClause.orderByItems[i].accept(this);
        }
        orderByBuilder.finishOrderByClause();
    }
    
    public void visitOrderByItem(OrderByItem orderByItem) throws EJBQLParseException{
        // The scratch text is read twice before the next reset, so the ORDER BY item and any added
        // select column get the same text.
        exprBuilder.initEmpty();
        orderByItem.expr.accept(this);
        orderByBuilder.addOrderByItem(exprBuilder.getSQL(), orderByItem.isDesc);
        // if the select expression does not includes that,
        // add the orderby item column name to select builder.
        if(!orderByItem.isAppearsInSelectClause()) {
            selectBuilder.addColumnName(exprBuilder.getSQL());
        }
    }

    public void visitEJBQLSubQuery(EJBQLSubQuery ejbqlSubQuery) throws EJBQLParseException{
        // The subquery is marked as a main query and translated by a fresh visitor with its own
        // builders and a counter starting at 0. Its whole SQL is then added to the scratch builder
        // as one expression.
        try {
            ejbqlSubQuery.setMainQuery();
            SQLBuilderVisitor visitor = new SQLBuilderVisitor(ejbqlSubQuery, handler, dbVendor);
            visitor.generateSQL();
            // add the whole sub query SQL (select, from and where clauses) as an expression.
            exprBuilder.addString(ejbqlSubQuery.getSQL());
        }
        catch(EJBSQLGeneratorException ex) {
            throw new EJBQLParseException("internal exception during initialize SQLBuilderVisitor : ", ex);
        }
    }
        
    public void visitSelectClauseForSubQuery(SelectClauseForSubQuery selectClauseForSubQuery) throws EJBQLParseException{
        // A nested visitor reaches this while walking a subquery, so the columns go into that
        // visitor's own select builder.
        visitSelectClause(selectClauseForSubQuery);
    }

    public void visitExistsExpr(ExistsExpr existsExpr) throws EJBQLParseException{
        
        // Accepting the subquery runs visitEJBQLSubQuery, which stores the SQL on the subquery
        // node; that stored text is read back into the EXISTS condition.
        if(existsExpr.isEnclosed()) conditionBuilder.beginParenthesis();
        conditionBuilder.beginExistsCondition(existsExpr.isNot);
        existsExpr.subQuery.accept(this);
        conditionBuilder.addString(existsExpr.subQuery.getSQL());
        conditionBuilder.finishExistsCondition();
        if(existsExpr.isEnclosed()) conditionBuilder.finishParenthesis();
    }

    public void visitGroupByClause(GroupByClause groupByClause) throws EJBQLParseException{
        // Each group item is rendered alone in the scratch builder. HAVING is written before the
        // clause is finished, so it ends up inside the group-by text.
        groupByBuilder.initEmpty();
        groupByBuilder.beginGroupByClause();
        for(int i = 0; i < groupByClause.pathExprs.length; i++) {
            exprBuilder.initEmpty();
            groupByClause.pathExprs[i].accept(this);
            groupByBuilder.addGroupByItem(exprBuilder.getSQL());
        }
        if(groupByClause.havingClause != null) {
            groupByClause.havingClause.accept(this);
        }
        groupByBuilder.finishGroupByClause();
    }

    public void visitHavingClause(HavingClause havingClause) throws EJBQLParseException{
        
        // HAVING conditions are built in an emptied builder and copied as text after the HAVING
        // marker. The saved condition builder is then restored, so the WHERE and join state is not
        // touched.
        groupByBuilder.beginHavingClause();
        
        SQLBuilder prevConditionalBuilder = (SQLBuilder)conditionBuilder.clone();
        conditionBuilder.initEmpty();
        
        havingClause.expr.accept(this);
        groupByBuilder.addString(conditionBuilder.getSQL());

        conditionBuilder = prevConditionalBuilder;

        groupByBuilder.finishHavingClause();
    }

    public void visitUniqueExpr(UniqueExpr uniqueExpr) throws EJBQLParseException{
        
        if(uniqueExpr.isEnclosed()) conditionBuilder.beginParenthesis();
        // Works like visitExistsExpr, with a UNIQUE condition in place of EXISTS.
        conditionBuilder.beginUniqueCondition(uniqueExpr.isNot);
        uniqueExpr.subQuery.accept(this);
        conditionBuilder.addString(uniqueExpr.subQuery.getSQL());
        conditionBuilder.finishUniqueCondition();
        if(uniqueExpr.isEnclosed()) conditionBuilder.finishParenthesis();
    }

    public void visitSelectHint(SelectHint selectHint) throws EJBQLParseException{
        // Initialises the select SQL itself so the hint comes right after SELECT;
        // visitSelectClause then sees the builder initialised and does not set it up again.
        selectBuilder.initSelectSQL();
        String hint = selectHint.hint.value;
        // Drops the first and last characters of the literal's value, so a five-character value
        // keeps its middle three. A value shorter than two characters makes substring throw.
        selectBuilder.addSelectHint(hint.substring(1,hint.length()-1));  
    }
    
    public void visitConditionalExprWithLogicalOperator(ConditionalExprsWithLogicalOperator expr) throws EJBQLParseException{
        // With one child, negate is applied if flagged, and the child is visited inside optional
        // parentheses with no AND or OR markers.
        if(expr.conditionalExprs.length == 1) {
            if(expr.isNot) 
                expr.negate();
            if(expr.isEnclosed()) {
                conditionBuilder.beginParenthesis();
            }
            expr.conditionalExprs[0].accept(this);
            if(expr.isEnclosed()) {
                conditionBuilder.finishParenthesis();
            }
        }
        else {
            // With several children, negate is applied first. Each child is then wrapped in its
            // own OR or AND begin/finish pair, chosen by isOR, so the builder joins the pieces
            // with that operator.
            if(expr.isNot) 
                expr.negate();
            if(expr.isEnclosed()) {
                conditionBuilder.beginParenthesis();
            }
            for(int i = 0; i < expr.conditionalExprs.length; i++) {
                if(expr.isOR()) {
                    conditionBuilder.beginORConditionByUser();
                }
                else {
                    conditionBuilder.beginANDConditionByUser();
                }
                
                expr.conditionalExprs[i].accept(this);
                
                if(expr.isOR()) {
                    conditionBuilder.finishORConditionByUser();
                }
                else {
                    conditionBuilder.finishANDConditionByUser();
                }
            }
            if(expr.isEnclosed()) {
                conditionBuilder.finishParenthesis();
            }
        }
    }
}
