package jeus.node;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.Collections;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeus.node.ssh.SSHNode;

/**
 * The admin server's side of an SSH node (trilead) against an SSH server on this machine (one that
 * runs inside the test's JVM), logging in with an RSA key made by the test: a command runs on the
 * node, and a key the node does not know is refused.
 */
class SSHNodeHandlerTest {
    @TempDir
    Path dir;

    /** The private key as the SSH library reads it: PKCS#1 in PEM. */
    private static String pem(RSAPrivateCrtKey key) {
        BigInteger[] fields = { BigInteger.ZERO, key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient() };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (BigInteger field : fields) {
            der(body, 0x02, field.toByteArray());
        }
        ByteArrayOutputStream sequence = new ByteArrayOutputStream();
        der(sequence, 0x30, body.toByteArray());
        return "-----BEGIN RSA PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(sequence.toByteArray())
                + "\n-----END RSA PRIVATE KEY-----\n";
    }

    private static void der(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        if (value.length < 128) {
            out.write(value.length);
        } else {
            byte[] length = BigInteger.valueOf(value.length).toByteArray();
            int skip = length[0] == 0 ? 1 : 0;
            out.write(0x80 | (length.length - skip));
            out.write(length, skip, length.length - skip);
        }
        out.write(value, 0, value.length);
    }

    private Path key(KeyPair pair, String name) throws Exception {
        return Files.write(dir.resolve(name), pem((RSAPrivateCrtKey) pair.getPrivate()).getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void commandRunsOnTheNodeWithTheKeyAndAnUnknownKeyIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair known = generator.generateKeyPair();
        KeyPair unknown = generator.generateKeyPair();
        final PublicKey allowed = known.getPublic();

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser"));
        hostKey.setAlgorithm("RSA");
        sshd.setKeyPairProvider(hostKey);
        // the SSH library of the node manager speaks SHA-1 key exchange, ssh-rsa and hmac-sha1
        sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        sshd.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        sshd.setMacFactories(Collections.singletonList(BuiltinMacs.hmacsha1));
        sshd.setPublickeyAuthenticator((user, key, session) -> key.equals(allowed));
        sshd.setCommandFactory(new ProcessShellCommandFactory());
        sshd.start();
        try {
            SSHNode node = new SSHNode("sshnode", "127.0.0.1", dir.toString(), sshd.getPort(), "jeus",
                    key(known, "id_rsa").toString());
            assertEquals("on the node", node.getNodeHandler().executeCommand("echo on the node").trim());
            node.getNodeHandler().disconnect();

            SSHNode stranger = new SSHNode("sshnode", "127.0.0.1", dir.toString(), sshd.getPort(), "jeus",
                    key(unknown, "other_rsa").toString());
            assertThrows(java.io.IOException.class, () -> stranger.getNodeHandler().executeCommand("echo no"));
        } finally {
            sshd.stop(true);
        }
    }
}
