package jeus.management.j2ee.servlet;

/**
 * This enum determines how a listener or servlet is registered.
 */
public enum RegistrationType
{
	/**
	 * Renaming or removing a constant breaks stored or serialized values that refer to it by name.
	 */
	ANNOTATION, API, CONTAINER, WEB_FRAGMENT_XML, WEB_XML
}
