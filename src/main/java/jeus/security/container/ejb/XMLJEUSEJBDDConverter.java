/*
 * Builds a PermissionMap from the role-permission entries in the module info of a JEUS EJB
 * deployment descriptor. Each entry becomes one permission, by default of the JEUS role permission
 * class, built from its role and actions. That permission is granted to the entry's principals,
 * and the excluded and unchecked flags are set by the presence of marker elements. toXMLTree
 * returns null, so conversion is one-way.
 */
package jeus.security.container.ejb;

import java.security.Permission;
import java.util.Iterator;
import java.util.List;

import jeus.security.base.PermissionMap;
import jeus.security.resource.PrincipalImpl;
import jeus.security.util.PermissionMaker;
import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.EjbModuleInfoType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.RolePermissionType;

/**
 * Converts a JEUS EJB deployment descriptor into a jeus.security.base.PermissionMap.
 */
public class XMLJEUSEJBDDConverter extends XMLConverter {
	public XMLJEUSEJBDDConverter() throws Exception {
		super("jeus.xml.binding.jeusDD");
	}
	
	@Override
	protected Object fromXMLTree(Object contentTree) throws Exception{
		JeusEjbDdType dd = (JeusEjbDdType)contentTree;
		EjbModuleInfoType modInfo = dd.getModuleInfo();
		return getRolePermissionsPC(modInfo);
	}
	
	private PermissionMap getRolePermissionsPC(EjbModuleInfoType contentTree) throws Exception{
		Iterator rps = (contentTree).getRolePermission().iterator();  
		PermissionMap pc = new PermissionMap();
		while(rps.hasNext()){
			RolePermissionType rpt = (RolePermissionType)rps.next();
			String className = 
				rpt.getClassname() == null ? "jeus.security.resource.RolePermission" : rpt.getClassname();
			String role = rpt.getRole();
			String actions = rpt.getActions();
			Object ex = rpt.getExcluded();
			Object un = rpt.getUnchecked();
			Permission p = PermissionMaker.makePermission(className, role, actions);
			boolean excluded = false;
			boolean unchecked = false;
			// The flags depend only on whether the excluded and unchecked elements exist, not on
			// their content.
			if(ex != null) {
				excluded = true;
			}
			if(un != null) {
				unchecked = true;
			}
			List princeList = rpt.getPrincipal();
			// The array is sized to the principal list and filled in order. Unlike
			// ApplicationSecurity.addPolicy, duplicate names are kept.
			Object[] ps = new Object[princeList.size()];
			Iterator principals = princeList.iterator();
			String pp;
			int i = 0;
			while(principals.hasNext()){
				pp = (String)principals.next();
				ps[i++] = new PrincipalImpl(pp);
			}
			// One permission is added per role-permission entry, in descriptor order.
			pc.addPermission(p,ps,excluded,unchecked);
		}
		return pc;
	}

    @Override
    protected Object toXMLTree(Object object, Object tree) {
        return null;
    }
}
