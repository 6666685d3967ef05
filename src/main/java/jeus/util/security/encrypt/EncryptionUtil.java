package jeus.util.security.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jeus.util.ByteUtil;

/**
 * Encrypts and decrypts the passwords of the configuration. A password is written
 * "{ALGORITHM}text": "{base64}" is plain base64, "{AES}", "{DES}" and "{DESede}" are ciphers with
 * the domain's secret keys (the text is the hexadecimal of the initial vector and the cipher
 * text), and "{SHA}", "{SHA-256}", ... are one-way hashes. A password without the braces is
 * plain text.
 * <p>
 * The secret keys are kept in the key file (security.key in the directory given to init). They
 * are made when first needed. A key file may be protected by a master password: then its keys
 * are themselves encrypted with a key derived from that password, and the master password must
 * be set before any password is decrypted.
 */
public class EncryptionUtil {
	public static final String KEY_FILE_NAME = "security.key";

	private static final String BASE64 = "base64";
	private static final String[] CIPHERS = { "AES", "DES", "DESede" };
	/**
	 * Key bits, paired by index with CIPHERS: AES 128, DES 56, DESede 168. Both arrays must keep
	 * the same order and length.
	 */
	private static final int[] KEY_SIZES = { 128, 56, 168 };
	private static final String PROTECTED = "protected";
	private static final String SALT = "salt";
	private static final String CHECK = "check";
	/**
	 * masterPasswordValidation decrypts the CHECK entry with the derived key and compares the
	 * result with this text.
	 */
	private static final String CHECK_TEXT = "master-password-check";

	private static volatile File keyFile = new File(KEY_FILE_NAME);
	private static volatile Provider provider;
	private static volatile char[] masterPassword;
	/**
	 * Guarded by the class lock. Cleared whenever the key file or the master password changes, so
	 * no cached key outlives the file or password it came from.
	 */
	private static final Map<String, SecretKey> keys = new HashMap<String, SecretKey>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @param dirOrPath the directory of the key file, or the key file itself
	 * @param jceProvider the provider of the algorithms; null for the JDK's
	 */
	public static synchronized void init(String dirOrPath, Provider jceProvider) {
		File f = new File(dirOrPath);
		// A name without a dot is taken as a directory even when it doesn't exist yet: "conf"
		// gives conf/security.key, while "conf/my.key" is used as it is.
		keyFile = f.isDirectory() || !f.getName().contains(".") ? new File(f, KEY_FILE_NAME) : f;
		provider = jceProvider;
		keys.clear();
	}

	public static String getSecretKeyPath() {
		return keyFile.getAbsolutePath();
	}

	/**
	 * Whether the keys are protected by a master password.
	 */
	public static boolean isProtected() {
		try {
			// A missing file reads as unprotected, and so does one that can't be read.
			return Boolean.parseBoolean(loadKeyFile().getProperty(PROTECTED));
		} catch (IOException e) {
			return false;
		}
	}

	public static synchronized void setMasterPassword(String master) {
		// volatile, so getPasswordForSecretKey can read it without the lock.
		masterPassword = master == null ? null : master.toCharArray();
		keys.clear();
	}

	/**
	 * Sets the master password given in base64.
	 */
	public static void setMasterPasswordEncoded(String encoded) {
		// Trimmed because the base64 decoder rejects a trailing newline or space. A null argument
		// throws NullPointerException.
		setMasterPassword(Base64Coder.decode(encoded.trim()));
	}

	/**
	 * The master password in base64 (as the password file and the node manager pass it on), or
	 * null when none is set.
	 */
	public static String getPasswordForSecretKey() {
		// Read once into a local: the field may become null between the test and the use.
		char[] master = masterPassword;
		return master == null ? null : Base64Coder.encode(new String(master));
	}

