/*
 * Holds the naming entries of one environment, keyed by bind name, together with per-class records
 * of injection targets, lifecycle methods and the entries each class declared. Callers register
 * entries and injections through the add methods, and getClassInfo0 creates a class record the
 * first time one is needed. mergeWith folds another environment into this one, adopting its
 * entries and class records and throwing DuplicateEntryException on conflicting definitions. A
 * component environment pushes its checked classes up to its parent. The data source, connection
 * factory and administered object managers are created lazily and named with an environment ID
 * derived once from the current deployment context.
 */
package jeus.container.namingenv;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jeus.management.j2ee.ClientSideDeploymentContext;

/**
 * NamingEnvironment contains not only all environment informations but also
 * component informations like injection or post construct methods, which help
 * to manage JavaEE components.
 *
 * Also, it manages DataSources for applications.
 *
 */
public class NamingEnvironment {
    /**
     * Set by setParentNamingEnvironment and used only to forward checked classes, and only when
     * compName is non-null.
     */
    private NamingEnvironment parentNamingEnvironment;

    /**
     * Keyed by each reference's bind name; addEntry0 overwrites, so each caller decides whether an
     * existing binding is kept.
     */
    protected ConcurrentMap<String, EnvRef> entries = new ConcurrentHashMap<String, EnvRef>();
    /**
     * Keyed by Class.getName(), so classes with the same name from different class loaders share
     * one record.
     */
    protected ConcurrentMap<String, ClassEnvInfo> classInfos = new ConcurrentHashMap<String, ClassEnvInfo>();
    private String compName;
    /**
     * A synchronized set: duplicates collapse, and each addAll or contains call is serialized
     * against concurrent callers.
     */
    private Collection<Class> checkedClassList = Collections.synchronizedCollection(new HashSet<Class>());
    /**
     * Maps a message destination name to its mapped JNDI name; clear() leaves this map untouched.
     */
    private ConcurrentMap<String, String> messageDestinationList = new ConcurrentHashMap<String, String>();

    private String environmentID;
    private DataSourceManager dataSourceManager;
    private ConnectionFactoryManager connectionFactorymanager;
    private AdministeredObjectManager administeredObjectManager;

    public NamingEnvironment() {
    }

    public NamingEnvironment(String compName) {
        this.compName = compName;
    }

    /**
     * Adds checked classes. If this environment belongs to a component, the
     * classes are also propagated to the parent environment.
     */
    public void addCheckedClassList(Collection<Class> checkedClassList) {
        // The whole accumulated set is passed up, not just the argument, so the parent also
        // receives classes from earlier calls; the parent repeats the step if it too has a
        // component name and a parent.
        this.checkedClassList.addAll(checkedClassList);
        if (compName != null && parentNamingEnvironment != null)
            parentNamingEnvironment.addCheckedClassList(this.checkedClassList);
    }

    public Collection<Class> getCheckedClassList() {
        return checkedClassList;
    }

    /**
     * This method is used to see that @param checkedClass is
     * already checked
     *
     * @param checkedClass
     * @return true if it's already checked
     */
    public boolean isCheckedClass(Class checkedClass) {
        return this.checkedClassList.contains(checkedClass);
    }

    public String getCompName() {
        return this.compName;
    }

    /**
     * Initializes the object of ClassEnvInfo registered for the given class,
     * if there is one.
     *
     * @param cls
     */
    void initClassInfo(Class cls) {
        // Does nothing when no record exists; unlike getClassInfo0, it never creates one.
        ClassEnvInfo clsInfo = classInfos.get(cls.getName());
        if (clsInfo != null)
            clsInfo.init(cls);
    }

    public void addEntry(Class cls, EnvRef entry) {
        String name = entry.getBindName();

        // When the name is already bound, the new reference is not stored and only supplies a
        // lookup or mapped name the existing one lacks. For example, an existing lookup name ""
        // and a new one "java:app/ds" leave the existing entry with "java:app/ds", while a
        // non-blank existing name is never replaced.
        EnvRef existing = entries.get(name);
        if (existing != null) {
            if (existing.isGlobalScope()) {
                // nothing to do
            }

            String existingLookupName = existing.getLookupName();
            String existingMappedName = existing.getMappedName();
            String newLookupName = entry.getLookupName();
            String newMappedName = entry.getMappedName();

            // The lookup-name or mapped-name declared later is overwrite to reference of existing resource.
            if (isNullOrEmpty(existingLookupName) && !isNullOrEmpty(newLookupName)) {
                existing.setLookupName(entry.getLookupName());
            }

            if (isNullOrEmpty(existingMappedName) && !isNullOrEmpty(newMappedName)) {
                existing.setMappedName(entry.getMappedName());
            }

            entry = existing;
        } else {
            // Only a first-time binding is recorded against the declaring class, and that class's
            // record is created if needed.
            addEntry0(entry);
            ClassEnvInfo clsInfo = getClassInfo0(cls);
            clsInfo.addEntry(entry);
        }
    }

    public void addEntryIfAbsent(EnvRef entry) {
        String name = entry.getBindName();
        // Unlike addEntry, this neither merges names into an existing entry nor records the entry
        // against any class.
        if (entries.get(name) != null) {
            return;
        }

        addEntry0(entry);
    }

