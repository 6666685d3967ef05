package jeus.jndi.jns.local;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JNSServer;

/**
 * Applications in the same group (such as EAR) use the object instance of the application
 * that was most recently deployed, while Applications in different groups use object instances according to their
 * deployment.<br><br>
 * This class was created to adhere to this policy.<br>
 * VersionedObjectWrapper manages objects by mapping with Application Index and provides up-to-date objects to the current Application.<br><br>
 * However, if you cannot know the application index when you call {@code getObject}, you get the object of the latest RUNNING application.
 */
public class VersionedObjectWrapper {
	/**
	 * Holds one object per application index and picks the one matching the caller's deployment.
	 */
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");
	
	private CopyOnWriteMap<String, Object> appIndexToObjectMap = new CopyOnWriteMap<String, Object>();
	private String applicationId;
	private ApplicationDeploymentDescription applicationDeploymentDescription;

	/**
	 * The object is managed using the application id and index obtained from the current execution context.
	 * @param newObject the newObject to be managed by this class
	 */
	public VersionedObjectWrapper(Object newObject) {
		this(newObject, getCurrentApplicationID(), getCurrentApplicationIndex());
	}

	/**
	 * The object is managed using the provided application index value.
	 * @param newObject the newObjec to be managed by this class
	 * @param applicationId the applicationId of the new object to be manage by this class
	 * @param applicationIndex the applicationIndex of the new object to be manage by this class
	 */
	public VersionedObjectWrapper(Object newObject, String applicationId, String applicationIndex) {
		this.applicationId = applicationId;
		// A missing index is stored under "-1", the same key getObject and setNewObject use, so
		// these entries stay reachable.
		if (applicationIndex == null) {
			applicationIndex = "-1";
		}
		this.appIndexToObjectMap.put(applicationIndex, newObject);
		this.applicationDeploymentDescription = new ApplicationDeploymentDescription();
		this.applicationDeploymentDescription.setApplicationId(applicationId);
	}

	/**
	 * Returns the object for the current application.<br>
	 * If the module deployer of the current execution context belongs to this application (or has no application id),
	 * the object mapped with its application index is returned.<br>
	 * Otherwise, the object of the RUNNING application is returned if it can be found,
	 * else the object of the next-to-last or last managed application index.
	 * @return the object for the current application, or null
	 */
	public Object getObject() {
		// With no module deployer in the execution context, or one from another application, the
		// choice falls to the running-state lookup below.
		ModuleDeployer moduleDeployer = getModuleDeployerFromExecutionContext();
		if (moduleDeployer != null) {
			String applicationId = moduleDeployer.getApplicationID();
			// A null caller application id is treated as belonging to this application.
			if (applicationId == null || applicationId.equals(this.applicationId)) {
				String applicationIndex = moduleDeployer.getApplicationIndex();
				if (applicationIndex == null) {
					applicationIndex = "-1";
				}
				if (logger.isLoggable(JeusMessage_JNSServer._500_LEVEL)) {
					logger.log(JeusMessage_JNSServer._500_LEVEL, JeusMessage_JNSServer._500, applicationIndex);
				}
				// May return null if this index was never set or was already removed.
				return this.appIndexToObjectMap.get(applicationIndex);
			}
		}
		// Chooses among the last two stored indexes by the deployment state of this wrapper's
		// application id.
		Object result = this.appIndexToObjectMap.getRecentRunningObject(applicationDeploymentDescription);
		String logString = "";
		if (result != null) {
			logString = result.toString();
		}
		else {
			logString = null;
		}
		if (logger.isLoggable(JeusMessage_JNSServer._504_LEVEL)) {
			logger.log(JeusMessage_JNSServer._504_LEVEL, JeusMessage_JNSServer._504, logString);
		}
		return result;
	}

	/**
	 * Set the newObject using the application id and index obtained from the current execution context.
	 * @param newObject the newObject to be managed by this class
	 * @return true if set the new Object to be managed.
	 * false If the object cannot be managed because the applicationId does not match the one set in the constructor.
	 */
	public boolean setNewObject(Object newObject) {
		return setNewObject(newObject, getCurrentApplicationID(), getCurrentApplicationIndex());
	}

