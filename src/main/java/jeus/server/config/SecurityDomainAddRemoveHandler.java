/*
 * Keeps per-security-domain configuration in step with the domain list, whose entries are
 * identified by name. When a domain is added, an accounts file and a policies file are created
 * under the domain's config directory, each written only if missing, and each type is then
 * registered with ConfigurationManager. When a domain is removed, it is unregistered and its
 * directory under the security directory is deleted recursively. File failures surface as
 * JeusRuntimeException.
 */
package jeus.server.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import jeus.server.config.observer.ListHandler;
import jeus.server.config.util.QueryFactory;
import jeus.server.service.internal.ConfigurationManager;
import jeus.server.service.internal.ConfigurationType;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.PoliciesType;
import jeus.xml.binding.jeusDD.PolicyType;
import jeus.xml.binding.jeusDD.SecurityDomainType;

public class SecurityDomainAddRemoveHandler implements ListHandler<SecurityDomainType> {

    @Override
    public String getQuery() {
        return QueryFactory.getSecurityDomainListQuery();
    }

    @Override
    public String getId() {
        return "name";
    }

    @Override
    public void add(Observable observable, String listID, SecurityDomainType listElement) {
        // The file is written before the type is registered, so the manager is handed a path that
        // already exists on disk.
        ConfigurationType accountsType = new ConfigurationType(ConfigurationType.ROOT_TYPE.accounts, listID);
        this.createXmlFile(JeusEnvironment.currentDomain().getConfigDirPath(), accountsType);
        ConfigurationManager.getInstance().addConfigurationType(accountsType);

        ConfigurationType policiesType = new ConfigurationType(ConfigurationType.ROOT_TYPE.policies, listID);
        this.createXmlFile(JeusEnvironment.currentDomain().getConfigDirPath(), policiesType);
        ConfigurationManager.getInstance().addConfigurationType(policiesType);

    }

    private void createXmlFile(String prefix, ConfigurationType configurationType) {

        File file = new File(prefix + File.separator + configurationType.getXMLPath());

        // An existing file is left as is, so re-adding a domain keeps its earlier accounts and
        // policies.
        if (!file.exists()) {
            try {
                SecurityDomainAddRemoveHandler.createFile(file);
                // Binding context for the package holding AccountsType and PoliciesType, with
                // formatted output so the files stay readable.
                JAXBContext jc = JAXBContext.newInstance("jeus.xml.binding.jeusDD");
                Marshaller marshaller = jc.createMarshaller();
                marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
                FileWriter fileWriter = new FileWriter(file);

                try {
                    if (configurationType.getRootType().equals(ConfigurationType.ROOT_TYPE.accounts)) {
                        AccountsType accountsType = new AccountsType();
                        // Writes an accounts root element with no content.
                        marshaller.marshal(new JAXBElement<AccountsType>(new QName("http://www.tmaxsoft.com/xml/ns/jeus",
                                "accounts"), AccountsType.class, accountsType), fileWriter);
                    } else if (configurationType.getRootType().equals(ConfigurationType.ROOT_TYPE.policies)) {
                        PoliciesType policiesType = new PoliciesType();
                        // The policies root is written with one empty policy element.
                        policiesType.setPolicy(new PolicyType());
                        marshaller.marshal(new JAXBElement<PoliciesType>(new QName("http://www.tmaxsoft.com/xml/ns/jeus",
                                "policies"), PoliciesType.class, policiesType), fileWriter);
                    }
                } finally {
                    // Closes the writer even when marshalling fails, before the catch below wraps
                    // the error.
                    fileWriter.close();
                }
            } catch (Exception e) {
                // Any failure, including directory, file or JAXB errors, becomes a runtime
                // exception naming the file's absolute path.
                throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46,
                        file.getAbsolutePath()), e);
            }
        }
    }

    private static void createFile(File file) throws IOException {
        if (!file.exists()) {
            makeRootDirs(file);
            file.createNewFile();
        }
    }

    /**
     * Creates missing ancestors from the top down, because the recursion runs before mkdir. For
     * a/b/x.xml with a missing, a is created first and then a/b.
     */
    private static void makeRootDirs(File file) {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            makeRootDirs(parentDir);
            parentDir.mkdir();
        }
    }

    @Override
    public void remove(Observable observable, String listID, SecurityDomainType listElement) {
        // Unregisters the domain before deleting its files, so an IOException during deletion is
        // rethrown unchecked after the unregistration has already happened.
        ConfigurationManager.getInstance().removeSecurityDomain(listID);

        String securityDomainDirPath = JeusEnvironment.currentDomain().getSecurityDirPath() + File.separator + listID;

        try {
            FileUtils.deleteDirectoryRecursively(securityDomainDirPath);
        } catch (IOException e) {
            throw new JeusRuntimeException(e);
        }
    }
}
