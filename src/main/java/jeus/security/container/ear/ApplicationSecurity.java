/*
 * Static helpers that install and remove an application's security data in a security domain.
 * addPolicy turns each role-permission entry of the application descriptor into a permission on
 * the policy's role policy, then hands the policy to J2EESecurityUtil under the domain and
 * application index. The removePolicy variant that takes a Policy removes each of its resource
 * policy ids. addSubjects loads accounts.xml from a directory, adds those subjects to the domain's
 * repository while logged in as the code subject, and records them in a static table, so
 * removeSubjects can later take out the same subjects for the same domain and key.
 */
package jeus.security.container.ear;

import java.io.File;
import java.security.Permission;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.impl.atnrep.XMLAccountConverter;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.PermissionMaker;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.RolePermissionType;

public class ApplicationSecurity {
	/**
	 * Subjects loaded by addSubjects, keyed by the domain name and the caller's key joined with
	 * ":", for example "myDomain:app1". An entry stays until removeSubjects is called with the
	 * same domain and key.
	 */
	private static final Map<String, Subject[]> subjectsTableForRemove = new HashMap<String, Subject[]>();

	public static void addPolicy(Policy applicationPolicy, String domainName, ApplicationType appInfo, String applicationIndex) throws Exception {
        // With security turned off nothing is added, and J2EESecurityUtil is not called either.
        if(SecurityInstaller.isSecurityOff()){
			return;
		}

        // A null appInfo, as passed by the three-argument overload, skips the descriptor entries
        // and only registers the policy.
        if (appInfo != null) {
            for (RolePermissionType rpt : appInfo.getRolePermission()) {
				// The HashSet collapses principals that compare equal, so a name listed twice in
				// one entry yields one principal.
				Set<Principal> principals = new HashSet<Principal>();
                for (String name : rpt.getPrincipal()) {
                    principals.add(new PrincipalImpl(name));
                }

				Principal[] ps = principals.toArray(new Principal[principals.size()]);

                String classname = rpt.getClassname();
				// Entries without a class name fall back to the JEUS role permission class.
				if (classname == null) {
					classname = "jeus.security.resource.RolePermission";
				}

				Permission p = PermissionMaker.makePermission(classname, rpt.getRole(), rpt.getActions());
                // Excluded and unchecked are marker elements: their presence alone sets the flag.
                boolean excluded = rpt.getExcluded() != null;
                boolean unchecked = rpt.getUnchecked() != null;
				applicationPolicy.getRolePolicy().addPermission(p, ps, excluded, unchecked);
			}
		}
		// Registration comes after the loop, so the registered policy already holds every
		// permission from the descriptor.
		J2EESecurityUtil.addPolicy(applicationPolicy, domainName, applicationIndex);
	}

	public static void addPolicy(Policy applicationPolicy, String domainName, String applicationIndex) throws Exception {
		addPolicy(applicationPolicy, domainName, null, applicationIndex);
	}

	public static void removePolicy(String id, String domainName, String applicationIndex) throws Exception {
		J2EESecurityUtil.removePolicy(id, domainName, applicationIndex);
	}

	public static void removePolicy(Policy policy, String domain, String applicationIndex) throws Exception {
        if(SecurityInstaller.isSecurityOff()){
            return;
        }

		// Each resource policy id goes through the id-based overload, which itself has no
		// security-off check.
		for (String id : policy.getResourcePolicyIds()) {
			removePolicy(id, domain, applicationIndex);
		}
	}

	public static void addSubjects(String domainName, String key, String path) throws ServiceException {
		// The accounts file is always named accounts.xml in the given directory. If it is absent,
		// nothing is added and no table entry is made.
		File theFile = new File(path + File.separator + "accounts.xml");
		if (!theFile.exists()) {
			return;
		}
		// A null domain becomes the default application domain, the same mapping removeSubjects
		// uses, so both methods build the same table key. The system domain is never changed.
		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else if (domainName.equals("SYSTEM_DOMAIN")) {
			return;
		}
		
		XMLAccountConverter conv;
		
        try {
        	conv = new XMLAccountConverter(domainName);
        } catch (Exception e) {
            // If the converter cannot be built, the method returns quietly and records nothing.
            return;
        }
        
        Subject[] subjects = null;
        
        try {
            subjects = (Subject[])conv.unmarshal(theFile);
        } catch(Exception e) {
            // A parse failure is rethrown as a ServiceException that carries only the text of the
            // original exception.
            throw new ServiceException(e.toString());
        }

        try {
        	// The add runs under the domain's code subject. The finally block logs out whether the
        	// add succeeds or fails.
        	SecurityCommonService.loginCodeSubject(domainName);
        	AuthenticationRepositoryService.addSubjects(domainName, subjects, false);
        } catch(jeus.security.base.SecurityException se) {
        	// security failures while adding are ignored
        } finally {
        	try {
        		SecurityCommonService.logout();
        	} catch(Exception e) {
        		// failures on logout are ignored
        	}
        }
        
        // put the subjects into the table for later removal.
        subjectsTableForRemove.put(domainName+":"+key, subjects);
	}

	public static void removeSubjects(String domainName, String key) throws ServiceException {

		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else if (domainName.equals("SYSTEM_DOMAIN")) {
			return;
		}
		
		// The entry is taken out of the table here, so a second call for the same domain and key
		// returns at the null check.
		Subject[] subjects = subjectsTableForRemove.remove(domainName+":"+key);
		if (subjects == null) {
			return;
		}

		try {
        	SecurityCommonService.loginCodeSubject(domainName);
        	AuthenticationRepositoryService.removeSubjects(domainName, subjects, false);
        } catch(jeus.security.base.SecurityException se) {
        	// security failures while removing are ignored
        } finally {
        	try {
        		SecurityCommonService.logout();
        	} catch(Exception e) {
        		// failures on logout are ignored
        	}
        }
	}
}
