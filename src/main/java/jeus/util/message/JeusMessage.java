package jeus.util.message;

/**
 * Base class of the message catalogs.
 * <p>
 * A catalog declares a <tt>moduleName</tt> and, for each message, a <tt>public static int</tt> id
 * field, a <tt>_LEVEL</tt> field and a <tt>_MSG</tt> field sharing its name, and ends with a
 * static block that hands the class to <tt>ErrorMsgManager.init</tt>, which gives each id field
 * its value.
 */
public abstract class JeusMessage {
}
