/*
 * Turns the environment sections of a deployment descriptor into entries of a NamingEnvironment.
 * These sections are env entries, EJB, web service, resource, message destination and persistence
 * references, lifecycle callbacks, and data source, mail session, JMS, connection factory and
 * administered object definitions. A caller builds the processor with a target environment and
 * class loader, may set the application-descriptor flag, then calls process with a
 * JndiEnvironmentRefsGroup, which walks each section in a fixed order. Reference handlers compute
 * a bind name, look up any entry already registered under it, and either merge the descriptor
 * values into that entry or reject a kind mismatch, then record injection targets and register the
 * entry. Definition handlers build a fresh entry per element and add it with addEntryForcibly
 * instead.
 */
package jeus.container.namingenv;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContextType;
import javax.persistence.SynchronizationType;

import jeus.container.util.IntrospectionUtil;
import jeus.deploy.InvalidDescriptorException;
import jeus.util.JeusProperties;
import jeus.xml.binding.j2ee.AdministeredObjectType;
import jeus.xml.binding.j2ee.ConnectionFactoryResourceType;
import jeus.xml.binding.j2ee.DataSourceType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.InjectionTargetType;
import jeus.xml.binding.j2ee.JmsConnectionFactoryType;
import jeus.xml.binding.j2ee.JmsDestinationType;
import jeus.xml.binding.j2ee.LifecycleCallbackType;
import jeus.xml.binding.j2ee.MailSessionType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.MessageDestinationType;
import jeus.xml.binding.j2ee.PersistenceContextRefType;
import jeus.xml.binding.j2ee.PersistenceUnitRefType;
import jeus.xml.binding.j2ee.PropertyType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.ServiceRefType;

/**
 * Holds one target NamingEnvironment and one class loader for its lifetime; descriptorEnvRefs is
 * replaced on each process call, so one instance is not meant to process two groups at the same
 * time.
 */
public class EnvironmentDescriptorProcessor {
    /**
     * Exact string a res-auth element must hold to select application authentication; any other
     * value, including a different letter case, selects container authentication.
     */
    public static final String RES_AUTH_APPLICATION = "Application";
    public static final String RES_AUTH_CONTAINER = "Container";

    /**
     * Exact string a res-sharing-scope element must hold to mark a resource unshareable; every
     * other value makes it shareable.
     */
    public static final String RES_SHARING_SCOPE_UNSHAREABLE = "Unshareable";
    public static final String RES_SHARING_SCOPE_SHAREABLE = "Shareable";

    /**
     * Loads every class named in the descriptor: reference types, injection target classes,
     * lifecycle callback classes and Class-typed simple entry values.
     */
    protected ClassLoader loader;
    /**
     * Environment that collects entries, injection infos and lifecycle methods; never null after
     * construction.
     */
    protected NamingEnvironment env;

    /**
     * Copied onto each entry through setDefinedApplication, both for merged references and for
     * forcibly added definitions.
     */
    protected boolean definedEAR;
    /**
     * Group currently being processed; set at the start of process and read by every processXxx
     * method, so those methods must not be called before process.
     */
    protected JndiEnvironmentRefsGroup descriptorEnvRefs;

    /**
     * Chooses the java:app/env prefix over java:comp/env in getBindName; unlike definedEAR it is
     * not passed to the entries themselves.
     */
    private boolean definedApplicationDD = false;


    /**
     * Same as the three-argument form with definedEAR set to false.
     */
    public EnvironmentDescriptorProcessor(NamingEnvironment ne, ClassLoader classLoader)
    {
        this(ne, classLoader, false);
    }

    /**
     * A null ne makes the processor start from an empty NamingEnvironment; a non-null one may
     * already hold entries, for example from annotations, which the descriptor values then merge
     * into.
     */
    public EnvironmentDescriptorProcessor(NamingEnvironment ne, ClassLoader classLoader, boolean _definedEAR)
    {
        if (ne == null)
            env = new NamingEnvironment();
        else
            env = ne;
        loader = classLoader;
        definedEAR = _definedEAR;
    }

    /**
     * Returns the environment that process filled, which is the one passed in unless null was
     * given.
     */
    public NamingEnvironment getNamingEnvironment()
    {
        return env;
    }

    /**
     * Sets the current group and runs each section handler in order. Simple env entries, EJB refs
     * and the other references run before callbacks and resource definitions, so a name reused
     * across reference kinds in one descriptor is caught by whichever handler meets it second. The
     * first InvalidDescriptorException stops the run and leaves the earlier entries already added
     * to env.
     */
    public void process(JndiEnvironmentRefsGroup descriptorEnvRefs) throws InvalidDescriptorException
    {
        this.descriptorEnvRefs = descriptorEnvRefs;
        processSimpleEnvEntries();
        processEjbRefs();
        processServiceRefs();
        processResourceRefs();
        processResourceEnvRefs();
        processMessageDestiantionRefs();
        processMessageDestiantions();
        processPersistenceContextRefs();
        processPersistenceUnitRefs();
        processPostConstructCallbacks();
        processPreDestroyCallbacks();
        processDataSources();
        processMailSession();
        processJMSConnectionFactory();
        processJMSDestination();
        processConnectionFactory();
        processAdministeredObject();
    }

    /**
     * Marks a merged or new reference with the application flag and global scope, then adds it
     * only if nothing is bound under its name; for an entry fetched from env this is a no-op add,
     * since it is already there and was changed in place.
     */
    private void addEntry(EnvRef newEnv)
    {
        newEnv.setDefinedApplication(definedEAR);
        newEnv.setGlobalScope(true);
        env.addEntryIfAbsent(newEnv);
    }

