/*
 * Fixed set of comparison and arithmetic operators, each a singleton constant carrying its SQL
 * text in typeString. The constructor is private, so the ten constants are the only instances and
 * operators can be compared by reference.
 */
package jeus.ejb.schema.ejbql.element;

public class BinaryOperator {

	/**
	 * Picks the operator text with one space on each side, so operands can be joined by plain
	 * concatenation: "a" + GREATER_THAN.typeString + "b" gives "a > b". A code outside 0–9 matches
	 * no case and leaves typeString null.
	 */
	private BinaryOperator(final int pType) {
		final int type = pType;
		switch (type) {
		case BinaryOperator.eq:
			typeString = " = ";
			break;
		case BinaryOperator.gt:
			typeString = " > ";
			break;
		case BinaryOperator.ge:
			typeString = " >= ";
			break;
		case BinaryOperator.lt:
			typeString = " < ";
			break;
		case BinaryOperator.le:
			typeString = " <= ";
			break;
		case BinaryOperator.ne:
			typeString = " <> ";
			break;
		case BinaryOperator.add:
			typeString = " + ";
			break;
		case BinaryOperator.sub:
			typeString = " - ";
			break;
		case BinaryOperator.mul:
			typeString = " * ";
			break;
		case BinaryOperator.div:
			typeString = " / ";
			break;
		}
	}

	/**
	 * Private codes that only select the text in the constructor: 0–5 are comparisons and 6–9 are
	 * arithmetic.
	 */
	private static final int eq = 0;
	private static final int gt = 1;
	private static final int ge = 2;
	private static final int lt = 3;
	private static final int le = 4;
	private static final int ne = 5;
	private static final int add = 6;
	private static final int sub = 7;
	private static final int mul = 8;
	private static final int div = 9;

	/**
	 * The int codes are compile-time constants, so they are already usable when these instances
	 * are built during class initialization.
	 */
	public static final BinaryOperator EQUAL = new BinaryOperator(BinaryOperator.eq);
	public static final BinaryOperator GREATER_THAN = new BinaryOperator(BinaryOperator.gt);
	public static final BinaryOperator GREATER_THAN_OR_EQUAL = new BinaryOperator(BinaryOperator.ge);
	public static final BinaryOperator LESS_THAN = new BinaryOperator(BinaryOperator.lt);
	public static final BinaryOperator LESS_THAN_OR_EQUAL = new BinaryOperator(BinaryOperator.le);
	public static final BinaryOperator NOT_EQUAL = new BinaryOperator(BinaryOperator.ne);

	public static final BinaryOperator ADD = new BinaryOperator(BinaryOperator.add);
	public static final BinaryOperator SUBTRACT = new BinaryOperator(BinaryOperator.sub);
	public static final BinaryOperator MULTIPLY = new BinaryOperator(BinaryOperator.mul);
	public static final BinaryOperator DIVIDE = new BinaryOperator(BinaryOperator.div);

	private int type;

	/**
	 * Public and writable; holds the padded operator text set by the constructor.
	 */
	public String typeString;

}
