/*
 * Keeps the server's naming tree in memory and carries out naming and directory operations on it:
 * binding, rebinding, renaming, unbinding, lookups, listings, attribute reads and changes,
 * searches and listener registration. Each operation starts from the single root Composite,
 * resolves its target with root.find, and then works on the found Node's value, Environment and
 * Attributes. Bindings made directly or for the cluster are also recorded by full name in
 * directBindings, which getReplicationItems later reads back to collect the entries to replicate.
 * During graceful redeployment values are stored inside a VersionedObjectWrapper, and lookups
 * unwrap them. Changes are announced through the Node's notify method with the matching
 * NamingEvent type.
 */
package jeus.jndi.jns.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.event.NamingEvent;

import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.jndi.JNSContext;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.VersionedObjectWrapper;
import jeus.jndi.jns.server.repository.Composite;
import jeus.jndi.jns.server.repository.ListenerProxy;
import jeus.jndi.jns.server.repository.Node;
import jeus.jndi.jns.server.repository.SearchFilter;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.util.ExecutionContext;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_JNDI;
import jeus.util.message.JeusMessage_JNSServer;
import jeus.xml.binding.jeusDD.ClusterType;

/**
 * Callers reach the one instance through getDirService, since the constructor is private;
 * directBindings keeps the same full name as key and value, so it works as an insertion-ordered
 * set of names.
 */
public class DirService {
    // Singleton instance
    private static DirService dirService;
    // Root of the name tree
    private final Composite root;
    // Names bound directly or for the cluster
    private final Map<String, String> directBindings = Collections.synchronizedMap(new LinkedHashMap<>(100));
    /**
     * Every operation logs its entry only when the level for its message is enabled, so the
     * argument arrays are built only then.
     */
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.jndi");

    private DirService() {
        // The root is created with an empty name; every full name in this class, such as a/b/c, is
        // resolved from it by find, addLeaf and addComposite.
        root = new Composite(null, "", null, null, null);
    }

    public static DirService getDirService() {
        // The first call creates the instance and later calls return the same one; destroy empties
        // it but does not drop it.
        if(dirService == null) dirService = new DirService();
        return dirService;
    }

    public void destroy() {
        // Removes the root node and then empties directBindings, so getDirectBindingNames returns
        // an empty array afterwards.
        root.remove();
        directBindings.clear();
    }

    //----------------------------------------------------------------------
    //                         Create / Delete
    //----------------------------------------------------------------------

    // Bind name to value
    public void bind(String name, Object obj, Environment env, Attributes attrs) throws Exception {
        // With rebind false, a name already holding a plain value (not versioned and not a
        // DynamicLinkRef on both sides) raises NameAlreadyBoundException.
        if(logger.isLoggable(JeusMessage_JNSServer._210_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._210_LEVEL, "DirService", "bind", JeusMessage_JNSServer._210, new Object[] {obj, name, env});
        }
        bindInternal(name, obj, env, attrs, false);
    }

