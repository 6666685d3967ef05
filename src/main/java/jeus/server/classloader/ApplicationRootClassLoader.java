/*
 * Loads classes and resources for deployed application archives through an ordered list of
 * ArchiveArrayClassLoader children plus a separate map of connector loaders keyed by name. A class
 * request first checks classes already defined here or recorded in a child's table, then delegates
 * to the RootClassLoader parent, and only after that asks children to load without delegation.
 * Register and remove change the child list under its own monitor and either extend or invalidate
 * a cached, concatenated class path. Graceful redeployment swaps a new loader into the old one's
 * slot and parks the old one for rollback. Removing a loader reloads non-isolated web modules
 * found through JMX.
 */
package jeus.server.classloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.JeusRemoteClassLoader;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.WebModuleMBean;
import jeus.service.archive.ArchiveArrayClassLoader;
import jeus.util.CompoundEnumeration;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_ClassLoader;
import jeus.util.properties.JeusClassLoaderProperties;
import jeus.util.properties.JeusEJBPropertyValues;

public class ApplicationRootClassLoader extends URLClassLoader
		implements DefinableClassLoader, JeusRemoteClassLoader {
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.classloader");
	/**
	 * Holds the constructor's parent argument cast to RootClassLoader; a parent of any other type
	 * is logged and turned into a JeusRuntimeException, so this loader cannot exist without one.
	 */
	private final RootClassLoader parent;

	/**
	 * Readers iterate copy-on-write snapshots without locking, while writers also synchronize on
	 * this list so that find-then-replace steps in register and remove happen as one unit.
	 */
	private final List<ArchiveArrayClassLoader> loaderList = new CopyOnWriteArrayList<ArchiveArrayClassLoader>();
	/**
	 * Not thread-safe by itself; it is only touched inside synchronized (loaderList) blocks in
	 * register and remove.
	 */
	private final List<ArchiveArrayClassLoader> loaderListToRollback = new LinkedList<ArchiveArrayClassLoader>();
	/**
	 * Starts as "", which is a valid empty path; null means invalid, and getClassPath rebuilds it
	 * on the next call.
	 */
	private volatile String classpathCache = "";

	private static boolean initialized = false;
	/**
	 * Maps a loader name to the count given to its latest registration; it is guarded by its own
	 * monitor and never shrinks, not even when remove is called.
	 */
	private final HashMap<String, Integer> counterTable = new HashMap<String, Integer>();

	public ApplicationRootClassLoader(ClassLoader parent) {
		this(new URL[0], parent);
	}

	private ApplicationRootClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
		try {
			this.parent = (RootClassLoader) parent;
		} catch (Throwable t) {
			logger.log(JeusMessage_ClassLoader._1_LEVEL, JeusMessage_ClassLoader._1, t);
			throw new JeusRuntimeException(JeusMessage_ClassLoader._1, t);
		}
	}

	/**
	 * Clears all registered archive loaders, including the connector loaders.
	 */
	public void clear() {
		// Each child is cleared before the list is emptied; the cache is reset to "" rather than
		// null because an empty list really has an empty path.
		synchronized (loaderList) {
			for (ArchiveArrayClassLoader loader : loaderList) {
				loader.clear();
			}

			loaderList.clear();
			classpathCache = "";
		}

		synchronized (connectorLoaderList) {
			for (ArchiveArrayClassLoader loader : connectorLoaderList.values()) {
				loader.clear();
			}
			connectorLoaderList.clear();
		}
	}

	@Override
	public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
		Class retValue = super.findLoadedClass(className);
		if (retValue != null) {
			if (resolve)
				this.resolveClass(retValue);
			return retValue;
		}

		Object obj;
		ArchiveArrayClassLoader firstClassLoader = null;
        // toArray() is used in this case so that the number of elements
        // does not vary while traversing the snapshot
        ArchiveArrayClassLoader[] loaders = loaderList.toArray(new ArchiveArrayClassLoader[loaderList.size()]);
		// A Class in a child's table is returned at once; any other non-null entry stops the scan
		// and makes that child the only one tried if the parent fails.
		for (ArchiveArrayClassLoader loader : loaders) {
			obj = loader.findLoadedClassFromTable(className);
			if (obj == null)
				continue;
			if (obj instanceof Class) {
				retValue = (Class) obj;
				if (resolve)
					this.resolveClass(retValue);
				return retValue;
			} else {
				firstClassLoader = loader;
				break;
			}
		}

		try {
			// Classes not yet loaded anywhere go to the parent before any child, without being
			// initialized.
			return Class.forName(className, false, parent);
		} catch (ClassNotFoundException cnfe) {
			if (firstClassLoader == null) {
				// No child had an entry, so each child in list order tries to load the name itself
				// until one returns non-null.
				for (ArchiveArrayClassLoader loader : loaders) {
					retValue = loader.loadClassWithoutDelegation(className);
					if (retValue != null)
						break;
				}
			} else {
				retValue = firstClassLoader.loadClassWithoutDelegation(className);
			}

			if (retValue != null) {
				if (resolve) {
					this.resolveClass(retValue);
				}
				return retValue;
			}

			throw new ClassNotFoundException(className);
		}
	}

	/**
	 * Unlike loadClass, the shared child list is never consulted: the parent goes first, then only
	 * connector loaders are tried, and an empty connector map rethrows the parent's exception.
	 */
	public Class loadClassIsolated(String className, boolean resolve) throws ClassNotFoundException {
		Class retValue = super.findLoadedClass(className);
		if (retValue != null) {
			if (resolve)
				this.resolveClass(retValue);
			return retValue;
		}

		try {
			retValue = Class.forName(className, false, this.parent);
		} catch (ClassNotFoundException cnfe) {
			ArchiveArrayClassLoader[] loaders = connectorLoaderList.values().toArray(new ArchiveArrayClassLoader[connectorLoaderList.size()]);
			if (loaders.length == 0) {
				throw cnfe;
			}
			Object obj;
			for (ArchiveArrayClassLoader loader : loaders) {
				obj = loader.findLoadedClassFromTable(className);
				// A connector loader with no table entry for the name is skipped, so only loaders
				// that already know the name can supply it.
				if (obj == null)
					continue;
				if (obj instanceof Class) {
					retValue = (Class) obj;
				} else {
					// A non-Class entry makes that loader load the class itself; a null result
					// moves on to the next connector loader.
					retValue = loader.loadClassWithoutDelegation(className);
				}
				if (retValue!= null) {
					break;
				}
			}
			if(retValue == null) {
				throw new ClassNotFoundException(className);
			}
		}
		if (resolve) {
			this.resolveClass(retValue);
		}
		return retValue;
	}

	public void remove(String loaderName) throws JeusException {
		remove(loaderName, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE);
	}

	/**
	 * Example by status for a listed name "app": NONE takes the loader out of the list;
	 * ROLLBACK_TO_OLD or REDEPLOY_PROGRESSING puts the parked old "app" back in its slot;
	 * OLD_UNDEPLOYMENT removes the parked loader and clears it without a reload. The first two
	 * cases then clear the current loader and reload web modules. Any other status skips the entry
	 * and returns without changes.
	 */
	public void remove(String loaderName, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS graceful_redeployment_status) throws JeusException {
		ArchiveArrayClassLoader loader = null;
		boolean isRemove = false;
		synchronized (loaderList) {
			// The position is kept so that set() can put a rolled-back loader in the same place,
			// keeping the lookup order the same.
			int index = -1;
			for (ArchiveArrayClassLoader aLoaderList : loaderList) {
				index++;
				loader = aLoaderList;
				if (!loader.getLoaderName().equals(loaderName))
					continue;
				else {
					ArchiveArrayClassLoader loaderToRollback;
					if (graceful_redeployment_status != DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE) {
						if (graceful_redeployment_status == DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.ROLLBACK_TO_OLD ||
								graceful_redeployment_status == DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING) {
							loaderToRollback = null;
							ListIterator<ArchiveArrayClassLoader> rollbackListIter = loaderListToRollback.listIterator();
							while (rollbackListIter.hasNext()) {
								loaderToRollback = rollbackListIter.next();
								if (loaderToRollback.getLoaderName().equals(loaderName)) {
									// If no parked loader matches, the list stays unchanged, but
									// the current loader is still cleared and the web modules are
									// still reloaded.
									loaderList.set(index, loaderToRollback);
									loaderListToRollback.remove(loaderToRollback);
									break;
								}
							}
						} else if (graceful_redeployment_status == DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT) {
							loaderToRollback = null;
							ListIterator<ArchiveArrayClassLoader> rollbackListIter = loaderListToRollback.listIterator();
							while (rollbackListIter.hasNext()) {
								loaderToRollback = rollbackListIter.next();
								if (loaderToRollback.getLoaderName().equals(loaderName)) {
									loaderListToRollback.remove(loaderToRollback);
									loader = loaderToRollback;
									break;
								}
							}
							// the old loader is only cleared below; the class path and web modules stay as they are
							break;
						} else {
							continue;
						}
					} else {
						loaderList.remove(loader);
					}
					// Any change to the list order or contents makes the concatenated path stale.
					classpathCache = null;

					isRemove = true;
					break;
				}
			}

			// During graceful undeployment of an old module the loader is cleared even though nothing was removed.
			if (!isRemove && graceful_redeployment_status != DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT) {
				return;
			}
			loader.clear();
			logger.log(JeusMessage_ClassLoader._2_LEVEL, JeusMessage_ClassLoader._2, loaderName);
		}
		// The reload runs after the lock is released, so JMX calls do not block class path readers
		// or register.
		if (isRemove) {
			reloadWebContainer();
		}
	}

	public void register(ArchiveArrayClassLoader loader) throws JeusException {
		register(loader, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.NONE);
	}

	/**
	 * Isolated loaders skip the list and only get a count. A known name is swapped in place only
	 * during REDEPLOY_PROGRESSING, with the old loader parked for rollback. For any other status
	 * the method returns early, with no log entry and no count.
	 */
	public void register(ArchiveArrayClassLoader loader, DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS graceful_redeployment_status) throws JeusException {
		String loaderName = loader.getLoaderName();
		// isolated (connector) class loaders are not kept in the shared list
		if (!loader.isIsolated()) {
			synchronized (loaderList) {
				int index = -1;
				boolean isRegister = false;
				for (ArchiveArrayClassLoader aLoaderList : loaderList) {
					index++;
					if (!aLoaderList.getLoaderName().equals(loaderName))
						continue;
					else {
						if (graceful_redeployment_status == DeploymentContext.GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING) {
							loaderList.set(index, loader);
							loaderListToRollback.add(aLoaderList);
						} else {
							return;
						}

						isRegister = true;
						break;
					}
				}

				if (!isRegister) {
					// Appending keeps list order and class path order the same, so extending the
					// cache matches what a rebuild would produce.
					loaderList.add(loader);
					// Appending to the cache only works if the cache is not null. After an
					// invalidation the cache stays null, so getClassPath() rebuilds it.
					if (classpathCache != null)
						classpathCache += loader.getClassPath();
				} else {
					// A replacement in the middle of the list cannot be patched by appending, so
					// the path is rebuilt later.
					classpathCache = null;
				}
			}
			logger.log(JeusMessage_ClassLoader._3_LEVEL, JeusMessage_ClassLoader._3, loaderName);
		}
		setLoaderInfo(loader, loaderName);
	}

	private void setLoaderInfo(ArchiveArrayClassLoader loader, String loaderName) {
		synchronized (counterTable) {
			Integer count = counterTable.get(loaderName);
			// Example: registering "app" three times gives counts 0, 1 and 2.
			int n = (count == null) ? 0 : count + 1;
			counterTable.put(loaderName, n);
			loader.setCount(n);
		}
	}

	@Override
	public String getClassPath() {
		if (classpathCache == null) {
			synchronized (loaderList) {
				// Children's paths are concatenated as they are, in list order, with no separator
				// added here.
				StringBuilder classPathBuffer = new StringBuilder();
				for (ArchiveArrayClassLoader loader : loaderList) {
					classPathBuffer.append(loader.getClassPath());
				}
                classpathCache = classPathBuffer.toString();
			}
		}
		return classpathCache;
	}

	/**
	 * Searches a snapshot and returns the first child whose name matches; an unknown name throws a
	 * runtime exception instead of returning null.
	 */
	public String getClassPath(String loaderName) {
		Object[] objects = loaderList.toArray();
		for (Object object : objects) {
			ArchiveArrayClassLoader arrayLoader = (ArchiveArrayClassLoader) object;
			if (arrayLoader.getLoaderName().equals(loaderName))
				return arrayLoader.getClassPath();
		}
		throw new JeusRuntimeException("class loader[" + loaderName + "] does not exist");
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setInitialized() {
		ApplicationRootClassLoader.initialized = true;
	}

	/**
	 * only for internal use
	 */
	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}

	@Override
	public String getCodeBasePath(String className) {
		Object[] objects = loaderList.toArray();
		for (Object object : objects) {
			ArchiveArrayClassLoader arrayLoader = (ArchiveArrayClassLoader) object;
			if (arrayLoader.isIncluded(className))
				return arrayLoader.getCodeBasePath(className);
		}
		return null;
	}

	@Override
	public URL[] getURLs() {
		// Returns RootClassLoader.DUMMY_URL rather than the URLs passed to addURL.
		return RootClassLoader.DUMMY_URL;
	}

	public AbstractArchive getCorrespondingArchive(String className) {
		Object[] objects = loaderList.toArray();
		for (Object object : objects) {
			ArchiveArrayClassLoader arrayLoader = (ArchiveArrayClassLoader) object;
			if (arrayLoader.isIncluded(className))
				return arrayLoader.getCorrespondingArchive(className);
		}
		return null;
	}

	@Override
	public URL getResource(String name) {
		// The search order is the parent's own lookup, then this loader's URLs, then each child in
		// list order; the first hit wins.
		URL result = parent.getResourceFromSuper(name);
		if (result == null)
			result = findResource(name);

		if (result == null) {
			Object[] objects = loaderList.toArray();
			for (Object object : objects) {
				ArchiveArrayClassLoader arrayLoader = (ArchiveArrayClassLoader) object;
				result = arrayLoader.findResource(name);
				if (result != null)
					break;
			}
		}
		return result;
	}

	public URL getResourceFromSuper(String name) {
		URL result = parent.getResourceFromSuper(name);
		if (result == null)
			result = findResource(name);
		return result;
	}

 	//children class findResources
    @Override
    @SuppressWarnings("unchecked")
    public Enumeration findResources(String name) throws IOException {
        // Merges this loader's URLs with each child's results found without delegation; parent
        // results come from ClassLoader.getResources, which calls this method.
        ArrayList tmp = new ArrayList();
        tmp.add(super.findResources(name));
        Object[] objects = loaderList.toArray();
        for (Object object : objects) {
            ArchiveArrayClassLoader arrayLoader = (ArchiveArrayClassLoader) object;
            tmp.add(arrayLoader.findResourcesWithoutDelegate(name));
        }
        return new CompoundEnumeration((Enumeration[]) tmp.toArray(new Enumeration[tmp.size()]));
      }

	public static void reloadWebContainer() throws JeusException {
		reloadWebContainer(null);
	}

	/**
	 * A "*" in the no-reload property stops all reloads. Otherwise each web module is skipped if
	 * it is isolated, named in the property, or belongs to an excluded deployer. The first module
	 * whose reload returns false throws and stops the rest.
	 */
	public static void reloadWebContainer(List<ModuleDeployer> excludeList) throws JeusException {
		if (logger.isLoggable(JeusMessage_ClassLoader._4_LEVEL))
			logger.log(JeusMessage_ClassLoader._4_LEVEL, JeusMessage_ClassLoader._4);

		List<ObjectName> excludeWebModuleObjectNames = new ArrayList<ObjectName>();
		if (excludeList != null) {
			for (ModuleDeployer webModuleDeployer : excludeList) {
				excludeWebModuleObjectNames.add(webModuleDeployer.getJ2EEDeployedObject().getObjectName());
			}
		}

		final List notReloadContextsList = JeusEJBPropertyValues.notReloadContextsList;
		if (notReloadContextsList.contains("*"))
			return;

		try {
			MBeanServer mbs = JMXManager.getMbeanServer();
			Object[] objects = JMXUtility.queryWebModules(mbs);
			Object[] arrObjects = ClientSideJMXUtility.getProxy(mbs, objects , WebModuleMBean.class, false);
			for (Object object : arrObjects) {
				WebModuleMBean mbean = (WebModuleMBean) object;

				if (mbean.isIsolatedClassloading()) {
					continue;
				}
				if (notReloadContextsList.contains(mbean.getObjectName().getKeyProperty("name"))) {
					continue;
				}
				if (excludeWebModuleObjectNames.contains(mbean.getObjectName()))
					continue;
				if (!mbean.reload()) {
					throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_ClassLoader._11, mbean
							.getContextName()));
				}
			}
		} catch (Throwable e) {
			// The reload-failure JeusException passes through unchanged; any other Throwable,
			// including JMX errors, is wrapped.
			if (e instanceof JeusException)
				throw (JeusException) e;
			throw new JeusException(JeusMessageBundles.getMessage(JeusMessage_ClassLoader._5), e);
		}
	}

	/**
	 * Class loaders of the connectors, keyed by module name.
	 */
	private final ConcurrentMap<String, ArchiveArrayClassLoader> connectorLoaderList =
			new ConcurrentHashMap<String, ArchiveArrayClassLoader>();

	/**
	 * Set once in the static block; it is true only when concurrent loading is enabled and
	 * registration succeeded.
	 */
	private static final boolean concurrent_loading;

	// registers this loader as parallel capable when concurrent class loading is enabled
	static {
		boolean enable_parallel_loading = false;
		if (JeusClassLoaderProperties.ENABLE_CONCURRENT_CLASS_LOADING) {
			// registerAsParallelCapable returns true only if the registration takes effect; a
			// failure raises an Error, which stops this class from initializing.
			enable_parallel_loading = registerAsParallelCapable();
			if (!enable_parallel_loading) {
				throw new Error("Failed to register " + ApplicationRootClassLoader.class.getName() + " as concurrent class loader.");
			}
		}
		concurrent_loading = enable_parallel_loading;
	}

	public void registerConnector(String name, ArchiveArrayClassLoader archiveArrayClassLoader) {
		// A second connector under the same name replaces the first; unregisterConnector only
		// removes the entry and does not clear the loader.
		connectorLoaderList.put(name, archiveArrayClassLoader);
	}

	public void unregisterConnector(String name) {
		connectorLoaderList.remove(name);
	}

	@Override
	public Class defineClass(String name, byte[] bytes) {
		// Defines the whole array with the default protection domain.
		return defineClass(name, bytes,0, bytes.length);
	}
}
