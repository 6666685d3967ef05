/*
 * Keeps per-instance caches of looked-up objects and their Environments, keyed by name, beside
 * class-wide static repositories that every instance shares, plus listener tables and a listener
 * ID counter. addCache and addRepository store an object and its environment in paired maps, and
 * the remove methods drop the entries by name. destroy clears only the per-instance maps, while
 * clearLocalBindings clears the static ones. print and print2 write the cache contents to the log.
 */
package jeus.jndi.jns.local;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.naming.event.NamingListener;

import jeus.ejb.client.CopyOnWriteMapForLocalOptimization;
import jeus.jndi.jns.common.Environment;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNDIRemoteClient;

public class Service
{
	/**
	 * Consulted only by isRunningJNDIClient, so it must be non-null before that call.
	 */
	protected JNDIClient jndiClient;
	/**
	 * The local cache that will be used to increase performance by keeping the
	 * lookup objects on local.
	 */
	protected CopyOnWriteMapForLocalOptimization<String, Object> bindingCache;
	/**
	 * The local cache that will be used to increase performance by keeping the
	 * environment of object on local.
	 */
	protected CopyOnWriteMapForLocalOptimization<String, Environment> envCache;

	/**
	 * The repository that contains the objects to save locally.
	 */
	protected static CopyOnWriteMapForLocalOptimization<String, Object> localBindingRepository = new CopyOnWriteMapForLocalOptimization<String, Object>(100);

	/**
	 * The repository that contains the environment of objects saved locally.
	 */
	protected static CopyOnWriteMapForLocalOptimization<String, Environment> localEnvRepository = new CopyOnWriteMapForLocalOptimization<String, Environment>(100);

	/**
	 * listener table
	 */
	protected CopyOnWriteMapForLocalOptimization<Integer, NamingListener> listenerTable = new CopyOnWriteMapForLocalOptimization<Integer, NamingListener>(20);

	/**
	 * reverse hash table
	 */
	protected CopyOnWriteMapForLocalOptimization<NamingListener, Integer> listenerReverseTable = new CopyOnWriteMapForLocalOptimization<NamingListener, Integer>(20);

	/**
	 * Starts at 0, so the first ID handed out is 1; it changes only inside the synchronized
	 * getNextListenerID.
	 */
	protected int listenerID;

	protected static final JeusLogger logger = JNDIRemoteClient.getLogger();
	
	public Service(JNDIClient jndiClient)
	{
		this.bindingCache = new CopyOnWriteMapForLocalOptimization<String, Object>(100);
		this.envCache = new CopyOnWriteMapForLocalOptimization<String, Environment>(100);
		this.jndiClient = jndiClient;
	}

	public void destroy()
	{
		bindingCache.clear();
		envCache.clear();
		listenerTable.clear();
		listenerReverseTable.clear();
	}
	
	public static void clearLocalBindings()
	{
		localBindingRepository.clear();
		localEnvRepository.clear();
	}
	
