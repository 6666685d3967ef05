/*
 * Reads, checks, updates and writes a domain's accounts and policies configuration, and prefers
 * the XML-persisted authentication or authorization repository service that Domain.getOneService
 * returns. When that lookup throws ServiceException, the code falls back instead of failing. The
 * runtime getters parse the XML file, validation returns without checking, and the writers marshal
 * the JAXB object to the given path themselves. The accounts and policies methods mirror each
 * other pair by pair. Conversion and marshalling failures in the fallback paths are rethrown as
 * ServiceException with a message from ErrorMsgManager.
 */
package jeus.server.admin.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.impl.atnrep.XMLAccountConverter;
import jeus.security.impl.atnrep.XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService;
import jeus.security.impl.aznrep.XMLPersistedDistributedMemoryAuthorizationRepositoryService;
import jeus.security.impl.aznrep.XMLPoliciesConverter;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.PoliciesType;

public class JEUSSecurityConfigurationUtil {
    // expose accounts.xml util
    public static AccountsType getRuntimeAccountsType(String domainName) throws ServiceException, jeus.security.base.SecurityException {
        Domain d = Domain.getDomain(domainName);
        try {
            // The cast is not guarded. If the domain's authentication repository is a different
            // implementation, a ClassCastException escapes, because only ServiceException and
            // JAXBException are caught.
            XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService authenService = (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) d.getOneService(AuthenticationRepositoryService.class);
            return authenService.getRuntimeAccountsType();
        } catch (ServiceException e) {
            // Fallback when no service is available. The path joins the config directory of the
            // current domain from JeusEnvironment with the accounts XML path built for domainName,
            // so the two domains need not be the same one.
            File theFile = new File(JeusEnvironment.currentDomain().getConfigDirPath() + File.separator + new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, domainName).getXMLPath());
            try {
                XMLAccountConverter converter = new XMLAccountConverter(domainName);
                // Any failure while reading or converting the file, including a failed cast,
                // becomes the same ServiceException as the JAXB failure below.
                return (AccountsType) converter.getJAXBTypeFromFile(theFile);
            } catch (Exception e1) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._52), e1);
            }
        } catch (JAXBException e) {
            // Reached only when the running service itself fails to produce its JAXB form. The
            // file fallback is not tried in that case.
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._52), e);
        }
    }

    // expose policies.xml util
    public static PoliciesType getRuntimePoliciesType(String domainName) throws ServiceException, jeus.security.base.SecurityException {
        Domain d = Domain.getDomain(domainName);
        try {
            XMLPersistedDistributedMemoryAuthorizationRepositoryService authoService = (XMLPersistedDistributedMemoryAuthorizationRepositoryService) d.getOneService(AuthorizationRepositoryService.class);
            return authoService.getRuntimePoliciesType();
        } catch (ServiceException e) {
            // Same fallback as for accounts, resolved with the policies configuration type. Unlike
            // the accounts converter, this converter is built without the domain name.
            File theFile = new File(JeusEnvironment.currentDomain().getConfigDirPath() + File.separator + new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, domainName).getXMLPath());
            try {
                XMLPoliciesConverter converter = new XMLPoliciesConverter();
                return (PoliciesType) converter.getJAXBTypeFromFile(theFile);
            } catch (Exception e1) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._52), e1);
            }
        } catch (JAXBException e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._52), e);
        }
    }

    /**
     * Has no fallback, unlike getRuntimeAccountsType. A failed lookup, a failed cast or a service
     * error reaches the caller directly.
     */
    public static AccountsType getXmlAccountsType(String domainName) throws Exception {
        Domain d = Domain.getDomain(domainName);
        XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService authenService = (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) d.getOneService(AuthenticationRepositoryService.class);
        return authenService.getXmlAccountsType();
    }

    public static PoliciesType getXmlPoliciesType(String domainName) throws Exception {
        Domain d = Domain.getDomain(domainName);
        XMLPersistedDistributedMemoryAuthorizationRepositoryService authoService = (XMLPersistedDistributedMemoryAuthorizationRepositoryService) d.getOneService(AuthorizationRepositoryService.class);
        return authoService.getXmlPoliciesType();
    }

    /**
     * Validation runs only against a running service. Without one the method returns normally, so
     * callers cannot tell input that passed from input that was never checked.
     */
    public static void validateAccountsType(String domainName, AccountsType accountsType) throws jeus.security.base.SecurityException, ServiceException {
        Domain d = Domain.getDomain(domainName);
        XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService authenService = null;
        try {
            authenService = (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) d.getOneService(AuthenticationRepositoryService.class);
        } catch (ServiceException e) {
            return;
        }
        authenService.validate(accountsType);
    }

    public static void validatePoliciesType(String domainName, PoliciesType policiesType) throws ServiceException, jeus.security.base.SecurityException {
        Domain d = Domain.getDomain(domainName);
        XMLPersistedDistributedMemoryAuthorizationRepositoryService authoService = null;
        try {
            authoService = (XMLPersistedDistributedMemoryAuthorizationRepositoryService) d.getOneService(AuthorizationRepositoryService.class);
        } catch (ServiceException e) {
            return;
        }
        authoService.validate(policiesType);
    }

    /**
     * Every exception is swallowed, including a failed cast or a failure inside setConfiguration,
     * so the caller gets no sign that the configuration was not applied.
     */
    public static void setAccountsType(String domainName, AccountsType accountsType) {
        try {
            Domain d = Domain.getDomain(domainName);
            XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService authenService = (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) d.getOneService(AuthenticationRepositoryService.class);
            authenService.setConfiguration(accountsType);
        } catch (Exception e) {
            // must support the case where the authentication repository service is not running
        }
    }

    public static void setPoliciesType(String domainName, PoliciesType policiesType) {
        try {
            Domain d = Domain.getDomain(domainName);
            XMLPersistedDistributedMemoryAuthorizationRepositoryService authoService = (XMLPersistedDistributedMemoryAuthorizationRepositoryService) d.getOneService(AuthorizationRepositoryService.class);
            authoService.setConfiguration(policiesType);
        } catch (Exception e) {
            // must support the case where the authorization repository service is not running
        }
    }

    /**
     * Public entry point. It overloads the private File-based writer below, which is only used
     * when the service lookup fails.
     */
    public static void writeAccountsXml(String domainName, AccountsType jaxbType, String xmlPath) throws Exception {
        // writes configuration to <xmlPath>
        // if the authentication repository service for the domain is running, its writeXml() method will be called
        // else the accounts are marshalled directly into the file
        Domain domain = Domain.getDomain(domainName);
        XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService authenService;
        try {
            authenService = (XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService) domain.getOneService(AuthenticationRepositoryService.class);
        } catch (ServiceException e) {
            File theFile = new File(xmlPath);
            // The file and any missing parent directories are created before marshalling, because
            // the file writer does not create directories.
            createFile(theFile);
            try {
                // Only a failure while marshalling is wrapped here. An IOException from createFile
                // above propagates unwrapped.
                writeAccountsXml(theFile, jaxbType);
                return;
            } catch (Exception e1) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e1);
            }
        }

        // On this path the running service does the writing, and this method neither creates the
        // file nor its directories.
        authenService.writeXml(jaxbType, xmlPath);
    }

    private static void writeAccountsXml(File file, AccountsType accountsType) throws Exception {
        // A new JAXBContext is built on every call from the jeusDD binding package. Formatted
        // output makes the file indented.
        JAXBContext jc = JAXBContext.newInstance("jeus.xml.binding.jeusDD");
        Marshaller marshaller = jc.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            // The JAXBElement supplies the root element name "accounts" in the configuration
            // namespace, so the AccountsType value is written as the document root.
            marshaller.marshal(new JAXBElement<AccountsType>(new QName("http://www.tmaxsoft.com/xml/ns/jeus", "accounts"), AccountsType.class, accountsType), fileWriter);
        } finally {
            // Closing in finally releases the file even when marshalling throws, but whatever was
            // written before the failure stays in the file.
            fileWriter.close();
        }
    }

    /**
     * Same choice as writeAccountsXml, between the running authorization repository service and
     * direct marshalling to xmlPath.
     */
    public static void writePoliciesXml(String domainName, PoliciesType jaxbType, String xmlPath) throws Exception {
        // writes configuration to <xmlPath>
        // if the authorization repository service for the domain is running, its writeXml() method will be called
        // else the policies are marshalled directly into the file
        Domain domain = Domain.getDomain(domainName);
        XMLPersistedDistributedMemoryAuthorizationRepositoryService authoService;
        try {
            authoService = (XMLPersistedDistributedMemoryAuthorizationRepositoryService) domain.getOneService(AuthorizationRepositoryService.class);
        } catch (ServiceException e) {

            File theFile = new File(xmlPath);
            createFile(theFile);
            try {
                // Delegates to the private File overload, which marshals the policies with the
                // "policies" root element.
                writePoliciesXml(theFile, jaxbType);
                return;
            } catch (Exception e1) {
                throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e1);
            }
        }

        authoService.writeXml(jaxbType, xmlPath);
    }

    private static void writePoliciesXml(File file, PoliciesType policiesType) throws Exception {
        JAXBContext jc = JAXBContext.newInstance("jeus.xml.binding.jeusDD");
        Marshaller marshaller = jc.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The OutputStreamWriter encodes as UTF-8, and opening the FileOutputStream truncates any
        // existing content before marshalling starts.
        Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            marshaller.marshal(new JAXBElement<PoliciesType>(new QName("http://www.tmaxsoft.com/xml/ns/jeus", "policies"), PoliciesType.class, policiesType), fileWriter);
        } finally {
            fileWriter.close();
        }
    }

    /**
     * An existing file is left as it is; the file writer later truncates it.
     */
    private static void createFile(File file) throws IOException {
        // Directories are created only when the file is missing. An existing file is reused, and
        // its parent directories are assumed to exist.
        if (!file.exists()) {
            makeRootDirs(file);
            file.createNewFile();
        }
    }

    /**
     * Creates ancestors from the top down: the recursion reaches the first existing (or null)
     * parent before any mkdir runs. For a/b/c.xml with neither a nor b present, the recursion on b
     * recurses on a, which creates a, and then b is created. A bare file name has a null parent,
     * so nothing is created.
     */
    private static void makeRootDirs(File file) {
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            makeRootDirs(parentDir);
            parentDir.mkdir();
        }
    }
}