	/**
	 * Set the newObject to be managed with specified applicationId and applicationIndex.
	 * @param newObject the newObject to be managed
	 * @param applicationId the applicationId of the new object to be manage by this class
	 * @param applicationIndex the applicationIndex of the new object to be manage by this class
	 * @return true if set the new Object to be managed.
	 * false If the object cannot be managed because the applicationId does not match the one set in the constructor.
	 */
	public boolean setNewObject(Object newObject, String applicationId, String applicationIndex) {
		// Objects are accepted only for the application id given at construction; two nulls count
		// as a match.
		if (this.applicationId != null) {
			if (!this.applicationId.equals(applicationId)) {
				return false;
			}
		} else {
			if (applicationId != null) {
				return false;
			}
		}

		if (applicationIndex == null) {
			applicationIndex = "-1";
		}
		if (logger.isLoggable(JeusMessage_JNSServer._503_LEVEL)) {
			// Fails with NullPointerException for a null object when this level is enabled.
			logger.log(JeusMessage_JNSServer._503_LEVEL, JeusMessage_JNSServer._503, newObject.toString(), applicationIndex); 
		}

		this.appIndexToObjectMap.put(applicationIndex, newObject);
		return true;
	}

	/**
	 * Removes and returns the oldest object managed by this class.
	 * @return the oldest object managed by this class
	 */
	public Object removeOldestObject() {
		// Drops the earliest-ordered index, as kept by DataMap.keyList.
		Object result = this.appIndexToObjectMap.remove();
		String logString = "";
		if (result != null) {
			logString = result.toString();
		}
		else {
			logString = null;
		}
		if (logger.isLoggable(JeusMessage_JNSServer._505_LEVEL)) {
			logger.log(JeusMessage_JNSServer._505_LEVEL, JeusMessage_JNSServer._505, logString); 
		}
		return result;
	}

	/**
	 * Gets the oldest object managed by this class.
	 * @return the oldest object managed by this class
	 */
	public Object getOldestObject() {
		Object result = this.appIndexToObjectMap.first();
		String logString = "";
		if (result != null) {
			logString = result.toString();
		}
		else {
			logString = null;
		}
		if (logger.isLoggable(JeusMessage_JNSServer._506_LEVEL)) {
			logger.log(JeusMessage_JNSServer._506_LEVEL, JeusMessage_JNSServer._506, logString); 
		}
		return result;
	}

	/**
	 * @return true if no object is managed by this class
	 */
	public boolean isEmpty() {
		return this.appIndexToObjectMap.isEmpty();
	}

	/*
     * Obtain the applicationId from the current execution context.
     */
    private static String getCurrentApplicationID() {
		ModuleDeployer moduleDeployer = getModuleDeployerFromExecutionContext();
		return moduleDeployer == null ? null : moduleDeployer.getApplicationID();
    }

	/*
	 * Obtain the applicationIndex from the current execution context.
	 */
    private static String getCurrentApplicationIndex() {
		Object applicationIndex = ExecutionContext.getFromContextStacks("jeus.jndi.app.index");
		// The index here comes from a context-stack key, while getObject reads it from the module
		// deployer; both default to "-1".
		return applicationIndex == null ? "-1" : (String) applicationIndex;
    }
    
    /*
     * Obtain the ModuleDeployer from the current execution context.
     */
    private static ModuleDeployer getModuleDeployerFromExecutionContext() {
    	ExecutionContext executionContext = ExecutionContext.getExecutionContext();
    	if (executionContext != null) {
    		return (ModuleDeployer) executionContext.get("jeus.container.execution-module");
    	} else {
    		return null;
    	}
    }

    /*
     * This class maintains objects keyed by application index, remembering the order in which the keys were put.
     */
	private static class DataMap<K, V> {
	    private Map<K, V> linkedHashMap;
	    private List<K> keyList;

	    private DataMap() {
	        linkedHashMap = new LinkedHashMap<K, V>();
	        keyList = new LinkedList<K>();
	    }

	    private DataMap(DataMap<K, V> map) {
	        linkedHashMap = new LinkedHashMap<K, V>(map.linkedHashMap);
	        keyList = new LinkedList<K>(map.keyList);
	    }

	    private V put(K key, V value) {
	    	V oldValue = linkedHashMap.put(key, value);

	        // A null old value means a new key, but re-putting a key whose value was null also
	        // appends it, leaving a duplicate in keyList.
	        if (oldValue == null) {
	        	this.keyList.add(key);
	        } else {
	        	// A re-put key moves to the end of the order: with keys [a, b], putting a again
	        	// gives [b, a]. No change if it is already last.
	        	K lastKey = this.keyList.get(keyList.size() - 1);
	        	if (!key.equals(lastKey)) {
		        	this.keyList.remove(key);
		            this.keyList.add(key);
				}
	        }
	        
	        return oldValue;
	    }

	    private V get(K key) {
	    	return linkedHashMap.get(key);
	    }

