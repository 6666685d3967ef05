/*
 * Computes a keyed-hash message authentication code (HMAC with a 64-byte block) over MD5 or SHA-1,
 * and checks or stamps its first 12 bytes into SNMPv3 messages. doSnmpAuthentication walks the raw
 * BER bytes with getHeaderLength, getDataLength and the bounds checks hasHeader and hasElement. It
 * finds the user name and the authentication-parameter field, and takes key and algorithm from its
 * arguments or from a SecurityInterface. It then builds an Authenticator whose doSnmpDigest
 * truncates doFinal's result. Generation writes the digest into the field; verification zeroes the
 * field, recomputes over the whole message and compares.
 */
package jeus.management.snmp.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_SNMP;

public class Authenticator {

	MessageDigest md = null;
	byte[] extendedKey = null;

	public Authenticator(String algorithm, byte[] authKey) {
		// Keys over 63 bytes are refused with a printed message, and no key or digest is set up.
		if (authKey.length > 63) {
			System.err.println(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_57));
			return;
		}

		// The key is zero-padded to the 64-byte hash block; new byte arrays start as zeros.
		this.extendedKey = new byte [64];
		for (int i=16; i<64; i++) {
			this.extendedKey[i] = 0x00;
		}
		for (int i=0; i<authKey.length; i++) {
			this.extendedKey[i] = authKey[i];
		}

