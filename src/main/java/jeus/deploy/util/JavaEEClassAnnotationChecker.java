/*
 * Tells from class bytecode, without loading the class, whether a class-level annotation belongs
 * to any Java EE annotation group a caller asks for. Each CheckerType maps to one static pool of
 * annotation descriptors; the constructor fixes the wanted groups, and during an ASM ClassReader
 * pass visitAnnotation records every wanted group whose pool holds the annotation and sets
 * needClassLoading once any group is recorded. Field and method visitors are null, so only
 * annotations on the class itself count. checkIfTheClassHasTargetAnnotation runs a fresh checker
 * per entry and reduces the outcome to a boolean, while getVisitedCheckerTypes shows which groups
 * matched for callers that drive the reader themselves.
 */
package jeus.deploy.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.ManagedBean;
import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.annotation.security.RunAs;
import javax.annotation.sql.DataSourceDefinition;
import javax.annotation.sql.DataSourceDefinitions;
import javax.ejb.EJB;
import javax.ejb.EJBs;
import javax.ejb.MessageDriven;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.jms.JMSConnectionFactoryDefinition;
import javax.jms.JMSConnectionFactoryDefinitions;
import javax.jms.JMSDestinationDefinition;
import javax.jms.JMSDestinationDefinitions;
import javax.jws.WebService;
import javax.mail.MailSessionDefinition;
import javax.mail.MailSessionDefinitions;
import javax.resource.spi.Activation;
import javax.resource.spi.AdministeredObject;
import javax.resource.spi.ConnectionDefinition;
import javax.resource.spi.ConnectionDefinitions;
import javax.resource.spi.Connector;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.ServletSecurity;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;
import javax.ws.rs.ext.Provider;
import javax.xml.ws.WebServiceProvider;

