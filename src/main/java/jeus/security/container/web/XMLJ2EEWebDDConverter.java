/*
 * Turns a web application's security configuration into a JACC PermissionMap. createPermissionMap
 * gathers three sources into one InternalWebAppType model: descriptor content read through JAXB,
 * ServletSecurityElement entries keyed by URL pattern, and @ServletSecurity annotation infos keyed
 * by URL pattern. A URL that a descriptor web-resource-collection names removes the matching
 * annotation entry. Each constraint counts as excluded, unchecked or role-bound by the state of
 * its role set. The model groups patterns and methods by that state, by role and by transport
 * guarantee, and contructPermissionMapForWebApplication turns these groups, the servlet role refs
 * and any uncovered patterns into permissions.
 */
package jeus.security.container.web;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;
import javax.servlet.HttpConstraintElement;
import javax.servlet.HttpMethodConstraintElement;
import javax.servlet.ServletSecurityElement;
import javax.servlet.annotation.ServletSecurity;
import javax.xml.bind.JAXBElement;

import jeus.container.security.WebSecurityAnnotationInfo;
import jeus.security.base.PermissionMap;
import jeus.security.base.Role;
import jeus.security.base.ServiceException;
import jeus.security.resource.RoleImpl;
import jeus.security.util.XMLConverter;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.AuthConstraintType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.SecurityConstraintType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.SecurityRoleType;
import jeus.xml.binding.j2ee.ServletType;
import jeus.xml.binding.j2ee.TransportGuaranteeType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.UserDataConstraintType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebResourceCollectionType;

/**
 * declaredRoleNames gains entries and annotationInfos loses entries during conversion, so a second
 * createPermissionMap call on the same instance sees the changed collections.
 */
public class XMLJ2EEWebDDConverter extends XMLConverter {

    /**
     * Maps a URL pattern to its programmatic servlet security. It may be null, in which case
     * processServletSecurityElement adds nothing.
     */
    private final Map<String, ServletSecurityElement> servletSecurityElementMap;
    /**
     * Maps a URL pattern to its annotation info and may be null. Entries whose URL also appears in
     * a descriptor web-resource-collection are removed, so only annotation-only URLs reach
     * processAnnotation.
     */
    private final Map<String, WebSecurityAnnotationInfo> annotationInfos;
    /**
     * Roles declared outside the descriptor. convertJaxbToInternalWebAppType adds them to the
     * model, then adds the descriptor's own role names to this same set.
     */
    private final Set<String> declaredRoleNames;
    /**
     * When true, methods that no constraint covers on a pattern become excluded. A catch-all
     * programmatic constraint with no roles and PERMIT semantic then becomes excluding instead of
     * unchecked.
     */
    private final boolean denyUncoveredHttpMethods;

    public XMLJ2EEWebDDConverter(Map<String, ServletSecurityElement> servletSecurityElementMap,
                                 Map<String, WebSecurityAnnotationInfo> securityAnnotationInfos,
                                 final Set<String> declaredRoleNames,
                                 boolean denyUncoveredHttpMethods) throws Exception {
        // Passes the JAXB package that the imported descriptor binding types belong to.
        super("jeus.xml.binding.j2ee");

        this.servletSecurityElementMap = servletSecurityElementMap;
        this.annotationInfos = securityAnnotationInfos;
        this.declaredRoleNames = declaredRoleNames;
        this.denyUncoveredHttpMethods = denyUncoveredHttpMethods;
    }

    /**
     * Descriptor conversion runs first because it removes XML-defined URLs from annotationInfos
     * and fills the role set that later "*" expansion reads. With a null descriptor the model
     * starts empty and declaredRoleNames is never added to it, so only programmatic and annotation
     * constraints contribute.
     */
    public PermissionMap createPermissionMap(WebAppType webAppType) throws Exception {
        InternalWebAppType internalWebAppType;
        if (webAppType != null) {
            internalWebAppType = convertJaxbToInternalWebAppType(webAppType);
        } else {
            internalWebAppType = new InternalWebAppType();
        }
        internalWebAppType = processServletSecurityElement(internalWebAppType);
        internalWebAppType = processAnnotation(internalWebAppType);

        return contructPermissionMapForWebApplication(internalWebAppType);
    }

    /**
     * Returns null; permission maps come from createPermissionMap, not from the XMLConverter tree
     * methods.
     */
    @Override
    protected Object fromXMLTree(Object contentTree) throws Exception {
        return null;
    }

    @Override
    protected Object toXMLTree(Object object, Object tree) {
        return null;
    }

