/*
 * Drives session bean code generation in two batches. First it writes home and component
 * implementations for the remote and local views, plus a no-interface view when the bean is a
 * local bean. Then it writes RMI stubs, skeletons and IIOP wrappers for the remote view. Generated
 * class names are collected per batch and their source paths handed to JavaCompilerInvoker. With
 * fastDeploy, sources are not written and nothing is queued, yet class names are still computed
 * and stored in the bean info. Message endpoints get a similar interface-and-subclass path of
 * their own.
 */
package jeus.ejb.generator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.SessionType;
import jeus.ejb.compiler.JavaCompilerInvoker;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.IIOPHomeGenerator;
import jeus.ejb.util.IIOPObjectGenerator;
import jeus.ejb.util.WrapperGenerator;
import jeus.util.codegen.CodeUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.properties.JeusEJBProperties;

/**
 * <code>EJBCodeBuilder</code> provides method, with one handle,
 * to generate EJB server-side codes, including stub and skeleton classes,
 * home/object classes, and their implementation classes.
 *
 */
public class EJBCodeBuilder {
	protected final static JeusLogger logger =
		JeusLogger.getLogger(EJBCodeBuilder.class.getName());

	protected static final int CW_BUFFER = 4096;

	protected static final String fs =
		System.getProperty("file.separator");

	protected static final char fsc = fs.charAt(0);

	protected static String clsp = File.pathSeparator;

	/**
	 * Sources are written under this archive's root, and getArchiveUri gives the directory that
	 * compile paths are built from.
	 */
	FileArchive archive;
	ClassLoader loader;
	private JavaCompilerInvoker compiler;

	public EJBCodeBuilder(FileArchive archive, ClassLoader loader, JavaCompilerInvoker compiler) {
		this.archive = archive;
		this.loader = loader;
		this.compiler = compiler;
	}

	/**
	 * With force the sources are compiled at once; otherwise they are only added to the compiler's
	 * source list. Any Throwable, including Errors, is rethrown as a CodeGenerationException.
	 */
	public void compileGeneratedSources(String[] sourceFileNames, boolean force)
		throws CodeGenerationException {
		try {
			if (force) {
				compiler.compile(sourceFileNames);
			} else {
				compiler.addSourceList(sourceFileNames);
			}
		} catch (Throwable t) {
			throw new CodeGenerationException("failed to compile the source files", t);
		}
	}
	
	public void compileGeneratedClasses(List<String> classes) throws CodeGenerationException {
		compileGeneratedClasses(classes.toArray(new String[classes.size()]));
	}

	/**
	 * hands the sources of the given classes to the compiler given to the constructor
	 */
	public void compileGeneratedClasses(String[] classes)
		throws CodeGenerationException {
			
		// Compiles started from class names are never forced, so these sources are only added to
		// the list.
		String[] sources = getSourceFiles(classes);

		compileGeneratedSources(sources,false);
	}

	/**
	 * Maps each class name to its source path under the archive root, matching the entry layout
	 * makeFileOf writes. With a '/' separator, a.b.C becomes <root>/a/b/C.java.
	 */
	private String[] getSourceFiles(String[] classes) {
		String[] args = new String[classes.length];
			
		for (int i = 0; i < classes.length; i++) {
			args[i] = archive.getArchiveUri()
				+ fs
				+ classes[i].replace('.', fsc)
				+ ".java";
		}
		return args;
	}

	public OutputStream makeFileOf(String className) throws IOException {
		return new BufferedOutputStream(
			archive.addEntry(className.replace('.', fsc) + ".java"),
			CW_BUFFER);
	}

