/*
 * Builds SQL text step by step in a StringBuffer, driven by a caller that issues begin, add and
 * finish calls while walking a statement or query. An init method starts each statement: it resets
 * the nesting state and seeds the buffer with the leading keyword. After that, begin methods open
 * a nesting level, add methods append items, and finish methods close the level. A per-depth
 * element counter decides whether an item needs a leading separator, so the first item at a level
 * gets none and later ones get ", ", " AND " or "OR ". The static factory picks a vendor subclass,
 * while the separator flag, the mark/reset snapshot and the shared common WHERE text let callers
 * steer output between calls.
 */
package jeus.ejb.persistence.database;

import java.util.AbstractList;
import java.util.ArrayList;

import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.FieldRW;
import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.util.message.JeusMessage_EJB11;

/**
 * SQLBuilder is utility class for making an SQL clause. It can make CREATE,SELECT,INSERT,UPDATE,DELETE,DROP SQL clause.
 */
public class SQLBuilder implements Cloneable {

    /**
     * Prebuilt " WHERE col = ? ..." text that addCommonWhereClause reuses; it starts empty, so
     * appending it before setCommonWhereClause adds nothing.
     */
    StringBuffer commonWhereClause = new StringBuffer();
    /**
     * Null until one of the init methods runs; every append method needs it set first, and getSQL
     * returns its current text.
     */
    StringBuffer generatedSQL;

    /**
     * Last name given to setTableName or setTableReferenceForColumns; it becomes the "pk_"
     * constraint suffix and the prefix used by addColumnNameFollowingTableRef.
     */
    String tableName;
    /**
     * Count of items appended at each nesting depth, indexed by currentDepth; separators depend
     * only on zero versus nonzero, while getCurrentElement exposes the raw count.
     */
    int[] numElement;
    /**
     * Current nesting level; stackUp raises it, the finish methods lower it, and initialize sets
     * it back to 0.
     */
    int currentDepth;
    /**
     * Text captured by mark and restored by reset, together with markedDepth and markedNumElement.
     */
    String markedSQL;
    int markedDepth;
    /**
     * Count left at a depth from its previous use, saved by stackUp just before it zeroes that
     * slot; addQuestionValues reads it to emit one "?" per column of a list that was just closed.
     */
    int prevNumElement;
    /**
     * Length of numElement; stackUp indexes currentDepth after raising it with no bound check, so
     * nesting past depth 9 throws ArrayIndexOutOfBoundsException.
     */
    static final int TOTAL_DEPTH = 10;

    private int markedNumElement;
    private boolean marked;
    /**
     * Cleared by beginFunc and set by finishFunc; while false, addColumnNameFollowingTableRef,
     * addSetColumn(String) and addLiteral skip the ", ", and the afterXxxFuncParam methods
     * separate function arguments instead.
     */
    boolean isNeedSeperator = true;
    /**
     * Set by initialize and never cleared in this class, so it shows whether any statement has
     * been started on this builder.
     */
    private boolean isInitialized;

    /**
     * Instances come from createSQLBuilder or from subclasses; every field except
     * commonWhereClause stays unset until an init method runs.
     */
    protected SQLBuilder() {
    }

    /********************************************************************************
     * This function takes the SQL clause of another builder and appends it into this clause.
     * @param _tempSQLBuilder
     * @return this builder
     ********************************************************************************/
    public SQLBuilder merge(SQLBuilder _tempSQLBuilder) {
        // Only the text is appended; the other builder's depth and counters are not merged, so
        // later separator decisions here ignore what the merged text contained.
        generatedSQL.append(_tempSQLBuilder.generatedSQL);
        return this;
    }

    /********************************************************************************
     * This function takes a substring and appends it into original SQL clause.
     * @param _substring
     * @return this builder
     ********************************************************************************/

    public SQLBuilder merge(String _substring) {
        // Raw text, appended with no separator and no counter change.
        generatedSQL.append(_substring);
        return this;
    }

