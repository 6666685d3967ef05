package jeus.util.security.encrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tmax.jce.provider.TmaxProvider;

/**
 * Passwords written "{ALGORITHM}text" with the keys of the domain's key file.
 */
class EncryptionUtilTest {
	@TempDir
	Path securityDir;

	@Test
	void passwordRoundTripsWithKeptKey() throws Exception {
		// as the server starts it: the security directory and the process's JCE provider
		EncryptionUtil.init(securityDir.toString(), new TmaxProvider());
		String encrypted = EncryptionUtil.encryptPassword("AES", "s3cret");
		assertNotEquals("s3cret", encrypted);
		assertNotEquals(encrypted, EncryptionUtil.encryptPassword("AES", "s3cret"), "a new initial vector each time");
		// The first encryption writes the key file. The second init must read the same key, or the
		// decrypt below would fail.
		assertTrue(new File(EncryptionUtil.getSecretKeyPath()).isFile());

		// a later start reads the key from the key file
		EncryptionUtil.init(securityDir.toString(), new TmaxProvider());
		assertEquals("s3cret", EncryptionUtil.decryptPassword("{AES}" + encrypted));
		// DESede and base64 go through the same "{ALGORITHM}" prefix as AES.
		assertEquals("s3cret", EncryptionUtil.decryptPassword("{DESede}" + EncryptionUtil.encryptPassword("DESede", "s3cret")));
		assertEquals("s3cret", EncryptionUtil.decryptPassword("{base64}" + EncryptionUtil.encryptPassword("base64", "s3cret")));
	}

	@Test
	void textsThatAreNoCipherText() throws Exception {
		EncryptionUtil.init(securityDir.toString(), null);
		// Text with no braced prefix, or with an unknown one, comes back unchanged.
		assertEquals("plain", EncryptionUtil.decryptPassword("plain"));
		assertEquals("{unknown}x", EncryptionUtil.decryptPassword("{unknown}x"));
		// SHA-256 encrypts but cannot be decrypted, so decrypting it is refused.
		assertThrows(DecryptionException.class,
				() -> EncryptionUtil.decryptPassword("{SHA-256}" + EncryptionUtil.encryptPassword("SHA-256", "s3cret")));
		// The text after the prefix is not well-formed cipher text.
		assertThrows(DecryptionException.class, () -> EncryptionUtil.decryptPassword("{AES}0011zz"));
		assertThrows(EncryptionException.class, () -> EncryptionUtil.encryptPassword("ROT13", "s3cret"));
	}
}
