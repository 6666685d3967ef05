package jeus.security.util;

/**
 * Checks a password that a caller holds against the password of a user in the repository (see
 * SecurityCommonService.verify).
 */
public interface PasswordVerifier {

    /**
     * @return the name of the user whose password is checked
     */
    String getUsername();

    /**
     * @param password the plain password of the user in the repository
     * @return true if the caller's password matches it
     */
    boolean verify(String password);
}
