package jeus.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.security.base.Subject;
import jeus.server.ServerModeType;
import jeus.server.exceptions.DomainNotExistException;
import jeus.server.exceptions.ServerNotExistException;
import jeus.server.exceptions.UserNotDefinedException;
import jeus.server.filetransfer.ConfigurationSynchronizer;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.SecurityDomainType;

/**
 * Launcher for a managed server. It first tries to download configuration from the DAS and, if
 * that fails, starts from local files.
 */
public class ManagedServerLauncher extends Launcher {

    /** List of local configuration xml files */
    private List<String> configFilePathList = new ArrayList<String>();
    /** List of configuration type */
    private final List<ConfigurationType> configurationTypeList = new ArrayList<ConfigurationType>();

    public static void main(String[] args) {
        new ManagedServerLauncher().start(args);
    }

    /**
     * Read xml files or download these files from Das and update xml files.
     *
     * @param lop LauncherOptionParser
     * @throws JAXBException if there is any error to load files using Binding.
     * @throws IOException to read file.
     * @throws DomainNotExistException when there is mismatch in domain name location between Das and Ms must have same domain name.
     * @throws ServerNotExistException when there isn't server instance which is specified by server name in jeus descriptor file.
     * @throws UserNotDefinedException if user is not defined.
     */
    @Override
    void readDescriptor(LauncherOptionParser lop) throws JAXBException, IOException, DomainNotExistException, ServerNotExistException, UserNotDefinedException {
        // This runs before initDomainType so that the domain descriptor is read after any files
        // have been downloaded from the DAS.
        launcherContext.setServerMode(updateXmls(lop));

        initDomainType();
        getVerifiedServerName();
    }

