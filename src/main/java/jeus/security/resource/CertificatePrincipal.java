package jeus.security.resource;

import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * Maps the certificate chain of a client to the principal it logs in as.
 */
public interface CertificatePrincipal {

    /**
     * Receives the client's whole certificate chain as an array, not a single certificate.
     */
    Principal toPrinicipal(X509Certificate[] certs);
}
