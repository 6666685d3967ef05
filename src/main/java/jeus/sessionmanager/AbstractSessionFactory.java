package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;

/**
 * 
 * 
 * Abstract factory constructed to support creation and initialization of implementation independent
 * {@link jeus.sessionmanager.session.Session session} instances.
 * 
 * @see jeus.sessionmanager.session.Session
 *
 */
public abstract class AbstractSessionFactory 
	implements SessionFactory
{
	
	//=== methods (public)

	public Session createSession(SessionConfig config, Object param)
	{
		Session session = allocateSession(config);

		// Initialize session extension listener support
		session.setPostCreationListenerSupport(config.getPostCreationListenerSupport());
		session.setPreDestructionListenerSupport(config.getPreDestructionListenerSupport());
		session.setPostActivationListenerSupport(config.getPostActivationListenerSupport());
		session.setPrePassivationListenerSupport(config.getPrePassivationListenerSupport());

		return session;
	}
}