	/**
	 * caching object and its environment.
	 * 
	 * @param name
	 * @param obj
	 * @param env
	 */
	protected void addCache(String name, Object obj, Environment env) {
		
		// The finally block logs even on the early returns, so a skipped null name or object is
		// still logged.
		try {
			
			if (bindingCache == null) {
				return;
			}
			
			// The default is substituted before the null checks, so the log shows defaultEnv
			// rather than null whenever a name and object were given.
			if (env == null) {
				env = Environment.defaultEnv;
			}
	
			if (name == null || obj == null) {
				return;
			}
	
			bindingCache.put(name, obj);
			envCache.put(name, env);
		
		} finally {
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._201_LEVEL)) {
				logger.log(JeusMessage_JNDIRemoteClient._201_LEVEL, JeusMessage_JNDIRemoteClient._201, 
						   name, obj, env);
			}
		}
	}

	/**
	 * Removing cached object
	 * 
	 * @param name
	 * 
	 * @return old value
	 */
	public Object removeCache(String name) {
		try {
			if (bindingCache == null) {
				return null;
			}
			envCache.remove(name);
			return bindingCache.remove(name);
		} finally {
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._202_LEVEL)) {
				logger.log(JeusMessage_JNDIRemoteClient._202_LEVEL, JeusMessage_JNDIRemoteClient._202, 
						   name);
			}
		}
	}
	
	/**
	 * Unlike the one-argument form, this removes only from bindingCache and leaves any envCache
	 * entry for the name in place.
	 */
	public Object removeCache(String name, Object obj) {
		try {
			if (bindingCache == null) {
				return null;
			}
			return bindingCache.remove(name, obj);
		} finally {
			if (logger.isLoggable(JeusMessage_JNDIRemoteClient._202_LEVEL)) {
				logger.log(JeusMessage_JNDIRemoteClient._202_LEVEL, JeusMessage_JNDIRemoteClient._202, 
						   name);
			}
		}
	}

	/**
	 * adding local object and its environment
	 * 
	 * @param name
	 * @param obj
	 * @param env
	 */
	protected void addRepository(String name, Object obj, Environment env) {
		if (env == null) {
			env = Environment.defaultEnv;
		}

		// Null names or objects are dropped silently, which keeps the two repositories holding the
		// same keys.
		if (name == null || obj == null) {
			return;
		}

		localBindingRepository.put(name, obj);
		localEnvRepository.put(name, env);
	}

	/**
	 * Removing the local object and its environment
	 * 
	 * @param name
	 * @return the removed object
	 */
	protected Object removeRepository(String name) {
		localEnvRepository.remove(name);
		return localBindingRepository.remove(name);
	}

	protected boolean isRunningJNDIClient() {
		return jndiClient.isRunning();
	}

	/**
	 * get next listener id
	 * 
	 * @return the next listener id
	 */
	public synchronized Integer getNextListenerID() {
		// Once the counter reaches Integer.MAX_VALUE it is reset to 0 before returning, so the
		// call after the one returning MAX_VALUE - 1 returns 0 and MAX_VALUE is never handed out.
		listenerID++;

		if (listenerID == Integer.MAX_VALUE) {
			listenerID = 0;
		}

		return listenerID;
	}

	public String getKey(String name) {
		// For "//host/a/b", indexOf('/', 2) finds the slash after host at index 6, so the key is
		// "a/b". With no further slash, indexOf gives -1 and the whole name is returned. A null
		// name throws.
		if (name.startsWith("//")) {
			return name.substring(name.indexOf('/', 2) + 1);
		}

		return name;
	}
	
	public void print()
	{
		if(logger.isLoggable(JeusMessage_JNDIRemoteClient._47_LEVEL))
		{
			logger.log(JeusMessage_JNDIRemoteClient._47_LEVEL, JeusMessage_JNDIRemoteClient._47);
		}
		Map<String, Object> bindingCache = this.bindingCache.getDataMap();
		
		for(Map.Entry<String, Object> entry : bindingCache.entrySet())
		{
			if(logger.isLoggable(JeusMessage_JNDIRemoteClient._48_LEVEL))
			{
				// getValue() is never null here because addCache refuses null objects.
				logger.log(JeusMessage_JNDIRemoteClient._48_LEVEL, JeusMessage_JNDIRemoteClient._48, new String[]{entry.getKey(), entry.getValue().getClass().getName()});
			}
		}
		
		if(logger.isLoggable(JeusMessage_JNDIRemoteClient._49_LEVEL))
		{
			logger.log(JeusMessage_JNDIRemoteClient._49_LEVEL, JeusMessage_JNDIRemoteClient._49);
		}
	}
	
	public void print2()
	{
		if(logger.isLoggable(JeusMessage_JNDIRemoteClient._47_LEVEL))
		{
			logger.log(JeusMessage_JNDIRemoteClient._47_LEVEL, JeusMessage_JNDIRemoteClient._47);
		}
		Set<String> keySet = bindingCache.keySet();
		
		for(String key : keySet)
		{
			if(logger.isLoggable(JeusMessage_JNDIRemoteClient._50_LEVEL))
			{
				logger.log(JeusMessage_JNDIRemoteClient._50_LEVEL, JeusMessage_JNDIRemoteClient._50, key);
			}
		}
		
		if(logger.isLoggable(JeusMessage_JNDIRemoteClient._49_LEVEL))
		{
			logger.log(JeusMessage_JNDIRemoteClient._49_LEVEL, JeusMessage_JNDIRemoteClient._49);
		}
	}
	
	public Map<String, Object> getLocalBindingRepository()
	{
		// The caller gets a read-only view, so changes must go through addRepository or
		// removeRepository.
		return Collections.unmodifiableMap(localBindingRepository.getDataMap());
	}
	
	public Map<String, Environment> getLocalEnvironmentRepository()
	{
		return Collections.unmodifiableMap(localEnvRepository.getDataMap());
	}
}
