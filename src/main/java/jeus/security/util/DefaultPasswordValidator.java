/*
 * Checks a password against length limits and required character classes. Each failed rule adds
 * its own message line, and on failure the joined text is kept for getFailReason. The settings and
 * the fail reason are static, so every instance shares them.
 */
package jeus.security.util;

import jeus.util.PasswordValidator;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;

public class DefaultPasswordValidator implements PasswordValidator {

    /**
     * Static: each constructor call replaces the rules for all existing instances.
     */
    private static int minLength;
    private static int maxLength;
    private static boolean forceSpecialChar;
    private static boolean forceCapitalLetter;
    private static boolean forceSmallLetter;
    private static boolean forceNumber;
    private static boolean denyUsername;
    /**
     * Set only when a check fails and never reset on success. After a pass it still holds the
     * previous failure's text.
     */
    private static String failReason = "";

    public DefaultPasswordValidator(boolean forceSChar, boolean forceCLetter, boolean forceSLetter, boolean forceN,
            boolean denyID, int min, int max) {

        forceSpecialChar = forceSChar;
        forceCapitalLetter = forceCLetter;
        forceSmallLetter = forceSLetter;
        forceNumber = forceN;
        denyUsername = denyID;
        minLength = min;
        maxLength = max;
    }

    public boolean validatePassword(String id, String password) {
        boolean result = false;
        int numOfSpecial = 0;
        int numOfUpperLetters = 0;
        int numOfLowerLetters = 0;
        int numOfDigits = 0;

        // Counting runs on the bytes of the platform default charset, while the length limits
        // below use password.length() in chars. A non-ASCII character can therefore add several
        // bytes but only one char.
        byte[] bytes = password.getBytes();

        for (byte tempByte : bytes) {
            // These four ranges are the printable ASCII punctuation characters. Non-ASCII bytes
            // are negative as Java bytes and never count. Example: in "Secret!9", '!' (0x21)
            // counts as special, 'S' as upper case, "ecret" as lower case and '9' as a digit.
            if ((tempByte >= 0x21 && tempByte <= 0x2F) || (tempByte >= 0x3A && tempByte <= 0x40)
                    || (tempByte >= 0x5B && tempByte <= 0x60) || (tempByte >= 0x7B && tempByte <= 0x7E)) {
                numOfSpecial++;
            }

            char tempChar = (char) tempByte;

            if (Character.isDigit(tempChar)) {
                numOfDigits++;
            }
            if (Character.isUpperCase(tempChar)) {
                numOfUpperLetters++;
            }
            if (Character.isLowerCase(tempChar)) {
                numOfLowerLetters++;
            }
        }

        StringBuilder errorMessage = new StringBuilder();
        if (forceSpecialChar && numOfSpecial == 0) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._301)).append("\n");
        }
        if (forceCapitalLetter && numOfUpperLetters == 0) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._302)).append("\n");
        }
        if (forceSmallLetter && numOfLowerLetters == 0) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._303)).append("\n");
        }
        // The username check is case-sensitive and matches the id anywhere in the password.
        if (denyUsername && password.contains(id)) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._304)).append("\n");
        }
        if (forceNumber && numOfDigits == 0) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._305)).append("\n");
        }
        // The length limits are inclusive: with minLength 8 and maxLength 16, lengths 8 through 16
        // pass.
        if (password.length() < minLength) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._306, minLength)).append("\n");
        }
        if (password.length() > maxLength) {
            errorMessage.append(JeusMessageBundles.getMessage(JeusMessage_Security._307, maxLength)).append("\n");
        }
        if (errorMessage.length() == 0) {
            result = true;
        } else {
            // The failure text is the general heading message followed by every failed rule's
            // line, in the order checked above.
            failReason = JeusMessageBundles.getMessage(JeusMessage_Security._300) + errorMessage.toString();
        }

        return result;
    }

    public String getFailReason() {

        return failReason;
    }
}
