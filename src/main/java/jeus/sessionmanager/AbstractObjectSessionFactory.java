/*
 * Creates sessions through the base factory and, when the result is an ObjectSession, stores the
 * creation parameter as its object; any other session type is returned untouched.
 */
package jeus.sessionmanager;

import jeus.sessionmanager.session.ObjectSession;
import jeus.sessionmanager.session.Session;

/**
 * Abstract factory constructed to support creation and initialization of ObjectSession instances.
 */
public abstract class AbstractObjectSessionFactory
	extends AbstractSessionFactory
{
	public Session createSession(SessionConfig config, Object param)
	{	
		Session session = super.createSession(config, param);
		
		if (!(session instanceof ObjectSession))
			return session;
		
		ObjectSession objSession = (ObjectSession) session;		
		objSession.setObject(param);
		
		return objSession;
	}
}
