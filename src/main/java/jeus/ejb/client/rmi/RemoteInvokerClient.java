/*
 * Sends a RemoteInvocationImpl to a RemoteInvoker and returns the unwrapped result. invoke picks
 * the target stub, which comes from the cluster support when clustered and is this client's own
 * stub otherwise. preInvoke attaches the security subject, transaction context, GID, work-area
 * context and application name, and after the remote call postInvoke reads back the transaction
 * context and GID. When clustered, a failure goes to clusterSupport.handleException and the call
 * is retried; otherwise it propagates. previousTmInfo remembers the last sub-coordinator
 * registered directly so that the next preInvoke removes it first.
 */
package jeus.ejb.client.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;
import javax.transaction.InvalidTransactionException;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.ejb.bean.rmi.StatefulSessionStubClusterSupport;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.bean.rmi.StubRedeploymentSupport;
import jeus.ejb.util.MethodTable;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.transaction.ContextSenderReceiver;
import jeus.transaction.PropagationContext;
import jeus.transaction.Coordinator;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMInfo;
import jeus.transaction.TMServer;
import jeus.transaction.client.TMContextCarrier;
import jeus.transaction.root.RootCoordinator;
import jeus.util.ByteUtil;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.properties.JeusServerProperties;
import jeus.util.trace.GID;
import jeus.util.trace.GIDException;
import jeus.workarea.WorkAreaServiceHelper;

public class RemoteInvokerClient implements JEUSClusterStub, Serializable {
	private static final long serialVersionUID = 60L;

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.cluster");

	/**
	 * volatile so a stub replaced by another thread is seen; clustered calls use the invokerStub
	 * of the client returned by clusterSupport instead.
	 */
	protected volatile RemoteInvoker invokerStub;

	protected boolean clustered;
	protected StubClusterSupport clusterSupport;
	protected MethodTable idempotentMethods;
	protected ConcurrentHashMap<String, Boolean> idempotentMethodCache;

	private StubRedeploymentSupport redeploymentSupport;
	private String version;

	private TMInfo tmInfo;
	/**
	 * transient, so a deserialized copy starts with nothing to remove from the root coordinator.
	 */
	private transient TMInfo previousTmInfo;

	public RemoteInvokerClient(RemoteInvoker stub) {
		this.invokerStub = stub;
		// Captures the TM info of the creating process; preInvoke passes the chosen client's value
		// under the "tminfo" key.
		tmInfo = TMServer.getTMInfo();
	}

	public void setStubClusterSupport(StubClusterSupport clusterSupport, MethodTable idempotentMethods) {
		assert clusterSupport != null;

		// Once set, clustered stays true; from then on invoke needs idempotentMethods to be
		// non-null for IsIdempotentMethod.
		clustered = true;
		this.clusterSupport = clusterSupport;
		this.idempotentMethods = idempotentMethods;
	}