    public void addEntryForcibly(DefinitionEnvRef entry) {
        // do force adding
        addEntry0(entry);
    }

    private void addEntry0(EnvRef entry) {
        entries.put(entry.getBindName(), entry);
    }

    public EnvRef getEntry(String name) {
        return entries.get(name);
    }

    public Collection<EnvRef> entries() {
        // Returns a live view of the map's values, so later additions and clear() are visible
        // through it.
        return entries.values();
    }

    public Iterator<EnvRef> getEntryIterator() {
        return entries.values().iterator();
    }

    public Collection<PersistenceUnitRef> getPersistenceUnitReferences() {
        // Builds a fresh list on each call by filtering all entries by type, so later changes to
        // the map don't affect the returned list.
        LinkedList<PersistenceUnitRef> list = new LinkedList<PersistenceUnitRef>();
        for (EnvRef ref : entries.values()) {
            if (ref instanceof PersistenceUnitRef) {
                list.add((PersistenceUnitRef) ref);
            }
        }
        return list;
    }

    public Collection<PersistenceContextRef> getPersistenceContextReferences() {
        LinkedList<PersistenceContextRef> list = new LinkedList<PersistenceContextRef>();
        for (EnvRef ref : entries.values()) {
            if (ref instanceof PersistenceContextRef) {
                list.add((PersistenceContextRef) ref);
            }
        }
        return list;
    }

    public ClassEnvInfo getClassEnvInfo(Class cls) {
        return classInfos.get(cls.getName());
    }

    ClassEnvInfo getClassEnvInfo(String className) {
        return classInfos.get(className);
    }

    public void addInjectionInfo(InjectionInfo injection) {
        assert injection != null;

        Class cls = injection.getDeclaringClass();
        ClassEnvInfo clsInfo = getClassInfo0(cls);
        clsInfo.addInjectionTarget(injection);
    }

    public InjectionInfo getInjectionInfo(Member member) {
        Class cls = member.getDeclaringClass();
        // getClassInfo0 creates an empty record when none exists, so a lookup for an unknown class
        // leaves a record behind.
        ClassEnvInfo clsInfo = getClassInfo0(cls);

        if (clsInfo == null)
            return null;

        return clsInfo.getInjectionInfo(member);
    }

    Iterator<ClassEnvInfo> getClassEnvInfoIterator() {
        return classInfos.values().iterator();
    }

    void addPostConstructMethod(Method method) {
        Class cls = method.getDeclaringClass();
        // Filed under the method's declaring class, so a method inherited from a superclass goes
        // to the superclass's record.
        ClassEnvInfo clsInfo = getClassInfo0(cls);
        clsInfo.setPostConstructMethod(method);
    }

    void addPreDestroyMethod(Method method) {
        Class cls = method.getDeclaringClass();
        ClassEnvInfo clsInfo = getClassInfo0(cls);
        clsInfo.setPreDestroyMethod(method);
    }

    void setCDIInjection(Member member) {
        Class cls = member.getDeclaringClass();
        ClassEnvInfo clsInfo = getClassInfo0(cls);
        // Only the declaring class is flagged; the member itself is not stored.
        clsInfo.setNeedCDIInjection(true);
    }

    public void mergeWith(NamingEnvironment env) throws DuplicateEntryException {
        // Checked classes are merged first, before any conflict check below can throw.
        addCheckedClassList(env.getCheckedClassList());

        for (EnvRef envRef : env.entries()) {
            String name = envRef.getBindName();
            EnvRef existing = entries.get(name);
            // An existing DataSourceRef always wins and the incoming reference is dropped.
            // Otherwise an incoming DataSourceRef replaces the existing entry, equal references
            // are skipped, and unequal ones raise DuplicateEntryException. A throw leaves the
            // references processed before it already merged.
            if (existing != null) {
                if (!(existing instanceof DataSourceRef)) {
                    if (envRef instanceof DataSourceRef) {
                        entries.put(name, envRef);
                    } else if (existing.equals(envRef)) {
                        continue;
                    } else {
                        throw new DuplicateEntryException(name + " is defined already as another reference");
                    }
                }

                continue;
            }

            addEntry0(envRef);
        }

        // Class records are merged only after all references, so an entry conflict stops the merge
        // before any class record is touched.
        Iterator<ClassEnvInfo> iterator = env.getClassEnvInfoIterator();
        while (iterator.hasNext()) {
            ClassEnvInfo clsInfo = iterator.next();
            String className = clsInfo.getTargetClass().getName();
            ClassEnvInfo matchedClassInfo = classInfos.get(className);
            if (matchedClassInfo == null) {
                // The other environment's record object itself is adopted, so afterwards both
                // environments hold the same object.
                classInfos.put(className, clsInfo);
                continue;
            }

            Iterator<InjectionInfo> injectsions = clsInfo.getInjectionInfoIterator();
            while (injectsions.hasNext()) {
                InjectionInfo injInfo = injectsions.next();
                InjectionInfo matchedInjInfo = matchedClassInfo.getInjectionInfo(injInfo.getMember());
                if (matchedInjInfo == null) {
                    matchedClassInfo.addInjectionTarget(injInfo);
                    continue;
                }

                // Two injections into the same member are accepted only when they name the same
                // environment entry; two different entries targeting one field throw.
                if (matchedInjInfo.getEnvName().equals(injInfo.getEnvName())) {
                    continue;
                } else {
                    throw new DuplicateEntryException(
                            matchedInjInfo.getEnvName() + " and " + injInfo.getEnvName() + " try to be injected to " + injInfo.getMember());
                }
            }

            for (EnvRef entry : clsInfo.entries()) {
                String name = entry.getBindName();
                // Entries declared by the class are merged through the record's map directly, and
                // equality is the only overlap accepted.
                EnvRef matchedEntry = matchedClassInfo.entries.get(name);
                if (matchedEntry == null) {
                    matchedClassInfo.entries.put(name, entry);
                } else if (!matchedEntry.equals(entry)) {
                    throw new DuplicateEntryException(name + " is already defined as another reference");
                }
            }
        }
    }

