/*
 * Generates, for one bean, implementation sources for its remote and local home and object
 * interfaces, writes them into a temporary archive, compiles them or queues them for compilation,
 * and records the resulting class names on the bean descriptor. generateCode drives the flow. It
 * initialises the bean, home and object info helpers in order, writes the object implementation
 * and then the home implementation, and queues both. It then optionally adds IIOP wrappers, RMI
 * stubs and local implementations. The helpers receive this generator, and the package-level
 * getters and getMethodID expose its state to them. generateCMPBaseClass separately writes a CMP
 * base implementation from the schema given to the second constructor.
 */
package jeus.ejb.compiler;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.util.IIOPHomeGenerator;
import jeus.ejb.util.IIOPObjectGenerator;
import jeus.ejb.util.WrapperGenerator;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusRMIProperties;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;

/**
 * bean class, bean interface stub code Generator
 */
public class EJBSourceGenerator extends EJBCodeGenerator {

    /**
     * bean descriptor
     */
    private BeanPair deployD;

    /**
     * module domain name
     */
    private String moduleDomain;

    /**
     * Bean name in the descriptor
     */
    private String beanNameInDescriptor;

    /**
     * Bean information
     */
    private BeanInfo beanInfo = new BeanInfo();

    /**
     * Remote object information
     */
    private ObjectInfo objectInfo = new ObjectInfo();

    /**
     * home interface
     */
    private HomeInfo homeInfo = new HomeInfo();

    /**
     * bean method id
     */
    private int methodID;

    /**
     * hash code
     */
    private int hashValue;

    /**
     * Set only by the schema-aware constructor; it stays null otherwise.
     */
    public EJBSQLGenerator sqlGen;

    private CMEntityBeanPair beanPair;

    private BeanSchema bSchema;


    public EJBSourceGenerator(FileArchive jarArchive, FileArchive tempArchive, String moduleName, ArchiveClassLoader loader, JavaCompilerInvoker compiler) throws EJBSourceGeneratorException {
        super(jarArchive, tempArchive, moduleName, loader, compiler);
    }

    /**
     * Only this constructor sets beanPair and bSchema, which generateCMPBaseClass needs.
     */
    public EJBSourceGenerator(BeanSchema bSchema, EJBSQLGenerator sqlGen, FileArchive jarArchive, FileArchive tempArchive, String moduleName, ArchiveClassLoader loader, JavaCompilerInvoker compiler) throws EJBSourceGeneratorException {
        this(jarArchive, tempArchive, moduleName, loader, compiler);
        // The constructor reads bSchema.beanPair, so a null schema fails here with a
        // NullPointerException.
        this.beanPair = bSchema.beanPair;
        this.bSchema = bSchema;
        this.sqlGen = sqlGen;
    }

