/*
 * Manages the current domain's XML configuration files through a static registry that maps each
 * ConfigurationType to a runtime file path and a pending file path. init() fills the registry
 * once, and addSecurityXml/removeSecurityXml adjust it afterwards. Edits are written to the
 * pending file by writePendingXml and later promoted over the runtime file by
 * updatePendingToRuntimeXml, which keeps rotated backups when a backup size is configured. Reads,
 * writes and promotion all take one file lock through the shared lockManager and fail with a
 * ConfigurationException if it cannot be acquired. Path lookups return null until init() has
 * registered the type.
 */
package jeus.server.admin.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.internal.message.MessageBundlesFactory;
import jeus.server.config.util.ConfigurationCleaner;
import jeus.server.filetransfer.ConfigurationSynchronizer;
import jeus.server.service.internal.ConfigurationException;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.server.service.internal.ConfigurationType;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.HostInfo;
import jeus.util.file.ConfigFile;
import jeus.util.file.FileLockManager;
import jeus.util.file.FileUtils;
import jeus.util.logging.FileRotator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Configuration;
import jeus.util.properties.JeusServerProperties;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.util.JeusBindingInterface;

/**
 * configuration XML file utility
 */
public class ConfigurationUtility {
	
	protected final static JeusLogger logger = JeusLogger.getLogger("jeus.config");
	
	/**
	 * Plain collections shared by every static method; getConfigurationTypeList and
	 * getRuntimeXmlPaths hand out these same instances, so callers see later additions and
	 * removals.
	 */
	private final static List<ConfigurationType> configurationTypeList = new ArrayList<ConfigurationType>();
	private static final Map<ConfigurationType, String> pendingXmlPaths = new HashMap<ConfigurationType, String>();
	private static final Map<ConfigurationType, String> runtimeXmlPaths = new HashMap<ConfigurationType, String>();
	/**
	 * The single lock manager used by tryLock, releaseLock and the hasLock checks in the finally
	 * blocks, all on the same ConfigurationType.getConfigLockFile() file.
	 */
	private static final FileLockManager lockManager = FileLockManager.getNIOFileLockManager(Integer.MAX_VALUE);
	/**
	 * Set by the first init() call; addSecurityXml and removeSecurityXml do nothing while it is
	 * still false.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * Returns a deep-copy candidate for the three JAXB-backed roots, and null for null input or
	 * for file types with no JAXB root; jarscan is not listed here, so it reaches the default
	 * branch and throws.
	 */
	public static JeusBindingInterface cloneJaxbType(ConfigurationType type, JeusBindingInterface cloneBeforeEdit) {
		if(cloneBeforeEdit == null)
			return null;
		
		switch(type.getRootType()) {
			case domain: return (DomainType)((DomainType)cloneBeforeEdit).clone();
			case accounts: return (AccountsType)((AccountsType)cloneBeforeEdit).clone();
			case policies: return (PoliciesType)((PoliciesType)cloneBeforeEdit).clone();
			case webXml: case webCommonXml: case securityKey: case policy:
				return null;
			default : throw new RuntimeException("ROOT type is not proper.");
		}
	}
	
