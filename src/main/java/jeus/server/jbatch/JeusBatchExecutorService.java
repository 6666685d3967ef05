/*
 * A single process-wide registry of batch executors, keyed by unique module ID. getInstance
 * creates it lazily with double-checked locking. getExecutorService resolves the key from the
 * calling thread's ExecutionContext, so the caller must be running in a module's context, and it
 * returns null when no executor is registered under that key.
 */
package jeus.server.jbatch;

import com.ibm.jbatch.spi.ExecutorServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import jeus.util.ExecutionContext;

public class JeusBatchExecutorService implements ExecutorServiceProvider {
	
	/**
	 * Read outside the lock, so it is volatile to let other threads see only a fully built instance.
	 */
	private static volatile JeusBatchExecutorService instance;
	
	private Map<String , ExecutorService> executorServices;
	
	private JeusBatchExecutorService() {
		executorServices = new ConcurrentHashMap<String, ExecutorService>();
	}
	
	public static JeusBatchExecutorService getInstance() {
		if(instance == null){
			synchronized (JeusBatchExecutorService.class) {
				if(instance == null){
					instance = new JeusBatchExecutorService();
				}
			}			
		}
		return instance;
	}

	@Override
	public ExecutorService getExecutorService() {
		String uniqueModuleName = ExecutionContext.getExecutionContext().getUniqueModuleIdWithIndex();
		return executorServices.get(uniqueModuleName);
	}
	
	public void putExecutorService(String moduleName, ExecutorService es) {
		// Null keys or values are dropped quietly, because ConcurrentHashMap rejects nulls with an
		// exception.
		if(moduleName == null || es == null){
			return;
		}
		executorServices.put(moduleName, es);
	}
	
	public boolean removeExecutorService(String uniqueModuleName) {
		// Returns true only when an executor was actually registered under that ID.
		Object obj = executorServices.remove(uniqueModuleName);
		return obj != null;
	}
	
}
