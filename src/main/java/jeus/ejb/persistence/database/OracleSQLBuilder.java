/*
 * An SQL builder for Oracle that maps SUBSTRING to SUBSTR and LOCATE to INSTR. INSTR takes its
 * first two arguments in the reverse order, so the first LOCATE argument is captured and taken out
 * of the buffer. It is then re-emitted after the second argument.
 */
package jeus.ejb.persistence.database;

public class OracleSQLBuilder extends SQLBuilder {
    public void beginSubstringFunc() {
        beginFunc("SUBSTR");
    }

    private int beforeLocateFuncIndex;

    public void beginLocateFunc() {
        beginFunc("INSTR");

        beforeLocateFuncIndex = generatedSQL.length();
        mark();
    }

    private String locateString1;
    public void afterLocateFuncParam1() {
        // Keeps the text of the first argument, starting one character before the recorded
        // position, and then calls reset(); the kept text is written again after the second
        // argument.
        locateString1 = generatedSQL.substring(beforeLocateFuncIndex - 1);
        reset();
    }

    public void afterLocateFuncParam2() {
        generatedSQL
            .append(", ")
            .append(locateString1);
        locateString1 = null;
    }

    /**
     * Emits the saved first argument only when afterLocateFuncParam2 has not already written it
     * and cleared the field.
     */
    public void finishLocateFunc() {
        if (locateString1 != null) {
            generatedSQL
                .append(", ")
                .append(locateString1);
        }

        super.finishLocateFunc();
    }
}
