/*
 * Binds the libraries descriptor to JAXB types in the given package and names a fixed schema file
 * for it. Both hooks first unwrap a JAXBElement root to its value. Before marshalling, the
 * LibrariesType root is cloned and the clone is returned, so marshalling works on the result of
 * clone rather than on the caller's root object.
 */
package jeus.service.descriptor;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import jeus.util.file.ConfigFile;
import jeus.xml.binding.jeusDD.LibrariesType;

public class LibrariesDescriptorFile extends ConfigDescriptorFile {
    private static final String packageName = "jeus.xml.binding.jeusDD";
    private static final String xsdFileName = "libraries.xsd";

    public LibrariesDescriptorFile(String configFilePath) {
        super(packageName, null, configFilePath, new ConfigFile());
    }

    @Override
    protected String getSchemaFileName() {
        return xsdFileName;
    }

    @Override
    public void postUnmarshal(Object root) throws JAXBException {
        if (root instanceof JAXBElement)
            root = ((JAXBElement) root).getValue();
        assert root instanceof LibrariesType;
    }

    @Override
    public Object preMarshal(Object root) throws JAXBException {
        if (root instanceof JAXBElement)
            root = ((JAXBElement) root).getValue();
        assert root instanceof LibrariesType;
        // When assertions are disabled, a root of any other type reaches this cast and throws
        // ClassCastException.
        LibrariesType systemType = (LibrariesType) root;
        return (LibrariesType) systemType.clone();
    }
}
