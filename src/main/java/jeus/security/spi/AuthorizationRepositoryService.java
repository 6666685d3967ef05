/*
 * Gives static entry points for reading, adding, removing, saving, reloading and bulk reading or
 * writing of authorization policies. Each entry point looks up the one
 * AuthorizationRepositoryService registered in a security domain and forwards to a protected
 * abstract method that a concrete subclass implements. Overloads without a domain use the current
 * domain, and overloads without a local flag pass false. Every static operation returns early
 * (null for the getters) when security is not installed. Adding, removing and saving publish an
 * INFORMATION event through EventHandlingService only after the subclass call returns, so a
 * subclass exception means no event is sent.
 */
package jeus.security.spi;

import java.util.Set;

import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.Policy;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.resource.ResourcePermission;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;

/**
 * Service manages authorization policies.
 */
public abstract class AuthorizationRepositoryService extends Service {

    /** type of event for adding event. */
    public static final String POLICY_ADDED_EVENT_TYPE = "security.authorization.repository.policy.added";

    /** type of event for removing event. */
    public static final String POLICY_REMOVED_EVENT_TYPE = "security.authorization.repository.policy.removed";

    /** type of event for removing completion event. */
    public static final String POLICY_REMOVED_COMPLETE_EVENT_TYPE = "security.authorization.repository.policy.removed.complete";

    /** type of event for saving event. */
    public static final String POLICY_SAVED_EVENT_TYPE = "security.authorization.repository.policy.saved";

    /**
     * Permission whose target is this class's fully qualified name and whose action is addPolicy;
     * the two constants below follow the same pattern for removePolicy and getPolicy.
     */
    public static final ResourcePermission ADD_POLICY_PERMISSION =
        new ResourcePermission(AuthorizationRepositoryService.class.getName(), "addPolicy");

    public static final ResourcePermission REMOVE_POLICY_PERMISSION =
        new ResourcePermission(AuthorizationRepositoryService.class.getName(), "removePolicy");

    public static final ResourcePermission GET_POLICY_PERMISSION =
        new ResourcePermission(AuthorizationRepositoryService.class.getName(), "getPolicy");

    /**
     * Policy for the given contextid.
     * @param contextId policy id
     * @return policy the given contextid
     */
    public static Policy getPolicy(String contextId)
        throws PolicyNotExistsException, ServiceException, SecurityException {
        // The security-installed check and the null-domain fallback both happen in the
        // two-argument overload this delegates to.
        return getPolicy(Domain.getCurrentDomain(), contextId);
    }

    public static Policy getPolicy(Domain domain, String contextId)
        throws PolicyNotExistsException, ServiceException, SecurityException {
        // Null here means the security subsystem is absent, not that the policy is missing; a
        // missing policy is reported by the PolicyNotExistsException that doGetPolicy declares.
        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        // This is the only method here that accepts a null domain. The other domain-taking methods
        // call getOneService on the argument directly, so a null domain there ends in a
        // NullPointerException.
        if (domain == null)
            domain = Domain.getCurrentDomain();
        // getType below is final and returns this class, so every subclass reports the same
        // service type that this lookup requests, and the cast matches it.
        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        return (ars.doGetPolicy(contextId));
    }

    /**
     * Policy for the given contextid
     * @param contextId policy id
     * @return policy the given contextid
     */
    protected abstract Policy doGetPolicy(String contextId)
        throws PolicyNotExistsException, ServiceException, SecurityException;

    /**
     * Set of policy ids.
     * @return set of policy ids.
     */
    public static Set getPolicyIds()
        throws ServiceException, SecurityException {

        // Uses the current domain and adds nothing else; the install check runs in the overload.
        return getPolicyIds(Domain.getCurrentDomain());
    }

    /**
     * Set of policy ids.
     * @return set of policy ids.
     */
    public static Set getPolicyIds(Domain domain)
        throws ServiceException, SecurityException {

        // When security is not installed, the result is null rather than an empty set, so callers
        // that iterate must check for null.
        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        return (ars.doGetPolicyIds());
    }

