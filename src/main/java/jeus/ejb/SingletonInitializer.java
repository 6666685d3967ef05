/*
 * Initializes singleton session containers in an order that respects their declared depends-on
 * relationships, and tears them down in reverse. Containers are registered first, and each
 * registration gives every bean id it names a matrix index in order of first appearance. On the
 * first ordering request the dependency matrix is built once, and repeated leaf removal yields a
 * global order that is cached. Startup walks that order and initializes the startup beans, each of
 * which first initializes its own dependencies depth-first. Instantiated containers are collected
 * in initialization order, which shutdown reverses, and a dependency cycle raises
 * IllegalArgumentException.
 */
package jeus.ejb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.ejb.NoSuchEJBException;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

public class SingletonInitializer {

	/**
	 * Number of bean ids registered so far, which is also the next index to hand out and the side
	 * length of the dependency matrix.
	 */
	private int maxIndex = 0;
	/**
	 * Row i, column k is true when the bean at index i depends on the bean at index k. It stays
	 * null until the first ordering call and is built only once, so containers added after that
	 * call are not in it.
	 */
	private boolean[][] dependencyMatrix;

	private Map<String, Set<String>> beanId2dependsOnList = new HashMap<String, Set<String>>();
	private Map<String, Integer> beanId2Index = new HashMap<String, Integer>();
	private Map<Integer, String> index2beanId = new HashMap<Integer, String>();
	/**
	 * Ids with no dependencies, filled while the matrix is built; orderBeanIds appends these
	 * directly instead of descending into them.
	 */
	private Set<String> leafNodes = new HashSet<String>();

	/**
	 * Containers in the order they were instantiated, so dependencies come before their
	 * dependents; both shutdown methods walk it reversed.
	 */
	private List<SingletonSessionContainer> initializedContainers = new ArrayList<SingletonSessionContainer>();

	private Map<String, SingletonSessionContainer> beanId2Container = new HashMap<String, SingletonSessionContainer>();
	private List<SingletonSessionContainer> orderedAllContainers;
	/**
	 * Volatile so that the unsynchronized checks in startup and checkConflictWithModuleOrder see
	 * the cache set by the synchronized builder.
	 */
	private volatile boolean orderedAllContainersInitFlag;

	private static final JeusLogger logger = EJBLoggers.logger;

	private boolean isInitialized = false;

	protected void addSingletonContainer(SingletonSessionContainer container) {
		container.setInitializer(this);
		
		String beanId = container.getBeanInfo().getBeanId();
		String[] dependsOnList = ((SessionBeanInfo) container.getBeanInfo()).getDependsOnList();
		// The bean's own id gets its index before the ids it depends on, unless an earlier bean
		// already named it as a dependency.
		addDependsOnList(beanId, dependsOnList);

		beanId2Container.put(beanId, container);
	}

