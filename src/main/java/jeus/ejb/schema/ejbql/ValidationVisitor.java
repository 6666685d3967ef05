/*
 * Walks a parsed EJB QL query tree as a visitor. It resolves schema names, identification
 * variables and fields against the bean schemas held by an EJBQLHandler, and it rejects queries
 * whose names, operand types or clause combinations are not allowed. validate starts at the root
 * query, and visitEJBQLQuery visits FROM first so that variables exist before SELECT, WHERE, ORDER
 * BY, GROUP BY and the hint refer to them. Along the way it attaches resolved data to the tree
 * nodes: bean schemas, field readers, navigation strings and table references. It also records on
 * the query its output field reader and a reader per input parameter. The query field is swapped
 * while a subquery is visited, and the two check fields carry a function name and an argument
 * position from initCheckType to checkType.
 */
package jeus.ejb.schema.ejbql;

import java.util.ArrayList;

import javax.ejb.EJBLocalObject;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.ClassFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.FieldRW;
import jeus.ejb.schema.cmp20.EJBQLHandler;
import jeus.ejb.schema.ejbql.element.AbstractSchemaName;
import jeus.ejb.schema.ejbql.element.AggregationFuncExpr;
import jeus.ejb.schema.ejbql.element.BetweenExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperation;
import jeus.ejb.schema.ejbql.element.BinaryOperationExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperator;
import jeus.ejb.schema.ejbql.element.BooleanLiteral;
import jeus.ejb.schema.ejbql.element.CMPField;
import jeus.ejb.schema.ejbql.element.CMPPathExpr;
import jeus.ejb.schema.ejbql.element.CMRField;
import jeus.ejb.schema.ejbql.element.CollectionMemberDecl;
import jeus.ejb.schema.ejbql.element.CollectionMemberExpr;
import jeus.ejb.schema.ejbql.element.CollectionValuedCMRField;
import jeus.ejb.schema.ejbql.element.CollectionValuedPathExpr;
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
import jeus.ejb.schema.ejbql.element.FunctionExpr;
import jeus.ejb.schema.ejbql.element.GroupByClause;
import jeus.ejb.schema.ejbql.element.HavingClause;
import jeus.ejb.schema.ejbql.element.IdentificationVar;
import jeus.ejb.schema.ejbql.element.IdentificationVarDecl;
import jeus.ejb.schema.ejbql.element.InExpr;
import jeus.ejb.schema.ejbql.element.InputParam;
import jeus.ejb.schema.ejbql.element.IntegerNumericLiteral;
import jeus.ejb.schema.ejbql.element.LikeExpr;
import jeus.ejb.schema.ejbql.element.Literal;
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
import jeus.ejb.schema.ejbql.element.UnaryOperator;
import jeus.ejb.schema.ejbql.element.UniqueExpr;
import jeus.ejb.schema.ejbql.element.WhereClause;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 * ValidationVisitor implemented for validation semantics.
 *
 */
public class ValidationVisitor extends Visitor {
	
	/**
	 * Source of schema lookups and of the query method's signature: return kind flags, parameter
	 * types and count, and factories for field readers.
	 */
	private EJBQLHandler handler;
	
	/**
	 * Query whose variable scope is being filled and checked; visitEJBQLSubQuery points it at a
	 * subquery for the duration of that subquery's visit and then restores the enclosing one.
	 */
	private EJBQLQuery query;
	/**
	 * Position of the argument that the next checkType call reports in an error message;
	 * initCheckType resets it to 1 and each checkType call advances it.
	 */
	private int check_parameterNum;
	/**
	 * Function name that checkType puts into its error messages, set by initCheckType.
	 */
	private String check_funcName;
	
	/**
	 * Set by validate(boolean) before the traversal runs.
	 */
	private boolean isValidate = true; 

	/**
	 * Only stores the query and the handler; nothing is resolved or checked until validate is
	 * called.
	 */
	public ValidationVisitor(EJBQLQuery sentence, EJBQLHandler handler) {
		this.handler = handler;
		this.query = sentence;
	}

	/**
	 * Starts the traversal at the query given to the constructor; the first broken rule ends it
	 * with an exception.
	 */
	public void validate() throws EJBQLParseException {
		query.accept(this);
	}

	/**
	 * FROM is visited before SELECT so each identification variable is registered before any path
	 * uses it, and SELECT is visited before ORDER BY and GROUP BY because both of those read the
	 * already resolved select columns.
	 */
	public void visitEJBQLQuery(EJBQLQuery query) throws EJBQLParseException {
		query.from.accept(this);
		query.select.accept(this);
		if (query.where != null)
			query.where.accept(this);
		if (query.orderBy != null)
			query.orderBy.accept(this);
		if (query.groupBy != null)
			query.groupBy.accept(this);
		if (query.selectHint != null)
			query.selectHint.accept(this);
	}

	/**
	 * Declarations are visited in written order, so a collection member declaration can only
	 * navigate from variables declared before it.
	 */
	public void visitFromClause(FromClause from) throws EJBQLParseException {
		IdentificationVarDecl[] varDecls = from.getVarDecls();
		for (int i = 0; i < varDecls.length; i++)
			varDecls[i].accept(this);
	}

	/**
	 * Resolves the schema name first so its bean schema is available, then declares the variable,
	 * then binds the two with no navigation info, because a range variable starts no path.
	 */
	public void visitRangeVarDecl(RangeVarDecl varDecl) throws EJBQLParseException {
		varDecl.schemaName.accept(this);
		varDecl.var.accept(this);
		initVariableInfo(varDecl, varDecl.schemaName.beanSchema, null, varDecl.var.newVarName);
	}

