package jeus.cdi.weld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.CreationException;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionTarget;
import javax.transaction.Synchronization;
import javax.transaction.UserTransaction;

import jeus.cdi.util.BeanArchiveInfo;
import jeus.cdi.util.CDIArchiveInfo;
import jeus.cdi.weld.ejb.EjbDescriptorImpl;
import jeus.cdi.weld.services.EjbServicesImpl;
import jeus.cdi.weld.services.SecurityServicesImpl;
import jeus.cdi.weld.services.ValidationServicesImpl;
import jeus.container.namingenv.InjectionException;
import jeus.container.namingenv.NamingEnvManager;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.container.AbstractContainer;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.transaction.TxHelper;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.api.Environments;
import org.jboss.weld.bootstrap.api.ServiceRegistry;
import org.jboss.weld.bootstrap.api.helpers.SimpleServiceRegistry;
import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;
import org.jboss.weld.bootstrap.spi.BeansXml;
import org.jboss.weld.bootstrap.spi.CDI11Deployment;
import org.jboss.weld.bootstrap.spi.Metadata;
import org.jboss.weld.ejb.spi.EjbDescriptor;
import org.jboss.weld.ejb.spi.EjbServices;
import org.jboss.weld.injection.spi.InjectionContext;
import org.jboss.weld.injection.spi.InjectionServices;
import org.jboss.weld.resources.ClassLoaderResourceLoader;
import org.jboss.weld.resources.spi.ResourceLoader;
import org.jboss.weld.security.spi.SecurityServices;
import org.jboss.weld.transaction.spi.TransactionServices;
import org.jboss.weld.validation.spi.ValidationServices;

/**
 * Starts the CDI container of an application: every bean archive the scanners found becomes a
 * bean deployment archive of one Weld deployment, with the EJBs of the archive as its session
 * beans, and each module deployer is given its archive so that it can reach its bean manager.
 */
public class WeldContainer {

	private WeldContainer() {
	}

	/**
	 * Starts the CDI container of a standalone EJB or resource adapter module.
	 */
	public static WeldBootstrap startCDIContainer(String applicationID, CDIArchiveInfo cdiArchiveInfo, ClassLoader loader,
			ResourceAdapterModuleDeployer rarDeployer, EJBModuleDeployer ejbDeployer, String uniqueName) {
		List<EJBModuleDeployer> ejbModules = new ArrayList<EJBModuleDeployer>();
		// A resource adapter module has no EJB deployer, so Weld gets no EJB modules.
		if (ejbDeployer != null) {
			ejbModules.add(ejbDeployer);
		}
		Archive root = new Archive(cdiArchiveInfo.getBeanArchiveInfo(), loader);
		List<Archive> roots = Collections.singletonList(root);

		WeldBootstrap bootstrap = start(applicationID, roots, ejbModules, loader);

		// Deployers receive the archive only after start returns, so a failed validation leaves
		// them without one.
		if (ejbDeployer != null) {
			ejbDeployer.setBeanDeploymentArchive(root);
		}
		if (rarDeployer != null) {
			rarDeployer.setBeanDeploymentArchive(root);
		}
		return bootstrap;
	}

	/**
	 * Starts the CDI container of an application: the archive of the application with its EJB and
	 * resource adapter modules, and one archive for each web module.
	 */
	public static WeldBootstrap startWeld(String applicationID, CDIArchiveInfo earArchiveInfo,
			List<CDIArchiveInfo> warArchiveInfos, List<ClassLoader> cdiClassLoaders, List<EJBModuleDeployer> ejbModules,
			List<ModuleDeployer> webModules, String uniqueName) {
		// The first loader is the application's; web module i uses loader i + 1.
		ClassLoader applicationLoader = cdiClassLoaders.isEmpty() ? Thread.currentThread().getContextClassLoader()
				: cdiClassLoaders.get(0);

		List<Archive> roots = new ArrayList<Archive>();
		Archive earRoot = new Archive(earArchiveInfo.getBeanArchiveInfo(), applicationLoader);
		roots.add(earRoot);
		for (int i = 0; i < warArchiveInfos.size(); i++) {
			// With two web modules and loaders [application, web0], web module 1 falls back to the
			// application loader.
			ClassLoader warLoader = i + 1 < cdiClassLoaders.size() ? cdiClassLoaders.get(i + 1) : applicationLoader;
			roots.add(new Archive(warArchiveInfos.get(i).getBeanArchiveInfo(), warLoader));
		}
		// every archive of an application sees the others, as its modules share the libraries
		List<Archive> all = new ArrayList<Archive>();
		for (Archive root : roots) {
			root.collect(all);
		}
		for (Archive archive : all) {
			archive.visible.addAll(all);
			// An archive doesn't list itself among those it sees.
			archive.visible.remove(archive);
		}

		WeldBootstrap bootstrap = start(applicationID, roots, ejbModules, applicationLoader);

		Map<String, Archive> byModule = new HashMap<String, Archive>();
		for (Archive archive : all) {
			// The first archive found for a module id wins, in collect order: roots in turn, each
			// before its nested archives.
			if (archive.info.getModuleId() != null && !byModule.containsKey(archive.info.getModuleId())) {
				byModule.put(archive.info.getModuleId(), archive);
			}
		}
		for (EJBModuleDeployer ejbModule : ejbModules) {
			Archive archive = byModule.get(ejbModule.getInternalUniqueName());
			// An EJB module with no archive of its own gets the application's.
			ejbModule.setBeanDeploymentArchive(archive != null ? archive : earRoot);
		}
		if (webModules != null) {
			for (ModuleDeployer webModule : webModules) {
				Archive archive = byModule.get(webModule.getInternalUniqueName());
				// A web module with no bean archive gets none.
				if (archive != null) {
					webModule.setBeanDeploymentArchive(archive);
				}
			}
		}
		return bootstrap;
	}