    /**
     * Builds a SimpleEnvEntry per env-entry element, merging into an existing SimpleEnvEntry or
     * converting an existing ResourceRef (an annotated resource with the same name) into a
     * SimpleEnvEntry attached to that ResourceRef.
     */
    private void processSimpleEnvEntries() throws InvalidDescriptorException
    {
        List<EnvEntryType> simpleEnvList = descriptorEnvRefs.getSimpleEnvEntryList();

        if (simpleEnvList != null) {
            SimpleEnvEntry entry = null;

            for (Iterator itr = simpleEnvList.iterator(); itr.hasNext();) {
                EnvEntryType envEntry = (EnvEntryType)itr.next();
                String name = envEntry.getEnvEntryName().getValue().trim();
                String lookupName = null;

                // An entry may get its value either by lookup-name or by env-entry-value, never
                // both; the check runs before the bind-name lookup so it applies to new and
                // existing entries alike.
                if (envEntry.isSetLookupName()) {
                    if (envEntry.isSetEnvEntryValue()) {
                        throw new InvalidDescriptorException("Simple environment entry [" + name + "] do not specify both 'lookup-name' and " + " 'env-entry-value'");
                    }
                    lookupName = envEntry.getLookupName().getValue().trim();
                }


                // check duplicate entry
                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);

                if (existing == null) {
                    entry = new SimpleEnvEntry(name);
                }
                else {
                    if (existing instanceof SimpleEnvEntry) {
                        entry = (SimpleEnvEntry)existing;
                    }
                    else if (existing instanceof ResourceRef) {
                        // When the existing ResourceRef has a type and the descriptor gives one
                        // too, the descriptor type must be assignable to it. Example: annotation
                        // on an int field gives int.class and the descriptor says "int", which
                        // getSimpleEnvType maps to Integer.class. The two differ and one is
                        // primitive, so both go through SimpleEnvEntry.box before asSubclass
                        // checks them; a descriptor type of "String" against an int field makes
                        // asSubclass throw, and that becomes the duplicate-entry error.
                        Class annoType = ((ResourceRef)existing).getType();
                        if (annoType != null && envEntry.isSetEnvEntryType()) {
                            String descTypeName = envEntry.getEnvEntryType().getValue().trim();
                            Class descType = getSimpleEnvType(descTypeName, loader);
                            try {
                                if (!descType.equals(annoType)) {
                                    // auto boxing
                                    if (descType.isPrimitive() || annoType.isPrimitive()) {
                                        descType = SimpleEnvEntry.box(descType);
                                        annoType = SimpleEnvEntry.box(annoType);
                                    }
                                    descType.asSubclass(annoType);
                                }
                            }
                            catch (Exception e) {
                                throwDuplicateEntryException(name);
                            }
                        }
                        // it means that the environment entry was defined by annotation with inject injection target.
                        entry = annoType != null ? new SimpleEnvEntry(existing.getName(), ((ResourceRef)existing).getType(), null) : new SimpleEnvEntry(existing.getName());
                        ((ResourceRef)existing).setSimpleEnvEntry(entry);
                    }
                    else {
                        throwDuplicateEntryException(name);
                    }

                    // Override name
                    if (entry.getName() == null || !entry.getName().equals(name)) {
                        entry.setName(name);
                    }
                }

                if (envEntry.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                // Starts from the type already on the entry; stays null for a new entry with no
                // env-entry-type, and processInjectionTarget then takes the type from the first
                // injection target.
                Class type = entry.getType();

                if (envEntry.isSetEnvEntryType()) {
                    String typeName = envEntry.getEnvEntryType().getValue().trim();
                    Class descType = getSimpleEnvType(typeName, loader);
                    // overrideType returns the type the entry ends up with; anything other than
                    // the exact descriptor Class object means the descriptor type conflicted with
                    // the type already held, reported as a duplicate definition.
                    type = entry.overrideType(descType);

                    if (type != descType) {
                        // override error;
                        throwDuplicateEntryException(name);
                    }
                }

                List<InjectionTargetType> injTargetList = envEntry.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                // Conversion uses the entry's settled type, so the value must come after the type
                // override and after injection targets have possibly filled in a missing type; a
                // null type at this point would fail in getSimpleEnvValue.
                if (envEntry.isSetEnvEntryValue()) {
                    String envValue = envEntry.getEnvEntryValue().getValue();
                    entry.setValue(getSimpleEnvValue(entry.getType(), envValue, loader));
                }

                addEntry(entry);
            }
        }
    }

