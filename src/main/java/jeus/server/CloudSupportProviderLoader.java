/*
 * Chooses one CloudServiceProvider from those found by ServiceLoader and caches it in a static
 * field. Both getProvider methods call setProvider, which does the selection at most once, using
 * double-checked locking on the services loader, and then throw a RuntimeException if nothing was
 * chosen. Selection takes an exact class-name match first, then the first non-default
 * implementation, then the default one.
 */
package jeus.server;

import com.tmax.jeus.spi.cloud.CloudServiceProvider;

import java.util.ServiceLoader;

import jeus.util.LicenseUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_CloudSupport;
import jeus.util.properties.JeusCloudProperties;

public class CloudSupportProviderLoader {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus");

    /**
     * Created once at class initialization; setProvider also uses it as its lock.
     */
    public static final ServiceLoader<CloudServiceProvider> services = ServiceLoader.load(CloudServiceProvider.class);

    static String DEFAULT_PROVIDER = "com.tmax.jeus.cloud.provider.JeusNonCloudDefaultProvider";

    private static CloudServiceProvider provider = null;

    /**
     * Set after the first selection even when nothing was found, so later calls never search again
     * and getProvider keeps throwing.
     */
    private static boolean initialized = false;

    private final static String JEUS_DEFAULT = "JEUS_DEFAULT";
    

    /**
     * Target used by the no-argument getProvider, read from JeusCloudProperties.
     */
    private static String targetProvier = JeusCloudProperties.CLOUD_SUPPORT_PROVIDER;


    public static CloudServiceProvider getProvider() {
        if (provider == null) {
            setProvider(targetProvier);
            if (provider == null) {
            	throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_CloudSupport._112));
            }
        }
        
        return provider;
    }

    /**
     * Because selection runs only once, the class named here matters only on the first call; later
     * calls return the provider already cached.
     */
    public static CloudServiceProvider getProvider(String targetProviderClass) {
        if (targetProviderClass == null) {
        	throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_CloudSupport._113));
        }
        
        setProvider(targetProviderClass);
        if (provider == null) {
        	throw new RuntimeException(JeusMessageBundles.getMessage(JeusMessage_CloudSupport._112));
        }
        
        return provider;
    }
    
    
    private static void setProvider(String provider) {
        if (initialized) {
            return;
        }

        
        synchronized (services) {
	
            if (initialized) {
                return;
            }

            String finalProvider;
            // JEUS_DEFAULT, matched ignoring case, is replaced by the default provider's class
            // name.
            if (JEUS_DEFAULT.equalsIgnoreCase(provider)) {
                finalProvider = DEFAULT_PROVIDER;
            } else {
                finalProvider = provider;
            }

            CloudServiceProvider firstProviderNotDefault = null;
            CloudServiceProvider defaultProvider = null;

            // A single pass: an exact match ends it at once; otherwise it remembers the default
            // implementation and the first other one in iteration order.
            for (CloudServiceProvider impl : services) {
                if (impl.getClass().getName().equals(finalProvider)) {
                    CloudSupportProviderLoader.provider = impl;
                    break;
                } else if(impl.getClass().getName().equals(DEFAULT_PROVIDER)) {
                    defaultProvider = impl;
                } else {
                    if (firstProviderNotDefault == null) {
                        firstProviderNotDefault = impl;
                    }
                }
            }

            // Example: asking for a class that is not installed, with provider A and the default
            // both present, yields A; asking for JEUS_DEFAULT when the default is absent leaves
            // the provider null even if A exists.
            if (CloudSupportProviderLoader.provider == null) {
                if (JEUS_DEFAULT.equalsIgnoreCase(provider)) {
                    CloudSupportProviderLoader.provider = defaultProvider;
                } else {
                    if (firstProviderNotDefault != null) {
                        CloudSupportProviderLoader.provider = firstProviderNotDefault;
                    } else {
                        CloudSupportProviderLoader.provider = defaultProvider;
                    }
                }

            }

            initialized = true;
            
            // The chosen class name is logged only when the license type is 16.
            if (LicenseUtil.getLicenseType() == 16){
                
                if (logger.isLoggable(JeusMessage_CloudSupport._114_LEVEL)) {
                    logger.log(JeusMessage_CloudSupport._114_LEVEL, JeusMessage_CloudSupport._114, CloudSupportProviderLoader.provider.getClass().getName());
                }
                
            }



        } 
    }

   

    
}
