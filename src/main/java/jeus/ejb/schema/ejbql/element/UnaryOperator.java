/*
 * Fixed set of five unary operators, each a constant built from a private code and identified by
 * its text form typeString. Two operators are equal when their typeString values match.
 */
package jeus.ejb.schema.ejbql.element;

public class UnaryOperator {
    /**
     * Private codes used only to choose the text in the constructor.
     */
    private static final int plus =0;
    private static final int minus =1;
    private static final int length =2;
    private static final int abs =3;
    private static final int sqrt =4;

    public static final UnaryOperator PLUS = new UnaryOperator(plus);
    public static final UnaryOperator MINUS = new UnaryOperator(minus);
    public static final UnaryOperator LENGTH = new UnaryOperator(length);
    public static final UnaryOperator ABS = new UnaryOperator(abs);
    public static final UnaryOperator SQRT = new UnaryOperator(sqrt);

    public String typeString;

    private UnaryOperator(int type) {
        // There is no default branch, so a code outside 0 to 4 leaves typeString null.
        switch(type) {
            case plus:
                typeString = "+";
                break;
            case minus:
                typeString = "-";
                break;
            case length:
                typeString = "LENGTH";
                break;
            case abs:
                typeString = "ABS";
                break;
            case sqrt:
                typeString = "SQRT";
        }
    }

    /**
     * The same instance is equal at once; otherwise the text is compared, so LENGTH equals LENGTH
     * but not ABS.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof UnaryOperator)
            return typeString.equals(((UnaryOperator)obj).typeString);
        else
            return false;
    }
}
