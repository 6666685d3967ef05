/*
 * Applies changes to the securityManager configuration element to the running configuration.
 * update compares the old and new elements over the securityManager child queries and reads the
 * runtime element from the observable's root. It then finds or creates the securityManager change
 * node, logs each modified child and gets that child's change node. Only passwordValidator is
 * applied; processPasswordValidator copies it into the runtime element and marks its change
 * activated or pending.
 */
package jeus.server.config;

import java.util.Map;

import jeus.server.config.observer.Modify;
import jeus.server.config.util.QueryFactory;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.server.JeusEnvironment;
import jeus.util.server.config.ConfigurationChange;
import jeus.xml.binding.jeusDD.DefaultPasswordValidatorType;
import jeus.xml.binding.jeusDD.PasswordValidatorType;
import jeus.xml.binding.jeusDD.SecurityManagerType;

public class SecurityManagerTypeObserver extends AbstractModifyObserver implements Observer<SecurityManagerType> {

    public SecurityManagerTypeObserver() {
        // The query locates both the runtime element and its change node; queries lists the child
        // elements compared on each update.
        query = "securityManager";
        queries = QueryFactory.SECURITY_MANAGER_SUBS;
    }

    @Override
    public String getQuery() {
        return this.query;
    }

    public boolean isAdminServer() {
        return JeusEnvironment.currentServerContext().isAdminServer();
    }

    @Override
    public void update(Observable observable, SecurityManagerType oldSecurityManagerType, SecurityManagerType newSecurityManagerType) {
        Map<String, Modify> modifies = trackingChanges(oldSecurityManagerType, newSecurityManagerType, getQueries());
        SecurityManagerType resultJaxb = (SecurityManagerType) Utils.read(observable.getRootObject(), getQuery());
        ConfigurationChange rootChange = observable.getChange();

        // The root change may have no securityManager node yet; in that case one is built from the
        // old, new and runtime elements.
        ConfigurationChange securityManagerChange = rootChange.getChildChange(this.query);
        if (securityManagerChange == null) {
            securityManagerChange = this.getObserverConfigurationChange(observable, oldSecurityManagerType, newSecurityManagerType,
                    resultJaxb);
        }

        // Iterating getQueries rather than the modifies map keeps the order fixed and ignores keys
        // outside the tracked children.
        for (String query : getQueries()) {
            Modify modify = modifies.get(query);
            if (modify != null) {
                if (logger.isLoggable(JeusMessage_Configuration._401_LEVEL)) {
                    logger.log(JeusMessage_Configuration._401_LEVEL, JeusMessage_Configuration._401,
                            this.getClass().getSimpleName(), modify);
                }

                ConfigurationChange childChange = this.getObserverChildConfigurationChange(securityManagerChange, query);

                // Other modified children are logged and given a change node, but nothing else is
                // done with them.
                if (query.equals("passwordValidator")) {
                    processPasswordValidator(observable, resultJaxb, modify, childChange);
                }
            }
        }
    }

    /**
     * Applies the passwordValidator change to the runtime configuration.
     */
    private void processPasswordValidator(Observable observable, SecurityManagerType resultJaxb, Modify modify,
            ConfigurationChange childChange) {
        // Only the admin server diffs the validator's own children and applies them one by one;
        // other servers replace the whole validator.
        if (isAdminServer()) {
            Map<String, Modify> modifies = trackingChanges(modify.getOldValue(), modify.getNewValue(),
                    QueryFactory.PASSWORD_VALIDATOR_SUBS);

            for (String query : QueryFactory.PASSWORD_VALIDATOR_SUBS) {
                Modify pvModify = modifies.get(query);
                if (pvModify != null) {
                    // Adding a default validator replaces it in the runtime element and activates
                    // the change. If the same change removed the custom validator, that one is
                    // cleared first, so the runtime element does not keep both.
                    if (query.equals("defaultPasswordValidator") && pvModify.getNewValue() != null) {
                        // when defaultPasswordValidator is added, customPasswordValidator deleted
                        if (resultJaxb.getPasswordValidator() != null
                                && modifies.get("customPasswordValidator") != null
                                && modifies.get("customPasswordValidator").getNewValue() == null) {
                            resultJaxb.getPasswordValidator().setCustomPasswordValidator(null);
                        }
                        // Creates the container when the runtime element has no validator yet, so
                        // the setters below have a parent.
                        if (resultJaxb.getPasswordValidator() == null) {
                            resultJaxb.setPasswordValidator(new PasswordValidatorType());
                        }
                        if (resultJaxb.getPasswordValidator().getDefaultPasswordValidator() == null) {
                            resultJaxb.getPasswordValidator().setDefaultPasswordValidator(
                                    new DefaultPasswordValidatorType());
                        }
                        resultJaxb.getPasswordValidator().setDefaultPasswordValidator(
                                (DefaultPasswordValidatorType) pvModify.getNewValue());
                        childChange.setActivated();
                    } else if (query.equals("customPasswordValidator") && pvModify.getNewValue() != null) {
                        // an added customPasswordValidator is not applied at runtime; the change stays pending
                        childChange.setPending();
                    }
                } else {
                    // For a child query with no recorded modification, the runtime element drops
                    // each validator child that is unmodified, and drops the whole validator when
                    // neither child is modified; the change is then activated.
                    if (resultJaxb.getPasswordValidator() != null
                            && null == modifies.get("defaultPasswordValidator")) {
                        resultJaxb.getPasswordValidator().setDefaultPasswordValidator(null);
                    }
                    if (resultJaxb.getPasswordValidator() != null
                            && null == modifies.get("customPasswordValidator")) {
                        resultJaxb.getPasswordValidator().setCustomPasswordValidator(null);
                    }
                    if (null == modifies.get("defaultPasswordValidator")
                            && null == modifies.get("customPasswordValidator")) {
                        resultJaxb.setPasswordValidator(null);
                    }
                    childChange.setActivated();
                }
            }
        } else {
            // The new validator replaces the runtime one as a whole.
            resultJaxb.setPasswordValidator((PasswordValidatorType) modify.getNewValue());
            childChange.setActivated();
        }
    }
}
