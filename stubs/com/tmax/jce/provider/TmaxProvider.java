/*
 * Stand-in for a JCE provider that no registry serves. It offers, under its own name, the
 * algorithms of the JDK's SunJCE provider, handing each request on to the JDK's implementation.
 */
package com.tmax.jce.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;

public class TmaxProvider extends Provider {

    public TmaxProvider() {
        super("JCE", "1.0", "JCE provider handing on to the JDK's SunJCE algorithms");
        Provider jdk = Security.getProvider("SunJCE");
        for (final Service service : jdk.getServices()) {
            putService(new Service(this, service.getType(), service.getAlgorithm(), service.getClassName(),
                    new ArrayList<String>(), new HashMap<String, String>()) {
                @Override
                public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                    return service.newInstance(constructorParameter);
                }

                @Override
                public boolean supportsParameter(Object parameter) {
                    return service.supportsParameter(parameter);
                }
            });
        }
    }
}
