package jeus.ejb.baseimpl;

/**
 * The type of EJBIfObject
 *
 */
public enum EJBIfObjectType {
    /** EJBObject(Remote interface) */
	EJBOBJECT,

	/** EJBLocalObject(local interface) */
	EJBLOCALOBJECT,

	/** EJBObjectHandler's inner class for remote interface */
	EJBOBJECTHANDLER,

	/** EJBObjectHandler's inner class for local interface */
	EJBLOCALOBJECTHANDLER,

	/** For Business Interface(@link BusinessObjectInterface). */
	BUSINESSOBJECT,

	/** For ServiceEndpoint */
	SERVICE_ENDPOINT;
}
