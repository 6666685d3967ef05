/*
 * A named principal group that keeps individual members in a hashtable and group members in a
 * vector of subgroups. addMember routes each principal by whether it is a Group. isMember follows
 * subgroups recursively for group arguments, so nested groups count as members. members() joins
 * both collections into one enumeration, individuals first, and toString prints that list after
 * the group name.
 */
package jeus.security.resource;

import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.util.CompoundEnumeration;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class GroupPrincipalImpl extends PrincipalImpl implements Group {

    /**
     * Each principal is both key and value, so lookups depend on the principal's equals and
     * hashCode.
     */
    private Hashtable<Principal,Principal> individuals;

    private Vector<Principal> subgroups;

    private String description = JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5134);

    public GroupPrincipalImpl(String name) {
        super(name);
        individuals = new Hashtable<Principal,Principal>();
        subgroups = new Vector<Principal>();
    }

    public GroupPrincipalImpl(String name, String description) {
        super(name);
        individuals = new Hashtable<Principal,Principal>();
        subgroups = new Vector<Principal>();
        this.description = description;
    }

    public Enumeration members() {
        Enumeration[] enumerations = new Enumeration[2];
        enumerations[0] = individuals.keys();
        enumerations[1] = subgroups.elements();
        return new CompoundEnumeration(enumerations);
    }

    public Principal[] getMembers() {
        // Returns only direct individual members, never subgroups. An empty group gives an empty
        // array.
        Collection<Principal> values = individuals.values();
        if(individuals != null)
            return values.toArray(new Principal[values.size()]);
        return null;
    }

    /**
     * Returns null, not an empty array, when there are no subgroups.
     */
    public Principal[] getSubGroups() {
        if(subgroups != null && subgroups.size() > 0)
            return subgroups.toArray(new GroupPrincipalImpl[subgroups.size()]);
        return null;
    }

    public int subGroupSize() {
        return subgroups.size();
    }

    public int principalSize() {
        return individuals.size();
    }

    /**
     * Removes only direct members. A principal held inside a nested subgroup is left in place.
     */
    public boolean removeMember(Principal user) {
        if (user instanceof Group)
            return subgroups.removeElement(user);
        else
            return (individuals.remove(user) != null);
    }

    /**
     * Rejects a group whose name equals this group's own name, compared through getName();
     * returns false if the principal is already reachable.
     */
    public boolean addMember(Principal group) throws IllegalArgumentException {
        if (getName().equals(group.getName())) {
            throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(
                            JeusMessage_Security_Exception._96, getName()));
        }

        // Because isMember searches nested subgroups, a group already reachable through one of
        // them is not added again.
        if (isMember(group))
            return false;

        if (group instanceof Group)
            subgroups.addElement(group);
        else
            individuals.put(group, group);

        return true;
    }

    /**
     * For a group argument, each subgroup is matched by equals or by its own recursive isMember.
     * For an individual, only this group's own hashtable is checked. Example: if A holds subgroup
     * B, B holds user u, and B holds group C, then A.isMember(C) is true but A.isMember(u) is
     * false.
     */
    public boolean isMember(Principal member) {
        if (member instanceof Group) {
            Enumeration elements = subgroups.elements();
            while (elements.hasMoreElements()) {
                // The cast holds because addMember puts only Group instances into subgroups.
                Group group = (Group) elements.nextElement();
                if (group.equals(member) || group.isMember(member))
                    return true;
            }
        } else if (individuals.get(member) != null)
            return true;

        return false;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(getName());
        builder.append(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5133));
        Enumeration iter = members();
        while (iter.hasMoreElements()) {
            builder.append(iter.nextElement()).append(',');
        }
        // Replaces the trailing comma with a closing parenthesis. With no members, the last
        // character of the bundle text appended after the name is overwritten instead.
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

    /**
     * Walks the subgroups when there are any, and otherwise the individual keys, never both.
     */
    private class IndexEnumeration implements Enumeration {

        private Enumeration iter = null;

        IndexEnumeration() {
            if (subgroups.size() > 0)
                iter = subgroups.elements();
            else
                iter = individuals.keys();
        }

        public boolean hasMoreElements() {
            return iter != null && iter.hasMoreElements();
        }

        public Object nextElement() {
            Object next = null;
            if (iter != null)
                next = iter.nextElement();
            return next;
        }
    }
}