	/**
	 * Whether the master password opens the key file.
	 */
	public static boolean masterPasswordValidation(String master) {
		try {
			Properties p = loadKeyFile();
			// An unprotected file accepts any password, null included.
			if (!Boolean.parseBoolean(p.getProperty(PROTECTED)))
				return true;
			// A missing salt, a wrong password giving a padding error, or damaged text all end as
			// false.
			SecretKey wrapping = deriveKey(master.toCharArray(), Base64Coder.base64ToByteArray(p.getProperty(SALT)));
			byte[] check = decrypt("AES", wrapping, p.getProperty(CHECK));
			// A wrong password that happens to decrypt still yields other bytes and fails here.
			return Arrays.equals(check, CHECK_TEXT.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the keys now, so that later calls don't touch the key file.
	 */
	public static synchronized void cacheEncryptionInfo() {
		// getKey also makes and stores missing keys, so this may write the key file.
		for (String algorithm : CIPHERS) {
			try {
				getKey(algorithm);
			} catch (GeneralSecurityException | IOException e) {
				// a key that can't be read now is tried again when it is needed
			}
		}
	}

	/**
	 * Whether passwords can be written with the algorithm.
	 */
	public static boolean checkAlgorithm(String algorithm) {
		if (algorithm == null)
			return false;
		// Case-insensitive: "aes", "Base64" and "sha-256" are all accepted.
		return BASE64.equalsIgnoreCase(algorithm) || cipherName(algorithm) != null || isHash(algorithm);
	}

	private static String cipherName(String algorithm) {
		for (String c : CIPHERS) {
			if (c.equalsIgnoreCase(algorithm))
				return c;
		}
		return null;
	}

	private static boolean isHash(String algorithm) {
		// The prefix test keeps out names such as "MD5", even though the JDK has a digest for
		// them.
		return algorithm.toUpperCase(Locale.ENGLISH).startsWith("SHA") && hashName(algorithm) != null;
	}

	private static String hashName(String algorithm) {
		String name = algorithm.toUpperCase(Locale.ENGLISH);
		// The bare "SHA" of the {SHA} prefix is SHA-1.
		if (name.equals("SHA"))
			name = "SHA-1";
		try {
			MessageDigest.getInstance(name);
			return name;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public static String encryptPassword(String algorithm, String password) throws EncryptionException {
		if (!checkAlgorithm(algorithm))
			throw new EncryptionException("unknown algorithm: " + algorithm);
		try {
			// A null password throws NullPointerException, not EncryptionException.
			byte[] plain = password.getBytes(StandardCharsets.UTF_8);
			if (BASE64.equalsIgnoreCase(algorithm))
				return Base64Coder.byteArrayToBase64(plain);
			if (isHash(algorithm))
				return ByteUtil.toHexString(MessageDigest.getInstance(hashName(algorithm)).digest(plain));
			String cipher = cipherName(algorithm);
			// The first use of a cipher may generate its key and write the key file.
			return encrypt(cipher, getKey(cipher), plain);
		} catch (GeneralSecurityException | IOException e) {
			throw new EncryptionException("cannot encrypt with " + algorithm, e);
		}
	}

	/**
	 * The plain text of "{ALGORITHM}text"; any other text is plain already.
	 */
	public static String decryptPassword(String password) throws DecryptionException {
		// Text such as "{abc" or "{x}pw" names no known algorithm and is returned unchanged, so
		// such plain passwords still work.
		if (password == null || !password.startsWith("{"))
			return password;
		int end = password.indexOf('}');
		if (end < 0)
			return password;
		String algorithm = password.substring(1, end);
		if (!checkAlgorithm(algorithm))
			return password;
		// Everything after the first '}' is the text, further braces included.
		return decryptPassword(algorithm, password.substring(end + 1));
	}

	public static String decryptPassword(String algorithm, String text) throws DecryptionException {
		if (text == null)
			return null;
		if (!checkAlgorithm(algorithm))
			throw new DecryptionException("unknown algorithm: " + algorithm);
		if (isHash(algorithm))
			throw new DecryptionException("a " + algorithm + " hash can't be decrypted");
		try {
			if (BASE64.equalsIgnoreCase(algorithm))
				return new String(Base64Coder.base64ToByteArray(text), StandardCharsets.UTF_8);
			String cipher = cipherName(algorithm);
			return new String(decrypt(cipher, getKey(cipher), text), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			throw new DecryptionException("cannot decrypt with " + algorithm, e);
		}
	}

	/**
	 * Decrypts the password of an application client's descriptor; a password that can't be
	 * decrypted is taken as it is.
	 */
	public static String decryptPasswordForClientContainer(String password) {
		try {
			return decryptPassword(password);
		} catch (DecryptionException e) {
			// The original text, braces and all, is returned on any decryption failure.
			return password;
		}
	}

	// keys =================================================================

	private static synchronized SecretKey getKey(String cipher) throws GeneralSecurityException, IOException {
		SecretKey key = keys.get(cipher);
		if (key != null)
			return key;
		// The class lock covers the whole read, generate and store, so two threads of this JVM
		// can't make different keys for one cipher.
		Properties p = loadKeyFile();
		boolean isProtected = Boolean.parseBoolean(p.getProperty(PROTECTED));
		SecretKey wrapping = null;
		if (isProtected) {
			if (masterPassword == null)
				throw new GeneralSecurityException("the secret keys in " + getSecretKeyPath() + " need the master password");
			// The wrapping key is derived again on every cache miss, from the salt stored in the
			// file.
			wrapping = deriveKey(masterPassword, Base64Coder.base64ToByteArray(p.getProperty(SALT)));
		}
		String stored = p.getProperty(cipher);
		if (stored != null) {
			// Protected entries are AES-wrapped hex. Unprotected ones are plain base64 of the key
			// bytes.
			byte[] encoded = isProtected ? decrypt("AES", wrapping, stored) : Base64Coder.base64ToByteArray(stored);
			key = new SecretKeySpec(encoded, cipher);
		} else {
			// A key missing from the file is made now and written back at once. Replacing a key
			// makes every password encrypted with the old one undecryptable.
			KeyGenerator generator = provider != null ? KeyGenerator.getInstance(cipher, provider) : KeyGenerator.getInstance(cipher);
			generator.init(keySize(cipher), random);
			key = generator.generateKey();
			p.setProperty(cipher, isProtected ? encrypt("AES", wrapping, key.getEncoded()) : Base64Coder.byteArrayToBase64(key.getEncoded()));
			// Rewrites the whole file from the properties just loaded.
			storeKeyFile(p);
		}
		keys.put(cipher, key);
		return key;
	}

	private static int keySize(String cipher) {
		for (int i = 0; i < CIPHERS.length; i++) {
			if (CIPHERS[i].equals(cipher))
				return KEY_SIZES[i];
		}
		throw new IllegalArgumentException(cipher);
	}

	private static SecretKey deriveKey(char[] master, byte[] salt) throws GeneralSecurityException {
		// PBKDF2 with HMAC-SHA256, 65536 iterations and a 128-bit output gives an AES-128 key.
		// Changing any of these leaves existing protected files unreadable.
		KeySpec spec = new PBEKeySpec(master, salt, 65536, 128);
		byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return new SecretKeySpec(encoded, "AES");
	}

	private static Properties loadKeyFile() throws IOException {
		Properties p = new Properties();
		File f = keyFile;
		// A missing key file reads as empty, so keys are generated on first use.
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private static void storeKeyFile(Properties p) throws IOException {
		File f = keyFile;
		File dir = f.getAbsoluteFile().getParentFile();
		// Parent directories are made first. A relative key file is resolved against the working
		// directory.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot make " + dir);
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, "secret keys of the passwords");
		} finally {
			out.close();
		}
	}

	// ciphers ==============================================================

	private static Cipher cipher(String algorithm) throws GeneralSecurityException {
		// CBC needs a fresh IV for each text. encrypt draws one, and decrypt reads it back from
		// the front of the text.
		String transformation = algorithm + "/CBC/PKCS5Padding";
		return provider != null ? Cipher.getInstance(transformation, provider) : Cipher.getInstance(transformation);
	}

	private static String encrypt(String algorithm, SecretKey key, byte[] plain) throws GeneralSecurityException {
		Cipher c = cipher(algorithm);
		// The IV length is the block size: 16 bytes for AES, 8 for DES and DESede.
		byte[] iv = new byte[c.getBlockSize()];
		random.nextBytes(iv);
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = c.doFinal(plain);
		byte[] all = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, all, 0, iv.length);
		System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
		// Hex of the IV followed by the cipher text. For example, 5 plain bytes under AES give 16
		// + 16 bytes, which is 64 hex characters.
		return ByteUtil.toHexString(all);
	}

	private static byte[] decrypt(String algorithm, SecretKey key, String text) throws GeneralSecurityException {
		byte[] all = fromHex(text);
		Cipher c = cipher(algorithm);
		int ivLength = c.getBlockSize();
		// At least one block must follow the IV, because PKCS5 padding never gives an empty cipher
		// text.
		if (all.length <= ivLength)
			throw new GeneralSecurityException("the text is too short");
		c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, ivLength));
		return c.doFinal(all, ivLength, all.length - ivLength);
	}

	private static byte[] fromHex(String hex) {
		// Two hex digits per byte, so an odd length can't be hex.
		if (hex.length() % 2 != 0)
			throw new IllegalArgumentException("odd length");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("no hexadecimal text");
			// Both cases are accepted: "0aFF" gives 0x0A, 0xFF.
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
