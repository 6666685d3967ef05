/*
 * Models a bean archive as a node in a tree: each instance holds its archive's bean classes,
 * beans.xml URLs and bean infos, plus a parent link, child archives and outer library archives.
 * addChildBeanArchiveInfo also sets the child's parent link, so the tree is built through it. The
 * merge methods pour another archive's contents into this one, and the war-specific merge sends
 * each bean info to the archive that already owns its class. Null collections given to the
 * constructors or setBeanInfos become empty ones, and a null module type becomes NONE.
 */
package jeus.cdi.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.cdi.util.CDIArchiveInfo.ArchiveType;
import jeus.cdi.util.CDIArchiveInfo.ModuleType;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_CDI;

/**
 * Represents Bean Archive
 *
 */
public class BeanArchiveInfo {
    private BeanArchiveInfo parent; // the parent archive contains this archive(ex. ear module)
    private ArchiveType archiveType; // the archive type(ejb module, war module, lib ...)
    private String id; // jar file name(Ex. XXXX.jar) which contains the classes of this archive.
    private Set<Class<?>> beanClasses; // bean classes of the archive
    private Set<URL> beansXmlUrls; // beans.xml urls of this archive
    private List<BeanInfo> beanInfos; // bean infos of the archive
    private List<BeanArchiveInfo> children = new ArrayList<BeanArchiveInfo>(); // child archives of this archive
    private List<BeanArchiveInfo> outerLibraries = new ArrayList<BeanArchiveInfo>(); // archives of the outer jar files
    private ClassLoader moduleClassLoaderForBDA = null;
    private ModuleType moduleType;
    private String moduleId;


    /**
     * Shares the given collections instead of copying them, so later changes by the caller show up
     * here and the merges below write into the caller's own sets.
     */
    public BeanArchiveInfo(ArchiveType archiveType, String id,
            Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, List<BeanInfo> beanInfos, ClassLoader loader, ModuleType moduleType, String moduleId) {
        this(archiveType, id, beanClasses, beansXmlUrls, beanInfos, loader, false, moduleType, moduleId);
    }


    // with dupCollections, the given bean class and beans.xml collections are copied instead of shared.
    public BeanArchiveInfo(ArchiveType archiveType, String id,
            Set<Class<?>> beanClasses, Set<URL> beansXmlUrls, List<BeanInfo> beanInfos, ClassLoader loader, boolean dupCollections, ModuleType moduleType, String moduleId) {
        this.archiveType = archiveType;
        this.id = id;
        if (dupCollections) {
            this.beanClasses = beanClasses == null ? new HashSet<Class<?>>() : new HashSet<Class<?>>(beanClasses);
            this.beansXmlUrls = beansXmlUrls == null ? new HashSet<URL>() : new HashSet<URL>(beansXmlUrls);
        } else {
            this.beanClasses = beanClasses == null ? new HashSet<Class<?>>() : beanClasses;
            this.beansXmlUrls = beansXmlUrls == null ? new HashSet<URL>() : beansXmlUrls;
        }
        // beanInfos is never copied, even with dupCollections, so merges always add to a non-null
        // list passed in.
        this.beanInfos = beanInfos == null ? new ArrayList<BeanInfo>() : beanInfos;
        moduleClassLoaderForBDA = loader;
        if (moduleType == null) {
            this.moduleType = ModuleType.NONE;
        } else {
            this.moduleType = moduleType;
        }
        this.moduleId = moduleId;
    }

    public final BeanArchiveInfo getParent() {
        return parent;
    }

    /**
     * Private, so the parent is only set from addChildBeanArchiveInfo, which keeps the parent and
     * child links paired.
     */
    private final void setParent(BeanArchiveInfo parent) {
        this.parent = parent;
    }

    public final ArchiveType getArchiveType() {
        return archiveType;
    }

    public final String getId() {
        return id;
    }

