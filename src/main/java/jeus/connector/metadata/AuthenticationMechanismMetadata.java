/*
 * Records one authentication mechanism: its mechanism string, a credential interface constant from
 * the connector API enum, and any number of description lines. Equality and hashing use only the
 * mechanism string and the credential interface, so descriptions play no part when instances are
 * kept in sets.
 */
package jeus.connector.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.resource.spi.AuthenticationMechanism;

public class AuthenticationMechanismMetadata {

    private String authMechanism;

    private ArrayList<String> description;

    private AuthenticationMechanism.CredentialInterface credentialInterface;

    public String getAuthMechanism() {
        return authMechanism;
    }

    public void setAuthMechanism(String authMechanism) {
        this.authMechanism = authMechanism;
    }

    /**
     * Returns null until addDescription has run once; after that it returns the live list, which
     * keeps order and duplicates.
     */
    public List<String> getDescription() {
        return description;
    }

    public void addDescription(String desc) {
        if (description == null) {
            description = new ArrayList<String>();
        }
        description.add(desc);
    }

    public AuthenticationMechanism.CredentialInterface getCredentialInterface() {
        return credentialInterface;
    }

    public void setCredentialInterface(AuthenticationMechanism.CredentialInterface credentialInterface) {
        this.credentialInterface = credentialInterface;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuthenticationMechanismMetadata that = (AuthenticationMechanismMetadata) o;

        if (authMechanism != null ? !authMechanism.equals(that.authMechanism) : that.authMechanism != null) {
            return false;
        }
        // The credential interface is an enum constant, so an identity check is enough, and it
        // also treats two nulls as equal.
        if (credentialInterface != that.credentialInterface) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects at equal
        // hashes; with both fields null the result is 0.
        int result = authMechanism != null ? authMechanism.hashCode() : 0;
        result = 31 * result + (credentialInterface != null ? credentialInterface.hashCode() : 0);
        return result;
    }
}
