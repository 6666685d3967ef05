/*
 * Static helpers that build an application client's naming environment. They read the Main-Class
 * entry from the archive manifest and collect environment annotations from the main class and the
 * classes the annotation reader reaches. processDescriptorEnvironmentEntries takes an existing
 * environment, such as the one from processEnvironmentAnnotations, and passes it with a class
 * loader and the standard descriptor's entries to a descriptor processor.
 */
package jeus.client.container;

import java.io.IOException;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.EnvironmentDescriptorProcessor;
import jeus.container.namingenv.JndiEnvironmentRefsGroup;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.xml.binding.j2ee.ApplicationClientType;

public class AppClientHelper {

	public static String getMainClassAttribute(AbstractArchive archive)
			throws IOException {
		Manifest jarManifest = archive.getManifest();

		// An archive without a manifest, or a manifest without a Main-Class attribute, yields
		// null, so callers must handle a missing main class.
		if (jarManifest != null) {
			return jarManifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
		}
		return null;
	}

	public static NamingEnvironment processEnvironmentAnnotations(Class mainClass)
			throws ValidationException {
		EnvironmentAnnotationProcessor processor =
				new EnvironmentAnnotationProcessor();
		ClassAnnotationReader reader = new ClassAnnotationReader(mainClass);
		// Only static members are read; in an application client, injection into the main class
		// targets static fields.
		reader.setStaticMemberOnly(true);
		reader.addAnnotationProcessor(processor);
		List<Class> classList = reader.process(true);

		NamingEnvironment namingEnvironment = processor.getNamingEnvironment();
		// Classes the reader went through are recorded on the environment only when the list is
		// non-empty.
		if ((classList != null && !classList.isEmpty())) {
			namingEnvironment.addCheckedClassList(classList);
		}
		return namingEnvironment;
	}

	public static NamingEnvironment processDescriptorEnvironmentEntries(NamingEnvironment env, ApplicationClientType stdDD,
	                                                             ClassLoader loader, String mainClass) throws InvalidDescriptorException {
		if (stdDD != null) {
			JndiEnvironmentRefsGroup envRefs = new JndiEnvironmentRefsGroup();
			envRefs.simpleEnvEntryList = stdDD.getEnvEntry();
			envRefs.ejbRefList = stdDD.getEjbRef();
			// Service references are taken only for descriptor versions above 1.4: "1.4" gives
			// 1.4, which is not greater, so they are skipped, while "5" gives 5.0 and they are
			// included.
			if (getVersion(stdDD) > 1.4)
				envRefs.serviceRefList = stdDD.getServiceRef();
			envRefs.resourceRefList = stdDD.getResourceRef();
			envRefs.resourceEnvRefList = stdDD.getResourceEnvRef();
			envRefs.messageDestinationRefList = stdDD.getMessageDestinationRef();
			envRefs.persistenceUnitRefList = stdDD.getPersistenceUnitRef();

			envRefs.postConstructList = stdDD.getPostConstruct();
			envRefs.preDestroyList = stdDD.getPreDestroy();
			envRefs.componentClassName = mainClass;

			envRefs.dataSourceList = stdDD.getDataSource();
			envRefs.mailSessionList = stdDD.getMailSession();
			envRefs.jmsConnectionFactoryList = stdDD.getJmsConnectionFactory();
			envRefs.jmsDestinationList = stdDD.getJmsDestination();
			envRefs.connectionFactoryList = stdDD.getConnectionFactory();
			envRefs.administeredObjectList = stdDD.getAdministeredObject();

			EnvironmentDescriptorProcessor envProcessor = new EnvironmentDescriptorProcessor(env, loader);
			envProcessor.process(envRefs);
			return envProcessor.getNamingEnvironment();
		}

		// With no standard descriptor the given environment is returned unchanged.
		return env;
	}

	public static double getVersion(ApplicationClientType stdDD) {
		// A version string that is not a decimal number throws NumberFormatException, and a null
		// one NullPointerException.
		return Double.parseDouble(stdDD.getVersion());
	}
}
