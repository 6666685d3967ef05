package jeus.security.spi;

import jeus.security.base.Service;

/**
 * Service that maps a client certificate to the user it belongs to. A domain has at most one.
 */
public abstract class UserCertMappingService extends Service {

    @Override
    public final Class getType() {
        // Final, so that the mapping service is found under this class.
        return UserCertMappingService.class;
    }
}
