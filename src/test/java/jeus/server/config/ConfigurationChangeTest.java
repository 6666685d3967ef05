package jeus.server.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.server.ServerContextImpl;
import jeus.server.config.observer.Delete;
import jeus.server.config.observer.ListHandler;
import jeus.server.config.observer.Modify;
import jeus.server.config.observer.ModifyHandler;
import jeus.server.config.util.EmptyElementCleaner;
import jeus.server.config.util.QueryFactory;
import jeus.util.RuntimeContext;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DeployedLibrariesType;
import jeus.xml.binding.jeusDD.DeployedLibraryType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.ServersType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * A configuration change as an activation applies it: the queries of the change add, modify and
 * delete elements of a copy of the domain, the change detector compares the domains down to the
 * observers' queries, and the observers made from handlers are told what changed.
 */
class ConfigurationChangeTest {

    private static ServerType server(String name, String group) {
        ServerType server = new ServerType();
        server.setName(name);
        server.setGroup(group);
        return server;
    }

    private static DomainType domain() {
        DomainType domain = new DomainType();
        domain.setId(1);
        domain.setServers(new ServersType());
        domain.getServers().getServer().add(server("ms1", "g1"));
        domain.getServers().getServer().add(server("ms2", "g1"));
        return domain;
    }

    /** What the activation does with the changes keyed by query: create, delete or update. */
    private static DomainType merge(DomainType domain, Map<String, Object> changes) {
        DomainType merged = (DomainType) domain.clone();
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            Object before = Utils.read(domain, change.getKey());
            if (before == null && change.getValue() != null) {
                Utils.create(merged, change.getKey(), change.getValue());
            } else if (before != null && change.getValue() == null) {
                Utils.delete(merged, change.getKey());
            } else {
                Utils.update(merged, change.getKey(), change.getValue());
            }
        }
        new EmptyElementCleaner().clean(merged, "");
        return merged;
    }

    @Test
    void queriesAddModifyAndDeleteServersAndObserversHearOfIt() {
        DomainType before = domain();
        Map<String, Object> changes = new HashMap<String, Object>();
        changes.put(QueryFactory.getServer("ms3"), server("ms3", null));
        changes.put(QueryFactory.getServer("ms1") + ".group", "g2");
        changes.put(QueryFactory.getServer("ms2"), null);
        DomainType after = merge(before, changes);

        assertEquals("g2", Utils.read(after, QueryFactory.getServer("ms1") + ".group"));
        assertNull(Utils.read(after, QueryFactory.getServer("ms2")));
        assertNotNull(Utils.read(after, QueryFactory.getServer("ms3")));
        assertEquals(2, before.getServers().getServer().size());
        assertEquals("g1", before.getServers().getServer().get(0).getGroup());

        XmlUtils.fillDefault(before);
        XmlUtils.fillDefault(after);
        Map<String, Diff> diffs = ConfigurationChangeDetector.process(before, after, "", ObserverList.getObserverQueries());
        assertTrue(diffs.containsKey(QueryFactory.getServerList()), diffs.toString());
        assertTrue(diffs.containsKey(QueryFactory.getServer("ms1")), diffs.toString());
        assertFalse(diffs.containsKey(""), diffs.toString());

        final List<String> listEvents = new ArrayList<String>();
        final Map<String, Modify> modifies = new HashMap<String, Modify>();
        Observable observable = new Observable();
        observable.add(ObserverFactory.getObserver(new ListHandler<ServerType>() {
            public String getQuery() {
                return QueryFactory.getServerList();
            }

            public String getId() {
                return "name";
            }

            public void add(Observable o, String id, ServerType target) {
                listEvents.add("add " + id);
            }

            public void remove(Observable o, String id, ServerType target) {
                listEvents.add("remove " + id);
            }
        }));
        observable.add(ObserverFactory.getObserver(new ModifyHandler() {
            public String getQuery() {
                return QueryFactory.getServer("ms1");
            }

            public String[] getQueries() {
                return new String[] { "group", "nodeName" };
            }

            public void applyChanges(Observable o, Map<String, Modify> changes) {
                modifies.putAll(changes);
            }
        }));
        observable.notifyObservers(diffs);

        assertEquals(List.of("remove ms2", "add ms3"), listEvents);
        assertEquals(2, modifies.size(), modifies.toString());
        assertEquals("g1", modifies.get("group").getOldValue());
        assertEquals("g2", modifies.get("group").getNewValue());
        assertEquals(QueryFactory.getServer("ms1") + ".group", modifies.get("group").getQuery());
    }

    @Test
    void anUnchangedCopyHasNoChanges() {
        DomainType before = domain();
        ListenersType listeners = new ListenersType();
        ListenerType base = new ListenerType();
        base.setName("base");
        listeners.getListener().add(base);
        listeners.setBase("base");
        before.getServers().getServer().get(0).setListeners(listeners);
        XmlUtils.fillDefault(before);
        DomainType after = (DomainType) before.clone();

        assertEquals(before, after);
        assertEquals(before.hashCode(), after.hashCode());
        assertEquals(Map.of(), ConfigurationChangeDetector.process(before, after, "", ObserverList.getObserverQueries()));

        after.getServers().getServer().get(0).getListeners().getListener().get(0).setListenPort(9999);
        assertNotEquals(before, after);
        assertEquals(Set.of(QueryFactory.getServer("ms1") + ".listeners"),
                ConfigurationChangeDetector.process(before, after, "", ObserverList.getObserverQueries()).keySet());
    }

    @Test
    void deletedElementIsOneDeleteAndUnwatchedChangesFoldIntoTheirWatchedParent() {
        DomainType before = domain();
        DomainType after = (DomainType) before.clone();
        Utils.delete(after, QueryFactory.getServer("ms1"));
        after.getServers().getServer().get(0).setLogHome("/logs");

        Map<String, Diff> diffs = ConfigurationChangeDetector.process(before, after, "", ObserverList.getObserverQueries());
        // logHome has no observer query of its own: its server reports it
        assertTrue(diffs.containsKey(QueryFactory.getServer("ms2")), diffs.toString());
        assertFalse(diffs.containsKey(QueryFactory.getServer("ms2") + ".logHome"), diffs.toString());

        final Map<String, Modify> modifies = new HashMap<String, Modify>();
        ModifyHandler handler = new ModifyHandler() {
            public String getQuery() {
                return QueryFactory.getServer("ms1");
            }

            public String[] getQueries() {
                return new String[] { "group" };
            }

            public void applyChanges(Observable o, Map<String, Modify> changes) {
                modifies.putAll(changes);
            }
        };
        ObserverFactory.getObserver(handler).update(new Observable(), before.getServers().getServer().get(0), null);
        assertEquals(1, modifies.size());
        assertTrue(modifies.get("_this_") instanceof Delete);
    }

    @Test
    void aChangeUnderAPropertyWhoseNameExtendsAnotherOneIsItsOwn() {
        DomainType before = domain();
        DomainType after = (DomainType) before.clone();
        ResourceRefsType refs = new ResourceRefsType();
        refs.getName().add("ra1");
        after.getServers().getServer().get(0).setExternalResourceRefs(refs);

        // externalResource, a sibling of externalResourceRefs, is visited first
        List<String> candidates = new ArrayList<String>(ObserverList.getObserverQueries());
        candidates.add(QueryFactory.getServer("%s") + ".externalResourceRefs");
        assertEquals(Set.of(QueryFactory.getServer("ms1") + ".externalResourceRefs"),
                ConfigurationChangeDetector.process(before, after, "", candidates).keySet());
    }

    private static DeployedLibraryType library(String id) {
        DeployedLibraryType library = new DeployedLibraryType();
        library.setId(id);
        return library;
    }

    @Test
    void aLibraryReplacingTheLastOneIsInTheRuntimeDomain() {
        DomainType runtime = domain();
        runtime.setDeployedLibraries(new DeployedLibrariesType());
        runtime.getDeployedLibraries().getDeployedLibrary().add(library("a"));
        Observable observable = new Observable();
        observable.setRootObject(runtime);
        observable.setRootChange(new ConfigurationChange(""));

        new DeployedLibraryTypeObserver().update(observable, List.of(library("a")), List.of(library("b")));
        assertNotNull(runtime.getDeployedLibraries());
        assertEquals(List.of(library("b")), runtime.getDeployedLibraries().getDeployedLibrary());
    }

    @Test
    void anAddedSystemLoggingGivesItsFormatterToItsOwnHandlers(@TempDir Path domainDir) throws Exception {
        RuntimeContext savedContext = JeusEnvironment.currentRuntimeContext();
        JeusEnvironment.ContextType savedType = JeusEnvironment.isServerContext() ? JeusEnvironment.ContextType.ServerContext
                : JeusEnvironment.ContextType.Others;
        ServerContextImpl context = new ServerContextImpl();
        context.createDomainContext("d1", domainDir.toString());
        context.setServerName("ms1");
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        JeusLogger logger = JeusLogger.getLogger("jeus.test.added");
        try {
            DomainType runtime = domain();
            Observable observable = new Observable();
            observable.setRootObject(runtime);
            observable.setRootChange(new ConfigurationChange(""));
            SystemLoggingType logging = new SystemLoggingType();
            logging.setName("jeus.test.added");
            logging.setFormatterClass(XMLFormatter.class.getName());
            FileHandlerType file = new FileHandlerType();
            file.setName("added");
            file.setFileName("added.log");
            logging.setHandler(new HandlerType());
            logging.getHandler().getFileHandlerOrSmtpHandlerOrSocketHandler().add(file);

            new SystemLoggingTypeAddAndRemoveHandler().add(observable, "jeus.test.added", logging);
            assertEquals(1, logger.getHandlers().length);
            assertTrue(logger.getHandlers()[0].getFormatter() instanceof XMLFormatter, String.valueOf(logger.getHandlers()[0].getFormatter()));
        } finally {
            for (Handler handler : logger.getHandlers()) {
                logger.removeHandler(handler);
                handler.close();
            }
            JeusEnvironment.init(savedContext, savedType);
        }
    }

    public static class DropAll implements Filter {
        public boolean isLoggable(LogRecord record) {
            return false;
        }
    }

    @Test
    void aRemovedSystemLoggingTakesItsFilterAway(@TempDir Path domainDir) throws Exception {
        RuntimeContext savedContext = JeusEnvironment.currentRuntimeContext();
        JeusEnvironment.ContextType savedType = JeusEnvironment.isServerContext() ? JeusEnvironment.ContextType.ServerContext
                : JeusEnvironment.ContextType.Others;
        ServerContextImpl context = new ServerContextImpl();
        context.createDomainContext("d1", domainDir.toString());
        context.setServerName("ms1");
        JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
        try {
            Observable observable = new Observable();
            observable.setRootObject(domain());
            observable.setRootChange(new ConfigurationChange(""));
            SystemLoggingType logging = new SystemLoggingType();
            logging.setName("jeus.test.filtered");
            logging.setFilterClass(DropAll.class.getName());
            SystemLoggingTypeAddAndRemoveHandler handler = new SystemLoggingTypeAddAndRemoveHandler();
            handler.add(observable, "jeus.test.filtered", logging);
            assertTrue(JeusLogger.getLogger("jeus.test.filtered").getFilter() instanceof DropAll);

            handler.remove(observable, "jeus.test.filtered", logging);
            assertNull(JeusLogger.getLogger("jeus.test.filtered").getFilter());
        } finally {
            JeusEnvironment.init(savedContext, savedType);
        }
    }
}