    /**
     * Handles ejb-ref elements as remote references and then ejb-local-ref elements as local ones;
     * both build or merge EjbRef entries keyed by bind name, so an ejb-local-ref with the same
     * name as an earlier ejb-ref merges into that entry and flips it to local.
     */
    private void processEjbRefs() throws InvalidDescriptorException
    {
        List<EjbRefType> ejbRefList = descriptorEnvRefs.getEjbRefList();

        if (ejbRefList != null) {

            for (Iterator itr = ejbRefList.iterator(); itr.hasNext();) {

                EjbRefType ejbRef = (EjbRefType)itr.next();

                String name = ejbRef.getEjbRefName().getValue().trim();

                String lookupName = null;
                if (ejbRef.isSetLookupName()) {
                    lookupName = ejbRef.getLookupName().getValue().trim();
                }


                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                EjbRef entry;

                if (existing == null) {
                    entry = new EjbRef(name);
                }
                else {
                    if (existing instanceof EjbRef) {
                        entry = (EjbRef)existing;
                    }
                    else {
                        // throwDuplicateEntryException always throws, so the continue is never
                        // reached; it only keeps the compiler satisfied that entry is assigned.
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ejbRef.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                Class homeCls = null;
                if (ejbRef.isSetHome()) {
                    String cls = ejbRef.getHome().getValue().trim();
                    if (cls.length() != 0) {
                        try {
                            homeCls = loader.loadClass(cls);
                        }
                        catch (Throwable ex) {
                            // A class that fails to load aborts processing unless
                            // JeusProperties.CTS_ENABLED is set, in which case the stack trace is
                            // printed and homeCls stays null so the remote interface or the
                            // existing type is used instead.
                            if (!JeusProperties.CTS_ENABLED) {
                                throw new InvalidDescriptorException(ex);
                            }
                            else {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                Class interfaceCls = null;
                if (ejbRef.isSetRemote()) {
                    String cls = ejbRef.getRemote().getValue().trim();
                    if (cls.length() != 0) {
                        try {
                            interfaceCls = loader.loadClass(cls);
                        }
                        catch (Throwable ex) {
                            if (!JeusProperties.CTS_ENABLED) {
                                throw new InvalidDescriptorException(ex);
                            }
                            else {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Type precedence is home class, then remote interface, then the bean interface
                // already on the entry. Example: an element naming both a home and a remote
                // interface sets the entry type to the home class, and injection targets are
                // resolved against that home class.
                Class type = entry.getBeanInterface();
                Class givenType = (homeCls != null) ? homeCls : interfaceCls;
                if (givenType != null) {
                    entry.setType(givenType);
                    type = givenType;
                }
                // Set after the types are loaded, so an existing entry merged here always ends up
                // marked remote whatever it was before.
                entry.setRemote(true);

                if (ejbRef.isSetEjbLink()) {
                    String ejblink = ejbRef.getEjbLink().getValue().trim();
                    entry.setEjbLink(ejblink);
                }

                if (ejbRef.isSetMappedName()) {
                    String mappedName = ejbRef.getMappedName().getValue().trim();
                    entry.setMappedName(mappedName);
                }

                List<InjectionTargetType> injTargetList = ejbRef.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }

        // Local references mirror the remote loop above but read local-home and local instead of
        // home and remote, and mark the entry as not remote.
        List<EjbLocalRefType> ejbLocalRefList = descriptorEnvRefs.getEjbLocalRefList();

        if (ejbLocalRefList != null) {
            for (Iterator itr = ejbLocalRefList.iterator(); itr.hasNext();) {

                EjbLocalRefType ejbRef = (EjbLocalRefType)itr.next();
                String name = ejbRef.getEjbRefName().getValue().trim();

                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                EjbRef entry;

                if (existing == null) {
                    entry = new EjbRef(name);
                }
                else {
                    if (existing instanceof EjbRef) {
                        entry = (EjbRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ejbRef.isSetLookupName()) {
                    String lookupName = ejbRef.getLookupName().getValue().trim();
                    entry.setLookupName(lookupName);
                }

                Class homeCls = null;
                if (ejbRef.isSetLocalHome()) {
                    String cls = ejbRef.getLocalHome().getValue().trim();
                    if (cls.length() != 0) {
                        try {
                            homeCls = loader.loadClass(cls);
                        }
                        catch (Throwable ex) {
                            // Same policy as for remote classes: abort with
                            // InvalidDescriptorException unless JeusProperties.CTS_ENABLED is set,
                            // in which case the failure is printed and the class is treated as
                            // absent.
                            if (!JeusProperties.CTS_ENABLED) {
                                throw new InvalidDescriptorException(ex);
                            }
                            else {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                Class interfaceCls = null;
                if (ejbRef.isSetLocal()) {
                    String cls = ejbRef.getLocal().getValue().trim();
                    if (cls.length() != 0) {
                        try {
                            interfaceCls = loader.loadClass(cls);
                        }
                        catch (Throwable ex) {
                            if (!JeusProperties.CTS_ENABLED) {
                                throw new InvalidDescriptorException(ex);
                            }
                            else {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Local home wins over the local interface, which wins over the existing bean
                // interface, matching the remote case.
                Class type = entry.getBeanInterface();
                Class givenType = (homeCls != null) ? homeCls : interfaceCls;
                if (givenType != null) {
                    entry.setType(givenType);
                    type = givenType;
                }
                entry.setRemote(false);

                if (ejbRef.isSetEjbLink()) {
                    String ejblink = ejbRef.getEjbLink().getValue().trim();
                    entry.setEjbLink(ejblink);
                }

                if (ejbRef.isSetMappedName()) {
                    String mappedName = ejbRef.getMappedName().getValue().trim();
                    entry.setMappedName(mappedName);
                }

                List<InjectionTargetType> injTargetList = ejbRef.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Builds or merges a ResourceRef for each resource-ref element, applying type, authentication,
     * sharing scope and mapped name as overrides on whatever an annotation may already have set.
     */
    private void processResourceRefs() throws InvalidDescriptorException
    {
        List<ResourceRefType> resRefList = descriptorEnvRefs.getResourceRefList();

        if (resRefList != null) {

            for (Iterator itr = resRefList.iterator(); itr.hasNext();) {

                ResourceRefType ref = (ResourceRefType)itr.next();

                String name = ref.getResRefName().getValue().trim();

                String lookupName = null;

                if (ref.isSetLookupName()) {
                    lookupName = ref.getLookupName().getValue().trim();
                }

                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                ResourceRef entry;

                if (existing == null) {
                    entry = new ResourceRef(name);
                }
                else {
                    if (existing instanceof ResourceRef) {
                        entry = (ResourceRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                // With no res-type, and no existing type, type stays null and the first injection
                // target supplies it.
                Class type = entry.getType();

                if (ref.isSetResType()) {
                    String cls = ref.getResType().getValue().trim();

                    // A failed load under JeusProperties.CTS_ENABLED leaves both the entry type
                    // and the local type unchanged, so injection still resolves against the
                    // earlier type.
                    try {
                        type = loader.loadClass(cls);
                        entry.setType(type);
                    }
                    catch (Throwable ex) {
                        if (!JeusProperties.CTS_ENABLED) {
                            throw new InvalidDescriptorException(ex);
                        }
                        else {
                            ex.printStackTrace();
                        }
                    }
                }

                if (ref.isSetResAuth()) {
                    // Uses overrideAuthType rather than a plain setter so the ResourceRef itself
                    // decides how a descriptor value combines with an annotated one; the
                    // comparison is exact and case-sensitive.
                    if (ref.getResAuth().getValue().equals(RES_AUTH_APPLICATION))
                        entry.overrideAuthType(Resource.AuthenticationType.APPLICATION);
                    else
                        entry.overrideAuthType(Resource.AuthenticationType.CONTAINER);
                }

                // Any value other than exactly "Unshareable" is treated as shareable, so a
                // misspelt scope silently becomes shareable.
                if (ref.isSetResSharingScope()) {
                    if (ref.getResSharingScope().getValue().equals(RES_SHARING_SCOPE_UNSHAREABLE))
                        entry.overrideShareable(false);
                    else
                        entry.overrideShareable(true);
                }

                if (ref.isSetMappedName()) {
                    entry.setMappedName(ref.getMappedName().getValue().trim());
                }

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Handles resource-env-ref elements with the same merge rules as resource refs and also stores
     * them as ResourceRef, so a resource-ref and resource-env-ref with one name merge into a
     * single entry instead of being rejected.
     */
    private void processResourceEnvRefs() throws InvalidDescriptorException
    {
        List<ResourceEnvRefType> resRefList = descriptorEnvRefs.getResourceEnvRefList();

        if (resRefList != null) {

            for (Iterator itr = resRefList.iterator(); itr.hasNext();) {

                ResourceEnvRefType ref = (ResourceEnvRefType)itr.next();

                String name = ref.getResourceEnvRefName().getValue().trim();

                String lookupName = null;

                if (ref.isSetLookupName()) {
                    lookupName = ref.getLookupName().getValue().trim();
                }

                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                ResourceRef entry;

                if (existing == null) {
                    entry = new ResourceRef(name);
                }
                else {
                    if (existing instanceof ResourceRef) {
                        entry = (ResourceRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                // Entry type is overwritten only when the element gives a type that loads;
                // otherwise the existing type, or null, feeds the injection targets.
                Class type = entry.getType();

                if (ref.isSetResourceEnvRefType()) {
                    String cls = ref.getResourceEnvRefType().getValue().trim();

                    try {
                        type = loader.loadClass(cls);
                        entry.setType(type);
                    }
                    catch (Throwable ex) {
                        if (!JeusProperties.CTS_ENABLED) {
                            throw new InvalidDescriptorException(ex);
                        }
                        else {
                            ex.printStackTrace();
                        }
                    }
                }

                if (ref.isSetMappedName()) {
                    entry.setMappedName(ref.getMappedName().getValue().trim());
                }

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Handles message-destination-ref elements as ResourceRef entries, adding the message
     * destination link on top of the type and mapped name handling used for resource refs.
     */
    private void processMessageDestiantionRefs() throws InvalidDescriptorException
    {
        List<MessageDestinationRefType> resRefList = descriptorEnvRefs.getMessageDestinationRefList();

        if (resRefList != null) {

            for (Iterator itr = resRefList.iterator(); itr.hasNext();) {

                MessageDestinationRefType ref = (MessageDestinationRefType)itr.next();

                String name = ref.getMessageDestinationRefName().getValue().trim();
                String lookupName = null;

                if (ref.isSetLookupName()) {
                    lookupName = ref.getLookupName().getValue().trim();
                }

                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                ResourceRef entry;

                if (existing == null) {
                    entry = new ResourceRef(name);
                }
                else {
                    if (existing instanceof ResourceRef) {
                        entry = (ResourceRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                // Message destination type follows the same rule as res-type: descriptor class if
                // it loads, otherwise the type already on the entry.
                Class type = entry.getType();

                if (ref.isSetMessageDestinationType()) {
                    String cls = ref.getMessageDestinationType().getValue().trim();

                    try {
                        type = loader.loadClass(cls);
                        entry.setType(type);
                    }
                    catch (Throwable ex) {
                        if (!JeusProperties.CTS_ENABLED) {
                            throw new InvalidDescriptorException(ex);
                        }
                        else {
                            ex.printStackTrace();
                        }
                    }
                }

                // The link text is stored as given after trimming; resolving it to a destination
                // is left to whoever reads the entry.
                if (ref.isSetMessageDestinationLink()) {
                    String destinationLink = ref.getMessageDestinationLink().getValue().trim();
                    entry.setMsgDestinationLink(destinationLink);
                }

                if (ref.isSetMappedName()) {
                    entry.setMappedName(ref.getMappedName().getValue().trim());
                }

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Registers each message-destination element as a ResourceRef carrying only lookup name and
     * mapped name; no type or injection targets are read from these elements.
     */
    private void processMessageDestiantions() throws InvalidDescriptorException
    {
        List<MessageDestinationType> msgDestList = descriptorEnvRefs.getMessageDestinationList();

        if (msgDestList != null) {

            for (Iterator itr = msgDestList.iterator(); itr.hasNext();) {

                MessageDestinationType ref = (MessageDestinationType)itr.next();
                String name = ref.getMessageDestinationName().getValue().trim();
                String lookupName = null;

                if (ref.isSetLookupName()) {
                    lookupName = ref.getLookupName().getValue().trim();
                }

                String jndiExportName = getBindName(name);
                // Sharing the ResourceRef kind means a message destination can merge with an
                // earlier resource or message destination reference of the same bind name.
                EnvRef existing = env.getEntry(jndiExportName);
                ResourceRef entry;

                if (existing == null) {
                    entry = new ResourceRef(name);
                }
                else {
                    if (existing instanceof ResourceRef) {
                        entry = (ResourceRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                if (ref.isSetMappedName()) {
                    String mappedName = ref.getMappedName().getValue().trim();
                    entry.setMappedName(mappedName);
                }
                addEntry(entry);
            }
        }
    }

    /**
     * Builds or merges a PersistenceContextRef per persistence-context-ref element, applying unit
     * name, context type, synchronization type and properties as overrides, with EntityManager as
     * the injection type.
     */
    private void processPersistenceContextRefs() throws InvalidDescriptorException
    {
        List<PersistenceContextRefType> resRefList = descriptorEnvRefs.getPersistenceContextRefList();

        if (resRefList != null) {

            for (Iterator itr = resRefList.iterator(); itr.hasNext();) {

                PersistenceContextRefType ref = (PersistenceContextRefType)itr.next();

                String name = ref.getPersistenceContextRefName().getValue().trim();
                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                PersistenceContextRef entry;

                if (existing == null) {
                    entry = new PersistenceContextRef(name);
                }
                else {
                    if (existing instanceof PersistenceContextRef) {
                        entry = (PersistenceContextRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetPersistenceUnitName()) {
                    String unitName = ref.getPersistenceUnitName().getValue().trim();
                    entry.overrideUnitName(unitName);
                }

                if (ref.isSetPersistenceContextType()) {
                    // The descriptor value is upper-cased before enum lookup, so "Transaction"
                    // maps to TRANSACTION and "Extended" to EXTENDED; any other text makes valueOf
                    // throw IllegalArgumentException, which propagates unwrapped.
                    PersistenceContextType type = PersistenceContextType.valueOf(ref.getPersistenceContextType().getValue().trim().toUpperCase());
                    entry.overrideContextType(type);
                }
                
                if(ref.isSetPersistenceContextSynchronization()) {
                    // Same case-folding as the context type: "Unsynchronized" maps to
                    // UNSYNCHRONIZED.
                    SynchronizationType type = SynchronizationType.valueOf(ref.getPersistenceContextSynchronization().getValue().trim().toUpperCase());
                    entry.overrideSynchronizationType(type);
                }

                // Properties are gathered into a new map for each element; a repeated property
                // name keeps the last value, and the whole map is passed to overrideProperties in
                // one call.
                if (ref.isSetPersistenceProperty()) {
                    Map<String, String> properties = new HashMap<String, String>();
                    for (PropertyType property : ref.getPersistenceProperty()) {
                        properties.put(property.getName().getValue().trim(), property.getValue().getValue().trim());
                    }
                    entry.overrideProperties(properties);
                }

                // The injection type is fixed regardless of any type already on the entry, so
                // setters and fields are matched against EntityManager.
                Class type = EntityManager.class;

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Builds or merges a PersistenceUnitRef per persistence-unit-ref element; only the unit name
     * is taken from the descriptor, and injection always resolves against EntityManagerFactory.
     */
    private void processPersistenceUnitRefs() throws InvalidDescriptorException
    {
        List<PersistenceUnitRefType> resRefList = descriptorEnvRefs.getPersistenceUnitRefList();

        if (resRefList != null) {

            for (Iterator itr = resRefList.iterator(); itr.hasNext();) {

                PersistenceUnitRefType ref = (PersistenceUnitRefType)itr.next();

                String name = ref.getPersistenceUnitRefName().getValue().trim();
                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                PersistenceUnitRef entry;

                if (existing == null) {
                    entry = new PersistenceUnitRef(name);
                }
                else {
                    if (existing instanceof PersistenceUnitRef) {
                        entry = (PersistenceUnitRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                if (ref.isSetPersistenceUnitName()) {
                    String unitName = ref.getPersistenceUnitName().getValue().trim();
                    entry.overrideUnitName(unitName);
                }

                Class type = EntityManagerFactory.class;

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Each JMS connection factory definition becomes a new entry built from the whole descriptor
     * element; no bind-name lookup or duplicate check is done here and global scope is not set,
     * unlike the reference handlers.
     */
    private void processJMSConnectionFactory () throws InvalidDescriptorException {
        List<JmsConnectionFactoryType> jmsConnectionFactoryList = descriptorEnvRefs.getJmsConnectionFactoryList();
        if (jmsConnectionFactoryList != null && !jmsConnectionFactoryList.isEmpty()) {
            for (JmsConnectionFactoryType jmsConnectionFactoryType : jmsConnectionFactoryList) {
                JmsConnectionFactoryRef entry = new JmsConnectionFactoryRef(jmsConnectionFactoryType);
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }
    }

    /**
     * JMS destination definitions follow the same pattern: one entry per element, flagged with
     * definedEAR and added with addEntryForcibly.
     */
    private void processJMSDestination() throws InvalidDescriptorException {
        List<JmsDestinationType> jmsDestinationList = descriptorEnvRefs.getJmsDestinationList();
        if (jmsDestinationList != null && !jmsDestinationList.isEmpty()) {
            for (JmsDestinationType jmsDestinationType : jmsDestinationList) {
                JmsDestinationRef entry = new JmsDestinationRef(jmsDestinationType);
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }
    }

    /**
     * Builds a MailSessionRef per mail-session element, copying only the attributes that are
     * non-null and non-empty so empty strings in the descriptor leave the entry's own values in
     * place.
     */
    private void processMailSession () throws InvalidDescriptorException {
        List<MailSessionType> mailSessionTypeList = descriptorEnvRefs.getMailSessionList();
        if (mailSessionTypeList != null && !mailSessionTypeList.isEmpty()) {
            for (MailSessionType mailSessionType : mailSessionTypeList) {
                MailSessionRef entry = new MailSessionRef(mailSessionType.getName().getValue());
                String storeProtocol = mailSessionType.getStoreProtocol().getValue();
                String transportProtocol = mailSessionType.getTransportProtocol().getValue();
                String transportProtocolClass = mailSessionType.getTransportProtocolClass().getValue();
                String host = mailSessionType.getHost().getValue();
                String user = mailSessionType.getUser().getValue();
                String password = mailSessionType.getPassword().getValue();
                String from = mailSessionType.getFrom().getValue();
                // Unlike the reference handlers these values are not trimmed, so surrounding
                // whitespace reaches the entry unchanged.
                List<PropertyType> properties = mailSessionType.getProperty();

                if (storeProtocol != null && !storeProtocol.isEmpty()) {
                    entry.setStoreProtocol(storeProtocol);
                }
                if (transportProtocol != null && !transportProtocol.isEmpty()) {
                    entry.setTransportProtocol(transportProtocol);
                }
                if (transportProtocolClass != null && !transportProtocolClass.isEmpty()) {
                    entry.setTransportProtocolClass(transportProtocolClass);
                }
                if (host != null && !host.isEmpty()) {
                    entry.setHost(host);
                }
                if (user != null && !user.isEmpty()) {
                    entry.setUser(user);
                }
                if (password != null && !password.isEmpty()) {
                    entry.setPassword(password);
                }
                if (from != null && !from.isEmpty()) {
                    entry.setFrom(from);
                }
                // A Hashtable rejects null keys and values, so a property with a missing name or
                // value throws NullPointerException here.
                if (properties != null && properties.size() > 0) {
                    Map<String, String> propertyMap = new Hashtable<String, String>();
                    for (PropertyType propertyType : properties) {
                        propertyMap.put(propertyType.getName().getValue(), propertyType.getValue().getValue());
                    }
                    entry.setProperties(propertyMap);
                }
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }

    }

    /**
     * Each data-source definition becomes a DataSourceRef that is given the environment's
     * DataSourceManager and environment ID along with the descriptor element, then is added
     * forcibly.
     */
    private void processDataSources() throws InvalidDescriptorException {
        List<DataSourceType> dataSourceTypeList = descriptorEnvRefs.getDataSourceList();
        if (dataSourceTypeList != null && !dataSourceTypeList.isEmpty()) {
            for (DataSourceType dataSourceType : dataSourceTypeList) {
                DataSourceManager dataSourceManager = env.getDataSourceManager();
                DataSourceRef entry = new DataSourceRef(dataSourceType,dataSourceManager,env.getEnvironmentID());
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }
    }

    /**
     * Connection factory definitions are wrapped the same way as data sources, using the
     * environment's ConnectionFactoryManager.
     */
    private void processConnectionFactory () throws InvalidDescriptorException {
        List<ConnectionFactoryResourceType> connectionFactoryResourceTypeList = descriptorEnvRefs.getConnectionFactoryResourceList();
        if (connectionFactoryResourceTypeList != null && !connectionFactoryResourceTypeList.isEmpty()) {
            for (ConnectionFactoryResourceType connectionFactoryResourceType : connectionFactoryResourceTypeList) {
                ConnectionFactoryManager connectionFactoryManager = env.getConnectionFactoryManager();
                ConnectionFactoryRef entry = new ConnectionFactoryRef(connectionFactoryResourceType,connectionFactoryManager,env.getEnvironmentID());
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }
    }
    /**
     * Administered object definitions follow the same pattern, using the environment's
     * AdministeredObjectManager and environment ID.
     */
    private void processAdministeredObject () throws InvalidDescriptorException {
        List<AdministeredObjectType> administeredObjectList = descriptorEnvRefs.getAdministeredObjectList();
        if (administeredObjectList != null && !administeredObjectList.isEmpty()) {
            for (AdministeredObjectType administeredObjectType : administeredObjectList) {
                AdministeredObjectManager administeredObjectManager = env.getAdministeredObjectManager();
                AdministeredObjectRef entry = new AdministeredObjectRef(administeredObjectType,administeredObjectManager, env.getEnvironmentID());
                entry.setDefinedApplication(definedEAR);
                env.addEntryForcibly(entry);
            }
        }
    }

    // ############ WS Setting########
    private void processServiceRefs() throws InvalidDescriptorException
    {
        List<ServiceRefType> serviceRefList = descriptorEnvRefs.getServiceRefList();

        if (serviceRefList != null) {

            for (Iterator itr = serviceRefList.iterator(); itr.hasNext();) {

                ServiceRefType ref = (ServiceRefType)itr.next();
                String name = ref.getServiceRefName().getValue().trim();
                String lookupName = null;

                if (ref.isSetLookupName()) {
                    lookupName = ref.getLookupName().getValue().trim();
                }

                String jndiExportName = getBindName(name);
                EnvRef existing = env.getEntry(jndiExportName);
                ServiceRef entry;

                if (existing == null) {
                    entry = new ServiceRef(name);
                }
                else {
                    if (existing instanceof ServiceRef) {
                        entry = (ServiceRef)existing;
                    }
                    else {
                        throwDuplicateEntryException(name);
                        continue;
                    }
                }

                entry.setServiceStdDd(ref);

                // Service Class
                Class serviceClass = entry.getServiceClass();
                if (ref.isSetServiceInterface()) {
                    String cls = ref.getServiceInterface().getValue().trim();

                    try {
                        serviceClass = loader.loadClass(cls);
                        entry.setServiceClass(serviceClass);
                    }
                    catch (Throwable ex) {
                        if (!JeusProperties.CTS_ENABLED) {
                            throw new InvalidDescriptorException(ex);
                        }
                        else {
                            ex.printStackTrace();
                        }
                    }
                }

                // Fails when neither the descriptor nor an existing entry supplied a service
                // class, including when a load failure was only printed under
                // JeusProperties.CTS_ENABLED.
                if (serviceClass == null) {
                    throw new InvalidDescriptorException("<service-interface> should be given in environment entry " + name);
                }

                // The injection type is the service-ref type when given, not the service
                // interface; a null here is filled from the first injection target.
                Class type = entry.getType();
                if (ref.isSetServiceRefType()) {
                    String cls = ref.getServiceRefType().getValue().trim();

                    try {
                        type = loader.loadClass(cls);
                        entry.setType(type);
                    }
                    catch (Throwable ex) {
                        if (!JeusProperties.CTS_ENABLED) {
                            throw new InvalidDescriptorException(ex);
                        }
                        else {
                            ex.printStackTrace();
                        }
                    }
                }

                if (ref.isSetWsdlFile()) {
                    entry.setWsdlLocation(ref.getWsdlFile().getValue().trim());
                }

                if (ref.isSetMappedName()) {
                    entry.setMappedName(ref.getMappedName().getValue().trim());
                }

                if (ref.isSetLookupName()) {
                    entry.setLookupName(lookupName);
                }

                if (ref.isSetHandlerChains()) {
                    try {
                        // Handler chain processing receives the environment, and any exception
                        // from it is wrapped so the caller sees only InvalidDescriptorException.
                        entry.processHandlerChains(ref.getHandlerChains() , env);
                    }
                    catch (Exception e) {
                        throw new InvalidDescriptorException(e);
                    }
                }

                List<InjectionTargetType> injTargetList = ref.getInjectionTarget();
                processInjectionTarget(injTargetList, entry, type);

                addEntry(entry);
            }
        }
    }

    /**
     * Resolves every injection target of an entry to a field or setter and records it in env. When
     * type is null the first target's member type becomes the entry's type and is then used to
     * match the remaining targets. Any failure, including an unloadable class or a missing member,
     * is rethrown as InvalidDescriptorException.
     */
    private void processInjectionTarget(List<InjectionTargetType> injTargetList, EnvRef entry, Class type) throws InvalidDescriptorException
    {
        if (injTargetList != null && injTargetList.size() > 0) {
            for (Iterator itr = injTargetList.iterator(); itr.hasNext();) {
                InjectionTargetType injectionTarget = (InjectionTargetType)itr.next();
                try {
                    InjectionInfo injection = composeInjectionInfoFrom(entry, injectionTarget, type);
                    env.addInjectionInfo(injection);

                    // if target type is not defined, set property type as target type.
                    if (type == null) {
                        type = injection.getTargetType();
                        entry.setType(type);
                    }
                }
                catch (Exception ex) {
                    throw new InvalidDescriptorException(ex);
                }
            }
        }
    }

    /**
     * Loads the target class by name, finds the member for the property and ties it to the entry's
     * current name, so the name override done earlier in the callers must happen before this runs.
     */
    private InjectionInfo composeInjectionInfoFrom(EnvRef entry, InjectionTargetType injectionTarget, Class propertyType) throws Exception
    {
        String className = injectionTarget.getInjectionTargetClass().getValue();
        String propertyName = injectionTarget.getInjectionTargetName().getValue();
        Class cls = loader.loadClass(className);
        Member member = getPropertyMember(cls, propertyName, propertyType);
        return new InjectionInfo(entry.getName(), member);
    }

    /**
     * Prefers a setter found by IntrospectionUtil for the property name and type; only when none
     * is found does it fall back to a field declared directly on cls. getDeclaredField ignores
     * inherited fields, so a field declared in a superclass is not found and yields a
     * RuntimeException.
     */
    private static Member getPropertyMember(Class cls, String propertyName, Class propertyType)
    {
        Method method = IntrospectionUtil.getSetterMethod(cls, propertyName, propertyType);
        if (method != null)
            return method;

        try {
            return cls.getDeclaredField(propertyName);
        }
        catch (NoSuchFieldException e) {
            throw new RuntimeException("There is no field or setter method - " + cls.getName() + "." + propertyName);
        }
    }

    /**
     * Convenience overload that resolves enum types through the current thread's context class
     * loader.
     */
    public static Class getSimpleEnvType(String typeName) throws InvalidDescriptorException
    {
        return getSimpleEnvType(typeName, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Maps a simple env-entry type name to a Class. Primitive names, simple names and fully
     * qualified names all map to the wrapper class: "int", "Integer" and "java.lang.Integer" each
     * give Integer.class. String and Class are accepted by simple or full name. Any other name
     * must load through loader and be an enum, otherwise InvalidDescriptorException is thrown.
     */
    public static Class getSimpleEnvType(String typeName, ClassLoader loader) throws InvalidDescriptorException
    {
        Class type = null;

        if (typeName.equals("int") || typeName.equals("Integer") || typeName.equals("java.lang.Integer")) {
            type = Integer.class;
        }
        else if (typeName.equals("long") || typeName.equals("Long") || typeName.equals("java.lang.Long")) {
            type = Long.class;
        }
        else if (typeName.equals("float") || typeName.equals("Float") || typeName.equals("java.lang.Float")) {
            type = Float.class;
        }
        else if (typeName.equals("boolean") || typeName.equals("Boolean") || typeName.equals("java.lang.Boolean")) {
            type = Boolean.class;
        }
        else if (typeName.equals("double") || typeName.equals("Double") || typeName.equals("java.lang.Double")) {
            type = Double.class;
        }
        else if (typeName.equals("byte") || typeName.equals("Byte") || typeName.equals("java.lang.Byte")) {
            type = Byte.class;
        }
        else if (typeName.equals("short") || typeName.equals("Short") || typeName.equals("java.lang.Short")) {
            type = Short.class;
        }
        else if (typeName.equals("char") || typeName.equals("Char") || typeName.equals("java.lang.Character")) {
            type = Character.class;
        }
        else if (typeName.equals("java.lang.String") || typeName.equals("String")) {
            type = String.class;
        }
        else if (typeName.equals("java.lang.Class") || typeName.equals("Class")) {
            type = Class.class;
        }
        else {
            try {
                type = loader.loadClass(typeName);
            }
            catch (ClassNotFoundException e) {
                throw new InvalidDescriptorException(e);
            }

            // After a successful load, type is never null, so this rejects every non-enum class
            // such as java.util.Date.
            if (type != null && !type.isEnum())
                throw new InvalidDescriptorException(typeName + " is not valid type for simple entry");
        }
        return type;
    }

    /**
     * Convenience overload that loads Class-typed values through the current thread's context
     * class loader.
     */
    public static Object getSimpleEnvValue(Class type, String strValue) throws InvalidDescriptorException
    {
        return getSimpleEnvValue(type, strValue, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Converts a descriptor string to an object of the given simple type. Accepts primitive and
     * wrapper classes alike, so getSimpleEnvType's boxed result and a primitive injection type
     * both work. Numeric parse failures become InvalidDescriptorException "Invalid format"; an
     * unsupported type or unknown enum constant is also rejected.
     */
    public static Object getSimpleEnvValue(Class type, String strValue, ClassLoader loader) throws InvalidDescriptorException
    {
        Object value = null;

        try {
            if (type == int.class || type == Integer.class) {
                // valueOf does not trim, so " 5" fails with NumberFormatException and is reported
                // as an invalid format.
                value = Integer.valueOf(strValue);
            }
            else if (type == long.class || type == Long.class) {
                value = Long.valueOf(strValue);
            }
            else if (type == float.class || type == Float.class) {
                value = Float.valueOf(strValue);
            }
            else if (type == boolean.class || type == Boolean.class) {
                // Boolean.valueOf yields true only for "true" in any letter case; every other
                // string, including "yes" or "1", yields false without an error.
                value = Boolean.valueOf(strValue);
            }
            else if (type == double.class || type == Double.class) {
                value = Double.valueOf(strValue);
            }
            else if (type == byte.class || type == Byte.class) {
                value = Byte.valueOf(strValue);
            }
            else if (type == short.class || type == Short.class) {
                value = Short.valueOf(strValue);
            }
            else if ((type == char.class) || (type == Character.class)) {
                // Only the first character is kept: "xyz" gives 'x'.
                char[] carray = strValue.toCharArray();
                value = new Character(carray[0]);
            }
            else if (type == String.class) {
                value = strValue;
            }
            else if (type == Class.class) {
                // The class is loaded through the given loader, not the processor's, because this
                // method is static.
                try {
                    value = loader.loadClass(strValue);
                }
                catch (ClassNotFoundException e) {
                    throw new InvalidDescriptorException(e);
                }
            }
            else if (type.isEnum()) {
                // Matches the constant name exactly and case-sensitively: for an enum with
                // constant RED, "RED" works and "red" is rejected.
                Enum e = null;
                Enum[] constants = (Enum[]) type.getEnumConstants();

                for (Enum val : constants)
                    if (val.name().equals(strValue)) {
                        e = val;
                        break;
                    }
                if (e != null)
                    value = e;
                else
                    throw new InvalidDescriptorException(type + " is not valid type for simple entry");
            }
            else
                throw new InvalidDescriptorException(type + " is not valid type for simple entry");
        }
        catch (NumberFormatException e) {
            throw new InvalidDescriptorException("Invalid format", e);
        }
        return value;
    }

    /**
     * Always throws; callers that follow it with continue or fall-through never reach those
     * statements.
     */
    private void throwDuplicateEntryException(String name) throws InvalidDescriptorException
    {
        throw new InvalidDescriptorException("Environment entry " + name + " is already defined as another type");
    }

    //for lifecycle

    private void processPreDestroyCallbacks() throws InvalidDescriptorException
    {
        List<LifecycleCallbackType> callbacks = descriptorEnvRefs.getPreDestroyList();

        if (callbacks == null)
            return;

        for (LifecycleCallbackType callback : callbacks) {
            try {
                Class cls;

                if (callback.isSetLifecycleCallbackClass()) {
                    cls = getClassOf(callback.getLifecycleCallbackClass());
                }
                else {
                    // Without a lifecycle-callback-class the group's component class is required;
                    // a null component class name is an error rather than a skipped callback.
                    String componentClassName = descriptorEnvRefs.getComponentClassName();

                    if (componentClassName == null)
                        throw new InvalidDescriptorException("lifecycle-callback-class should be given");

                    cls = loader.loadClass(componentClassName);
                }

                String methodName = callback.getLifecycleCallbackMethod().getValue().trim();
                // getDeclaredMethod with no parameter types finds only a no-argument method
                // declared on cls itself, so a method inherited from a superclass or one taking an
                // InvocationContext is reported as NoSuchMethodException.
                Method method = cls.getDeclaredMethod(methodName);
                env.addPreDestroyMethod(method);
            }
            catch (ClassNotFoundException e) {
                throw new InvalidDescriptorException(e);
            }
            catch (NoSuchMethodException e) {
                throw new InvalidDescriptorException(e);
            }
        }
    }

    /**
     * Mirrors processPreDestroyCallbacks for post-construct callbacks; process runs it before the
     * pre-destroy handler, and each method is added to env's post-construct list.
     */
    private void processPostConstructCallbacks() throws InvalidDescriptorException
    {
        List<LifecycleCallbackType> callbacks = descriptorEnvRefs.getPostConstructList();

        if (callbacks == null)
            return;
        for (LifecycleCallbackType callback : callbacks) {

            try {
                Class cls;
                if (callback.isSetLifecycleCallbackClass()) {
                    cls = getClassOf(callback.getLifecycleCallbackClass());
                }
                else {
                    String componentClassName = descriptorEnvRefs.getComponentClassName();
                    if (componentClassName == null)
                        throw new InvalidDescriptorException("lifecycle-callback-class should be given");
                    cls = loader.loadClass(componentClassName);
                }

                String methodName = callback.getLifecycleCallbackMethod().getValue().trim();
                Method method = cls.getDeclaredMethod(methodName);
                env.addPostConstructMethod(method);
            }
            catch (ClassNotFoundException e) {
                throw new InvalidDescriptorException(e);
            }
            catch (NoSuchMethodException e) {
                throw new InvalidDescriptorException(e);
            }
        }
    }


    /**
     * Loads the class without initializing it, so static initializers of callback classes do not
     * run during descriptor processing.
     */
    protected Class getClassOf(FullyQualifiedClassType classType) throws ClassNotFoundException
    {
        return Class.forName(classType.getValue().trim(), false, loader);
    }

    /**
     * Builds the key used to find an existing entry: names already beginning with "java:" pass
     * through unchanged, others get a scope prefix. Example: "jdbc/ds" becomes
     * "java:comp/env/jdbc/ds", or "java:app/env/jdbc/ds" when the application-descriptor flag is
     * set, while "java:global/ds" is kept as is.
     */
    private String getBindName(String name)
    {
        if(name.startsWith("java:"))
            return name;

        if (definedApplicationDD)
          return "java:app/env/" + name;
        else
          return "java:comp/env/" + name;
    }

    public boolean isDefinedApplicationDD() {
        return definedApplicationDD;
    }

    /**
     * Must be set before process to affect bind names, since getBindName reads the flag at each
     * lookup.
     */
    public void setDefinedApplicationDD(boolean definedApplicationDD) {
        this.definedApplicationDD = definedApplicationDD;
    }
}