import jeus.deploy.archivist.AbstractArchive;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class JavaEEClassAnnotationChecker extends ClassVisitor {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.deploy.annotation");

    /**
     * Annotation groups; visitAnnotation tests each constant against its own pool, JAVAEE_DEFAULT
     * against defaultTypeNamePool.
     */
    public enum CheckerType {
        JAVAEE_DEFAULT, CONNECTOR, EJB, SERVLET, WEBSERVICE, RESTFULWEBSERVICE, MANAGEDBEAN;
    }

    /**
     * Common resource, security and resource-definition annotations, stored as descriptors such as
     * Ljavax/annotation/Resource;, the form ASM hands to visitAnnotation.
     */
    private static final Set<String> defaultTypeNamePool = new HashSet<>();

    /**
     * Session and message-driven bean annotations, tested for CheckerType.EJB.
     */
    private static final Set<String> ejbTypeNamePool = new HashSet<>();

    /**
     * Servlet component annotations plus the ones nested in or paired with them, tested for
     * CheckerType.SERVLET.
     */
    private static final Set<String> servletTypeNamePool = new HashSet<>();

    private static final Set<String> webServiceTypeNamePool = new HashSet<>();

    private static final Set<String> restfulWebServiceTypeNamePool = new HashSet<>();

    /**
     * Shares ConnectionDefinition, ConnectionDefinitions and AdministeredObject with
     * defaultTypeNamePool, so one such annotation can record both JAVAEE_DEFAULT and CONNECTOR.
     */
    private static final Set<String> connectorTypeNamePool = new HashSet<>();

    private static final Set<String> managedBeanTypeNamePool = new HashSet<>();

    /**
     * Groups to test; duplicates do no harm because the list is only queried with contains.
     */
    private final List<CheckerType> wantedCheckerTypes = new ArrayList<>();

    /**
     * Never reset by any method here, so a checker reused for a second class keeps an earlier
     * true; the static helper avoids this by building a new checker each call.
     */
    private boolean needClassLoading;
    /**
     * Groups matched so far; like needClassLoading it only grows.
     */
    private final Set<CheckerType> visitedCheckerTypes = new HashSet<>();

    static {
        {
            /*
             * Resources
             */
            defaultTypeNamePool.add(Type.getDescriptor(Resources.class));
            defaultTypeNamePool.add(Type.getDescriptor(Resource.class));

            /*
             * Security
             */
            defaultTypeNamePool.add(Type.getDescriptor(DeclareRoles.class));
            defaultTypeNamePool.add(Type.getDescriptor(DenyAll.class));
            defaultTypeNamePool.add(Type.getDescriptor(PermitAll.class));
            defaultTypeNamePool.add(Type.getDescriptor(RolesAllowed.class));
            defaultTypeNamePool.add(Type.getDescriptor(RunAs.class));

            defaultTypeNamePool.add(Type.getDescriptor(DataSourceDefinition.class));
            defaultTypeNamePool.add(Type.getDescriptor(DataSourceDefinitions.class));

            defaultTypeNamePool.add(Type.getDescriptor(EJBs.class));
            defaultTypeNamePool.add(Type.getDescriptor(EJB.class));

            defaultTypeNamePool.add(Type.getDescriptor(JMSConnectionFactoryDefinition.class));
            defaultTypeNamePool.add(Type.getDescriptor(JMSConnectionFactoryDefinitions.class));
            defaultTypeNamePool.add(Type.getDescriptor(JMSDestinationDefinition.class));
            defaultTypeNamePool.add(Type.getDescriptor(JMSDestinationDefinitions.class));

            defaultTypeNamePool.add(Type.getDescriptor(AdministeredObject.class));

            defaultTypeNamePool.add(Type.getDescriptor(ConnectionDefinition.class));
            defaultTypeNamePool.add(Type.getDescriptor(ConnectionDefinitions.class));

            defaultTypeNamePool.add(Type.getDescriptor(MailSessionDefinition.class));
            defaultTypeNamePool.add(Type.getDescriptor(MailSessionDefinitions.class));

        }

        {
            /*
             * EJB
             */
            ejbTypeNamePool.add(Type.getDescriptor(Stateless.class));
            ejbTypeNamePool.add(Type.getDescriptor(Stateful.class));
            ejbTypeNamePool.add(Type.getDescriptor(Singleton.class));
            ejbTypeNamePool.add(Type.getDescriptor(MessageDriven.class));
        }

        {
            /*
             * Servlet
             */
            servletTypeNamePool.add(Type.getDescriptor(WebServlet.class));
            servletTypeNamePool.add(Type.getDescriptor(WebFilter.class));
            servletTypeNamePool.add(Type.getDescriptor(WebListener.class));

            // annotations included in servlet annotations
            servletTypeNamePool.add(Type.getDescriptor(MultipartConfig.class));
            servletTypeNamePool.add(Type.getDescriptor(WebInitParam.class));
            servletTypeNamePool.add(Type.getDescriptor(ServletSecurity.class));
        }

        {
            /*
             * WebService
             */
            webServiceTypeNamePool.add(Type.getDescriptor(WebService.class));
            webServiceTypeNamePool.add(Type.getDescriptor(WebServiceProvider.class));
        }

        {
            /*
             * Restful WebService
             */
            restfulWebServiceTypeNamePool.add(Type.getDescriptor(Path.class));
            restfulWebServiceTypeNamePool.add(Type.getDescriptor(Provider.class));
            restfulWebServiceTypeNamePool.add(Type.getDescriptor(Application.class));
            restfulWebServiceTypeNamePool.add(Type.getDescriptor(ApplicationPath.class));
        }

        {
            /*
             * Connector
             */
            connectorTypeNamePool.add(Type.getDescriptor(Connector.class));
            connectorTypeNamePool.add(Type.getDescriptor(ConnectionDefinition.class));
            connectorTypeNamePool.add(Type.getDescriptor(ConnectionDefinitions.class));
            connectorTypeNamePool.add(Type.getDescriptor(Activation.class));
            connectorTypeNamePool.add(Type.getDescriptor(AdministeredObject.class));
        }

        /*
         * Managed Bean
         */
        managedBeanTypeNamePool.add(Type.getDescriptor(ManagedBean.class));
    }

    /**
     * The signature requires at least one group; checkerTypes may be empty, and an explicit null
     * array is ignored. For example (EJB, SERVLET) wants exactly those two groups.
     */
    public JavaEEClassAnnotationChecker(CheckerType checkerType, CheckerType... checkerTypes) {
        super(Opcodes.ASM9);

        wantedCheckerTypes.add(checkerType);

        if (checkerTypes != null) {
            wantedCheckerTypes.addAll(Arrays.asList(checkerTypes));
        }
    }

    /**
     * Reads entry from the archive and returns true when the class carries an annotation from any
     * wanted group. throwAsmError true rethrows IOExceptions and RuntimeExceptions unchanged and
     * wraps other Throwables in an IOException; false logs the entry and failure and returns
     * false. getEntry runs before the try, so its exceptions always propagate.
     */
    public static boolean checkIfTheClassHasTargetAnnotation(AbstractArchive moduleArchive, String entry,
                                                             boolean throwAsmError,
                                                             CheckerType checkerType,
                                                             CheckerType... checkerTypes) throws IOException {
        InputStream classIs = moduleArchive.getEntry(entry);
        try {
            ClassReader cr = new ClassReader(classIs);
            // A new checker per call keeps the flag and the visited groups from carrying over
            // between entries.
            JavaEEClassAnnotationChecker classVisitor = new JavaEEClassAnnotationChecker(checkerType, checkerTypes);
            cr.accept(classVisitor, 0);
            return classVisitor.needClassLoading();
        } catch (Throwable th) {
            if (throwAsmError) {
                if (th instanceof IOException) {
                    throw (IOException) th;
                } else if (th instanceof RuntimeException) {
                    throw (RuntimeException) th;
                } else {
                    throw new IOException(th);
                }
            } else {
                if (logger.isLoggable(JeusMessage_Deploy._232_LEVEL)) {
                    logger.log(JeusMessage_Deploy._232_LEVEL, JeusMessage_Deploy._232, entry, th);
                }
                return false;
            }
        } finally {
            // Runs on every exit path; close failures are ignored so they cannot replace the
            // result or the rethrown error.
            try {
                if (classIs != null) {
                    classIs.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The class header plays no part; only annotations decide the answer.
     */
    public void visit(int version, int access, String name, String signature, String superName,
                      String[] interfaces) {
    }

    public void visitSource(String source, String debug) {
    }

    public void visitOuterClass(String owner, String name, String desc) {
    }

    /**
     * Every group is tested instead of stopping at the first hit, so several groups can be
     * recorded. Example: wanted {JAVAEE_DEFAULT, CONNECTOR} with desc
     * Ljavax/resource/spi/ConnectionDefinition; records both, while wanted {EJB} with the Resource
     * descriptor records nothing. The visible flag is ignored, so invisible annotations count as
     * well.
     */
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        if (wantedCheckerTypes.contains(CheckerType.JAVAEE_DEFAULT) && defaultTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.JAVAEE_DEFAULT);
        }

        if (wantedCheckerTypes.contains(CheckerType.EJB) && ejbTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.EJB);
        }

        if (wantedCheckerTypes.contains(CheckerType.SERVLET) && servletTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.SERVLET);
        }

        if (wantedCheckerTypes.contains(CheckerType.WEBSERVICE) && webServiceTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.WEBSERVICE);
        }

        if (wantedCheckerTypes.contains(CheckerType.RESTFULWEBSERVICE) && restfulWebServiceTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.RESTFULWEBSERVICE);
        }

        if (wantedCheckerTypes.contains(CheckerType.CONNECTOR) && connectorTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.CONNECTOR);
        }

        if (wantedCheckerTypes.contains(CheckerType.MANAGEDBEAN) && managedBeanTypeNamePool.contains(desc)) {
            visitedCheckerTypes.add(CheckerType.MANAGEDBEAN);
        }

        // The flag follows the set: it turns true with the first recorded group and stays true
        // even when later annotations match nothing.
        if (!visitedCheckerTypes.isEmpty()) {
            this.needClassLoading = true;
        }

        // Null skips the annotation's element values, since only its type matters.
        return null;
    }

    public void visitAttribute(Attribute attr) {
    }

    public void visitInnerClass(String name, String outerName, String innerName, int access) {
    }

    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        return null;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        return null;
    }

    public void visitEnd() {
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller alter this checker's
     * state.
     */
    public Set<CheckerType> getVisitedCheckerTypes() {
        return visitedCheckerTypes;
    }

    /**
     * Meaningful once ClassReader.accept has finished; true if any wanted group matched.
     */
    public boolean needClassLoading() {
        return needClassLoading;
    }
}
