/*
 * Serves JAAS login configurations from a static map keyed by service or domain name, which
 * LoginContext queries through getAppConfigurationEntry. Entries come from two sources.
 * addLoginConfig stores given entries with a default username/password callback handler.
 * loadLoginConfig builds entries from a descriptor's login-module list, together with a
 * configurable callback handler. The class also logs in once per service name and keeps the
 * resulting JAAS Subject for reuse.
 */
package jeus.security.impl.login;

import com.sun.security.auth.callback.TextCallbackHandler;

import java.security.KeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jeus.security.impl.callback.JAASUsernamePasswordCallbackHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.JaasLoginConfigType;
import jeus.xml.binding.jeusDD.LoginModuleType;
import jeus.xml.binding.jeusDD.OptionType;

public class JeusSecurityConfiguration extends Configuration {

    /**
     * Static, so every instance sees the same entries; setAppConfigs replaces the whole map.
     */
    private static Map<String, LoginModuleInfo> appConfigs =
            new ConcurrentHashMap<String, LoginModuleInfo>();
    /**
     * Writes happen only inside synchronized blocks on this map.
     */
    private static final HashMap<String, Subject> subjectMap = new HashMap<String, Subject>();

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        // A name with no entry returns null, meaning this configuration has no login modules for
        // it.
        LoginModuleInfo info = appConfigs.get(name);
        if (info == null) {
            return null;
        }
        return info.getAppConfigurationEntry();
    }

    /**
     * Notify this interface to refresh its contents
     */
    public void refresh() {
        // Clears every entry, including those added through addLoginConfig; nothing is reloaded
        // here.
        appConfigs.clear();
    }

    /**
     * Overwrites any entry already stored under the same name, unlike loadLoginConfig.
     */
    public static void addLoginConfig (String serviceName, AppConfigurationEntry[] entries) {
        LoginModuleInfo info = new LoginModuleInfo();
        info.setAppConfigurationEntry(entries);

        // Default callback handler
        info.setAppCallbackHandler(new
                JAASUsernamePasswordCallbackHandler());
        appConfigs.put(serviceName, info);
    }

    /**
     * Does nothing for a null config. Any failure, such as a duplicate domain, an unknown handler
     * class or a handler without a public no-arg constructor, is caught and printed. In that case
     * nothing is stored and the caller gets no error.
     */
    public void loadLoginConfig(String domainName, JaasLoginConfigType loginConfigType) {
        try {
            if(loginConfigType!=null) {
                List<LoginModuleType> list = loginConfigType.getLoginModule();
                List<AppConfigurationEntry> moduleList = new ArrayList<AppConfigurationEntry>();
                for (LoginModuleType moduleType: list) {
                    parseModule(moduleType, moduleList);
                }

                // Modules keep their descriptor order, which JAAS uses as the order in which the
                // modules run.
                AppConfigurationEntry[] entries = new AppConfigurationEntry[moduleList.size()];
                moduleList.toArray(entries);
                LoginModuleInfo info = new LoginModuleInfo();
                info.setAppConfigurationEntry(entries);
                //-- callback
                String callbackClassName = "jeus.security.impl.callback.JAASUsernamePasswordCallbackHandler";
                if (loginConfigType.isSetCallbackHandlerClassname())
                    callbackClassName = loginConfigType.getCallbackHandlerClassname();

                // The handler class must have an accessible no-arg constructor and implement
                // CallbackHandler, or the cast fails.
                Class clazz = Class.forName(callbackClassName);
                CallbackHandler handler = (CallbackHandler)clazz.newInstance();
                info.setAppCallbackHandler(handler);

                // The first configuration loaded for a domain is kept; a second one raises
                // KeyException.
                if (appConfigs.containsKey(domainName)) {
                    throw new KeyException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._85, domainName));
                } else {
                    appConfigs.put(domainName, info);  
                }
                
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in at most once per service name, checking again under the lock. TextCallbackHandler
     * prompts on the console. On LoginException nothing is cached, so the next call tries again.
     */
    public static Subject getServiceSubject(String serviceName) {
        Subject subject = subjectMap.get(serviceName);

        if (subject == null) {
            synchronized (subjectMap) {
                subject = subjectMap.get(serviceName);
                if (subject == null) {
                    try {
                        LoginContext lc = new LoginContext(serviceName, new TextCallbackHandler());
                        lc.login();
                        subject = lc.getSubject();
                        subjectMap.put(serviceName, subject);
                    } catch (LoginException e) {
                        throw new JeusRuntimeException(e);
                    }
                }
            }
        }
        return subject;
    }

    /**
     * Defaults to REQUIRED. The flag's toString has the form "LoginModuleControlFlag: sufficient",
     * so a lowercase "sufficient" is found at an index above zero and selects SUFFICIENT. Checks
     * run in order and the first match wins; an unmatched value keeps REQUIRED.
     */
    private void parseModule(LoginModuleType moduleType, List<AppConfigurationEntry> entries) throws Exception {
        AppConfigurationEntry.LoginModuleControlFlag controlFlag =
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;

        String className = moduleType.getLoginModuleClassname();

        if (moduleType.isSetControlFlag()) {
            String  flag = moduleType.getControlFlag().value();
            flag = flag.toLowerCase();

            if (AppConfigurationEntry.LoginModuleControlFlag.REQUIRED.toString().indexOf(flag) > 0) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            } else if (AppConfigurationEntry.LoginModuleControlFlag.REQUISITE.toString().indexOf(flag) > 0) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
            } else if (AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT.toString().indexOf(flag) > 0) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
            } else if (AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL.toString().indexOf(flag) > 0) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            }
        }

        // If two options share a name, the later value replaces the earlier one.
        List<OptionType> opts = moduleType.getOption();
        Map<String, String> options = new HashMap<String, String>();
        for (OptionType optType: opts) {
            options.put(optType.getName(), optType.getValue());
        }
        AppConfigurationEntry entry = new AppConfigurationEntry (className, controlFlag, options);
        entries.add(entry);
    }

    public Map getAppConfigs() {
        return appConfigs;
    }

    /**
     * Replaces the static map for all instances, so entries added before the call are no longer
     * seen.
     */
    public void setAppConfigs(Map appConfigs) {
        JeusSecurityConfiguration.appConfigs = appConfigs;
    }


}
