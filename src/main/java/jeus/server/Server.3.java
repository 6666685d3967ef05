package jeus.server;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.LibraryDeploymentDescription;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JeusServerState;
import jeus.scf.SCFContext;
import jeus.server.config.ConnectorTypeAddAndRemoveHandler;
import jeus.server.config.ConnectorTypeObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.identity.JeusEngineType;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.util.FileMonitor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Domain;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.ServerContext;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.ExternalSourceType;
import jeus.xml.binding.jeusDD.ResourcesType;

/**
 * JEUS 서버 메인 class 이다.
 */
public class Server implements FileMonitor {

	/**
	 * domain logger
	 */
	protected static JeusLogger domainLogger;
	/**
	 * server logger
	 */
	protected static JeusLogger logger;
	/**
	 * singleton object of Server class
	 */
	protected static Server server;

	/**
	 * mBean for Server object
	 */
	private static J2EEServer serverMBean;

	private volatile JeusServerState serverState = JeusServerState.SHUTDOWN;

	/**
	 * 이 server 가 속한 domain 의 DAS Name
	 */
	private String dasName;

	/**
	 * true 이면 web engine 이 기동된 것이다.
	 */
	private static AtomicBoolean webEngineOn;

	/**
	 * true 이면 ejb engine 이 기동된 것이다.
	 */
	private static AtomicBoolean ejbEngineOn;

	/**
	 * true 이면 jms engine 이 기동된 것이다.
	 */
	private static AtomicBoolean jmsEngineOn;

	/**
	 * WebEngine instance
	 */
	private JeusEngine webEngine;
	/**
	 * EJBEngine instance
	 */
	private JeusEngine ejbEngine;
	/**
	 * JMSEngine instance
	 */
	private JeusEngine jmsEngine;
	/**
	 * class loading 과 단순 정합성에 대한 경합이 있을 수 있는 webEngineOn 에 대한 업데이트 의 조율을 위한 lock
	 */
	private Object webEngineOnLock = new Object();
	/**
	 * ejbEngineOn 에 대한 업데이트 의 조율을 위한 lock
	 */
	private Object ejbEngineOnLock = new Object();
	/**
	 * class loading 과 단순 정합성에 대한 경합이 있을 수 있는 jmsEngineOn 에 대한 업데이트 의 조율을 위한 lock
	 */
	private Object jmsEngineOnLock = new Object();

	/**
	 * 현재 실행중인 JeusEngine 들의 목록
	 */
	private final List<JeusEngine> jeusEngines = new CopyOnWriteArrayList<JeusEngine>();

	/**
	 * 배포되었지만 deploy 가 아직 완료되지 않아 deployed state 는 아니지만 배포된 경우를 위함
	 */
	private final List<ApplicationDeploymentDescription> distributedApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

	/**
     * distribute 실패한 애플리케이션들의 목록
     */
	private final List<ApplicationDeploymentDescription> failedToDistributeApplicationList = new CopyOnWriteArrayList<ApplicationDeploymentDescription>();

	/**
	 * 배포되었지만 deploy 가 아직 완료되지 않아 deployed state 는 아니지만 배포된 경우를 위함
	 */
	private final List<LibraryDeploymentDescription> distributedLibraryList = new CopyOnWriteArrayList<LibraryDeploymentDescription>();
	/**
	 * distribute 실패한 라이브러리들의 목록
	 */
	private final List<LibraryDeploymentDescription> failedToDistributeLibraryList = new CopyOnWriteArrayList<LibraryDeploymentDescription>();