	/**
	 * Fills the VariableInfo created when the variable was declared with its declaration, bean
	 * schema and table references, using the variable name as the table alias; info is null for
	 * range variables and the collection field's navigation info for member declarations.
	 */
	private void initVariableInfo(IdentificationVarDecl varDecl,
								  BeanSchema variableBeanSchema,
								  NavigationInfo info,
								  String varName)
	{
		VariableInfo variableInfo = varDecl.var.getVariableInfo();
		variableInfo.setVariableDecl(varDecl);
		variableInfo.setBeanSchema(variableBeanSchema);
		variableInfo.setTableReferenceForVariable(info, varName);
		variableInfo.setTableReference(varName);
	}

	/**
	 * Maps the schema name to its bean schema through the handler; a name with no bean schema
	 * fails the query.
	 */
	public void visitAbstractSchemaName(AbstractSchemaName abstractSchemaName) throws EJBQLValidationException {
		abstractSchemaName.beanSchema = handler.mSchema.getBeanSchemaForAbstractSchemaName(abstractSchemaName.schemaName);
		if (abstractSchemaName.beanSchema == null)
			throw new EJBQLValidationException("The abstract schema "+abstractSchemaName.schemaName+" is not exists");
	}

	/**
	 * Rejects a name already declared in the current query or equal to an abstract schema name or
	 * bean name, then creates and registers a fresh VariableInfo so later IdentificationVar visits
	 * can find it.
	 */
	public void visitNewIdentificationVar(NewIdentificationVar newVar) throws EJBQLValidationException {
		VariableInfo varInfo = query.getVariableInfo(newVar.newVarName);
		if (varInfo != null)
			throw new EJBQLValidationException("The declared identification Variable " + newVar.newVarName + " is already declared");
		if (handler.mSchema.isAbstractSchemaName(newVar.newVarName))
			throw new EJBQLValidationException("The declared identification Variable " + newVar.newVarName + " is one of abstract-schema-name ignoring case");
		if (handler.mSchema.isBeanName(newVar.newVarName))
			throw new EJBQLValidationException("The declared identification Variable " + newVar.newVarName + " is one of ejb-bean name ignoring case");
		varInfo = new VariableInfo();
		newVar.setVariableInfo(varInfo);
		query.putVariableInfo(newVar.newVarName, varInfo);
	}

	/**
	 * Marks the collection field as not a branch field, resolves the collection path, declares the
	 * new variable and ties the field's table references to it; for a variable named l the target
	 * reference is l and the join table reference is lJTRef.
	 */
	public void visitCollectionMemberDecl(CollectionMemberDecl varDecl) throws EJBQLParseException {

		((CollectionValuedCMRField)varDecl.expr.field).setNotBranchField();

		// Resolving the path sets the collection field's target bean schema and navigation info,
		// which are used below.
		varDecl.expr.accept(this);

		// The variable is declared only after the path is resolved, so the path cannot navigate
		// from the variable it is declaring: that lookup would fail as undeclared.
		varDecl.var.accept(this);

		// setting target and join table reference and variable info of new variable
		String varName = varDecl.var.newVarName;

		CollectionValuedCMRField field = (CollectionValuedCMRField)varDecl.expr.field;

		field.setTargetTableReference(varName);

		field.setJoinTableReference(varName + "JTRef");

		// The collection field is registered on the new variable's own VariableInfo.
		varDecl.var.getVariableInfo().addBranchField(field);

		// The variable's bean schema is the collection's target bean, so paths that start from
		// this variable navigate inside that bean.
		initVariableInfo(varDecl, field.getTargetBeanSchema(), field.getNavigationInfo(), varName);
	}

	/**
	 * Resolves a path one step at a time. Each CMR field is owned by the previous step's target
	 * schema, starting from the variable's schema, and each field gets the dotted path up to
	 * itself as its navigation info; for o.customer.name the steps get o.customer and then
	 * o.customer.name. When the path is a branch expression, its navigation fields are added to
	 * the variable's branch fields; the last field is added only if it is a branch field whose
	 * relation is not managed.
	 */
	public void visitPathExpression(PathExpression path) throws EJBQLParseException {
		path.var.accept(this);
		BeanSchema fieldOwner = path.var.getBeanSchema();
		StringBuffer pathString = new StringBuffer(path.var.varName);
		for (int i=0; i<path.fields.length; i++) {
			SingleValuedCMRField field = path.fields[i];
			field.setFieldOwnerBeanSchema(fieldOwner);
			field.accept(this);
			pathString.append(".").append(field.fieldName);
			field.setNavigationInfo(pathString.toString());
			if(path.isBranchExpression()) {
				path.var.addBranchField(field);
			}
			// The next step is owned by the bean that this CMR field leads to.
			fieldOwner = field.getTargetBeanSchema();
		}
		path.field.setFieldOwnerBeanSchema(fieldOwner);
		path.field.accept(this);
		pathString.append(".").append(path.field.fieldName);
		path.field.setNavigationInfo(pathString.toString());
		if(path.isBranchExpression() && path.field.isBranchField()) {
			CMRField pathField;
			// A SingleValuedField carries its resolved field as the wrapped field set by
			// visitSingleValuedField; here that wrapped field is cast to CMRField.
			if(path.field instanceof SingleValuedField)
				pathField = (CMRField)((SingleValuedField)path.field).getWrappedField();
			else
				pathField = (CMRField)path.field;
			if(!pathField.isManagedRelation())
				path.var.addBranchField(pathField);
		}
	}

	/**
	 * Binds a use of a variable to the VariableInfo registered when it was declared; it fails if
	 * the current query has none under that name.
	 */
	public void visitIdentificationVar(IdentificationVar var) throws EJBQLValidationException {
		VariableInfo varInfo = query.getVariableInfo(var.varName);
		if (varInfo == null)
			throw new EJBQLValidationException("Identification Variable " + var.varName + " is not declared");
		var.setVariableInfo(varInfo);
	}