	    private V getRecentRunningObject(ApplicationDeploymentDescription applicationDeploymentDescription) {
	    	K nextToTheLastKey = null;
	    	K lastKey = null;
	    	ListIterator<K> keyIterator = keyList.listIterator(keyList.size());
	    	if (keyIterator.hasPrevious()) {
	    		lastKey = keyIterator.previous();
	    		if (keyIterator.hasPrevious()) {
	    			nextToTheLastKey = keyIterator.previous();
	    		}
	    	}

	    	// With fewer than two keys or no application id there is no version to choose between,
	    	// so the last key wins; with an empty list lastKey is null and the result is null.
	    	if ((nextToTheLastKey == null) || (applicationDeploymentDescription.getApplicationId() == null)) {
	    		if (logger.isLoggable(JeusMessage_JNSServer._501_LEVEL)) {
	    			logger.log(JeusMessage_JNSServer._501_LEVEL, JeusMessage_JNSServer._501); 
	    		}
	    		return linkedHashMap.get(lastKey);
	    	}

	    	// The deployer is looked up by this wrapper's application id; when it is RUNNING its
	    	// current index decides, which may differ from both the last and next-to-last keys.
	    	AbstractDeployer moduleDeployer = DeploymentAdministrator.getInstance().getDeployer(applicationDeploymentDescription);
	    	if (moduleDeployer != null) {
	    		ApplicationState applicationState = moduleDeployer.getState();
	    		if (logger.isLoggable(JeusMessage_JNSServer._502_LEVEL)) {
	    			logger.log(JeusMessage_JNSServer._502_LEVEL, JeusMessage_JNSServer._502, 
	    					applicationDeploymentDescription.getApplicationId(), applicationState,
	    					moduleDeployer.getApplicationIndex()); 
	    		}
	    		if (applicationState.equals(ApplicationState.RUNNING)) {
	    			return linkedHashMap.get(moduleDeployer.getApplicationIndex());
	    		}
	    	}
	    	// Falls back to the previous version, the one put before the most recent.
	    	return linkedHashMap.get(nextToTheLastKey);
	    }

		private V remove() {
			if (this.keyList.isEmpty()) {
				return null;
			}

			K key = this.keyList.remove(0);
			return this.linkedHashMap.remove(key);
		}

		private V first() {
			if (this.keyList.isEmpty()) {
				return null;
			}

			K key = this.keyList.get(0);
			return this.linkedHashMap.get(key);
		}

		private boolean isEmpty() {
			return this.linkedHashMap.isEmpty();
		}
	}

	/*
	 * This class is a implementation of Copy-On-Write Map using DataMap class.
	 * The Copy-On-Write is used here for thread-safety.
	 * If any thread tries to put a value, this implementation copies the DataMap entries to new one and put the value into the copied DataMap.
	 * Then, changes the reference of this Map to the copied DataMap.
	 * So, if another thread try to get a value without calling put method after changing reference of the DataMap, this thread will see only old values.
	 */
	private static class CopyOnWriteMap<K, V> {
	    private volatile DataMap<K, V> dataMap;
	    final transient ReentrantLock lock = new ReentrantLock();

	    private CopyOnWriteMap() {
	        dataMap = new DataMap<K, V>();
	    }

	    private V put(K key, V value) {
	    	// Null keys are ignored and the caller gets null back, not the value.
	    	if (key == null) {
	    		return null;
	    	}

	        final ReentrantLock lock = this.lock;
	        lock.lock();
	        try {
	            DataMap<K, V> newMap = new DataMap<K, V>(dataMap);
	            newMap.put(key, value);
	            dataMap = newMap;
	            // Returns the new value, not the replaced one as Map.put does.
	            return value;
	        } finally {
	            lock.unlock();
	        }
	    }

	    private V get(K key) {
	    	if (key == null) {
	    		return null;
	    	}
	    	return dataMap.get(key);
	    }

	    private V getRecentRunningObject(ApplicationDeploymentDescription applicationDeploymentDescription) {
	    	return dataMap.getRecentRunningObject(applicationDeploymentDescription);
	    }

		private V remove() {
			final ReentrantLock lock = this.lock;
			lock.lock();
			try {
				DataMap<K, V> newMap = new DataMap<K, V>(dataMap);
				V result = newMap.remove();
				dataMap = newMap;
				return result;
			} finally {
				lock.unlock();
			}
		}

		private V first() {
			return dataMap.first();
		}

		private boolean isEmpty() {
			return dataMap.isEmpty();
		}
	}
}