	/**
	 * A generic connector add/remove listener is registered first, then one observer per connector
	 * already present in the domain's external sources. When resources or external-source is not
	 * set, only the generic listener is registered.
	 */
	private void addConnectorSourceObservers() {
		ConfigurationManagerAgentService.addDomainListener(ObserverFactory
				.getObserver(new ConnectorTypeAddAndRemoveHandler()));
		JEUSDomainDescriptor domainDesc = JEUSConfigurationRoot.getInstance().getDomainDescriptor();
		DomainType domainType = domainDesc.getDomainType();
		if (domainType.isSetResources()) {
			ResourcesType resources = domainType.getResources();
			if (resources.isSetExternalSource()) {
				ExternalSourceType externalSources = resources.getExternalSource();
				for (ConnectorType connector : externalSources.getConnector()) {
					String resourceAdapterModuleId = connector.getResourceAdapterModuleId();
					ConfigurationManagerAgentService.addDomainListener(new ConnectorTypeObserver(resourceAdapterModuleId));
				}
			}
		}
	}
	
	/**
	 * System Clustering Framework 를 초기화하고 DAS 생명주기 리스너를 등록한다.
	 *
	 * @param domainDesc domain descriptor
	 *
	 * @throws JeusServerException if failed to start service
	 */
	protected void initializeSCF(JEUSDomainDescriptor domainDesc) throws JeusServerException {
		try {
			// initialize system clustering framework
			JEUSGroupManagementService.initializeSCF(domainDesc, false);
			// The DAS lifecycle listener is registered only after SCF initialization succeeds,
			// because it attaches to the domain SCF context that the initialization sets up.
			JEUSGroupManagementService.getDomainSCFContext().registerListener(new AdminServerLifeCycleListener());
		} catch (Throwable t) {
			throw new JeusServerException("failed to initialize System Clustering Framework", t);
		}
	}

	/**
	 * descriptor 에 정의된 engine 들을 모두 생성한다.
	 *
	 * @throws JeusServerException if failed to create engine
	 */
	private void createEngines(JEUSServerDescriptor serverDesc) throws JeusServerException {
		List<JeusEngineType> enginesList = serverDesc.getEngineTypeList();
		for (JeusEngineType engineType : enginesList) {
			createEngine(engineType);
		}
	}

	/**
	 * descriptor에 정의된 engine들을 모두 prevalidate한다.
	 *
	 * @param serverDesc 서버 디스크립터
	 *
	 * @throws JeusServerException 지정된 엔진을 검증하지 못했을때
	 */
	private void validateEngines(JEUSServerDescriptor serverDesc) throws JeusServerException {
		List<JeusEngineType> enginesList = serverDesc.getEngineTypeList();
		for (JeusEngineType engineType : enginesList) {
			validateEngines(engineType);
		}
	}