	/**
	 * Looks up the relationship descriptor for the field name on its owner bean, which the caller
	 * must set before the visit, then stores the descriptor and the target bean schema named by
	 * it.
	 */
	public void visitCMRField(CMRField field) throws EJBQLParseException {
		RelationshipRolePair rd = handler.getDescriptorForCMRField(field.getFieldOwnerBeanSchema(), field.fieldName);
		if (rd == null)
			throw new EJBQLValidationException("The CMR field " + field.fieldName +
							" does not exist in the bean " + field.getFieldOwnerBeanSchema().getBeanName());

		field.setTargetBeanSchema(handler.getBeanSchema(rd.getTargetEJBName()));
		field.setRelationDescriptor(rd);
	}

	/**
	 * Checks multiplicity only: the relationship descriptor must already be on the field, and a
	 * multiple relation type fails.
	 */
	public void visitSingleValuedCMRField(SingleValuedCMRField field) throws EJBQLParseException {
		RelationshipRolePair rd = field.getRelationshipDescriptor();
		if (rd.isMultipleRelationType())
			throw new EJBQLValidationException("The CMR field " + field.fieldName +
							" should be single-valued field in the bean " + field.getFieldOwnerBeanSchema().getBeanName());
	}

	/**
	 * Resolves a field name that may be CMP or CMR. A CMP field of that name is taken first, then
	 * a CMR field, which must be single-valued; if neither exists the query fails. The result is
	 * wrapped as a new CMPField or SingleValuedCMRField, so later steps can tell the two apart by
	 * type.
	 */
	public void visitSingleValuedField(SingleValuedField field) throws EJBQLParseException {
		CMPFieldRW fieldRW = handler.getCMPField(field.getFieldOwnerBeanSchema(), field.fieldName);
		if (fieldRW != null) {
			CMPField wrapped = new CMPField(field.fieldName);
			wrapped.setFieldOwnerBeanSchema(field.getFieldOwnerBeanSchema());
			wrapped.setCMPFieldRW(fieldRW);
			field.setWrappedField(wrapped);
			return;
		}
		RelationshipRolePair rd = handler.getDescriptorForCMRField(field.getFieldOwnerBeanSchema(), field.fieldName);
		if (rd != null) {
			if (rd.isMultipleRelationType())
				throw new EJBQLValidationException("The CMR field " + field.fieldName +
							" should be single-valued field in the bean " + field.getFieldOwnerBeanSchema().getBeanName());
			SingleValuedCMRField wrapped = new SingleValuedCMRField(field.fieldName);
			wrapped.setFieldOwnerBeanSchema(field.getFieldOwnerBeanSchema());
			wrapped.setTargetBeanSchema(handler.getBeanSchema(rd.getTargetEJBName()));
			wrapped.setRelationDescriptor(rd);
			field.setWrappedField(wrapped);
			return;
		}
		throw new EJBQLValidationException("The field " + field.fieldName +
		" does not exist in the bean " + field.getFieldOwnerBeanSchema().getBeanName());
	}

	/**
	 * Runs the common CMR lookup first so the descriptor is set, then requires that the relation
	 * is not single-valued.
	 */
	public void visitCollectionValuedCMRField(CollectionValuedCMRField field) throws EJBQLParseException {
		visitCMRField(field);
		RelationshipRolePair rd = field.getRelationshipDescriptor();
		if (rd.isSingleRelation())
			throw new EJBQLValidationException("The CMR field " + field.fieldName +
							" should be collection-valued field in the bean " + field.getFieldOwnerBeanSchema().getBeanName());
	}

	/**
	 * With several columns it resolves and checks each column and requires a ResultSet return
	 * type, and no output reader is recorded. With one column it builds the reader that matches
	 * the column and stores it as the query's output field.
	 */
	public void visitSelectClause(SelectClause selectClause) throws EJBQLParseException {
		// A Set return type forces DISTINCT on the select.
		if (handler.isSet) {
			selectClause.isDistinct = true;
		}
		Expression [] exps = selectClause.selectColumn;
		// Each column is checked before the return type, so a bean-type column or a DISTINCT COUNT
		// over a compound-key bean fails even when the method does return a ResultSet.
		if (exps.length > 1) {
			for (int i=0; i<exps.length; i++) {
				exps[i].accept(this);
				if (exps[i].isBeanType())
					throw new EJBQLValidationException("For a method whose return type is ResultSet, bean type columns are not allowed in select clause");
				if (exps[i] instanceof CountFuncExpr) {
					CountFuncExpr expr = ((CountFuncExpr)exps[i]);
					if (expr.isDistinct && expr.isCompoundPrimaryKey())
						throw new EJBQLValidationException("Do not support for result set type select clause with COUNT function of DISTINCT compound-key bean type");
				}
			}
			if (!handler.isResultSet)
				throw new EJBQLValidationException("The number of columns in select clause should be one except methods of ResultSet return type");
			return;
		}
		// With exactly one column, the column kind picks the reader: a path reads its CMP field or
		// its related bean, an aggregate or COUNT reads the method's return type, another function
		// reads its own Java type, and an identification variable reads its bean.
		Expression expr = exps[0];
		expr.accept(this);
		FieldRW frw;
		// Any failure while the reader is created, including the validation errors thrown inside
		// this block, is rewrapped as the JDBC type casting error.
		try {
			if (expr instanceof SingleValuedPathExpr) {
				Field field = ((SingleValuedField) ((SingleValuedPathExpr)expr).field).getWrappedField();
				if (field instanceof CMPField)
					frw = handler.createCMPFieldRW(((CMPField)field).getCMPFieldRW());
				else frw = handler.createCMRFieldRW(null, ((CMRField)field).getRelationshipDescriptor().getFieldRW());
			} else if (expr instanceof AggregationFuncExpr) {
				if (handler.isCollection || handler.isSet)
					throw new EJBQLValidationException("If an aggregation function is used in select clause, return type cannot be a Collection or Set instance");
				frw = handler.createCMPFieldRW(handler.getReturnType());
			} else if (expr instanceof CountFuncExpr) {
				if (handler.isCollection || handler.isSet)
					throw new EJBQLValidationException("If an COUNT function is used in select clause, return type cannot be a Collection or Set instance");
				frw = handler.createCMPFieldRW(handler.getReturnType());
			} else if (expr instanceof FunctionExpr) {
				frw = handler.createCMPFieldRW(expr.getCorrespondingJavaClassType());
			} else frw = handler.createCMRFieldRW(((IdentificationVar)expr).getBeanSchema(), null);
		} catch (Throwable e) {
			throw new EJBQLValidationException("Error during JDBC type casting", e);
		}
		// The handler's Collection and Set flags are copied onto the reader.
		frw.setCollection(handler.isCollection);
		frw.setSet(handler.isSet);
		// Bean readers also record whether the method is a finder and whether its return type is
		// local rather than remote.
		if (frw instanceof CMRFieldRW) {
			((CMRFieldRW)frw).isFind = handler.isFind;
			((CMRFieldRW)frw).isLocalIntf = !handler.isReturnTypeRemote;
		}
		query.setOutField(frw);
	}

