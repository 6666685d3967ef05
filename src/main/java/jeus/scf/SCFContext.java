package jeus.scf;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import jeus.scf.listener.Listener;

/**
 * A group of the cluster framework as one member sees it: the whole group, or one of its sub
 * groups (a domain, a cluster). The members alive include this member itself.
 */
public interface SCFContext {
	/**
	 * The name of the group or sub group this context stands for.
	 */
	String getName();

	MemberInfo getMyInfo();

	/**
	 * Publishes a changed copy of this member's info to the others, who get an Update.
	 */
	void updateMyInfo(MemberInfo info);

	/**
	 * Both views of the alive members include this member.
	 */
	Set<String> getCurrentAliveMemberNames();

	Set<MemberInfo> getCurrentAliveMembers();

	/**
	 * The info of an alive member, or null.
	 */
	MemberInfo getCurrentMemberInfo(String memberName);

	/**
	 * True for this member's own name as well, since it counts among the alive members.
	 */
	boolean isMemberAlive(String memberName);

	void registerListener(Listener listener);

	void deregisterListener(Listener listener);

	/**
	 * Sends the message to the component on every alive member of the group, this one included
	 * unless its listener disables loopback.
	 */
	void sendMessage(String componentName, byte[] message) throws IOException;

	/**
	 * Sends the message to the component on one member; IOException when that member is not
	 * alive or cannot be reached.
	 */
	void sendMessage(String componentName, String targetMember, byte[] message) throws IOException;

	/**
	 * A lock of the group: held by one member at a time, and given up when its holder fails.
	 */
	Lock getLock(String name, String componentName);
}