	public void setStubRedeploymentSupport(StubRedeploymentSupport redeploymentSupport) {
		assert redeploymentSupport != null;

		this.redeploymentSupport = redeploymentSupport;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public Object invoke(RemoteInvocationImpl invocation) throws Throwable {
		String currentExportName = null;
		RemoteInvokerClient invokerClient;
		RemoteInvoker invoker;
		Object result = null;
		boolean idempotent = false;

		if (clustered) {
			String methodSig = invocation.getSignature();
			idempotent = IsIdempotentMethod(methodSig);
		}

		try {
			// Leaves only by returning a result or by an exception escaping handleException; when
			// not clustered, any exception escapes.
			while (true) {
				try {
					if (clustered) {
						// Export name, stub and invoker are read together under the support's lock
						// so the name later given to handleException matches the stub used.
						synchronized (clusterSupport) {
							currentExportName = clusterSupport.getExportName();
							invokerClient = (RemoteInvokerClient) clusterSupport.getStub();
							invoker = invokerClient.invokerStub;
						}
					} else {
						invokerClient = this;
						invoker = invokerStub;
					}

					preInvoke(invocation, invokerClient);
					RemoteInvocationResponse response = invoker.invoke(invocation);
					postInvoke(invocation, response);
					result = response.getResult();
					// A returned proxy backed by a RemoteInvokerClient with redeployment support
					// gets this client recorded as its home stub.
					setHomeStubToObjectStub(result, this);

					return result;
				} catch (Throwable ex) {
					if (clustered) {
						if (logger.isLoggable(JeusMessage_EJB13._10117_LEVEL)) {
							logger.log(JeusMessage_EJB13._10117_LEVEL, JeusMessage_EJB13._10117,
									invocation.getSignature(), idempotent);
						}
						// If handleException returns normally, the loop retries with whatever stub
						// the support now provides.
						clusterSupport.handleException((Exception) ex, currentExportName, idempotent);
					} else {
						throw ex;
					}
				}
			}
		} catch (Throwable e) {
			Throwable ex = e;

			// A TMContextCarrier is unwrapped first and its context applied, then a GIDException
			// restores the GID, so a GIDException inside a carrier is also unwrapped before the
			// innermost exception is rethrown.
			if (ex instanceof TMContextCarrier) {
				TMContextCarrier car = (TMContextCarrier) ex;
				ContextSenderReceiver.contextPropagated(car.ctx, null);
				ex = car.ex;
			}
			if (ex instanceof GIDException) {
				GIDException gex = (GIDException) ex;
				GID.setCurrentGID(gex.gidBytes);
				ex = gex.ex;
			}
			throw ex;

		}
	}

	private void setHomeStubToObjectStub(Object result, RemoteInvokerClient homeStub) {
		if (result != null && result instanceof Proxy) {
			InvocationHandler invocationHandler = Proxy.getInvocationHandler(result);
			if (invocationHandler instanceof RemoteInvokerClient) {
				StubRedeploymentSupport stubRedeploymentSupport = ((RemoteInvokerClient) invocationHandler)
						.getRedeploymentSupport();
				if (stubRedeploymentSupport != null) {
					stubRedeploymentSupport.setHomeStub(homeStub);
				}
			}
		}
	}

	/**
	 * Caches the answer per signature, including false for signatures absent from
	 * idempotentMethods, so the table is consulted once per signature.
	 */
	protected boolean IsIdempotentMethod(String methodSig) {
		if (idempotentMethodCache == null) {
			idempotentMethodCache = new ConcurrentHashMap<String, Boolean>();
		} else {
			Object bool = idempotentMethodCache.get(methodSig);
			if (bool != null) {
				return ((Boolean) bool).booleanValue();
			}
		}
		Object bool = (Boolean) idempotentMethods.getValue(methodSig);
		if (bool == null) {
			idempotentMethodCache.put(methodSig, Boolean.FALSE);
			return false;
		} else {
			idempotentMethodCache.put(methodSig, ((Boolean) bool).booleanValue());
			return ((Boolean) bool).booleanValue();
		}
	}

	private TMInfo getTmInfo() {
		return tmInfo;
	}

	public void preInvoke(RemoteInvocationImpl invocation, RemoteInvokerClient invoker) {
		JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
		if (logger.isLoggable(JeusMessage_EJB11._8201_LEVEL)) {
			logger.log(JeusMessage_EJB11._8201_LEVEL, JeusMessage_EJB11._8201,
					new Object[] { Thread.currentThread(), Boolean.valueOf(Thread.currentThread().isInterrupted()) });
		}

		// Thread.interrupted() also clears the flag before the call fails.
		if (JeusServerProperties.CHECK_INTERRUPTED_STATUS && Thread.interrupted()) {
			throw new EJBException("the current thread is interrrupted");
		}

		// SecuritySubject
		try {
			invocation.setSecuritySubject(SecurityCommonService.getCurrentSubjectSerialized());
		} catch (jeus.security.base.SecurityException e) {
			throw new EJBException(e);
		} catch (ServiceException e) {
			throw new EJBException(e);
		}

		// get TMInfo of the real EJB callee
		TMInfo tmInfoOfRealEJBCallee = invoker.getTmInfo();

		HashMap<String, Object> contextMap = new HashMap<String, Object>();
		contextMap.put("tminfo", tmInfoOfRealEJBCallee);
		// Non-bean invocations carry the fixed null-transaction bytes instead of a built context.
		byte[] txContext = invocation.getBeanInvocatioin() ? ContextSenderReceiver.getPropagationContext(contextMap)
				: ContextSenderReceiver.nullTxBytes;

		invocation.setTxContext(txContext);
		// TxContext
		if (previousTmInfo != null) {
			try {
				Coordinator coordinator = TMServer.getCoordinator();
				if (coordinator instanceof RootCoordinator) {
					RootCoordinator root = (RootCoordinator) coordinator;
					root.removeSubCoordinatorResource(previousTmInfo);
				}
			} catch (InvalidTransactionException ex) {
				throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9104));
			}
		}

