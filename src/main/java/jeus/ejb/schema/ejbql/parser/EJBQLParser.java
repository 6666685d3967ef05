package jeus.ejb.schema.ejbql.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jeus.ejb.schema.ejbql.element.AbstractSchemaName;
import jeus.ejb.schema.ejbql.element.AggregationFuncExpr;
import jeus.ejb.schema.ejbql.element.BetweenExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperation;
import jeus.ejb.schema.ejbql.element.BinaryOperationExpr;
import jeus.ejb.schema.ejbql.element.BinaryOperator;
import jeus.ejb.schema.ejbql.element.BooleanLiteral;
import jeus.ejb.schema.ejbql.element.CMPField;
import jeus.ejb.schema.ejbql.element.CMPPathExpr;
import jeus.ejb.schema.ejbql.element.CollectionMemberDecl;
import jeus.ejb.schema.ejbql.element.CollectionMemberExpr;
import jeus.ejb.schema.ejbql.element.CollectionValuedCMRField;
import jeus.ejb.schema.ejbql.element.CollectionValuedPathExpr;
import jeus.ejb.schema.ejbql.element.ComparisonExpr;
import jeus.ejb.schema.ejbql.element.ConcatFunc;
import jeus.ejb.schema.ejbql.element.ConditionalExpr;
import jeus.ejb.schema.ejbql.element.ConditionalExprsWithLogicalOperator;
import jeus.ejb.schema.ejbql.element.CountFuncExpr;
import jeus.ejb.schema.ejbql.element.DoubleNumericLiteral;
import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.ejb.schema.ejbql.element.EJBQLQuery;
import jeus.ejb.schema.ejbql.element.EJBQLSubQuery;
import jeus.ejb.schema.ejbql.element.EmptyCollectionComparisonExpr;
import jeus.ejb.schema.ejbql.element.ExistsExpr;
import jeus.ejb.schema.ejbql.element.Expression;
import jeus.ejb.schema.ejbql.element.FloatNumericLiteral;
import jeus.ejb.schema.ejbql.element.FromClause;
import jeus.ejb.schema.ejbql.element.FromClauseForSubQuery;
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
import jeus.ejb.schema.ejbql.element.SingleValuedOrInputExpr;
import jeus.ejb.schema.ejbql.element.SingleValuedPathExpr;
import jeus.ejb.schema.ejbql.element.StringLiteral;
import jeus.ejb.schema.ejbql.element.SubstringFunc;
import jeus.ejb.schema.ejbql.element.UnaryArithmeticFunc;
import jeus.ejb.schema.ejbql.element.UnaryExpr;
import jeus.ejb.schema.ejbql.element.UnaryOperator;
import jeus.ejb.schema.ejbql.element.UniqueExpr;
import jeus.ejb.schema.ejbql.element.WhereClause;

/**
 * Parses an EJB QL query of a CMP 2 finder or select method into the element tree that
 * ValidationVisitor checks against the schema and SQLBuilderVisitor turns into SQL:
 *
 * <pre>
 * query      : SELECT [DISTINCT] select_expr {, select_expr} FROM decl {, decl} [WHERE cond]
 *              [GROUP BY cmp_path {, cmp_path} [HAVING cond]] [ORDER BY cmp_path [ASC|DESC] {, ...}]
 *              [SELECT_HINT string | ORACLEHINT string]
 * decl       : schema [AS] var | IN ( collection_path ) [AS] var
 * cond       : term {OR term};  term : factor {AND factor};  factor : [NOT] ( ( cond ) | simple_cond )
 * simple_cond: arith [NOT] BETWEEN arith AND arith | arith [NOT] IN ( values | subquery )
 *            | cmp_path [NOT] LIKE pattern [ESCAPE esc] | path IS [NOT] NULL | path IS [NOT] EMPTY
 *            | expr [NOT] MEMBER [OF] collection_path | [NOT] EXISTS subquery | UNIQUE subquery
 *            | arith comparison_op ( arith | [ALL|ANY|SOME] subquery )
 * </pre>
 *
 * Which kind of field a path ends in is known only to the schema; where the grammar doesn't fix it,
 * the path ends in a SingleValuedField that the validation resolves.
 */
public class EJBQLParser implements EJBQLParserConstants {

	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

