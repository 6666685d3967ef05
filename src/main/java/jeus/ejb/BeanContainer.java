/*
 * Declares what a container for a single bean exposes. This covers its identity and metadata,
 * security settings, and lifecycle control (start, postStart, suspend, resume, stop, destroy),
 * which take timeouts as longs. It also covers request invocation and passivation, and home and
 * object lookup by primary key. Further groups are timer bookkeeping, monitoring MBeans, and
 * get/set pairs for RMI LiveRef values of the bean and its home.
 */
package jeus.ejb;

import java.lang.reflect.Method;
import java.util.Collection;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.application.RequestCountInfo;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.EJBDelegate;
import jeus.security.base.Subject;

import sun.rmi.transport.LiveRef;

public interface BeanContainer
{
	EJBStatus getStatus();
	boolean isRunning();

	String getModuleId();
	String getBeanName();
	BeanInfo getBeanInfo();
	EJBModuleDeployer getModuleDeployer();

	String getSecurityDomain();
	String getSecurityPolicyID();

	String getEJBId();

	boolean isWebserviceConsumer();
	boolean isBeanManagedTx();
	Subject getRunAsSubject();

	void start() throws ContainerException;
	void postStart() throws ContainerException;

	void suspend();
	void resume();
	void checkRequestCount(long timeoutInMillis);
	void stop(long timeoutInMillis);

	void destroy(long timeoutInMillis);

	void waitUntilEjbRequestDone(long timeoutInMillis);


	EJB createMBean(ObjectName name, String mbeanName) throws InstanceAlreadyExistsException;

	void invokeTimeoutCallbackMethod(TimerImpl timer);

	/**
	 * The single entry point that takes an InvocationRequest. Any checked failure propagates as
	 * Exception.
	 */
	Object invoke(InvocationRequest dime) throws Exception;

	void passivate(long stateTimeoutInMills) throws Exception;

	void removeTimeoutAsyncWork(long id);
	float getActiveThreadRatio();

	EJBHome getEJBHome();
	EJBLocalHome getEJBLocalHome();
	EJBObjectBase getEJBObject(Object primaryKey);
	EJBLocalObjectBase getEJBLocalObject(Object primaryKey);
	EJBObjectHandler getEJBObjectHandler(Object primaryKey);
	BusinessObjectHandler getBusinessObjectHandler(Object primaryKey);

	/*
	 * Timer things
	 */
	boolean isTimedObject();
	boolean hasScheduledMethods();

	void addTimerInstance(TimerImpl timer);
	void removeTimerInstance(TimerImpl timer);

	/**
	 * Persistent and non-persistent timers are reported as two separate collections.
	 */
	Collection<TimerImpl> getAllPersistentTimers();
	Collection<TimerImpl> getAllNonpersistentTimers();

	Method getTimeoutMethod();

	TimerInformation getTimerInformationFrom(TimerHandleImpl handle);

	/*
	 * Monitoring things
	 */
	boolean isClustered();

	int getRequestCount();

	void setRepresentativeMBean(EJBDelegate instance);
	EJBDelegate getRepresentativeMBean();
	EJB getRealMBean();

	// For Monitoring
	void setRequestCountInfo(RequestCountInfo requestCountInfo);


	LiveRef getLiveRef();
	void setLiveRef(LiveRef liveRef);

	LiveRef getHomeLiveRef();
	void setHomeLiveRef(LiveRef homeLiveRef);

}