	/**
	 * engineType 에 지정된 engine 을 prevalidate 한다.
	 *
	 * @param engineType 쓰레드가 검증할 엔진타입
	 *
	 * @throws JeusServerException engine 을 검증하지 못한 경우
	 */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void validateEngines(JeusEngineType engineType) throws JeusServerException {
		JeusEngine engine = null;
		try {
			// send the message that starting jeus engine validation
			serverMBean.sendNotification("jeus.engine.prevalidate", "engine is validating", engineType.toString());

			// Validation is skipped for an engine that is already running. The instance created
			// here is used only to validate and is never registered or kept.
			if (engineType == JeusEngineType.SERVLET) {
				if (!webEngineOn.get()) {
					Class<?> clazz = Class.forName("jeus.servlet.engine.WebContainer");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else if (engineType == JeusEngineType.EJB) {
				if (!ejbEngineOn.get()) {
					Class<?> clazz = Class.forName("jeus.ejb.EJBEngine");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else if (engineType == JeusEngineType.JMS) {
				if (!jmsEngineOn.get()) {
					Class clazz = Class.forName("jeus.jms.server.JMSEngine");
					engine = (JeusEngine) clazz.newInstance();
					engine.validateEngine();
				}
			} else {
				throw new JeusServerException(JeusMessage_Server._111, engineType.toString());
			}

			logger.log(JeusMessage_Server._113_LEVEL, JeusMessage_Server._113, engineType);

			serverMBean.sendNotification("jeus.engine.postvalidate.success", "succeeded to validate engine", engineType);
		} catch (Throwable t) {
			try {
				serverMBean.sendNotification("jeus.engine.postvalidate.fail", "failed to validate engine",
						new Object[] { engineType, t });
			} catch (Throwable te) {
				logger.log(JeusMessage_Server1._470_LEVEL, JeusMessage_Server1._470, engineType, te);
			}
			throw new JeusServerException(JeusMessage_Server._154, engineType.toString(), t);
		}
	}

	/**
	 * engineType 에 지정된 engine 을 생성한다. - 현재 지원되는 엔진은 3가지이다 -> WEB, EJB, JMS 이들 엔진은 JVM 에서 하나의
	 * 엔진만 생성할수 있다 (엔진의 타입을 통해 관리)
	 *
	 * @param engineType 쓰레드가 띄울 엔진타입
	 *
	 * @return 생성된 JeusEngine 객체 (WEB, EJB 또는 JMS engine 중 하나) 또는 이미 생성된 객체
	 *
	 * @exception JeusServerException engine 을 생성하지 못한 경우
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	public JeusEngine createEngine(JeusEngineType engineType) throws JeusServerException {
		JeusEngine engine = null;
		try {
			// send the notification that jeus engine is booting
			serverMBean.sendNotification("jeus.engine.preboot", "engine is booting", engineType.toString());

			List<String> args = new ArrayList<String>();
			args.add(JeusEnvironment.getCurrentServerName() + "_" + engineType);
			if (engineType == JeusEngineType.SERVLET) {
				// The check of webEngineOn and the creation run under one lock so that concurrent
				// callers create at most one web engine per JVM. Later callers get the existing
				// instance back.
				synchronized (webEngineOnLock) {
					if (!webEngineOn.get()) {
						Class<?> clazz = Class.forName("jeus.servlet.engine.WebContainer");
						engine = (JeusEngine) clazz.newInstance();
						// Only the web engine receives the transport server name as a second
						// argument. Every engine's first argument is "<serverName>_<engineType>".
						args.add(getBaseUnifiedTransportServer().getName());
						engine.createEngine(args);
						// The flag is set only after engine.createEngine returns. If creation
						// throws, the flag stays false and a later call may try again.
						webEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						webEngine = engine;
						addEngine(engine);
					} else {
						engine = webEngine;
					}
				}
			} else if (engineType == JeusEngineType.EJB) {
				synchronized (ejbEngineOnLock) {
					if (!ejbEngineOn.get()) {
						Class<?> clazz = Class.forName("jeus.ejb.EJBEngine");
						engine = (JeusEngine) clazz.newInstance();
						engine.createEngine(args);
						ejbEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						ejbEngine = engine;
						addEngine(engine);
					} else {
						engine = ejbEngine;
					}
				}
			} else if (engineType == JeusEngineType.JMS) {
				synchronized (jmsEngineOnLock) {
					if (!jmsEngineOn.get()) {
						Class clazz = Class.forName("jeus.jms.server.JMSEngine");
						engine = (JeusEngine) clazz.newInstance();
						engine.createEngine(args);
						jmsEngineOn.compareAndSet(false, true);
						// DAS에 engine의 기동을 알린다.
						notifyEngineStateToDAS(engineType);
						jmsEngine = engine;
						addEngine(engine);
					} else {
						engine = jmsEngine;
					}
				}
			} else {
				throw new JeusServerException(JeusMessage_Server._111, engineType.toString());
			}

			logger.log(JeusMessage_Server._112_LEVEL, JeusMessage_Server._112, engineType);

			// send the notification that jeus engine has started
			serverMBean.sendNotification("jeus.engine.postboot.success", "succeeded to start engine", engineType);

			return engine;
		} catch (Throwable t) {
			try {
				// send the notification that jeus engine failed to start
				serverMBean.sendNotification("jeus.engine.postboot.fail", "failed to start engine",
						new Object[] { engineType, t });
			} catch (Throwable te) {
				logger.log(JeusMessage_Server1._471_LEVEL, JeusMessage_Server1._471, engineType, te);
			}
			throw new JeusServerException(JeusMessage_Server._155, engineType.toString(), t);
		}
	}
	
	private void addEngine(JeusEngine engine){
		// A null engine is ignored so that jeusEngines holds only real engine instances.
		if(engine != null){
			jeusEngines.add(engine);
		}
	}

	/**
	 * 배포되었지만 deploy 가 아직 완료되지 않아 deployed state 는 아니지만 배포된 경우를 위하여 추가한다.
	 * 배포된 application 리스트를 업데이트하는 것은 여기서 하되, (그 외의 곳은 리스트 업데이트하지 말것)
	 * undeploy 하는 쪽에서는 distributed 리스트의 application 도 체크해야 한다.
	 * (deployed 리스트만 뒤질 경우 deploy가 아직 완료되지 않은 application 을 unlistenAll 하지 못할수있다.)
	 */
	public void addApplication(ApplicationDeploymentDescription applicationDesc) {
		// The contains check keeps the distributed list free of duplicates, which addLibrary does
		// not do. A successful redistribute also removes the entry from the failed list and logs
		// that.
		if (!distributedApplicationList.contains(applicationDesc)) {
			distributedApplicationList.add(applicationDesc);
		}
		if (failedToDistributeApplicationList.remove(applicationDesc)) {
            logger.log(JeusMessage_Server._301_LEVEL, JeusMessage_Server._301, applicationDesc.getApplicationId());
        }
	}

	/**
	 * undeploy 함으로써 리스트에서 application 을 없애는건 여기서 하되
	 * 그 외의 곳은 리스트 업데이트하지 말아야 한다.
	 */
	public void removeApplication(ApplicationDeploymentDescription applicationDesc) {
		// An entry is removed from both lists because it can be in either one. Undeploy must cover
		// applications that were distributed but whose deploy is not yet complete.
		distributedApplicationList.remove(applicationDesc);
		failedToDistributeApplicationList.remove(applicationDesc);

	}

	/**
	 * 배포된 library 리스트를 업데이트하는 것은 여기서 하되,
     * (그 외의 곳은 리스트 업데이트하지 말것)
	 */
	public void addLibrary(LibraryDeploymentDescription libraryDesc) {
		// No contains check is made, so adding the same library twice leaves two entries, and one
		// removeLibrary call removes only one of them.
		distributedLibraryList.add(libraryDesc);
		failedToDistributeLibraryList.remove(libraryDesc);
	}

	/**
	 * undeploy 함으로써 리스트에서 library 를 없애는건 여기서 하되,
     * (그 외의 곳은 리스트 업데이트하지 말아야 한다.)
	 */
	public void removeLibrary(LibraryDeploymentDescription libraryDesc) {
		distributedLibraryList.remove(libraryDesc);
		failedToDistributeLibraryList.remove(libraryDesc);
	}

	/**
	 * 서버 상태 변경을 DAS 에 알린다.
	 *
	 * @param newState 새 서버 상태
	 */
	public void changedServerState(JeusServerState newState) {
		// The state is stored before it is sent, so the opcode sent through the singleton's
		// getServerState reflects newState, assuming server is this instance.
		serverState = newState;
		if (logger.isLoggable(JeusMessage_Server._248_LEVEL)) {
			logger.log(JeusMessage_Server._248_LEVEL, JeusMessage_Server._248, newState);
		}

		// op 0: server state changed
		sendMsgToDas((byte) 0, new byte[] { server.getServerState().getOpcode() });
	}

	/**
	 * engine 상태 변경을 DAS 에 알린다.
     * <pre>
     *  알리기 위하여 scf message 를 전송한다.
	 * </pre>
	 *
	 * @param type 기동된 engine 타입
	 */
	private void notifyEngineStateToDAS(JeusEngineType type) {
		if (domainLogger.isLoggable(JeusMessage_Domain._201_LEVEL)) {
			domainLogger.log(JeusMessage_Domain._201_LEVEL, JeusMessage_Domain._201, type.getName(), server.getServerName());
		}
		// op 1: engine started
		sendMsgToDas((byte) 1, new byte[] { type.getOpcode() });
	}

	/**
	 * 새로운 DomainAdminServer(DAS) 설정을 적용한다.
	 *
	 * @param newDasName 새 DAS 이름
	 */
	private void setDasName(String newDasName) {
		this.dasName = newDasName;
	}

	/**
	 * dasName에 지정된 DomainAdminServer (DAS) 에 scf message 를 전송한다.
	 *
	 * @param op
	 *            0 이면 서버 상태 변경, 1 이면 engine 기동 메시지이다.
	 * @param message state or engine type in byte[]
	 */
	private void sendMsgToDas(byte op, byte[] message) {
		// Without a ServerContext, or in independent mode, there is no DAS to report to, so the
		// message is dropped and nothing is queued or retried.
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		if (serverContext == null || serverContext.isIndependentMode()) {
			return;
		}
		SCFContext scfContext = JEUSGroupManagementService.getDomainSCFContext();
		if (scfContext == null) {
			return;
		}

		/* read dasName only once */
		String curDasName = dasName;

		if (scfContext.isMemberAlive(curDasName) == false) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._104_LEVEL)) {
				logger.log(JeusMessage_Server._104_LEVEL, JeusMessage_Server._104);
			}
			return;
		}

		// Wire layout is the op byte followed by the payload. For example, op 1 with a one-byte
		// engine opcode yields a two-byte array: [1, opcode].
		byte[] messages = new byte[message.length + 1];
		messages[0] = op;
		System.arraycopy(message, 0, messages, 1 , message.length);
		try {
			scfContext.sendMessage("DomainAdminServer", curDasName, messages);
			switch (op) {
			case 0:
				if (domainLogger.isLoggable(JeusMessage_Domain._100_LEVEL) && !serverContext.isAdminServer()) {
					domainLogger.log(JeusMessage_Domain._100_LEVEL, JeusMessage_Domain._100, server.getServerName()
							, server.getServerState());
				}
				break;
			case 1:
				if (domainLogger.isLoggable(JeusMessage_Domain._112_LEVEL) && !serverContext.isAdminServer()) {
					// For op 1 the payload's first byte is an engine opcode, so it is mapped back
					// to a JeusEngineType just for the log text.
					domainLogger.log(JeusMessage_Domain._112_LEVEL, JeusMessage_Domain._112, server.getServerName()
							, JeusEngineType.getEngineType(message[0]));
				}
				break;
			}
		} catch (IOException e) {
			if (logger != null && logger.isLoggable(JeusMessage_Server._103_LEVEL)) {
				logger.log(JeusMessage_Server._103_LEVEL, JeusMessage_Server._103);
			}
		}
	}

    public void setOnlyDistributeApplication(
            ApplicationDeploymentDescription applicationDescriptor, boolean onlyDistribute) {
        // Matching uses equals, and every matching entry in both lists is updated, not just the
        // first one found.
        for(ApplicationDeploymentDescription desc : distributedApplicationList) {
            if(desc.equals(applicationDescriptor)) {
                desc.setOnlyDistribute(onlyDistribute);
            }
        }
        for(ApplicationDeploymentDescription desc : failedToDistributeApplicationList) {
            if(desc.equals(applicationDescriptor)) {
                desc.setOnlyDistribute(onlyDistribute);
            }
        }
    }

    public void setApplicationState(ApplicationDeploymentDescription physicalAppDesc, ApplicationState state) {
        for(ApplicationDeploymentDescription desc : distributedApplicationList) {
            if(desc.equals(physicalAppDesc)) {
                desc.setApplicationState(state);
            }
        }
        for(ApplicationDeploymentDescription desc : failedToDistributeApplicationList) {
            if(desc.equals(physicalAppDesc)) {
                desc.setApplicationState(state);
            }
        }
    }
}
