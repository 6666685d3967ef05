package jeus.xml.binding.j2ee;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for outbound-resourceadapterType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outbound-resourceadapterType", propOrder = {
    "connectionDefinition",
    "transactionSupport",
    "authenticationMechanism",
    "reauthenticationSupport"
})
public class OutboundResourceadapterType
    implements Serializable
{

    // The list getters create their list on first call and never return null; an absent element
    // gives an empty list. transaction-support stays null when absent.
    @XmlElement(name = "connection-definition")
    protected java.util.List<ConnectionDefinitionType> connectionDefinition;
    @XmlElement(name = "transaction-support")
    protected TransactionSupportType transactionSupport;
    @XmlElement(name = "authentication-mechanism")
    protected java.util.List<AuthenticationMechanismType> authenticationMechanism;
    // An XsdBooleanType rather than a boolean, so an absent element (null) can be told apart from
    // false.
    @XmlElement(name = "reauthentication-support")
    protected XsdBooleanType reauthenticationSupport;

    public java.util.List<ConnectionDefinitionType> getConnectionDefinition() {
        if (connectionDefinition == null) {
            connectionDefinition = new java.util.ArrayList<ConnectionDefinitionType>();
        }
        return this.connectionDefinition;
    }

    public TransactionSupportType getTransactionSupport() {
        return transactionSupport;
    }

    public java.util.List<AuthenticationMechanismType> getAuthenticationMechanism() {
        if (authenticationMechanism == null) {
            authenticationMechanism = new java.util.ArrayList<AuthenticationMechanismType>();
        }
        return this.authenticationMechanism;
    }

    public XsdBooleanType getReauthenticationSupport() {
        return reauthenticationSupport;
    }
}
