package jeus.security.impl.atnrep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import jeus.client.container.ClientContextImpl;
import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.Password;
import jeus.security.spi.SubjectNotExistsException;
import jeus.util.RuntimeContext;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.GroupType;
import jeus.xml.binding.jeusDD.GroupsType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.UserType;
import jeus.xml.binding.jeusDD.UsersType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Accounts read from an accounts.xml file by the repository service a domain installs, and the
 * password check made against the stored account.
 */
class XMLAccountRepositoryTest {
    private static final String DOMAIN = "accountsTestDomain";

    @TempDir
    Path dir;

    private RuntimeContext previousContext;
    private JeusEnvironment.ContextType previousType;
    private XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService service;

    @BeforeEach
    void installRepository() throws Exception {
        previousContext = JeusEnvironment.currentRuntimeContext();
        previousType = JeusEnvironment.isRunningInServer() ? JeusEnvironment.ContextType.ServerContext
                : JeusEnvironment.isClientContainer() ? JeusEnvironment.ContextType.ClientContainer
                : JeusEnvironment.ContextType.Others;
        ClientContextImpl context = new ClientContextImpl();
        JeusEnvironment.init(context, JeusEnvironment.ContextType.Others);
        context.createDomainContext("domain1", dir.toString());

        ObjectFactory of = new ObjectFactory();
        AccountsType accounts = of.createAccountsType();
        GroupsType groups = of.createGroupsType();
        GroupType admins = of.createGroupType();
        admins.setName("Admins");
        groups.getGroup().add(admins);
        GroupType staff = of.createGroupType();
        staff.setName("Staff");
        staff.getSubgroup().add("Admins");
        groups.getGroup().add(staff);
        accounts.setGroups(groups);
        UsersType users = of.createUsersType();
        users.getUser().add(user(of, "alice", "secret", "Admins"));
        users.getUser().add(user(of, "bob", "{SHA}" + Password.getEncodedPassword("SHA", "hashed", null), null));
        accounts.setUsers(users);
        File file = dir.resolve("accounts.xml").toFile();
        new XMLAccountConverter(DOMAIN).setJAXBTypeToFile(of.createAccounts(accounts), file);

        service = new XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService();
        service.setProperty("filename-accounts", file.getAbsolutePath());
        new Domain(DOMAIN).addService(service);
        service.create();
    }

    @AfterEach
    void restore() {
        service.destroy();
        JeusEnvironment.init(previousContext, previousType);
    }

    private static UserType user(ObjectFactory of, String name, String password, String group) {
        UserType user = of.createUserType();
        user.setName(name);
        user.setPassword(password);
        if (group != null)
            user.getGroup().add(group);
        return user;
    }

    /** The stored account, read under the domain's code subject as the repository requires. */
    private Subject stored(String name) throws Exception {
        SecurityCommonService.loginCodeSubject(DOMAIN);
        try {
            return service.doGetSubject(name);
        } finally {
            SecurityCommonService.logout();
        }
    }

    private static boolean proves(Subject account, Subject login) {
        return account.getPasswordObject().implies(login.getPasswordObject());
    }

    @Test
    void userAuthenticatesWithRightPasswordOnly() throws Exception {
        Subject alice = stored("alice");

        assertTrue(proves(alice, Subject.makeSubject(DOMAIN, "alice", "secret")));
        assertFalse(proves(alice, Subject.makeSubject(DOMAIN, "alice", "wrong")));
        assertTrue(alice.getPrincipals().contains(new GroupPrincipalImpl("Admins")));
    }

    @Test
    void hashedStoreAndSeededLoginAreCompared() throws Exception {
        Subject bob = stored("bob");
        assertTrue(proves(bob, Subject.makeSubject(DOMAIN, "bob", "hashed")));
        assertFalse(proves(bob, Subject.makeSubject(DOMAIN, "bob", "secret")));

        // a remote client sends its password hashed with the seed of its connection
        Subject alice = stored("alice");
        assertTrue(proves(alice, Subject.makeSubject(DOMAIN, "alice", "secret", "seed1", false)));
        assertFalse(proves(alice, Subject.makeSubject(DOMAIN, "alice", "wrong", "seed1", false)));
    }

    /** A converter that has read nothing yet, as after a missing file, writes the accounts. */
    @Test
    void newConverterWritesAccountsWithTheirGroups() throws Exception {
        File file = dir.resolve("written.xml").toFile();
        new XMLAccountConverter(DOMAIN).marshal(new Subject[] { stored("alice") }, file);

        Subject[] read = (Subject[]) new XMLAccountConverter(DOMAIN).unmarshal(file);
        assertEquals(1, read.length);
        assertTrue(read[0].getPrincipals().contains(new GroupPrincipalImpl("Admins")));
    }

    /** A group's subgroups, read with the accounts, are written back with it. */
    @Test
    void readSubgroupsAreWrittenBack() throws Exception {
        XMLAccountConverter conv = new XMLAccountConverter(DOMAIN);
        File file = dir.resolve("written.xml").toFile();
        conv.marshal(conv.unmarshal(dir.resolve("accounts.xml").toFile()), file);

        conv.unmarshal(file);
        assertTrue(((GroupPrincipalImpl) conv.getGroupsTable().get("Staff")).isMember(new GroupPrincipalImpl("Admins")));
    }

    /** New accounts that cannot be read, as a user naming an undeclared group, leave the old ones. */
    @Test
    void unreadableAccountsLeaveTheOldOnes() throws Exception {
        ObjectFactory of = new ObjectFactory();
        AccountsType accounts = of.createAccountsType();
        accounts.setUsers(of.createUsersType());
        accounts.getUsers().getUser().add(user(of, "carol", "secret", "Nobody"));

        assertThrows(ServiceException.class, () -> service.setConfiguration(accounts));
        assertTrue(proves(stored("alice"), Subject.makeSubject(DOMAIN, "alice", "secret")));
    }

    @Test
    void unknownUserIsRefused() {
        assertThrows(SubjectNotExistsException.class, () -> stored("mallory"));
    }
}