    /**
     * Walks the mixed descriptor item list and keeps servlets, security constraints and security
     * roles, ignoring other item kinds. Constraints are converted with this model, so their URL
     * patterns also land in its app-wide pattern set.
     */
    private InternalWebAppType convertJaxbToInternalWebAppType(WebAppType webAppType) {
        Set<String> roleNamesDeclaredByXml = new HashSet<String>();

        List items = webAppType.getDescriptionAndDisplayNameAndIcon();
        InternalWebAppType internalWebAppType = new InternalWebAppType();

        //list of any
        for (Object item : items) {
            // Each item is cast to JAXBElement and unwrapped, and the runtime type of the value
            // picks the branch.
            Object value = ((JAXBElement) item).getValue();
            if (value instanceof ServletType) {
                internalWebAppType.addServlet(getServlet((ServletType) value));
            } else if (value instanceof SecurityConstraintType) {
                internalWebAppType.addSecurityConstraint(makeInternalSecurityConstraintFromJaxb((SecurityConstraintType) value, internalWebAppType));
            } else if (value instanceof SecurityRoleType) {
                SecurityRoleType srt = (SecurityRoleType) value;
                RoleNameType rnt = srt.getRoleName();
                internalWebAppType.addRole(new RoleImpl(rnt.getValue()));
                roleNamesDeclaredByXml.add(rnt.getValue());
            }
        }
        // Roles known only from declaredRoleNames join after the descriptor pass, which keeps a
        // name declared in both places from being added twice.
        for (String roleName : declaredRoleNames) {
            if (!roleNamesDeclaredByXml.contains(roleName)) {
                internalWebAppType.addRole(new RoleImpl(roleName));
            }
        }

        // The caller's declaredRoleNames set grows by the descriptor's role names.
        for (String roleName : roleNamesDeclaredByXml) {
            declaredRoleNames.add(roleName);
        }

        return internalWebAppType;
    }

    /**
     * A constraint without auth-constraint keeps roles null and so stays unchecked, and listed
     * role names make it role-bound. transportGuarantee keeps its empty default when no
     * user-data-constraint is present.
     */
    private InternalSecurityConstraintType makeInternalSecurityConstraintFromJaxb(SecurityConstraintType securityConstraintType,
                                                                                  InternalWebAppType internalWebAppType) {
        InternalSecurityConstraintType internalSecurityConstraintType = new InternalSecurityConstraintType();

        AuthConstraintType act = securityConstraintType.getAuthConstraint();
        if (act != null) {
            List<RoleNameType> roles = act.getRoleName();
            if (roles != null && !roles.isEmpty()) {
                for (RoleNameType rnt: roles) {
                    internalSecurityConstraintType.addRole(new RoleImpl(rnt.getValue()));
                }
            } else {
                //an auth-constraint without role names leaves an empty role set, which excludes all access
                internalSecurityConstraintType.addRole(null);
            }
        }
        UserDataConstraintType udct = securityConstraintType.getUserDataConstraint();
        if (udct != null) {
            TransportGuaranteeType tgt = udct.getTransportGuarantee();
            internalSecurityConstraintType.transportGuarantee = tgt.getValue();
        }

        // Each web-resource-collection is converted on its own. Methods from different collections
        // that name the same pattern are merged later in getMethodsAndPatterns.
        for (WebResourceCollectionType wrct : securityConstraintType.getWebResourceCollection()) {
            InternalWebResourceCollectionType internalWebResourceCollectionType = getWebResourceCollection(wrct, internalWebAppType);
            internalSecurityConstraintType.addCollection(internalWebResourceCollectionType);
        }
        return internalSecurityConstraintType;
    }

    private InternalWebResourceCollectionType getWebResourceCollection (WebResourceCollectionType wrct,
                                                                        InternalWebAppType internalWebAppType) {
        // Each URL is registered both in the collection and in the app-wide pattern set that
        // qualified pattern names are computed against.
        Iterator urls = wrct.getUrlPattern().iterator();
        InternalWebResourceCollectionType internalWebResourceCollectionType = new InternalWebResourceCollectionType();
        while (urls.hasNext()) {
            UrlPatternType upt = (UrlPatternType) urls.next();
            String url = upt.getValue();
            //remove this pattern from annotationInfos if it is defined in xml
            if (annotationInfos != null && annotationInfos.containsKey(url)) {
                annotationInfos.remove(url);
            }
            // JACC uses ':' to separate a URL pattern from its qualifying patterns in a permission
            // name, so a literal colon is escaped before it enters a pattern. For example "/a:b"
            // becomes "/a&#58;b".
            String pattern = url.replace(":", "&#58;");
            URLPattern urlPattern = new URLPattern(pattern);
            internalWebResourceCollectionType.addPattern(urlPattern);
            internalWebAppType.addPattern(urlPattern);
        }

        // http-method is checked before http-method-omission. An omission list is stored as the
        // container from getInversedHttpMethodContainer, so omitting GET stores the inverse of
        // {GET} rather than GET itself. With neither list set, the collection keeps its initial
        // empty container.
        if (wrct.isSetHttpMethod()) {
            List<String> methods = wrct.getHttpMethod();
            HttpMethodContainer httpMethod = new HttpMethodContainer();
            for (String method : methods) {
                httpMethod.addMethod(method);
            }
            internalWebResourceCollectionType.addMethod(httpMethod);
        } else if (wrct.isSetHttpMethodOmission()) {
            List<String> methodOmissions = wrct.getHttpMethodOmission();
            HttpMethodContainer httpMethod = new HttpMethodContainer();
            for (String method : methodOmissions) {
                httpMethod.addMethod(method);
            }
            internalWebResourceCollectionType.addMethod(httpMethod.getInversedHttpMethodContainer());
        }
        return internalWebResourceCollectionType;
    }