    private ClassEnvInfo getClassInfo0(Class cls) {
        String className = cls.getName();
        // Creates and registers an empty record on first use, so callers of this method always get
        // a non-null record.
        ClassEnvInfo clsInfo = classInfos.get(className);

        if (clsInfo == null) {
            clsInfo = new ClassEnvInfo(cls);
            classInfos.put(className, clsInfo);
        }

        return clsInfo;
    }

    public void clear() {
        // Each record's own clear() runs before the map drops it; a record adopted by mergeWith is
        // the same object the source environment holds. Message destinations, the parent, the
        // managers and the environment ID are kept.
        for (Iterator<ClassEnvInfo> classEnvInfos = this.getClassEnvInfoIterator(); classEnvInfos.hasNext();) {
            ClassEnvInfo classEnvInfo = classEnvInfos.next();
            classEnvInfo.clear();
        }

        entries.clear();
        classInfos.clear();
        checkedClassList.clear();
    }

    public void addMessageDestination(String name, String mappedName) {
        messageDestinationList.put(name, mappedName);
    }

    public String getMessageDestinationJndiName(String destName) {
        return messageDestinationList.get(destName);
    }

    private boolean isNullOrEmpty(String name) {
        // Strings of only whitespace, such as "  ", count as empty.
        return (name == null || name.trim().equals(""));
    }

    public void setParentNamingEnvironment(NamingEnvironment parentNamingEnvironment) {
        this.parentNamingEnvironment = parentNamingEnvironment;
    }

    public NamingEnvironment getParentNamingEnvironment() {
        return parentNamingEnvironment;
    }

    public DataSourceManager getDataSourceManager() {
        // Creation is lazy and re-checks inside the lock, so concurrent first callers end up with
        // one manager built from the environment ID at that moment.
        if (dataSourceManager != null)
            return dataSourceManager;

        synchronized (this) {
            if (dataSourceManager == null) {
                dataSourceManager = new DataSourceManager(this.getEnvironmentID());
            }
        }

        return dataSourceManager;
    }

    public ConnectionFactoryManager getConnectionFactoryManager() {
        if (connectionFactorymanager != null) {
            return connectionFactorymanager;
        }

        synchronized (this) {
            if (connectionFactorymanager == null) {
                // Uses the same lazy creation as getDataSourceManager.
                connectionFactorymanager = new ConnectionFactoryManager(this.getEnvironmentID());
            }
        }

        return connectionFactorymanager;
    }

    public AdministeredObjectManager getAdministeredObjectManager() {
        if (administeredObjectManager != null) {
            return administeredObjectManager;
        }

        synchronized (this) {
            if (administeredObjectManager == null) {
                // Uses the same lazy creation as getDataSourceManager.
                administeredObjectManager = new AdministeredObjectManager(this.getEnvironmentID());
            }
        }
        return administeredObjectManager;
    }

    public String getEnvironmentID() {
        // Computed on the first call from the deployment context current at that time, then
        // cached, including an empty result.
        if (environmentID == null) {
            ClientSideDeploymentContext deploymentContext = ClientSideDeploymentContext.ClientSideCurrentContext();
            String applicationName = deploymentContext.getApplicationName();
            String moduleName = deploymentContext.getModuleName();

            // Parts are joined with '#': application "app", module "web" and compName "Comp" give
            // "app#web#Comp", and a null module or compName is left out, giving for example
            // "app#Comp". A null or empty application name yields "" whatever the other parts are.
            if (applicationName != null && !applicationName.equals("")) {
                StringBuilder dataSourceIDPrefixStringBuilder = new StringBuilder();
                dataSourceIDPrefixStringBuilder.append(applicationName);

                if (moduleName != null) {
                    dataSourceIDPrefixStringBuilder.append("#").append(moduleName);
                }

                if (this.compName != null) {
                    dataSourceIDPrefixStringBuilder.append("#").append(this.compName);
                }
                environmentID = dataSourceIDPrefixStringBuilder.toString();
            } else {
                environmentID = "";
            }
        }

        return environmentID;
    }
}
