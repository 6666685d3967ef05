package jeus.ejb.baseimpl;

/**
 * Interface of EJBLocalObject and EJBObject.
 *
 * EJBIfObject has a type. Its type is one of the types in {@link EJBIfObjectType}.
 * To identify the type, user implemented class must implement EJBIfObject interface.
 * EJBIfObjects whose type is BUSINESSOBJECT implement BusinessObjectInterface.
 *
 * @see EJBIfObjectType
 */

public interface EJBIfObject {
	/**
	 * Tells the container which kind of interface object this is, without instanceof checks.
	 */
	public EJBIfObjectType _getIfObjectType();
}
