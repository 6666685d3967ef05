/*
 * An SQL builder for Informix that changes how a few constructs are written. It puts the
 * constraint name after the primary-key column list, uses FROM/FOR inside SUBSTRING, writes
 * booleans as quoted uppercase text, and rejects LOCATE.
 */
package jeus.ejb.persistence.database;

import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.util.message.JeusMessage_EJB11;

public class InformixSQLBuilder extends SQLBuilder {
    InformixSQLBuilder() {
    }

    /**
     * Counts this constraint as an element of the enclosing level, then moves one level deeper so
     * the key columns are counted separately; finishPrimaryKeyConstraint must follow to restore
     * the depth.
     */
    public void beginPrimaryKeyConstraint() {
        if (numElement[currentDepth] > 0)
            generatedSQL.append(", ");
        currentDepth++;

        generatedSQL.append("PRIMARY KEY ( ");
    }

    public void finishPrimaryKeyConstraint() {
        currentDepth--;
        generatedSQL.append(") CONSTRAINT pk_").append(tableName).append(" ");
    }

    public void afterSubstringFuncParam1() {
        generatedSQL.append(" FROM ");
    }

    public void afterSubstringFuncParam12() {
        generatedSQL.append(" FOR ");
    }

    /**
     * LOCATE has no mapping here, so every call fails with message _7118.
     */
    public void beginLocateFunc() throws EJBQLParseException {
        isNeedSeperator = false;
        throw new EJBQLParseException(JeusMessage_EJB11._7118);
    }

    /**
     * true becomes 'TRUE' and false becomes 'FALSE'.
     */
    public void addBoolean(boolean value) {
        generatedSQL.append("'")
                .append(Boolean.toString(value).toUpperCase())
                .append("' ");
    }
}
