package jeus.security.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeus.security.resource.CustomPasswordFactory;
import jeus.security.resource.DefaultPasswordFactory;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.Lock;
import jeus.security.resource.LockFactory;
import jeus.security.spi.SubjectNotExistsException;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.security.util.SubjectContainer;

import org.junit.jupiter.api.Test;

/**
 * Subjects carried between VMs in the serialized form, and kept in a subject store that merges
 * and takes apart subjects of the same name.
 */
class SubjectTest {
    private static final String DOMAIN = "subjectTestDomain";

    private static Subject alice() {
        Subject alice = Subject.makeSubject(DOMAIN, "alice", "secret");
        alice.getPrincipals().add(new GroupPrincipalImpl("Admins"));
        return alice;
    }

    @Test
    void subjectSurvivesSerializeAndDeserialize() throws Exception {
        Subject alice = alice();

        Subject copy = Subject.deserialize(alice.serialize());

        assertEquals(alice, copy);
        assertEquals(DOMAIN, copy.getDomainName());
        assertEquals(alice.getPrincipals(), copy.getPrincipals());
        assertTrue(copy.getPasswordObject().implies(Subject.makeSubject(DOMAIN, "alice", "secret").getPasswordObject()));
    }

    /** The network message a client sends carries a name and password that are not ASCII whole. */
    @Test
    void networkMessageKeepsNamesThatAreNotAscii() throws Exception {
        String name = "\uAD00\uB9AC\uC790";
        Subject sent = Subject.makeSubject(DOMAIN, name, "p\u00e4ss");

        NetworkMessage received = (NetworkMessage) SecurityNetUtil.convertFromStream(
                SecurityNetUtil.convertToStream(new NetworkMessage(NetworkUtil.OPCODE_AUTHENTICATE, sent, null)));

        assertEquals(name, received.getSubject().getPrincipal().getName());
        assertTrue(received.getSubject().getPasswordObject().implies(sent.getPasswordObject()));
    }

    /** A password kept by a custom password factory joins the subject as its password. */
    @Test
    void customPasswordFactoryGivesTheSubjectItsPassword() throws Exception {
        Subject bob = Subject.makeSubject(DOMAIN, "bob", null);
        Subject password = Subject.makeSubject(DOMAIN, "bob", null);
        password.getCredentialFactories().add(new CustomPasswordFactory("secret"));

        bob.add(password);

        assertNotNull(bob.getPasswordObject());
    }

    @Test
    void codeAndAnonymousSubjectsKeepTheirKind() throws Exception {
        Subject wrapped = Subject.deserialize(new CodeSubject(DOMAIN, alice()).serialize());
        assertInstanceOf(CodeSubject.class, wrapped);
        assertEquals(DOMAIN, wrapped.getDomainName());
        assertEquals("alice", wrapped.getRealSubject().getPrincipal().getName());

        assertSame(Domain.getCodeSubject(DOMAIN), Subject.deserialize(new CodeSubject(DOMAIN).serialize()));
        assertTrue(AnonymousSubject.isAnonymous(Subject.deserialize(new AnonymousSubject(DOMAIN).serialize())));
        assertThrows(SecurityException.class, () -> Subject.deserialize(new byte[] {9, 1, 2}));
    }

    @Test
    void storeMergesAndTakesApartSubjectsOfOneName() throws Exception {
        SubjectContainer store = new SubjectContainer();
        store.addSubject(alice());

        // a lock joins the stored account as the credential its factory makes
        Subject lock = Subject.makeSubject(DOMAIN, "alice", null);
        lock.getCredentialFactories().add(new LockFactory());
        store.addSubject(lock);
        assertEquals(1, store.getSubject("alice").getPublicCredentials(Lock.class).size());

        // taking the password factory out takes its password with it, the account stays
        Subject oldPassword = Subject.makeSubject(DOMAIN, "alice", null);
        oldPassword.getCredentialFactories().add(new DefaultPasswordFactory("secret"));
        store.removeSubject(oldPassword);
        assertNull(store.getSubject("alice").getPasswordObject());
        assertFalse(store.getSubject("alice").getPublicCredentials(Lock.class).isEmpty());

        // once only the name is left the account is gone
        store.removeSubject(lock);
        Subject groups = Subject.makeSubject(DOMAIN, "alice", null);
        groups.getPrincipals().add(new GroupPrincipalImpl("Admins"));
        store.removeSubject(groups);
        assertThrows(SubjectNotExistsException.class, () -> store.getSubject("alice"));
    }
}
