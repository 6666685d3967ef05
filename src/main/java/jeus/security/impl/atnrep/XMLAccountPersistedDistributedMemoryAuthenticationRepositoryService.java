/*
 * Adds an accounts XML file to the distributed in-memory repository. At creation it resolves the
 * file path, records it in the environment and loads the file into the subject container if the
 * container holds no subjects. Loading runs in three steps: getXmlAccountsType parses the file,
 * validate checks the edited accounts against the current user, and setConfiguration swaps the
 * previously loaded subjects for the new ones and installs the group table. Writing creates any
 * missing directories and the file on every node, but marshals content only when the environment
 * is the master. The runtime fields remember the last parsed tree, subjects and group table.
 */
package jeus.security.impl.atnrep;

import java.io.File;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.NameAndPathUtil;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AccountsType;

public class XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService extends DistributedMemoryAuthenticationRepositoryService {
    /**
     * The accounts file, resolved in doCreate; the read and write methods all use it.
     */
    private File theFile;

    private AccountsType runtimeAccountsType;
    /**
     * Subjects from the last parse or load. setConfiguration removes exactly these from the
     * container before adding the new set.
     */
    private Subject[] runtimeJaxbSubjects;
    @SuppressWarnings("rawtypes")
    private Map runtimeJaxbGroup;

    private XMLAccountConverter conv;

	@Override
    protected void doCreate() throws ServiceException, SecurityException {
        super.doCreate();
        String filename = getProperty("filename-accounts");

        String baseDir = NameAndPathUtil
                .getPathWithEndingSeparator((SecurityInstaller.getEnvironment()).baseSecurityConfigurationDirectory);

        // Without a filename-accounts property, the path is built from the security configuration
        // directory, a directory named after the domain, and accounts.xml.
        if (filename == null)
            filename = baseDir + NameAndPathUtil
                    .getPathWithEndingSeparator(getDomain().getName()) + "accounts.xml";

        this.theFile = new File(filename);
        // A missing file, whether named by the property or by the default path, falls back to the
        // SYSTEM_DOMAIN accounts.xml. The fallback is not checked for existence here.
        if (theFile.exists() == false) {
            theFile = new File(baseDir + NameAndPathUtil
                    .getPathWithEndingSeparator("SYSTEM_DOMAIN") + "accounts.xml");
        }

        JeusEnvironment.currentDomain().putAccountsFilePath(Domain.getCurrentDomain().getName(),
                theFile.getAbsolutePath());

        try {
            this.conv = new XMLAccountConverter(getDomain().getName());

            // The file is loaded only when the container has no subjects yet.
            if (subjectContainer.isSubjectEmpty()) {
                refreshRead();
            }
        } catch (Exception e) {
            // Failures while creating the converter or reading are printed and not rethrown, so
            // doCreate still completes, with no subjects from the file.
            e.printStackTrace();
        }
    }

    @Override
    public void doSave() throws ServiceException {
        //do nothing
    }

