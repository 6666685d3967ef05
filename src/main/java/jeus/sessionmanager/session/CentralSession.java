/*
 * Session that also carries unique-creation and check-modified flags, exposed only through
 * accessors.
 */
package jeus.sessionmanager.session;

public interface CentralSession extends Session {
    boolean isUniqueCreation();

    void setUniqueCreation(boolean uc);

    boolean isCheckModified();

    void setCheckModified(boolean cm);
}