    /**
     * Each programmatic entry registers its raw URL with the app and adds every constraint that
     * convertToInternalSecurityConstraints builds for it.
     */
    private InternalWebAppType processServletSecurityElement(InternalWebAppType internalWebAppType) throws ServiceException {
        if (servletSecurityElementMap != null) {
            Set<String> patterns = servletSecurityElementMap.keySet();
            for (String urlPattern : patterns) {
                internalWebAppType.addPattern(new URLPattern(urlPattern));
                ServletSecurityElement servletSecurityElement = servletSecurityElementMap.get(urlPattern);
                List<InternalSecurityConstraintType> scList = convertToInternalSecurityConstraints(servletSecurityElement, urlPattern);
                for (InternalSecurityConstraintType sc: scList) {
                    internalWebAppType.addSecurityConstraint(sc);
                }
            }
        }
        return internalWebAppType;
    }

    private InternalWebAppType processAnnotation(InternalWebAppType webType) throws ServiceException {
        if(annotationInfos != null) {
            Set urls = annotationInfos.keySet();
            for (Object url1 : urls) {
                String url = (String) url1;
                webType.addPattern(new URLPattern(url));
                WebSecurityAnnotationInfo info = annotationInfos.get(url);
                ServletSecurity securityAnnotation = info.getSecurityAnnotation();
                if (securityAnnotation != null) {
                    List<InternalSecurityConstraintType> scList = makeSecurityConstraintFromAnnotation(securityAnnotation, url);
                    for (InternalSecurityConstraintType sc: scList) {
                        webType.addSecurityConstraint(sc);
                    }
                }

            }
        }
        return webType;
    }

    /**
     * Builds constraints for one URL. Example: an element with method constraints for GET and POST
     * yields three constraints: a GET-only one and a POST-only one, each with its own roles, and a
     * catch-all whose collection holds the inverse of {GET,POST} and whose roles and transport
     * come from the element's own HttpConstraint.
     */
    private List<InternalSecurityConstraintType> convertToInternalSecurityConstraints(ServletSecurityElement securityElement, String url) throws ServiceException {
        List<InternalSecurityConstraintType> constraintList = new ArrayList<InternalSecurityConstraintType>();
        // Colons are escaped as in getWebResourceCollection, so every collection built here uses
        // the escaped form.
        URLPattern urlPattern = new URLPattern(url.replace(":", "&#58;"));
        HttpMethodContainer methods = new HttpMethodContainer();

        //Collect HTTP methods specified in the HttpMethodConstraint
        Collection<HttpMethodConstraintElement> httpMethodConstraints = securityElement.getHttpMethodConstraints();
        for (HttpMethodConstraintElement httpMethodConstraintElement: httpMethodConstraints) {
            InternalSecurityConstraintType httpMethodInternalSecurityConstraintType = new InternalSecurityConstraintType();
            addRolesAndTransportGuarantee(httpMethodConstraintElement, httpMethodInternalSecurityConstraintType, false);

            String methodName = httpMethodConstraintElement.getMethodName();
            // Names are checked in upper case, so "get" is accepted and stored as "GET". A name
            // that isLegitimate rejects aborts the whole conversion with a ServiceException.
            if(HttpMethodContainer.isLegitimate(methodName.toUpperCase())) {
                methodName = methodName.toUpperCase();
            } else {
                throw new ServiceException(JeusMessageBundles.getMessage(JeusMessage_Security_Exception._25, methodName));
            }
            // Every named method is collected so the catch-all constraint below can cover the
            // remaining ones.
            methods.addMethod(methodName);

            //Add a WebResourceCollectionType for the HTTP method.
            InternalWebResourceCollectionType methodCollection = new InternalWebResourceCollectionType();
            methodCollection.addPattern(urlPattern);
            // The per-method collection holds only this one method, so its roles apply to that
            // method alone.
            HttpMethodContainer httpMethod = new HttpMethodContainer(methodName);
            methodCollection.addMethod(httpMethod);

            httpMethodInternalSecurityConstraintType.addCollection(methodCollection);
            constraintList.add(httpMethodInternalSecurityConstraintType);
        }

        //Add a WebResourceCollectionType for the HTTP methods that are not specified in the HttpMethodConstraint
        //in case that the group of HttpMethodConstraints is empty, it represents all http methods
        InternalSecurityConstraintType allHttpMethodsInternalSecurityConstraintType = new InternalSecurityConstraintType();
        // Passing true marks the unspecified-methods constraint, the only case where
        // denyUncoveredHttpMethods can turn PERMIT with no roles into an excluding constraint.
        addRolesAndTransportGuarantee(securityElement, allHttpMethodsInternalSecurityConstraintType, true);

        InternalWebResourceCollectionType collection = new InternalWebResourceCollectionType();
        collection.addPattern(urlPattern);
        HttpMethodContainer inversedHttpMethodContainer = methods.getInversedHttpMethodContainer();
        // When the inverse is null, the collection keeps its default empty container.
        if (inversedHttpMethodContainer != null) {
            collection.addMethod(inversedHttpMethodContainer);
        }
        allHttpMethodsInternalSecurityConstraintType.addCollection(collection);
        constraintList.add(allHttpMethodsInternalSecurityConstraintType);

        return constraintList;
    }