	/**
	 * Resolves a CMP field on its owner bean, which must be set before the visit, and stores the
	 * field's reader on it.
	 */
	public void visitCMPField(CMPField field) throws EJBQLParseException {
		CMPFieldRW fieldRW = handler.getCMPField(field.getFieldOwnerBeanSchema(), field.fieldName);
		if (fieldRW == null)
			throw new EJBQLValidationException("The CMP field " + field.fieldName +
							" of the bean " + field.getFieldOwnerBeanSchema().getBeanName() + " does not exist");
		field.setCMPFieldRW(fieldRW);
	}

	/**
	 * Only the argument is resolved; no type rule is applied to it here.
	 */
	public void visitAggregationFuncExpr(AggregationFuncExpr expr) throws EJBQLParseException {
		expr.paramExpr.accept(this);
	}

	public void visitWhereClause(WhereClause whereClause) throws EJBQLParseException {
		whereClause.whereConditionExpr.accept(this);
	}

	/**
	 * Both operands are resolved before their types are compared. The types must match, except
	 * that any two arithmetic kinds may be compared: int against double passes, while string
	 * against int fails. Boolean and bean operands allow only = and <>.
	 */
	public void visitComparisonExpr(ComparisonExpr expr) throws EJBQLParseException {
		expr.value.accept(this);
		expr.expr.accept(this);

		// type 5 operands are not type-checked
		if (expr.expr.getType() == Expression.TYPE_UNKNOWN ||
		expr.value.getType() == Expression.TYPE_UNKNOWN)
			return;
		if (expr.value.getType() != expr.expr.getType() &&
		!(isArithmeticType(expr.value.getType()) && isArithmeticType (expr.expr.getType())))
			throw new EJBQLValidationException("The types of operands is not the same type : "
			+ getTypeString(expr.value.getType()) + ", " + getTypeString(expr.expr.getType()));
		if ((expr.value.getType() == Expression.TYPE_BOOLEAN || expr.value.getType() == Expression.TYPE_BEAN) &&
		expr.oper != BinaryOperator.EQUAL && expr.oper != BinaryOperator.NOT_EQUAL)
			throw new EJBQLValidationException("Only equality test is allowed for boolean and entity_bean values");
	}

	/**
	 * All three arguments are resolved before the numbered checks run. A string second argument
	 * gives the message The 2nd parameter of SUBSTRING should be arithmetic type, the actual type
	 * is string type.
	 */
	public void visitSubstringFunc(SubstringFunc substringFunc) throws EJBQLParseException {
		substringFunc.expr1.accept(this);
		substringFunc.expr2.accept(this);
		substringFunc.expr3.accept(this);
		initCheckType("SUBSTRING");
		checkType(substringFunc.expr1, Expression.TYPE_STRING);
		checkType(substringFunc.expr2, Expression.TYPE_ARITHMETIC);
		checkType(substringFunc.expr3, Expression.TYPE_ARITHMETIC);
	}


	/**
	 * TYPE_ARITHMETIC and the four numeric kinds all count as arithmetic.
	 */
	private boolean isArithmeticType(int type) {
		if (type == Expression.TYPE_ARITHMETIC ||
		type == Expression.TYPE_BIG_INT ||
		type == Expression.TYPE_DOUBLE ||
		type == Expression.TYPE_FLOAT ||
		type == Expression.TYPE_INT)
			return true;
		return false;
	}

	/**
	 * Passes when the type equals the expected one, or when arithmetic is expected and the type is
	 * one of the numeric kinds; otherwise it throws a message that names the argument position.
	 * The finally block advances the position on both paths, so consecutive calls are reported as
	 * 1st, 2nd, 3rd, then 4th and so on.
	 */
	private void checkType(Expression expr, int expectedType) throws EJBQLParseException {
		try {
			int type = expr.getType();
			if (type == expectedType)
				return;
			// any numeric type satisfies an arithmetic parameter
			if (expectedType == Expression.TYPE_ARITHMETIC &&
				(type == Expression.TYPE_BIG_INT ||
				 type == Expression.TYPE_DOUBLE ||
				 type == Expression.TYPE_FLOAT ||
				 type == Expression.TYPE_INT))
				return;
			StringBuffer errMessage = new StringBuffer("The ");
			if (check_parameterNum == 1)
				errMessage.append("1st ");
			else if (check_parameterNum == 2)
				errMessage.append("2nd ");
			else if (check_parameterNum == 3)
				errMessage.append("3rd ");
			else errMessage.append(check_parameterNum).append("th ");
			errMessage.append("parameter of ").append(check_funcName).append(" should be ");
			errMessage.append(getTypeString(expectedType));
			errMessage.append(", the actual type is ");
			errMessage.append(getTypeString(type));
			throw new EJBQLValidationException(errMessage.toString());
		} finally {
			check_parameterNum++;
		}
	}

