/*
 * Static access point to the transaction services. It returns the shared manager and registry
 * instances and chooses the client or server UserTransaction from TMConfig. It creates the
 * interposed transaction manager by reflection, so the class is needed only at run time.
 * Thread-bound propagation contexts can be read or installed either as PropagationContext objects
 * or as bytes.
 */
package jeus.transaction;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAResource;

import jeus.transaction.client.ClientUserTransactionImpl;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_TM4;

public class TxHelper {
	private TxHelper() {
	}

	public static TransactionManager getTransactionManager() {
		return TransactionManagerImpl.txManager;
	}

	/**
	 * Chooses between the client and server UserTransaction singletons using the TMConfig flag.
	 */
	public static UserTransaction getUserTransaction() {
		if (TMConfig.isClientTM)
			return ClientUserTransactionImpl.userTx;

		return UserTransactionImpl.userTx;
	}

	/**
	 * Builds a new TMXAResource on every call rather than sharing one.
	 */
	public static XAResource getTMXAResource() {
		return new TMXAResource();
	}

	public static XAResource getClientInterposedTransactionManager() {
		return getClientInterposedTransactionManager(null);
	}

	public static XAResource getClientInterposedTransactionManager(Hashtable environment) {
		return getInterposedTransactionManager0(environment);
	}

	public static TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
		return TransactionSynchronizationRegistryImpl.instance;
	}
	
	/**
	 * True for any status except STATUS_NO_TRANSACTION, including marked-rollback or completed
	 * states. A SystemException is rethrown unchecked.
	 */
	public static boolean isTransactionActive() {
		try {
			return TxHelper.getUserTransaction().getStatus() != Status.STATUS_NO_TRANSACTION;
		} catch (SystemException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns -1 if TMServer reports an invalid transaction. It throws IllegalStateException if
	 * the thread has no transaction at all.
	 */
	public static long getTransactionRemainingTimeout() {
		Coordinator coordinator = null;
		try {
			coordinator = TMServer.getCoordinator();
		} catch (InvalidTransactionException e) {
			return -1;
		}
		if(coordinator == null)
			throw new IllegalStateException("the current thread is not associated with a transaction");
		return coordinator.getRemainingTimeout();

	}
	
	/**
	 * Loads the class by name without initializing it. It prefers the thread's context loader and
	 * falls back to this class's loader when that is null. It then calls the constructor that
	 * takes a Hashtable, and a null environment is passed through as is.
	 */
	private static XAResource getInterposedTransactionManager0(Hashtable environment) {
		String clsName = "jeus.transaction.client.InterposedTransactionManager";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader == null)
			loader = TxHelper.class.getClassLoader();
		try {
			Class itmCls = Class.forName(clsName, false, loader);
			@SuppressWarnings("unchecked")
			Constructor<XAResource> constructor = itmCls.getConstructor(Hashtable.class);
			return constructor.newInstance(environment);
		} catch (ClassNotFoundException e) {
			// A missing class gets its own message; every other reflection failure is wrapped
			// unchanged.
			throw new RuntimeException("Could not find the class " + clsName + ". The server lib should be in the classpath");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public static PropagationContext getTransactionContext() {
		return ContextSenderReceiver.getContext();
	}

	public static void setTransactionContext(PropagationContext txContext) {
		// A null context is rejected before TMServer sees it; an IOException from TMServer is
		// rethrown unchecked.
		if (txContext == null)
			throw new NullPointerException(JeusMessageBundles.getMessage(JeusMessage_TM4._7511));
		try {
			TMServer.contextPropagated(txContext);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each call passes a fresh empty map to the serializer.
	 */
	public static byte[] getTransactionContextBytes() {
		Map<String,Object> contextMap = new HashMap<String,Object>();
		return ContextSenderReceiver.getPropagationContext(contextMap);
	}
	
	public static void setTransactionContextBytes(byte[] txContext) {
		if (txContext == null)
			throw new NullPointerException(JeusMessageBundles.getMessage(JeusMessage_TM4._7511));
		
		// The result of `readTMCtx` is ignored here. Unlike
		// `TransactionManagerImpl.setTransactionContext`, this path never sets the
		// CHECK_REGISTRATION flag.
		ContextSenderReceiver.readTMCtx(txContext);
	}

}
