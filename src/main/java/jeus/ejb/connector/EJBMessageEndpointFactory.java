/*
 * Creates message endpoints for one message-driven bean deployment and recycles them through an
 * InstantRecycler pool sized from the bean's metadata. createEndpoint takes an EJBMessageEndpoint
 * from the pool and attaches the adapter's XAResource if there is one. It then hides the endpoint
 * behind a container-made proxy driven by a MessageEndpointHandler. Releasing the endpoint calls
 * back here to put it back in the pool. As the pool's controller, the factory builds elements from
 * fresh bean contexts and suspends the current transaction around element removal. It also builds
 * and caches a JNDI Reference describing the activation spec for XA recovery.
 */
package jeus.ejb.connector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.UnavailableException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import jeus.connector.ConnectorFactory;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.InstantRecycler;
import jeus.ejb.container.InstantRecyclerControlable;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.jndi.jns.common.PropertyReference;
import jeus.jndi.objectfactory.ObjectRefAddr;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;

public class EJBMessageEndpointFactory implements MessageEndpointFactory,
		InstantRecyclerControlable {
	private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.connector");
	public final static String MESSAGE_ENDPOINT = MessageEndpoint.class
			.getName();

	public final static String JAVA_LANG_OBJECT = Object.class.getName();

	/**
	 * Method and declaring-class names that MessageEndpointHandler compares against to route each
	 * proxy call.
	 */
	public final static String BEFORE_DELIVERY = "beforeDelivery";
	public final static String AFTER_DELIVERY = "afterDelivery";
	public final static String RELEASE = "release";
	public final static String HASHCODE = "hashCode";
	public final static String EQUALS = "equals";
	public final static String TO_STRING = "toString";

	private final MessageDrivenContainer mdbContainer;
	private final MessageDrivenBeanInfo beanInfo;
	private final ActivationSpec activationSpec;

	/*
	 * MessageEndPoint Instance Pool
	 */
	private final InstantRecycler beanPool;

	private final String activationSpecClassName;
	
	/**
	 * Filled lazily by getXARecoveryReference. If threads race, each may build its own reference
	 * and the last write is kept.
	 */
	private volatile Reference xaRecovertyRef;

	public EJBMessageEndpointFactory(MessageDrivenContainer mdbContainer,
			MessageDrivenBeanInfo beanInfo, ActivationSpec spec,
			String activationSpecClassName) throws ContainerException {
		this.mdbContainer = mdbContainer;
		this.beanInfo = beanInfo;
		this.activationSpec = spec;
		this.activationSpecClassName = activationSpecClassName;

		// initialize the endpoint instance pool
		beanPool = new InstantRecycler(beanInfo
				.getEJBBeanPoolSize(), beanInfo.getEJBBeanPoolMax(), beanInfo
				.getEJBBeanResizingPeriod(), this);
	}

	@Override
	public MessageEndpoint createEndpoint(XAResource xaresource)
			throws UnavailableException {
		try {
			EJBMessageEndpoint epj = (EJBMessageEndpoint)beanPool.getObject();
			// With a null XAResource the endpoint's inflow resource stays unset, so the container
			// receives null at delivery.
			if (xaresource != null) {
				epj.setInflowXAResource(xaresource, mdbContainer, beanInfo
						.getListenerInterface().getName());
			}
			// Every call gets a new handler and proxy, even over a reused pooled endpoint, so the
			// released and running flags never carry over between proxies.
			InvocationHandler handler = new MessageEndpointHandler(epj);
			MessageEndpoint ep = mdbContainer.createMessageBeanProxy(handler);
			
			if(logger.isLoggable(JeusMessage_EJB12._9013_LEVEL)) {
				logger.log(JeusMessage_EJB12._9013_LEVEL, JeusMessage_EJB12._9013, ep.hashCode(), Thread.currentThread());
			}
			
			return ep;
		} catch (Exception ex) {
			if(logger.isLoggable(JeusMessage_EJB11._7180_LEVEL)) {
				logger.log(JeusMessage_EJB11._7180_LEVEL, JeusMessage_EJB11._7180, ex);
			}

			throw new UnavailableException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7180));
		}
	}

	@Override
	public MessageEndpoint createEndpoint(XAResource xaResource, long timeout)
			throws UnavailableException {
		return null;
	}

	/**
	 * Called from EJBMessageEndpoint.release. A failure to pool the endpoint is logged and not
	 * propagated, so the adapter's release call doesn't fail from here.
	 */
	public void release(EJBMessageEndpoint endpoint) {
		try {
			beanPool.putObject(endpoint);
		} catch (Exception ex) {
			if(logger.isLoggable(JeusMessage_EJB11._7177_LEVEL)) {
				logger.log(JeusMessage_EJB11._7177_LEVEL, JeusMessage_EJB11._7177, ex);
			}
		}
	}

	@Override
	public boolean isDeliveryTransacted(Method method) {
		return mdbContainer.isTransactedMethod(method);
	}

	@Override
	public String getActivationName() {
		return beanInfo.getBeanName();
	}

	@Override
	public Class<?> getEndpointClass() {
		return beanInfo.getBeanClass();
	}

	// InstantRecyclerControlable method

	@Override
	public Object createPoolElement() throws ContainerException {
		// Each pooled element gets its own new bean context from the container.
		return new EJBMessageEndpoint(mdbContainer.createEJBBean(),
				mdbContainer, this);
	}

	@Override
	public void handleIncomingObjectAtCleared(Object obj) {
		// The suspended transaction's id is resumed in finally, so removal runs outside the
		// caller's transaction and that transaction is restored even if removal throws.
		Object gtid = beforeShrink();
		try {
			beforeRemove(obj);
		} finally {
			afterShrink(gtid);
		}
	}

	/**
	 * suspends the current transaction
	 */
	@Override
	public Object beforeShrink() {
		return TMService.suspendCurrentTransaction();
	}

	/**
	 * resumes the suspended transaction
	 */
	@Override
	public void afterShrink(Object shrinkState) {
		// shrinkState is the GTID that beforeShrink returned.
		TMService.resumeCurrentTransaction((GTID) shrinkState);
	}

	/**
	 * Do nothing on MDB
	 */
	@Override
	public void beforeRemove(Object obj) {
		// Do nothing
	}

	/**
	 * Returns null; no exception is passed back to the pool
	 */
	@Override
	public Exception throwException(Throwable t) {
		return null;
	}

	public int getInstanceSize() {
		return beanPool.size();
	}

	public int getAvailableInstanceSize() {
		return beanPool.available();
	}
	
	public Reference getXARecoveryReference() {
		// The reference is built once, with three address entries at fixed positions 0 to 2: the
		// managed adapter's module id, the unique activation spec name, and the ActivationSpec
		// object itself.
		Reference ref = xaRecovertyRef;
		if(ref == null) {
			ref = new PropertyReference(
						ActivationSpec.class.getName(),
						ConnectorFactory.class.getName(), null);
			ref.add(0,new StringRefAddr(
					"module-id",
					mdbContainer.getManagedRA().getModuleId()));
			ref.add(1,new StringRefAddr(
					"activation-spec-name",
					getUniqueActivationSpecName()));
			ref.add(2, new ObjectRefAddr("activation-spec-instance", activationSpec));
			xaRecovertyRef = ref;
		}
		return ref;
	}

	public String getUniqueActivationSpecName() {
		// For example, spec class a.b.Spec with listener javax.jms.MessageListener gives
		// a.b.Spec#javax.jms.MessageListener.
		return activationSpecClassName + "#"
				+ beanInfo.getListenerInterface().getName();
	}
	
	public boolean isLogXARecoveryInformation() {
		return beanInfo.isLogXARecoveryInformation();
	}
}
