/*
 * Builds a UnifiedTransportConfig for the "unification" transport from a listener descriptor. It
 * copies the name, backlog, reserved threads, timeouts, address, port and selector settings, and
 * always uses the non-blocking I/O type. When the listener has an SSL element, it builds an
 * SSLConfig with decrypted passwords and with file paths resolved against the configuration
 * directory. The class is stateless and has only static methods.
 */
package jeus.server.config;

import java.io.File;
import java.net.InetSocketAddress;

import jeus.descriptor.DomainDescriptorException;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportFactory;
import jeus.transport.unification.UnifiedTransportIoType;
import jeus.util.protocol.ssl.SSLConfig;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.ClientAuthType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ServerSslType;

public class TransportConfigHelper {

    public static UnifiedTransportConfig createTransportConfig(
            ListenerType listenerType) throws
            TransportException,
            DomainDescriptorException {
        UnifiedTransportFactory transportFactory =
                (UnifiedTransportFactory) TransportFactory.getTransportFactory("unification");
        UnifiedTransportConfig config =
                (UnifiedTransportConfig) transportFactory.createTransportConfig();
        config.setName(listenerType.getName());
        config.setBackLog(listenerType.getBacklog());
        config.setReservedThreads(listenerType.getReservedThreadNum());
        // The descriptor value is in milliseconds and integer division gives whole seconds, so
        // 2500 becomes 2 and anything below 1000 becomes 0.
        config.setReadTimeout(listenerType.getReadTimeout().intValue() / 1000); // in seconds
        if (listenerType.isSetKeepAliveTimeout()) {
            config.setKeepAliveTimeout(listenerType.getKeepAliveTimeout());
        }

        config.setPort(listenerType.getListenPort());
        config.setHostName(listenerType.isSetListenAddress() ? listenerType.getListenAddress() :
                new InetSocketAddress(0).getAddress().getHostAddress());
        config.setSelectors(listenerType.getSelectors());
        config.setUseDualSelector(listenerType.getUseDualSelector());
        config.setIoType(UnifiedTransportIoType.NON_BLOCKING);

        if (listenerType.isSetSsl()) {
            ServerSslType sslType = listenerType.getSsl();
            SSLConfig ssl = new SSLConfig();
            // A client-auth value that is unset, or is neither NEED nor WANT, leaves SSLConfig's
            // own default in place.
            if (sslType.isSetClientAuth()) {
                if (sslType.getClientAuth().equals(ClientAuthType.NEED)) {
                    ssl.setClientAuth(SSLConfig.ClientAuth.NEED);
                } else if (sslType.getClientAuth().equals(ClientAuthType.WANT)) {
                    ssl.setClientAuth(SSLConfig.ClientAuth.WANT);
                }
            }
            ssl.setKeyAlias(sslType.getKeyAlias());
            if (sslType.isSetSslProtocol()) {
                // The protocol list is split on commas without trimming, so "TLSv1.2, TLSv1.3"
                // yields a second entry with a leading space.
                ssl.setProtocols(sslType.getSslProtocol().split(","));
            }

            ssl.setCipherSuites(sslType.getCipherSuite());
            if (sslType.isSetCrlFile()) {
                ssl.setCRLsFile(getAdjustedPath(sslType.getCrlFile()));
            }
            if (sslType.isSetKeystoreFile()) {
                ssl.setKeyStoreFile(getAdjustedPath(sslType.getKeystoreFile()));
            }
            try {
                String keyStorePassword = EncryptionUtil.decryptPassword(sslType.getKeystorePass());
                ssl.setKeyStorePassphrase(keyStorePassword);
                // Without a separate key password, the keystore password is also used for the key.
                ssl.setKeyStoreKeyPassphrase(
                        sslType.isSetKeystoreKeypassword() ?
                                EncryptionUtil.decryptPassword(sslType.getKeystoreKeypassword()) :
                                keyStorePassword);
                ssl.setTrustStorePassphrase(EncryptionUtil.decryptPassword(sslType.getTruststorePass()));
            } catch (DecryptionException e) {
                // Any decryption failure is reported to the caller as a DomainDescriptorException.
                throw new DomainDescriptorException("[ERROR] Unable to decrypt the configured password.");
            }
            ssl.setKeyStoreType(sslType.getKeystoreType());
            ssl.setKeyManagementAlgorithm(sslType.getKeyManagementAlgorithm());
            if (sslType.isSetTruststoreFile()) {
                ssl.setTrustStoreFile(getAdjustedPath(sslType.getTruststoreFile()));
            }
            ssl.setTrustStoreType(sslType.getTruststoreType());
            ssl.setTrustManagementAlgorithm(sslType.getTrustManagementAlgorithm());
            config.setSSLConfig(ssl);
        }
        return config;
    }

    /**
     * Absolute paths are kept as they are; a relative "keystore.jks" becomes the configuration
     * directory path, a separator and "keystore.jks".
     */
    private static String getAdjustedPath(String original) {
        File originalFile = new File(original);
        if (originalFile.isAbsolute())
            return original;
        else
            return JeusEnvironment.getConfigDirPath() + File.separator + original;
    }
}