    /**
     * Returns whatever array doGetPoliciesAsArray builds, or null when security is not installed.
     */
    public static Policy[] getPolicys(Domain domain)
        throws ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        return (ars.doGetPoliciesAsArray());
    }

    /**
     * Set of policy ids.
     * @return set of policy ids.
     */
    protected abstract Set doGetPolicyIds()
        throws ServiceException, SecurityException;

    /**
     * Policy[]
     * @return policy[]
     */
    protected abstract Policy[] doGetPoliciesAsArray()
        throws ServiceException, SecurityException;

    
    /**
     * Add policy.
     * @param policy policy to be added
     */
    public static void addPolicy(Policy policy) throws ServiceException, SecurityException {
        
        // Adds to the current domain with localAdd set to false, the same default as the
        // Domain-and-Policy overload below.
        addPolicy(Domain.getCurrentDomain(), policy, false);
    }

    public static void addPolicy(Domain domain, Policy policy) throws ServiceException, SecurityException {
        addPolicy(domain, policy, false);
    }

    /**
     * The localAdd flag reaches doAddPolicy unchanged; what "local" means is decided only by the
     * subclass.
     */
    public static void addPolicy(Policy policy, boolean localAdd) throws ServiceException, SecurityException {

        addPolicy(Domain.getCurrentDomain(), policy, localAdd);
    }

    public static void addPolicy(Domain domain, Policy policy, boolean localAdd) throws ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // The subclass stores the policy first; if it throws, the method exits before the added
        // event below is built.
        ars.doAddPolicy(policy, localAdd);

        // The event carries no exception and INFORMATION severity, so handlers can tell it apart
        // from the WARNING events raised on failures elsewhere.
        Event ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._231),
                             POLICY_ADDED_EVENT_TYPE,
                             Event.INFORMATION,
                             null,
                             AuthorizationRepositoryService.class.getName());
        // Attaches the added Policy object under the key "policy" so handlers can inspect what was
        // added.
        ev.put("policy", policy);
        EventHandlingService.handleEvent(ev);
    }
    
    /**
     * Add policy.
     * @param policy policy to be added
     */
    protected abstract void doAddPolicy(Policy policy, boolean localAdd)
        throws ServiceException, SecurityException;

    /**
     * Removes from the current domain, passing the caller's localRemove flag through.
     */
    public static void removePolicy(Policy policy, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        removePolicy(Domain.getCurrentDomain(), policy, localRemove);
    }

    public static void removePolicy(Domain domain, Policy policy, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);        
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // If the subclass throws, for example PolicyNotExistsException, no removed event is
        // published.
        ars.doRemovePolicy(policy, localRemove);

        // Removal by Policy object raises POLICY_REMOVED_EVENT_TYPE, while removal by context id
        // below raises POLICY_REMOVED_COMPLETE_EVENT_TYPE, so a handler must listen for both types
        // to see every removal.
        Event ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._232),
                             POLICY_REMOVED_EVENT_TYPE,
                             Event.INFORMATION,
                             null,
                             AuthorizationRepositoryService.class.getName());
        // Uses the same "policy" key as the added event, attaching the Policy that was passed in.
        ev.put("policy", policy);
        EventHandlingService.handleEvent(ev);
    }
    
    /**
     * Remove the given policy.
     * @param policy policy to be removed from repository
     */
    public static void removePolicy(Policy policy)
        throws PolicyNotExistsException, ServiceException, SecurityException {
        
        // Defaults to the current domain with localRemove set to false.
        removePolicy(Domain.getCurrentDomain(), policy, false);
    }
    
    /**
     * Remove the given policy.
     * @param policy policy to be removed from repository
     */
    public static void removePolicy(Domain domain, Policy policy)
        throws PolicyNotExistsException, ServiceException, SecurityException {
        
        removePolicy(domain, policy, false);
    }

    /**
     * Remove the given policy.
     * @param policy policy to be removed
     * @param localRemove remove locally or not
     */
    protected abstract void doRemovePolicy(Policy policy, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException;

    /**
     * Same as the Policy-based overload, but identifies the policy by its context id string.
     */
    public static void removePolicy(String contextId, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        removePolicy(Domain.getCurrentDomain(), contextId, localRemove);
    }


    public static void removePolicy(Domain domain, String contextId, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // Dispatches to the String overload of doRemovePolicy, which is a separate abstract method
        // from the Policy overload; a subclass must implement both.
        ars.doRemovePolicy(contextId, localRemove);

        // This message key differs from the one used for Policy-based removal, and so does the
        // event type.
        Event ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._233),
                             POLICY_REMOVED_COMPLETE_EVENT_TYPE,
                             Event.INFORMATION,
                             null,
                             AuthorizationRepositoryService.class.getName());
        // Only the context id is attached here, under the key "contextid", not "policy", because
        // no Policy object is available in this path.
        ev.put("contextid", contextId);
        EventHandlingService.handleEvent(ev);
    }

    /**
     * Remove the given policy from repository.
     * @param contextId policy id
     */
    public static void removePolicy(String contextId)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        removePolicy(Domain.getCurrentDomain(), contextId, false);
    }

    /**
     * Remove the given policy from repository.
     * @param contextId policy id
     */
    public static void removePolicy(Domain domain,
                                    String contextId)
        throws PolicyNotExistsException, ServiceException, SecurityException {

        removePolicy(domain, contextId, false);
    }

    /**
     * Remove the given policy from repository.
     * @param contextId policy id
     */
    protected abstract void doRemovePolicy(String contextId, boolean localRemove)
        throws PolicyNotExistsException, ServiceException, SecurityException;


    /**
     * Final so that subclasses cannot change the key used when the domain is asked for this
     * service type.
     */
    @Override
    public final Class getType() {
        return AuthorizationRepositoryService.class;
    }

    public static void save() throws ServiceException, SecurityException {

        // Saves the current domain's repository; see save(Domain) for the install check and the
        // event.
        save(Domain.getCurrentDomain());
    }

    public static void refresh() throws ServiceException, SecurityException {

        // Reloads the current domain's repository; unlike save, this publishes no event.
        refresh(Domain.getCurrentDomain());
    }

    public static void save(Domain domain) throws ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // Persistence runs before the event is built, so the saved event is only raised after
        // doSave returns normally.
        ars.doSave();
        
        // The saved event has no properties attached; it only signals that the domain's repository
        // was written.
        Event ev = new Event(JeusMessageBundles.getMessage(JeusMessage_Security._234),
                             POLICY_SAVED_EVENT_TYPE,
                             Event.INFORMATION,
                             null,
                             AuthorizationRepositoryService.class.getName());
        EventHandlingService.handleEvent(ev);
    }

    /**
     * Save policy repository to persistent storage.
     */
    protected abstract void doSave() throws ServiceException, SecurityException;

    /**
     * Reload policy repository.
     */
    public static void refresh(Domain domain)
        throws SubjectNotExistsException, ServiceException, SecurityException {

        // Declares SubjectNotExistsException, but the abstract refreshRepositryService it calls
        // declares only ServiceException.
        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // Reloads policies through the subclass and publishes no event, unlike add, remove and
        // save.
        ars.refreshRepositryService();
    }

    /**
     * Returns an untyped snapshot of the repository, or null when security is not installed; only
     * the subclass defines its shape.
     */
    public static Object readPolicy(Domain domain) throws ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // Passes through whatever Object the subclass returns, without inspecting or copying it.
        return(ars.readPoliciesInRepository());
    }

    /**
     * Hands the given Object straight to the subclass, which must interpret it; no type check is
     * done here.
     */
    public static void writePolicy(Domain domain, Object policies) throws ServiceException, SecurityException {

        if (!SecurityInstaller.isSecurityInstalled())
            return;

        Service s = domain.getOneService(AuthorizationRepositoryService.class);
        AuthorizationRepositoryService ars = (AuthorizationRepositoryService)s;
        // No event is published after writing, unlike the add, remove and save paths.
        ars.writePoliciesToRepository(policies);
    }

    /**
     * Reload policies in repository.
     */
    protected abstract void refreshRepositryService() throws ServiceException;

    /**
     * Abstract counterpart of readPolicy; the Object it returns is opaque to this class.
     */
    protected abstract Object readPoliciesInRepository() throws ServiceException;

    /**
     * Abstract counterpart of writePolicy; it receives the caller's Object unchanged.
     */
    protected abstract void writePoliciesToRepository(Object policies) throws ServiceException;

}