	/**
	 * <code>generateSessionCodes(SessionBeanInfo)</code> generates all the
	 * session beans specific code from
	 * <code>SessionBeanInfo</code> given.
	 * After generating the codes, the codes are compiled.
	 */
	public void generateSessionCodes(SessionBeanInfo beanInfo, boolean fastDeploy)
		throws CodeGenerationException {
		try {
			List<String> generateds = new Vector<String>();

			// Runs first because it records the home and object implementation names in beanInfo,
			// which generate_RMI reads to decide which stubs to build.
			generateEJBObjectImpl(beanInfo, generateds, fastDeploy);

			// For No-interface view
			if (beanInfo.isLocalBean()) {
				NoInterfaceViewGenerator interfaceGenerator =
					new NoInterfaceViewGenerator(
						archive,
						loader,
						beanInfo.getBeanClass());

				Class genInterface = null;
				Class subClass = null;
				// Reuses a previously generated interface and subclass if the loader finds them.
				// If either lookup fails, both are generated afresh, replacing an interface that
				// did load.
				try {
					genInterface =
						loader.loadClass(
							interfaceGenerator
								.getFullGeneratedInterfaceName());
					subClass =
						loader.loadClass(
							interfaceGenerator
								.getFullGeneratedSubClassName());
				} catch (ClassNotFoundException e) {
					genInterface =
						interfaceGenerator.generateLocalBusinessInterface();
					subClass =
						interfaceGenerator.generateBeanSubClass();
				}
				// The generated interface is registered as one more local business interface of
				// the bean and also recorded as the no-interface view's interface.
				beanInfo.addLocalBusinessInterface(genInterface);
				beanInfo.setGenInterface(genInterface);
				beanInfo.setGenInterfaceName(
					interfaceGenerator
						.getFullGeneratedInterfaceName());
				beanInfo.setNoInterfaceClientObject(
					subClass);
			}

			// Implementation classes go to the compiler before the stub step. The list is then
			// cleared so the second batch holds only RMI class names.
			if (generateds.size() > 0) {
				compileGeneratedClasses(generateds);
			}
			generateds.clear();

			generate_RMI(beanInfo, generateds, fastDeploy);
			if (generateds.size() > 0) {
				compileGeneratedClasses(generateds);
			}
		} catch (CodeGenerationException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new CodeGenerationException(ex);
		}
	}

	public Class[] generateMessageEndpointInterfaceAndSubClass(Class beanClass) throws CodeGenerationException {
		NoInterfaceViewGenerator interfaceGenerator =
			new NoInterfaceViewGenerator(archive, loader, beanClass);

		Class genInterface = null;
		Class subClass = null;

		// Unlike the session path, interface and subclass are looked up independently and only the
		// missing one is generated. The array is always interface first, then subclass.
		try {
			genInterface =
				loader.loadClass(
					interfaceGenerator.getFullGeneratedInterfaceName());
		} catch (ClassNotFoundException e) {
			try {
				genInterface = interfaceGenerator.generateMessageEndpointInterface();
			}
			catch (Throwable ex)
			{
				throw new CodeGenerationException(ex);
			}
		}

		try {
			subClass = loader.loadClass(interfaceGenerator.getFullGeneratedSubClassName());
		} catch (ClassNotFoundException e) {
			try {
				subClass =
					interfaceGenerator.generateMessageEndpointBeanSubClass();
			}
			catch (Throwable ex)
			{
				throw new CodeGenerationException(ex);
			}
		}

		return new Class[]{genInterface, subClass};
	}

