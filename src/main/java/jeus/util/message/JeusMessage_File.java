package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the File module. Each message is an id field, a <tt>_LEVEL</tt> field and a
 * <tt>_MSG</tt> field sharing the same name; ErrorMsgManager gives the id fields their values.
 */
public class JeusMessage_File extends JeusMessage {

    /** module name */
    public static final String moduleName = "File";

    public static int _50;
    public static final Level _50_LEVEL = Level.WARNING;
    public static final String _50_MSG = "Failed to receive file: lock file {0}";

    static {
        // The static block comes after the fields, so _50_LEVEL is already assigned when init is
        // called.
        ErrorMsgManager.init(JeusMessage_File.class);
    }
}