	static {
		// Every token kind from NULL through HAVING whose image is quoted becomes a keyword.
		// ENGLISH upper-casing keeps matching independent of the default locale.
		for (int kind = NULL; kind <= HAVING; kind++) {
			String image = tokenImage[kind];
			if (image.startsWith("\"")) {
				KEYWORDS.put(image.substring(1, image.length() - 1).toUpperCase(Locale.ENGLISH), kind);
			}
		}
		// These two lie outside the loop's range, so they are added by hand.
		KEYWORDS.put("ORACLEHINT", ORACLEHINT);
		KEYWORDS.put("SELECT_HINT", SELECTHINT);
	}

	private static final class Token {
		final int kind;
		final String image;
		/**
		 * Character offset of the token in the query; used only in error messages.
		 */
		final int position;

		Token(int kind, String image, int position) {
			this.kind = kind;
			this.image = image;
			this.position = position;
		}
	}

	private final String ql;
	private final List<Token> tokens;
	/**
	 * Index into tokens. The EOF token is always last, so peek() stays in range until EOF is
	 * consumed.
	 */
	private int pos;

	private EJBQLParser(String ql) throws EJBQLParseException {
		this.ql = ql;
		this.tokens = tokenize(ql);
	}

	/**
	 * Parses a query.
	 *
	 * @throws EJBQLParseException when the query isn't valid EJB QL
	 */
	public static EJBQLQuery parse(String ejbQL) throws EJBQLParseException {
		if (ejbQL == null) {
			throw new EJBQLParseException("The EJB QL is null.");
		}
		EJBQLParser parser = new EJBQLParser(ejbQL);
		EJBQLQuery query = parser.query();
		// Text after a complete query is rejected instead of ignored.
		parser.expect(EOF);
		return query;
	}

	// ---------------------------------------------------------------- tokens

