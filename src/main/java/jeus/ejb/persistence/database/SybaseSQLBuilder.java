package jeus.ejb.persistence.database;

/**
 * Class <code>SybaseSQLBuilder</code> is the <code>SQLBuilder</code> for Sybase.
 * It implements several methods specific to Sybase Vendor.
 **/
public class SybaseSQLBuilder extends SQLBuilder {

    /**
     * Pieces of the LOCATE arguments, captured from generatedSQL while the call is built. They are
     * only valid between beginLocateFunc and finishLocateFunc.
     */
    private String locateString1, locateString2, locateString3;

    /**
     * Buffer offset where the argument being captured starts. The substrings below are measured from it.
     */
    private int beforeLocateFuncIndex;

    @Override
	public void beginModFunc() {
        // Sybase writes MOD as an infix % expression inside parentheses, so no separator is
        // emitted before the first operand.
        isNeedSeperator = false;
        beginParenthesis();
    }

    @Override
    public void afterModFuncParam() {
        // append '%' for getting remainder
        generatedSQL.append("% ");
    }

    @Override
    public void beginConcatFunc() {
        // Concatenation becomes an infix + expression in parentheses instead of a CONCAT call.
        isNeedSeperator = false;
        beginParenthesis();
    }

    @Override
    public void afterConcatFuncParam() {
        // append '+' for concatenating two objects
        generatedSQL.append("+ ");
    }

    @Override
    public void beginSubstringFunc() {
        beginFunc("SUBSTR");
    }

    /**
     * begin function string. if funcName is "LENGTH", append "DATALENGTH";
     * if funcName is "ABS", append "ABSOLUTE".
     *
     */
    @Override
    public void beginFunc(String funcName) {
        isNeedSeperator = false;
        // Only LENGTH and ABS are renamed. Every other name, including CHARINDEX, passes through
        // as given.
        if( funcName.equals( "LENGTH" ) )
            generatedSQL.append("DATALENGTH");
        else if( funcName.equals( "ABS" ) )
            generatedSQL.append("ABSOLUTE");
        else
            generatedSQL.append( funcName );
        beginParenthesis();
    }

    // LOCATE is written as CHARINDEX; mark() lets afterLocateFuncParam2 reset the buffer.
    @Override
    public void beginLocateFunc() {
        // Offset must be recorded after beginFunc writes "CHARINDEX(" so the argument substrings can
        // be cut relative to it.
        mark();
        beginFunc("CHARINDEX");
        beforeLocateFuncIndex = generatedSQL.length();
    }

    @Override
    public void afterLocateFuncParam1() {
        // Everything written since the opening parenthesis, up to the end of the first argument.
        locateString1 = generatedSQL.substring(beforeLocateFuncIndex);
        generatedSQL.append(", ");
    }

    @Override
    public void afterLocateFuncParam2() {
        // The +2 skips the ", " appended in afterLocateFuncParam1.
        locateString2 = generatedSQL.substring(beforeLocateFuncIndex + locateString1.length() + 2);
        reset();
        beforeLocateFuncIndex = generatedSQL.length();
    }

    @Override
    public void finishLocateFunc() {
        // Text written after reset() is the third, start-position argument. It is reused inside
        // the SUBSTRING offset arithmetic below.
        locateString3 = generatedSQL.substring(beforeLocateFuncIndex);
        // Searches the tail of the string that starts at the start position, then shifts the
        // result back by start - 1 to give a position in the whole string.
        generatedSQL.append(" - 1 + CHARINDEX(SUBSTRING(").append(locateString1).append(", ").append(locateString3).append(", LENGTH(").append(locateString1).append(") - ").append(locateString3).
            append(" + 1), ").append(locateString2).append(" ) ");
    }
}
