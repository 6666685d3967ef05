/*
 * Session whose content is one arbitrary object, read and replaced whole.
 */
package jeus.sessionmanager.session;

public interface ObjectSession extends Session {
	Object getObject();

	void setObject(Object object);
}