    @Override
    public Object readSubjectsInRepository() throws ServiceException {
        // A missing file is only logged. The unmarshal is still tried, and its failure is wrapped
        // in a ServiceException that names the file path.
        if ((theFile == null || theFile.exists() == false)
                && LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL)) {
            LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
        }
        try {
            return (Subject[]) conv.unmarshal(theFile);
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
        }
    }

    @Override
    public void writeSubjectsToRepository(Object subjects) throws ServiceException {
        writeSubjectsToRepository(conv, subjects, theFile);
    }
    
    /**
     * Synchronized on this service, so writes are serialized with each other and with
     * setConfiguration and getXmlAccountsType.
     */
    private synchronized void writeSubjectsToRepository(XMLAccountConverter converter, Object subjects, File theFile) throws ServiceException {
        // Directories and an empty file are created on every node, but the content is written only
        // on the master.
        makeRootDirs(theFile);
        try {
            if(theFile.exists() == false) theFile.createNewFile();

            if (SecurityInstaller.getEnvironment().master)
                converter.marshal(subjects, theFile);
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
        }
    }

    /**
     * Builds ancestors from the top down. For a/b/c/accounts.xml where only a exists, the
     * recursion creates b first and then c.
     */
    private void makeRootDirs(File theFile) {
        File parentDir = theFile.getParentFile();
        // relative paths may have no parent directory
        if(parentDir != null && parentDir.exists() == false){
            makeRootDirs(parentDir);
            parentDir.mkdir();
        }
    }
    
    
    public void writeXml(AccountsType jaxbType, String xmlPath)throws Exception{
        File file = new File(xmlPath);
        // A new converter is used, so the service's own converter and its group table are left as
        // they are.
        XMLAccountConverter conv = new XMLAccountConverter(getDomain().getName());
        Object subjectsToWrite = conv.unmarshal(jaxbType);
            
        writeSubjectsToRepository(conv, subjectsToWrite, file);
   }

        
    /**
     * Dumps every subject currently in the container, including ones that did not come from the
     * file, but only on the master.
     */
    private void refreshWrite() throws ServiceException {
        if(theFile == null) return;
        try {
            if (SecurityInstaller.getEnvironment().master) {
                conv.marshal(subjectContainer.getSubjectsAsArray(), theFile);
            }
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
        }
    }

    private void refreshRead() throws Exception {
        if ((theFile == null || theFile.exists() == false)
                && LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL)) {
            LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
        }

        // The file is read even when it is missing, so a missing file surfaces as an exception
        // from this call.
        AccountsType accountsType = getXmlAccountsType();

        // Validation runs before setConfiguration, so a rejected edit never reaches the container.
        validate(accountsType);
        setConfiguration(accountsType);
    }

    public void validate(AccountsType accountsType) throws ServiceException, SecurityException {
        // Captured before the unmarshal below, so this holds the group table from the previous
        // conversion.
        runtimeJaxbGroup = conv.getGroupsTable();

        Subject[] subjectsToAdd;
        try {
            subjectsToAdd = (Subject[]) conv.unmarshal(accountsType);
        } catch (Exception e) {
            throw new ServiceException(e);
        }

        // The trial check runs only when the service is created and the current principal's name
        // equals the current domain's name.
        if (isCreated() && Domain.getCurrentDomain().getName()
                .equals(SecurityCommonService.getCurrentPrincipal().getName())) {

            Subject editedCurrentSubject = null;
            Subject currentSubject = SecurityCommonService.getCurrentSubject();

            for (Subject subject : subjectsToAdd) {
                if (subject.getPrincipal().getName().equals(currentSubject.getPrincipal().getName())) {
                    editedCurrentSubject = subject;
                }
                if (subject.getPrincipal() == null) {
                    throw new ServiceException(
                            ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._49));
                }
            }

            // The current user must still be in the edited accounts, otherwise the whole edit is
            // rejected.
            if (editedCurrentSubject == null) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._50));
            }
            
            // Temporarily puts the edited version of the current user in the container and logs in
            // as it, to test whether it still holds the dynamic configuration permission. The
            // finally block logs out and restores the original subject whether the check passes or
            // fails. For example, an edit that drops the user's admin group fails with message _51
            // and leaves the container unchanged.
            synchronized(subjectContainer){
                subjectContainer.removeSubject(currentSubject);
                subjectContainer.addSubject(editedCurrentSubject);
            }
            SecurityCommonService.loginDefault(editedCurrentSubject);

            try {
                SecurityCommonService.checkPermission(ConfigurationManager.getDynamicConfigPermission());
            } catch (SecurityException e) {
                throw new ServiceException(
                        ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._51), e);
            } finally {
                SecurityCommonService.logout();
                synchronized(subjectContainer){
                    subjectContainer.removeSubject(editedCurrentSubject);
                    subjectContainer.addSubject(currentSubject);
                }
            }
        }
    }

	@SuppressWarnings("rawtypes")
	public synchronized void setConfiguration(AccountsType accountsType) throws ServiceException {
        
		// On a parse error the call fails before the old subjects are removed.
		Subject[] subjectsToAdd = null;
        try {
            subjectsToAdd = (Subject[]) conv.unmarshal(accountsType);
        } catch (Exception e) {
            throw new ServiceException(e);
        }

        // Removes only subjects from the previous load, leaving other subjects in place. A removal
        // that fails is ignored so the new set is still added.
        if (isCreated() && runtimeJaxbSubjects != null) {
            for (Subject subject : runtimeJaxbSubjects) {
                try {
                    subjectContainer.removeSubject(subject);
                } catch (ServiceException e) {
                	// no handle
                }
            }
        }

        subjectContainer.addSubjectsFromArray(subjectsToAdd);
        
        runtimeAccountsType = accountsType;
        runtimeJaxbSubjects = subjectsToAdd;
        runtimeJaxbGroup = conv.getGroupsTable();
        // The container receives the converter's live table. Because each later conversion
        // replaces that field with a new map, the container keeps this map until the next
        // setConfiguration.
        subjectContainer.setGroupTable(runtimeJaxbGroup);
    }

	public AccountsType getRuntimeAccountsType() throws JAXBException {
        // Returns a clone so callers can edit it without touching the stored tree. It requires a
        // prior load, since the field starts null.
        return (AccountsType) this.runtimeAccountsType.clone();
    }

    public synchronized AccountsType getXmlAccountsType() throws Exception {

        // Rereads the file on every call and overwrites all three runtime fields before any
        // setConfiguration runs.
        this.runtimeAccountsType = (AccountsType) conv.getJAXBTypeFromFile(theFile);
        this.runtimeJaxbSubjects = (Subject[]) conv.unmarshal(this.runtimeAccountsType);
        this.runtimeJaxbGroup = conv.getGroupsTable();

        return this.runtimeAccountsType;
    }
}