	/**
	 * Gives readable names for error messages; any other code, including the unknown type, throws.
	 */
	private String getTypeString(int type) throws EJBQLValidationException {
		switch(type) {
		case Expression.TYPE_STRING:
			return "string type";
		case Expression.TYPE_BOOLEAN:
			return "boolean type";
		case Expression.TYPE_DATETIME:
			return "datetime type";
		case Expression.TYPE_ARITHMETIC:
			return "arithmetic type";
		case Expression.TYPE_BIG_INT:
			return "BIG INT type";
		case Expression.TYPE_DOUBLE:
			return "double type";
		case Expression.TYPE_FLOAT:
			return "float type";
		case Expression.TYPE_INT:
			return "int type";
		case Expression.TYPE_BEAN:
			return "entity_bean type";
		default:
			throw new EJBQLValidationException("internal exception : unknown type");
		}
	}

	/**
	 * Must run before the first checkType of a function, so numbering starts at 1 and messages
	 * name that function.
	 */
	private void initCheckType(String funcName) {
		this.check_funcName = funcName;
		check_parameterNum = 1;
	}

	/**
	 * The optional third argument is resolved and checked last, so it is reported as the 3rd
	 * parameter.
	 */
	public void visitLocateFunc(LocateFunc locateFunc) throws EJBQLParseException {
		locateFunc.expr1.accept(this);
		locateFunc.expr2.accept(this);
		initCheckType("LOCATE");
		checkType(locateFunc.expr1, Expression.TYPE_STRING);
		checkType(locateFunc.expr2, Expression.TYPE_STRING);
		if (locateFunc.expr3!=null) {
			locateFunc.expr3.accept(this);
			checkType(locateFunc.expr3, Expression.TYPE_ARITHMETIC);
		}
	}

	/**
	 * LENGTH takes a string argument; every other unary function takes an arithmetic one.
	 */
	public void visitUnaryArithmeticFunc(UnaryArithmeticFunc unaryArithmeticFunc) throws EJBQLParseException {
		unaryArithmeticFunc.expr.accept(this);
		initCheckType("unary arithmetic function");
		if (unaryArithmeticFunc.oper == UnaryOperator.LENGTH)
			checkType(unaryArithmeticFunc.expr, Expression.TYPE_STRING);
		else checkType(unaryArithmeticFunc.expr, Expression.TYPE_ARITHMETIC);
	}

	/**
	 * Both the value and the divisor must be arithmetic.
	 */
	public void visitModFunc(ModFunc modFunc) throws EJBQLParseException {
		modFunc.target.accept(this);
		modFunc.modSize.accept(this);
		initCheckType("MOD");
		checkType(modFunc.target, Expression.TYPE_ARITHMETIC);
		checkType(modFunc.modSize, Expression.TYPE_ARITHMETIC);
	}

	/**
	 * Both arguments must be strings.
	 */
	public void visitConcatFunc(ConcatFunc concatFunc) throws EJBQLParseException {
		concatFunc.expr1.accept(this);
		concatFunc.expr2.accept(this);
		initCheckType("CONCAT");
		checkType(concatFunc.expr1, Expression.TYPE_STRING);
		checkType(concatFunc.expr2, Expression.TYPE_STRING);
	}

	/**
	 * The operand of a unary expression must be arithmetic.
	 */
	public void visitUnaryExpr(UnaryExpr unaryExpr) throws EJBQLParseException {
		unaryExpr.expr.accept(this);
		initCheckType("unary expression");
		checkType(unaryExpr.expr, Expression.TYPE_ARITHMETIC);
	}

	/**
	 * Only the operands after the first are type-checked, numbered from 1 in the order they
	 * appear; expr1 is only resolved. With no operations the expression is just expr1.
	 */
	public void visitBinaryOperationExpr(BinaryOperationExpr binaryOperationExpr) throws EJBQLParseException {
		binaryOperationExpr.expr1.accept(this);
		if (binaryOperationExpr.binaryOperations != null) {
			initCheckType("binary operation");
			for (int i=0; i<binaryOperationExpr.binaryOperations.length; i++) {
				BinaryOperation oper = binaryOperationExpr.binaryOperations[i];
				oper.accept(this);
				checkType(oper.expr2, Expression.TYPE_ARITHMETIC);
			}
		}
	}

	/**
	 * Resolves the right operand; the caller checks its type.
	 */
	public void visitBinaryOperation(BinaryOperation binaryOperation) throws EJBQLParseException {
		binaryOperation.expr2.accept(this);
	}

	/**
	 * COUNT with no argument needs nothing. Otherwise the argument is resolved, marked not-branch
	 * when this is a DISTINCT count over a compound-key bean, and resolved again so the second
	 * visit runs with the branch setting as it now stands.
	 */
	public void visitCountFuncExpr(CountFuncExpr countFuncExpr) throws EJBQLParseException {
		if (countFuncExpr.countExpr != null) {
			countFuncExpr.countExpr.accept(this);
			if (countFuncExpr.isDistinct && countFuncExpr.countExpr.isCompoundPrimaryKey())
				((SingleValuedPathExpr)countFuncExpr.countExpr).setNotBranchExpression();
			countFuncExpr.countExpr.accept(this);
		}
	}