		if (TMCommonService.isTxTimeout()) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9104));
		}

		// isDirectRegistration parses the context header, so it runs only for bean invocations
		// that built a real context.
		if (invocation.getBeanInvocatioin() && isDirectRegistration(txContext)) {
			try {
				Coordinator coordinator = TMServer.getCoordinator();
				if (coordinator instanceof RootCoordinator) {
					RootCoordinator root = (RootCoordinator) coordinator;
					root.registerSubCoordinatorResourceDirectly(tmInfoOfRealEJBCallee);
					previousTmInfo = tmInfoOfRealEJBCallee;
				}
			} catch (InvalidTransactionException ex) {
				throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB12._9104));
			}
		}

		// Creates a GID when the thread has none; either way the sequence number is bumped before
		// the bytes are attached.
		if (GID.useGID) {
			byte[] gidBytes = GID.getCurrentGIDBytes();
			if (gidBytes == null) {
				GID.createCurrentGID();
				GID.increaseSeqNumber();
				gidBytes = GID.getCurrentGIDBytes();
			} else {
				GID.increaseSeqNumber();
			}
			invocation.setGID(gidBytes);
		}

		Object wacontext = WorkAreaServiceHelper.getPropagationContext();
		if (wacontext != null) {
			invocation.setContext("jeus.workarea.context", wacontext);
		}
		invocation.setContext("jeus.jndi.app.name", ExecutionContext.getExecutionContext().getApplicationName());
	}

	public void postInvoke(RemoteInvocation invocation, RemoteInvocationResponse response) {
		byte[] ctx = invocation.getTxContext();

		// Only contexts whose first byte marks an unspecified type have the response's transaction
		// context read back.
		if (ctx != null && (ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX || ctx[0] == PropagationContext.TYPE_UNSPECIFIED_CTX_WITH_XID)) {
			ContextSenderReceiver.readTMCtx(response.getTxContext());
		}

		// A GID returned by the server replaces the thread's current GID.
		if (response.getGID() != null) {
			GID.setCurrentGID(response.getGID());
		}
	}

	/***************************************************************************
	 * Cluster Support Implementation Support dynamic setting of new cluster
	 **************************************************************************/
	public void __jeus_setCluster(String selectedExportName, DynamicLinkRef linkRef) {
		if (clustered) {
			clusterSupport.__jeus_setCluster(selectedExportName, linkRef);
		}
	}

	/**
	 * Requires clusterSupport to be a StatefulSessionStubClusterSupport; otherwise the cast
	 * throws, or a NullPointerException occurs when not clustered.
	 */
	public void setSessionID(String newSessionID) {
		((StatefulSessionStubClusterSupport) clusterSupport).setSessionID(newSessionID);
	}

	public String getSessionID() {
		return ((StatefulSessionStubClusterSupport) clusterSupport).getSessionID();
	}

	public StubClusterSupport getClusterSupport() {
		return clusterSupport;
	}

	public StubRedeploymentSupport getRedeploymentSupport() {
		return redeploymentSupport;
	}

	/**
	 * Asks redeploymentSupport for a replacement stub and replays the invocation on it once. A
	 * failed replay is logged and yields null, as does a missing support or a missing replacement.
	 */
	protected Object doRemoteFailover(Throwable ex, RemoteInvocation invocation) {
		Object result = null;

		if (redeploymentSupport != null) {
			Object changedStub = null;
			if ((changedStub = redeploymentSupport.changeStub(ex, null)) != null
					&& changedStub instanceof RemoteInvokerClient) {
				RemoteInvoker newInvokerStub = ((RemoteInvokerClient) changedStub).invokerStub;
				try {
					RemoteInvocationResponse newResponse = newInvokerStub.invoke(invocation);
					postInvoke(invocation, newResponse);
					result = newResponse.getResult();
					setHomeStubToObjectStub(result, (RemoteInvokerClient) changedStub);
					return result;
				} catch (Exception failoverException) {
					JeusLogger logger = JeusLogger.getLogger("jeus.ejb.client");
					if (logger.isLoggable(JeusMessage_EJB11._8202_LEVEL)) {
						logger.log(JeusMessage_EJB11._8202_LEVEL, JeusMessage_EJB11._8202, failoverException);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The first two bytes give an unsigned length L, and a negative first byte means no direct
	 * registration. When the array is longer than L + 2, a lowest bit of 0 at index L + 2 means
	 * direct registration. Example: L = 10 with 13 bytes checks txContext[12], while exactly 12
	 * bytes returns false.
	 */
	private boolean isDirectRegistration(byte[] txContext) {
		int offset = 0;
		boolean isDirectRegistration = false;

		byte len1 = txContext[offset++];
		if (len1 > -1) {
			byte len2 = txContext[offset];
			int length = ByteUtil.convertToUnsignedShort(new byte[] { len1, len2 }, 0);
			if (txContext.length != length + 2) {
				isDirectRegistration = (txContext[length + 2] & 0x1) == 0;
			}
		}
		return isDirectRegistration;
	}
}