	public static void init() {
		// compareAndSet lets only the first caller fill the registry; every later call returns at
		// once, so security domains added to the descriptor afterwards must come in through
		// addSecurityXml.
		if(initialized.compareAndSet(false, true)) {
			// Both directory paths end with the separator so that each type's XML path can simply
			// be appended, giving "<configDir>/" + getXMLPath().
			String RUNTIME_XML = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator;
			String PENDING_XML = JeusEnvironment.currentDomain().getPendingConfigDirPath() + File.separator;

			configurationTypeList.add(ConfigurationType.DOMAIN_TYPE);
			configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webXml));
			configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.webCommonXml));
			configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.securityKey));
			configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policy));
			configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.jarscan));
			
			// Adds one accounts entry per security domain that uses an XML authentication
			// repository; the next loop adds one policies entry per domain using XML
			// authorization.
			for(String securityDomainNamesUsingXmlAuthentication : JEUSConfigurationRoot.getInstance().getDomainDescriptor()
					.getSecurityDomainNamesUsingXmlAuthenticationRepository())
				configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, securityDomainNamesUsingXmlAuthentication));
			
			for(String securityDomainNamesUsingXmlAuthorization : JEUSConfigurationRoot.getInstance().getDomainDescriptor().
					getSecurityDomainNamesUsingXmlAuthorizationRepository())
				configurationTypeList.add(new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, securityDomainNamesUsingXmlAuthorization));

			// Runs after every type has been added, so each registered type gets both a runtime
			// and a pending path.
			for(ConfigurationType type : getConfigurationTypeList()) {
				runtimeXmlPaths.put(type, RUNTIME_XML + type.getXMLPath());
				pendingXmlPaths.put(type, PENDING_XML + type.getXMLPath());
			}
		}
	}
	
	/**
	 * Appends without checking for duplicates: adding the same type twice leaves two list entries
	 * while the maps just overwrite the same key.
	 */
	public static void addSecurityXml(ConfigurationType configType) {
		if(initialized.get()) {
			String RUNTIME_XML = JeusEnvironment.currentDomain().getConfigDirPath() + File.separator;
			String PENDING_XML = JeusEnvironment.currentDomain().getPendingConfigDirPath() + File.separator;
			configurationTypeList.add(configType);
			runtimeXmlPaths.put(configType, RUNTIME_XML + configType.getXMLPath());
			pendingXmlPaths.put(configType, PENDING_XML + configType.getXMLPath());
		}
	}
	
	public static void removeSecurityXml(ConfigurationType configType) {
		if(initialized.get()) {
			configurationTypeList.remove(configType);
			runtimeXmlPaths.remove(configType);
			pendingXmlPaths.remove(configType);
		}
	}
	
	public static List<ConfigurationType> getConfigurationTypeList() {
		return configurationTypeList;
	}
	
	/**
	 * Returns true only if every registered runtime file exists; with an empty map (before init)
	 * it returns true.
	 */
	public static boolean hasConfig() {
		for(String file : runtimeXmlPaths.values()) {
			File configFile = new File(file);
			if(!configFile.exists())
				return false;
		}
		
		return true;
	}
	
	/**
	 * Downloads the registered files from the DAS and returns the types whose files changed, an
	 * empty list meaning nothing changed; any failure is logged with the host and rethrown
	 * unchanged.
	 */
	private static List<ConfigurationType> receiveConfigurationFromDas(HostInfo dasHostInfo, String domainName, String serverName) throws Exception {
		try {
			ConfigurationSynchronizer configSync = ConfigurationSynchronizer.getInstance(
					dasHostInfo, domainName, serverName, null, configurationTypeList);
			List<ConfigurationType> modifiedList = configSync.downloadConfigFileFromDAS();
			if(modifiedList.isEmpty()) {
				if(logger.isLoggable(JeusMessage_Configuration._300_LEVEL)) {
				    logger.log(JeusMessage_Configuration._300_LEVEL, JeusMessage_Configuration._300);
				}
			} else {
				if(logger.isLoggable(JeusMessage_Configuration._302_LEVEL)) {
				    logger.log(JeusMessage_Configuration._302_LEVEL, JeusMessage_Configuration._302, modifiedList, dasHostInfo);
				}
			}
			
			return modifiedList;
		} catch(Exception e) {
		    
			if(logger.isLoggable(JeusMessage_Configuration._304_LEVEL)) {
				logger.log(JeusMessage_Configuration._304_LEVEL, JeusMessage_Configuration._304, dasHostInfo);
			}
			
			throw e;	
		}
	}

	/**
	 * Order matters: every type is parsed from its runtime file before the download overwrites it,
	 * and only the updated types are parsed again afterwards. File-only types such as webXml parse
	 * to null in both maps.
	 */
	public static void resynchronizeWithDas(HostInfo dasHostInfo) throws Exception {
	    
		Map<ConfigurationType, JeusBindingInterface> beforeRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();
		
		for(ConfigurationType type : configurationTypeList) 
			beforeRootTypes.put(type, getRootTypeFromXml(type));
		
		List<ConfigurationType> updatedTypes = receiveConfigurationFromDas(
				dasHostInfo, JeusEnvironment.currentDomain().getName(), JeusEnvironment.getCurrentServerName());
		
		Map<ConfigurationType, JeusBindingInterface> afterRootTypes = new HashMap<ConfigurationType, JeusBindingInterface>();
		for(ConfigurationType type : updatedTypes)
			afterRootTypes.put(type, getRootTypeFromXml(type));
		
		ConfigurationManagerAgentService.getInstance().resynchronizeConfigurations(beforeRootTypes, afterRootTypes);
	}
		
	public static Map<ConfigurationType, String> getRuntimeXmlPaths() {
		return runtimeXmlPaths;
	}
	
	public static void updatePendingToRuntimeXml(ConfigurationType type) {
	    // Uses the registry paths; an unregistered type gives null paths and fails inside the
	    // lock-protected body.
	    updatePendingToRuntimeXml(type, runtimeXmlPaths.get(type), pendingXmlPaths.get(type));
	}
	
	public static void updateBackupToRuntimeXml(String origin, String backup) {
	    // Reuses the promotion logic with the backup as source and origin as target, so a backup
	    // file replaces the given domain file.
	    updatePendingToRuntimeXml(ConfigurationType.DOMAIN_TYPE, origin, backup);
	}
	
    /**
     * moving pending config file to runtime config file
     * @param type - configuration type
     */
	public static void updatePendingToRuntimeXml(ConfigurationType type, String fileName, String pendingFileName) {
		// If the lock is not acquired, the exception is thrown before the try block, so the
		// finally clause never releases a lock this call does not hold.
		if(!tryLock())
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
		
		try {
		    // With no backups configured, the runtime file is deleted and replaced by the pending
		    // one, falling back to a copy when the rename fails; the whole history directory is
		    // then removed. The return still runs the finally clause that releases the lock.
		    if(JeusServerProperties.CONFIG_FILE_BACKUP_SIZE <= 0) {
                File pendingFile = new File(pendingFileName);
                File configFile = new File(fileName);
                if(configFile.exists()) {
                    configFile.delete();
                }
                
                boolean renameResult = pendingFile.renameTo(configFile);
                if(!renameResult) {
                    FileUtils.copy(pendingFile, configFile);
                }
                
                String backupDirPath = JeusEnvironment.currentDomain().getHistoryConfigDirPath();
                File backupDir = new File(backupDirPath);
                if(backupDir.exists()) {
                    FileUtils.deleteDirectoryRecursively(backupDir);
                }
                
                return;
            }
            
            // Otherwise the current runtime file is first rotated into the history directory; if
            // the following rename fails, the rotation is rolled back before reporting.
            FileRotator fileRotator = makeFileRotator(fileName);
            boolean rotateResult = fileRotator.generate(Calendar.getInstance());
            if(!rotateResult)
                throw new IOException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._308, type.getXMLPath()));
            
            boolean renameResult = rename(pendingFileName, fileName);
            if(!renameResult) {
                fileRotator.rollbackRotatedFile();
                throw new IOException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._306, type.getXMLPath()));
            }
		} catch(Throwable t) {
		    // Every failure here, including the IOExceptions thrown above, reaches callers as a
		    // ConfigurationException with message _310.
		    throw new ConfigurationException(t, JeusMessage_Configuration._310, new Object[]{type.getXMLPath()});
		} finally {
		    releaseLock();
		}
	}

	/**
	 * Reads the runtime file, not the pending one, so unpromoted edits are not visible here.
	 */
	public static JeusBindingInterface getRootTypeFromXml(ConfigurationType type) throws ConfigurationException {
		return readXml(type, getRuntimeXmlPath(type));
	}
	
	/**
	 * Returns the roots currently held in memory rather than re-reading any file; types without a
	 * JAXB root give null.
	 */
	public static JeusBindingInterface getRootTypeFromCache(ConfigurationType type) throws ConfigurationException {
		try {
			switch(type.getRootType()) {
				case domain: return JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType();
				case accounts: return JEUSSecurityConfigurationUtil.getRuntimeAccountsType(type.getSecurityDomain());
				case policies: return JEUSSecurityConfigurationUtil.getRuntimePoliciesType(type.getSecurityDomain());
				case webXml: case webCommonXml: case securityKey: case policy: case jarscan:
					return null;
				default : throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));
			}
		} catch(Exception e) {
			throw new ConfigurationException(e, JeusMessage_Configuration._310, new Object[]{type.getXMLPath()});
		}
	}
	
	/**
	 * Only the domain case uses xmlPath; accounts and policies are loaded by security-domain name.
	 */
	private static JeusBindingInterface readXml(ConfigurationType type, String xmlPath) throws ConfigurationException {
		if(!tryLock())
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});

		try {
			switch(type.getRootType()) {
				case domain: 
					// The domain lock is released before parsing, so the domain file is parsed
					// without holding the lock.
					releaseLock();
					return (JeusBindingInterface) new JEUSDomainDescriptorFile(new ConfigFile("config://" + xmlPath)).getConfigDescriptor(null);
				case accounts: return JEUSSecurityConfigurationUtil.getXmlAccountsType(type.getSecurityDomain());
				case policies: return JEUSSecurityConfigurationUtil.getXmlPoliciesType(type.getSecurityDomain());
				case webXml: case webCommonXml: case securityKey: case policy: case jarscan:
					return null;
				default : throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));
			} 
		} catch(Exception e) {
			throw new ConfigurationException(e, JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});
		} finally {
			// The hasLock check keeps the domain case, which already released the lock, from
			// releasing it a second time.
			if(lockManager.hasLock(ConfigurationType.getConfigLockFile()))
				releaseLock();
		}
	}
	
	public static void writePendingXml(ConfigurationType type, JeusBindingInterface jaxbType) throws ConfigurationException {
		writeXml(type, jaxbType, getPendingXmlPath(type));
	}
	
	/**
	 * An unknown root type, jarscan included, reaches the default branch, and its RuntimeException
	 * is wrapped as a ConfigurationException with message _316.
	 */
	private static void writeXml(ConfigurationType type, JeusBindingInterface jaxbType, String xmlPath) throws ConfigurationException {
		if(!tryLock())
			throw new ConfigurationException(JeusMessage_Configuration._314, new Object[]{type.getXMLPath()});

		try {
			switch(type.getRootType()) {
				case domain:
					// The domain tree is cleaned and validated while the lock is held, so a
					// validation failure throws before the pending file is touched; the lock is
					// then released before marshalling.
					ConfigurationCleaner.clean((DomainType)jaxbType);
					JEUSDomainDescriptor newDomainDescriptor = 
						new JEUSDomainDescriptor(JeusEnvironment.currentDomain().getName(), (DomainType)jaxbType);
					newDomainDescriptor.validate();
					
					releaseLock();

					new JEUSDomainDescriptorFile(new ConfigFile("config://" + xmlPath)) .
					    marshalConfigDescriptor(newDomainDescriptor.getDomainType());
					
					break;
				case accounts:
					// Accounts and policies are validated and written with the lock still held;
					// the finally clause releases it.
					JEUSSecurityConfigurationUtil.validateAccountsType(type.getSecurityDomain(), (AccountsType)jaxbType);
					JEUSSecurityConfigurationUtil.writeAccountsXml(type.getSecurityDomain(), (AccountsType)jaxbType, xmlPath);
					break;
				case policies:
					JEUSSecurityConfigurationUtil.validatePoliciesType(type.getSecurityDomain(), (PoliciesType)jaxbType);
					JEUSSecurityConfigurationUtil.writePoliciesXml(type.getSecurityDomain(), (PoliciesType)jaxbType, xmlPath);
					break;
				case webXml: case webCommonXml: case securityKey:case policy:
					break;
				default : throw new RuntimeException(MessageBundlesFactory.getInstance().getMessageString(JeusMessage_Configuration._312, ConfigurationType.ROOT_TYPE.values()));
			} 
		} catch(Exception e) {
			throw new ConfigurationException(e, JeusMessage_Configuration._316, new Object[]{type.getXMLPath()});
		} finally {
			if(lockManager.hasLock(ConfigurationType.getConfigLockFile()))
				releaseLock();
		}
	}
	
	private static String getPendingXmlPath(ConfigurationType type) {
		return pendingXmlPaths.get(type);
	}
	
	public static String getRuntimeXmlPath(ConfigurationType type) {
		return runtimeXmlPaths.get(type);
	}
	
	/**
	 * Builds the URI from the type's own XML path rather than from the registry, so it works even
	 * before init().
	 */
	public static String getRelativeRuntimeXmlPath(ConfigurationType type) {
		return "config:/" + type.getXMLPath();
	}
	
	/**
	 * acquire the configuration lock file
	 * @return true if acquired, false if not
	 */
	private static boolean tryLock() {
		// Returns false instead of blocking or throwing when the lock is not obtained; callers
		// turn that into a ConfigurationException with message _314.
		return lockManager.acquireLock(ConfigurationType.getConfigLockFile());
	}
	
	private static void releaseLock() {
		lockManager.releaseLock(ConfigurationType.getConfigLockFile());
	}
	
	private static FileRotator makeFileRotator(String fileName) {
        FileRotator.FileRotatorBuilder builder = new FileRotator.FileRotatorBuilder();
        int fileNameIdx = fileName.lastIndexOf(File.separator);
        String baseDir = fileName.substring(0, fileNameIdx + 1);
        String backupDir = JeusEnvironment.currentDomain().getHistoryConfigDirPath(); 
        // Rotates by seconds into the history directory and keeps CONFIG_FILE_BACKUP_SIZE copies;
        // isLogFile(false) marks the target as a non-log file.
        FileRotator fileRotator = builder
                    .fileName(fileName)
                    .rotationDir(backupDir)
                    .rotationType(FileRotator.FileRotationType.SECONDS)
                    .rotationCount(JeusServerProperties.CONFIG_FILE_BACKUP_SIZE)
                    .isLogFile(false)
                    .build();
        
        return fileRotator;
	}
	
	/**
	 * rename pending configuration file to runtime configuration file
	 * @param type - configuration type
	 * @return true if this method succeeded.
	 */
	private static boolean renamePendingToRuntime(final ConfigurationType type) {
		return rename(pendingXmlPaths.get(type), runtimeXmlPaths.get(type));
	}
	
	/**
	 * File.renameTo reports failure by returning false instead of throwing; unlike the no-backup
	 * branch above, there is no copy fallback here.
	 */
	private static boolean rename(String before, String after) {
		File pendingFile = new File(before);
		File runtimeFile = new File(after);
		return pendingFile.renameTo(runtimeFile);
	}
}
