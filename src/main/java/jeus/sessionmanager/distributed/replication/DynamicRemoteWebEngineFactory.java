/*
 * Static entry points for creating and tearing down DynamicRemoteWebEngine objects, all going
 * through one shared factory instance keyed by scope. allocateObject builds an engine from a
 * single DistributedManagerConfig parameter. destroyObject shuts an engine down by removing its
 * MBean and then stopping it.
 */
package jeus.sessionmanager.distributed.replication;

import jeus.sessionmanager.LifeCycle;
import jeus.sessionmanager.SessionMonitoring;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.util.AbstractGlobalObjectFactory;

public class DynamicRemoteWebEngineFactory extends AbstractGlobalObjectFactory
{
	/**
	 * Created when the class loads. Every static method in this class delegates to this one
	 * instance.
	 */
	private static final DynamicRemoteWebEngineFactory WEB_ENGINE_FACTORY_SINGLETON = new DynamicRemoteWebEngineFactory();

	/**
	 * <strong style="color:#B22222">
	 * (KOR) 해당 바운드 이름에 해당하는 원격 객체를 생성한다.
	 * </strong><br><br>
	 */
	public static DynamicRemoteWebEngine createRemoteEngine(String scope, DistributedManagerConfig managerConfig)
	{
		return (DynamicRemoteWebEngine)WEB_ENGINE_FACTORY_SINGLETON.createObject(scope, managerConfig);
	}

	public static void destoryRemoteEngine(String scope)
	{
		WEB_ENGINE_FACTORY_SINGLETON.destroyObject(scope);
	}

	public static void destroy()
	{
		WEB_ENGINE_FACTORY_SINGLETON.destroyAll();
	}

	@Override
	protected Object allocateObject(Object[] params)
	{
		if(params == null)
			return null;

		// Any parameter count other than exactly one yields null, as does a null array.
		if(params.length != 1)
			return null;

		DistributedManagerConfig managerConfig;
		try
		{
			// A parameter that is not a DistributedManagerConfig throws ClassCastException here.
			// The exception is printed and the method returns null rather than propagating it.
			managerConfig = (DistributedManagerConfig)params[0];
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

		DynamicRemoteWebEngine manager = DynamicRemoteWebEngine.getInstance(managerConfig);

		return manager;
	}

	@Override
	protected void destroyObject(Object object)
	{
		if(object == null)
			return;

		// Each shutdown step has its own try block, so a failure while destroying the MBean still
		// lets stop run.
		try
		{
			((SessionMonitoring)object).destroyMBean();
		}
		catch(Throwable t) {}

		try
		{
			((LifeCycle)object).stop();
		}
		catch (Throwable t) {}
	}

}