	private static WeldBootstrap start(String applicationID, List<Archive> roots, List<EJBModuleDeployer> ejbModules,
			ClassLoader loader) {
		WeldBootstrap bootstrap = new WeldBootstrap();
		for (Archive root : roots) {
			// Every beans.xml is parsed before the deployment is built and the container started.
			root.parseBeansXml(bootstrap);
		}
		Deployment deployment = new Deployment(roots, ejbModules, bootstrap.loadExtensions(loader));

		// Weld's bootstrap requires this order: start, initialize, deploy, validate, end
		// initialization.
		bootstrap.startContainer(applicationID, Environments.EE, deployment);
		bootstrap.startInitialization();
		bootstrap.deployBeans();
		bootstrap.validateBeans();
		bootstrap.endInitialization();
		return bootstrap;
	}

	/**
	 * The Weld deployment of an application.
	 */
	private static class Deployment implements CDI11Deployment {
		private final List<Archive> roots;
		private final List<Archive> all = new ArrayList<Archive>();
		private final ServiceRegistry services = new SimpleServiceRegistry();
		private final Iterable<Metadata<Extension>> extensions;

		Deployment(List<Archive> roots, List<EJBModuleDeployer> ejbModules, Iterable<Metadata<Extension>> extensions) {
			this.roots = roots;
			this.extensions = extensions;
			for (Archive root : roots) {
				root.collect(all);
			}
			services.add(EjbServices.class, new EjbServicesImpl(ejbModules));
			services.add(SecurityServices.class, new SecurityServicesImpl());
			services.add(ValidationServices.class, new ValidationServicesImpl());
			services.add(TransactionServices.class, new TransactionServicesImpl());
		}

		public Collection<BeanDeploymentArchive> getBeanDeploymentArchives() {
			// Only the roots; Weld reaches nested archives through each archive's own list.
			return new ArrayList<BeanDeploymentArchive>(roots);
		}

		public BeanDeploymentArchive loadBeanDeploymentArchive(Class<?> beanClass) {
			BeanDeploymentArchive archive = getBeanDeploymentArchive(beanClass);
			// A class found in no archive is put in the first root, the application's archive.
			return archive != null ? archive : roots.get(0);
		}

		public BeanDeploymentArchive getBeanDeploymentArchive(Class<?> beanClass) {
			for (Archive archive : all) {
				// Matches by class name; the first archive in collect order that lists it wins.
				if (archive.beanClasses.contains(beanClass.getName())) {
					return archive;
				}
			}
			return null;
		}

		public ServiceRegistry getServices() {
			return services;
		}

		public Iterable<Metadata<Extension>> getExtensions() {
			return extensions;
		}
	}

	/**
	 * A bean deployment archive made from the bean archive found by the scanner, with an archive for
	 * each of its nested bean archives.
	 */
	private static class Archive implements BeanDeploymentArchive {
		final BeanArchiveInfo info;
		final List<String> beanClasses = new ArrayList<String>();
		final List<Archive> children = new ArrayList<Archive>();
		final List<Archive> visible = new ArrayList<Archive>();
		final Collection<EjbDescriptor<?>> ejbs = new ArrayList<EjbDescriptor<?>>();
		final ServiceRegistry services = new SimpleServiceRegistry();
		BeansXml beansXml = BeansXml.EMPTY_BEANS_XML;

