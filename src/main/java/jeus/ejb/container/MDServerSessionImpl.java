package jeus.ejb.container;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container.wrapper.SessionWrapper;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.ejbserver.ActiveManager;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.transaction.TMService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

/**
 * MDServerSession This class implements Runnable as well as ServerSession.
 * Method of 'run' will be invoked by Container : MessageDrivenContainer
 */
public class MDServerSessionImpl implements ServerSession, Runnable {
	private final boolean accessControl;

	private final Session session;
	private final Session rawSession;
	private MessageDrivenContainer container;

	private MessageDrivenContextImpl context;

	private static Method runMethod;
	private JeusLogger logger = JeusLogger
			.getLogger("jeus.ejb.container.beanContainer.mdb.serversession");

	/**
	 * Constructor
	 *
	 * @param s
	 *            : Session of JMS which will be used in MessageDrivenBean
	 *            invocation
	 * @param context
	 *            : context providing the MessageListener which will process
	 *            Message coming in.
	 * @param con
	 *            : corresponding Container of this object
	 * @param ac
	 *            : access control flag
	 * @throws JMSException
	 *             : problem that occurs when setMessageListener is failed.
	 * @throws NoSuchMethodException
	 *             : Session.run could not be looked up
	 */
	public MDServerSessionImpl(Session s, MessageDrivenContextImpl context,
			MessageDrivenContainer con, boolean ac) throws JMSException,
			NoSuchMethodException {

		// runMethod is static, so every new instance overwrites it; it always resolves to the same
		// Session.run method, so the value is identical across instances.
		runMethod = Session.class.getMethod("run");
		this.context = context;
		container = con;
		accessControl = ac;
		session = s;
		// If s is a SessionWrapper, rawSession is the delegate it unwraps; otherwise it is s
		// itself. getSession and the invocation request use rawSession, while listener setup and
		// close use the wrapper.
		rawSession = s instanceof SessionWrapper ? ((SessionWrapper) s)
				.getDelegate() : s;
		initialize();
	}

	private void initialize() throws JMSException, NoSuchMethodException {
		// register the context's listener on the session
		context.setSession(session);
		// The context must receive the session before the listener is registered, so the listener
		// is bound to a context that already knows its session.
		session.setMessageListener(context.getMessageListener());
		TMService.associateNullTransaction();

	}

	public Session getSession() {
		return rawSession;
	}

	public void start() throws JMSException {
		try {
			// An InterruptedException from the container is rethrown as a JMSException, because
			// ServerSession.start only declares JMSException.
			container.execute(this);
		} catch (InterruptedException e) {
			throw new JMSException("Exception during executing bean : "
					+ e.toString());
		}
	}

	/**
	 * MessageDrivenBean's message handling will be invoked through
	 * 'invoke()' utility method of the corresponding container
	 */
	public void run() {
		// Every Throwable is logged and absorbed, so a failing onMessage never skips releasing the
		// ticket or returning this session to the pool.
		try {
			acquireTicket();

			InvocationRequest invocationRequest = InvocationRequest.create(
					InvocationType.ONMESSAGE_METHOD, rawSession, runMethod, null);

			invocationRequest.setCaller(this);
			container.invoke(invocationRequest);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB5._3901_LEVEL)) {
				logger.logp(JeusMessage_EJB5._3901_LEVEL,
						"MDServerSessionThread", "run",
						JeusMessage_EJB5._3901, t);
			}
		}

		// This runs after the catch as well as on success; ticket release comes before the pool
		// return, so a pooled session is never holding a ticket.
		releaseTicket();
		returnToPool();
	}

	private void acquireTicket() {
		ActiveManager activeManager = ActiveManager.currentActiveManager();
		// Without a current ActiveManager, no ticket is taken; releaseTicket applies the same null
		// check, which keeps the two calls balanced.
		if (activeManager != null)
			activeManager.getTicket();
	}

	private void releaseTicket() {
		ActiveManager activeManager = ActiveManager.currentActiveManager();
		if (activeManager != null)
			activeManager.returnTicket();
	}

	/**
	 * When message handling is completed, this method will be invoked in order
	 * to place 'this' object to pool of the container
	 */
	private void returnToPool() {
		// A RemoteException from putObject is swallowed; in that case this session is not placed
		// back in the pool.
		try {
			MDServerSessionPoolImpl obj = container.getEjbMDBeanPool();
			assert (obj != null);
			obj.putObject(this);
		} catch (RemoteException ex) {
		}
	}

	public MessageDrivenContextImpl getEjbContext() {
		return context;
	}

	/**
	 * Closes the JMS session of this object.
	 */
	public void destroy() {
		// A close failure is logged and not rethrown, so destroy never throws JMSException to its
		// caller.
		if (session != null) {
			try {
				session.close();
			} catch (JMSException e) {
				if (logger.isLoggable(JeusMessage_EJB5._3902_LEVEL))
					logger.log(JeusMessage_EJB5._3902_LEVEL,
							JeusMessage_EJB5._3902, e);
			}
		}
	}

}
