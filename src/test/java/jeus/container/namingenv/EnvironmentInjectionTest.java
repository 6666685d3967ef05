package jeus.container.namingenv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.sql.DataSourceDefinition;
import javax.naming.LinkRef;
import javax.resource.ConnectionFactoryDefinition;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.deploy.InvalidDescriptorException;
import jeus.management.j2ee.ClientSideDeploymentContext;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.JmsConnectionFactoryType;

import org.junit.jupiter.api.Test;

/**
 * Environment entries declared by @Resource and given their values by env-entry elements of the
 * standard descriptor, injected into a component the way the containers do it.
 */
class EnvironmentInjectionTest {

    static class Component {
        @Resource(name = "greeting")
        String greeting = "none";

        @Resource
        String untouched = "initial";

        int count;

        Integer limit;

        @Resource(name = "count")
        void setCount(int count) {
            this.count = count;
        }
    }

    static class Sharing {
        @Resource(name = "greeting", lookup = "java:global/greeting")
        String greeting;
    }

    @DataSourceDefinition(name = "java:app/jdbc/pooled", className = "org.apache.derby.jdbc.EmbeddedDataSource",
            databaseName = "memory:pooled", minPoolSize = 2)
    @ConnectionFactoryDefinition(name = "java:app/eis/pooled", interfaceName = "javax.resource.cci.ConnectionFactory",
            resourceAdapter = "ra", minPoolSize = 2)
    static class Pooled {
    }

    private static EnvEntryType envEntry(String name, String type, String value, String target) throws Exception {
        String xml = "<env-entry xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\">"
                + "<env-entry-name>" + name + "</env-entry-name>"
                + "<env-entry-type>" + type + "</env-entry-type>"
                + "<env-entry-value>" + value + "</env-entry-value>"
                + (target == null ? "" : "<injection-target><injection-target-class>" + Component.class.getName()
                        + "</injection-target-class><injection-target-name>" + target
                        + "</injection-target-name></injection-target>")
                + "</env-entry>";
        return JAXBContext.newInstance(EnvEntryType.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), EnvEntryType.class).getValue();
    }

    /** Annotations first, then the descriptor entries, as a module's deployment does. */
    private static NamingEnvironment process(EnvEntryType... entries) throws Exception {
        EnvironmentAnnotationProcessor annotations = new EnvironmentAnnotationProcessor();
        ClassAnnotationReader reader = new ClassAnnotationReader(Component.class);
        reader.addAnnotationProcessor(annotations);
        reader.process(true);

        JndiEnvironmentRefsGroup refs = new JndiEnvironmentRefsGroup();
        refs.simpleEnvEntryList = new ArrayList<>(List.of(entries));
        new EnvironmentDescriptorProcessor(annotations.getNamingEnvironment(), Component.class.getClassLoader())
                .process(refs);
        return annotations.getNamingEnvironment();
    }

    @Test
    void envEntryValuesAreInjectedIntoComponent() throws Exception {
        NamingEnvManager manager = new NamingEnvManager();
        manager.setNamingEnvironment(process(
                envEntry("greeting", "java.lang.String", "hello", null),
                envEntry("count", "java.lang.Integer", "5", null),
                envEntry("limit", "java.lang.Integer", "7", "limit")));

        Component component = new Component();
        manager.resolveInjections(Component.class, component);

        assertEquals("hello", component.greeting);
        assertEquals(5, component.count);
        assertEquals(7, component.limit);
        assertEquals("initial", component.untouched);
    }

    @Test
    void lookupNameDeclaredLaterJoinsTheSharedEntry() throws Exception {
        EnvironmentAnnotationProcessor annotations = new EnvironmentAnnotationProcessor();
        for (Class<?> cls : new Class<?>[] {Component.class, Sharing.class}) {
            ClassAnnotationReader reader = new ClassAnnotationReader(cls);
            reader.addAnnotationProcessor(annotations);
            reader.process(true);
        }

        EnvRef shared = annotations.getNamingEnvironment().getEntry("java:comp/env/greeting");
        assertEquals("java:comp/env/greeting", shared.getBindName());
        Object bound = shared.getBindingObject(new EnvironmentContext(new JndiEnvironmentMappingGroup()));
        assertEquals("java:global/greeting", ((LinkRef) bound).getLinkName());
    }

    /** A definition that sets only the minimum pool size keeps the pool's own maximum. */
    @Test
    void definitionsWithOnlyAMinimumPoolSizeAreBound() throws Exception {
        // the deployment context a module's deployer pushes
        ClientSideDeploymentContext.ClientSidePushContext(new ClientSideDeploymentContext(null));
        try {
            EnvironmentAnnotationProcessor annotations = new EnvironmentAnnotationProcessor();
            ClassAnnotationReader reader = new ClassAnnotationReader(Pooled.class);
            reader.addAnnotationProcessor(annotations);
            reader.process(true);

            EnvironmentContext context = new EnvironmentContext(new JndiEnvironmentMappingGroup());
            for (String name : new String[] {"java:app/jdbc/pooled", "java:app/eis/pooled"})
                assertNotNull(annotations.getNamingEnvironment().getEntry(name).getBindingObject(context), name);
        } finally {
            ClientSideDeploymentContext.ClientSidePopContext();
        }
    }

    @Test
    void jmsConnectionFactoryGivenOnlyItsNameIsDefined() throws Exception {
        String xml = "<jms-connection-factory xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\"><name>java:app/jms/factory</name>"
                + "</jms-connection-factory>";
        JndiEnvironmentRefsGroup refs = new JndiEnvironmentRefsGroup();
        refs.jmsConnectionFactoryList = List.of(JAXBContext.newInstance(JmsConnectionFactoryType.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), JmsConnectionFactoryType.class).getValue());
        NamingEnvironment env = new NamingEnvironment();
        new EnvironmentDescriptorProcessor(env, Component.class.getClassLoader()).process(refs);
        assertEquals("java:app/jms/factory", env.getEntry("java:app/jms/factory").getBindName());
    }

    /** An env-entry naming an untyped resource reference gets an entry of its own, not the one before it. */
    @Test
    void envEntryOverAnUntypedResourceReferenceLeavesThePreviousEntryAlone() throws Exception {
        NamingEnvironment env = new NamingEnvironment();
        env.addEntryIfAbsent(new ResourceRef("service"));
        JndiEnvironmentRefsGroup refs = new JndiEnvironmentRefsGroup();
        refs.simpleEnvEntryList = new ArrayList<>(List.of(envEntry("greeting", "java.lang.String", "hello", null),
                envEntry("service", "java.lang.String", "local", null)));
        new EnvironmentDescriptorProcessor(env, Component.class.getClassLoader()).process(refs);

        SimpleEnvEntry greeting = (SimpleEnvEntry) env.getEntry("java:comp/env/greeting");
        assertEquals("greeting", greeting.getName());
        assertEquals("hello", greeting.getValue());
    }

    @Test
    void valueOfAnotherTypeIsRefused() {
        assertThrows(InvalidDescriptorException.class,
                () -> process(envEntry("count", "java.lang.Integer", "five", null)));
    }
}
