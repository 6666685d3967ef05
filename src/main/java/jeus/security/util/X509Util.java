/*
 * Static helpers for X.509 certificates: they check that a CertPath runs from leaf to root with
 * each certificate signed by the next, read subject and issuer names in RFC 2253 form, derive
 * subject key identifier bytes, and find certificates, aliases and private keys in KeyStores. The
 * search methods walk the store's alias enumeration in order. Each reads one certificate per alias
 * (the chain head, the single stored certificate, or either, depending on the method) and returns
 * the first match or null. Private-key lookups first resolve an alias, then take the key password
 * from the UserCertInfo map and fall back to the store password. Everything is static and no state
 * is kept between calls.
 */
package jeus.security.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import jeus.security.base.SKI;
import jeus.security.base.SecurityException;
import jeus.security.resource.UserCertInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.encrypt.Base64Coder;

public class X509Util {
	/**
	 * A null path, a null certificate list and an empty list all count as empty. The CertPath
	 * helpers below call this first, so an empty path returns early.
	 */
	public static boolean isEmpty(CertPath certPath) {
		if (certPath != null) {
			List list = certPath.getCertificates();
			if (list != null && list.size() > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * An empty path gives false, so it counts as all X.509. Otherwise the method returns true at
	 * the first element that is not an X509Certificate.
	 */
	public static boolean containsNonX509Certificate(CertPath certPath) {
		if (isEmpty(certPath)) {
			return false;
		}

		List list = certPath.getCertificates();
		for (Object certificate : list) {
			if (!(certificate instanceof X509Certificate)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An empty path gives a zero-length array, not null. Copying into X509Certificate[] throws
	 * ArrayStoreException if an element is another certificate type, which is why validateOrdered
	 * checks containsNonX509Certificate before calling this.
	 */
	public static X509Certificate[] getCertificates(CertPath certPath) {
		if (isEmpty(certPath)) {
			return new X509Certificate[0];
		}

		List list = certPath.getCertificates();
		return (X509Certificate[]) list.toArray(new X509Certificate[list.size()]);
	}

	/**
	 * Expects the leaf at index 0, with each certificate issued by the next one. For [leaf,
	 * intermediate, root] it checks leaf against intermediate and intermediate against root, and
	 * fails if either of the first two is self-signed. The last certificate is never tested, so a
	 * self-signed root passes only at the end. Empty and single-certificate paths pass with no
	 * checks. A non-X.509 element raises AssertionError, an Error that isOrdered does not catch.
	 */
	public static void validateOrdered(CertPath certPath) throws CertificateException {
		if (isEmpty(certPath)) {
			return;
		}
		if (containsNonX509Certificate(certPath)) {
			throw new AssertionError(JeusMessageBundles.getMessage(JeusMessage_Security_Exception._214));
		}
		X509Certificate[] certs = getCertificates(certPath);
		if (certs == null || certs.length < 2) {
			return;
		}
		for (int i = 0; i < certs.length - 1; i++) {
			if (isSelfSigned(certs[i])) {
				throw new CertificateException(certs[i].toString());
			}
			validateIssuedBy(certs[i], certs[i + 1]);
		}
	}

	/**
	 * Turns validateOrdered into a boolean and prints the CertificateException stack trace when
	 * the order check fails.
	 */
	public static boolean isOrdered(CertPath certPath) {
		try {
			validateOrdered(certPath);
			return true;
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getName(X500Principal principal) {
		// A null principal gives null instead of a name string.
		return (principal == null) ? null : principal.getName("RFC2253");
	}

	/**
	 * Two nulls count as equal and a single null as unequal. Otherwise the principals match when
	 * their RFC 2253 name strings are equal character for character.
	 */
	public static boolean sameX500Principal(X500Principal p1, X500Principal p2) {
		if (p1 == null && p2 == null) {
			return true;
		}
		if (p1 != null && p2 == null) {
			return false;
		}
		if (p1 == null && p2 != null) {
			return false;
		}
		String s1 = getName(p1);
		String s2 = getName(p2);
		return s1.equals(s2);
	}

	public static String getSubjectDN(X509Certificate cert) {
		return getName(cert.getSubjectX500Principal());
	}

	public static String getIssuerDN(X509Certificate cert) {
		return getName(cert.getIssuerX500Principal());
	}

	/**
	 * Joins the two with no separator, so issuer "CN=CA" and serial 12 give "CN=CA12".
	 */
	public static String getIssuerDNAndSerialNo(X509Certificate cert) {
		return getIssuerDN(cert) + cert.getSerialNumber();
	}

	/**
	 * Runs two checks in order. First, the issuer name of cert must equal the subject name of
	 * issuerCert in RFC 2253 form; then cert's signature must verify with issuerCert's public key.
	 * A verify failure of any exception type is rethrown as a CertificateException whose message
	 * holds both certificates' text.
	 */
	public static void validateIssuedBy(X509Certificate cert, X509Certificate issuerCert) throws CertificateException {
		if (!getIssuerDN(cert).equals(getSubjectDN(issuerCert))) {
			throw new CertificateException(cert.toString() + ":" + issuerCert.toString());
		}
		try {
			cert.verify(issuerCert.getPublicKey());
		} catch (Exception exception) {
			throw new CertificateException(cert.toString() + ":" + issuerCert.toString());
		}
	}

	/**
	 * Boolean form of validateIssuedBy. A failed check prints its stack trace, so even a plain
	 * false answer writes to standard error.
	 */
	public static boolean isIssuedBy(X509Certificate cert, X509Certificate issuerCert) {
		try {
			validateIssuedBy(cert, issuerCert);
			return true;
		} catch (CertificateException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A certificate counts as self-signed when its issuer name equals its own subject name and its
	 * signature verifies with its own public key. Each certificate that fails this prints a stack
	 * trace through isIssuedBy.
	 */
	public static boolean isSelfSigned(X509Certificate cert) {
		return isIssuedBy(cert, cert);
	}

	public static byte[] getSKIBytesFromCert(X509Certificate cert) {
		String SKI_OID = "2.5.29.14";

		byte[] derEncodedValue = cert.getExtensionValue(SKI_OID);
		// The extension is used only on certificates of version 3 or later that carry it. Its
		// first 4 bytes are dropped, so a 24-byte extension value yields a 20-byte identifier.
		if (cert.getVersion() >= 3 && derEncodedValue != null) {
			byte[] ski = new byte[derEncodedValue.length - 4];
			System.arraycopy(derEncodedValue, 4, ski, 0, ski.length);

			return ski;
		}
		// Without the extension the identifier is computed instead, but only for RSA keys. Other
		// key types print a message and return null, and callers that encode or compare the result
		// get that null as is.
		PublicKey key = cert.getPublicKey();

		if (!(key instanceof RSAPublicKey)) {
			System.err.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._125));
			return null;
		}
		byte[] encoded = key.getEncoded();

		// The SHA-1 digest covers the encoded key with its first 22 bytes skipped and always gives
		// a 20-byte result.
		byte[] value = new byte[encoded.length - 22];
		System.arraycopy(encoded, 22, value, 0, value.length);

		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();

			return null;
		}

		sha.reset();
		sha.update(value);

		return sha.digest();
	}

	/**
	 * Returns the head of the alias's chain. KeyStore.getCertificateChain gives null for an
	 * unknown alias or an entry without a chain, and then this method returns null too.
	 */
	public static X509Certificate getCertInTrustStore(KeyStore trustStore, String alias) throws KeyStoreException {
		Certificate[] certs = trustStore.getCertificateChain(alias);
		if (certs != null) {
			return (X509Certificate) certs[0];
		}

		return null;
	}

	public static String getAliasInTrustStore(KeyStore keyStore, X509Certificate token) {
		Enumeration aliases = null;
		try {
			aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
				// A store cert is a candidate when its subject DN equals the token's issuer DN. The
				// first candidate whose key verifies the token's signature wins. Verify failures
				// are printed and the search goes on.
				if (token.getIssuerDN().equals(cert.getSubjectDN())) {
					try {
						token.verify(cert.getPublicKey());
						return alias;
					} catch (CertificateException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchProviderException e) {
						e.printStackTrace();
					} catch (SignatureException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		// Reached when no alias qualifies or when the store threw KeyStoreException, which is only
		// printed.
		return null;
	}

	/**
	 * Builds an X.509 CertPath in the array's order. A null array returns null, and so does a
	 * factory failure after its stack trace is printed.
	 */
	public static CertPath createCertPath(Certificate[] certs) {
		try {
			if (certs == null) {
				return null;
			}
			CertificateFactory certFact = CertificateFactory.getInstance("X.509");
			return certFact.generateCertPath(java.util.Arrays.asList(certs));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares each alias's certificate with getSubjectDN and Principal.equals. Aliases without a
	 * certificate are skipped, and the first match in enumeration order wins.
	 */
	public static X509Certificate getCertInTrustStore(KeyStore keyStore, Principal subjectDN)
			throws KeyStoreException {
		Enumeration aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
			if (cert != null && cert.getSubjectDN().equals(subjectDN)) {
				return cert;
			}
		}
		return null;
	}

	/**
	 * Makes one entry per alias, in enumeration order, each holding the Base64 text of
	 * getSKIBytesFromCert for that alias's certificate.
	 */
	public static SKI[] getSKIsInTrustStore(KeyStore trustStore) throws Exception {
		Enumeration aliases = trustStore.aliases();
		List<SKI> skis = new ArrayList<>();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			X509Certificate cert = (X509Certificate) trustStore.getCertificate(alias);
			String ski = Base64Coder.byteArrayToBase64(getSKIBytesFromCert(cert));
			skis.add(new SKI(ski));
		}
		return skis.toArray(new SKI[skis.size()]);
	}

	public static X509Certificate getCertInTrustStore(KeyStore trustStore, SKI ski) throws KeyStoreException {
		Enumeration aliases = trustStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			X509Certificate cert = (X509Certificate) trustStore.getCertificate(alias);
			// The wanted identifier is decoded from Base64 again for every alias, then compared
			// with the bytes derived from that alias's certificate.
			byte[] proofSki = Base64Coder.base64ToByteArray(ski.getValue());
			byte[] refSki = getSKIBytesFromCert(cert);
			if (Arrays.compareByteArrays(proofSki, refSki)) {
				return cert;
			}
		}
		return null;
	}

	/**
	 * The issuer Principal (by equals) and the serial number must both match the same certificate.
	 */
	public static X509Certificate getCertInTrustStore(KeyStore trustStore, Principal issuerDN, BigInteger serial)
			throws KeyStoreException {
		Enumeration aliases = trustStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			X509Certificate cert = (X509Certificate) trustStore.getCertificate(alias);
			if (cert.getIssuerDN().equals(issuerDN) && cert.getSerialNumber().equals(serial)) {
				return cert;
			}
		}
		return null;
	}

	/**
	 * The user name selects a UserCertInfo from the map. A missing entry and an entry without an
	 * alias both throw SecurityException with the same message. The chain head is preferred, with
	 * the single stored certificate as the fallback, so the result is still null when the alias
	 * holds neither.
	 */
	public static X509Certificate getCertInKeyStore(Map userCertMap, KeyStore keyStore, String user)
			throws KeyStoreException, SecurityException {
		X509Certificate cert;
		UserCertInfo info = (UserCertInfo) userCertMap.get(user);
		if (info == null) {
			throw new SecurityException(
					ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._145, user));
		}
		String alias = info.getAlias();
		if (alias == null) {
			throw new SecurityException(
					ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._145, user));
		}
		Certificate[] certs = keyStore.getCertificateChain(alias);
		if (certs == null || certs.length == 0) {
			cert = (X509Certificate) keyStore.getCertificate(alias);
		} else {
			cert = (X509Certificate) certs[0];
		}
		return cert;
	}

	/**
	 * Like getSKIsInTrustStore, but it reads the chain head first and skips aliases with no
	 * certificate, so the array can be shorter than the alias count.
	 */
	public static SKI[] getSKIsInKeyStore(KeyStore keyStore) throws Exception {
		Enumeration aliases = keyStore.aliases();
		List<SKI> skis = new ArrayList<>();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			Certificate[] certs = keyStore.getCertificateChain(alias);
			X509Certificate cert;
			if (certs == null || certs.length == 0) {
				cert = (X509Certificate) keyStore.getCertificate(alias);
			} else {
				cert = (X509Certificate) certs[0];
			}

			if (cert != null) {
				String ski = Base64Coder.byteArrayToBase64(getSKIBytesFromCert(cert));
				skis.add(new SKI(ski));
			}
		}
		return skis.toArray(new SKI[skis.size()]);
	}

	/**
	 * Searches only aliases with a non-empty chain and passes over bare certificate entries. The
	 * wanted identifier is decoded once, before the loop.
	 */
	public static X509Certificate getCertInKeyStore(KeyStore keyStore, SKI ski) throws KeyStoreException {
		Enumeration aliases = keyStore.aliases();
		byte[] proofSki = Base64Coder.base64ToByteArray(ski.getValue());
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			Certificate[] certs = keyStore.getCertificateChain(alias);
			if (certs != null && certs.length > 0) {
				X509Certificate cert = (X509Certificate) certs[0];
				byte[] refSki = getSKIBytesFromCert(cert);
				if (Arrays.compareByteArrays(proofSki, refSki)) {
					return cert;
				}
			}
		}
		return null;
	}

	/**
	 * Same chain-only scan as the SKI variant, matching the chain head's issuer Principal and
	 * serial number.
	 */
	public static X509Certificate getCertInKeyStore(KeyStore keyStore, Principal issuerDN, BigInteger serial)
			throws KeyStoreException {
		Enumeration aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			Certificate[] certs = keyStore.getCertificateChain(alias);
			if (certs != null && certs.length > 0) {
				X509Certificate cert = (X509Certificate) certs[0];
				if (cert.getIssuerDN().equals(issuerDN) && cert.getSerialNumber().equals(serial)) {
					return cert;
				}
			}
		}
		return null;
	}

	/**
	 * Chain-only scan that matches the chain head's subject Principal with equals.
	 */
	public static X509Certificate getCertInKeyStore(KeyStore keyStore, Principal subjectDN) throws KeyStoreException {
		Enumeration aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			Certificate[] certs = keyStore.getCertificateChain(alias);
			if (certs != null && certs.length > 0) {
				X509Certificate cert = (X509Certificate) certs[0];
				if (cert.getSubjectDN().equals(subjectDN)) {
					return cert;
				}
			}
		}
		return null;
	}

	/**
	 * A missing user entry throws SecurityException. Otherwise the chain stored under the user's
	 * alias comes back as a fixed-size list backed by that array.
	 */
	public static List getCertificates(Map userCertMap, KeyStore keyStore, String user, char[] keyStorePwd)
			throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, SecurityException {
		UserCertInfo info = (UserCertInfo) userCertMap.get(user);
		if (info == null) {
			throw new SecurityException(
					ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._146, user));
		}
		String alias = info.getAlias();

		char[] password = info.getKeyPassword();
		if (password == null) {
			password = keyStorePwd;
		}

		return java.util.Arrays.asList(keyStore.getCertificateChain(alias));
	}

	/**
	 * The key password comes from the user's UserCertInfo when set, else from keyStorePwd.
	 * KeyStore.getKey returns null for an alias with no key entry, and that null passes through
	 * the cast.
	 */
	public static PrivateKey getPrivateKey(Map userCertMap, KeyStore keyStore, String user, char[] keyStorePwd)
			throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, SecurityException {
		UserCertInfo info = (UserCertInfo) userCertMap.get(user);
		if (info == null) {
			throw new SecurityException(
					ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._146, user));
		}
		String alias = info.getAlias();

		char[] password = info.getKeyPassword();
		if (password == null) {
			password = keyStorePwd;
		}

		return (PrivateKey) keyStore.getKey(alias, password);
	}

