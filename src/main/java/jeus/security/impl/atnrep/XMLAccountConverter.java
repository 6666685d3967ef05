/*
 * Converts between a JAXB accounts tree (users and groups) and an array of Subject objects.
 * Reading builds a table of group principals keyed by group name from the groups section, then
 * builds one Subject per user, links it to its groups and attaches a password credential. That
 * table stays in a field after reading, and writing uses it to emit each group with its
 * description and subgroups. When no table exists or it is empty, writing rebuilds group entries
 * from the users' group names instead. The getter and setter expose the live table so other code
 * can share or replace it.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jeus.security.base.CredentialFactory;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.util.InstanceMaker;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.encrypt.EncryptionUtil;
import jeus.xml.binding.jeusDD.AccountsType;
import jeus.xml.binding.jeusDD.GroupType;
import jeus.xml.binding.jeusDD.GroupsType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.UserType;
import jeus.xml.binding.jeusDD.UsersType;

public class XMLAccountConverter extends XMLConverter {
    /**
     * JAXB factory used for every node that toXMLTree and addToTree create.
     */
    private ObjectFactory of;

    /**
     * Domain name given to every Subject built while reading.
     */
    private String domainName;

    // <GroupID, GroupPrincipalImpl>
    private Map<String, GroupPrincipalImpl> groupsTable;

    public XMLAccountConverter(String domainName) throws Exception {
        // The parent converter is set up for the JAXB binding package that holds the accounts
        // types.
        super("jeus.xml.binding.jeusDD");
        this.domainName = domainName;
        of = new ObjectFactory();
    }

    @Override
    protected Object fromXMLTree(Object contentTree) throws Exception {
        // A fresh table on every read, so groups from an earlier read never leak into this result
        // or into a later write.
        groupsTable = new Hashtable<>();

        AccountsType data = (AccountsType) contentTree;

        Vector<Subject> subjects = new Vector<>();

        /*
         * Internal Group Management
         */
        GroupsType groupsType = data.getGroups();
        if (null != groupsType) {
            List groups = groupsType.getGroup();
            for (Object group : groups) {
                GroupType groupType = (GroupType) group;
                // Groups with a null or empty name are skipped and never enter the table.
                if (groupType.getName() == null || groupType.getName().equals(""))
                    continue;
                // The group principal is created by class name, with the group name as its only
                // constructor argument.
                String grClazz = "jeus.security.resource.GroupPrincipalImpl";
                GroupPrincipalImpl thePrince =
                        (GroupPrincipalImpl) InstanceMaker.makeInstance(grClazz, new Object[] {groupType.getName()});

                if (groupType.isSetDescription())
                    thePrince.setDescription(groupType.getDescription());

                // subgroup Setting. It can be included as a member of current
                // group
                List subgrpList = groupType.getSubgroup();
                for (Object subgroupObj : subgrpList) {
                    String subGrpName = (String) subgroupObj;
                    // Only groups listed earlier in the file are in the table yet. If group A
                    // lists subgroup B and B is defined after A, A gets a separate new
                    // GroupPrincipalImpl named B, not the B object stored later, so B's
                    // description and subgroups are not reached through A.
                    GroupPrincipalImpl subGrpImpl = groupsTable.get(subGrpName);

                    // Create subgroup
                    if (subGrpImpl == null)
                        thePrince.addMember(new GroupPrincipalImpl(subGrpName));
                    else
                        // Put subgroup instance
                        thePrince.addMember(subGrpImpl);
                }

                // A second group with the same name replaces the first in the table, but groups
                // read before it keep the first object as a subgroup.
                groupsTable.put(groupType.getName(), thePrince);
            }
        }

        /*
         * Users Management
         */
        UsersType usersType = data.getUsers();
        if (null == usersType) {
            // With no users element the result is an empty array. A users element that holds no
            // users fails further down instead.
            return subjects.toArray(new Subject[subjects.size()]);
        }

        List users = usersType.getUser();
        for (Object userObj : users) {
            UserType user = (UserType) userObj;
            String desc = user.getDescription();

            String clazz = "jeus.security.resource.PrincipalImpl";
            Principal thePrince = (Principal) InstanceMaker.makeInstance(clazz, new Object[] {user.getName()});
            Subject cur = new Subject(this.domainName, thePrince);
            cur.setDescription(desc);

            List<String> groups = user.getGroup();
            for (String groupPrincipal : groups) {
                // Every group a user names must be defined in the groups section. One undefined
                // name aborts the whole read with an exception. Otherwise the group gains the user
                // as a member and the subject gains the group principal.
                GroupPrincipalImpl groupImpl = groupsTable.get(groupPrincipal);
                if (groupImpl != null) {
                    groupImpl.addMember(thePrince);
                    groupsTable.put(groupPrincipal, groupImpl);
                    cur.getPrincipals().add(groupImpl);
                } else {
                    throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._47,
                            groupPrincipal));
                }
            }

            // Setting user credential (password)
            String password = user.getPassword();
            // A null or empty password leaves the subject with no credential factory, no private
            // credential and no password info.
            if (password != null && !password.equals("")) {
                String onlyPassword = password;
                String algorithm = null;
                // A value like "{SHA}abc" is split into algorithm "SHA" and password "abc" when
                // EncryptionUtil accepts the algorithm. With no closing brace, as in "{abc",
                // indexOf gives -1, substring throws, the exception is swallowed, and the whole
                // string is used as the password with no algorithm.
                if (password.startsWith("{")) {
                    int endIdx = password.indexOf("}");
                    try {
                        algorithm = password.substring(1, endIdx);

                        if (EncryptionUtil.checkAlgorithm(algorithm)) {
                            onlyPassword = password.substring(endIdx + 1);
                        }
                    } catch (StringIndexOutOfBoundsException se) {
                    }
                }
                // The password factory is created by class name with no constructor arguments. Its
                // credential is fetched only after the algorithm and password properties are set.
                CredentialFactory factory =
                        (CredentialFactory) InstanceMaker.makeInstance("jeus.security.resource.DefaultPasswordFactory",
                                null);

                if (algorithm != null)
                    factory.setProperty("algorithm", algorithm);

                factory.setProperty("password", onlyPassword);
                cur.getCredentialFactories().add(factory);
                cur.getPrivateCredentials().add(factory.getCredential());
                cur.addPasswordInfo(password); // keep the original password string on the subject
            }
            subjects.add(cur);
        }

        // Reached when a users element exists but contains no user; an accounts file must define
        // at least one user.
        if (subjects.size() == 0) {
            throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._48));
        }

        return subjects.toArray(new Subject[subjects.size()]);
    }

    @Override
    protected Object toXMLTree(Object object, Object tree) throws Exception {
        // A tree passed in is reused, and its users and groups nodes are replaced. Without one, a
        // new AccountsType is created.
        Subject[] infos = (Subject[]) object;
        if (null == tree) {
            tree = of.createAccountsType();
        }

        AccountsType data = (AccountsType) tree;

        // create User Management Node
        UsersType users = of.createUsersType();
        addToTree(infos, users);

        data.setUsers(users);

        // create Group Management Node
        GroupsType groupsType = of.createGroupsType();
        List<GroupType> groups = groupsType.getGroup();
        Collection<GroupPrincipalImpl> groupList =
                groupsTable == null ? new Vector<GroupPrincipalImpl>() : groupsTable.values();
        // Group entries are derived from user memberships and carry only a name. Duplicate removal
        // relies on GroupType.equals through List.contains.
        if (groupList.isEmpty()) {
            List<UserType> userList = users.getUser();
            for (UserType user : userList) {
                List<String> userGroups = user.getGroup();
                for (String userGroup : userGroups) {
                    GroupType group = of.createGroupType();
                    group.setName(userGroup);
                    // find same group
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
            }
        } else {
            // Otherwise the groups come from the last read, with name, description and the names
            // of their subgroups.
            for (GroupPrincipalImpl groupObj : groupList) {
                GroupType group = of.createGroupType();
                group.setName(groupObj.getName());
                group.setDescription(groupObj.getDescription());
                // Subgroups are written by name only; their own details come from their own
                // entries in the table.
                if (groupObj.getSubGroups() != null)
                    for (Principal subGroup : groupObj.getSubGroups())
                        group.getSubgroup().add(subGroup.getName());
                groups.add(group);
            }
        }
        data.setGroups(groupsType);
        ObjectFactory fac = new ObjectFactory();
        // The filled AccountsType is wrapped as the root accounts element before it is returned.
        return fac.createAccounts(data);
    }

    /**
     * Builds one user node per subject. Every principal other than the subject's own principal is
     * written as a group name. The password is written as returned by getOriginPassword.
     */
    private void addToTree(Subject[] infos, UsersType users) throws Exception {
        for (Subject info : infos) {
            // create user node
            UserType user = of.createUserType();
            user.setDescription(info.getDescription());
            user.setName(info.getPrincipal().getName());
            // add user's group node
            Set<Principal> principals = info.getPrincipals();
            for (Principal principal : principals) {
                // Uses equals, so a group principal that compares equal to the user principal
                // would also be left out.
                if (principal.equals(info.getPrincipal())) {
                    continue;
                }
                user.getGroup().add(principal.getName());
            }
            user.setPassword(info.getOriginPassword());
            users.getUser().add(user);
        }
    }

    @SuppressWarnings("rawtypes")
    public Map getGroupsTable() {
        return groupsTable;
    }

    public void setGroupsTable(Map<String, GroupPrincipalImpl> groupsTable) {
        this.groupsTable = groupsTable;
    }

    /**
     * Needs a table to be present first, since the field starts null and this clears it in place.
     */
    public void clearGroupTable() {
        this.getGroupsTable().clear();
    }
}