		Archive(BeanArchiveInfo info, ClassLoader loader) {
			this.info = info;
			for (Class<?> cls : info.getBeanClasses()) {
				beanClasses.add(cls.getName());
			}
			for (BeanInfo beanInfo : info.getBeanInfos()) {
				// Entity beans are no session beans, so Weld is not told of them.
				if (!beanInfo.isEntityBean()) {
					ejbs.add(new EjbDescriptorImpl(beanInfo));
				}
			}
			// Nested archives inherit this loader unless their info names a module loader.
			ClassLoader archiveLoader = info.getModuleClassLoaderForBDA() != null ? info.getModuleClassLoaderForBDA()
					: loader;
			services.add(ResourceLoader.class, new ClassLoaderResourceLoader(archiveLoader));
			services.add(InjectionServices.class, new InjectionServicesImpl());

			List<BeanArchiveInfo> nested = new ArrayList<BeanArchiveInfo>(info.getChildBeanArchiveInfos());
			// Libraries outside the archive are treated like nested archives of it.
			nested.addAll(info.getOuterLibBeanArchiveInfos());
			for (BeanArchiveInfo child : nested) {
				Archive archive = new Archive(child, archiveLoader);
				children.add(archive);
			}
			// A new archive sees only its nested archives; startWeld widens this for an
			// application.
			visible.addAll(children);
		}

		void collect(List<Archive> list) {
			list.add(this);
			for (Archive child : children) {
				child.collect(list);
			}
		}

		void parseBeansXml(WeldBootstrap bootstrap) {
			if (!info.getBeansXmlUrls().isEmpty()) {
				beansXml = bootstrap.parse(info.getBeansXmlUrls());
			}
			for (Archive child : children) {
				child.parseBeansXml(bootstrap);
			}
		}

		public Collection<BeanDeploymentArchive> getBeanDeploymentArchives() {
			return new ArrayList<BeanDeploymentArchive>(visible);
		}

		public Collection<String> getBeanClasses() {
			return beanClasses;
		}

		public BeansXml getBeansXml() {
			return beansXml;
		}

		public Collection<EjbDescriptor<?>> getEjbs() {
			return ejbs;
		}

		public ServiceRegistry getServices() {
			return services;
		}

		public String getId() {
			// The identity hash keeps ids apart when two archives share an info id, e.g. two "lib"
			// archives.
			return info.getId() + "@" + System.identityHashCode(this);
		}
	}

	/**
	 * Transactions for Weld: those of the server's transaction manager.
	 */
	private static class TransactionServicesImpl implements TransactionServices {
		public void registerSynchronization(Synchronization synchronization) {
			// Interposed, so the synchronization runs in the order the registry gives interposed
			// ones.
			TxHelper.getTransactionSynchronizationRegistry().registerInterposedSynchronization(synchronization);
		}

		public boolean isTransactionActive() {
			return TxHelper.isTransactionActive();
		}

		public UserTransaction getUserTransaction() {
			return TxHelper.getUserTransaction();
		}

		public void cleanup() {
		}
	}

	/**
	 * Injection into CDI beans, a service that Weld's EE environment requires: Weld's own injection
	 * proceeds, and an EJB that its container has Weld make gets the entries of its naming
	 * environment (resources, EJB and persistence references) injected as well, which the container
	 * leaves to this service.
	 */
	private static class InjectionServicesImpl implements InjectionServices {
		public <T> void aroundInject(InjectionContext<T> injectionContext) {
			// Weld's own injection runs first; naming environment entries are injected after it.
			injectionContext.proceed();
			EJBContextImpl context = AbstractContainer.getCurrentEJBContext();
			Object target = injectionContext.getTarget();
			// Only the bean instance the current EJB container is creating; an interceptor or
			// other bean made meanwhile is skipped.
			if (context == null || target == null || !(context.getContainer() instanceof BaseBeanContainer)) {
				return;
			}
			BaseBeanContainer container = (BaseBeanContainer) context.getContainer();
			if (!container.getBeanInfo().getBeanClass().isInstance(target)) {
				return;
			}
			NamingEnvManager manager = container.getEJBEnvironment().getNamingEnvManager();
			// The previous flag is restored in finally, so a nested injection leaves the outer
			// call's state as it was.
			boolean called = manager.isCallFromInjectionService();
			manager.setCallFromInjectionService(true);
			try {
				manager.resolveInjections(container.getBeanInfo().getBeanClass(), target);
			} catch (InjectionException e) {
				// CreationException is unchecked, so the failure passes through Weld to the
				// creator of the bean.
				throw new CreationException(e);
			} finally {
				manager.setCallFromInjectionService(called);
			}
		}

		public <T> void registerInjectionTarget(InjectionTarget<T> injectionTarget, AnnotatedType<T> annotatedType) {
		}

		public void cleanup() {
		}
	}
}
