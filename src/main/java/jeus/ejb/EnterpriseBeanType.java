package jeus.ejb;

/**
 * The <code>EnterpriseBeanType</code> class represents the Enterprise Bean type.
 */

public enum EnterpriseBeanType {
	/**
	 * The three kinds of enterprise bean.
	 */
	SESSION, MESSAGE_DRIVEN, ENTITY;
}
