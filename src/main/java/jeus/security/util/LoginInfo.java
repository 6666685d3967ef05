/*
 * Holds one cache entry's credentials in encrypted form, made either by encrypting a user name and
 * password with EncryptionUtil's "aes" algorithm or by taking text already read from the file.
 * getUsernamePassword decrypts that text and splits it back into the pair, and toString builds a
 * masked form from it once and caches it.
 */
package jeus.security.util;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionException;
import jeus.util.security.encrypt.EncryptionUtil;

/**
 * Contains user information read from and written to the login cache file
 *
 */

public class LoginInfo {

    private String encryptedUsernamePassword;
    private static final String ENCRYPTION_ALGORITHM = "aes";

    private volatile String loginInfoAsString;

    public LoginInfo(String username, String password) throws EncryptionException {
        // The plaintext prefixes the user name's length so the pair can be split without a
        // delimiter: "joe" and "apache" become "3:joeapache".
        this.encryptedUsernamePassword = EncryptionUtil.encryptPassword(ENCRYPTION_ALGORITHM, username.length() + ":" + username + password);
    }

    public LoginInfo(String encryptedUsernamePassword) {
        this.encryptedUsernamePassword = encryptedUsernamePassword;
    }

    /**
     * Decrypt username and password.
     * 
     * @return String ordered pair of username and password which has a form of <br>
     * &lt;PRE&gt; [usernameLength]:[username][password] &lt;/PRE&gt;<br>
     * 
     * @see UsernameAndPassword
     * @throws DecryptionException
     */
    public UsernameAndPassword getUsernamePassword() throws DecryptionException {
        String decryptedUserPass;

        try {
            decryptedUserPass = EncryptionUtil.decryptPassword(ENCRYPTION_ALGORITHM, encryptedUsernamePassword);
        } catch (DecryptionException e) {
            throw e;
        }

        // Reads the length before the first colon; for "3:joeapache" separate is 3, the user name
        // is characters 2 to 5 ("joe") and the rest ("apache") is the password.
        int indexOfLen = decryptedUserPass.indexOf(":");

        int separate = Integer.valueOf(decryptedUserPass.substring(0, indexOfLen));

        // A zero or negative length is rejected with an unchecked JeusRuntimeException that
        // includes the encrypted text.
        if (separate > 0) {
            return new UsernameAndPassword(//
                    decryptedUserPass.substring(indexOfLen + 1, indexOfLen + 1 + separate),//
                    decryptedUserPass.substring(indexOfLen + 1 + separate));
        } else {
            throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._119, encryptedUsernamePassword));
        }
    }

    public String getEncryptedUsernamePassword() {
        return encryptedUsernamePassword;
    }

    /**
     * retrun as string like this
     * 
     * <pre>
     * &lt;username&gt;:&lt;first character of password&gt;********
     * ex - joe:a***** , password : apache
     * </pre>
     */
    public String toString() {
        try {
            if (loginInfoAsString == null) {
                UsernameAndPassword usernamePassword = this.getUsernamePassword();

                String password = usernamePassword.getPassword();

                StringBuilder builder = new StringBuilder(password.length());

                // Appends one star per password character after the first, then puts the first
                // character in front: "apache" gives "a*****", and an empty password leaves
                // nothing after the colon.
                for (int i = 0; i < password.length() - 1; i++) {
                    builder.append('*');
                }

                if (password.length() > 0) {
                    builder.insert(0, password.substring(0, 1));
                }

                loginInfoAsString = usernamePassword.getUsername() + ":" + builder.toString();
            }
            return loginInfoAsString;
        } catch (DecryptionException e) {
            // On a decryption failure the encrypted text is returned and nothing is cached, so the
            // next call tries decrypting again.
            return encryptedUsernamePassword;
        }
    }

}