    /********************************************************************************
     * Initializes original SQL clause to make SQL code.
     * 
     ********************************************************************************/
    protected void initialize() {
        isInitialized = true;
        currentDepth = 0;
        // A new array replaces the old one, so clones and earlier snapshots keep their own counts.
        numElement = new int[TOTAL_DEPTH];
        for (int i = 0; i < TOTAL_DEPTH; i++) {
            numElement[i] = 0;
        }
        // Drops any earlier mark, so reset does nothing until mark is called again for this
        // statement.
        marked = false;
    }

    public void initEmpty() {
        initialize();
        // Starts with an empty buffer, for fragments such as condition text that a caller later
        // reads with getSQL or passes to merge.
        generatedSQL = new StringBuffer();
    }

    public void addAsteriskToListIfNeeded() {
        // For a select list: if no item was added at the current depth, "* " is emitted so the
        // statement still has a projection.
        if (numElement[currentDepth] == 0) {
            generatedSQL.append("* ");
        }
    }

    public void setCommonWhereClause(ArrayList commonFieldRWs) {
        // Replaces any earlier text. Example: columns A and B give " WHERE A = ?  AND B = ? "; an
        // empty list leaves only " WHERE ".
        commonWhereClause = new StringBuffer(" WHERE ");
        for (int i = 0; i < commonFieldRWs.size(); i++) {
            // No AND if this is the first element
            if (i > 0) {
                commonWhereClause.append(" AND ");
            }
            // Each element must be a CMPFieldRW, or the cast throws ClassCastException.
            commonWhereClause.append(((CMPFieldRW) commonFieldRWs.get(i)).getColName()).append(" = ? ");
        }
    }

    /********************************************************************************
     * Starts a CREATE TABLE statement.
     * 
     ********************************************************************************/
    public void initCreateTableSQL() {
        initialize();
        // After "CREATE TABLE " come setTableName, beginColumnDeclaration, the column
        // declarations, an optional primary-key constraint and finishColumnDeclaration.
        generatedSQL = new StringBuffer("CREATE TABLE ");
    }

    /********************************************************************************
     * Sets a tableName as a name of a table.
     * @param tableName
     ********************************************************************************/
    public void setTableName(String tableName) {
        // Counting the table means a second call at the same depth, as in a FROM list, gives "A ,
        // B ".
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(tableName).append(" ");
        // Kept for beginPrimaryKeyConstraint and addColumnNameFollowingTableRef.
        this.tableName = tableName;
    }

    public void beginColumnDeclaration() {
        beginParenthesis();
    }

    /********************************************************************************
     * Appends ( in original SQL clause.
     * 
     ********************************************************************************/
    public void beginParenthesis() {
        // The group counts as one item of the enclosing level before the level is raised, so a
        // later sibling at that level gets a separator.
        numElement[currentDepth]++;
        stackUp();
        generatedSQL.append("( ");
    }

    /********************************************************************************
     * Moves one depth deeper, saves the old element count of that depth in prevNumElement
     * and resets it to 0.
     * 
     ********************************************************************************/
    private void stackUp() {
        currentDepth++;
        // The old count survives only in prevNumElement, which every stackUp overwrites; the slot
        // is then zeroed so the new group's first item gets no separator.
        prevNumElement = numElement[currentDepth];
        numElement[currentDepth] = 0;
    }

    /********************************************************************************
     * Create a part of a CREATE TABLE query.<BR/> ex) if this is called with colName==PK, colType==INT,<BR/> it creates<BR/>"PK INT "<BR/>
     * (preceded by ", " if it is not the first element) and add this to generatedSQL.
     * @param colName
     * @param colType
     ********************************************************************************/
    public void addColumnDeclaration(String colName, String colType) {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        // The trailing space lets addNotNullConstraint follow directly, as in "PK INT  NOT NULL ".
        generatedSQL.append(colName).append(" ").append(colType).append(" ");
    }