		// Only these two algorithm names get a MessageDigest; any other leaves md null, and
		// getDigest then returns null.
		if ((algorithm.equals("MD5")) || (algorithm.equals("SHA-1"))) {
			try {
				this.md = MessageDigest.getInstance(algorithm);
			} catch ( NoSuchAlgorithmException ne ) {
				System.err.println(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_58, ne));
			}
		} else {
			System.err.println(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_59, algorithm));
		}
	}


	public byte[] doFinal(byte[] plainText) {
		// inner pad
		byte[] ipad = new byte[64];
		for (int i=0; i<64; i++) {
			ipad[i] = (byte)0x36;
		}
		byte[] ipadKey = new byte[64];
		for (int i=0; i<64; i++) {
			// XORing the padded key with 0x36 here and 0x5C below gives the two distinct keys of
			// the HMAC construction.
			ipadKey[i] = (byte)(ipad[i] ^ this.extendedKey[i]);
		}

		// outer pad
		byte[] opad = new byte[64];
		for (int i=0; i<64; i++) {
			opad[i] = (byte)0x5C;
		}
		byte[] opadKey = new byte[64];
		for (int i=0; i<64; i++) {
			opadKey[i] = (byte)(opad[i] ^ this.extendedKey[i]);
		}

		// hash of the plaintext appended to the inner key material...
		byte[] array = new byte[plainText.length + ipadKey.length];
		// The inner key fills the first 64 bytes and the message follows, so the inner hash is
		// H(key^ipad || message).
		for (int i=0; i<plainText.length; i++) {
			array[i + ipadKey.length] = plainText[i];
		}
		for (int i=0; i<ipadKey.length; i++) {
			array[i] = ipadKey[i];
		}
		byte[] digest = this.getDigest(array);

		// hash of the inner hash appended to the outer key material...
		array = new byte[digest.length + opadKey.length];
		for (int i=0; i<opadKey.length; i++) {
			array[i] = opadKey[i];
		}
		for (int i=0; i<digest.length; i++) {
			array[i + opadKey.length] = digest[i];
		}
		// The outer hash covers key^opad followed by the inner digest; the result, 16 bytes for
		// MD5 or 20 for SHA-1, is the full HMAC.
		digest = this.getDigest(array);
		return digest;
	}


	public static boolean doSnmpAuthentication(byte[] data, boolean doGenerate,
											   int authID, byte[] authKey,
											   SecurityInterface securityInterface) {
		// 1. seq[pdulen 0]{
		int offset = 0;
		// Each step checks that the next TLV fits in data before reading it, so a truncated
		// message returns false instead of indexing past the end.
		if (!Authenticator.hasHeader(data, offset)) {
			return false;
		}
		int hlen = Authenticator.getHeaderLength(data, offset);
		offset += hlen;

		// 2. int[version 0]
		if (!Authenticator.hasElement(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset);
		int dlen = Authenticator.getDataLength(data, offset);
		if (dlen < 1) {
			return false;
		}
		// Messages that are not version 3 skip authentication and pass.
		if (data[offset + hlen] != AsnObject.SNMP_VERSION_3 ) { // version = 3
			return true;
		}
		offset += hlen + dlen;

		// 3. seq { seq[hdrData 0] { int[msgID dlen=4], int[msgMaxSize dlen=2], octstr[msgFlags dlen=1] (reportable ?), int (maxSecurityModel, usmSecurityModel==3) } }
		int tempOff = offset;
		if (!Authenticator.hasElement(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset);
		dlen = Authenticator.getDataLength(data, offset);
		// offset jumps past the whole header-data sequence, while tempOff descends into it to read
		// its fields in order.
		offset += hlen + dlen;
		// seq[hdrData 0]
		tempOff += hlen;
		// int[msgID dlen=4]
		if (!Authenticator.hasElement(data, tempOff)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, tempOff);
		dlen = Authenticator.getDataLength(data, tempOff);
		tempOff += hlen + dlen;
		// int[msgMaxSize dlen=2]
		if (!Authenticator.hasElement(data, tempOff)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, tempOff);
		dlen = Authenticator.getDataLength(data, tempOff);
		tempOff += hlen + dlen;
		// octstr[msgFlags dlen=1]
		if (!Authenticator.hasElement(data, tempOff)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, tempOff);
		dlen = Authenticator.getDataLength(data, tempOff);
		if (dlen < 1) {
			return false;
		}
		byte b = data[tempOff + hlen];
		// With the authentication bit of msgFlags clear, the message needs no digest and passes
		// unchecked.
		if ((b & 0x01) == 0) { // authentication flag not set
			return true; // don't care
		}

		// 4. octstr[usmSecurityParam 0]{ seq[umSecurityParam 0]{ octstr (msgAuthoritativeEngineID), int 0, int 0,
		if (!Authenticator.hasHeader(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset); // octstr[0]
		offset += hlen;

		//	octstr (msgAuthoritativeEngineID), int 0, int 0,
		if (!Authenticator.hasHeader(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset); // seq[]
		offset += hlen;
		// Skips the three fields before the user name: the engine ID and the two integers.
		for(int j=0; j<3; j++) {
			if (!Authenticator.hasElement(data, offset)) {
				return false;
			}
			hlen = Authenticator.getHeaderLength(data, offset);
			dlen = Authenticator.getDataLength(data, offset);
			offset += hlen + dlen;
		}

		// octstr (msgUserName)
		if (!Authenticator.hasElement(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset);
		dlen = Authenticator.getDataLength(data, offset);
		// The user name bytes are copied out for the key and algorithm lookups below.
		byte[] uName = new byte[dlen];
		for (int i=0; i<dlen; i++) {
			uName[i] = data[offset + hlen + i];
		}
		offset += hlen + dlen;

		// octstring
		if (!Authenticator.hasElement(data, offset)) {
			return false;
		}
		hlen = Authenticator.getHeaderLength(data, offset);
		dlen = Authenticator.getDataLength(data, offset);
		// The authentication-parameter field may hold at most 12 bytes, the truncated digest
		// length, so copying the digest into it stays within bounds.
		if (dlen > 12) {
			return false;
		}
		// Key and algorithm come from the arguments when given, else from securityInterface keyed
		// by user name; with none of them the check fails.
		if ((securityInterface == null) && (authKey == null) && (authID == -1)) {
			System.err.println(JeusMessageBundles.getMessage(JeusMessage_SNMP.SNMP_60));
			return false;
		}
		if (authKey == null) {
  	        authKey = securityInterface.getAuthenticationPassword(uName);
		}
		if (authKey == null) {
			return false;
		}

		String authType = null;
		if (authID == -1) {
			authID = securityInterface.getAuthenticationAlgorithm(uName);
		}
		// Algorithm id 0 selects MD5; any other value selects SHA-1.
		if (authID == 0) {
			authType = "MD5";
		} else {
			authType = "SHA-1";
		}
		Authenticator auth = new Authenticator(authType, authKey);

		if (doGenerate) {
			// The digest covers the message as given, so for a later verification to match, the
			// field is expected to hold zeros here; its dlen bytes are then overwritten in place.
			byte[] digestPlusZero = auth.doSnmpDigest(data);
			for (int i=0; i<dlen; i++) {
				data[offset + hlen + i] = digestPlusZero[i];
			}
		} else {
			if (dlen != 12) {
				return false;
			}
			// The received digest is saved and the field zeroed, reproducing the state in which
			// the digest was computed; data stays modified after return.
			byte[] digestPlusZeros = new byte[dlen];
			for (int i=0; i<dlen; i++) {
				digestPlusZeros[i] = data[offset + hlen + i];
				data[offset + hlen + i] = 0;
			}
			byte[] digestPlusZero = auth.doSnmpDigest(data);
			for (int i=0; i<digestPlusZeros.length; i++) {
				if (digestPlusZeros[i] != digestPlusZero[i]) {
					return false;
				}
			}
		}
		return true;
	}


	public byte[] doSnmpDigest(byte[] plainText) {

		byte[] digest = this.doFinal(plainText);

		// 96 bits
		byte[] digestPlus0 = new byte[12];
		for (int i=0; i<12; i++) {
			digestPlus0[i] = digest[i];
		}
		return digestPlus0;
	}


	public static int getDataLength(byte[] data, int offset) {
		int length = 0;
		int temp = data[offset + 1]; // length byte
		// Long form: the low 7 bits give how many length bytes follow, read big-endian, so 0x82
		// 0x01 0x00 gives 256. Short form: the byte itself is the length, 0 to 127.
		if ((AsnObject.ASN_LONG_LEN & temp) != 0) { // long form
			temp &= (byte)0x7f;
			for (int i=0; i<temp; i++) {
				int l = (byte)0x7f & data[offset + 2 + i]; // only 7 bits
				// Adding 128 back restores the high bit that the 7-bit mask dropped, giving the
				// unsigned byte value.
				if ((AsnObject.ASN_LONG_LEN & data[offset + 2 + i]) != 0) { // msb = 1
					l += 128;
				}
				length = (length << 8) + l;
			}
		} else { // short form, msb=0
			length = (byte)0x7f & temp;
		}
		return length;
	}


	private static boolean hasHeader(byte[] data, int offset) {
		// True when the tag and first length byte exist and the whole length field lies within
		// data.
		return offset >= 0 && offset + 1 < data.length
			&& offset + Authenticator.getHeaderLength(data, offset) <= data.length;
	}


	private static boolean hasElement(byte[] data, int offset) {
		if (!Authenticator.hasHeader(data, offset)) {
			return false;
		}
		int dlen = Authenticator.getDataLength(data, offset);
		// Also requires the content bytes to fit in what remains after the header.
		return dlen >= 0 && dlen <= data.length - offset - Authenticator.getHeaderLength(data, offset);
	}


	private byte[] getDigest(byte[] array) {
		byte[] digest = null;
		// Without a MessageDigest there is no digest, and callers receive null.
		if (this.md == null) {
			return null;
		}
		this.md.update(array);
		digest = this.md.digest();
		return digest;
	}


	public static int getHeaderLength(byte[] data, int offset) {
		// check long form
		int retLength = 0;
		int temp = data[offset + 1]; // length byte
		if ((AsnObject.ASN_LONG_LEN & temp) != 0) { // long form
			temp &= (byte)0x7f;
			retLength = temp + 1;
		} else {
			retLength = 1;
		}
		// A length byte of 0x05 gives 2 (tag plus one length byte); 0x82 gives 1 + 1 + 2 = 4.
		return retLength + 1; // 1: for type, retLength: for length
	}


	public static void main(String[] args) {
		// Demo that hashes a fixed text, or the first argument, with an 8-byte key and prints the
		// full and truncated digests.
		String plainText = "4444567890123456789012345678901234567890123456789012345678901234";
		if (args.length > 0) {
			plainText = args[0];
		}
	   byte[] authKey = {(byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08};
		Authenticator hmac = new Authenticator("SHA-1", authKey);
		byte[] digest = hmac.doFinal(plainText.getBytes());
		System.out.println("digest length : " + digest.length);
		Authenticator.print(digest);

		digest = hmac.doSnmpDigest(plainText.getBytes());
		System.out.println("digest length : " + digest.length);
		Authenticator.print(digest);
	}


	static void print(byte[] b) {
		for (int i=0; i<b.length; i++) {
			System.out.print(" " + b[i]);
		}
		System.out.println("");
	}
}
