/*
 * Finds managed-bean classes in a root archive, loads them through the given class loader, passes
 * each to ManagedBeanAnnotationProcessor and then initializes any info registered under that class
 * name. Infos sit in a LinkedHashMap, so binding, interceptor setup, destroy and unbind visit
 * beans in registration order. A bean whose code generation fails is logged and dropped from the
 * map, so later steps skip it. Binding needs the generated interface and subclass, which exist
 * only after initialization.
 */
package jeus.container.managedbean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.NamingException;

import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.util.JavaEEClassAnnotationChecker;
import jeus.ejb.generator.CodeGenerationException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class ManagedBeanManager {

    private static JeusLogger logger = JeusLogger.getLogger("jeus.managedbean");

    private final NamingEnvironment namingEnvironment;

    /**
     * Keys are the names given to addManagedBeanInfo; initManagedBean and getManagedBeanJndiName
     * look up by these keys.
     */
    private final Map<String, ManagedBeanInfo> managedBeanInfoMap
            = new LinkedHashMap<String, ManagedBeanInfo>();

    private final AbstractArchive rootArchive;

    private final ClassLoader loader;

    /**
     * A null environment is replaced with a new empty one, so getNamingEnvironment never returns
     * null.
     */
    public ManagedBeanManager(NamingEnvironment namingEnvironment, AbstractArchive rootArchive, ClassLoader loader) {
        if (namingEnvironment == null) {
            this.namingEnvironment = new NamingEnvironment();
        } else {
            this.namingEnvironment = namingEnvironment;
        }

        this.rootArchive = rootArchive;
        this.loader = loader;
    }

    public void createManagedBean() throws ValidationException {
        // read annotations in the root archive
        readAnnotationInManagedBeanClass();
    }

    /**
     * Only entries ending in ".class" are checked. A ValidationException from the processor
     * propagates and stops the scan at that class.
     */
    private void readAnnotationInManagedBeanClass() throws ValidationException {
        Enumeration e = rootArchive.entries();
        while (e.hasMoreElements()) {
            String entry = (String) e.nextElement();
            if (entry.endsWith(".class")) {
                try {
                    if (checkIfManagedBeanClass(rootArchive, entry)) {
                        // "com/acme/Cart.class" becomes "com.acme.Cart".
                        String className = entry.substring(0, entry.lastIndexOf(".class")).replace('/', '.');

                        Class cls = loader.loadClass(className);

                        // A new processor is created for each class and given this manager.
                        ManagedBeanAnnotationProcessor managedBeanAnnotationProcessor
                                = new ManagedBeanAnnotationProcessor(this);

                        managedBeanAnnotationProcessor.process(cls);

                        // initialize managed bean info
                        initManagedBean(className);
                    }
                } catch (ClassNotFoundException ex) {
                    // skip classes that cannot be loaded
                } catch (IOException ioe) {
                    // skip entries that cannot be read
                }
            }
        }
    }

    private boolean checkIfManagedBeanClass(AbstractArchive moduleArchive, String entry) throws IOException {
        return JavaEEClassAnnotationChecker.checkIfTheClassHasTargetAnnotation(
                moduleArchive, entry, false, JavaEEClassAnnotationChecker.CheckerType.MANAGEDBEAN);
    }

    /**
     * The root archive is set before storing because initManagedBean hands it to the code
     * generator. A repeated name replaces the earlier info.
     */
    void addManagedBeanInfo(String managedBeanName, ManagedBeanInfo managedBeanInfo) {
        managedBeanInfo.setRootArchive(rootArchive);
        managedBeanInfoMap.put(managedBeanName, managedBeanInfo);
    }

    /**
     * Returns the initialized info, or null when generation failed. It also returns null when
     * nothing is registered under className, since result stays true but the info is null.
     */
    public ManagedBeanInfo initManagedBean(String className) {
        boolean result = true;
        ManagedBeanInfo managedBeanInfo = managedBeanInfoMap.get(className);
        if (managedBeanInfo != null) {
            result = callInitManagedBean(className, managedBeanInfo);
        }
        if (result) {
            return managedBeanInfo;
        } else {
            return null;
        }
    }

    /**
     * Only CodeGenerationException is handled: the entry is removed and the failure logged. Other
     * runtime exceptions propagate to the caller.
     */
    private boolean callInitManagedBean(final String className,
                                        final ManagedBeanInfo managedBeanInfo) {
        try {
            managedBeanInfo.initManagedBean();
            return true;
        } catch (CodeGenerationException e) {
            managedBeanInfoMap.remove(className);
            // warning - cannot generate code.
            logger.log(JeusMessage_Deploy._351_LEVEL, JeusMessage_Deploy._351, className, e);
            return false;
        }
    }

    /**
     * Calls init again on each registered bean. A failure here removes the entry, so the loop
     * runs over a copy of the map.
     */
    public void initAllManagedBeans() {
        for (Map.Entry<String, ManagedBeanInfo> managedBeanInfoSet
                : new LinkedHashMap<String, ManagedBeanInfo>(managedBeanInfoMap).entrySet()) {
            callInitManagedBean(managedBeanInfoSet.getKey(), managedBeanInfoSet.getValue());
        }
    }

    /**
     * Returns a copy, so changes to it leave the map untouched.
     */
    public Collection<ManagedBeanInfo> getManagedBeanInfoList() {
        Collection<ManagedBeanInfo> infoList = new ArrayList<ManagedBeanInfo>();
        infoList.addAll(managedBeanInfoMap.values());

        return infoList;
    }

    /**
     * An exact key match wins. Otherwise beans are checked in registration order, and the first
     * whose direct interfaces or direct superclass has that name supplies its java:module name.
     * Deeper ancestors are not checked.
     */
    public String getManagedBeanJndiName(String managedBeanName) {
        ManagedBeanInfo managedBeanInfo = managedBeanInfoMap.get(managedBeanName);
        if (managedBeanInfo != null) {
            return managedBeanInfo.getBindingNameInModule();
        } else {
            Collection<ManagedBeanInfo> managedBeanInfoList = managedBeanInfoMap.values();
            for (final ManagedBeanInfo mbeanInfo : managedBeanInfoList) {
                Class[] interfaces = mbeanInfo.getManagedBeanClass().getInterfaces();
                for (final Class mbeanInterface : interfaces) {
                    if (managedBeanName.equals(mbeanInterface.getName())) {
                        return mbeanInfo.getBindingNameInModule();
                    }
                }
                Class superClasses = mbeanInfo.getManagedBeanClass().getSuperclass();
                if (managedBeanName.equals(superClasses.getName())) {
                    return mbeanInfo.getBindingNameInModule();
                }
            }
        }
        return null;
    }

    /**
     * A NamingException from one bean stops the loop, and beans bound before it stay bound.
     */
    public void bindManagedBean(boolean remoteBinding) throws NamingException {
        for (ManagedBeanInfo managedBeanInfo : managedBeanInfoMap.values()) {
            managedBeanInfo.bindManagedBean(remoteBinding);
        }
    }

    public void initManagedBeanInterceptors() {
        for (ManagedBeanInfo managedBeanInfo : managedBeanInfoMap.values()) {
            managedBeanInfo.initInterceptors();
        }
    }

    /**
     * A failure is logged and the loop goes on, so every bean gets a destroy attempt.
     */
    public void destroyManagedBean() {
        for (ManagedBeanInfo managedBeanInfo : managedBeanInfoMap.values()) {
            try {
                managedBeanInfo.destroy();
            } catch (Exception e) {
                logger.log(JeusMessage_Deploy._355_LEVEL, JeusMessage_Deploy._355, managedBeanInfo.getManagedBeanClassName());
            }
        }
    }

    /**
     * As with destroy, each bean gets an unbind attempt; failures are only logged.
     */
    public void unbindManagedBean() {
        for (ManagedBeanInfo managedBeanInfo : managedBeanInfoMap.values()) {
            try {
                managedBeanInfo.unbindManagedBean();
            } catch (NamingException e) {
                logger.log(JeusMessage_Deploy._354_LEVEL, JeusMessage_Deploy._354, managedBeanInfo.getManagedBeanClassName());
            }
        }
    }

    NamingEnvironment getNamingEnvironment() {
        return namingEnvironment;
    }
}
