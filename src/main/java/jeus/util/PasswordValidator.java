package jeus.util;

/**
 * Checks a new password of a user against the domain's password rules. A custom validator named in
 * the configuration implements it.
 */
public interface PasswordValidator {
	/**
	 * id names the user whose new password is checked against the rules.
	 */
	boolean validatePassword(String id, String password);
}
