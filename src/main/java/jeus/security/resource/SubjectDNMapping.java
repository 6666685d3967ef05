/*
 * Maps a certificate chain to the subject distinguished name of its first certificate.
 */
package jeus.security.resource;

import java.security.Principal;
import java.security.cert.X509Certificate;

public class SubjectDNMapping implements CertificatePrincipal {

	public java.security.Principal toPrinicipal(X509Certificate[] certs) {
		Principal subject = certs[0].getSubjectDN();
		return subject;
	}

}
