/*
 * Runs each batch task inside its module's execution context. Before a task, the worker pushes a
 * map built from the module deployer onto ExecutionContext. The map holds the JNDI naming keys,
 * the class loader and the module itself. After the task, the worker pops that map, so each push
 * is paired with one pop on the same worker thread.
 */
package jeus.server.jbatch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.util.ExecutionContext;
import jeus.util.pool.ThreadPoolExecutor;

public class BatchThreadPoolExecutor extends ThreadPoolExecutor {

	private final ExecutionContext m_executionContext;
	private final ModuleDeployer moduleDeployer;

	public BatchThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
	                               BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
	                               ExecutionContext executionContext, ModuleDeployer moduleDeployer) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		this.m_executionContext = executionContext;
		this.moduleDeployer = moduleDeployer;
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		ExecutionContext.getExecutionContext();

		// build execution Context for ModuleDeployer.
		ApplicationNamingEnvManager applicationNamingEnvManager = moduleDeployer.getAppNamingEnvManager();
		Map executionContextMap = new HashMap();

		// Without a naming environment manager, only the execution-module entry is pushed, and no
		// JNDI or class loader keys are set.
		if (applicationNamingEnvManager != null) {
			String applicationName = null;
			// Only modules inside an EAR get the ear flag and an application name. A standalone
			// module stores a null application name.
			if (moduleDeployer.isBelongToEAR()) {
				applicationName = moduleDeployer.getEARDeployer().getApplicationName();
				executionContextMap.put("jeus.jndi.ear", true);
			} else {
				applicationName = null;
			}

			executionContextMap.put("jeus.jndi.app.name", applicationName);
			executionContextMap.put("jeus.jndi.app.naming.environment", applicationNamingEnvManager);
			executionContextMap.put("jeus.jndi.module.name", moduleDeployer.getModuleName());
			executionContextMap.put("jeus.jndi.app.index", moduleDeployer.getApplicationIndex());
			executionContextMap.put("jeus.contextloader",moduleDeployer.getClassLoader());
		}


		executionContextMap.put("jeus.container.execution-module", moduleDeployer);

		ExecutionContext.push(executionContextMap);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// The context is popped before the superclass hook runs, which undoes the push made in
		// beforeExecute for this task.
		ExecutionContext.pop();
		super.afterExecute(r, t);
	}
}
