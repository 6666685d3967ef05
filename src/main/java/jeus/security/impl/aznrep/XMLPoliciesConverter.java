/*
 * Converts between the XML binding tree for security policies and Policy objects, in both
 * directions. fromXMLTree reads the tree's single PolicyType into one Policy: a role permission
 * map plus one resource permission map per context id. It returns that Policy inside a one-element
 * array. toXMLTree walks Policy objects back into PolicyType elements through addToTree, addRolePC
 * and addResourcePC. The excluded and unchecked flags are written as empty elements and read back
 * by checking those elements for null, so both directions must keep that convention.
 */
package jeus.security.impl.aznrep;

import java.security.Permission;
import java.security.Principal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.Role;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.util.PermissionMaker;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.jeusDD.PolicyType;
import jeus.xml.binding.jeusDD.ResourcePermissionType;
import jeus.xml.binding.jeusDD.ResourcePermissionsType;
import jeus.xml.binding.jeusDD.RolePermissionType;
import jeus.xml.binding.jeusDD.RolePermissionsType;

public class XMLPoliciesConverter extends XMLConverter {
	
	/**
	 * Shared factory for every element built in toXMLTree and its helpers.
	 */
	private ObjectFactory of = new ObjectFactory();
	
	public XMLPoliciesConverter() throws Exception {
		super("jeus.xml.binding.jeusDD");
	}
	
