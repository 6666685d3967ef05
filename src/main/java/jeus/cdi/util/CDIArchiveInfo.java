package jeus.cdi.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.ejb.metadata.BeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_CDI;

/**
 * Per-archive CDI data. It keeps a BeanArchiveInfo built from the same sets, so the class and URL
 * sets are shared by reference with it and with the caller.
 */
public class CDIArchiveInfo {

    public enum ArchiveType {
        WAR, JAR, EAR, RAR, UNKNOWN
    }

    public enum ModuleType {
        WAR, EJB, EAR, RAR, APPCLIENT, NONE
    }

    /**
     * Archive type.
     */
    private ArchiveType archiveType;

    /**
     * Id of the archive.
     */
    private String id;

    /**
     * Bean classes.
     */
    private final Set<Class<?>> beanClasses;

    /**
     * URL(s) pointing to beans.xml file(s) (different URLs can point to the
     * same beans.xml though).
     */
    private final Set<URL> beansXmlUrls;

    /**
     * List of {@link BeanInfo} objects.
     */
    private List<BeanInfo> beanInfos;

    /**
     * Bean archive info of this archive.
     */
    private BeanArchiveInfo beanArchiveInfo;

    /**
     * Library classes of this archive.
     */
    private Set<Class<?>> libClasses;

    private ModuleType moduleType;

    private String moduleId;

    /**
     * Constructor.
     *
     * @param archiveType  the archive type
     * @param id           the identification of the archive
     * @param beanClasses  the set of the bean classes in the archive
     * @param beansXmlUrls the of the URLs pointing to beans.xml files
     * @param loader       the classloader
     */
    public CDIArchiveInfo(ArchiveType archiveType, String id, Set<Class<?>> beanClasses,
                          Set<URL> beansXmlUrls, ClassLoader loader, ModuleType moduleType, String moduleId) {
        // Starts with a fresh empty BeanInfo list. BeanArchiveInfo gets that same fresh list.
        this(archiveType, id, beanClasses, beansXmlUrls, loader, null, moduleType, moduleId);
    }

    private CDIArchiveInfo(ArchiveType archiveType, String id, Set<Class<?>> beanClasses,
                           Set<URL> beansXmlUrls, ClassLoader loader, List<BeanInfo> beanInfos, ModuleType moduleType, String moduleId) {
        this.archiveType = archiveType;
        this.id = id;
        this.beanClasses = beanClasses;
        this.beansXmlUrls = beansXmlUrls;
        this.beanInfos = (beanInfos == null) ? new ArrayList<BeanInfo>() : beanInfos;

        // The field defaults to NONE, and BeanArchiveInfo gets the same value.
        if (moduleType == null)
            this.moduleType = ModuleType.NONE;
        else
            this.moduleType = moduleType;
        this.moduleId = moduleId;

        this.beanArchiveInfo = new BeanArchiveInfo(archiveType, id, beanClasses, beansXmlUrls, this.beanInfos, loader, this.moduleType, moduleId);
    }

    /**
     * @return the archive type.
     */
    public ArchiveType getArchiveType() {
        return archiveType;
    }

    /**
     * @return the bean classes.
     */
    public Set<Class<?>> getBeanClasses() {
        return beanClasses;
    }

    /**
     * @return the {@link URL}(s) of the beans.xml file(s).
     */
    public Set<URL> getBeansXmlUrls() {
        return beansXmlUrls;
    }

    public List<BeanInfo> getBeanInfos() {
        return beanInfos;
    }

    /**
     * @return the id of the archive.
     */
    public String getId() {
        return id;
    }

    /**
     * Set the EJB Descriptors.
     *
     * @param beanInfos
     */
    public void setEjbDescImpls(List<BeanInfo> beanInfos) {
        // Both this object and its BeanArchiveInfo must see the same list, so they are always set
        // together here.
        this.beanInfos = beanInfos;

        // Set the ejbDesc as well on the beanArchiveInfo
        this.beanArchiveInfo.setBeanInfos(beanInfos);
    }

