package jeus.security.impl.login;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;

/**
 * The JAAS login configuration of one service or domain: its login modules and the callback
 * handler that answers them.
 */
public class LoginModuleInfo {

    /**
     * Stored and returned as given, without a copy, so later changes by the caller show through.
     */
    private AppConfigurationEntry[] appConfigurationEntry;

    /**
     * Null until set.
     */
    private CallbackHandler appCallbackHandler;

    public AppConfigurationEntry[] getAppConfigurationEntry() {
        return appConfigurationEntry;
    }

    public void setAppConfigurationEntry(AppConfigurationEntry[] appConfigurationEntry) {
        this.appConfigurationEntry = appConfigurationEntry;
    }

    public CallbackHandler getAppCallbackHandler() {
        return appCallbackHandler;
    }

    public void setAppCallbackHandler(CallbackHandler appCallbackHandler) {
        this.appCallbackHandler = appCallbackHandler;
    }
}