	/**
	 * Literals have fixed types and reference no schema, so they are accepted as they are.
	 */
	public void visitBooleanLiteral(BooleanLiteral booleanLiteral) throws EJBQLParseException {
		// nothing to do
	}

	public void visitLongNumericLiteral(LongNumericLiteral longNumericLiteral) throws EJBQLParseException {
		// nothing to do
	}

	public void visitIntegerNumericLiteral(IntegerNumericLiteral integerNumericLiteral) throws EJBQLParseException {
		// nothing to do
	}

	public void visitFloatNumericLiteral(FloatNumericLiteral floatNumericLiteral) throws EJBQLParseException {
		// nothing to do
	}

	public void visitDoubleNumericLiteral(DoubleNumericLiteral doubleNumericLiteral) throws EJBQLParseException {
		// nothing to do
	}

	public void visitStringLiteral(StringLiteral stringLiteral) throws EJBQLParseException {
		// nothing to do
	}

	/**
	 * Parameters are 1-based: index n reads the nth method parameter type. An index above the
	 * parameter count fails before any lookup. Every later failure, including an unknown parameter
	 * kind, is rewrapped as Error during validation.
	 */
	public void visitInputParam(InputParam inputParam) throws EJBQLParseException {
		Class [] args = handler.getParameterTypes();
		if (inputParam.index > handler.getNumberOfParameters()) 
			throw new EJBQLValidationException("The index of input param " + inputParam.index + " exceeds the" +
						   " number of parameters of the QL method");
		try {
			EJBSQLGenerator generator;
			// An index of 0 gives position -1 here; the resulting array exception is caught below
			// and rewrapped.
			Class inputClass = args[inputParam.index - 1];
			// Plain value kinds get a CMP reader built from the Java parameter class; bean kinds
			// get a CMR reader built from the target bean's key layout.
			switch (inputParam.paramType) {
			case InputParam.NULL:
			case InputParam.STRING:
			case InputParam.ARITHMETIC:
			case InputParam.INTEGER:
			case InputParam.DOUBLE:
			case InputParam.STRING_OR_ARITHMETIC:
				setCMPFieldRWForInput(inputClass, inputParam);
				inputParam.setCorrespondingParamClass(inputClass);
				break;
			case InputParam.SINGLE_CMR:
				// typed by a collection-valued path expression
				generator =
					((CMRField)((CollectionValuedPathExpr)inputParam.getTypeRefExpr()).field).getTargetBeanSchema().sqlGen;
				setCMRFieldRWForInput(generator, inputParam, inputClass);
				break;
			case InputParam.STRING_OR_BOOLEAN_OR_ARITHMETIC_OR_BEAN:
				// typed by the referenced expression
				Expression expr = inputParam.getTypeRefExpr();
                // The referenced expression picks the reader: functions and literals give a CMP
                // reader, a variable gives a reader for its bean, and a path gives a CMP or a CMR
                // reader depending on its wrapped field. Any other kind of expression records no
                // reader.
                if (expr instanceof FunctionExpr) {
					setCMPFieldRWForInput(inputClass, inputParam);
					inputParam.setCorrespondingParamClass(inputClass);
				} else if (expr instanceof IdentificationVar) {
					generator = ((IdentificationVar)expr).getEJBSQLGenerator();
					setCMRFieldRWForInput(generator, inputParam, inputClass);
				} else if (expr instanceof SingleValuedPathExpr) {
					Field pathField = ((SingleValuedField) ((SingleValuedPathExpr)expr).field).getWrappedField();
					if (pathField instanceof CMPField) {
						setCMPFieldRWForInput(inputClass, inputParam);
						inputParam.setCorrespondingParamClass(inputClass);
					} else {
						EJBSQLGenerator targetGenerator = ((CMRField)pathField).getTargetBeanSchema().sqlGen;
						setCMRFieldRWForInput(targetGenerator, inputParam, inputClass);
					}
				} else if (expr instanceof Literal) {
					setCMPFieldRWForInput(inputClass, inputParam);
					inputParam.setCorrespondingParamClass(inputClass);
				}
				break;
			default:
				throw new EJBQLValidationException("Internal error : unknown input type");
			}
		} catch (Throwable e) {
			throw new EJBQLValidationException("Error during validation", e);
		}
	}

	/**
	 * For a single-field primary key keyClass stays null, otherwise it is the key class; in both
	 * cases the key field readers are copied into an array. The interface counts as local when the
	 * parameter class is assignable to EJBLocalObject.
	 */
	private void setCMRFieldRWForInput(EJBSQLGenerator generator, InputParam inputParam, Class inputClass) {
		CMRFieldRW frwR = new CMRFieldRW();
		if (generator.isSinglePrimaryKey)
			frwR.keyClass = null;
		else frwR.keyClass = generator.pkeyClass;
		frwR.keyClassFieldRWs = generator.pkeyFieldRWList.toArray(ClassFieldRW.dummyArray);
		frwR.isLocalIntf = EJBLocalObject.class.isAssignableFrom(inputClass);
		query.addInputParamIndex(inputParam.index, frwR);
	}

	/**
	 * The handler builds the reader from the parameter's Java class, and it is stored under the
	 * parameter's index.
	 */
	private void setCMPFieldRWForInput(Class inputClass, InputParam inputParam) throws EJBSQLGeneratorException {
		CMPFieldRW frwP = handler.createCMPFieldRW(inputClass);
		query.addInputParamIndex(inputParam.index, frwP);
	}

