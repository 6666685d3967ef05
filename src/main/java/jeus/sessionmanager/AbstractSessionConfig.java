/*
 * Holds the router and session manager for a session configuration, and uses
 * Constants.DUMMY_ROUTER wherever no router is given.
 */
package jeus.sessionmanager;

/**
 * 
 * Responsible to manipulate {@link jeus.sessionmanager.Router} and 
 * {@link SessionManager}. 
 * @see SessionManager
 * @see jeus.sessionmanager.Router
 *
 */
public abstract class AbstractSessionConfig
	implements SessionConfig, RouterConfig
{
	private Router router;
	private SessionManager manager;
	
	//=== constructors
	
	public AbstractSessionConfig()
	{
		this(null);
	}
	
	public AbstractSessionConfig(Router router)
	{
		setRouter(router);
	}
	
	public Router getRouter()
	{
		if (router == null)
			router = Constants.DUMMY_ROUTER;
		
		return router;
	}

	public void setRouter(Router router)
	{
		if (router == null)
			this.router = Constants.DUMMY_ROUTER;
		else
			this.router = router;
		
		// Every router set here, including the dummy one, is initialized with this config.
		this.router.init(this);
	}

	public SessionManager getManager()
	{
		return manager;
	}

	public void setManager(SessionManager manager)
	{
		this.manager = manager;
	}

	public void destroy()
	{
		if (router != null)
		{
			router.destroy();
		}
		
		// Only the manager reference is cleared; the destroyed router stays referenced.
		manager = null;
	}

}