	/**
	 * generateEJBObjectImpl: add EJBObject implement class and EJBHome implement class in compilegenerator
	 */
	private void generateEJBObjectImpl(SessionBeanInfo beanInfo,
		List<String> generateds, boolean fastDeploy) throws CodeGenerationException {
		// The remote pair is built only when a remote home is declared. Once it is, a remote
		// component interface is required, and its absence aborts after the home implementation
		// has already been written.
		if (beanInfo.getEJBHomeClassName() != null) {
			try {
				SessionEJBHomeImplGenerator homeImplGenerator =
					new SessionEJBHomeImplGenerator(archive, loader, beanInfo);
				if (logger.isLoggable(JeusMessage_EJB12._9059_LEVEL)) {
					logger.log(
						JeusMessage_EJB12._9059_LEVEL,
						JeusMessage_EJB12._9059,
						beanInfo.getBeanName());
				}
				// On fast deploy no source is written and nothing is queued. The implementation
				// name is still read and stored in beanInfo so later steps can refer to it.
				if (!fastDeploy) {
					homeImplGenerator.generate();
				}
				String homeImpl = homeImplGenerator.getFullImplClassName();
				beanInfo.setEJBHomeImplClassName(homeImpl);
				if (!fastDeploy) {
					generateds.add(homeImpl);
				}

				if (beanInfo.getEJBObjectClassName() == null) {
					throw new CodeGenerationException(
						"remote component (EJBObject) is not specified");
				}
				SessionEJBObjectImplGenerator objectImplGenerator =
					new SessionEJBObjectImplGenerator(
						archive,
						loader,
						beanInfo);
				if (logger.isLoggable(JeusMessage_EJB12._9060_LEVEL)) {
					logger.log(
						JeusMessage_EJB12._9060_LEVEL,
						JeusMessage_EJB12._9060,
						beanInfo.getBeanName());
				}
				if (!fastDeploy) {
					objectImplGenerator.generate();
				}
				String objectImpl =
					objectImplGenerator.getFullImplClassName();
				beanInfo.setEJBObjectImplClassName(objectImpl);
				if (!fastDeploy) {
					generateds.add(objectImpl);
				}
			} catch (IOException ex) {
				throw new CodeGenerationException(ex);
			}
		}

		// Mirrors the remote block for the local home and local component. No RMI or IIOP code is
		// generated for the local view afterwards.
		if (beanInfo.getEJBLocalHomeClassName() != null) {
			try {
				SessionEJBLocalHomeImplGenerator homeImplGenerator =
					new SessionEJBLocalHomeImplGenerator(
						archive,
						loader,
						beanInfo);
				if (logger.isLoggable(JeusMessage_EJB12._9061_LEVEL)) {
					logger.log(
						JeusMessage_EJB12._9061_LEVEL,
						JeusMessage_EJB12._9061,
						beanInfo.getBeanName());
				}
				if (!fastDeploy) {
					homeImplGenerator.generate();
				}
				String homeImpl = homeImplGenerator.getFullImplClassName();
				beanInfo.setEJBLocalHomeImplClassName(homeImpl);
				if (!fastDeploy) {
					generateds.add(homeImpl);
				}

				if (beanInfo.getEJBLocalObjectClassName() == null) {
					throw new CodeGenerationException(
						"local component (EJBLocalObject) is not specified");
				}
				SessionEJBLocalObjectImplGenerator objectImplGenerator =
					new SessionEJBLocalObjectImplGenerator(
						archive,
						loader,
						beanInfo);
				if (logger.isLoggable(JeusMessage_EJB12._9062_LEVEL)) {
					logger.log(
						JeusMessage_EJB12._9062_LEVEL,
						JeusMessage_EJB12._9062,
						beanInfo.getBeanName());
				}
				if (!fastDeploy) {
					objectImplGenerator.generate();
				}
				String objectImpl =
					objectImplGenerator.getFullImplClassName();
				beanInfo.setEJBLocalObjectImplClassName(objectImpl);
				if (!fastDeploy) {
					generateds.add(objectImpl);
				}
			} catch (IOException ex) {
				throw new CodeGenerationException(ex);
			}
		}
	}