	public void addSingletonContainers(List<SingletonSessionContainer> containers) {
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = containers.iterator(); iterator.hasNext();) {
			SingletonSessionContainer container = (SingletonSessionContainer) iterator.next();
			addSingletonContainer(container);
		}
	}

	public void startup(String moduleOrAppName) {	
		// Set before ordering, so isInitialized reads true even when ordering or initialization
		// throws.
		setInitialized(true);

		try {
			if (orderedAllContainersInitFlag == false) {
				orderAllContainersInApp();
			}

		
			if (orderedAllContainers.isEmpty()) {
				return;
			}

			// Walking the global order means each startup bean comes after everything it depends
			// on; a non-startup bean is initialized here only because a startup bean depends on
			// it.
			for (SingletonSessionContainer singletonSessionContainer : orderedAllContainers) {
				BeanInfo beanInfo = singletonSessionContainer.getBeanInfo();
				if (beanInfo instanceof SessionBeanInfo) {
					SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
					if (sessionBeanInfo.isStartup())
						initializeSingleton(beanId2Container.get(beanInfo.getBeanId()));
				}
			}
		} catch (Exception e) {
			// failures during startup initialization abort the startup
			if (e instanceof RuntimeException) {
				// Runtime exceptions, such as the cycle error, pass through unchanged; checked
				// ones are wrapped.
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}

		if (logger.isLoggable(JeusMessage_EJB12._9420_LEVEL)) {
			StringBuilder stringBuilderForLogging = new StringBuilder(50);
			for (SingletonSessionContainer singletonSessionContainer : orderedAllContainers) {
				BeanInfo beanInfo = singletonSessionContainer.getBeanInfo();
				assert (beanInfo instanceof SessionBeanInfo);
				SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
				stringBuilderForLogging.append(sessionBeanInfo.getBeanId()).append(sessionBeanInfo.isStartup() ? "(true) " : "(false) ");
			}
			logger.log(JeusMessage_EJB12._9420_LEVEL, JeusMessage_EJB12._9420, moduleOrAppName, stringBuilderForLogging.toString());
		}

		if (logger.isLoggable(JeusMessage_EJB12._9421_LEVEL)) {
			StringBuilder stringBuilderForLogging = new StringBuilder(256);
			for (SingletonSessionContainer con : initializedContainers) {
				BeanInfo beanInfo = con.getBeanInfo();
				if (beanInfo != null) {
					stringBuilderForLogging.append(beanInfo.getBeanId()).append(" ");
				}
			}
			logger.log(JeusMessage_EJB12._9421_LEVEL, JeusMessage_EJB12._9421, moduleOrAppName, stringBuilderForLogging);
		}
	}

	/**
	 * Destroys containers in reverse initialization order, so dependents go before their
	 * dependencies, and removes each destroyed one from containerList by bean name.
	 */
	public void shutdown(Map<String, BeanContainer> containerList, LeftTime leftTime) {
		if (initializedContainers.size() == 0)
			return;

		// The module id is read from the first initialized container before the list is reversed.
		String moduleName = initializedContainers.get(0).getModuleId();
		// Reverses the shared list in place, so it stays reversed after this call.
		Collections.reverse(initializedContainers);
		for (SingletonSessionContainer singletonContainer : initializedContainers) {
			try {
				singletonContainer.destroy(leftTime.check());
				containerList.remove(singletonContainer.getBeanName());
			} catch (Throwable ex) {
				// A failure in one container is printed and does not stop the remaining ones.
				ex.printStackTrace();
			}
		}

		if (logger.isLoggable(JeusMessage_EJB12._9422_LEVEL)) {
			logger.log(JeusMessage_EJB12._9422_LEVEL, JeusMessage_EJB12._9422, moduleName);
		}
	}

	/**
	 * The same reverse-order teardown as shutdown, except that each container is stopped before it
	 * is destroyed and no map is updated.
	 */
	public void shutdownInApp(LeftTime leftTime, String appName) {
		if (initializedContainers.size() == 0)
			return;

		Collections.reverse(initializedContainers);

		for (SingletonSessionContainer singletonContainer : initializedContainers) {
			try {
				singletonContainer.stop(leftTime.check());
				singletonContainer.destroy(leftTime.check());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		if (logger.isLoggable(JeusMessage_EJB12._9422_LEVEL)) {
			logger.log(JeusMessage_EJB12._9422_LEVEL, JeusMessage_EJB12._9422, appName);
		}
	}

	/**
	 * Recursive. A container that is already initialized is only logged. Otherwise the bean's
	 * dependencies are initialized in depth-first order and then the bean itself is instantiated.
	 */
	public void initializeSingleton(SingletonSessionContainer singletonContainer) throws NoSuchEJBException {
		if (initializedContainers.contains(singletonContainer) == false) {
			if (logger.isLoggable(JeusMessage_EJB12._9411_LEVEL)) {
				logger.log(JeusMessage_EJB12._9411_LEVEL, JeusMessage_EJB12._9411,
						singletonContainer.getBeanInfo().getModuleId(), singletonContainer.getBeanInfo().getBeanName());
			}

			// Dependencies of this bean, each listed after its own dependencies and excluding the
			// bean itself; the recursive calls skip any that are already done.
			List<String> orderedBeanIds = orderBeanIds(singletonContainer.getBeanInfo().getBeanId());

			if (logger.isLoggable(JeusMessage_EJB12._9413_LEVEL)) {
				logger.log(JeusMessage_EJB12._9413_LEVEL, JeusMessage_EJB12._9413, singletonContainer.getBeanInfo()
						.getModuleId(), singletonContainer.getBeanInfo().getBeanName(), orderedBeanIds);
			}

			int size = orderedBeanIds.size();
			SingletonSessionContainer[] deps = new SingletonSessionContainer[size];
			for (int i = 0; i < size; i++) {
				deps[i] = beanId2Container.get(orderedBeanIds.get(i));
				// Each dependency goes through this same method, so a dependency shared by several
				// beans is instantiated once.
				initializeSingleton(deps[i]);
			}

			singletonContainer.instantiateSingletonInstance();

			// Checked again so that the container is listed only once, even if it was added while
			// its dependencies or instance were being set up.
			if (initializedContainers.contains(singletonContainer) == false) {
				initializedContainers.add(singletonContainer);
				if (logger.isLoggable(JeusMessage_EJB12._9414_LEVEL)) {
					logger.log(JeusMessage_EJB12._9414_LEVEL, JeusMessage_EJB12._9414, singletonContainer.getBeanInfo()
							.getModuleId(), singletonContainer.getBeanInfo().getBeanName());
				}
			}else {
				if (logger.isLoggable(JeusMessage_EJB12._9412_LEVEL)) {
					logger.log(JeusMessage_EJB12._9412_LEVEL, JeusMessage_EJB12._9412,
							singletonContainer.getBeanInfo().getModuleId(),
							singletonContainer.getBeanInfo().getBeanName());
				}
			}
		} else {
			if (logger.isLoggable(JeusMessage_EJB12._9412_LEVEL)) {
				logger.log(JeusMessage_EJB12._9412_LEVEL, JeusMessage_EJB12._9412,
						singletonContainer.getBeanInfo().getModuleId(), singletonContainer.getBeanInfo().getBeanName());
			}
		}
	}

	private void addDependsOnList(String beanId, String[] dependsOnList) {
		Set<String> existingList = getExistingDependecyList(beanId);

		if (dependsOnList != null && dependsOnList.length > 0) {
			String[] beanIdsInDependsOnList = getFullBeanId(beanId, dependsOnList);
			for (String beanIdInDependsOnList : beanIdsInDependsOnList) {
				existingList.add(beanIdInDependsOnList);
				// Registers the dependency id with an index even if no container for it is ever
				// added, so the matrix still has a row for it.
				getExistingDependecyList(beanIdInDependsOnList);
			}
		} 
	}
	
	/**
	 * Prefixes each unqualified dependency name with the part of beanId before the first '#'. For
	 * example, beanId "a.jar#Foo" with {"Bar", "b.jar#Baz"} gives {"a.jar#Bar", "b.jar#Baz"}. The
	 * array is changed in place, and it is left as it is when beanId has no '#' or starts with
	 * one.
	 */
	private String[] getFullBeanId(String beanId, String[] dependsOnList) {
		int index = beanId.indexOf('#');
		if (index > 0) {
			String jarName = beanId.substring(0, index);
			int i = 0;
			for (String id : dependsOnList) {
				if (!id.contains("#")) {
					dependsOnList[i] = jarName + "#" + id;
				}
				i ++;
			}
		}
		return dependsOnList; 
	}

	/**
	 * Synchronized, with a second flag check, so that concurrent first callers build the cache
	 * only once; the flag is set only after the list is complete.
	 */
	private synchronized void orderAllContainersInApp() {
		if (orderedAllContainersInitFlag == true)
			return;

		String[] orderedBeanIds = orderAllBeanIds();
		int size = orderedBeanIds.length;
		orderedAllContainers = new ArrayList<SingletonSessionContainer>();
		for (int i = 0; i < size; i++) {
			orderedAllContainers.add(beanId2Container.get(orderedBeanIds[i]));
		}

		orderedAllContainersInitFlag = true;
	}

	/**
	 * Orders every registered id by repeatedly taking ids whose row has no remaining dependency
	 * and clearing their column. For example, with A depending on B and B on C, indexed A=0, B=1,
	 * C=2, pass one takes C, pass two takes B and pass three takes A, giving [C, B, A].
	 */
	private String[] orderAllBeanIds() {
		if (dependencyMatrix == null) {
			fillDedependencyMatrix();
		}

		// Works on a copy because taking a leaf clears its column, while orderBeanIds still needs
		// the unchanged shared matrix.
		boolean[][] tempAdj = new boolean[maxIndex][maxIndex];
		for (int i = 0; i < maxIndex; i++) {
			for (int j = 0; j < maxIndex; j++) {
				tempAdj[i][j] = dependencyMatrix[i][j];
			}
		}

		List<String> orderedBeanIds = new ArrayList<String>();
		do {
			String beanId = null;
			boolean foundAtLeastOneLeaf = false;
			for (int i = 0; i < maxIndex; i++) {
				beanId = index2beanId.get(i);
				if (orderedBeanIds.contains(beanId)) {
					continue;
				}

				boolean hasDep = false;
				for (int j = 0; j < maxIndex; j++) {
					if (tempAdj[i][j]) { // find dependency
						hasDep = true;
						break;
					}
				}
				if (!hasDep && !orderedBeanIds.contains(beanId)) { // leaf
					orderedBeanIds.add(beanId);
					// Clearing column i removes this bean from everyone's dependencies; rows later
					// in the same pass see the change at once, and earlier rows see it on the next
					// pass.
					for (int k = 0; k < maxIndex; k++) {
						tempAdj[k][i] = false;
					}
					foundAtLeastOneLeaf = true;
				}
			}

			// A pass that takes nothing while ids remain means each remaining id depends on
			// another remaining one, which is a cycle; tempAdj then holds only those remaining
			// edges.
			if (!foundAtLeastOneLeaf && orderedBeanIds.size() < beanId2Index.size()) {
				String msg = "There is at least one cyclic DependsOnRelationship: "
						+ getCyclicString(tempAdj);
				throw new IllegalArgumentException(msg);
			}
		} while (orderedBeanIds.size() < beanId2Index.size());

		return orderedBeanIds.toArray(new String[0]);
	}

	/**
	 * Depth-first walk with an explicit stack. For the top id it appends leaf dependencies
	 * directly and pushes the first unvisited non-leaf dependency; once none is left it pops the
	 * top and appends it. For A→B→C with C a leaf, C is added while B is on top, then B, then A;
	 * dropping the last element gives [C, B].
	 */
	private List<String> orderBeanIds(String root) {
		if (dependencyMatrix == null) {
			fillDedependencyMatrix();
		}

		Stack<String> stk = new Stack<String>();
		stk.push(root);

		List<String> dependencies = new ArrayList<String>();
		String top;
		String beanId;
		do {
			top = stk.peek();
			int topIndex = beanId2Index.get(top).intValue();
			int j;
			boolean hasDep = false;
			for (j = 0; j < maxIndex; j++) {
				if (dependencyMatrix[topIndex][j]) {
					beanId = index2beanId.get(j);

					// check cyclic
					if (stk.contains(beanId)) {
						// A dependency that is already on the stack closes a loop, and this
						// includes a bean that depends on itself.
						String msg = "There is a cyclic DependsOnrelationship between " + top
								+ " and " + beanId;
						throw new IllegalArgumentException(msg + getCyclicString(dependencyMatrix));
					} // if

					if (!dependencies.contains(beanId)) {
						if (leafNodes.contains(beanId)) {
							dependencies.add(beanId);
						} else {
							hasDep = true;
							stk.push(beanId);
							// Stops scanning so that the pushed id is handled next; when this top
							// comes back, the scan restarts and skips ids already added.
							break;
						}
					}
				} // if
			} // for

			if (!hasDep) {
				stk.pop();
				if (!dependencies.contains(top)) {
					dependencies.add(top);
				}
			}
		} while (!stk.empty());

		// The root is popped last and so appended last; removing it leaves only its dependencies,
		// or an empty list when it has none.
		dependencies.remove(dependencies.size() - 1);

		return dependencies;
	}

	/**
	 * Returns the mutable dependency set for beanId. On first sight of an id it creates the set
	 * and gives the id the next index in both maps; a repeated id keeps its first index.
	 */
	private Set<String> getExistingDependecyList(String beanId) {
		Set<String> existingDeps = beanId2dependsOnList.get(beanId);
		if (existingDeps == null) {
			existingDeps = new HashSet<String>();
			beanId2dependsOnList.put(beanId, existingDeps);
			beanId2Index.put(beanId, maxIndex);
			index2beanId.put(maxIndex, beanId);
			maxIndex++;
		}

		return existingDeps;
	}

	/**
	 * Rows come from the recorded sets, and every id named in a set was registered when it was
	 * recorded, so the index lookup finds it. Ids with empty sets, including those known only as
	 * dependencies, become leaves.
	 */
	private void fillDedependencyMatrix() {
		dependencyMatrix = new boolean[maxIndex][maxIndex];

		// fill matrix
		Set<String> dependsOnList;
		int i;
		int k;

		for (i = 0; i < maxIndex; i++) {
			String beanId = index2beanId.get(i);

			int j;
			for (j = 0; j < maxIndex; j++) {
				dependencyMatrix[i][j] = false;
			}

			boolean isLeaf = true; // to find leaf nodes

			dependsOnList = beanId2dependsOnList.get(beanId);
			for (Iterator<String> iterator = dependsOnList.iterator(); iterator.hasNext();) {
				String beanIdInDependsOnList = iterator.next();
				k = beanId2Index.get(beanIdInDependsOnList).intValue();
				dependencyMatrix[i][k] = true;

				isLeaf = false;
			}

			if (isLeaf) { // a leaf node has no child
				leafNodes.add(beanId);
			}
		}
	}

	/**
	 * Renders each row that has at least one true entry as "(X => Y, Z) "; the delimiter becomes
	 * ", " only once the row already holds a name.
	 */
	private String getCyclicString(boolean[][] matrix) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < maxIndex; i++) {
			StringBuilder sb2 = new StringBuilder("");
			String delim = "";
			for (int j = 0; j < maxIndex; j++) {
				if (matrix[i][j]) {
					if (sb2.toString().length() > 0) {
						delim = ", ";
					}
					sb2.append(delim).append(index2beanId.get(j));
				}
			}

			String dep = sb2.toString();
			if (dep.length() > 0) {
				sb.append("(").append(index2beanId.get(i)).append(" => ").append(sb2.toString())
						.append(") ");
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Returns true only when every global position in an earlier module is lower than every
	 * position in any later module. For example, positions [0, 2] for the first module and [1] for
	 * the second fail because 2 >= 1. A container absent from the global order gets -1 from
	 * indexOf, which fails whenever an earlier module has singletons.
	 */
	public boolean checkConflictWithModuleOrder(List<EJBModuleDeployer> ejbModuleDeployers) {
		int[][] ordersOfmodules = new int[ejbModuleDeployers.size()][];
		if (orderedAllContainersInitFlag == false) {
			orderAllContainersInApp();
		}

		int i = 0;
		for (EJBModuleDeployer module : ejbModuleDeployers) {
			List<SingletonSessionContainer> singletonContainers = module.getSingletonContainers();

			int[] orders = new int[singletonContainers.size()];

			int j = 0;
			for (SingletonSessionContainer singleton : singletonContainers) {
				orders[j++] = orderedAllContainers.indexOf(singleton);
			}
			ordersOfmodules[i++] = orders;
		}

		// check startup order
		for (int moduleIndex = 0; moduleIndex < ordersOfmodules.length; moduleIndex++) {
			for (int orderIndex = 0; orderIndex < ordersOfmodules[moduleIndex].length; orderIndex++) {
				for (int otherModuleIndex = moduleIndex + 1; otherModuleIndex < ordersOfmodules.length; otherModuleIndex++) {
					for (int otherOrderIndex = 0; otherOrderIndex < ordersOfmodules[otherModuleIndex].length; otherOrderIndex++) {
						if (ordersOfmodules[moduleIndex][orderIndex] >= ordersOfmodules[otherModuleIndex][otherOrderIndex]) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	private void setInitialized(boolean initialized) {
		isInitialized = initialized;
	}

}
