/*
 * Keeps saved login credentials in a text file, one entry per line as "prefix:postfix encrypted",
 * keyed by LoginCacheKey and holding LoginInfo values. Every static operation makes a fresh
 * instance for a path, using the default path when none is given, and reads the whole file into a
 * map with load. Changes then edit that map and rewrite the entire file with write. Lookups go
 * through getUsernamePassword, which decrypts only the matching entry. When write gets an empty
 * map it deletes the file, so clearing or removing the last entry leaves no file behind.
 */
package jeus.security.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.SecurityConstants;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionException;

/**
 * Jeusadmin cacheAPI to read,add and write information in cache file.
 *
 */

public final class LoginCacheFile {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.security");

    public static final String ENCRYPTION_ALGORITHM = "base64";

    /**
     * Header written as the first line of every file that write produces; its text comes from the
     * security message bundle.
     */
    private static final String FIRST_LINE = JeusMessageBundles.getMessage(JeusMessage_Security._238);

    /**
     * User cache file path.
     */
    public static final String DEFAULT_CACHE_FILE_PATH = SecurityConstants.DEFAULT_CACHE_FILE_PATH;

    /**
     * Set once from the constructor's path, so each instance reads and writes exactly one file.
     */
    private java.io.File cacheFile;

    private long lastModified;

    /**
     * Absolute form of the cache path, used in messages such as the IOException thrown by remove.
     */
    public String getPath() {
        return cacheFile.getAbsolutePath();
    }

    /**
     * Delegates to the path constructor, which does no I/O, so the file need not exist yet.
     */
    public LoginCacheFile() throws IOException {
        this(DEFAULT_CACHE_FILE_PATH);
    }

    /**
     * Only wraps the path in a File; the file is not checked or created until load or write runs.
     */
    public LoginCacheFile(String path) {
        cacheFile = new java.io.File(path);
    }

    /**
     * Parses the file into a new mutable map that add and remove change and hand back to write; a
     * missing file gives an empty map rather than an error.
     */
    private Map<LoginCacheKey, LoginInfo> load() throws IOException {
        Map<LoginCacheKey, LoginInfo> loginInfoMap = new HashMap<LoginCacheKey, LoginInfo>();

        BufferedReader reader = null;

        // A missing file yields an empty map, which lets add create the file on first use; the
        // same early return happens when the file's timestamp equals lastModified.
        if ((! cacheFile.exists()) || (cacheFile.lastModified() == lastModified)) {
            return loginInfoMap;
        }

        try {
            reader = new BufferedReader(new FileReader(cacheFile));

            String line = reader.readLine();

            while (line != null) {
                // ignore comment line
                if (line.startsWith("#")) {
                    line = reader.readLine();
                } else {
                    String[] targetAndInfo = new String[2];
                    // Each entry must split on tabs or spaces into exactly two tokens, the key and
                    // the encrypted value; any other count aborts the whole load with an
                    // IOException carrying the offending line.
                    String[] whiteSpaceToken = StringUtil.getTokenizedStringArray(line, "\t ");
                    if (whiteSpaceToken.length != 2) {
                        throw new IOException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._116, line));
                    } else {
                        targetAndInfo[0] = whiteSpaceToken[0].trim();
                        targetAndInfo[1] = whiteSpaceToken[1].trim();
                    }

                    String targetString = targetAndInfo[0];

                    // The split is at the last colon, so only the text after it becomes the
                    // postfix: "a:b:joe" gives prefix "a:b" and postfix "joe".
                    int targetSeparate = targetString.lastIndexOf(":");

                    String prefix = targetString.substring(0, targetSeparate);

                    String postfix = targetString.substring(targetSeparate + 1);

                    LoginCacheKey target = new LoginCacheKey(prefix, postfix);

                    // The value stays encrypted here; decryption waits until getUsernamePassword
                    // is called on the entry.
                    LoginInfo loginInfo = new LoginInfo(targetAndInfo[1]);

                    // A repeated key overwrites the earlier entry, so the last line for a key
                    // wins.
                    loginInfoMap.put(target, loginInfo);

                    line = reader.readLine();

                    // Reading stops at end of file or at the first blank line after an entry, so
                    // anything below a blank line is ignored.
                    if (line == null || line.trim().equals("")) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // Logs the failing path, then rethrows the same exception so callers still see the
            // original cause.
            if (logger.isLoggable(JeusMessage_Security._78_LEVEL)) {
                logger.log(JeusMessage_Security._78_LEVEL, JeusMessage_Security._78, cacheFile.getAbsolutePath(), e);
            }
            throw e;
        } finally {
            // Close failures are swallowed so they never replace the result or the exception from
            // reading.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }

        return loginInfoMap;
    }

    /**
     * Loads the file on every call and decrypts only the matching entry; returns null when the
     * file is missing or has no such key, and turns read or parse failures into an unchecked
     * JeusRuntimeException.
     */
    public UsernameAndPassword getUsernamePassword(LoginCacheKey target) throws DecryptionException {
        Map<LoginCacheKey, LoginInfo> loginInfoMap;
        try {
            loginInfoMap = load();
        } catch (IOException e) {
            throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._117), e);
        }

