/*
 * Turns a parsed standard ejb-jar deployment descriptor into a PermissionMap of JACC EJB
 * permissions. fromXMLTree merges two maps. One holds method permissions from the assembly
 * descriptor: role-granted, unchecked or excluded. The other holds role-reference permissions
 * built from each bean's security-role-ref entries. getEJBMethodPermission and
 * makeEJBMethodSpecString assemble each method permission's "name,interface,params" spec string.
 * toXMLTree returns null, so conversion only goes from XML to permissions.
 */
package jeus.security.container.ejb;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;

import jeus.security.base.PermissionMap;
import jeus.security.resource.RoleImpl;
import jeus.security.util.JACCUtil;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.AssemblyDescriptorType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EjbNameType;
import jeus.xml.binding.j2ee.EmptyType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.MethodIntfType;
import jeus.xml.binding.j2ee.MethodNameType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.MethodPermissionType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.SessionBeanType;

/**
 * Converts a j2ee ejb-jar.xml file into a jeus.security.base.PermissionMap.
 */
public class XMLJ2EEEJBDDConverter extends XMLConverter {
    public XMLJ2EEEJBDDConverter() throws Exception {
        super("jeus.xml.binding.j2ee");
    }

    @Override
    protected Object fromXMLTree(Object contentTree) throws Exception {
        // A null tree yields an empty map. Otherwise the result is whatever PermissionMap.add
        // returns for the method map combined with the role-reference map.
        EjbJarType dd = (EjbJarType) contentTree;
        PermissionMap pc = null;
        if (dd != null) {
            AssemblyDescriptorType modInfo = dd.getAssemblyDescriptor();
            pc = getMethodPermissionsPC(modInfo);
            PermissionMap pc2 = getRoleRefPermissionsPC(dd);
            return pc.add(pc2);
        } else {
            pc = new PermissionMap();
            return pc;
        }
    }

    private PermissionMap getMethodPermissionsPC(AssemblyDescriptorType modInfo)
            throws Exception {
        PermissionMap result = new PermissionMap();
        // A descriptor without an assembly-descriptor has no method permissions, so an empty map
        // is returned.
        if (modInfo == null) {
            return result;
        }
        for (MethodPermissionType mp : modInfo.getMethodPermission()) {
            List rs0 = mp.getRoleName();
            EmptyType unchecked = mp.getUnchecked();
            // Each method listed in a method-permission element gets its own permission, granted
            // to every role named in that element.
            for (MethodType m : mp.getMethod()) {
                EJBMethodPermission perm = getEJBMethodPermission(m);
                Iterator rs = rs0.iterator();
                // The array is sized to the role-name list and filled in order. An element that
                // lists no roles, as an unchecked one may, gives an empty array.
                Object[] rolesArray = new Object[rs0.size()];
                boolean unchk = false;
                
                int i = 0;

                while (rs.hasNext()) {
                    RoleNameType rnt = (RoleNameType) rs.next();
                    rolesArray[i++] = new RoleImpl(rnt.getValue());
                }
                
                // Unchecked is a marker element, so its presence alone marks every method in this
                // element as unchecked.
                if (unchecked != null) {
                    unchk = true;
                }

                result.methodPermissionFromXML(m.getEjbName().getValue(), m.getMethodName().getValue());

                // The exclude flag is always false here. Exclusions come only from the
                // exclude-list below.
                result.addPermission(perm, rolesArray, false, unchk);	// NO exclude list here....
            }
        }

        // Now deal with excluded mthods
        if (modInfo.getExcludeList() != null) {
            for (MethodType m : modInfo.getExcludeList().getMethod()) {
                EJBMethodPermission perm = getEJBMethodPermission(m);

                result.methodPermissionFromXML(m.getEjbName().getValue(), m.getMethodName().getValue());

                // Excluded methods are added with no roles, the exclude flag true and the
                // unchecked flag false.
                result.addPermission(perm, null, true, false);
            }
        }
        return result;
    }

