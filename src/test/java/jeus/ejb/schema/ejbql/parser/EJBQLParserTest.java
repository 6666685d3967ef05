package jeus.ejb.schema.ejbql.parser;

import static org.junit.jupiter.api.Assertions.*;

import jeus.ejb.schema.ejbql.element.AggregationFuncExpr;
import jeus.ejb.schema.ejbql.element.BetweenExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperationExpr;
import jeus.ejb.schema.ejbql.element.CMPPathExpr;
import jeus.ejb.schema.ejbql.element.CollectionMemberDecl;
import jeus.ejb.schema.ejbql.element.CollectionMemberExpr;
import jeus.ejb.schema.ejbql.element.ComparisonExpr;
import jeus.ejb.schema.ejbql.element.ConditionalExprsWithLogicalOperator;
import jeus.ejb.schema.ejbql.element.CountFuncExpr;
import jeus.ejb.schema.ejbql.element.DoubleNumericLiteral;
import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.ejb.schema.ejbql.element.EJBQLQuery;
import jeus.ejb.schema.ejbql.element.EJBQLSubQuery;
import jeus.ejb.schema.ejbql.element.EmptyCollectionComparisonExpr;
import jeus.ejb.schema.ejbql.element.ExistsExpr;
import jeus.ejb.schema.ejbql.element.FloatNumericLiteral;
import jeus.ejb.schema.ejbql.element.IdentificationVar;
import jeus.ejb.schema.ejbql.element.InExpr;
import jeus.ejb.schema.ejbql.element.InputParam;
import jeus.ejb.schema.ejbql.element.IntegerNumericLiteral;
import jeus.ejb.schema.ejbql.element.LikeExpr;
import jeus.ejb.schema.ejbql.element.LongNumericLiteral;
import jeus.ejb.schema.ejbql.element.NullComparisonExpr;
import jeus.ejb.schema.ejbql.element.RangeVarDecl;
import jeus.ejb.schema.ejbql.element.SingleValuedPathExpr;
import jeus.ejb.schema.ejbql.element.StringLiteral;

import org.junit.jupiter.api.Test;

/**
 * The EJB QL parser builds the element tree that the validation and SQL builder visitors walk.
 * Those visitors need a whole deployed module schema (bean schemas with generated sources), so
 * the tree and the parser's error path are checked here.
 */
class EJBQLParserTest {

	@Test
	void finderQueryParsesIntoElementTree() throws Exception {
		EJBQLQuery q = EJBQLParser.parse("SELECT DISTINCT OBJECT(o) FROM Order AS o, IN(o.lineItems) l "
				+ "WHERE l.product.name LIKE 'A%' ESCAPE '\\' AND o.total > ?1 ORDER BY o.total DESC, o.id");

		assertTrue(q.select.isDistinct);
		assertEquals("o", ((IdentificationVar) q.select.selectColumn[0]).varName);

		RangeVarDecl range = (RangeVarDecl) q.from.getVarDecls()[0];
		assertEquals("Order", range.schemaName.schemaName);
		assertEquals("o", range.var.newVarName);
		CollectionMemberDecl member = (CollectionMemberDecl) q.from.getVarDecls()[1];
		assertEquals("lineItems", member.expr.field.fieldName);
		assertEquals("l", member.var.newVarName);

		ConditionalExprsWithLogicalOperator and = (ConditionalExprsWithLogicalOperator) q.where.whereConditionExpr;
		assertEquals(ConditionalExprsWithLogicalOperator.AND, and.operator);
		LikeExpr like = (LikeExpr) and.conditionalExprs[0];
		assertEquals("l", like.target.var.varName);
		assertEquals("product", like.target.fields[0].fieldName);
		assertEquals("name", like.target.field.fieldName);
		assertEquals("'A%'", ((StringLiteral) like.pattern).value);
		assertEquals("'\\'", ((StringLiteral) like.escapeLiteral).value);

		ComparisonExpr gt = (ComparisonExpr) and.conditionalExprs[1];
		InputParam param = (InputParam) gt.expr;
		assertEquals(1, param.index);
		// the parameter takes its type from the path it is compared with
		assertEquals(InputParam.STRING_OR_BOOLEAN_OR_ARITHMETIC_OR_BEAN, param.paramType);
		assertSame(gt.value, param.getTypeRefExpr());

		assertEquals(2, q.orderBy.orderByItems.length);
		assertTrue(q.orderBy.orderByItems[0].isDesc);
		assertFalse(q.orderBy.orderByItems[1].isDesc);
		assertEquals("id", q.orderBy.orderByItems[1].expr.field.fieldName);
	}