    /**
     * With no roles, DENY adds null, which leaves an empty set and so an excluding constraint.
     * Otherwise roles stay null (unchecked) unless unspecifiedHttpMethods and
     * denyUncoveredHttpMethods are both true, which also leaves an empty set. Example: a catch-all
     * with PERMIT and no roles is unchecked by default and excluded when uncovered methods are
     * denied.
     */
    private void addRolesAndTransportGuarantee(HttpConstraintElement httpConstraintElement,
                                               InternalSecurityConstraintType internalSecurityConstraintType,
                                               boolean unspecifiedHttpMethods) {
        String[] rolesAllowed = httpConstraintElement.getRolesAllowed();
        if (rolesAllowed == null || rolesAllowed.length == 0) {
            ServletSecurity.EmptyRoleSemantic semantic = httpConstraintElement.getEmptyRoleSemantic();
            if (semantic == ServletSecurity.EmptyRoleSemantic.DENY) {
                internalSecurityConstraintType.addRole(null);
            } else if(unspecifiedHttpMethods) {
                if (denyUncoveredHttpMethods) {
                    internalSecurityConstraintType.addRole(null);
                }
            }
        } else {
            for (String role : rolesAllowed) {
                internalSecurityConstraintType.addRole(new RoleImpl(role));
            }
        }

        // The enum constant name, such as NONE or CONFIDENTIAL, becomes the transport key grouped
        // by getMethodsAndPatterns(3) and placed in WebUserDataPermission actions.
        ServletSecurity.TransportGuarantee transport = httpConstraintElement.getTransportGuarantee();
        internalSecurityConstraintType.transportGuarantee = transport.name();
    }

    /**
     * Annotations take the same path as programmatic elements by being wrapped in a
     * ServletSecurityElement.
     */
    private List<InternalSecurityConstraintType> makeSecurityConstraintFromAnnotation(ServletSecurity annotation, String url) throws ServiceException {
        return convertToInternalSecurityConstraints(new ServletSecurityElement(annotation), url);
    }

    /**
     * Copies the servlet name and each role ref. A ref without role-link keeps a null role, which
     * contructPermissionMapForWebApplication resolves by ref name against the declared roles.
     */
    private Servlet getServlet(ServletType st) {
        Iterator roleRefs = st.getSecurityRoleRef().iterator();
        Servlet servlet = new Servlet();
        servlet.servletName = st.getServletName().getValue();
        while (roleRefs.hasNext()) {
            SecurityRoleRefType srrt = (SecurityRoleRefType) roleRefs.next();
            SecurityRoleRef srr = new SecurityRoleRef();
            srr.refName = srrt.getRoleName().getValue();
            RoleNameType rnt = srrt.getRoleLink();
            if (rnt != null) {
                srr.role = new RoleImpl(rnt.getValue());
            }
            servlet.addSecurityRoleRef(srr);
        }
        return servlet;
    }

    /**
     * Builds the map in a fixed order: "*" expansion, role-ref permissions, then excluded, role,
     * unchecked and transport permissions from the grouped constraints, and last the patterns or
     * methods that no constraint covers. Expansion must come first because getMethodsAndPatterns
     * caches each table on its first call, and the role table keys on each constraint's role set.
     */
    private PermissionMap contructPermissionMapForWebApplication(InternalWebAppType webApp) {
        PermissionMap permissionMap = new PermissionMap();
        for (InternalSecurityConstraintType sc : webApp.internalSecurityConstraintTypes) {
            // A fresh iterator is passed for each constraint because expandRoles consumes the one
            // it gets.
            sc.expandRoles(webApp.roles.iterator());
        }
        // Each servlet starts with all declared roles. Each role-ref name removes its role, and every role
        // still left gets a ref permission named after itself. Removals apply to that servlet only.
        for (Servlet servlet : webApp.servlets) {
            // Example: roles {admin, user} and a ref "boss" linked to admin give (servlet, "boss")
            // mapped to admin, plus (servlet, "admin") and (servlet, "user") for the roles the ref
            // did not remove.
            HashSet rolesToAddTable = (HashSet) webApp.roles.clone();
            for (SecurityRoleRef srr : servlet.securityRoleRefs) {
                Role roleRef = new RoleImpl(srr.refName);
                if (srr.role != null) {
                    WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, srr.refName);
                    permissionMap.addPermission(perm, new Object[]{srr.role}, false, false);
                } else if (webApp.roles.contains(roleRef)) {
                    WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, srr.refName);
                    permissionMap.addPermission(perm, new Object[]{roleRef}, false, false);
                }
                rolesToAddTable.remove(roleRef);
            }