	/**
	 * Reverse lookup over every map value: the first UserCertInfo whose alias equals the given one
	 * supplies the password. It returns null when none matches, and callers then use the store
	 * password.
	 */
	private static char[] getKeyPasswordInUserCertInfo(Map userCertMap, String alias) {
		for (Object o : userCertMap.values()) {
			UserCertInfo info = (UserCertInfo) o;
			if (info.getAlias().equals(alias)) {
				return info.getKeyPassword();
			}
		}

		return null;
	}

	/**
	 * Finds the alias by exact subject DN string through getAliasForDN, then uses that alias's
	 * password from the map if present, else keyStorePwd.
	 */
	public static PrivateKey getPrivateKey(Map userCertMap, KeyStore keyStore, Principal subjectDN, char[] keyStorePwd)
			throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, SecurityException {
		String alias = getAliasForDN(keyStore, subjectDN.getName());

		char[] password = null;
		// An empty map skips the scan and goes straight to the store password.
		if (userCertMap.size() > 0) {
			password = getKeyPasswordInUserCertInfo(userCertMap, alias);
		}

		if (password == null) {
			password = keyStorePwd;
		}
		return (PrivateKey) keyStore.getKey(alias, password);
	}

	/**
	 * Same password choice as the subject-DN variant, but the alias is found by the decoded key
	 * identifier bytes.
	 */
	public static PrivateKey getPrivateKey(Map userCertMap, KeyStore keyStore, SKI ski, char[] keyStorePwd)
			throws Exception {
		String alias = getAliasForX509Cert(keyStore, Base64Coder.base64ToByteArray(ski.getValue()));

		char[] password = null;
		if (userCertMap.size() > 0) {
			password = getKeyPasswordInUserCertInfo(userCertMap, alias);
		}

		if (password == null) {
			password = keyStorePwd;
		}
		return (PrivateKey) keyStore.getKey(alias, password);
	}