	private static List<Token> tokenize(String s) throws EJBQLParseException {
		List<Token> list = new ArrayList<Token>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			int start = i;
			// A doubled quote stays inside the literal. For 'it''s' one token of seven characters
			// is read, and the image keeps its quotes as written.
			if (c == '\'') {
				i++;
				while (true) {
					if (i >= n)
						throw new EJBQLParseException("Unterminated string literal at " + start + ": " + s);
					if (s.charAt(i) == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') {
							i += 2;
							continue;
						}
						i++;
						break;
					}
					i++;
				}
				list.add(new Token(STRING_LITERAL, s.substring(start, i), start));
			} else if (c == '?') {
				i++;
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
				if (i == start + 1)
					throw new EJBQLParseException("An input parameter needs a number at " + start + ": " + s);
				list.add(new Token(INPUT_PARAM, s.substring(start, i), start));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				i = number(s, i, list);
			} else if (Character.isJavaIdentifierStart(c)) {
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
					i++;
				String word = s.substring(start, i);
				// Keywords match in any case; the image keeps the spelling as written.
				Integer kind = KEYWORDS.get(word.toUpperCase(Locale.ENGLISH));
				list.add(new Token(kind != null ? kind.intValue() : IDENTIFIER, word, start));
			} else {
				int kind;
				int len = 1;
				// Two-character operators are tried first so that ">=" isn't split into ">" and
				// "=".
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals(">=")) {
					kind = GREATER_THAN_OR_EQ;
					len = 2;
				} else if (two.equals("<=")) {
					kind = LESS_THAN_OR_EQ;
					len = 2;
				} else if (two.equals("<>")) {
					kind = NOT_EQUAL;
					len = 2;
				} else {
					switch (c) {
					case '=': kind = EQUALS; break;
					case '>': kind = GREATER_THAN; break;
					case '<': kind = LESS_THAN; break;
					case '+': kind = PLUS; break;
					case '-': kind = MINUS; break;
					case '*': kind = TIMES; break;
					case '/': kind = DIVIDE; break;
					case '(': kind = OPEN_PAREN; break;
					case ')': kind = CLOSE_PAREN; break;
					case ',': kind = COMMA; break;
					case '.': kind = LOCAL_NAVIGATION_OP; break;
					default:
						throw new EJBQLParseException("Unexpected character '" + c + "' at " + i + ": " + s);
					}
				}
				i += len;
				list.add(new Token(kind, s.substring(start, i), start));
			}
		}
		// End sentinel at the query length, so lookahead and error positions always have a token.
		list.add(new Token(EOF, "", n));
		return list;
	}

	private static int number(String s, int i, List<Token> list) {
		int start = i;
		int n = s.length();
		boolean fp = false;
		// In hex, 'd' and 'f' are digits: "0x1f" is one integer, and only an l/L suffix can
		// follow.
		if (s.startsWith("0x", i) || s.startsWith("0X", i)) {
			i += 2;
			while (i < n && Character.digit(s.charAt(i), 16) >= 0)
				i++;
		} else {
			while (i < n && Character.isDigit(s.charAt(i)))
				i++;
			if (i < n && s.charAt(i) == '.') {
				fp = true;
				i++;
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
			}
			if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
				fp = true;
				i++;
				if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-'))
					i++;
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
			}
		}
		// An l/L suffix keeps an integer; f/F/d/D makes any number floating point, so "10d" is
		// FP_LITERAL.
		if (i < n && "lLfFdD".indexOf(s.charAt(i)) >= 0) {
			fp |= "fFdD".indexOf(s.charAt(i)) >= 0;
			i++;
		}
		list.add(new Token(fp ? FP_LITERAL : INTEGER_LITERAL, s.substring(start, i), start));
		return i;
	}

	private Token peek() {
		return tokens.get(pos);
	}

	private Token peek(int ahead) {
		// Lookahead past the end returns the EOF token.
		int i = Math.min(pos + ahead, tokens.size() - 1);
		return tokens.get(i);
	}

	private boolean at(int kind) {
		return peek().kind == kind;
	}

	private boolean accept(int kind) {
		if (at(kind)) {
			pos++;
			return true;
		}
		return false;
	}

	private Token expect(int kind) throws EJBQLParseException {
		Token t = peek();
		if (t.kind != kind) {
			throw error("expected " + tokenImage[kind]);
		}
		pos++;
		return t;
	}

	private EJBQLParseException error(String what) {
		Token t = peek();
		return new EJBQLParseException("EJB QL syntax error at position " + t.position + " ("
				+ (t.kind == EOF ? "end of query" : "'" + t.image + "'") + "), " + what + ": " + ql);
	}

	/**
	 * Accepts an identifier; after a navigation operator or where a name is due, a keyword spelled
	 * like a field or schema name is taken as a name too.
	 */
	private String name() throws EJBQLParseException {
		Token t = peek();
		if (t.kind == IDENTIFIER || (t.kind >= NULL && t.kind <= HAVING && Character.isJavaIdentifierStart(t.image.charAt(0)))) {
			pos++;
			return t.image;
		}
		throw error("expected a name");
	}

	// ---------------------------------------------------------------- query

	private EJBQLQuery query() throws EJBQLParseException {
		// The clause order is fixed: GROUP BY (with HAVING) comes before ORDER BY, and the hint
		// comes last.
		expect(SELECT);
		boolean distinct = accept(DISTINCT);
		List<Expression> columns = new ArrayList<Expression>();
		do {
			columns.add(selectExpression());
		} while (accept(COMMA));
		SelectClause select = new SelectClause(columns.toArray(new Expression[columns.size()]), distinct);

		FromClause from = new FromClause(fromDeclarations());
		WhereClause where = accept(WHERE) ? new WhereClause(conditionalExpression()) : null;
		GroupByClause groupBy = groupBy();
		OrderByClause orderBy = orderBy();
		SelectHint hint = selectHint();
		return new EJBQLQuery(select, from, where, orderBy, groupBy, hint);
	}

	/**
	 * A subquery has one select expression and no ORDER BY or hint.
	 */
	private EJBQLSubQuery subQuery() throws EJBQLParseException {
		expect(OPEN_PAREN);
		expect(SELECT);
		boolean distinct = accept(DISTINCT);
		SelectClauseForSubQuery select = new SelectClauseForSubQuery(selectExpression(), distinct);
		FromClause from = new FromClauseForSubQuery(fromDeclarations());
		WhereClause where = accept(WHERE) ? new WhereClause(conditionalExpression()) : null;
		GroupByClause groupBy = groupBy();
		expect(CLOSE_PAREN);
		return new EJBQLSubQuery(select, from, where, groupBy, null);
	}

	private boolean atSubQuery() {
		// Two tokens of lookahead tell a subquery from a parenthesized expression.
		return at(OPEN_PAREN) && peek(1).kind == SELECT;
	}

	private Expression selectExpression() throws EJBQLParseException {
		// OBJECT(var) selects a bare identification variable.
		if (accept(OBJECT)) {
			expect(OPEN_PAREN);
			IdentificationVar var = new IdentificationVar(name());
			expect(CLOSE_PAREN);
			return var;
		}
		switch (peek().kind) {
		case AVG:
		case MAX:
		case MIN:
		case SUM:
		case COUNT:
			return aggregate();
		default:
			return arithmeticExpression();
		}
	}

	private Expression aggregate() throws EJBQLParseException {
		Token func = peek();
		pos++;
		expect(OPEN_PAREN);
		boolean distinct = accept(DISTINCT);
		Expression result;
		// COUNT also accepts a bare variable. The other aggregates need a CMP path, and a bare
		// variable fails in makePath before the cast.
		if (func.kind == COUNT) {
			result = new CountFuncExpr(distinct, path(PathKind.SINGLE_VALUED));
		} else {
			// The function name is upper-cased, so "avg" and "AVG" give the same element.
			result = new AggregationFuncExpr(func.image.toUpperCase(Locale.ENGLISH), distinct,
					(CMPPathExpr) path(PathKind.CMP));
		}
		expect(CLOSE_PAREN);
		return result;
	}

	private IdentificationVarDecl[] fromDeclarations() throws EJBQLParseException {
		expect(FROM);
		List<IdentificationVarDecl> decls = new ArrayList<IdentificationVarDecl>();
		do {
			// IN(collection_path) declares a member variable; AS is optional in both forms.
			if (accept(IN)) {
				expect(OPEN_PAREN);
				CollectionValuedPathExpr collection = (CollectionValuedPathExpr) path(PathKind.COLLECTION);
				expect(CLOSE_PAREN);
				accept(AS);
				decls.add(new CollectionMemberDecl(collection, new NewIdentificationVar(name())));
			} else {
				AbstractSchemaName schema = new AbstractSchemaName(name());
				accept(AS);
				decls.add(new RangeVarDecl(schema, new NewIdentificationVar(name())));
			}
		} while (accept(COMMA));
		return decls.toArray(new IdentificationVarDecl[decls.size()]);
	}

	private GroupByClause groupBy() throws EJBQLParseException {
		if (!accept(GROUP)) {
			return null;
		}
		expect(BY);
		List<CMPPathExpr> paths = new ArrayList<CMPPathExpr>();
		do {
			paths.add((CMPPathExpr) path(PathKind.CMP));
		} while (accept(COMMA));
		// HAVING is only read after GROUP BY.
		HavingClause having = accept(HAVING) ? new HavingClause(conditionalExpression()) : null;
		return new GroupByClause(paths.toArray(CMPPathExpr.dummyArray), having);
	}

	private OrderByClause orderBy() throws EJBQLParseException {
		// Accepts "ORDER BY" as two keywords or as the single ORDERBY token.
		if (accept(ORDER)) {
			expect(BY);
		} else if (!accept(ORDERBY)) {
			return null;
		}
		List<OrderByItem> items = new ArrayList<OrderByItem>();
		do {
			CMPPathExpr path = (CMPPathExpr) path(PathKind.CMP);
			boolean desc = false;
			if (accept(DESC)) {
				desc = true;
			} else {
				// Ascending when neither ASC nor DESC is given.
				accept(ASC);
			}
			items.add(new OrderByItem(path, desc));
		} while (accept(COMMA));
		return new OrderByClause(items.toArray(new OrderByItem[items.size()]));
	}

	private SelectHint selectHint() throws EJBQLParseException {
		if (accept(SELECTHINT) || accept(ORACLEHINT)) {
			// The string image still carries its quotes.
			return new SelectHint(new StringLiteral(expect(STRING_LITERAL).image));
		}
		return null;
	}

	// ---------------------------------------------------------------- paths

	private enum PathKind {
		SINGLE_VALUED, CMP, SINGLE_CMR, COLLECTION
	}

	/**
	 * Reads an identification variable, or a path from one, ending in the field kind the context
	 * asks for.
	 */
	private Expression path(PathKind kind) throws EJBQLParseException {
		String var = name();
		List<String> names = new ArrayList<String>();
		while (accept(LOCAL_NAVIGATION_OP)) {
			names.add(name());
		}
		return makePath(var, names, kind);
	}

	private Expression makePath(String var, List<String> names, PathKind kind) throws EJBQLParseException {
		IdentificationVar identificationVar = new IdentificationVar(var);
		// A bare variable is allowed only where a single-valued path or a CMR path may end.
		if (names.isEmpty()) {
			if (kind == PathKind.CMP || kind == PathKind.COLLECTION) {
				throw error("expected a path from " + var);
			}
			return identificationVar;
		}
		// Every name before the last is a single-valued CMR step. For "o.customer.address.city"
		// read as CMP, the steps are customer and address, and city is the CMP field.
		SingleValuedCMRField[] prefixes = new SingleValuedCMRField[names.size() - 1];
		for (int i = 0; i < prefixes.length; i++) {
			prefixes[i] = new SingleValuedCMRField(names.get(i));
		}
		String last = names.get(names.size() - 1);
		switch (kind) {
		case CMP:
			return new CMPPathExpr(identificationVar, prefixes, new CMPField(last));
		case SINGLE_CMR:
			return new SingleValuedCMRPathExpr(identificationVar, prefixes, new SingleValuedCMRField(last));
		case COLLECTION:
			return new CollectionValuedPathExpr(identificationVar, prefixes, new CollectionValuedCMRField(last));
		default:
			return new SingleValuedPathExpr(identificationVar, prefixes, new SingleValuedField(last));
		}
	}

	/**
	 * Reads the path of an already parsed expression again, as the kind of path the context turns
	 * out to need.
	 */
	private Expression retype(Expression expr, PathKind kind) throws EJBQLParseException {
		// Rebuilt from the field names, because the left side of a condition was parsed before its
		// operator revealed what kind of path it must be.
		if (expr instanceof PathExpression) {
			PathExpression path = (PathExpression) expr;
			List<String> names = new ArrayList<String>();
			for (SingleValuedCMRField f : path.fields) {
				names.add(f.fieldName);
			}
			names.add(path.field.fieldName);
			Expression result = makePath(path.var.varName, names, kind);
			// Keeps the parenthesis mark of the original expression.
			if (path.isEnclosed()) {
				result.setEnclosedByParenthesis();
			}
			return result;
		}
		// A variable or input parameter may stand where a single CMR value is expected; anything
		// else fails.
		if (expr instanceof IdentificationVar && kind == PathKind.SINGLE_CMR) {
			return expr;
		}
		if (expr instanceof InputParam && kind == PathKind.SINGLE_CMR) {
			return expr;
		}
		throw error("expected a path expression");
	}

	// ---------------------------------------------------------------- conditions

	private ConditionalExpr conditionalExpression() throws EJBQLParseException {
		List<ConditionalExpr> terms = new ArrayList<ConditionalExpr>();
		terms.add(conditionalTerm());
		while (accept(OR)) {
			terms.add(conditionalTerm());
		}
		// A single term is returned unwrapped, so no one-element OR node is built. OR binds looser
		// than AND.
		if (terms.size() == 1) {
			return terms.get(0);
		}
		return new ConditionalExprsWithLogicalOperator(ConditionalExprsWithLogicalOperator.OR,
				terms.toArray(ConditionalExpr.dummyArray));
	}

	private ConditionalExpr conditionalTerm() throws EJBQLParseException {
		List<ConditionalExpr> factors = new ArrayList<ConditionalExpr>();
		factors.add(conditionalFactor());
		while (accept(AND)) {
			factors.add(conditionalFactor());
		}
		if (factors.size() == 1) {
			return factors.get(0);
		}
		return new ConditionalExprsWithLogicalOperator(ConditionalExprsWithLogicalOperator.AND,
				factors.toArray(ConditionalExpr.dummyArray));
	}

	private ConditionalExpr conditionalFactor() throws EJBQLParseException {
		boolean not = false;
		// NOT EXISTS is left to simpleCondition so that the negation is set on the ExistsExpr.
		if (at(NOT) && peek(1).kind != EXISTS) {
			pos++;
			not = true;
		}
		ConditionalExpr expr = null;
		if (at(OPEN_PAREN) && !atSubQuery()) {
			// a parenthesized condition, or an arithmetic expression that starts a comparison
			int mark = pos;
			try {
				pos++;
				ConditionalExpr inner = conditionalExpression();
				expect(CLOSE_PAREN);
				if (isConditionEnd()) {
					inner.setEnclosedByParenthesis();
					expr = inner;
				} else {
					pos = mark;
				}
			} catch (EJBQLParseException ex) {
				pos = mark;
			}
		}
		if (expr == null) {
			expr = simpleCondition();
		}
		if (not) {
			expr.setNot(true);
		}
		return expr;
	}

	/**
	 * Tokens that can follow a complete condition.
	 */
	private boolean isConditionEnd() {
		switch (peek().kind) {
		case AND:
		case OR:
		case CLOSE_PAREN:
		case EOF:
		case GROUP:
		case HAVING:
		case ORDER:
		case ORDERBY:
		case SELECTHINT:
		case ORACLEHINT:
			return true;
		default:
			return false;
		}
	}

	private ConditionalExpr simpleCondition() throws EJBQLParseException {
		boolean notExists = at(NOT) && peek(1).kind == EXISTS;
		if (notExists) {
			pos++;
		}
		if (accept(EXISTS)) {
			ExistsExpr exists = new ExistsExpr(subQuery());
			if (notExists) {
				exists.setNot(true);
			}
			return exists;
		}
		if (accept(UNIQUE)) {
			return new UniqueExpr(subQuery());
		}

		// The left side is read as arithmetic; the operator that follows decides how it is
		// retyped.
		Expression left = arithmeticExpression();
		boolean not = accept(NOT);
		switch (peek().kind) {
		case BETWEEN: {
			pos++;
			Expression from = arithmeticExpression();
			expect(AND);
			Expression to = arithmeticExpression();
			// An input parameter bound takes its type from the tested expression.
			typeParams(left, from);
			typeParams(left, to);
			return new BetweenExpr(left, from, to, not);
		}
		case IN: {
			pos++;
			List<Expression> elements = new ArrayList<Expression>();
			// IN takes either a subquery or a list of literals and input parameters.
			if (atSubQuery()) {
				elements.add(subQuery());
			} else {
				expect(OPEN_PAREN);
				do {
					Expression element = inElement();
					typeParams(left, element);
					elements.add(element);
				} while (accept(COMMA));
				expect(CLOSE_PAREN);
			}
			return new InExpr(left, not, elements.toArray(new Expression[elements.size()]));
		}
		case LIKE: {
			pos++;
			// The LIKE target must be a CMP path.
			CMPPathExpr target = (CMPPathExpr) retype(left, PathKind.CMP);
			Expression pattern = likeOperand();
			Expression escape = accept(ESCAPE) ? likeOperand() : null;
			return new LikeExpr(target, not, pattern, escape);
		}
		case MEMBER: {
			pos++;
			// OF is optional.
			accept(OF);
			CollectionValuedPathExpr collection = (CollectionValuedPathExpr) path(PathKind.COLLECTION);
			Expression target = retype(left, PathKind.SINGLE_CMR);
			// A parameter tested for membership is typed as a CMR value of the collection.
			if (target instanceof InputParam) {
				((InputParam) target).setType(InputParam.SINGLE_CMR);
				((InputParam) target).setTypeRefExpr(collection);
			}
			return new CollectionMemberExpr(target, collection, not);
		}
		case IS: {
			// "x NOT IS NULL" is rejected; NOT belongs after IS.
			if (not) {
				throw error("NOT can't come before IS");
			}
			pos++;
			boolean isNot = accept(NOT);
			if (accept(EMPTY)) {
				return new EmptyCollectionComparisonExpr((CollectionValuedPathExpr) retype(left, PathKind.COLLECTION),
						isNot);
			}
			expect(NULL);
			// A parameter tested for null is typed NULL.
			if (left instanceof InputParam) {
				((InputParam) left).setType(InputParam.NULL);
			} else if (!(left instanceof SingleValuedOrInputExpr)) {
				left = retype(left, PathKind.SINGLE_VALUED);
			}
			return new NullComparisonExpr((SingleValuedOrInputExpr) left, isNot);
		}
		default:
			// NOT before a comparison operator is rejected.
			if (not) {
				throw error("expected BETWEEN, IN, LIKE or MEMBER after NOT");
			}
			BinaryOperator oper = comparisonOperator();
			Expression right;
			int quantifier = quantifier();
			// ALL, ANY or SOME forces a subquery on the right; a subquery may also stand without a
			// quantifier.
			if (quantifier != EJBQLSubQuery.QUANTIFIER_NONE || atSubQuery()) {
				EJBQLSubQuery sub = subQuery();
				sub.setQuantifier(quantifier);
				right = sub;
			} else {
				right = arithmeticExpression();
			}
			// Typed both ways, so "?1 = o.age" and "o.age = ?1" both give the parameter its type
			// from the path.
			typeParams(left, right);
			typeParams(right, left);
			return new ComparisonExpr(left, oper, right);
		}
	}

	private BinaryOperator comparisonOperator() throws EJBQLParseException {
		Token t = peek();
		pos++;
		switch (t.kind) {
		case EQUALS: return BinaryOperator.EQUAL;
		case GREATER_THAN: return BinaryOperator.GREATER_THAN;
		case GREATER_THAN_OR_EQ: return BinaryOperator.GREATER_THAN_OR_EQUAL;
		case LESS_THAN: return BinaryOperator.LESS_THAN;
		case LESS_THAN_OR_EQ: return BinaryOperator.LESS_THAN_OR_EQUAL;
		case NOT_EQUAL: return BinaryOperator.NOT_EQUAL;
		default:
			// Steps back so the error points at the offending token.
			pos--;
			throw error("expected a comparison operator");
		}
	}

	private int quantifier() {
		if (accept(ALL))
			return EJBQLSubQuery.QUANTIFIER_ALL;
		if (accept(ANY))
			return EJBQLSubQuery.QUANTIFIER_ANY;
		if (accept(SOME))
			return EJBQLSubQuery.QUANTIFIER_SOME;
		return EJBQLSubQuery.QUANTIFIER_NONE;
	}

	/**
	 * An input parameter compared with a variable, a path, a function or a literal takes its type
	 * from it; any other parameter is bound by the type of the method parameter.
	 */
	private static void typeParams(Expression typeRef, Expression expr) {
		// Other reference expressions leave the parameter as it is.
		if (expr instanceof InputParam && (typeRef instanceof IdentificationVar || typeRef instanceof SingleValuedPathExpr
				|| typeRef instanceof FunctionExpr || typeRef instanceof Literal)) {
			InputParam param = (InputParam) expr;
			param.setType(InputParam.STRING_OR_BOOLEAN_OR_ARITHMETIC_OR_BEAN);
			param.setTypeRefExpr(typeRef);
		}
	}

	/**
	 * IN list elements are limited to literals and input parameters; paths and expressions are
	 * refused.
	 */
	private Expression inElement() throws EJBQLParseException {
		Expression literal = literalOrParam();
		if (literal == null) {
			throw error("expected a literal or an input parameter");
		}
		return literal;
	}

	private Expression likeOperand() throws EJBQLParseException {
		if (at(STRING_LITERAL)) {
			return new StringLiteral(expect(STRING_LITERAL).image);
		}
		if (at(INPUT_PARAM)) {
			InputParam param = inputParam();
			// A LIKE pattern or escape parameter is always typed STRING.
			param.setType(InputParam.STRING);
			return param;
		}
		throw error("expected a string literal or an input parameter");
	}

	// ---------------------------------------------------------------- expressions

	private Expression arithmeticExpression() throws EJBQLParseException {
		Expression first = arithmeticTerm();
		List<BinaryOperation> operations = new ArrayList<BinaryOperation>();
		while (at(PLUS) || at(MINUS)) {
			// Operations are kept in a flat, left-to-right list. "a - b + c" gives a with
			// [SUBTRACT b, ADD c].
			BinaryOperator oper = accept(PLUS) ? BinaryOperator.ADD : next(BinaryOperator.SUBTRACT);
			operations.add(new BinaryOperation(oper, arithmeticTerm()));
		}
		return operations.isEmpty() ? first
				: new BinaryOperationExpr(first, operations.toArray(new BinaryOperation[operations.size()]));
	}

	private Expression arithmeticTerm() throws EJBQLParseException {
		Expression first = arithmeticFactor();
		List<BinaryOperation> operations = new ArrayList<BinaryOperation>();
		while (at(TIMES) || at(DIVIDE)) {
			BinaryOperator oper = accept(TIMES) ? BinaryOperator.MULTIPLY : next(BinaryOperator.DIVIDE);
			operations.add(new BinaryOperation(oper, arithmeticFactor()));
		}
		return operations.isEmpty() ? first
				: new BinaryOperationExpr(first, operations.toArray(new BinaryOperation[operations.size()]));
	}

	/**
	 * Consumes the operator token that at() has already matched.
	 */
	private BinaryOperator next(BinaryOperator oper) {
		pos++;
		return oper;
	}

	private Expression arithmeticFactor() throws EJBQLParseException {
		// A sign applies only to the following primary, so "-a * b" is (-a) * b.
		if (accept(PLUS)) {
			return new UnaryExpr(UnaryOperator.PLUS, arithmeticPrimary());
		}
		if (accept(MINUS)) {
			return new UnaryExpr(UnaryOperator.MINUS, arithmeticPrimary());
		}
		return arithmeticPrimary();
	}

	private Expression arithmeticPrimary() throws EJBQLParseException {
		Expression literal = literalOrParam();
		if (literal != null) {
			return literal;
		}
		Token t = peek();
		switch (t.kind) {
		case OPEN_PAREN: {
			if (atSubQuery()) {
				return subQuery();
			}
			pos++;
			Expression inner = arithmeticExpression();
			expect(CLOSE_PAREN);
			// The mark carries the parentheses into the generated SQL.
			inner.setEnclosedByParenthesis();
			return inner;
		}
		case LENGTH:
			return unaryFunction(UnaryOperator.LENGTH);
		case ABS:
			return unaryFunction(UnaryOperator.ABS);
		case SQRT:
			return unaryFunction(UnaryOperator.SQRT);
		case MOD: {
			pos++;
			expect(OPEN_PAREN);
			Expression a = arithmeticExpression();
			expect(COMMA);
			Expression b = arithmeticExpression();
			expect(CLOSE_PAREN);
			return new ModFunc(a, b);
		}
		case CONCAT: {
			pos++;
			expect(OPEN_PAREN);
			Expression a = arithmeticExpression();
			expect(COMMA);
			Expression b = arithmeticExpression();
			expect(CLOSE_PAREN);
			return new ConcatFunc(a, b);
		}
		case SUBSTRING: {
			pos++;
			expect(OPEN_PAREN);
			Expression a = arithmeticExpression();
			expect(COMMA);
			Expression b = arithmeticExpression();
			expect(COMMA);
			Expression c = arithmeticExpression();
			expect(CLOSE_PAREN);
			return new SubstringFunc(a, b, c);
		}
		case LOCATE: {
			pos++;
			expect(OPEN_PAREN);
			Expression a = arithmeticExpression();
			expect(COMMA);
			Expression b = arithmeticExpression();
			// The start position is optional.
			Expression c = accept(COMMA) ? arithmeticExpression() : null;
			expect(CLOSE_PAREN);
			return new LocateFunc(a, b, c);
		}
		case AVG:
		case MAX:
		case MIN:
		case SUM:
		case COUNT:
			return aggregate();
		default:
			// Any other token is read as a path; name() throws if it can't start one.
			return path(PathKind.SINGLE_VALUED);
		}
	}

	private Expression unaryFunction(UnaryOperator oper) throws EJBQLParseException {
		pos++;
		expect(OPEN_PAREN);
		Expression expr = arithmeticExpression();
		expect(CLOSE_PAREN);
		return new UnaryArithmeticFunc(expr, oper);
	}

	/**
	 * Reads a literal or an input parameter; null when the next token is neither.
	 */
	private Expression literalOrParam() throws EJBQLParseException {
		Token t = peek();
		switch (t.kind) {
		case STRING_LITERAL:
			pos++;
			return new StringLiteral(t.image);
		case INTEGER_LITERAL:
			pos++;
			return integerLiteral(t.image);
		case FP_LITERAL:
			pos++;
			return floatingLiteral(t.image);
		case TRUE:
			pos++;
			return new BooleanLiteral(true);
		case FALSE:
			pos++;
			return new BooleanLiteral(false);
		case INPUT_PARAM:
			return inputParam();
		default:
			return null;
		}
	}

	private InputParam inputParam() throws EJBQLParseException {
		Token t = expect(INPUT_PARAM);
		// "?12" gives parameter number 12.
		return new InputParam(Integer.parseInt(t.image.substring(1)));
	}

	private Expression integerLiteral(String image) throws EJBQLParseException {
		boolean isLong = image.endsWith("l") || image.endsWith("L");
		String digits = isLong ? image.substring(0, image.length() - 1) : image;
		try {
			long value;
			if (digits.startsWith("0x") || digits.startsWith("0X")) {
				value = Long.parseLong(digits.substring(2), 16);
			} else if (digits.length() > 1 && digits.startsWith("0")) {
				value = Long.parseLong(digits, 8);
			} else {
				value = Long.parseLong(digits);
			}
			// A value fits an int only without an L suffix. A negative sign is a separate unary
			// operator, so "-2147483648" has the literal 2147483648 and becomes a long.
			if (!isLong && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				return new IntegerNumericLiteral((int) value);
			}
			return new LongNumericLiteral(value);
		} catch (NumberFormatException ex) {
			throw new EJBQLParseException("Invalid number " + image + " in: " + ql, ex);
		}
	}

	private Expression floatingLiteral(String image) throws EJBQLParseException {
		try {
			// An f/F suffix gives a float; anything else, including a d/D suffix, gives a double.
			// "1e" is tokenized but fails here.
			if (image.endsWith("f") || image.endsWith("F")) {
				return new FloatNumericLiteral(Float.parseFloat(image));
			}
			return new DoubleNumericLiteral(Double.parseDouble(image));
		} catch (NumberFormatException ex) {
			throw new EJBQLParseException("Invalid number " + image + " in: " + ql, ex);
		}
	}
}
