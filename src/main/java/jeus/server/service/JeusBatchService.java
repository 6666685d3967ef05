package jeus.server.service;

import java.util.Properties;

import com.ibm.jbatch.container.services.impl.SPIDelegatingThreadPoolServiceImpl;
import com.ibm.jbatch.spi.BatchSPIManager;

import jeus.server.jbatch.JeusBatchExecutorService;

/**
 * Singleton lifecycle service that joins the server to the Java EE batch runtime: the runtime runs
 * in its EE mode, and each job runs on the batch executor of the module that started it
 * (JeusBatchExecutorService, filled by the module deployers).
 */
public class JeusBatchService implements JeusLifeCycleService {
	private static final JeusBatchService instance = new JeusBatchService();

	private boolean startOnBoot = true;

	public static JeusBatchService getInstance() {
		return instance;
	}

	public String getServiceName() {
		return JeusBatchService.class.getName();
	}

	public void startService() {
		BatchSPIManager manager = BatchSPIManager.getInstance();
		// Registered on every start; stopService undoes none of it.
		manager.registerPlatformMode(BatchSPIManager.PlatformMode.EE);
		manager.registerExecutorServiceProvider(JeusBatchExecutorService.getInstance());
		Properties overrides = new Properties();
		// The thread pool service delegates to the registered executor service provider, so jobs
		// run on JeusBatchExecutorService.
		overrides.setProperty("BATCH_THREADPOOL_SERVICE", SPIDelegatingThreadPoolServiceImpl.class.getName());
		manager.registerBatchContainerOverrideProperties(overrides);
	}

	public void stopService() {
	}

	public boolean isStartOnBoot() {
		return startOnBoot;
	}

	public void setStartOnBoot(boolean start) {
		startOnBoot = start;
	}
}