	@Test
	void conditionsAndOperatorPrecedence() throws Exception {
		EJBQLQuery q = EJBQLParser.parse("SELECT OBJECT(o) FROM Order o WHERE (o.a + 1) * 2 > 3 OR "
				+ "NOT (o.b BETWEEN 1 AND 5 AND o.c NOT IN ('x', ?2)) OR o.d IS NOT NULL OR o.items IS EMPTY "
				+ "OR ?3 MEMBER OF o.items");
		ConditionalExprsWithLogicalOperator or = (ConditionalExprsWithLogicalOperator) q.where.whereConditionExpr;
		assertEquals(ConditionalExprsWithLogicalOperator.OR, or.operator);
		assertEquals(5, or.conditionalExprs.length);

		// a parenthesized arithmetic operand is not taken as a parenthesized condition
		ComparisonExpr cmp = (ComparisonExpr) or.conditionalExprs[0];
		BinaryOperationExpr times = (BinaryOperationExpr) cmp.value;
		assertTrue(times.expr1.isEnclosed());
		assertTrue(times.expr1 instanceof BinaryOperationExpr);

		ConditionalExprsWithLogicalOperator not = (ConditionalExprsWithLogicalOperator) or.conditionalExprs[1];
		assertTrue(not.isNot);
		assertTrue(not.isEnclosed());
		assertEquals(ConditionalExprsWithLogicalOperator.AND, not.operator);
		BetweenExpr between = (BetweenExpr) not.conditionalExprs[0];
		assertFalse(between.isNot);
		InExpr in = (InExpr) not.conditionalExprs[1];
		assertTrue(in.isNot);
		assertEquals(2, in.elementsInSet.length);
		assertSame(in.target, ((InputParam) in.elementsInSet[1]).getTypeRefExpr());

		NullComparisonExpr isNull = (NullComparisonExpr) or.conditionalExprs[2];
		assertTrue(isNull.isNot);
		assertTrue(isNull.expr instanceof SingleValuedPathExpr);
		EmptyCollectionComparisonExpr empty = (EmptyCollectionComparisonExpr) or.conditionalExprs[3];
		assertFalse(empty.isNot);
		CollectionMemberExpr memberOf = (CollectionMemberExpr) or.conditionalExprs[4];
		assertEquals(InputParam.SINGLE_CMR, ((InputParam) memberOf.target).paramType);
	}

	@Test
	void aggregatesGroupingAndSubqueries() throws Exception {
		EJBQLQuery q = EJBQLParser.parse("SELECT o.customer, COUNT(o), MAX(o.total) FROM Order o "
				+ "WHERE o.total > ALL (SELECT p.total FROM Order p WHERE p.customer = o.customer) "
				+ "AND NOT EXISTS (SELECT q FROM Order q WHERE q.total < 0) GROUP BY o.customer HAVING COUNT(o) > 1 "
				+ "SELECT_HINT '/*+ FIRST_ROWS */'");
		assertTrue(q.select.selectColumn[1] instanceof CountFuncExpr);
		assertTrue(q.select.selectColumn[2] instanceof AggregationFuncExpr);

		ConditionalExprsWithLogicalOperator and = (ConditionalExprsWithLogicalOperator) q.where.whereConditionExpr;
		EJBQLSubQuery all = (EJBQLSubQuery) ((ComparisonExpr) and.conditionalExprs[0]).expr;
		all.setSQL("SELECT 1");
		assertEquals("ALL ( SELECT 1) ", all.getSQL());
		ExistsExpr exists = (ExistsExpr) and.conditionalExprs[1];
		assertTrue(exists.isNot);

		assertEquals("customer", q.groupBy.pathExprs[0].field.fieldName);
		assertTrue(q.groupBy.havingClause.expr instanceof ComparisonExpr);
		assertEquals("'/*+ FIRST_ROWS */'", q.selectHint.hint.value);
	}

	@Test
	void numericLiterals() throws Exception {
		ComparisonExpr c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 0x1F").where.whereConditionExpr;
		assertEquals(31, ((IntegerNumericLiteral) c.expr).value);
		c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 010").where.whereConditionExpr;
		assertEquals(8, ((IntegerNumericLiteral) c.expr).value);
		c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 3000000000").where.whereConditionExpr;
		assertEquals(3000000000L, ((LongNumericLiteral) c.expr).value);
		c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 5L").where.whereConditionExpr;
		assertEquals(5L, ((LongNumericLiteral) c.expr).value);
		c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 1.5f").where.whereConditionExpr;
		assertTrue(c.expr instanceof FloatNumericLiteral);
		c = (ComparisonExpr) EJBQLParser.parse("SELECT OBJECT(o) FROM A o WHERE o.a = 2e3").where.whereConditionExpr;
		assertEquals(2000.0, ((DoubleNumericLiteral) c.expr).value);
	}

	@Test
	void invalidQueriesAreRefused() {
		String[] bad = {
				null,
				"SELECT OBJECT(o) FROM A o WHERE o.name = 'abc",          // unterminated literal
				"SELECT OBJECT(o) FROM A o WHERE o.a = ?",                // parameter without number
				"SELECT OBJECT(o) FROM A o WHERE o.a # 1",                // unknown character
				"SELECT OBJECT(o) WHERE o.a = 1",                         // no FROM
				"SELECT OBJECT(o) FROM A o WHERE o.a NOT IS NULL",        // NOT before IS
				"SELECT OBJECT(o) FROM A o WHERE o.a = 1 extra",          // trailing tokens
				"SELECT OBJECT(o) FROM A o WHERE o LIKE 'x'",             // LIKE needs a cmp path
				"SELECT OBJECT(o) FROM A o WHERE o.a = 09",               // bad octal
		};
		for (String ql : bad) {
			assertThrows(EJBQLParseException.class, () -> EJBQLParser.parse(ql), String.valueOf(ql));
		}
	}
}