	/**
	 * Same password choice, but the alias is found by serial number plus the issuer name tokens,
	 * in any order.
	 */
	public static PrivateKey getPrivateKey(Map userCertMap, KeyStore keyStore, Principal issuerDN, BigInteger serial,
			char[] keyStorePwd) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
			SecurityException {
		String alias = getAliasForX509Cert(keyStore, issuerDN.getName(), serial);

		char[] password = null;
		if (userCertMap.size() > 0) {
			password = getKeyPasswordInUserCertInfo(userCertMap, alias);
		}

		if (password == null) {
			password = keyStorePwd;
		}
		return (PrivateKey) keyStore.getKey(alias, password);
	}

	/**
	 * True when either the truststore or the keystore returns an alias for this certificate
	 * through getCertificateAlias; false only when both return null.
	 */
	public static boolean isValid(KeyStore truststore, KeyStore keystore, X509Certificate cert, boolean checkCRL)
			throws KeyStoreException {

		if (truststore.getCertificateAlias(cert) == null && keystore.getCertificateAlias(cert) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Reads each alias's chain head, or its single certificate if there is no chain, and returns
	 * the first alias whose derived identifier bytes equal skiBytes. A KeyStoreException from the
	 * store is rethrown as SecurityException with its message and cause.
	 */
	public static String getAliasForX509Cert(KeyStore keystore, byte[] skiBytes) throws SecurityException {
		try {
			Enumeration e = keystore.aliases();
			while (e.hasMoreElements()) {
				String alias = (String) e.nextElement();
				Certificate cert;
				Certificate[] certs = keystore.getCertificateChain(alias);
				if (certs == null || certs.length == 0) {
					cert = keystore.getCertificate(alias);
					if (cert == null) {
						continue;
					}
				} else {
					cert = certs[0];
				}

				if (cert instanceof X509Certificate) {
					byte[] data = getSKIBytesFromCert((X509Certificate) cert);
					if (data.length == skiBytes.length && java.util.Arrays.equals(data, skiBytes)) {
						return alias;
					}
				}
			}
			return null;
		} catch (KeyStoreException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Compares getSubjectDN().getName() with subjectDN as exact strings, so the caller must pass
	 * the name in the same text form getName produces.
	 */
	public static String getAliasForDN(KeyStore keystore, String subjectDN) throws SecurityException {
		try {
			Enumeration e = keystore.aliases();
			while (e.hasMoreElements()) {
				String alias = (String) e.nextElement();
				Certificate cert;
				Certificate[] certs = keystore.getCertificateChain(alias);
				if (certs == null || certs.length == 0) {
					cert = keystore.getCertificate(alias);
					if (cert == null) {
						continue;
					}
				} else {
					cert = certs[0];
				}
				if (cert instanceof X509Certificate &&
						((X509Certificate) cert).getSubjectDN().getName().equals(subjectDN)) {
					return alias;
				}
			}
			return null;
		} catch (KeyStoreException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Serial numbers are compared with compareTo. Issuer names on both sides are split into tokens
	 * and sorted, so the same tokens in a different order still match.
	 */
	public static String getAliasForX509Cert(KeyStore keystore, String issuer, BigInteger serialNumber)
			throws SecurityException {
		Vector issuerRDN = splitAndTrim(issuer);
		try {
			Enumeration e = keystore.aliases();
			while (e.hasMoreElements()) {
				String alias = (String) e.nextElement();
				Certificate cert;
				Certificate[] certs = keystore.getCertificateChain(alias);
				if (certs == null || certs.length == 0) {
					cert = keystore.getCertificate(alias);
					if (cert == null) {
						continue;
					}
				} else {
					cert = certs[0];
				}
				if (cert instanceof X509Certificate) {
					X509Certificate x509cert = (X509Certificate) cert;
					if (x509cert.getSerialNumber().compareTo(serialNumber) == 0) {
						Vector certRDN = splitAndTrim(x509cert.getIssuerX500Principal().getName());
						if (certRDN.equals(issuerRDN)) {
							return alias;
						}
					}
				}
			}
			return null;
		} catch (KeyStoreException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * Sorting makes the comparison ignore order: [O=Org, CN=CA] and [CN=CA, O=Org] both become
	 * [CN=CA, O=Org]. Duplicate tokens are kept, so their counts must match as well.
	 */
	private static Vector splitAndTrim(String inString) {
		X509NameTokenizer nmTokens = new X509NameTokenizer(inString);
		Vector<String> vr = new Vector();
		while (nmTokens.hasMoreTokens()) {
			vr.add(nmTokens.nextToken());
		}
		Collections.sort(vr);
		return vr;
	}

	/**
	 * Matches a SHA-1 thumbprint of each alias's full encoded certificate, taking the chain head
	 * or else the single certificate.
	 */
	public static String getAliasForX509CertThumb(KeyStore keystore, byte[] thumb) throws SecurityException {
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			throw new SecurityException(e1.getMessage(), e1);
		}
		try {
			Enumeration e = keystore.aliases();
			while (e.hasMoreElements()) {
				String alias = (String) e.nextElement();
				Certificate cert;
				Certificate[] certs = keystore.getCertificateChain(alias);
				if (certs == null || certs.length == 0) {
					cert = keystore.getCertificate(alias);
					if (cert == null) {
						continue;
					}
				} else {
					cert = certs[0];
				}

				if (cert instanceof X509Certificate) {
					// One digest object is reused for every alias, so it is reset before each
					// certificate; digest() resets it as well.
					sha.reset();
					try {
						// An encoding failure ends the whole search with SecurityException; the
						// alias is not just skipped.
						sha.update(cert.getEncoded());
					} catch (CertificateEncodingException e1) {
						throw new SecurityException(e1.getMessage(), e1);
					}
					byte[] data = sha.digest();
					if (java.util.Arrays.equals(data, thumb)) {
						return alias;
					}
				}
			}
			return null;
		} catch (KeyStoreException e) {
			throw new SecurityException(e.getMessage(), e);
		}
	}

	/**
	 * StringTokenizer treats every character of delimiter as a separator. Each token is trimmed,
	 * and the text after the first '=' of the first token whose name part equals certAttrKey
	 * exactly is returned. For subject "CN=Alice, O=Org", key "O" and delimiter ",", the tokens
	 * are "CN=Alice" and "O=Org", so the result is "Org". No match gives an empty string, not
	 * null.
	 */
	public static String getSubjectDNFromCertificate(X509Certificate cert, String certAttrKey, String delimiter) {
		String subjectDN = cert.getSubjectDN().getName();
		String value = "";
		StringTokenizer subjectDNToken = new StringTokenizer(subjectDN, delimiter);
		while (subjectDNToken.hasMoreTokens()) {
			String token = subjectDNToken.nextToken().trim();
			// Tokens without '=' are skipped. Only the first '=' splits, so "CN=a=b" yields "a=b".
			int offset = token.indexOf("=");
			if (offset < 0) {
				continue;
			}
			String type = token.substring(0, offset);
			if (type.equals(certAttrKey)) {
				value = token.substring(offset + 1);
				break;
			}
		}
		// When a non-empty delimiter occurs in the value, the value is cut at its first
		// occurrence.
		if (delimiter != null && delimiter.length() > 0) {
			if (value.contains(delimiter)) {
				value = value.substring(0, value.indexOf(delimiter));
			}
		}
		return value;
	}
}
