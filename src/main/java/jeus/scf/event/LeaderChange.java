package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * Another member became the leader of the group.
 */
public class LeaderChange extends Event {
	/**
	 * The concerned member is the new leader.
	 */
	public LeaderChange(MemberInfo concerned) {
		super(concerned);
	}
}
