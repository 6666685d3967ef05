/*
 * Base for typed expression nodes: subclasses supply a TYPE_* code through getType, and this class
 * maps that code to a Java class. It also tracks whether the expression was written inside
 * parentheses. Defaults report not bean-typed, no compound primary key and no contained path, and
 * subclasses override these as needed.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class Expression extends EJBQLElement {


    /**
     * Shared empty array, the kind usually passed to toArray to get an Expression[] result.
     */
    public final static Expression[] dummyArray = new Expression[0];

    /**
     * Set once by setEnclosedByParenthesis; there is no way to clear it.
     */
    private boolean isEnclosed;

    public final static int TYPE_STRING = 0;
    public final static int TYPE_BOOLEAN = 1;
    public final static int TYPE_DATETIME = 2;
    public final static int TYPE_BEAN = 3;
    public final static int TYPE_ARITHMETIC = 4;
    public final static int TYPE_UNKNOWN = 5;
    public final static int TYPE_INT = 6;
    public final static int TYPE_BIG_INT = 7;
    public final static int TYPE_FLOAT = 8;
    public final static int TYPE_DOUBLE = 9;

    public void setEnclosedByParenthesis() {
        isEnclosed = true;
    }

    public boolean isEnclosed() {
        return isEnclosed;
    }

    public boolean isBeanType() {
        return false;
    }

    public abstract int getType();


    public boolean isCompoundPrimaryKey() {
        return false;
    }


    /**
     * Several codes share a class: TYPE_ARITHMETIC and TYPE_INT both give int.class, and
     * TYPE_BEAN, TYPE_UNKNOWN and any unlisted code give Object.class.
     */
    public Class getCorrespondingJavaClassType() {
        switch (this.getType()) {
            case Expression.TYPE_STRING:
                return java.lang.String.class;
            case Expression.TYPE_BOOLEAN:
                return boolean.class;
            case Expression.TYPE_DATETIME:
                return java.sql.Date.class;
            case Expression.TYPE_BEAN:
                return java.lang.Object.class;
            case Expression.TYPE_ARITHMETIC:
                return int.class;
            case Expression.TYPE_INT:
                return int.class;
            case Expression.TYPE_BIG_INT:
                return java.math.BigInteger.class;
            case Expression.TYPE_FLOAT:
                return float.class;
            case Expression.TYPE_DOUBLE:
                return double.class;
            default:
                return java.lang.Object.class;
        }
    }

    /**
     * Default answer for nodes that cannot contain a path; IdentificationVar overrides it to check
     * primary-key columns.
     */
    public boolean containsExpression(CMPPathExpr expression) {
        return false;
    }

}
