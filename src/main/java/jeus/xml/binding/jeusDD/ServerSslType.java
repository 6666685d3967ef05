package jeus.xml.binding.jeusDD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Java class for server-sslType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-sslType", propOrder = {"cipherSuite", "clientAuth", "crlFile", "keyAlias", "keyManagementAlgorithm", "keystoreFile", "keystoreKeypassword", "keystorePass", "keystoreType", "sslProtocol", "trustManagementAlgorithm", "truststoreFile", "truststorePass", "truststoreType"})
public class ServerSslType implements Serializable, JeusBindingInterface {

    // Every property is optional and has no default. Each one counts as unset while it is null.
    @XmlElement(name = "cipher-suite")
    protected String cipherSuite;
    @XmlElement(name = "client-auth")
    protected ClientAuthType clientAuth;
    @XmlElement(name = "crl-file")
    protected String crlFile;
    @XmlElement(name = "key-alias")
    protected String keyAlias;
    @XmlElement(name = "key-management-algorithm")
    protected String keyManagementAlgorithm;
    @XmlElement(name = "keystore-file")
    protected String keystoreFile;
    @XmlElement(name = "keystore-keypassword")
    protected String keystoreKeypassword;
    @XmlElement(name = "keystore-pass")
    protected String keystorePass;
    @XmlElement(name = "keystore-type")
    protected String keystoreType;
    @XmlElement(name = "ssl-protocol")
    protected String sslProtocol;
    @XmlElement(name = "trust-management-algorithm")
    protected String trustManagementAlgorithm;
    @XmlElement(name = "truststore-file")
    protected String truststoreFile;
    @XmlElement(name = "truststore-pass")
    protected String truststorePass;
    @XmlElement(name = "truststore-type")
    protected String truststoreType;

    @XmlTransient
    HashMap _defaultFillMap = new HashMap();
    @XmlTransient
    private JeusBinding __jeusBinding = new JeusBinding();

    public String getCipherSuite() {
        return cipherSuite;
    }

    public void setCipherSuite(String value) {
        this.cipherSuite = value;
    }

    public boolean isSetCipherSuite() {
        return (this.cipherSuite != null);
    }

    public ClientAuthType getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(ClientAuthType value) {
        this.clientAuth = value;
    }

    public boolean isSetClientAuth() {
        return (this.clientAuth != null);
    }

    public String getCrlFile() {
        return crlFile;
    }

    public void setCrlFile(String value) {
        this.crlFile = value;
    }

    public boolean isSetCrlFile() {
        return (this.crlFile != null);
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String value) {
        this.keyAlias = value;
    }

    public boolean isSetKeyAlias() {
        return (this.keyAlias != null);
    }

    public String getKeyManagementAlgorithm() {
        return keyManagementAlgorithm;
    }

    public void setKeyManagementAlgorithm(String value) {
        this.keyManagementAlgorithm = value;
    }

    public boolean isSetKeyManagementAlgorithm() {
        return (this.keyManagementAlgorithm != null);
    }

    public String getKeystoreFile() {
        return keystoreFile;
    }

    public void setKeystoreFile(String value) {
        this.keystoreFile = value;
    }

    public boolean isSetKeystoreFile() {
        return (this.keystoreFile != null);
    }

    public String getKeystoreKeypassword() {
        return keystoreKeypassword;
    }

    public void setKeystoreKeypassword(String value) {
        this.keystoreKeypassword = value;
    }

    public boolean isSetKeystoreKeypassword() {
        return (this.keystoreKeypassword != null);
    }

    public String getKeystorePass() {
        return keystorePass;
    }

    public void setKeystorePass(String value) {
        this.keystorePass = value;
    }

    public boolean isSetKeystorePass() {
        return (this.keystorePass != null);
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String value) {
        this.keystoreType = value;
    }

    public boolean isSetKeystoreType() {
        return (this.keystoreType != null);
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String value) {
        this.sslProtocol = value;
    }

    public boolean isSetSslProtocol() {
        return (this.sslProtocol != null);
    }

    public String getTrustManagementAlgorithm() {
        return trustManagementAlgorithm;
    }

    public void setTrustManagementAlgorithm(String value) {
        this.trustManagementAlgorithm = value;
    }

    public boolean isSetTrustManagementAlgorithm() {
        return (this.trustManagementAlgorithm != null);
    }

    public String getTruststoreFile() {
        return truststoreFile;
    }

