/*
 * Plain per-invocation record: target EJB object, method name and kind, transaction attribute,
 * caller and current transactions, context, resulting exception and status, all as public fields
 * with no behavior.
 */
package jeus.ejb.bean;

import javax.transaction.Transaction;

import jeus.ejb.BeanState;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;

public class RemoteRequest {
	public static final int NORMAL = 0;
	public static final int CREATE = 1;
	public static final int FIND = 2;
	public static final int EJBHOME = 3;
	public static final int REMOVE = 4;

	/**
	 * Labels indexed by the kind constants, so type[methodType] names a kind, e.g. type[FIND] is
	 * "FIND"; the array order must match the constant values.
	 */
	public static final String[] type = { "NORMAL", "CREATE", "FIND", "EJBHOME", "REMOVE" };

	public EJBObjectImpl ejbObject;
	public int txAttr;
	public int methodType;

	public String method;
	public EJBContextImpl ejbContext;
	public boolean updating = true;
	public boolean isForRelationship;

	public Throwable exception;
	public Transaction tx;
	public Transaction callerTx;
	public int localTxStackSize;
	public boolean isIncludeUpdates;
	public BeanState requestStatus;
}
