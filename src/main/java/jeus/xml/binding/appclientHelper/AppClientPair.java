package jeus.xml.binding.appclientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.webservices.api.EWSProvider;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.jeusDD.ClientModuleInfoType;
import jeus.xml.binding.jeusDD.EnvType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.SecurityInfoType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/** This class encapsulates all the elements in JEUS extended client to JEUS client deployment descriptor.
 */

public class AppClientPair {
    /**
     * May be null; getModuleNameFromStandardDD and getEnv check for that. The extended descriptor
     * is used without a null check, so it must be non-null.
     */
    private ApplicationClientType stdDD;
    private JeusClientDdType extDD;
    private JeusWebservicesClientDdType extWebservicesClientDD;
    /**
     * Stays null until setJeusWebservicesClientDD runs while a webservices provider is available.
     */
    private List serviceRefPairs;

    /** Constructor of AppClientPair.
     *
     * @param std ApplicationClientType object.
     * @param ext JeusClientDdType object.
     */
    public AppClientPair(ApplicationClientType std, JeusClientDdType ext) {
        stdDD = std;
        extDD = ext;
    }

    /** Returns SystemLoggingType object.
     *
     * @return a SystemLoggingType object.
     */
    public SystemLoggingType getSystemLog() {
        return extDD.getSystemLogging();
    }

    /** Returns ClientModuleInfoType object.
     *
     * @return a ClientModuleInfoType object.
     */
    public ClientModuleInfoType getModuleInfo() {
        return extDD.getModuleInfo();
    }

    /** Returns the specified module name in standard deployment descriptor.
     *
     * @return a module name.
     */
    public String getModuleNameFromStandardDD() {
        if (stdDD == null) {
            return null;
        }

        if (stdDD.isSetModuleName()) {
            jeus.xml.binding.j2ee.String moduleName = stdDD.getModuleName();
            return moduleName.getValue();
        } else {
            return null;
        }
    }

    /** Returns a module name.
     *
     * @return a module name.
     */
    public String getModuleInfoModuleName() {
        ClientModuleInfoType mi = getModuleInfo();
        if (mi == null) {
            return null;
        }

        return mi.getModuleName();
    }

    /** Returns a main class name.
     *
     * @return a main class name.
     */
    public String getModuleInfoAppMainClass() {
        ClientModuleInfoType mi = getModuleInfo();
        if (mi == null) {
            return null;
        }

        return mi.getAppMainClass();
    }

    /** Returns application arguments.
     *
     * @return an array of application arguments.
     */
    public String[] getMoudleInfoAppArgument() {
        ClientModuleInfoType mi = getModuleInfo();

        if (mi == null) {
            return new String[0];
        }

        String argStr = extDD.getModuleInfo().getAppArgument();

        if (argStr == null) {
            return new String[0];
        }

        // an absent parameter is considered as an empty array
        StringTokenizer tokens = new StringTokenizer(argStr, " ");
        ArrayList argList = new ArrayList();

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            argList.add(token);
        }

        String[] argArr = new String[argList.size()];

        argList.toArray(argArr);

        return argArr;
    }

    /** Returns a SecurityInfoType object.
     *
     * @return a SecurityInfoType object.
     */
    public SecurityInfoType getSecurityInfo() {
        return extDD.getSecurityInfo();
    }

    /** Returns a user name.
     *
     * @return a user name.
     */
    public String getSecurityInfoUser() {
        SecurityInfoType si = getSecurityInfo();

        if (si == null) {
            return null;
        }

        return si.getUser();
    }

    /** Returns a password.
     *
     * @return a password.
     */
    public String getSecurityInfoPasswd() {
        SecurityInfoType si = getSecurityInfo();

        if (si == null) {
            return null;
        }

        try {
            // Returns null when decryption fails, after logging. Callers get the same null as when
            // there is no security info.
            return EncryptionUtil.decryptPassword(si.getPasswd());
        } catch (DecryptionException e) {
            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._73_LEVEL))
                LoggerUtil.logger.log(JeusMessage_Security._73_LEVEL, JeusMessage_Security._73, e);
            return null;
        }
    }

    /** Returns whether it is scheduler.
     *
     * @return <tt>true</tt> if the application is a scheduler,
     *  otherwise, <tt>false</tt>.
     */
    public boolean isScheduler() {
        // Only the presence of the scheduler element counts, not its contents.
        return extDD.getScheduler() != null;
    }

    /** Returns environment variables.
     *
     * @return a List object containing environment variables.
     */
    public List getEnv() {
        ArrayList envList = new ArrayList();

        // Standard entries come first and extended entries after them. An entry defined in both
        // descriptors is kept twice rather than merged.
        if (stdDD != null) {
            List stdEnvs = stdDD.getEnvEntry();

            for (int i = 0; i < stdEnvs.size(); i++) {
                EnvEntryType envEntryType = (EnvEntryType) stdEnvs.get(i);
                String entryName = envEntryType.getEnvEntryName().getValue();
                String entryType = envEntryType.getEnvEntryType().getValue();

                // Only values from the standard descriptor are trimmed. Extended values are passed
                // on as written.
                String entryValue = envEntryType.getEnvEntryValue().getValue().trim();

                envList.add(new EnvEntry(entryName, entryType, entryValue));
            }
        }

        List extEnvs = extDD.getEnv();

        for (int i = 0; i < extEnvs.size(); i++) {
            EnvType envType = (EnvType) extEnvs.get(i);

            envList.add(new EnvEntry(envType.getName(), envType.getType(), envType.getValue()));
        }

        return envList;
    }

    /** Returns the jndi reference for EJB.
     *
     * @return a jndi reference for EJB.
     */
    public JndiRefType getEjbRef() {
        return extDD.getEjbRef();
    }

    /** Returns the jndi reference for resource factory.
     *
     * @return a jndi reference for resource factory.
     */
    public JndiRefType getResRef() {
        return extDD.getResRef();
    }

    /** Returns a jndi reference for resource environment.
     *
     * @return a jndi reference for resource environment.
     */
    public JndiRefType getResEnvRef() {
        return extDD.getResEnvRef();
    }

    public void setJeusWebservicesClientDD(JeusWebservicesClientDdType wsClientDD) {
        extWebservicesClientDD = wsClientDD;
        EWSProvider provider = EWSProvider.getProvider();

        if (provider != null) {
            // The pair list is built from the standard descriptor held at call time. If no
            // provider is found, the descriptor is still stored but any earlier pair list is kept.
            serviceRefPairs = provider.makePairList(stdDD, extWebservicesClientDD);
        }
    }

    /**
     * Null if setJeusWebservicesClientDD has not yet produced a pair list.
     */
    public List getServiceRefPairs() {
        return serviceRefPairs;
    }

    /** Returns the name of node which takes the role of Security Provider.
     *
     * @return the name of node.
     */
    public String getSecurityProviderNodeName() {
        // Requires the extended descriptor to carry security info, since that section is read
        // without a null check.
        String securityProviderNodeName = extDD.getSecurityInfo().getProviderNodeName();
        return securityProviderNodeName;
    }

    public SchedulerType getSchedulerType() {
        return extDD.getScheduler();
    }

    /**
     Returns JeusWebservicesClientDdType object
     
     @return : JeusWebservicesClientDdType object
     */
    public JeusWebservicesClientDdType getExtWebservicesClientDD() {
        return extWebservicesClientDD;
    }
}
