package jeus.security.spi;

import jeus.security.base.Domain;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * Service to map an object (the credential) to a string (a subject name).
 */
@Deprecated
public abstract class CredentialMappingService extends Service {
    /**
     * Maps the given object to a string using the first service that handles
     * the credential type.
     * 
     * @param credential
     *            object to be mapped to an string
     * @return mapped string
     */
    public static String getSubjectName(Object credential) throws ServiceException, SecurityException {

        // Returns null when security is not installed.
        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        // Services are tried in order. The first one that handles the credential and maps it
        // without error wins.
        for (Service service : Domain.getCurrentDomain().getZeroOrMoreServices(CredentialMappingService.class)) {
            CredentialMappingService cms = (CredentialMappingService)service;
            if (cms.handles(credential))
                try {
                    // Any exception from a service is dropped and the next service is tried.
                    return (cms.doGetSubjectName(credential));
                } catch (Exception se) {
                }
        }

        // Thrown when no service is registered, none handles the credential, or every one that
        // does fails.
        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._102));
    }

    /**
     * Map the given object to a string.
     */
    protected abstract String doGetSubjectName(Object credential) throws ServiceException, SecurityException;

    /**
     * Whether or not this service handles the type of the given credential.
     */
    protected abstract boolean handles(Object credential);

    @Override
    public final Class getType() {
        return CredentialMappingService.class;
    }

}