            for (Object roleObject: rolesToAddTable) {
                Role role = (Role) roleObject;
                WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, role.getName());
                permissionMap.addPermission(perm, new Object[]{role}, false, false);
            }
            // Every servlet also gets a ref permission named "**" mapped to a role named "**",
            // whatever its role refs.
            permissionMap.addPermission(new WebRoleRefPermission(servlet.servletName, "**"), new Role[]{new RoleImpl("**")}, false, false);
        }

        // Each declared role also gets a ref permission with an empty servlet name, mapped to
        // itself.
        for (Object roleObject: webApp.roles) {
            Role role = (Role) roleObject;
            WebRoleRefPermission perm = new WebRoleRefPermission("", role.getName());
            permissionMap.addPermission(perm, new Object[]{role}, false, false);
        }

        // Type 0 groups the constraints with an empty role set by pattern. Each pattern gets both
        // a resource and a user-data permission with its merged methods and no roles.
        Map excluded = webApp.getMethodsAndPatterns(0);
        for (Object patternKey : excluded.keySet()) {
            URLPattern pattern = (URLPattern) patternKey;
            Iterator allPatterns = webApp.patterns.iterator();
            String httpMethods = null;
            HttpMethodContainer httpMethodContainer = (HttpMethodContainer) excluded.get(pattern);
            if (httpMethodContainer != null) {
                httpMethods = httpMethodContainer.getHTTPMethods();
            }

            String qualification = pattern.getQualifiedPattern(allPatterns, httpMethods, true, true);
            WebResourcePermission webResourcePermission = new WebResourcePermission(qualification, httpMethods);
            permissionMap.addPermission(webResourcePermission, null, true, false);
            WebUserDataPermission webUserDataPermission = new WebUserDataPermission(qualification, httpMethods);
            permissionMap.addPermission(webUserDataPermission, null, true, false);
        }
        // Type 2 maps each role to its patterns and merged methods, and each role-pattern pair
        // becomes a WebResourcePermission bound to that role.
        Map checked = webApp.getMethodsAndPatterns(2);
        for (Object roleKey : checked.keySet()) {
            Role role = (Role) roleKey;
            Object pattMethValue = checked.get(role);
            if (pattMethValue != null) {
                Hashtable pattMeth = (Hashtable) pattMethValue;
                for (Iterator it1 = pattMeth.keySet().iterator(); it1.hasNext();) {
                    URLPattern pattern = (URLPattern) it1.next();
                    Iterator allPatterns = webApp.patterns.iterator();
                    String httpMethods = null;
                    Object methodsValue = pattMeth.get(pattern);
                    if (methodsValue != null) {
                        httpMethods = ((HttpMethodContainer) methodsValue).getHTTPMethods();
                    }

                    String qualification = pattern.getQualifiedPattern(allPatterns, httpMethods, true, false);
                    WebResourcePermission perm = new WebResourcePermission(qualification, httpMethods);
                    permissionMap.addPermission(perm, new Object[]{role}, false, false);
                }
            }
        }

        // Type 1 covers constraints without auth-constraint. Their patterns get
        // WebResourcePermissions with no roles and the fourth flag set, as the transport loop
        // below also does.
        Map unchecked = webApp.getMethodsAndPatterns(1);
        for (Object patternKey : unchecked.keySet()) {
            URLPattern pattern = (URLPattern) patternKey;
            Iterator allPatterns = webApp.patterns.iterator();
            String httpMethods = null;
            Object methodsValue = unchecked.get(pattern);
            if (methodsValue != null) {
                httpMethods = ((HttpMethodContainer) methodsValue).getHTTPMethods();
            }

            String qualification = pattern.getQualifiedPattern(allPatterns, httpMethods, true, false);
            WebResourcePermission perm = new WebResourcePermission(qualification, httpMethods);
            permissionMap.addPermission(perm, null, false, true);
        }

        // Type 3 groups role and unchecked constraints by transport guarantee, so excluded
        // constraints add no user-data permission here.
        Map transportTable = webApp.getMethodsAndPatterns(3);
        for (Object transportKey : transportTable.keySet()) {
            String transport = (String) transportKey;
            Object pattMethValue = transportTable.get(transport);
            if (pattMethValue != null) {
                Hashtable pattMeth = (Hashtable) pattMethValue;
                for (Iterator it1 = pattMeth.keySet().iterator(); it1.hasNext();) {
                    URLPattern pattern = (URLPattern) it1.next();
                    Iterator allPatterns = webApp.patterns.iterator();
                    String httpMethods = null;
                    Object methodsValue = pattMeth.get(pattern);
                    if (methodsValue != null) {
                        httpMethods = ((HttpMethodContainer) methodsValue).getHTTPMethods();
                    }

                    // Example: methods "GET,POST" with CONFIDENTIAL give "GET,POST:CONFIDENTIAL".
                    // The same methods with NONE or no guarantee give "GET,POST", CONFIDENTIAL
                    // with null methods gives "CONFIDENTIAL", and no guarantee with null methods
                    // gives null.
                    String actions;
                    if (transport.isEmpty() && httpMethods == null) {
                        actions = null;
                    } else if (transport.isEmpty() || transport.equals("NONE")) {
                        actions = httpMethods;
                    } else if (httpMethods == null) {
                        actions = transport;
                    } else {
                        actions = httpMethods + ":" + transport;
                    }
                    String qualification = pattern.getQualifiedPattern(allPatterns, actions, false, true);
                    WebUserDataPermission perm = new WebUserDataPermission(qualification, actions);
                    permissionMap.addPermission(perm, null, false, true);
                }
            }
        }

        // Type 4 merges the methods of every constraint per pattern, giving the methods that some
        // constraint covers.
        Map allSecurityConstraints = webApp.getMethodsAndPatterns(4);
        Map<URLPattern, String> uncoveredHttpMethodsMap = new HashMap<URLPattern, String>();
        // A pattern records the inverse of its covered methods, for exclusion in the final loop,
        // only when denyUncoveredHttpMethods is set.
        if (denyUncoveredHttpMethods) {
            for (URLPattern urlPattern : webApp.patterns) {
                HttpMethodContainer httpMethodContainer = (HttpMethodContainer) allSecurityConstraints.get(urlPattern);
                if (httpMethodContainer != null) {
                    String allHttpMethods = httpMethodContainer.getHTTPMethods();
                    //null means all methods are covered, so there is nothing uncovered
                    if(allHttpMethods != null) {
                        HttpMethodContainer inversedHttpMethodContainer = httpMethodContainer.getInversedHttpMethodContainer();
                        if (inversedHttpMethodContainer != null) {
                            String uncoveredHttpMethods = inversedHttpMethodContainer.getHTTPMethods();
                            if (uncoveredHttpMethods != null) {
                                uncoveredHttpMethodsMap.put(urlPattern, uncoveredHttpMethods);
                            }
                        }
                    }
                }
            }
        }

        // The default pattern "/" is added so it always gets a permission in the loop below, even
        // when no constraint names it.
        webApp.addPattern(new URLPattern("/"));
        for (URLPattern pattern: webApp.patterns) {
            Iterator allPatternsInternal = webApp.patterns.iterator();
            HttpMethodContainer httpMethodContainer = (HttpMethodContainer) allSecurityConstraints.get(pattern);
            String httpMethods = null;
            HttpMethodContainer inverse = null;
            // A pattern that no constraint names keeps null methods and a null inverse, so it gets
            // unchecked permissions with null actions. A constrained pattern whose inverse is null
            // is skipped with no unchecked permission.
            if (httpMethodContainer != null) {
                inverse = httpMethodContainer.getInversedHttpMethodContainer();
                if (inverse != null) {
                    httpMethods = httpMethodContainer.getInverseHTTPMethods();
                } else {
                    continue;
                }
            }
            String qualification = pattern.getQualifiedPattern(allPatternsInternal);
            try {
                // Failures while updating unchecked permissions are swallowed, so the
                // uncovered-method exclusion below still runs for this pattern.
                updateWebUncheckedPermission(qualification, inverse, httpMethods, permissionMap);
            } catch (Exception e) {
                //do nothing
            }
            String uncoveredHttpMethods = uncoveredHttpMethodsMap.get(pattern);
            // Methods left uncovered under denyUncoveredHttpMethods become excluded resource and
            // user-data permissions under the same qualified name.
            if (uncoveredHttpMethods != null) {
                WebResourcePermission webResourcePermission = new WebResourcePermission(qualification, uncoveredHttpMethods);
                permissionMap.addPermission(webResourcePermission, null, true, false);
                WebUserDataPermission webUserDataPermission = new WebUserDataPermission(qualification, uncoveredHttpMethods);
                permissionMap.addPermission(webUserDataPermission, null, true, false);
            }
        }

        return permissionMap;
    }

    /**
     * Reads the map's current unchecked set and then widens or adds the entries for one qualified
     * pattern.
     */
    private void updateWebUncheckedPermission(String qualification, HttpMethodContainer inverse, String httpMethods,
                                     PermissionMap permissionMap) {
        Set<Permission> permissions = permissionMap.getUncheckedPermissionsSet();
        checkWebImplies(permissions, qualification, inverse, httpMethods, permissionMap);
    }

    /**
     * For each unchecked permission with exactly this name and no transport part, the uncovered
     * methods are merged with that permission's methods. Once the result reaches MAX_METHOD_SIZE,
     * the entry is replaced by one with null actions. If no entry of a kind was replaced, a new
     * one with httpMethods is added for that kind, so a pattern can end up holding both the old
     * entry and the new one.
     */
    private void checkWebImplies(Set<Permission> permissions, String qualification, HttpMethodContainer inverse, String httpMethods, PermissionMap permissionMap) {
        if(permissions == null) {
            return;
        }
        Iterator<Permission> iter = permissions.iterator();
        boolean isUpdateWebUserDataPermission = false;
        boolean isUpdateWebResourcePermission = false;
        while (iter.hasNext()){
            Object obj = iter.next();
            if (obj instanceof WebUserDataPermission) {
                WebUserDataPermission webUserPerm = (WebUserDataPermission) obj;
                if(webUserPerm.getName().equals(qualification)) {
                    String action = webUserPerm.getActions();
                    // The indexOf > 0 check skips actions with a method list before a colon, such
                    // as "GET:CONFIDENTIAL", while an action that starts with a colon is not
                    // skipped.
                    if (action != null && action.indexOf(":") > 0) {
                        continue;
                    }
                    HttpMethodContainer methods = inverse.merge(new HttpMethodContainer(webUserPerm));
                    if (methods.size() >= HttpMethodContainer.MAX_METHOD_SIZE) {
                        WebUserDataPermission perm2 = new WebUserDataPermission(qualification, null);
                        permissionMap.removeUncheckedPermission(webUserPerm);
                        permissionMap.addUncheckedPermission(perm2);
                        isUpdateWebUserDataPermission = true;
                    }
                }
            }else if(obj instanceof WebResourcePermission){
                WebResourcePermission webResourcePerm = (WebResourcePermission) obj;
                if(webResourcePerm.getName().equals(qualification)) {
                    String action = webResourcePerm.getActions();
                    if (action != null && action.indexOf(":") > 0) {
                        continue;
                    }
                    HttpMethodContainer methods = inverse.merge(new HttpMethodContainer(webResourcePerm));
                    if (methods.size() >= HttpMethodContainer.MAX_METHOD_SIZE) {
                        WebResourcePermission perm1 = new WebResourcePermission(qualification, (String) null);
                        permissionMap.removeUncheckedPermission(webResourcePerm);
                        permissionMap.addUncheckedPermission(perm1);
                        isUpdateWebResourcePermission = true;
                    }
                }
            }
        }

        if (isUpdateWebResourcePermission == false) {
            WebResourcePermission perm1 = new WebResourcePermission(qualification, httpMethods);
            permissionMap.addUncheckedPermission(perm1);
        }
        if (isUpdateWebUserDataPermission == false) {
            WebUserDataPermission perm2 = new WebUserDataPermission(qualification, httpMethods);
            permissionMap.addUncheckedPermission(perm2);
        }
    }

    /**
     * Models the whole application. Its sets hold servlets, constraints, declared roles and every
     * URL pattern seen. cache holds one grouped table per type code, so constraints added after a
     * table is built are not reflected in it.
     */
    private class InternalWebAppType {
        private final HashSet<Servlet> servlets = new HashSet<Servlet>();
        private final HashSet<InternalSecurityConstraintType> internalSecurityConstraintTypes = new HashSet<InternalSecurityConstraintType>();
        private final HashSet<Role> roles = new HashSet<Role>();
        private final HashSet<URLPattern> patterns = new HashSet<URLPattern>();
        private final HashMap<Integer, Map> cache = new HashMap<Integer, Map>();

        private void addServlet(Servlet servlet) {
            if (servlet != null) {
                servlets.add(servlet);
            }
        }

        private void addPattern(URLPattern pattern) {
            if (pattern != null) {
                patterns.add(pattern);
            }
        }

        private void addSecurityConstraint(InternalSecurityConstraintType sc) {
            if (sc != null) {
                internalSecurityConstraintTypes.add(sc);
            }
        }

        private void addRole(Role role) {
            if (role != null) {
                roles.add(role);
            }
        }

        /**
         * Type codes: 0 excluded, 1 unchecked, 2 role, 3 role or unchecked, 4 all. Any other code
         * yields an empty list.
         */
        private Iterator<InternalSecurityConstraintType> getSecurityConstraints(int type) {
            Iterator<InternalSecurityConstraintType> iter = internalSecurityConstraintTypes.iterator();
            ArrayList<InternalSecurityConstraintType> list = new ArrayList<InternalSecurityConstraintType>();
            while (iter.hasNext()) {
                InternalSecurityConstraintType sc = iter.next();
                switch (type) {
                    case 0:
                        if (sc.isExcludingAuthConstraint()) {
                            list.add(sc);
                        }
                        break;
                    case 1:
                        if (sc.isUncheckedAuthConstraint()) {
                            list.add(sc);
                        }
                        break;
                    case 2:
                        if (sc.isRoleAuthConstraint()) {
                            list.add(sc);
                        }
                        break;
                    case 3:
                        if (sc.isRoleAuthConstraint() || sc.isUncheckedAuthConstraint()) {
                            list.add(sc);
                        }
                        break;
                    case 4:
                        list.add(sc);
                        break;
                }

            }
            return list.iterator();
        }

        /**
         * The result shape depends on the type: 2 maps a role to a table of pattern to methods, 3
         * maps a transport string to a table of pattern to methods, and 0, 1 and 4 map a pattern
         * to methods. Methods from several collections naming one pattern are merged into the
         * first container stored for it.
         */
        private Map getMethodsAndPatterns(int type) {
            Map cachedTable = cache.get(type);
            if (cachedTable != null) {
                return cachedTable;
            }

            Iterator<InternalSecurityConstraintType> internalSecurityConstraintTypeIterator =
                    getSecurityConstraints(type);
            Hashtable ht = new Hashtable();
            if (internalSecurityConstraintTypeIterator != null) {
                while (internalSecurityConstraintTypeIterator.hasNext()) {
                    InternalSecurityConstraintType internalSecurityConstraintType =
                            internalSecurityConstraintTypeIterator.next();
                    if (internalSecurityConstraintType.collections == null) {
                        continue;
                    }
                    for (InternalWebResourceCollectionType wrc : internalSecurityConstraintType.collections) {
                        if (wrc.patterns == null) {
                            continue;
                        }

                        HttpMethodContainer httpMethods = wrc.methods;
                        for (URLPattern up : wrc.patterns) {
                            // A role constraint lists each pattern under every role it grants, so
                            // a pattern shared by two roles appears in both role tables.
                            if (type == 2) {
                                if (internalSecurityConstraintType.roles == null) {
                                    continue;
                                }
                                for (Role role : internalSecurityConstraintType.roles) {
                                    Object o = ht.get(role);
                                    if (o == null) {
                                        Hashtable pattMetHT = new Hashtable();
                                        ht.put(role, pattMetHT);
                                        pattMetHT.put(up, new HttpMethodContainer(httpMethods));
                                    } else {
                                        Hashtable pattMetHT = (Hashtable) o;
                                        Object o2 = pattMetHT.get(up);
                                        if (o2 == null) {
                                            pattMetHT.put(up, new HttpMethodContainer(httpMethods));
                                        } else {
                                            HttpMethodContainer ms = (HttpMethodContainer) o2;
                                            ms.merge(httpMethods);
                                        }
                                    }
                                }
                            } else if (type == 3) {
                                String transport = internalSecurityConstraintType.transportGuarantee;
                                Object o = ht.get(transport);
                                if (o == null) {
                                    Hashtable pattMetHT = new Hashtable();
                                    ht.put(transport, pattMetHT);
                                    pattMetHT.put(up, new HttpMethodContainer(httpMethods));
                                } else {
                                    Hashtable pattMetHT = (Hashtable) o;
                                    Object o2 = pattMetHT.get(up);
                                    if (o2 == null) {
                                        pattMetHT.put(up, new HttpMethodContainer(httpMethods));
                                    } else {
                                        HttpMethodContainer ms = (HttpMethodContainer) o2;
                                        ms.merge(httpMethods);
                                    }
                                }
                            } else {
                                Object o = ht.get(up);
                                if (o == null) {
                                    ht.put(up, new HttpMethodContainer(httpMethods));
                                } else {
                                    HttpMethodContainer ms = (HttpMethodContainer) o;
                                    ms.merge(httpMethods);
                                }
                            }
                        }
                    }
                }
            }

            cache.put(type, ht);
            return ht;
        }

    }

    /**
     * Holds a servlet name with the role refs read from its descriptor entry.
     */
    private class Servlet {
        private String servletName;
        private Set<SecurityRoleRef> securityRoleRefs = new HashSet<SecurityRoleRef>();

        private void addSecurityRoleRef(SecurityRoleRef ref) {
            if (securityRoleRefs == null) {
                securityRoleRefs = new HashSet<SecurityRoleRef>();
            }
            if (ref != null) {
                securityRoleRefs.add(ref);
            }
        }
    }

    /**
     * refName comes from the ref's role-name, and role is the linked role, or null when the ref
     * has no role-link.
     */
    private class SecurityRoleRef {
        private String refName;
        private Role role;
    }

    /**
     * roles encodes the constraint kind: null means unchecked, empty means excluded, and a
     * non-empty set lists the allowed roles. addRole(null) creates the empty set without adding to
     * it, which is how excluding constraints are made.
     */
    private class InternalSecurityConstraintType {
        private HashSet<Role> roles;
        private HashSet<InternalWebResourceCollectionType> collections;
        private String transportGuarantee = "";

        private void addRole(Role role) {
            if (roles == null) {
                roles = new HashSet<Role>();
            }
            if (role != null) {
                roles.add(role);
            }
        }

        private void addCollection(InternalWebResourceCollectionType collection) {
            if (collections == null) {
                collections = new HashSet<InternalWebResourceCollectionType>();
            }
            collections.add(collection);
        }

        private boolean isExcludingAuthConstraint() {
            return (roles != null && roles.size() == 0);
        }

        private boolean isRoleAuthConstraint() {
            return roles != null && roles.size() > 0;
        }

        private boolean isUncheckedAuthConstraint() {
            return roles == null;
        }

        /**
         * Replaces a "*" role with every role from the iterator and stops after the first "*"
         * found. A constraint whose only role is "*" ends up with an empty set, and so becomes
         * excluding, when the app declares no roles.
         */
        private void expandRoles(Iterator allRoles) {
            if (roles == null) {
                return;
            }

            for (Iterator iter = roles.iterator(); iter.hasNext();) {
                Role role = (Role) iter.next();
                if (role.getName().equals("*")) {
                    while (allRoles.hasNext()) {
                        Role innerRole = (Role) allRoles.next();
                        addRole(innerRole);
                    }

                    // The loop returns right after the set changes, so the iterator over roles is
                    // not advanced again.
                    roles.remove(role);
                    return;
                }
            }
        }
    }

    /**
     * methods starts as an empty container and each addMethod merges into it, so a collection's
     * methods are the union of everything added.
     */
    private class InternalWebResourceCollectionType {
        private HashSet<URLPattern> patterns;
        private final HttpMethodContainer methods = new HttpMethodContainer();

        private void addPattern(URLPattern pattern) {
            if (patterns == null) {
                patterns = new HashSet<URLPattern>();
            }
            patterns.add(pattern);
        }

        private void addMethod(HttpMethodContainer method) {
            methods.merge(method);
        }
    }
}