    /**
     * Builds RMI stubs from the remote home and object implementations. Any failure, including one
     * from the RMI compiler itself, becomes one generator exception.
     */
    private void generate_RMIfiles(String[] implementedHomeInterfaces) throws EJBSourceGeneratorException {
        if (logger.isLoggable(JeusMessage_EJB11._7054_LEVEL)) {
            logger.log(JeusMessage_EJB11._7054_LEVEL, JeusMessage_EJB11._7054);
        }

        try {
            RMICompiler rmic = new RMICompiler(tempArchive, loader, compiler, deployD.useJeusRmi());
            // Reads the implementation class names and the key class name, so homeInfo and
            // objectInfo must already be initialised by generateCode.
            rmic.compileEJB(implementedHomeInterfaces, homeInfo.getFullImplClassName(), objectInfo.getFullClassName(), objectInfo.getFullImplClassName(), deployD, getKeyClassName(), beanInfo.getBeanType());
        } catch (Throwable ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7018, ex);
        }
    }

    private void generate_LocalStubs() throws EJBSourceGeneratorException {
        if (logger.isLoggable(JeusMessage_EJB11._7056_LEVEL)) {
            logger.log(JeusMessage_EJB11._7056_LEVEL, JeusMessage_EJB11._7056, new String[]{homeInfo.getLocalFullImplClassName(), objectInfo.getLocalFullImplClassName()});
        }

        try {
            // The hash adds the module domain without its first character to the bean name's hash.
            // An empty module domain makes substring throw, and that exception is wrapped below.
            hashValue = moduleDomain.substring(1).hashCode() + beanNameInDescriptor.hashCode();
            generateLocalCode();
        } catch (Throwable ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7019, ex);
        }
    }

    /**
     * Returns null for a non-clustered bean. For a clustered entity bean it returns the declared
     * type of findByPrimaryKey's first parameter. It returns null for a clustered stateless
     * session bean and the fixed name _jeusSessionID for any other clustered bean.
     */
    private String getKeyClassName() throws EJBSourceGeneratorException {
        try {
            if (!beanInfo.isClusteredDescriptor(deployD))
                return null;

            if (beanInfo.isEntity) {
                // Scans the remote home's public methods; the first findByPrimaryKey found wins,
                // and finding none raises an error.
                Method[] methods = homeInfo.classObject.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].getName().equals("findByPrimaryKey")) {
                        return StringUtil.getTypeDeclaration(methods[i].getParameterTypes()[0]);
                    }
                }
                throw new EJBSourceGeneratorException(JeusMessage_EJB11._7020);

            } else if (beanInfo.isStatelessSession) {
                return null;
            } else
                return "_jeusSessionID";
        } catch (Throwable ex) {
            // The missing-finder error thrown above is caught here too and rewrapped under this
            // message.
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7021, ex);
        }
    }


    /**
     * Needs the package and class names of objectInfo and homeInfo, so it runs only after
     * generateCode has initialised them.
     */
    private void generate_IIOPfiles() throws EJBSourceGeneratorException {
        if (logger.isLoggable(JeusMessage_EJB11._7055_LEVEL)) {
            logger.log(JeusMessage_EJB11._7055_LEVEL, JeusMessage_EJB11._7055);
        }

        try {

            // Each wrapper generator is given the archive root, the package, the implementation
            // class name, the interface name and the loader.
            WrapperGenerator iiopObjectGen = new IIOPObjectGenerator(tempArchive.getArchiveUri(), objectInfo.classPackageName, objectInfo.implClassName, objectInfo.className, loader);

            iiopObjectGen.generate();

            WrapperGenerator iiopHomeGen = new IIOPHomeGenerator(
                    tempArchive.getArchiveUri(), homeInfo.classPackageName, homeInfo.implClassName, homeInfo.className, loader);

            iiopHomeGen.generate();

            String directoryPath = tempArchive.getArchiveUri() + File.separator;

            // Each full name is the interface's package plus the name the wrapper generator
            // reports; it is then turned into a .java path under the archive root.
            String iiopHomeClassName     = iiopHomeGen.generateClassName();
            String iiopHomeFullClassName = homeInfo.classPackageName + "." + iiopHomeClassName;
            String iiopObjectClassName = iiopObjectGen.generateClassName();
            String iiopObjectFullClassName = objectInfo.classPackageName + "." + iiopObjectClassName;

			String[] classesToBeLoaded = new String[] {
				iiopHomeFullClassName, iiopObjectFullClassName };

            // The files are queued rather than compiled now, so they join the same pending batch
            // as the other queued sources.
            compileGeneratedSources(new String[]{
            			directoryPath + iiopObjectFullClassName.replace('.',File.separatorChar) + ".java",                	
                    	directoryPath + iiopHomeFullClassName.replace('.',File.separatorChar) + ".java"
            	}, false);

            // The descriptor is updated only after generating and queuing succeed.
            deployD.setIIOPEJBHomeImplClassName(iiopHomeFullClassName);
            deployD.setIIOPEJBObjectImplClassName(iiopObjectFullClassName);
        } catch (Throwable e) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7022, e);
        }
    }

    /**
     * Matches a reserved root package or any subpackage of it. The trailing dot keeps names such
     * as javafoo or javaxyz from matching.
     */
    public boolean hasOffendingPrefix(String packageName) {
        return packageName.startsWith("java.") || packageName.equals("java") ||
        	packageName.startsWith("com.sun.") || packageName.equals("com.sun") ||
            packageName.startsWith("net.jini.") || packageName.equals("net.jini") ||
            packageName.startsWith("jini.") || packageName.equals("jini") ||
        	packageName.startsWith("javax.") || packageName.equals("javax") ;
    }

    /**
     * Any failure anywhere in this flow is rethrown as one generator exception with a single
     * message.
     */
    public void generateCode(String moduleDomain, BeanPair deployD, boolean fastDeploy, Map transactionInfo) throws EJBSourceGeneratorException {

        try {
            this.deployD = deployD;
            boolean hasInterface = false;

            // A bean with neither a remote nor a local home gets no interface code; on a full
            // deploy only its bean info is initialised.
            if (deployD.getEJBHomeClassName() != null || deployD.getEJBLocalHomeClassName() != null) {
                hasInterface = true;

                homeInfo.setHomePackageName(deployD);
                objectInfo.setObjectPackageName(deployD);
            }

            //fast deploy
            if (fastDeploy == true) {
                // Fast deploy only derives the implementation class names for the descriptor. It
                // writes and compiles nothing and skips all bean info setup.
                if (hasInterface) {
                    deployD.setEJBHomeImplClassName(homeInfo.getFullImplClassNameAtFastDeploy(deployD, moduleDomain));
                    deployD.setEJBObjectImplClassName(objectInfo.getFullImplClassNameAtFastDeploy(deployD, moduleDomain));

                    if (deployD.getEJBLocalHomeClassName() != null) {
                        deployD.setEJBLocalHomeImplClassName(homeInfo.getLocalFullImplClassNameAtFastDeploy(deployD, moduleDomain));
                        deployD.setEJBLocalObjectImplClassName(objectInfo.getLocalFullImplClassNameAtFastDeploy(deployD, moduleDomain));
                    }
                    // IIOP names append _IIOP to the implementation names, so an object
                    // implementation X becomes X_IIOP. These names are set even when IIOP export
                    // is off.
                    deployD.setIIOPEJBObjectImplClassName(deployD.getEJBObjectImplClassName() + "_IIOP");
                    deployD.setIIOPEJBHomeImplClassName(deployD.getEJBHomeImplClassName() + "_IIOP");
                }
                return;
            }

            // These fields are set before initEJBBeanInfo(this), which receives this generator and
            // its state.
            this.moduleDomain = moduleDomain;
            beanNameInDescriptor = deployD.getBeanName();
            beanInfo.setSecurityPolicyID(deployD.getSecurityPolicyID());
            beanInfo.setEjbName(beanNameInDescriptor);
            beanInfo.setTransactionInfo(transactionInfo);

            beanInfo.setUnspecifiedTransactionType(deployD.getUnspecifiedTransactionType());            

            deployD.setUnspecifiedTransactionAttr(deployD.getUnspecifiedTransactionIntType());

            beanInfo.initEJBBeanInfo(this);

            if (hasInterface) {
                homeInfo.initEJBHomeInfo(this);
                objectInfo.initEJBObjectInfo(this);
            }
            beanInfo.postInitBeanInfo(deployD);

            // Method IDs restart at zero for each bean; getMethodID then hands them out as 0, 1, 2
            // and so on.
            methodID = 0;

            if (hasInterface) {
                OutputStream outEJBObject = null;
                try {
                    outEJBObject = makeFileOf(objectInfo.getFullImplClassName());
                    objectInfo.generateInterfaceClass(outEJBObject);
                    outEJBObject.flush();

                } finally {
                    if (outEJBObject != null) {
                        outEJBObject.close();
                    }
                }

                OutputStream outEJBHome = null;
                String[] implementedHomeInterfaces = null;
                try {
                    outEJBHome = makeFileOf(homeInfo.getFullImplClassName());
                    // Returns the home interfaces it implemented; they are later passed to the RMI
                    // compiler.
                    implementedHomeInterfaces = homeInfo.generateInterfaceClass(outEJBHome);
                    outEJBHome.flush();

                } finally {
                    if (outEJBHome != null) {
                        outEJBHome.close();
                    }
                }

                ArrayList sourceFileList = new ArrayList();
                ArrayList classFileList = new ArrayList();

                sourceFileList.add(tempArchive.getArchiveUri() + fs + objectInfo.getFullImplClassName().replace('.', fsc) + ".java");
                sourceFileList.add(tempArchive.getArchiveUri() + fs + homeInfo.getFullImplClassName().replace('.', fsc) + ".java");

                classFileList.add(objectInfo.getFullImplClassName());
                classFileList.add(homeInfo.getFullImplClassName());

                // Both implementations are only added to the compiler's source list here; nothing
                // is compiled yet.
                compileGeneratedSources((String[]) sourceFileList.toArray(new String[sourceFileList.size()]), false);

                if (deployD.getExportIIOP()) {
                    generate_IIOPfiles();
                }

                // RMI stubs need a remote home class. They are skipped when JEUS RMI is in use and
                // the RMI properties flag says to ignore stub classes.
                if (homeInfo.classObject != null && !(deployD.useJeusRmi() && JeusRMIProperties.IGNORE_STUB_CALSS)) {
                    generate_RMIfiles(implementedHomeInterfaces);
                }

                // Local implementations are generated only when a local home class is present.
                if (homeInfo.localClassObject != null) {
                    generate_LocalStubs();
                }
                // The remote implementation names are recorded even when the bean has only a local
                // home.
                deployD.setEJBHomeImplClassName(homeInfo.getFullImplClassName());
                deployD.setEJBObjectImplClassName(objectInfo.getFullImplClassName());

                if (deployD.getEJBLocalHomeClassName() != null) {
                    deployD.setEJBLocalHomeImplClassName(homeInfo.getLocalFullImplClassName());
                    deployD.setEJBLocalObjectImplClassName(objectInfo.getLocalFullImplClassName());
                }
            }
        } catch (Throwable ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7023, ex);
        }
    }

    public void generateCMPBaseClass(boolean fastDeploy) throws EJBSourceGeneratorException {
        // This call runs before the try, so any exception it throws is not wrapped with this
        // method's message.
        beanInfo.initBaseBeanInfo(this, beanPair);

        try {
            // Fast deploy writes and compiles nothing but still records the base class name below.
            if (!fastDeploy) {
                OutputStream outEJBBaseImpl = null;
                try {
                    outEJBBaseImpl = makeFileOf(beanInfo.getFullBaseImplClassName());
                    beanInfo.writeCMPBaseImpl(outEJBBaseImpl, bSchema);
                    outEJBBaseImpl.flush();
                } finally {
                    if (outEJBBaseImpl != null) {
                        outEJBBaseImpl.close();
                    }
                }

                String baseImplFileName = tempArchive.getArchiveUri() + fs + beanInfo.getFullBaseImplClassName().replace('.', fsc) + ".java";

                compileGeneratedSources(new String[]{baseImplFileName}, false);
            }

            // The name is recorded on both paths, so the bean pair points at the base
            // implementation even on fast deploy.
            beanPair.setBeanImplClassName(beanInfo.getFullBaseImplClassName());
        } catch (Throwable ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7024, ex);
        }
    }

    BeanPair getDescriptor() {
        return deployD;
    }

    String getModuleDomain() {
        return this.moduleDomain;
    }

    BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    /**
     * Post-increment returns the current ID and then advances, so successive calls after a reset
     * give 0, 1, 2.
     */
    public int getMethodID() {
        return (methodID++);
    }

    public String getBeanNameInDescriptor() {
        return beanNameInDescriptor;
    }

    String getObjectImplClassName() {
        return objectInfo.implClassName;
    }

    Class getHomeClassObject() {
        return homeInfo.classObject;
    }

    Class getHomeLocalClassObject() {
        return homeInfo.localClassObject;
    }

    String getModuleName() {
        return moduleName;
    }

    public HomeInfo getHomeInfo() {
        return homeInfo;
    }

    /**
     * Writes the local object and home implementations and queues them for compilation. The
     * instant query flag is copied only for CMP entity descriptors.
     */
    public void generateLocalCode() throws EJBSourceGeneratorException {

        try {
            if (deployD instanceof CMEntityBeanPair) {
                beanInfo.enableInstantQL = ((CMEntityBeanPair) deployD).isEnableInstantQL();
            }

            OutputStream outEJBObject = null;
            try {
                outEJBObject = makeFileOf(objectInfo.getLocalFullImplClassName());
                objectInfo.generateLocalInterfaceClass(outEJBObject, false);
                outEJBObject.flush();
            } finally {
                if (outEJBObject != null) {
                    outEJBObject.close();
                }
            }

            OutputStream outEJBHome = null;
            try {
                outEJBHome = makeFileOf(homeInfo.getLocalFullImplClassName());
                homeInfo.generateLocalInterfaceClass(outEJBHome, true);
                outEJBHome.flush();
            } finally {
                if (outEJBHome != null) {
                    outEJBHome.close();
                }
            }

            String ejbLocalObjectImplFileName = tempArchive.getArchiveUri() + fs + objectInfo.getLocalFullImplClassName().replace('.', fsc) + ".java";
            String ejbLocalHomeImplFileName = tempArchive.getArchiveUri() + fs + homeInfo.getLocalFullImplClassName().replace('.', fsc) + ".java";

            String[] classesToBeLoaded = new String[] {
                homeInfo.getLocalFullImplClassName(), objectInfo.getLocalFullImplClassName() };

             compileGeneratedSources(new String[]{ejbLocalObjectImplFileName, ejbLocalHomeImplFileName}, false);

        } catch (Throwable ex) {
            throw new EJBSourceGeneratorException(JeusMessage_EJB11._7025, ex);
        }
    }

    /**
     * Holds the value computed by generate_LocalStubs, and is zero until that method runs.
     */
    int getHashValue() {
        return hashValue;
    }
}