	protected Object fromXMLTree(Object contentTree) 
			throws Exception {
		Vector<Policy> v = new Vector<Policy>();
		
		PoliciesType pt = (PoliciesType)contentTree;
		PolicyType policy = pt.getPolicy();
		
		Policy dpc = new Policy();
		
		RolePermissionsType rpt = policy.getRolePermissions();
		
		// Without a role-permissions element the role policy is left as the new Policy creates it.
		if(rpt != null) dpc.getRolePolicy().add(getRolePermissionsPC(rpt));
		
		ResourcePermissionsType resPerms;
		for(Object obj : policy.getResourcePermissions()){
			resPerms = (ResourcePermissionsType)obj;
			String id = resPerms.getContextId();
			
			// A missing or empty context id is filed under "default", so such entries merge with
			// any explicit "default" context.
			if(id == null || id.equals("")) id = "default";
			
			dpc.getResourcePolicy(id, true).add(getResourcePermissionsPC(resPerms));
		}
		
		v.add(dpc);
		
		if(v.size() == 0){
			throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._68));
		}
		
		return v.toArray(new Policy[v.size()]);
	}
	
	/**
	 * Builds one map from role-permission entries, defaulting the permission class to
	 * RolePermission; the role name becomes the permission name.
	 */
	private PermissionMap getRolePermissionsPC(RolePermissionsType rpst)
		    throws Exception {
		Iterator rps = rpst.getRolePermission().iterator();
		PermissionMap pc = new PermissionMap();
		
		while (rps.hasNext()) {
			RolePermissionType rpt = (RolePermissionType)rps.next();
			
			String className = rpt.getClassname();
			
			if(className == null || className.equals(""))
				className = "jeus.security.resource.RolePermission";
			
			String role = rpt.getRole();
			String actions = rpt.getActions();
			Permission p = PermissionMaker.makePermission(className, role, actions);
			
			Object ex = rpt.getExcluded();
			Object un = rpt.getUnchecked();
			
			boolean excluded = false;
			boolean unchecked = false;
			
			// The excluded and unchecked elements carry no value; their mere presence sets the
			// flag.
			if(ex != null) {
				excluded = true;
			}
			
			if(un != null) {
				unchecked = true;
			}
			
			int i = 0;
			String pp;
			List principals = rpt.getPrincipal();
			Object[] princes = new Object[principals.size()];
			for(Object principal:principals){
				pp = (String)principal;
				princes[i++] = new PrincipalImpl(pp);
				// A principal named anonymous in any case marks the permission unchecked and ends
				// the loop. For principals [a, Anonymous, b], princes becomes [a, Anonymous,
				// null], so later array slots can stay null.
				if(pp.equalsIgnoreCase("anonymous")){
					unchecked = true;
					break;
				}
			}
			
			pc.addPermission(p, princes, excluded, unchecked);
		}
		
		return pc;
	}
	
    /**
     * Mirrors getRolePermissionsPC for resources, with ResourcePermission as the default class.
     * Owners are wrapped as RoleImpl and no name is treated specially.
     */
    private PermissionMap getResourcePermissionsPC(ResourcePermissionsType rpst)
		    throws Exception {
		Iterator rps = rpst.getResourcePermission().iterator();
		PermissionMap pc = new PermissionMap();
		
		while (rps.hasNext()) {
			ResourcePermissionType rpt = (ResourcePermissionType)rps.next();
			
			String className = rpt.getClassname();
			
			if(className == null || className.equals(""))
				className = "jeus.security.resource.ResourcePermission";
			
			String resource = rpt.getResource();
			String actions = rpt.getActions();
			Permission p = PermissionMaker.makePermission(className, resource, actions);
			
			Object ex = rpt.getExcluded();
			Object un = rpt.getUnchecked();
			
			boolean excluded = false;
			boolean unchecked = false;
			
			if(ex != null) {
				excluded = true;
			}
			
			if(un != null) {
				unchecked = true;
			}
			
			int i = 0;
			String pp;
			List roles = rpt.getRole();
			Object[] rls = new Object[roles.size()];
			for(Object role:roles){
				pp = (String)role;
				rls[i++] = new RoleImpl(pp);
			}
			
			pc.addPermission(p, rls, excluded, unchecked);
		}
		
		return pc;
	}
	
	protected Object toXMLTree(Object object, Object tree) throws Exception {
		Policy[] dpcs = (Policy[])object;
		// With no tree given, a fresh PoliciesType is built; the result is wrapped as the root
		// policies element.
		if(tree == null) tree = of.createPoliciesType();
		PoliciesType pt = (PoliciesType)tree;
		
		for(Policy dpc:dpcs){
			// dpc to pt by policy
			addToTree(dpc, pt);
		}
		
		ObjectFactory fac = new ObjectFactory();
		return fac.createPolicies(pt);
	}
	
	/**
	 * The role-permissions element is always set, even when the role map has no permissions.
	 */
	private void addToTree(Policy ap, PoliciesType pt) throws Exception {
		PolicyType pType = of.createPolicyType();
		
		RolePermissionsType rpt = of.createRolePermissionsType();
		
		//RolePermission
		PermissionMap prPC = ap.getRolePolicy();
		addRolePC(prPC, rpt);
		
		pType.setRolePermissions(rpt);
		
		ResourcePermissionsType resPerms;
		PermissionMap pm;
		for(String contextId:ap.getResourcePolicyIds()){
			
			resPerms = of.createResourcePermissionsType();
			pm = ap.getResourcePolicy(contextId);
			
			// Context ids whose map is null are skipped and produce no element.
			if(pm != null){
				//set contextId
				resPerms.setContextId(contextId);
				
				addResourcePC(pm, resPerms);
				
				pType.getResourcePermissions().add(resPerms);
			}
			
		}
		
		// setPolicy is called once per Policy, so the tree holds the PolicyType set last.
		pt.setPolicy(pType);
	}
	
	private void addRolePC(PermissionMap pc, RolePermissionsType pt)
		    throws Exception {
		RolePermissionType rpt;
		for (Permission p:pc.getAllPermissions()) {
			rpt = of.createRolePermissionType();
			rpt.setRole(p.getName());
			if (p.getActions() != null){
				rpt.setActions(p.getActions());
			}
			
			// The permission's class name is stored so that reading the XML back can rebuild the
			// same class through PermissionMaker.
			rpt.setClassname((p.getClass()).getName());
			
			
			// Only checked owners are written, each cast to Principal and stored by name.
			for(Object o:pc.getCheckedPermissionOwners(p)){
				Principal prince = (Principal)o;
				rpt.getPrincipal().add(prince.getName());
			}
			
			if(pc.getExcludedPermissions().contains(p)){
				rpt.setExcluded(of.createEmptyType());
			}
			
			if(pc.getUncheckedPermissions().contains(p)){
				rpt.setUnchecked(of.createEmptyType());
			}
			
			pt.getRolePermission().add(rpt);
		}
	}
			
    private void addResourcePC(PermissionMap pc, ResourcePermissionsType rrst)
		    throws Exception {
		ResourcePermissionType rrt;
		for (Permission p:pc.getAllPermissions()) {
			rrt = of.createResourcePermissionType();
			rrt.setResource(p.getName());
			if (p.getActions() != null){
				rrt.setActions(p.getActions());
			}
			
			rrt.setClassname((p.getClass()).getName());
			
			// Owners here are cast to Role, matching the RoleImpl objects created when reading.
			for(Object o:pc.getCheckedPermissionOwners(p)){
				Role role = (Role)o;
				rrt.getRole().add(role.getName());
			}
			
			if(pc.getExcludedPermissions().contains(p)){
				rrt.setExcluded(of.createEmptyType());
			}
			
			if(pc.getUncheckedPermissions().contains(p)){
				rrt.setUnchecked(of.createEmptyType());
			}
			
			rrst.getResourcePermission().add(rrt);
		}
	}
}
