/*
 * A positional query input parameter. Its type comes in order from an assigned Java class, a
 * paramType code, or a referenced expression whose type it borrows. Being bean-typed follows from
 * the SINGLE_CMR code or from the referenced expression.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class InputParam extends Expression implements SingleValuedOrInputExpr {

    /**
     * Parameter position as written in the query.
     */
    public int index;

    public int paramType;

    /**
     * Expression whose type stands in for this parameter when paramType gives none.
     */
    public Expression correspondingTypeRef;


    /**
     * A String class here overrides every other type source in getType.
     */
    private Class inputClass;

    /**
     * paramType codes, numbered apart from Expression.TYPE_*; for example, STRING is 3 here but
     * TYPE_STRING is 0.
     */
    public static final int NULL = 0;
    public static final int SINGLE_CMR = 1;

    public static final int STRING = 3;
    public static final int ARITHMETIC = 4;
    public final static int STRING_OR_BOOLEAN_OR_ARITHMETIC_OR_BEAN = 5;
    public final static int INTEGER = 6;
    public final static int DOUBLE = 7;
    public final static int STRING_OR_ARITHMETIC = 8;

    public InputParam(int i) {
        this.index = i;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitInputParam(this);
    }

    public void setType(int type) {
        this.paramType = type;
    }

    public void setTypeRefExpr(Expression typeRef) {
        this.correspondingTypeRef = typeRef;
    }

    public Expression getTypeRefExpr() {
        return correspondingTypeRef;
    }

    /**
     * SINGLE_CMR is checked first; without a reference expression, every other code reports false.
     */
    public boolean isBeanType() {
        if (paramType == SINGLE_CMR)
            return true;
        else if (correspondingTypeRef != null)
            return correspondingTypeRef.isBeanType();
        else
            return false;
    }


    /**
     * For example, INTEGER with inputClass String gives TYPE_STRING, INTEGER alone gives TYPE_INT,
     * and STRING_OR_ARITHMETIC with an integer literal as reference gives TYPE_INT. NULL with no
     * reference gives TYPE_UNKNOWN.
     */
    public int getType() {

        if (inputClass != null && inputClass == String.class)
            return Expression.TYPE_STRING;

        switch (paramType) {
            case SINGLE_CMR:
                return Expression.TYPE_BEAN;
            case STRING:
                return Expression.TYPE_STRING;
            case ARITHMETIC:
                return Expression.TYPE_ARITHMETIC;
            case INTEGER:
                return Expression.TYPE_INT;
            case DOUBLE:
                return Expression.TYPE_DOUBLE;
            default:
                if (correspondingTypeRef != null) return correspondingTypeRef.getType();
        }
        return Expression.TYPE_UNKNOWN;
    }

    public void setCorrespondingParamClass(Class inputClass) {
        this.inputClass = inputClass;
    }

    public Class getCorrespondingParamClass() {
        return inputClass;
    }

}
