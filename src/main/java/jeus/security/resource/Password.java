/*
 * Represents a password that may carry an algorithm tag written as {ALGO}value. createPassword and
 * the constructors split off the tag, and the constructor then derives the plain password. An
 * untagged value is used as is, a non-SHA tag is decrypted through EncryptionUtil, and an
 * SHA-prefixed tag leaves it null, so those values are compared only by re-hashing in implies.
 * getEncodedPassword does that hashing, appending the optional seed. equals and hashCode look only
 * at the stored value, not at the algorithm or seed.
 */
package jeus.security.resource;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeus.security.util.LoggerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.message.JeusMessage_Security_NoLevel;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionException;
import jeus.util.security.encrypt.EncryptionUtil;

public class Password implements Serializable {
	static final long serialVersionUID = -4429278291333984214L;
	/**
	 * Matches an optional {name} prefix followed by one or more word characters. Group 2 is the
	 * name, or null when there are no braces, and group 3 is the value. So "{DES}abc" yields DES
	 * and abc, while "a-b" does not match at all.
	 */
	static final Pattern pattern = Pattern.compile("(\\{([\\w]*)\\})?([\\w]+)");

	private String algorithm;
	private String password;
	/**
	 * Null when decryption fails or when the algorithm starts with SHA; otherwise the usable clear
	 * value.
	 */
	private String plainPassword;
	
	private static final String PREFIX_ALGORITHM_CHARACTER = "{";
	private static final String POSTFIX_ALGORITHM_CHARACTER = "}";
	public static final String SHA_ALGORITHM = "SHA";
	
	/**
	 * Appended to the clear value before hashing in getEncodedPassword; implies compares two SHA
	 * passwords directly only when their seeds are equal.
	 */
	private String seedForHash;

	/**
	 * Throws IllegalArgumentException both for an algorithm name EncryptionUtil rejects and for
	 * any expression the pattern does not fully match. An untagged expression gives a password
	 * with a null algorithm.
	 */
	public static Password createPassword(String pExpression) throws IllegalArgumentException{
		final Matcher matcher = pattern.matcher(pExpression);
		if(matcher.matches() && matcher.groupCount() >= 3){
			final String encAlgo = matcher.group(2);
			final String pwd = matcher.group(3);
			if(encAlgo != null){
				if(! EncryptionUtil.checkAlgorithm(encAlgo)){
					throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._100, encAlgo));
				}
			}
			return new Password(encAlgo, pwd);
		}
		else
			throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._99, pExpression));
	}
	

	public Password(String password) {
		this.password = password;
		this.plainPassword = password;
	}
	
	public Password(String algorithm, String password) {
		this(algorithm, password, null);
	}
	
	public Password(String algorithm, String password, String hashSeed) {
		this(algorithm, password, hashSeed, false);
	}
	
	/**
	 * forceIgnoreAlgorithm only skips splitting a {ALGO} prefix out of the password; the
	 * plain-password derivation below still runs on whatever algorithm was given.
	 */
	public Password(String algorithm, String password, String hashSeed, boolean forceIgnoreAlgorithm) {
		if (forceIgnoreAlgorithm) {
			this.algorithm = algorithm;
			this.password = password;
		} else if (algorithm == null && password.startsWith(PREFIX_ALGORITHM_CHARACTER) && password.contains(POSTFIX_ALGORITHM_CHARACTER)) {
			this.algorithm = password.substring(password.indexOf(PREFIX_ALGORITHM_CHARACTER) + 1, password.indexOf(POSTFIX_ALGORITHM_CHARACTER));
			this.password = password.substring(  password.indexOf(POSTFIX_ALGORITHM_CHARACTER) + 1);
		} else {
			this.algorithm = algorithm;
			this.password = password;
		}
		this.seedForHash = hashSeed;
		if (this.algorithm == null) {
			plainPassword = this.password;
		}else {
			// The prefix test is case-insensitive, so SHA, sha256 and SHA-512 all count as hash
			// algorithms and are never decrypted.
			if (!this.algorithm.toUpperCase().startsWith(SHA_ALGORITHM)) {
				try {
					plainPassword = EncryptionUtil.decryptPassword(this.algorithm, this.password);
				} catch (DecryptionException e) {
					if (LoggerUtil.logger.isLoggable(JeusMessage_Security._87_LEVEL)) {
						LoggerUtil.logger.log(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._87, password), e);
					}
					plainPassword = null;
				}
			}
		}
	}

	public String getPassword() {
		return password;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Changes only the tag; password and plainPassword keep the values derived at construction.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Produces the same {ALGO}value form that createPassword and the constructor parse.
	 */
	public String getExpressedPassword() {
		return algorithm == null ? password : "{" + algorithm + "}" + password;
	}

	/**
	 * Compares only the stored values, ignoring algorithm and seed, and returns false if either
	 * value is null.
	 */
	public boolean equals(Object another) {
		if (another != null && another instanceof Password) {
			Password pw = (Password) another;
			if (pw.password == null || password == null)
				return false;
			else
				return password.equals(pw.password);
		} else
			return false;
	}

	public int hashCode() {
		return password == null ? 0 : password.hashCode();
	}
	
	/**
	 * When this password is SHA and the other is not, the other's plain value is hashed with this
	 * algorithm and seed and then compared. Two SHA values are compared directly, but only when
	 * their seeds match; otherwise the mismatch is logged and the result is false.
	 */
	public boolean implies(Password another) {
		if (algorithm != null && algorithm.toUpperCase().startsWith(SHA_ALGORITHM)) {
			if (!(another.algorithm != null && another.algorithm.toUpperCase().startsWith(SHA_ALGORITHM))) {
				return this.password.equals(getEncodedPassword(algorithm, another.plainPassword, seedForHash));
			}
			if (stringEquals(seedForHash, another.seedForHash)) {
				return this.password.equals(another.password);
			}
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._86_LEVEL)) {
				LoggerUtil.logger.log(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._86));
			}
			return false;
		}

		// Only the other side is SHA, so this plain value is hashed with the other's algorithm and
		// seed; with no SHA on either side the plain values are compared.
		if (another.algorithm != null && another.algorithm.toUpperCase().startsWith(SHA_ALGORITHM)) {
			return another.password.equals(getEncodedPassword(another.algorithm, plainPassword, another.seedForHash));
		}

		return this.plainPassword.equals(another.plainPassword); 
	}
	
	private static boolean stringEquals(String thisString, String thatString) {
		if (thisString == null) {
			return thatString == null ? true : false;
		}
		return thisString.equals(thatString);
	}
	
	/**
	 * Returns password unchanged when algorithm or password is null, and null when encryption
	 * fails. A non-empty seed is appended first, so "pw" with seed "s1" encrypts "pws1".
	 */
	public static String getEncodedPassword(String algorithm, String password, String seed) {
		if (algorithm == null || password == null) {
			return password;
		}
		String passwordAndSeed = null;
		if (seed == null || seed.length() == 0) {
			passwordAndSeed = password;
		} else {
			passwordAndSeed = password + seed;
		}
		try {
			return EncryptionUtil.encryptPassword(algorithm, passwordAndSeed);
		} catch (EncryptionException e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._68_LEVEL)) {
				LoggerUtil.logger.log(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._68), e);
			}
			return null;
		}
	}
	
	public String toString() {
		String dumpValue = null;
		if (seedForHash == null) {
			dumpValue = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5141, algorithm, password);
		} else {
			dumpValue = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5142, algorithm, password, seedForHash);
		}
		return dumpValue;
	}

	public String getSeedForHash() {
		return seedForHash;
	}
}
