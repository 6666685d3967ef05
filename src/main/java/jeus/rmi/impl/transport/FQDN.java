package jeus.rmi.impl.transport;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jeus.util.properties.JeusRMIProperties;

/**
 * Finds the fully qualified name of the local host for endpoints that are to be named by host
 * name. The lookup is bounded by the local host name timeout; when it gives no qualified name in
 * time, the numeric address is used.
 */
final class FQDN {

    private FQDN() {
    }

    static String attemptFQDN(InetAddress localAddr) {
        String hostAddress = localAddr.getHostAddress();
        // Runs in its own daemon thread, so a slow resolver holds the caller no longer than the
        // timeout and cannot keep the JVM running.
        FutureTask<String> lookup = new FutureTask<String>(localAddr::getCanonicalHostName);
        Thread thread = new Thread(lookup, "RMI FQDN lookup");
        thread.setDaemon(true);
        thread.start();
        try {
            String name = lookup.get(JeusRMIProperties.LOCAL_HOSTNAME_TO, TimeUnit.MILLISECONDS);
            // Accepted only with a dot past the first character and not equal to the numeric
            // address.
            if (name != null && name.indexOf('.') > 0 && !name.equals(hostAddress)) {
                return name;
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller; the address is returned.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {
        }
        return hostAddress;
    }
}
