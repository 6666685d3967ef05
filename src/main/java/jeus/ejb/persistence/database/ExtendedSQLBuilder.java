/*
 * Builds a parenthesized SQL condition that compares pairs of qualified columns, such as "( E.id =
 * ? AND E.name = ? ) ". Columns go to the left list until setRight switches every later call to
 * the right list. setTableReferenceForColumns sets the table prefix for whichever side is active,
 * and addQuestionsToRight gives the right side one "? " per left column. getSQL pairs the i-th
 * left and right entries with the stored operator, so the right list must be at least as long as
 * the left.
 */
package jeus.ejb.persistence.database;

import java.util.ArrayList;

import jeus.ejb.schema.EJBSQLGeneratorException;

public class ExtendedSQLBuilder extends SQLBuilder {
    String leftTableName;
    String rightTableName;
    ArrayList leftTableColumns = new ArrayList();
    ArrayList rightTableColumns = new ArrayList();

    boolean isRight;

    /**
     * Gives the clone its own column lists, so columns added to one builder afterwards do not show
     * up in the other.
     */
    public Object clone() {
        ExtendedSQLBuilder builder = (ExtendedSQLBuilder) super.clone();
        builder.leftTableColumns = (ArrayList) leftTableColumns.clone();
        builder.rightTableColumns = (ArrayList) rightTableColumns.clone();
        return builder;
    }

    protected ExtendedSQLBuilder() {
    }

    public void setTableReferenceForColumns(String lastPathTableReference) {
        if (isRight)
            rightTableName = lastPathTableReference;
        else
            leftTableName = lastPathTableReference;
    }

    public void addColumnNameFollowingTableRef(String columnName) {
        numElement[currentDepth]++;
        if (isRight)
            rightTableColumns.add(rightTableName + "." + columnName + " ");
        else
            leftTableColumns.add(leftTableName + "." + columnName + " ");
    }

    public void addQuestionsToRight() {
        for (int i = 0; i < leftTableColumns.size(); i++) {
            rightTableColumns.add("? ");
        }
    }

    private String oper;

    public void setOperator(String oper) {
        this.oper = oper;
    }

    /**
     * Appends to generatedSQL rather than resetting it. The operator goes in exactly as given, so
     * its spacing is up to the caller. Example: left ["E.id ", "E.name "], right ["? ", "? "] and
     * operator "= " give "( E.id = ? AND E.name = ? ) ".
     */
    public String getSQL() {
        generatedSQL.append("( ");
        for (int i = 0; i < leftTableColumns.size(); i++) {
            if (i > 0)
                generatedSQL.append("AND ");
            generatedSQL.append(leftTableColumns.get(i)).append(oper).append(rightTableColumns.get(i));
        }
        generatedSQL.append(") ");
        return generatedSQL.toString();
    }

    public void setRight() {
        isRight = true;
    }

    /**
     * The vendor argument is not consulted; every call returns a fresh builder.
     */
    public static SQLBuilder createSQLBuilder(String dbVendor) throws EJBSQLGeneratorException {
        return new ExtendedSQLBuilder();
    }
}