    public void setTruststoreFile(String value) {
        this.truststoreFile = value;
    }

    public boolean isSetTruststoreFile() {
        return (this.truststoreFile != null);
    }

    public String getTruststorePass() {
        return truststorePass;
    }

    public void setTruststorePass(String value) {
        this.truststorePass = value;
    }

    public boolean isSetTruststorePass() {
        return (this.truststorePass != null);
    }

    public String getTruststoreType() {
        return truststoreType;
    }

    public void setTruststoreType(String value) {
        this.truststoreType = value;
    }

    public boolean isSetTruststoreType() {
        return (this.truststoreType != null);
    }

    // With no defaults, fillDefault and cleanDefault leave every field as it is.
    public void fillDefault() throws JAXBException {
    }

    public void cleanDefault() {
    }

    public ServerSslType cloneServerSslType() throws JAXBException {
        // The copy keeps the runtime class, so a subclass is copied as itself.
        ServerSslType instance;
        try {
            // Needs a no-argument constructor on the runtime class. Otherwise the reflective error
            // comes back wrapped in a RuntimeException.
            instance = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return cloneType(instance);
    }

    public Object cloneType() throws JAXBException {
        return cloneServerSslType();
    }

    // Copies into a caller-supplied target. Only set fields are written, so a field that is null
    // here keeps the target's existing value. The Strings are shared, which is harmless because
    // they cannot change.
    public ServerSslType cloneType(ServerSslType instance) throws JAXBException {
        // Marks are merged into the target's map. Entries the target already had stay.
        instance._defaultFillMap.putAll(_defaultFillMap);
        // The fields follow schema order. A new property needs its own set check here and an entry
        // in propOrder, or clones will silently drop it.
        if (isSetCipherSuite()) {
            instance.setCipherSuite(getCipherSuite());
        }
        if (isSetClientAuth()) {
            // The same ClientAuthType object is handed to the clone; it is not copied.
            instance.setClientAuth(getClientAuth());
        }
        if (isSetCrlFile()) {
            instance.setCrlFile(getCrlFile());
        }
        if (isSetKeyAlias()) {
            instance.setKeyAlias(getKeyAlias());
        }
        if (isSetKeyManagementAlgorithm()) {
            instance.setKeyManagementAlgorithm(getKeyManagementAlgorithm());
        }
        if (isSetKeystoreFile()) {
            instance.setKeystoreFile(getKeystoreFile());
        }
        if (isSetKeystoreKeypassword()) {
            instance.setKeystoreKeypassword(getKeystoreKeypassword());
        }
        if (isSetKeystorePass()) {
            instance.setKeystorePass(getKeystorePass());
        }
        if (isSetKeystoreType()) {
            instance.setKeystoreType(getKeystoreType());
        }
        if (isSetSslProtocol()) {
            instance.setSslProtocol(getSslProtocol());
        }
        if (isSetTrustManagementAlgorithm()) {
            instance.setTrustManagementAlgorithm(getTrustManagementAlgorithm());
        }
        if (isSetTruststoreFile()) {
            instance.setTruststoreFile(getTruststoreFile());
        }
        if (isSetTruststorePass()) {
            instance.setTruststorePass(getTruststorePass());
        }
        if (isSetTruststoreType()) {
            instance.setTruststoreType(getTruststoreType());
        }
        // The target's own JeusBinding is passed in, so the copy does not share a JeusBinding
        // instance with this object.
        __jeusBinding.cloneType(instance.getJeusBinding());
        return instance;
    }

    // The argument is ignored.
    public String getRootName(String dummy) {
        return "server-ssl";
    }

    public HashMap getInfoMap() {
        return __jeusBinding.getInfoMap();
    }

    public ArrayList getComments() {
        return __jeusBinding.getComments();
    }

    public JeusBinding getJeusBinding() {
        return __jeusBinding;
    }

    public String getElementId(String elementName) {
        return __jeusBinding.getElementId(elementName);
    }

    public Element createElement(Document doc, String tagName, HashMap bindingMap) {
        return __jeusBinding.createElement(doc, tagName, bindingMap, this);
    }

    // equals and hashCode both delegate to JeusBindingInterface and must stay paired.
    @Override
    public boolean equals(Object object) {
        return JeusBindingInterface.valueEquals(this, object);
    }

    @Override
    public int hashCode() {
        return JeusBindingInterface.valueHashCode(this);
    }
}