    /********************************************************************************
     * Appends a text " NOT NULL " to generatedSQL.
     * 
     ********************************************************************************/
    public void addNotNullConstraint() {
        generatedSQL.append(" NOT NULL ");
    }

    public static SQLBuilder createSQLBuilder(String dbVendor) throws EJBSQLGeneratorException {
        // Vendor names match exactly and case-sensitively; "tibero" shares the Oracle builder and
        // "derby" the Cloudscape one, and a null name throws NullPointerException here.
        if (dbVendor.equals("oracle") || dbVendor.equals("tibero")) {
            return new OracleSQLBuilder();
        }
        else if (dbVendor.equals("sybase")) {
            return new SybaseSQLBuilder();
        }
        else if (dbVendor.equals("mssql")) {
            return new MSSqlSQLBuilder();
        }
        else if (dbVendor.equals("db2")) {
            return new DB2SQLBuilder();
        }
        else if (dbVendor.equals("cloudscape") || dbVendor.equals("derby")) {
            return new CloudscapeSQLBuilder();
        }
        else if (dbVendor.equals("informix")) {
            return new InformixSQLBuilder();
        }
        else if (dbVendor.equals("mysql") || dbVendor.equals("hsql")) {
            // MySQL and HSQL use this base class without vendor overrides.
            return new SQLBuilder();
        }
        else {
            // Any other name fails, with the vendor name passed to the message.
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7126, dbVendor);
        }
    }

    public void beginPrimaryKeyConstraint() {
        // Adds ", " after earlier column declarations but does not count itself, then opens a
        // level for the key columns that finishPrimaryKeyConstraint closes. Example: table T with
        // key PK gives ", CONSTRAINT pk_T PRIMARY KEY ( PK ) ".
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        stackUp();
        generatedSQL.append("CONSTRAINT ").append("pk_").append(tableName).append(" PRIMARY KEY ( ");
    }

    public void addColumnName(String colName) {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(colName).append(" ");

    }

    public void addColumnNameFollowingTableRef(String colName) {
        // No comma is added inside a function; each name is qualified with tableName, so tableName
        // "e" and column ID give "e.ID ".
        if (numElement[currentDepth] > 0 && isNeedSeperator) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(tableName).append(".").append(colName).append(" ");

    }

    public void finishPrimaryKeyConstraint() {
        finishParenthesis();
    }

    /********************************************************************************
     * Appends ")" and decreases current depth of depth tree.
     * 
     ********************************************************************************/
    public void finishParenthesis() {
        // Depth drops before ") " is written; the count of the closed level stays in numElement
        // until the next stackUp moves it into prevNumElement.
        currentDepth--;
        generatedSQL.append(") ");
    }

    public void finishColumnDeclaration() {
        finishParenthesis();
    }

    public String getSQL() {
        return generatedSQL.toString();
    }

    /********************************************************************************
     * Starts a DROP TABLE statement.
     * 
     ********************************************************************************/
    public void initDeleteTableSQL() {
        initialize();
        // Followed by setTableName to name the table.
        generatedSQL = new StringBuffer("DROP TABLE ");
    }

    /********************************************************************************
     * Starts an "INSERT INTO " statement.
     * 
     ********************************************************************************/
    public void initInsertSQL() {
        initialize();
        // Typical order: setTableName, beginColumnName, the column names, finishColumnName,
        // beginValues, addQuestionValues, finishValues.
        generatedSQL = new StringBuffer("INSERT INTO ");
    }

    /********************************************************************************
     * Appends "(" to generatedSQL at the beginning of column names list.
     * 
     ********************************************************************************/
    public void beginColumnName() {
        beginParenthesis();
    }

    /********************************************************************************
     * Appends column names into original SQL clause. It provides easy made of "INSERT INTO ".
     * @param fieldRW
     ********************************************************************************/
    public void addColumnNameByFieldRW(FieldRW[] fieldRW) {
        String colNames[];
        String colName;
        for (int i = 0; i < fieldRW.length; i++) {
            // One field may map to several columns; each column becomes its own list item, and
            // items are separated by " , ".
            colNames = fieldRW[i].getColNames();
            for (int j = 0; j < colNames.length; j++) {
                colName = colNames[j];
                if (numElement[currentDepth] > 0) {
                    generatedSQL.append(" , ");
                }
                numElement[currentDepth]++;
                generatedSQL.append(colName).append(" ");
            }
        }
    }

    /********************************************************************************
     * Appends a columnNameList in to a generatedSQL.
     * @param columnNameList
     ********************************************************************************/
    public void addColumnName(AbstractList columnNameList) {
        for (int i = 0; i < columnNameList.size(); i++) {
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(" , ");
            }
            numElement[currentDepth]++;
            // Each element is appended through StringBuffer.append(Object), that is, as its
            // toString text.
            generatedSQL.append(columnNameList.get(i)).append(" ");
        }
    }

    public void addColumnName(String columnNames[]) {
        for (int i = 0; i < columnNames.length; i++) {
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(" , ");
            }
            numElement[currentDepth]++;
            generatedSQL.append(columnNames[i]).append(" ");
        }
    }

    /********************************************************************************
     * Adds columns into the list of INSERT query.
     * @param fieldRWList
     ********************************************************************************/
    public void addColumnNameByFieldRW(ArrayList fieldRWList) {
        String colName;
        CMPFieldRW crw;
        for (int i = 0; i < fieldRWList.size(); i++) {
            // Each element must be a CMPFieldRW, and only its single getColName column is added,
            // unlike the FieldRW[] overload, which expands getColNames.
            crw = (CMPFieldRW) fieldRWList.get(i);
            colName = crw.getColName();
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(", ");
            }
            numElement[currentDepth]++;
            generatedSQL.append(colName).append(" ");

        }

    }

    /********************************************************************************
     * Appends ")" to original SQL clause.
     * 
     ********************************************************************************/
    public void finishColumnName() {
        finishParenthesis();
    }

    /********************************************************************************
     * Begins the VALUES list of an INSERT query.
     * 
     ********************************************************************************/
    public void beginValues() {
        // Unlike beginColumnName, the VALUES group is not counted at the outer level; stackUp
        // saves the count left by the column list in prevNumElement.
        stackUp();
        generatedSQL.append("VALUES ( ");
    }

    /********************************************************************************
     * Repeat a given value repeatNum times.
     * @param repeatNum
     * @param value
     ********************************************************************************/
    public void addValueList(int repeatNum, String value) {
        // Example: repeatNum 3 and value "?" give "?,  ?,  ?" with no trailing space; a repeatNum
        // of 0 or less adds nothing.
        for (int i = 0; i < repeatNum; i++) {
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(",  ");
            }
            generatedSQL.append(value);
            numElement[currentDepth]++;
        }
    }

    public void finishValues() {
        finishParenthesis();
    }

    public void initSelectSQL() {
        initialize();
        // Followed by optional addSelectHint or addDistinct, then the select items, then
        // beginFromClause.
        generatedSQL = new StringBuffer("SELECT ");
    }

    public void beginFromClause() {
        // Opens a level so that tables added by setTableName or addTableName are comma-separated;
        // finishFromClause closes it without writing text.
        stackUp();
        generatedSQL.append("FROM ");
    }

    public void addCommonWhereClause() {
        // Appends the text set by setCommonWhereClause, or nothing if it was never set.
        generatedSQL.append(commonWhereClause);
    }

    public void addForUpdate() {
        generatedSQL.append("FOR UPDATE");
    }

    public void initDeleteSQL() {
        initialize();
        generatedSQL = new StringBuffer("DELETE FROM ");
    }

    public void beginWhereClause() {
        // Conditions inside are joined by addWhereQuestion or by the AND/OR begin methods;
        // finishWhereClause only lowers the depth.
        stackUp();
        generatedSQL.append("WHERE ");
    }

    public void addWhereQuestion(AbstractList pkColumnNameList) {
        for (int j = 0; j < pkColumnNameList.size(); j++) {
            // Example: names A and B give "A = ? AND B = ?", with no trailing space after the last
            // "?".
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(" AND ");
            }
            generatedSQL.append(pkColumnNameList.get(j)).append(" = ?");
            numElement[currentDepth]++;
        }
    }

    public void addWhereQuestion(String pkColumnNameList[]) {
        for (int j = 0; j < pkColumnNameList.length; j++) {
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(" AND ");
            }
            generatedSQL.append(pkColumnNameList[j]).append(" = ?");
            numElement[currentDepth]++;
        }
    }

    public void initUpdateSQL() {
        initialize();
        // Followed by setTableName, beginSetClause, the set columns, finishSetClause and the WHERE
        // clause.
        generatedSQL = new StringBuffer("UPDATE ");
    }

    public void beginSetClause() {
        stackUp();
        generatedSQL.append("SET ");
    }

    public void addSetColumn(String columnName) {
        // No comma is added inside a function; two columns give "A = ? , B = ? ".
        if ((numElement[currentDepth] > 0) && (isNeedSeperator == true)) { 
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(columnName).append(" = ? ");
    }

    public void addSetColumn(String columnNames[]) {
        for (int i = 0; i < columnNames.length; i++) {
            if (numElement[currentDepth] > 0) {
                generatedSQL.append(", ");
            }
            numElement[currentDepth]++;
            generatedSQL.append(columnNames[i]).append(" = ? ");
        }
    }

    public void addQuestionValues() {
        // Relies on beginValues running right after finishColumnName. Example: three columns
        // closed at depth 1, then beginValues stacks back up to depth 1, so prevNumElement is 3
        // and this writes "? , ? , ? ". Any other stackUp in between changes the count used.
        for (int i = 0; i < prevNumElement; i++) {

            if (i > 0) {
                generatedSQL.append(", ");
            }
            generatedSQL.append("? ");
        }

    }

    public void mark() {
        // The snapshot holds only the current depth's count and the text; counts at other depths
        // are not saved.
        markedDepth = currentDepth;
        markedNumElement = numElement[currentDepth];
        markedSQL = generatedSQL.toString();
        marked = true;
    }

    public void reset() {
        // Does nothing if mark has not been called since the last initialize; the mark stays set,
        // so reset can return to the same point more than once.
        if (marked) {
            currentDepth = markedDepth;
            numElement[currentDepth] = markedNumElement;
            // A new buffer is built from the saved text, which discards everything appended after
            // mark.
            generatedSQL = new StringBuffer(markedSQL);
        }
    }

    public void addString(String str) {
        // Always counted and never preceded by a separator; the caller supplies any punctuation.
        numElement[currentDepth]++;
        generatedSQL.append(str).append(" ");
    }

    public void finishFromClause() {
        // Writes no text; it only lowers the depth opened by beginFromClause.
        currentDepth--;
    }

    public void finishSetClause() {
        currentDepth--;
    }

    public void finishWhereClause() {
        currentDepth--;
    }

    /********************************************************************************
     * Returns current element number. This used when user defines an array to get elements of result set.
     * 
     ********************************************************************************/
    public int getCurrentElement() {
        // The count includes groups counted by beginParenthesis and the extra counts added by the
        // AND/OR and GROUP BY/HAVING begin methods.
        return (numElement[currentDepth]);
    }

    /********************************************************************************
     * Returns cloned object of this instance.
     * 
     ********************************************************************************/
    public Object clone() {
        SQLBuilder newSB;

        try {
            // Object.clone copies fields shallowly; the array and both buffers are then replaced
            // with copies so that appending to the clone leaves this builder unchanged, while
            // String fields are shared.
            newSB = (SQLBuilder) super.clone();
            // If initialize has not run, numElement is null, and the NullPointerException is
            // caught below, so clone returns null.
            newSB.numElement = new int[numElement.length];
            System.arraycopy(numElement, 0, newSB.numElement, 0, numElement.length);
            newSB.commonWhereClause = new StringBuffer(commonWhereClause.toString());
            // generatedSQL may still be null when no init method has run, and then the clone keeps
            // null.
            if (generatedSQL != null) {
                newSB.generatedSQL = new StringBuffer(generatedSQL.toString());
            }
        }
        catch (Exception e) {
            // Any failure is printed and null is returned, so callers must check for null.
            e.printStackTrace();
            return null;
        }
        return newSB;
    }

    public void addSetColumn(String columnName, String expression) {

        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        // Example: column CNT with expression "CNT + 1" gives "CNT = CNT + 1 "; unlike
        // addSetColumn(String), the comma is added even inside a function.
        generatedSQL.append(columnName).append(" = ").append(expression).append(" ");

    }

    public void addTableName(String tableName, String tableReferenceName) {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        // Appends a table with its alias, for example "EMP e ".
        generatedSQL.append(tableName).append(" ").append(tableReferenceName).append(" ");
    }

    public void addDistinct() {
        generatedSQL.append("DISTINCT ");
    }

    public void beginANDCondition() {
        // The first condition at a level gets no "AND "; this increment plus the one in
        // beginParenthesis raise the count by two.
        if (numElement[currentDepth] > 0) {
            generatedSQL.append("AND ");
        }
        numElement[currentDepth]++;
        beginParenthesis();
    }

    public void finishANDCondition() {
        finishParenthesis();
    }

    public void addANDEqualCondition(String tableReferenceName1, String column1, String tableReferenceName2, String column2) {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append("AND ");
        }
        numElement[currentDepth]++;
        // Writes a join condition such as "a.ID = b.ID ".
        generatedSQL.append(tableReferenceName1).append(".").append(column1).append(" = ").append(tableReferenceName2).append(".").append(column2).append(" ");
    }

    public void setTableReferenceForColumns(String _pathId) {
        // Changes only the qualifier used by addColumnNameFollowingTableRef; nothing is appended.
        this.tableName = _pathId;
    }

    public void beginORCondition() {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append("OR ");
        }
        numElement[currentDepth]++;
        beginParenthesis();
    }

    public void finishORCondition() {
        finishParenthesis();
    }

    public void addCondition(String _subsqlBuilder) {
        // Counted, but never preceded by a separator.
        numElement[currentDepth]++;
        generatedSQL.append(_subsqlBuilder).append(" ");
    }

    public void beginInCondition(String _paramValue, boolean _is_not) {
        // _paramValue is appended with no space before "IN" or "NOT IN", so it must end with its
        // own space.
        generatedSQL.append(_paramValue);
        if (_is_not) {
            generatedSQL.append("NOT IN ");
        }
        else {
            generatedSQL.append("IN ");
        }
        beginParenthesis();
    }

    public void addInParameter(String _subsqlBuilder) {

        // Values are comma-separated inside the group: "1" and "2" give "( 1 , 2 ) ".
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(_subsqlBuilder).append(" ");
    }

    public void finishInCondition() {
        finishParenthesis();
    }

    /**
     * generates LIKE code.
     * 
     */
    public void beginLikeCondition(String _sql, boolean _is_not) {
        // Opens a level without a parenthesis; the pattern and optional ESCAPE follow, and
        // finishLikeCondition only lowers the depth.
        if (_is_not) {
            generatedSQL.append(_sql).append(" NOT LIKE ");
        }
        else {
            generatedSQL.append(_sql).append(" LIKE ");
        }
        stackUp();
    }

    /**
     * generates pattern of LIKE code.
     * 
     */
    public void addLikePattern(String _sql) {
        generatedSQL.append(_sql).append(" ");
    }

    public void addLikeEscape(String _sql) {
        generatedSQL.append("ESCAPE ").append(_sql).append(" ");
    }

    public void finishLikeCondition() {
        currentDepth--;
    }

    public void addLiteral(String _literalValue) {
        // Follows the same separator rule as addSetColumn(String), so no comma is added inside a
        // function.
        if ((numElement[currentDepth] > 0) && (isNeedSeperator == true)) { 
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(_literalValue).append(" ");
    }

    /**
     * adds '?' to generatedSQL as input parameter.
     * @param _isLobType - ignored in this implementation
     */
    public void addInputParam(boolean _isLobType) {
        // Neither overload counts the placeholder, so it never triggers a separator for the next
        // item.
        generatedSQL.append("? ");
    }

    public void addInputParam() {
        generatedSQL.append("? ");
    }

    public void addComparisonCondition(String _leftSQL, String _compare, String _rightSQL) {
        // The parts are joined without added spaces; "A", " > " and "5" give "A > 5 ".
        generatedSQL.append(_leftSQL).append(_compare).append(_rightSQL).append(" ");
    }

    public void beginNotCondition() {
        // The NOT group counts as an item of the enclosing level through beginParenthesis.
        generatedSQL.append("NOT ");
        beginParenthesis();
    }

    public void finishNotCondition() {
        finishParenthesis();
    }

    public void beginFunc(String _functionName) {
        // Cleared before the "(" so arguments are not comma-joined automatically; finishFunc sets
        // it back, while the function-specific finish methods in this class close the parenthesis
        // without touching the flag.
        isNeedSeperator = false;
        generatedSQL.append(_functionName);
        beginParenthesis();
    }
    
    public void finishFunc() {
        isNeedSeperator = true;
        finishParenthesis();
    }

    public void addBetweenExpr(String _targetSQL, String _fromSQL, String _toSQL, boolean _is_not) {
        // The target is appended directly before "BETWEEN", so it must end with a space; "X ", "1"
        // and "9" give "X BETWEEN 1 AND 9 ".
        generatedSQL.append(_targetSQL);
        if (_is_not) {
            generatedSQL.append("NOT BETWEEN ");
        }
        else {
            generatedSQL.append("BETWEEN ");
        }
        generatedSQL.append(_fromSQL).append(" AND ").append(_toSQL).append(" ");
    }

    /**
     * generates -/+ code.
     * 
     */
    public void addUnaryExpr(String _sql, String _op) {
        // Example: operator "-" and operand "A" give "-A ".
        generatedSQL.append(_op).append(_sql).append(" ");
    }

    public void beginModFunc() {
        // Because the separator flag is off, the two MOD arguments are split by afterModFuncParam.
        beginFunc("MOD");
    }

    public void finishModFunc() {
        finishParenthesis();
    }

    public void beginSubstringFunc() {
        beginFunc("SUBSTRING");
    }

    public void finishSubstringFunc() {
        finishParenthesis();
    }

    public void beginLocateFunc() throws EJBQLParseException {
        beginFunc("LOCATE");
    }

    public void finishLocateFunc() {
        finishParenthesis();
    }

    public void beginConcatFunc() {
        beginFunc("CONCAT");
    }

    public void finishConcatFunc() {
        finishParenthesis();
    }

    public void beginCountFunc() {
        beginFunc("COUNT");
    }

    public void finishCountFunc() {
        finishParenthesis();
    }

    public void beginAggregationFuncation(String _sql) {
        // Unlike beginFunc, this leaves the separator flag unchanged.
        generatedSQL.append(_sql);
        beginParenthesis();
    }

    public void finishAggregationFuncation() {
        finishParenthesis();
    }

    public void beginOrderByClause() {
        stackUp();
        // Items are joined with ", " and each gets an explicit direction: "A ASC , B DESC ".
        generatedSQL.append("ORDER BY ");
    }

    public void addOrderByItem(String _sql, boolean _is_DESC) {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(_sql).append(_is_DESC ? " DESC " : " ASC ");
    }

    public void finishOrderByClause() {
        currentDepth--;
    }

    public void beginExistsCondition(boolean _is_not) {
        // The level is opened before the keyword; addSubSelectQuery then supplies the
        // parenthesised subquery.
        stackUp();
        if (_is_not) {
            generatedSQL.append("NOT EXISTS ");
        }
        else {
            generatedSQL.append("EXISTS ");
        }
    }

    public void addSubSelectQuery(String _sql) {
        // Wraps the subquery, so "SELECT 1" gives "( SELECT 1 ) ".
        generatedSQL.append("( ").append(_sql).append(" ) ");

    }

    public void finishExistsCondition() {
        currentDepth--;
    }

    public void addIsNullCondition(String _sql) {
        generatedSQL.append(_sql).append(" IS NULL ");
    }

    public void afterSubstringFuncParam1() {
        // An explicit argument separator, needed because automatic commas are off inside a
        // function.
        generatedSQL.append(", ");
    }

    public void afterSubstringFuncParam2() {
        generatedSQL.append(", ");
    }

    public void afterConcatFuncParam() {
        generatedSQL.append(", ");
    }

    public void afterLocateFuncParam1() {
        generatedSQL.append(", ");
    }

    public void afterLocateFuncParam2() {
        generatedSQL.append(", ");
    }

    public void afterModFuncParam() {
        generatedSQL.append(", ");
    }

    public void beginNotExistsCondition() {
        stackUp();
        generatedSQL.append("NOT EXISTS ");
    }

    public void finishNotExistsCondition() {
        currentDepth--;
    }

    public void beginORConditionByUser() {
        // Like beginORCondition, but opens a level without writing "("; the caller supplies any
        // grouping, and the finish method only lowers the depth.
        if (numElement[currentDepth] > 0) {
            generatedSQL.append("OR ");
        }
        numElement[currentDepth]++;
        stackUp();
    }

    public void finishORConditionByUser() {
        currentDepth--;
    }

    public void beginANDConditionByUser() {
        if (numElement[currentDepth] > 0) {
            generatedSQL.append("AND ");
        }
        numElement[currentDepth]++;
        stackUp();
    }

    public void finishANDConditionByUser() {
        currentDepth--;
    }

    public void beginGroupByClause() {
        // The clause counts as an item at the current depth before its level opens, whereas
        // beginWhereClause raises the depth without counting.
        numElement[currentDepth]++;
        generatedSQL.append("GROUP BY ");
        stackUp();
    }

    public void addGroupByItem(String _sql) {
        // Two items give "GROUP BY A , B ".
        if (numElement[currentDepth] > 0) {
            generatedSQL.append(", ");
        }
        numElement[currentDepth]++;
        generatedSQL.append(_sql).append(" ");
    }

    public void finishGroupByClause() {
        currentDepth--;
    }

    public void beginHavingClause() {
        numElement[currentDepth]++;
        generatedSQL.append("HAVING ");
        stackUp();
    }

    public void finishHavingClause() {
        currentDepth--;
    }

    public void beginUniqueCondition(boolean _is_not) {
        // Emits the same EXISTS or NOT EXISTS text as beginExistsCondition.
        stackUp();
        if (_is_not) {
            generatedSQL.append("NOT EXISTS ");
        }
        else {
            generatedSQL.append("EXISTS ");
        }
    }

    public void finishUniqueCondition() {
        currentDepth--;
    }

    // initialize value check
    public boolean isInitialized() {
        return isInitialized;
    }

    public void addSelectHint(String _sql) {
        // The hint text is appended as given, with no separator and no counter change.
        generatedSQL.append(_sql).append(" ");
    }

    // No-op by default
    public void setAsAutoGeneratedPrimaryKeyColumn() {
    }

    /******************************************************************************************************
     * Adds the boolean as a literal 1 or 0. This is different with #addInputParam, which adds a "?" placeholder.
     * 
     * @param value to add
     * @see #addInputParam
     * @see #addInputParam(boolean)
     ******************************************************************************************************/
    public void addBoolean(boolean value) {
        // Writes "1 " for true and "0 " for false; the value is not counted.
        if(value) generatedSQL.append("1 ");
        else generatedSQL.append("0 ");
    }
}