	private void generate_RMI(SessionBeanInfo beanInfo,
		List<String> generateds, boolean fastDeploy) throws CodeGenerationException {

		SessionType sessionType = beanInfo.getSessionType();

		try {
			// Depends on generateEJBObjectImpl having set the home implementation name; without a
			// remote home nothing in this method runs.
			if (beanInfo.getEJBHomeImplClassName() != null) {
				// RMI stub & skel generation
				String ejbHomeClassName = beanInfo.getEJBHomeClassName();
				String implClass = beanInfo.getEJBHomeImplClassName();
				// The home stub covers the home stub interfaces and home idempotent methods with
				// flag true. The object stub below covers the single remote interface and remote
				// idempotent methods with flag false.
				EJBRMIGenerator rmiGenerator =
					new EJBRMIGenerator(archive, loader,
										implClass, beanInfo.getHomeImplStubInterfaces(),
										beanInfo.isClustered(),
										beanInfo.getHomeIdempotentMethods(),
										true,
										sessionType, beanInfo.useJeusRmi());
				if (!fastDeploy) {
					rmiGenerator.generate();
					generateds.add(rmiGenerator.getStubClassName());
					// A skeleton class is added for compilation only when useJeusRmi() is false;
					// otherwise the stub alone is queued.
					if (!beanInfo.useJeusRmi()) {
						generateds.add(rmiGenerator.getSkelClassName());
					}
				}
				// RMI/IIOP stub & tie generation
				if (beanInfo.isExportIIOP()) {
					// The IIOP wrapper is placed in the implementation class's package, and its
					// fully qualified name is stored in beanInfo.
					String packageName = CodeUtil.getPackageName(implClass);
					String className = CodeUtil.getSimpleClassName(implClass);
					WrapperGenerator iiopObjectGen =
						new IIOPHomeGenerator(
							archive.getArchiveUri(),
							packageName,
							className,
							CodeUtil.getSimpleClassName(ejbHomeClassName),
							loader);

					String fullClassName =
						generateIIOPImpl(iiopObjectGen, packageName, fastDeploy);
					beanInfo.setIIOPEJBHomeImplClassName(fullClassName);
				}

				// RMI stub & skel generation of EJBObject stub
				String ejbObjectClassName = beanInfo.getEJBObjectClassName();
				// implClass is reused and now holds the object implementation name, which the IIOP
				// block below also relies on.
				implClass = beanInfo.getEJBObjectImplClassName();
				rmiGenerator =
					new EJBRMIGenerator(archive, loader,
										implClass, new String[] {ejbObjectClassName},
										beanInfo.isClustered(),
										beanInfo.getRemoteIdempotentMethods(),
										false,
										sessionType,
										beanInfo.useJeusRmi());
				if (!fastDeploy) {
					rmiGenerator.generate();
					generateds.add(rmiGenerator.getStubClassName());
					if (!beanInfo.useJeusRmi()) {
						generateds.add(rmiGenerator.getSkelClassName());
					}
				}

				// RMI/IIOP stub & tie generation
				if (beanInfo.isExportIIOP()) {
					String packageName = CodeUtil.getPackageName(implClass);
					String className = CodeUtil.getSimpleClassName(implClass);
					WrapperGenerator iiopObjectGen =
						new IIOPObjectGenerator(
							archive.getArchiveUri(),
							packageName,
							className,
							CodeUtil.getSimpleClassName(ejbObjectClassName),
							loader);
					String fullClassName =
						generateIIOPImpl(iiopObjectGen, packageName, fastDeploy);
					beanInfo.setIIOPEJBObjectImplClassName(fullClassName);
				}
			}
		}
		catch (CodeGenerationException ex) {
			throw ex;
		}
		catch (Throwable th) {
			throw new CodeGenerationException(th);
		}
	}

	/**
	 * The class name is built from the wrapper's generateClassName and the given package whether
	 * or not generation is skipped. Package p and simple name X give p.X, with source
	 * <root>/p/X.java.
	 */
	private String generateIIOPImpl(WrapperGenerator iiopObjectGen, String packageName, boolean fastDeploy)
		throws CodeGenerationException {
		if (!fastDeploy) {
			iiopObjectGen.generate();
		}

		String directoryPath = archive.getArchiveUri()+File.separator;
		String simpleClassName = iiopObjectGen.generateClassName();
		String fullClassName = packageName+"."+simpleClassName;

		if (!fastDeploy) {
			compileGeneratedSources(new String[] {directoryPath+fullClassName.replace('.', File.separatorChar)+".java"}, false);

			// When RMIC_ENABLE is set, the class is also registered with the compiler for IIOP
			// compilation, in addition to its listed source.
			if (JeusEJBProperties.RMIC_ENABLE) {
				try {
					String[] classes = new String[]{fullClassName};
					compiler.addCompileIIOP(classes);
				} catch (Throwable t) {
					throw new CodeGenerationException("failed to compile the generated sources",t);
				}
			}
		}

		return fullClassName;
	}
}