    // Rebind name to value
    public void rebind(String name, Object obj, Environment env, Attributes attrs) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._211_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._211_LEVEL, "DirService", "rebind", JeusMessage_JNSServer._211, new Object[] {obj, name, env});
        }
        
        // A null value is still bound; it is only logged so that later null lookups can be traced.
        if(obj == null && logger.isLoggable(JeusMessage_JNSServer._301_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._301_LEVEL, "DirService", "rebind", JeusMessage_JNSServer._301, name);
        }

        // With rebind true an existing plain binding is removed and replaced, except when the old
        // value is a JNS context, which is kept while the call returns with no change.
        bindInternal(name, obj, env, attrs, true);
    }

    /**
     * Shared by bind, rebind and replicate: checks the current binding, merges or replaces it, may
     * create missing parent contexts, stores the value as a Composite or leaf, records direct or
     * cluster bindings and sends an added or changed event.
     */
    private void bindInternal(String name, Object obj, Environment env, Attributes attrs, boolean rebind) throws Exception {
        Node target = null;
        Object oldValue = null;
        VersionedObjectWrapper versionedObject = null;
        try {
            target = root.find(name);
        } catch (NullPointerException npe) {
            // A forced binding goes on as if the name were not bound yet
            if (env.getForced()) target = null;
            else throw npe;
        }
        if(target != null) {
            oldValue = target.getValue();
            // The wrapper is kept in versionedObject so a new version can be added below, while
            // oldValue becomes the inner object used in comparisons and in the change event.
            if(oldValue instanceof VersionedObjectWrapper) {
                versionedObject = (VersionedObjectWrapper) oldValue;
                oldValue = ((VersionedObjectWrapper) oldValue).getObject();
            }
            // Two DynamicLinkRefs merge instead of replacing: the new links are added to the old
            // reference, the old node is removed and the merged reference is bound again below,
            // even for plain bind. Setting direct bind puts the name in directBindings and skips
            // parent-context creation.
            if(oldValue instanceof DynamicLinkRef && obj instanceof DynamicLinkRef) {
                env.setDirectBind(true);
                checkAndRemoveDeadServer(obj);
                ((DynamicLinkRef) oldValue).addList((DynamicLinkRef) obj);
                obj = oldValue;
                target.remove();
            } else if(versionedObject == null) {
                if(!rebind) throw new NameAlreadyBoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._79, name));
                else {
                    if(JNDIUtil.isJNSContext(oldValue)) return;
                    else target.remove();
                }
            }
        }
        else if(obj instanceof DynamicLinkRef) {
            // A new DynamicLinkRef is also pruned of servers outside this server's cluster before
            // it is stored.
            checkAndRemoveDeadServer(obj);
        }
        // Since && binds tighter than ||, parents are created for any replicated binding, or for a
        // forced binding that is not a direct bind.
        if(env.getReplicate() || env.getForced() && !env.getDirectBind()) {
            // Create any missing intermediate contexts
            String ctxName = "";
            // Example: for a/b/c the loop checks a, then a/b, then a/b/c; a missing a or a/b gets
            // a new context, while the last atomic name is never created here because names has no
            // more elements then.
            Name compositeName = new CompositeName(name);
            Enumeration<String> names = compositeName.getAll();
            while (names.hasMoreElements()) {
                String atomicName = names.nextElement();
                ctxName += atomicName;
                Node _target;
                try {
                    // find may throw NullPointerException on a partial path; that counts as a
                    // missing context.
                    _target = root.find(ctxName);
                } catch (NullPointerException npe) {
                    _target = null;
                }
                if(_target == null && names.hasMoreElements()) {
                    Hashtable<String, String> _env = new Hashtable<String, String>();
                    // Each intermediate context is made with a client environment asking for
                    // forced bindings, and the tree stores that context's reference rather than
                    // the context object.
                    _env.put("jeus.jndi.jns.forcedbindings", "true");
                    JNSContext ctx = new JNSContext(JNDIClientFactory.getJNDIClient(_env), _env, name);
                    // The intermediate node receives the caller's Environment and Attributes, the
                    // same ones the final binding gets.
                    root.addComposite(ctxName, ctx.getReference(), env, attrs);
                }
                // The separator is appended after every atomic name, including the last, but
                // ctxName is not read after the loop.
                ctxName += "/";
            }
        }
        // JNS contexts become Composite nodes that can hold children; any other value becomes a
        // leaf.
        if(JNDIUtil.isJNSContext(obj)) {
            target = root.addComposite(name, obj, env, attrs);
        }
        else {
            // During graceful redeployment a fresh value is wrapped, and an existing wrapper takes
            // the new object as another version when setNewObject returns true; a refusal raises
            // NameAlreadyBoundException even for rebind.
            if(isGracefulRedeploymentSupported()) {
                if(versionedObject == null) {
                    obj = new VersionedObjectWrapper(obj);
                }
                else if(versionedObject.setNewObject(obj)) {
                    obj = versionedObject;
                }
                else {
                    throw new NameAlreadyBoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._79, name));
                }
            }
            target = root.addLeaf(name, obj, env, attrs);
        }
        if(target != null) {
            // Direct and cluster bindings are recorded by full name for getReplicationItems; a
            // merged DynamicLinkRef always gets here with direct bind set above.
            if(env.getDirectBind() || env.getCluster()) {
                directBindings.put(name, name);
            }
            // oldValue is null both when nothing was bound and when the old value was null, so
            // both report OBJECT_ADDED; otherwise the event carries the old and new bindings.
            if(oldValue == null) {
                target.notify(NamingEvent.OBJECT_ADDED, new Binding(target.getName(), obj), null);
            }
            else {
                target.notify(NamingEvent.OBJECT_CHANGED, new Binding(target.getName(), oldValue), new Binding(target.getName(), obj));
            }
        }
    }

    /**
     * Removes the links of servers that are not members of this server's cluster.
     * @param obj the DynamicLinkRef to check
     */
    private void checkAndRemoveDeadServer(Object obj) {
        DynamicLinkRef dlr = (DynamicLinkRef) obj;
        List<String> links = dlr.getLinks();

        JEUSConfigurationRoot configurationRoot = JEUSConfigurationRoot.getInstance();
        JEUSServerDescriptor desc = configurationRoot.getServerDescriptor();
        ClusterType myCluster = desc.getClusterType();
        // A server outside any cluster keeps every link.
        if(myCluster == null)
            return;

        for(Iterator<String> iterator = links.iterator(); iterator.hasNext(); ) {
            String link = iterator.next();
            // Each link is reduced to a server name and removed through the iterator when that
            // name is not among the cluster's configured servers; each removal is logged with the
            // link, the reference and the server.
            String _serverName = DynamicLinkRef.getServerName(link);

            if(!myCluster.getServers().getServerName().contains(_serverName)) {
                iterator.remove();
                if(logger.isLoggable(JeusMessage_JNSServer._311_LEVEL)) {
                    logger.log(JeusMessage_JNSServer._311_LEVEL, JeusMessage_JNSServer._311, new Object[] {link, obj, _serverName});
                }
            }
        }
    }

    private boolean isGracefulRedeploymentSupported() {
        // Reads the deployment settings of the module bound to the current thread's execution
        // context; any missing step yields false, so bindings made outside a deployment are stored
        // unwrapped.
        ExecutionContext executionContext = ExecutionContext.getExecutionContext();
        if(executionContext != null) {
            ModuleDeployer moduleDeployer = (ModuleDeployer) executionContext.get("jeus.container.execution-module");
            if(moduleDeployer != null) {
                GracefulRedeploymentInformation gracefulRedeploymentInformation = moduleDeployer.getGracefulRedeploymentInformation();
                if(gracefulRedeploymentInformation != null) {
                    return gracefulRedeploymentInformation.isGracefulRedeploymentSupported();
                }
            }
        }

        return false;
    }

    // Rename
    public void rename(String oldName, String newName) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._212_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._212_LEVEL, "DirService", "rename", JeusMessage_JNSServer._212, new Object[] {oldName, newName});
        }

        // The new name is checked first so an occupied target fails before anything changes; the
        // old name must then exist and have been bound directly, or NoPermissionException is
        // raised.
        Node target = root.find(newName);
        if(target != null) throw new NameAlreadyBoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._79, newName));

        target = root.find(oldName);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, oldName));
        Environment env = target.getEnv();
        if(!env.getDirectBind()) throw new NoPermissionException(JeusMessageBundles.getMessage(JeusMessage_JNDI._81));
        // Because of the check above getDirectBind is true here, so the record always moves from
        // the old full name to the new one.
        if(env.getDirectBind() || env.getCluster()) {
            directBindings.remove(oldName);
            directBindings.put(newName, newName);
        }

        // From here on only the last atomic names are used
        newName = getLastName(newName);
        oldName = getLastName(oldName);
        // Only the last atomic name changes, under the old parent: renaming a/b to c/d sets the
        // node name to d and renames child b to d inside a, so the node does not move under c.
        target.setName(newName);
        target.getParent().renameChild(oldName, newName);
        // Listeners get the new binding first and the old one second, both with the same value and
        // only the last atomic names.
        target.notify(NamingEvent.OBJECT_RENAMED, new Binding(newName, target.getValue()), new Binding(oldName, target.getValue()));
    }

    /**
     * Returns the text after the last slash, so a/b/c gives c; a name with no slash comes back
     * unchanged and a trailing slash gives an empty string.
     */
    private String getLastName(String name) {
        int index = name.lastIndexOf('/');
        if(index >= 0) name = name.substring(index + 1);
        return name;
    }

    // Unbind
    public Object unbind(String name) throws Exception {
        // Only the value is returned; the Environment from unbindInternal is dropped here.
        Object[] bindedObjectAndEnv = unbindInternal(name);
        return bindedObjectAndEnv[0];
    }

    /**
     * Returns a two-element array of the value and its Environment, for callers in this package
     * that also need the environment.
     */
    Object[] unbindInternal(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._213_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._213_LEVEL, "DirService", "unbind", JeusMessage_JNSServer._213, name);
        }

        // A name that addresses one item of a dynamic link is split into the link's bound name and
        // the item; the binding stays until the reference reports no links left, and this path
        // sends no naming event.
        String dynamicLinkName = DynamicLinkRef.getDynamicLinkExportName(name);
        if(dynamicLinkName != null) {
            Node target = root.find(dynamicLinkName);
            if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, dynamicLinkName));
            Object linkRef = target.getValue();
            // A binding under that name that is not a DynamicLinkRef is refused with
            // NamingException.
            if(!(linkRef instanceof DynamicLinkRef))
                throw new NamingException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, dynamicLinkName));
            String item = DynamicLinkRef.getDynamicLinkItem(name);
            boolean nomoreLink = ((DynamicLinkRef) linkRef).remove(item);
            if(nomoreLink) target.remove();
            return new Object[] {linkRef, target.getEnv()};
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));

        // A versioned binding is removed only when its last version is gone
        boolean needToRemove = true;

        // Example: a wrapper holding two versions survives the first unbind with one left, and the
        // second unbind empties it, so the node and its directBindings entry are removed.
        if (target.getValue() instanceof VersionedObjectWrapper) {
            ((VersionedObjectWrapper) target.getValue()).removeOldestObject();
            needToRemove = ((VersionedObjectWrapper) target.getValue()).isEmpty();
        }

        if (needToRemove) {
            target.remove();
            directBindings.remove(name);
        }

        // OBJECT_REMOVED is sent in both cases, with the node's value as it stands after the
        // oldest version was dropped.
        target.notify(NamingEvent.OBJECT_REMOVED, null, new Binding(target.getName(), target.getValue()));

        // The returned value is the stored one, which for a versioned binding is the wrapper
        // itself, not its inner object.
        return new Object[] {target.getValue(), target.getEnv()};
    }

    //----------------------------------------------------------------------
    //                          Explore
    //----------------------------------------------------------------------

    // Lookup
    public Object lookup(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._214_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._214_LEVEL, "DirService", "lookup", JeusMessage_JNSServer._214, name);
        }

        Node target = root.find(name);
        // A missing name raises NameNotFoundException, while a bound null is returned as null
        // after being logged.
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        Object value = target.getValue();

        if(value == null && logger.isLoggable(JeusMessage_JNSServer._300_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._300_LEVEL, "DirService", "lookup", JeusMessage_JNSServer._300, name);
        }

        // Versioned bindings are unwrapped so the caller gets whatever the wrapper's getObject
        // returns.
        if(value instanceof VersionedObjectWrapper) {
            value = ((VersionedObjectWrapper) value).getObject();
        }

        return value;
    }

    public Object[] lookupAndEnv(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._214_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._214_LEVEL, "DirService", "lookup", JeusMessage_JNSServer._214, name);
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));

        // Same resolution and unwrapping as lookup, returning value, Environment and Attributes in
        // that order; a null value is not logged here.
        Object value = target.getValue();

        if(value instanceof VersionedObjectWrapper) {
            value = ((VersionedObjectWrapper) value).getObject();
        }

        return new Object[] {value, target.getEnv(), target.getAttrs()};
    }

    public NameEnumerationImpl list(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._215_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._215_LEVEL, "DirService", "list", JeusMessage_JNSServer._215, name);
        }

        if(name.endsWith("/")) {
            // Remove last "/" char.
            // If not, list(local) with "foo/localdl/" name
            // return nothing.
            name = name.substring(0, name.lastIndexOf('/'));
        }

        Node node = root.find(name);
        if(node == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._82, name));

        // A Composite lists its children with the enumeration flag true; a leaf yields a single
        // pair for the given name, using its value's class name, with the flag false.
        if(node instanceof Composite) return new NameEnumerationImpl(((Composite) node).list(), true);
        List<JeusNameClassPair> list = new ArrayList<JeusNameClassPair>();
        list.add(new JeusNameClassPair(name, node.getValue().getClass().getName(), node.getValue(), false));
        return new NameEnumerationImpl(list, false);
    }

    public NameEnumerationImpl listApp(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._215_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._215_LEVEL, "DirService", "list", JeusMessage_JNSServer._215, name);
        }

        if(name.endsWith("/")) {
            // Remove last "/" char.
            // If not, list(local) with "foo/localdl/" name
            // return nothing.
            name = name.substring(0, name.lastIndexOf('/'));
        }

        Node node = root.find(name);
        if(node == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._82, name));

        // Unlike list, the children come from list with an empty string and the enumeration flag
        // is false; the leaf case matches list.
        if(node instanceof Composite) return new NameEnumerationImpl(((Composite) node).list(""), false);
        List<JeusNameClassPair> list = new ArrayList<JeusNameClassPair>();
        list.add(new JeusNameClassPair(name, node.getValue().getClass().getName(), node.getValue(), false));
        return new NameEnumerationImpl(list, false);
    }

    public List<Binding> listBindings(String name) throws NamingException {
        if(logger.isLoggable(JeusMessage_JNSServer._215_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._215_LEVEL, "DirService", "list", JeusMessage_JNSServer._215, name);
        }

        if(name.endsWith("/")) {
            // Remove last "/" char.
            // If not, list(local) with "foo/localdl/" name
            // return nothing.
            name = name.substring(0, name.lastIndexOf('/'));
        }

        Node node = root.find(name);
        // This method builds a plain message instead of a bundle message for a missing name.
        if(node == null) throw new NameNotFoundException(name + " does not exist.");

        // A Composite returns its own bindings list; a leaf gives a new one-element list with a
        // binding for the given name.
        if(node instanceof Composite) return ((Composite) node).listBindings();
        List<Binding> list = new ArrayList<Binding>();
        list.add(new Binding(name, node.getValue(), false));
        return list;
    }

    public Environment lookupEnv(String name) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._216_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._216_LEVEL, "DirService", "lookupEnv", JeusMessage_JNSServer._216, name);
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // Returns the Environment stored with the node at bind time, whose replicate, forced,
        // direct bind and cluster flags steer bindInternal and getReplicationItems.
        return target.getEnv();
    }

    public List<Object[]> getReplicationItems() {
        // Walks a snapshot of the recorded names and keeps only nodes still in the tree whose
        // Environment asks for replication; names gone from the tree are skipped without error.
        String[] directBindingNames = getDirectBindingNames();
        List<Object[]> result = new ArrayList<Object[]>(directBindingNames.length);

        for(String name : directBindingNames) {
            Node target = root.find(name);
            if(target == null)
                continue;

            if(target.getEnv().getReplicate()) {
                Object value = target.getValue();
                if(value == null && logger.isLoggable(JeusMessage_JNSServer._300_LEVEL)) {
                    logger.logp(JeusMessage_JNSServer._300_LEVEL, "DirService", "getReplicationItems", JeusMessage_JNSServer._300, name);
                }
                // Each item is name, stored value, Environment and Attributes in that order; the
                // stored value is used, so a versioned binding is sent as its wrapper.
                result.add(new Object[] {name, value, target.getEnv(), target.getAttrs()});
            }
        }

        return result;
    }

    public String[] getDirectBindingNames() {
        if(logger.isLoggable(JeusMessage_JNSServer._217_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._217_LEVEL, "DirService", "getDirectBindingNames", JeusMessage_JNSServer._217);
        }

        // The keys are copied into an array in the order they were first added, so callers iterate
        // over a copy rather than the shared map.
        return directBindings.keySet().toArray(new String[0]);
    }

    public String dereference(String linkname) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._218_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._218_LEVEL, "DirService", "dereference", JeusMessage_JNSServer._218, linkname);
        }

        String dereferencedName = "";
        // Resolves one atomic name at a time, following LinkRefs as they appear. Example: for
        // a/b/c with a/b holding a LinkRef to x/y, the loop builds a, then a/b, replaces it by x/y
        // and ends with x/y/c.
        StringTokenizer atomicNames = new StringTokenizer(linkname, "/");
        while (atomicNames.hasMoreTokens()) {
            dereferencedName += atomicNames.nextToken();
            Node node = root.find(dereferencedName);
            // Each prefix must exist, so for a/b a missing a fails on a itself.
            if(node == null) {
                throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, dereferencedName));
            }
            Object obj = node.getValue();
            if(obj instanceof LinkRef) {
                String url = ((LinkRef) obj).getLinkName();
                // CORBA URLs end the walk at once and are returned as they are, dropping any
                // remaining atomic names.
                if(url.startsWith("corbaname:") || url.startsWith("corbaloc:")) return url;

                // Links into the local java:app, java:module or java:comp namespaces are returned as they are
                if(url.startsWith("java:app") || url.startsWith("java:module") || url.startsWith("java:comp")) {
                    return url;
                }

                // Recursion resolves links inside the link target as well, and the result replaces
                // the whole prefix built so far.
                dereferencedName = dereference(url);
            }
            if(atomicNames.hasMoreTokens()) dereferencedName += "/";
        }
        return dereferencedName;
    }

    public void replicate(String name, Object value, Environment env, Attributes attrs) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._219_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._219_LEVEL, "DirService", "replicate", JeusMessage_JNSServer._219, new Object[] {value, name, env});
        }

        // Replicated entries go through rebind, so they replace plain bindings, merge
        // DynamicLinkRefs and are also logged as a rebind.
        rebind(name, value, env, attrs);
    }

    public Attributes getAttributes(String name, String[] attrIds) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._220_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._220_LEVEL, "DirService", "getAttributes", JeusMessage_JNSServer._220, name);
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // With ids given, only matching attributes are copied into a new BasicAttributes, and if
        // none match the result is null rather than an empty set; with no ids the node's own
        // Attributes are returned.
        if(attrIds != null) {
            Attributes attributes = null;
            for (String attrId : attrIds) {
                Attribute attr = target.getAttr(attrId);
                if(attr != null) {
                    if(attributes == null) attributes = new BasicAttributes();
                    attributes.put(attr);
                }
            }
            return attributes;
        }
        else return target.getAttrs();
    }

    public Node modifyAttributes(String name, ModificationItem[] mods) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._221_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._221_LEVEL, "DirService", "modifyAttributes", JeusMessage_JNSServer._221, name);
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // Modifications are applied in array order to the set acquireAttrs returns, and the node
        // is returned to the caller.
        Attributes current = target.acquireAttrs();
        for (ModificationItem mod : mods) {
            Attribute attr = mod.getAttribute();
            switch (mod.getModificationOp()) {
            case DirContext.ADD_ATTRIBUTE:
                // Adding to an existing ID merges each new value into the old attribute, and a new
                // ID stores the attribute itself; replace overwrites by ID, remove drops the whole
                // attribute by ID whatever its values, and other op codes are ignored.
                Attribute old = current.get(attr.getID());
                if(old == null) {
                    current.put(attr);
                }
                else {
                    NamingEnumeration<?> attrValues = attr.getAll();
                    while (attrValues.hasMore()) {
                        Object value = attrValues.next();
                        old.add(value);
                    }
                }
                break;
            case DirContext.REPLACE_ATTRIBUTE:
                current.put(attr);
                break;
            case DirContext.REMOVE_ATTRIBUTE:
                current.remove(attr.getID());
                break;
            }
        }
        return target;
    }

    public List search(String name, Attributes attrs, String[] attrIds) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._222_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._222_LEVEL, "DirService", "search", JeusMessage_JNSServer._222, name);
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // This attribute search always uses one-level scope and starts from a new list that the
        // node fills and returns.
        return target.search(new ArrayList(), attrs, attrIds, SearchControls.ONELEVEL_SCOPE);
    }

    public List search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._223_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._223_LEVEL, "DirService", "search", JeusMessage_JNSServer._223, new Object[] {name, filterExpr, cons});
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // Missing controls fall back to default SearchControls.
        if(cons == null) cons = new SearchControls();
        SearchFilter filter;
        // Filter arguments are substituted into the expression by SearchFilter.format before
        // parsing; without arguments the expression is parsed as given.
        if(filterArgs == null) filter = new SearchFilter(filterExpr);
        else filter = new SearchFilter(SearchFilter.format(filterExpr, filterArgs));
        return target.search(new ArrayList(), filter, cons);
    }

    //----------------------------------------------------------------------
    //                          Listener
    //----------------------------------------------------------------------

    //Add listener for notification
    public ListenerProxy addNamingListener(SocketStream sockStream, String name, Integer listenerID, Integer scope,
            int type) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._224_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._224_LEVEL, "DirService", "addNamingListener", JeusMessage_JNSServer._224, new Object[] {listenerID, name, scope});
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // The listener is attached to the node found now, so the name must already be bound; the
        // node is then flagged as having listeners.
        ListenerProxy listener = new ListenerProxy(target, sockStream, listenerID, scope);
        target.addListener(listener);
        target.setExistListener(true);
        return listener;
    }

    // Add listener for changed object of search list
    public ListenerProxy addNamingListener(SocketStream sockStream, String name, Integer listenerID, SearchFilter filter,
            SearchControls cons, int type) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._225_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._225_LEVEL, "DirService", "addNamingListener", JeusMessage_JNSServer._225,
                    new Object[] {listenerID, name, cons});
        }

        Node target = root.find(name);
        if(target == null) throw new NameNotFoundException(JeusMessageBundles.getMessage(JeusMessage_JNDI._80, name));
        // Same as the scope variant, but the proxy carries a filter and search controls, with
        // default controls when none are given.
        if(cons == null) cons = new SearchControls();
        ListenerProxy listener = new ListenerProxy(target, sockStream, listenerID, filter, cons);
        target.addListener(listener);
        target.setExistListener(true);
        return listener;
    }

    // Remove listener
    public void removeNamingListener(SocketID socketID, Integer listenerID) throws Exception {
        if(logger.isLoggable(JeusMessage_JNSServer._226_LEVEL)) {
            logger.logp(JeusMessage_JNSServer._226_LEVEL, "DirService", "removeNamingListener", JeusMessage_JNSServer._226, new Object[] {listenerID, socketID});
        }

        String ID = listenerID + "@" + socketID;
    }

}