        LoginInfo loginInfo = loginInfoMap.get(target);

        if (loginInfo != null) {
            return loginInfo.getUsernamePassword();
        } else {
            return null;
        }
    }

    /**
     * Replaces the whole file with the given map: null does nothing, an empty map deletes the
     * file, otherwise the header and one line per entry are written.
     */
    private void write(Map<LoginCacheKey, LoginInfo> loginInfoMap) throws IOException {
        if (loginInfoMap == null) {
            return;
        }

        if (loginInfoMap.isEmpty()) {
            // Deleting instead of writing a header-only file is what clear and removing the last
            // entry rely on.
            cacheFile.delete();
            return;
        }

        // File.mkdir creates only the last directory level, so every directory above it must
        // already exist.
        if (! cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdir();
        }

        if (! cacheFile.exists()) {
            cacheFile.createNewFile();
        }

        OutputStream output = null;

        try {
            // FileOutputStream truncates the existing file, so any entry not in the map is dropped
            // from disk.
            output = new BufferedOutputStream(new FileOutputStream(cacheFile));

            StringBuilder builder = new StringBuilder();

            builder.append(FIRST_LINE).append(StringUtil.lineSeparator);

            if (loginInfoMap != null && (! loginInfoMap.isEmpty())) {
                Set<LoginCacheKey> keySet = loginInfoMap.keySet();

                // Entries come out in HashMap iteration order, not the order they were read or
                // added; each line uses a single space between key and value, a form load parses
                // back.
                for (LoginCacheKey target : keySet) {
                    builder.append(target.getKeyPrefix()).append(":").append(target.getKeyPostfix());
                    builder.append(" ");
                    builder.append(loginInfoMap.get(target).getEncryptedUsernamePassword());
                    builder.append(StringUtil.lineSeparator);
                }
            }
            // getBytes uses the platform default charset, the same one FileReader decodes with in
            // load.
            output.write(builder.toString().getBytes());
            output.flush();
        } catch (IOException e) {
            if (logger.isLoggable(JeusMessage_Security._77_LEVEL)) {
                logger.log(JeusMessage_Security._77_LEVEL, JeusMessage_Security._77, cacheFile.getAbsoluteFile(), e);
            }
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Get all infos from default cache file
     * @return
     * @throws DecryptionException
     * @throws IOException
     */
    public static Map<LoginCacheKey, LoginInfo> getAll() throws DecryptionException, IOException {
        // A fresh instance, so load reads the default file from disk and returns its entries still
        // encrypted.
        LoginCacheFile cacheFile = new LoginCacheFile(DEFAULT_CACHE_FILE_PATH);

        return cacheFile.load();
    }

    /**
     * Clear all infos from default cache file
     */
    public static void clear() throws IOException {
        // Writing an empty map deletes the default cache file rather than leaving an empty one.
        LoginCacheFile cacheFile = new LoginCacheFile(DEFAULT_CACHE_FILE_PATH);

        cacheFile.write(Collections.<LoginCacheKey, LoginInfo> emptyMap());
    }

    /**
     * Get user info from default cache file
     * @param domainName
     * @param userName
     * @return
     * @throws DecryptionException
     */
    public static UsernameAndPassword get(String domainName, String userName) throws DecryptionException {
        return get(DEFAULT_CACHE_FILE_PATH, domainName, userName);
    }

    /**
     * Get user info from cache file
     * @param path cache file path
     * @param domainName
     * @param userName
     * @return
     * @throws DecryptionException
     */
    public static UsernameAndPassword get(String path, String domainName, String userName) throws DecryptionException {
        // The domain name becomes the key prefix and the user name its postfix, matching the
        // "domain:user" key stored in the file.
        return get(path, new LoginCacheKey(domainName, userName));
    }

    /**
     * Get user info from cache file
     * @param path
     * @param target
     * @return
     * @throws DecryptionException
     */
    private static UsernameAndPassword get(String path, LoginCacheKey target) throws DecryptionException {
        LoginCacheFile cacheFile = new LoginCacheFile(path);

        return cacheFile.getUsernamePassword(target);
    }

    /**
     * Add user info into cache file
     * @param domainName
     * @param username
     * @param password
     * @throws EncryptionException
     * @throws IOException
     */
    public static void add(String domainName, String username, String password) throws EncryptionException, IOException {
        add(DEFAULT_CACHE_FILE_PATH, domainName, username, password);
    }

    /**
     * Add user info into cache file
     * @param path
     * @param domainName
     * @param username
     * @param password
     * @throws EncryptionException
     * @throws IOException
     */
    public static void add(String path, String domainName, String username, String password) throws EncryptionException, IOException {
        // The user name serves both as the key postfix and as part of the stored credential, so a
        // later get with the same domain and user name finds this entry.
        add(path, new LoginCacheKey(domainName, username), username, password);
    }

    /**
     * Add user info into cache file
     * @param path
     * @param target
     * @param username
     * @param password
     * @throws EncryptionException
     * @throws IOException
     */
    private static void add(String path, LoginCacheKey target, String username, String password) throws EncryptionException, IOException {
        LoginCacheFile cacheFile = new LoginCacheFile(path);

        // Encrypting before loading means an EncryptionException leaves the file untouched.
        LoginInfo loginInfo = new LoginInfo(username, password);

        // Read-modify-write: the whole file is loaded, the entry is put, replacing any earlier one
        // for the same key, and everything is written back.
        Map<LoginCacheKey, LoginInfo> loginInfoMap = cacheFile.load();

        loginInfoMap.put(target, loginInfo);

        cacheFile.write(loginInfoMap);
    }

    /**
     * Remove user info from default cache file
     * @param domainName
     * @param userName
     * @throws IOException
     */
    public static void remove(String domainName, String userName) throws IOException {
        remove(DEFAULT_CACHE_FILE_PATH, domainName, userName);
    }

    /**
     * Remove user info from cache file
     * @param path
     * @param domainName
     * @param userName
     * @throws IOException
     */
    public static void remove(String path, String domainName, String userName) throws IOException {
        remove(path, new LoginCacheKey(domainName, userName));
    }

    /**
     * Remove user info from cache file
     * @param path
     * @param target
     * @throws IOException
     */
    private static void remove(String path, LoginCacheKey target) throws IOException {
        LoginCacheFile cacheFile = new LoginCacheFile(path);

        Map<LoginCacheKey, LoginInfo> loginInfoMap = cacheFile.load();

        // An absent key throws an IOException naming the key and path, and the file is not
        // rewritten.
        if (loginInfoMap.get(target) != null) {
            loginInfoMap.remove(target);
        } else {
            throw new IOException(
                    ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._118, new Object[] { target.toString(), cacheFile.getPath() }));
        }

        // If the removed entry was the last one, write deletes the file.
        cacheFile.write(loginInfoMap);
    }
}