    public BeanArchiveInfo getBeanArchiveInfo() {
        return beanArchiveInfo;
    }

    /**
     * Set the library classes of this archive.
     *
     * @param libClasses
     */
    public void setLibClasses(Set<Class<?>> libClasses) {
        this.libClasses = libClasses;
    }

    /**
     * @return the library classes of this archive.
     */
    public Set<Class<?>> getLibClasses() {
        return libClasses;
    }

    /**
     * Returns the bean and library classes that are not among the processed classes.
     * Returns an empty list if processedClasses is null.
     *
     * @param beanClasses 
     * @param processedClasses
     * @return List<Class>
     */
    public List<Class> getClassesToBeProcessed(Set<Class<?>> beanClasses, Collection<Class> processedClasses) {
        List<Class> classesToBeProcessed = new ArrayList<Class>();
        Set<Class> classes = new HashSet<Class>();

        if (beanClasses != null)
            classes.addAll(beanClasses);
        if (libClasses != null)
            classes.addAll(libClasses);

        // With a null processedClasses, nothing is returned, not every class.
        if (processedClasses != null) {
            for (Class beanClass : classes) {
                if (!processedClasses.contains(beanClass))
                    classesToBeProcessed.add(beanClass);
            }
        }
        return classesToBeProcessed;
    }

    /**
     * Adds each child's classes, URLs and BeanInfos into the EAR info's own collections in place,
     * and links each child BeanArchiveInfo under the EAR's one.
     */
    public static void merge(CDIArchiveInfo earCDIArchiveInfo, List<CDIArchiveInfo> cdiArchiveInfos) {
        Set<Class<?>> beanClasses = earCDIArchiveInfo.getBeanClasses();
        Set<URL> beansXmls = earCDIArchiveInfo.getBeansXmlUrls();
        List<BeanInfo> ejbDescImpls = earCDIArchiveInfo.getBeanInfos();
        BeanArchiveInfo earBeanArchiveInfo = earCDIArchiveInfo.getBeanArchiveInfo();

        for (CDIArchiveInfo info : cdiArchiveInfos) {
            beanClasses.addAll(info.getBeanClasses());
            // beansXmls may be null, and then child URLs are dropped. beanClasses and ejbDescImpls
            // must not be null.
            if (beansXmls != null)
                beansXmls.addAll(info.getBeansXmlUrls());
            ejbDescImpls.addAll(info.getBeanInfos());
            // Reassigning the same list keeps the EAR's BeanArchiveInfo in step with the appended
            // BeanInfos.
            earCDIArchiveInfo.setEjbDescImpls(ejbDescImpls);
            earBeanArchiveInfo.addChildBeanArchiveInfo(info.getBeanArchiveInfo());
        }
    }

    /**
     * Merges two {@link CDIArchiveInfo}s.
     *
     * @param target The target archive info, where source archive is merged into
     * @param source The source archive info
     */
    public static void merge(CDIArchiveInfo target, CDIArchiveInfo source) {
        target.getBeanArchiveInfo().mergeBeanArchiveInfo(source.getBeanArchiveInfo());
    }

    /**
     * Merges the archive info of an EJB embedded in a WAR into the WAR's archive info.
     *
     * @param target The target archive info, where source archive is merged into
     * @param source The source archive info
     */
    public static void mergeEjbInAWarArchiveInfo(CDIArchiveInfo target, CDIArchiveInfo source) {
        target.getBeanArchiveInfo().mergeEjbInAWarBeanArchiveInfo(source.getBeanArchiveInfo());
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String toString() {
        // Uses identityHashCode so log lines can show which BeanArchiveInfo instance is shared.
        return ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI._308, new Object[]{archiveType, id, beanClasses.size(),
                (beansXmlUrls == null) ? 0 : beansXmlUrls.size(), beanInfos.size(), System.identityHashCode(beanArchiveInfo), moduleType, moduleId});
    }
}
