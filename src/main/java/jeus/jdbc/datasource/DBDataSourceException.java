/*
 * Checked exception for data-source failures, built on DomainDescriptorException; each constructor
 * passes its arguments unchanged to the matching superclass constructor, taking either finished
 * message text or a numeric message ID with optional arguments, with or without a cause.
 */
package jeus.jdbc.datasource;

import jeus.descriptor.DomainDescriptorException;

/**
 * This exception is for JDBC.
 */

public class DBDataSourceException extends DomainDescriptorException {

    public DBDataSourceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DBDataSourceException(int msgID, Throwable cause) {
        super(msgID, cause);
    }

    public DBDataSourceException(int msgID, String arg, Throwable cause) {
        super(msgID, arg, cause);
    }

    public DBDataSourceException(int msgID, String[] args, Throwable cause) {
        super(msgID, args, cause);
    }

    /**
     * errorMsg_ is used as already-formed text, as DataSourceConfigurationTester does with
     * localized strings and driver messages.
     */
    public DBDataSourceException(String errorMsg_) {
        super(errorMsg_);
    }

    public DBDataSourceException(int msgID) {
        super(msgID);
    }

    public DBDataSourceException(int msgID, String arg) {
        super(msgID, arg);
    }

    public DBDataSourceException(int msgID, String[] args) {
        super(msgID, args);
    }

}