	/**
	 * Both operands are marked not-branch before they are resolved, the target only when it is a
	 * single-valued CMR path, so resolving them does not add branch fields to their variables.
	 */
	public void visitCollectionMemberExpr(CollectionMemberExpr collectionMemberExpr) throws EJBQLParseException {
		collectionMemberExpr.collection.setNotBranchExpression();
		if(collectionMemberExpr.target instanceof SingleValuedCMRPathExpr)
			((SingleValuedCMRPathExpr)collectionMemberExpr.target).setNotBranchExpression();
		collectionMemberExpr.collection.accept(this);
		collectionMemberExpr.target.accept(this);
	}

	/**
	 * The collection path is marked not-branch before it is resolved, so resolving it adds no
	 * branch fields.
	 */
	public void visitEmptyCollectionComparisonExpr(EmptyCollectionComparisonExpr expr) throws EJBQLParseException {
		expr.expr.setNotBranchExpression();
		expr.expr.accept(this);
	}

	/**
	 * A path operand is first resolved as not-branch; if its last field is a CMP field or a
	 * managed one-to-one CMR, it is resolved a second time as a branch expression. Any other
	 * operand is resolved once.
	 */
	public void visitNullComparisonExpr(NullComparisonExpr nullComparisonExpr) throws EJBQLParseException {
		//if this field is not at cmrfield, then shouldnt check this case!
		if(nullComparisonExpr.expr instanceof SingleValuedPathExpr){
			SingleValuedPathExpr pathExpr = (SingleValuedPathExpr)nullComparisonExpr.expr;
			//set not join array
			pathExpr.setNotBranchExpression();
			pathExpr.accept(this);
			//in only left-most expr(first processing), if this field is in that bean's table...
			Field pathField = ((SingleValuedField)pathExpr.field).getWrappedField();
			boolean isFKeyInBeanTable = (pathField instanceof CMPField) || ((CMRField)pathField).getRelationshipDescriptor().isManagedOneToOneType();
			if(isFKeyInBeanTable){
				//set to join array!
				((SingleValuedPathExpr)nullComparisonExpr.expr).setBranchExpression();
				pathExpr.accept(this);
			}
		}else nullComparisonExpr.expr.accept(this);
	}

	/**
	 * A string target requires string bounds; any other target must be arithmetic, as must both
	 * bounds. In the string case the bounds are reported as 1st and 2nd; otherwise the target is
	 * 1st.
	 */
	public void visitBetweenExpr(BetweenExpr betweenExpr) throws EJBQLParseException {
		betweenExpr.target.accept(this);
		betweenExpr.fromRange.accept(this);
		betweenExpr.toRange.accept(this);
		initCheckType("between expression");
		if (betweenExpr.target.getType() == Expression.TYPE_STRING) {
			checkType(betweenExpr.fromRange, Expression.TYPE_STRING);
			checkType(betweenExpr.toRange, Expression.TYPE_STRING);
		} else {
			checkType(betweenExpr.target, Expression.TYPE_ARITHMETIC);
			checkType(betweenExpr.fromRange, Expression.TYPE_ARITHMETIC);
			checkType(betweenExpr.toRange, Expression.TYPE_ARITHMETIC);
		}
	}

	/**
	 * A bean-type target must have a single-field key and exactly one element, which must be a
	 * subquery. For other targets, each element must have the target's type, with input parameters
	 * exempt.
	 */
	public void visitInExpr(InExpr inExpr) throws EJBQLParseException {
		inExpr.target.accept(this);
		if (inExpr.target.isBeanType()) {
			if (inExpr.target.isCompoundPrimaryKey())
				throw new EJBQLParseException("The bean of IN operator has compound primary key and it is not supported");
			if (inExpr.elementsInSet.length > 1)
				throw new EJBQLParseException("SingleValuedCMRPath expression or IdentificationVar expression is only used" +
							 				  " with subquery for IN operator");
		}
		// Each element is resolved before its type is compared with the target's.
		for (int i=0; i<inExpr.elementsInSet.length; i++) {
			inExpr.elementsInSet[i].accept(this);
			if (inExpr.target.isBeanType() && !(inExpr.elementsInSet[0] instanceof EJBQLSubQuery))
				throw new EJBQLParseException("SingleValuedCMRPath expression or IdentificationVar expression is only used" +
							 				  " with subquery for IN operator");
			if (!(inExpr.elementsInSet[i] instanceof InputParam) &&
				inExpr.target.getType() != inExpr.elementsInSet[i].getType())
				throw new EJBQLParseException("The type of value in IN condition is not the same with that of operand");
		}
	}

	/**
	 * The target, the pattern and the optional escape are only resolved; no type rule is applied
	 * here.
	 */
	public void visitLikeExpr(LikeExpr likeExpr) throws EJBQLParseException {
		likeExpr.target.accept(this);
		likeExpr.pattern.accept(this);
		if (likeExpr.escapeLiteral != null)
			likeExpr.escapeLiteral.accept(this);
	}

	/**
	 * Items are resolved in written order.
	 */
	public void visitOrderByClause(OrderByClause orderByClause) throws EJBQLParseException {
		for (int i=0; i<orderByClause.orderByItems.length; i++) {
			orderByClause.orderByItems[i].accept(this);
		}
	}