    /**
     * get all tags on ejb security-role-ref tag ejb>session
     */
    private PermissionMap getRoleRefPermissionsPC(EjbJarType jar) {
        PermissionMap result = new PermissionMap();
        if (jar != null) {
            if (jar.getEnterpriseBeans() != null) {
                // Session, entity and message-driven beans are handled alike. Any other entry type
                // is skipped by the continue below.
                for (Serializable o : jar.getEnterpriseBeans()
                        .getSessionOrEntityOrMessageDriven()) {
                    Iterator securityRoleRefs;
                    String ejbName;
                    
                    if (o instanceof SessionBeanType) {
                        SessionBeanType sbt = (SessionBeanType) o;
                        securityRoleRefs = sbt.getSecurityRoleRef().iterator();
                        ejbName = sbt.getEjbName().getValue();
                    } else if (o instanceof EntityBeanType) {
                        EntityBeanType ebt = (EntityBeanType) o;
                        securityRoleRefs = ebt.getSecurityRoleRef().iterator();
                        ejbName = ebt.getEjbName().getValue();
                    } else if (o instanceof MessageDrivenBeanType) {
                        MessageDrivenBeanType messageDrivenBeanType = (MessageDrivenBeanType) o;
                        securityRoleRefs = messageDrivenBeanType.getSecurityRoleRef().iterator();
                        ejbName = messageDrivenBeanType.getEjbName().getValue();
                    } else {
                        continue;
                    }
                    
                    while (securityRoleRefs.hasNext()) {
                        SecurityRoleRefType srrt = (SecurityRoleRefType) securityRoleRefs.next();
                        String roleName = srrt.getRoleName().getValue();
                        RoleNameType roleLink = srrt.getRoleLink();
                        
                        // A role reference without a role-link stops the whole conversion with a
                        // JeusRuntimeException that names the referenced role.
                        if (roleLink == null) {
                            throw new JeusRuntimeException(
                                            ErrorMsgManager
                                                    .getErrorStringMessage(
                                                            JeusMessage_Security_Exception._18,
                                                            roleName));
                        }
                        
                        // Example: bean "Payroll" with role-name "mgr" linked to "manager". This
                        // yields ("Payroll","mgr") and ("Payroll","manager") granted to role
                        // manager, and ("Payroll","**") granted to role "**".
                        EJBRoleRefPermission perm = new EJBRoleRefPermission(
                                ejbName, roleName);
                        
                        result.updateCheckedPermission(perm, new RoleImpl(
                                roleLink.getValue()));
                        
                        // also grant role-ref permissions for the linked role and the "**" role
                        result.updateCheckedPermission(new EJBRoleRefPermission(ejbName, roleLink.getValue()), new RoleImpl(roleLink.getValue()));
                        result.updateCheckedPermission(new EJBRoleRefPermission(ejbName, "**"), new RoleImpl("**"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Interface, name and params are optional and stay null when absent, but the ejb-name is read
     * unconditionally. A present but empty params element gives a zero-length array, which the
     * spec builder treats differently from null.
     */
    private EJBMethodPermission getEJBMethodPermission(MethodType m) {
        EjbNameType ejbN = m.getEjbName();
        MethodIntfType methodI = m.getMethodIntf();
        MethodNameType methodN = m.getMethodName();
        MethodParamsType methodP = m.getMethodParams();

        String ejbName = ejbN.getValue();
        String methodIntf = null;
        if (methodI != null) {
            methodIntf = methodI.getValue();
        }
        String methodName = null;
        if (methodN != null) {
            methodName = methodN.getValue();
        }
        String[] methodParams = null;
        if (methodP != null) {
            Vector<String> v = new Vector<String>();
            for (JavaTypeType jtt : methodP.getMethodParam()) {
                v.add(jtt.getValue());
            }
            methodParams = v.toArray(new String[v.size()]);
        }
        return new EJBMethodPermission(ejbName, makeEJBMethodSpecString(
                methodName, methodIntf, methodParams));
    }

    /**
     * Up to order <tt>methodName,home,methodParam<i>,...</i></tt> are specified,
     * non-specified order can't be null;
     * if null is set because only home can be set,
     * in this case result can be <tt>,home,...</tt>
     *
     * @param methodName   in tag ejb>method-name
     * @param methodIntf   in tag ejb>method-intf
     * @param methodParams in tag ejb>method-params
     * @return String does NOT include ejb name.
     * @see javax.security.jacc.EJBMethodPermission#EJBMethodPermission(String, String)
     */
    public static String makeEJBMethodSpecString(String methodName,
                                                 String methodIntf, String[] methodParams) {
        // Worked traces: ("getX","Home",{"int"}) gives "getX,Home,int". ("getX","Home",{}) gives
        // "getX,Home,". ("getX",null,{}) gives "getX,,". ("*",null,null) gives "" and so null.
        StringBuilder builder = new StringBuilder("");
        
        if (methodName != null) {
            // A "*" method name becomes empty, leaving the name position blank while the interface
            // and params are still appended.
            if (methodName.equals("*")) {
                methodName = "";
            }
            builder.append(methodName);
        }
        
        if (methodIntf != null) {
            builder.append(",").append(methodIntf);
        } else if (JACCUtil.isRunningJACCCTS()) {
            // according to JACC 1.1 permission testing, 
            // if method intf is not specific then
            // assume it as Remote interface.
            methodIntf = "Remote";
            builder.append(",").append(methodIntf);
        }
        
        if (methodParams != null) {
            // With no interface, an extra comma keeps the params in the third position of the
            // spec.
            if (methodIntf == null) {
                builder.append(",");
            }
            // A zero-length params array appends one comma, marking an explicit no-argument method
            // as opposed to unspecified params.
            if (methodParams.length == 0) {
                builder.append(",");
            } else {
                for (String p : methodParams) {
                    builder.append(",").append(p);
                }
            }
        }

        String result = builder.toString();

        // An empty spec becomes null, which the EJBMethodPermission constructor reads as every
        // method of the bean.
        return result.equals("") ? null : result;
    }

    @Override
    protected Object toXMLTree(Object object, Object tree) {
        return null;
    }

}