    /**
     * Download configuration xml files from Das.
     * @param lop launcherOptionParser
     * @return ServerModeType.DEPENDENT if successfully download jeus xml files, otherwise ServerModeType.INDEPENDENT.
     * @throws JAXBException if there is any error to load files using Binding.
     * @throws IOException to read file.
     * @throws DomainNotExistException when there is mismatch in domain name location between Das and Ms must have same domain name.
     * @throws ServerNotExistException when there isn't server instance which is specified by server name in jeus descriptor file.
     * @throws UserNotDefinedException if user is not defined.
     */
    ServerModeType updateXmls(LauncherOptionParser lop) throws JAXBException, IOException, DomainNotExistException, ServerNotExistException, UserNotDefinedException {
        String dasUrl = lop.getDasUrl();
        String domainName = lop.getDomainName();
        String serverName = lop.getServerName();

        // A null or empty DAS URL skips the download and goes straight to the local-file path
        // below.
        if (dasUrl != null && dasUrl.length() > 0) {
            try {
                // This appends to configurationTypeList without clearing it, so it must run once
                // per launch, before the download.
                initConfigFileList();
                receiveConfigurationFromDas(
                        HostInfo.fromServerAddressToHostInfo(dasUrl),
                        domainName, serverName, Subject.makeSubject(
                                username, password));

                return ServerModeType.DEPENDENT;
            } catch (DomainNotExistException e) {
                throw e;
            } catch (ServerNotExistException e) {
                throw e;
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_Launcher._52_LEVEL))
                    logger.log(JeusMessage_Launcher._52_LEVEL, JeusMessage_Launcher._52, e);
            }
        }

        /** update security policies */
        initDomainType();
        // This reads des, so it must run after initDomainType above.
        resetSecurityDomainNames(des.getSecurityDomainTypes());
        // Any listed file missing locally aborts startup with FileNotFoundException instead of
        // starting independently.
        verifyConfigFileList();

        if (logger.isLoggable(JeusMessage_Launcher._54_LEVEL))
            logger.log(JeusMessage_Launcher._54_LEVEL, JeusMessage_Launcher._54);

        return ServerModeType.INDEPENDENT;
    }

    @Override
    String getVerifiedServerName() {
        // The server must be defined in the domain and must not be the admin server. Either
        // violation throws JeusRuntimeException.
        String dasName = des.getAdminServerName();
        /** verify server type, server name */
        if (! isServerInDomain())
            throw new JeusRuntimeException(JeusMessage_Launcher._60, serverName);
        if (serverName.equals(dasName))
            throw new JeusRuntimeException(JeusMessage_Launcher._62, serverName);
        return serverName;
    }

    private boolean isServerInDomain() {
        return des.getServerType(serverName) != null;
    }

    @Override
    boolean isAdminServer() {
        // Always false, because this launcher only starts managed servers.
        return false;
    }

    /**
     * Initialize configuration xml file list.
     */
    private void initConfigFileList() {
        // Fixed entries come first (domain, web, web-common, security key, policy). After them
        // come the per-security-domain files found on disk.
        configurationTypeList.add(ConfigurationType.DOMAIN_TYPE);

        configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE
                .webXml));

        configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE
                .webCommonXml));

        configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE
                .securityKey));
        configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE
                .policy));

        File securityConfigDirectory = new File(launcherContext.currentDomain()
                .getSecurityDirPath());
        // If there is no security directory, only the five fixed types are requested.
        if (securityConfigDirectory.exists()) {
            // Plain files are skipped. Each sub-directory name is used as a security domain name.
            for (File securityDomain : securityConfigDirectory.listFiles()) {
                if (! securityDomain.isDirectory())
                    continue;

                String securityDomainName = securityDomain.getName();

                // If the security domain directory is empty, do nothing
                for (String xmlFileName : securityDomain.list()) {
                    // Only files whose names match the accounts or policies xmlName are requested.
                    // Other files in the directory are ignored.
                    if (xmlFileName.equals(ConfigurationType.ROOT_TYPE
                            .accounts.xmlName)) {
                        configurationTypeList
                                .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts,
                                                           securityDomainName));
                    } else if (xmlFileName.equals(ConfigurationType.ROOT_TYPE
                            .policies.xmlName)) {
                        configurationTypeList
                                .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies,
                                                           securityDomainName));
                    }
                }
            }
        }
    }

    /**
     * Reset the security list configuration and keep non-security xml files
     * <p/>
     * Add security configuration path to configuration path list
     *
     * @param secDomainTypes security domain
     */
    private void resetSecurityDomainNames(List<SecurityDomainType> secDomainTypes) {
        // Drops the download list so that only files required by the local descriptor are
        // verified. DOMAIN_TYPE is always re-added first.
        configurationTypeList.clear();
        configFilePathList.clear();
        configurationTypeList.add(ConfigurationType.DOMAIN_TYPE);

        for (SecurityDomainType type : secDomainTypes) {

            // An accounts file is expected when no repository service is set, or when the
            // repository is the XML file repository. Other repositories need no local file.
            if (type.isSetAuthentication() && type.getAuthentication()
                    .isSetRepositoryService()) {
                if (type.getAuthentication().getRepositoryService()
                        .isSetXmlFileRepository()) {
                    configurationTypeList
                            .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts,
                                                       type.getName()));
                }
            } else {
                configurationTypeList
                        .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts,
                                                   type.getName()));
            }

            // The same rule as for accounts applies to the policies file.
            if (type.isSetAuthorization() && type.getAuthorization()
                    .isSetRepositoryService()) {
                if (type.getAuthorization().getRepositoryService()
                        .isSetXmlFileRepository()) {

                    configurationTypeList
                            .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies,
                                                       type.getName()));
                }
            } else {
                configurationTypeList
                        .add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies,
                                                   type.getName()));
            }
        }

        // Each path is the domain config directory, then File.separator, then the type's XML path.
        for (ConfigurationType type : configurationTypeList)

            configFilePathList.add(launcherContext.currentDomain()
                                           .getConfigDirPath() + File.separator + type
                                           .getXMLPath());
    }

    /**
     * The first missing file throws, and its absolute path is included in the message.
     */
    private void verifyConfigFileList() throws FileNotFoundException {

        for (String configFilePath : configFilePathList) {
            File configFile = new File(configFilePath);
            if (!configFile.exists()) {
                throw new FileNotFoundException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_Launcher._64, configFile.getAbsolutePath()));
            }
        }
    }

    /**
     * For managed servers to download configuration xml files from Das.
     * @param dasHostInfo das' HostInfo which will be used to download files.
     * @param domainName
     * @param serverName our server name.
     * @param subject
     * @return list of xml files which is downloaded in local machine.
     */
    private List<ConfigurationType> receiveConfigurationFromDas(HostInfo dasHostInfo, String domainName, String serverName, Subject subject) throws Exception {
        ConfigurationSynchronizer configSync = ConfigurationSynchronizer.getInstance(dasHostInfo, domainName, serverName, subject, configurationTypeList);
        List<ConfigurationType> modifiedList = configSync.downloadConfigFileFromDAS();
        // An empty list means no file changed. It is logged separately from the list of modified
        // files.
        if (modifiedList.isEmpty()) {
            if (logger.isLoggable(JeusMessage_Launcher._58_LEVEL))
                logger.log(JeusMessage_Launcher._58_LEVEL, JeusMessage_Launcher._58);
        } else {
            if (logger.isLoggable(JeusMessage_Launcher._56_LEVEL))
                logger.log(JeusMessage_Launcher._56_LEVEL, JeusMessage_Launcher._56, modifiedList, dasHostInfo);
        }

        return modifiedList;
    }

}