    /**
     * Returns the live set, not a copy, so changes made by callers change this archive.
     */
    public final Set<Class<?>> getBeanClasses() {
        return beanClasses;
    }

    public final Set<URL> getBeansXmlUrls() {
        return beansXmlUrls;
    }

    public final List<BeanInfo> getBeanInfos() {
        return beanInfos;
    }

    public final void setBeanInfos(List<BeanInfo> beanInfos) {
        this.beanInfos = beanInfos == null ? new ArrayList<BeanInfo>() : beanInfos;
    }

    public final List<BeanArchiveInfo> getChildBeanArchiveInfos() {
        return children;
    }

    public final void addChildBeanArchiveInfo(BeanArchiveInfo child) {
        children.add(child);
        child.setParent(this);
    }

    public boolean hasChild() {
        return (!children.isEmpty());
    }

    /**
     * Adds the other archive's classes, URLs and bean infos. The sets drop duplicates but the list
     * does not, so merging one archive twice doubles its bean infos. Children and outer libraries
     * are not merged.
     */
    public final void mergeBeanArchiveInfo(BeanArchiveInfo beanArchiveInfo) {
        beanClasses.addAll(beanArchiveInfo.getBeanClasses());
        beansXmlUrls.addAll(beanArchiveInfo.getBeansXmlUrls());
        beanInfos.addAll(beanArchiveInfo.getBeanInfos());
    }


    /**
     * Merges the bean infos of a war bean archive into this archive or into the child archive holding the bean class.
     * @param beanArchiveInfo is parsed war Bean Archive.
     */
    public final void mergeEjbInAWarBeanArchiveInfo(BeanArchiveInfo beanArchiveInfo) {
        for (BeanInfo beanInfo : beanArchiveInfo.getBeanInfos()) {
            Class<?> beanClass = beanInfo.getBeanClass();
            // The class already belongs to this archive, so its bean info stays here.
            if(beanClasses.contains(beanClass)) {
                beanInfos.add(beanInfo);
            } else {
                boolean found = false;
                // Every child holding the class gets the bean info, not just the first one found,
                // and each such child is marked as an EJB module.
                for (BeanArchiveInfo child : children) {
                    if (child.getBeanClasses().contains(beanClass)) {
                        found = true;
                        child.getBeanInfos().add(beanInfo);
                        if (child.getModuleType() != ModuleType.EJB) {
                            child.setModuleType(ModuleType.EJB);
                        }
                    }
                }
                // No archive owned the class, so this one takes both. Example: a war info for
                // class A, absent here and in both children, adds A to beanClasses and the info to
                // beanInfos.
                if (!found) {
                    beanClasses.add(beanInfo.getBeanClass());
                    beanInfos.add(beanInfo);
                }
            }
        }
    }

    public final List<BeanArchiveInfo> getOuterLibBeanArchiveInfos() {
        return outerLibraries;
    }

    /**
     * Unlike children, outer libraries get no parent link.
     */
    public final void addOuterLibBeanArchiveInfo(BeanArchiveInfo child) {
        outerLibraries.add(child);
    }

    public ClassLoader getModuleClassLoaderForBDA() {
        return moduleClassLoaderForBDA;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String toString() {
        // Prints identity hash codes for this archive, its parent, children and outer libraries
        // instead of their toString output, so the text never walks the tree.
        return ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI._307, new Object[]{System.identityHashCode(this), System.identityHashCode(parent),
                archiveType, id, beanClasses.size(), beansXmlUrls.size(), beanInfos.size(), getIdentityHashCodeList(children),
                getIdentityHashCodeList(outerLibraries), moduleClassLoaderForBDA, moduleType, moduleId});
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private String getIdentityHashCodeList(List list) {
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        for (Object obj : list) {
            buffer.append(System.identityHashCode(obj));
            buffer.append(',');
        }
        buffer.append(']');
        return buffer.toString();
    }
}