	/**
	 * The select column checks apply only when there is one select column: that column must not be
	 * an aggregate, and the item's last path navigation must equal the column's, so items order by
	 * fields of the selected value. With several columns the item is only resolved.
	 */
	public void visitOrderByItem(OrderByItem orderByItem) throws EJBQLParseException {
		orderByItem.expr.accept(this);

		Expression [] exprs = query.select.selectColumn;
		if(exprs.length == 1) {
			if (exprs[0] instanceof AggregationFuncExpr)
				throw new EJBQLValidationException("The select clause of a query using order by clause should not use" +
				" aggregation function");
			NavigationInfo info;
			if (exprs[0] instanceof SingleValuedPathExpr)
				info = ((SingleValuedPathExpr)exprs[0]).getLastPathNavigationInfo();
			else info = ((IdentificationVar)exprs[0]).getNavigationInfo();
			if (!info.equals(orderByItem.expr.getLastPathNavigationInfo()))
				throw new EJBQLValidationException("The order-by item should be an orderable cmp-field of the entity bean" +
							   " abstract schema type value used by the select clause");
			// Flags an item that also occurs inside the select column.
			if(exprs[0].containsExpression(orderByItem.expr))
			    orderByItem.setAppearsInSelectClause();
		}

	}

	/**
	 * Links the subquery to its enclosing query and makes it current, so its variables go into its
	 * own scope, then restores the enclosing query once the visit returns.
	 */
	public void visitEJBQLSubQuery(EJBQLSubQuery ejbqlSubQuery) throws EJBQLParseException {
		ejbqlSubQuery.setOuterQuery(query);
		query = ejbqlSubQuery;
		visitEJBQLQuery(ejbqlSubQuery);
		query = ejbqlSubQuery.getOuterQuery();
	}

	/**
	 * Only the first column is used; its type is recorded on the subquery. A bean-type column is
	 * accepted only if that bean's primary key has a single field.
	 */
	public void visitSelectClauseForSubQuery(SelectClauseForSubQuery selectClauseForSubQuery) throws EJBQLParseException {
		Expression expr = selectClauseForSubQuery.selectColumn[0];
		expr.accept(this);
		((EJBQLSubQuery)query).setExpressionType(expr.getType());
		if (expr.isBeanType()) {
			EJBSQLGenerator generator;
			if (expr instanceof SingleValuedPathExpr) {
				CMRField field = (CMRField)((SingleValuedField) ((SingleValuedPathExpr)expr).field).getWrappedField();
				generator = field.getTargetBeanSchema().sqlGen;
			} else generator = ((IdentificationVar)expr).getBeanSchema().sqlGen;
			if ( generator.pkeyFieldRWList .size() > 1)
				throw new EJBQLValidationException("If the return type of subquery is bean type, only a bean with simple primary key" +
								   " is allowed in select clause of subquery");
		}
	}

	/**
	 * Resolves the subquery through visitEJBQLSubQuery.
	 */
	public void visitExistsExpr(ExistsExpr existsExpr) throws EJBQLParseException {
		existsExpr.subQuery.accept(this);
	}

	/**
	 * Runs after SELECT is resolved. It rejects bean-type select columns, resolves the group
	 * paths, then requires each path column in SELECT to have the same navigation as some group
	 * path: SELECT o.name with GROUP BY o.name passes, while GROUP BY o.city fails. HAVING is
	 * resolved last.
	 */
	public void visitGroupByClause(GroupByClause groupByClause) throws EJBQLParseException {
		ArrayList selectPathExprList = new ArrayList();
		for (int j=0; j<query.select.selectColumn.length; j++) {
			Expression selectExp = query.select.selectColumn[j];
			if (selectExp.isBeanType())
				throw new EJBQLValidationException("The select clause should not contain bean type expression" +
								   " when using group by clause");
			if (selectExp instanceof SingleValuedPathExpr)
				selectPathExprList.add(selectExp);
		}
		for (int i=0; i<groupByClause.pathExprs.length; i++) {
			groupByClause.pathExprs[i].accept(this);
		}
		for (int i=0; i<selectPathExprList.size(); i++) {
			// Each collected path column is cast here as wrapping a CMP field.
			CMPField field = (CMPField) ((SingleValuedField)((SingleValuedPathExpr)selectPathExprList.get(i)).field).getWrappedField();
			NavigationInfo info = field.getNavigationInfo();
			boolean sameExprFound = false;
			for (int j=0; j<groupByClause.pathExprs.length; j++) {
				CMPPathExpr groupExp = groupByClause.pathExprs[j];
				if (info.equals(groupExp.getNavigationInfo())) {
					sameExprFound = true;
					break;
				}
			}
			if (!sameExprFound)
				throw new EJBQLValidationException("The select clause should contain the same expression with " +
				"that of group by clause : " + field.getNavigationInfo());
		}
		if (groupByClause.havingClause != null)
			groupByClause.havingClause.accept(this);
	}

	/**
	 * Resolves the HAVING condition; no extra rule is applied.
	 */
	public void visitHavingClause(HavingClause havingClause) throws EJBQLParseException {
		havingClause.expr.accept(this);
	}

	/**
	 * Resolves the subquery through visitEJBQLSubQuery.
	 */
	public void visitUniqueExpr(UniqueExpr uniqueExpr) throws EJBQLParseException {
		uniqueExpr.subQuery.accept(this);
	}

	/**
	 * The hint is resolved and must be written between single quotes.
	 */
	public void visitSelectHint(SelectHint selectHint) throws EJBQLParseException {
		selectHint.hint.accept(this);
		if (!selectHint.hint.isEnclosedBySingleQuote())
			throw new EJBQLValidationException("A select hint should be enclosed by single quotes");
	}

	/**
	 * Each operand is resolved in order; no type rule is applied here.
	 */
	public void visitConditionalExprWithLogicalOperator(ConditionalExprsWithLogicalOperator expr) throws EJBQLParseException {
		for (int i=0; i<expr.conditionalExprs.length; i++)
			expr.conditionalExprs[i].accept(this);
	}

	/**
	 * Stores the flag, then runs the same traversal as validate().
	 */
	public void validate(boolean b) throws EJBQLParseException {
		isValidate = b;
		validate();
	}

}
