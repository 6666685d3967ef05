package jeus.scf.listener;

import jeus.scf.event.LeaderChange;
import jeus.scf.event.Update;

/**
 * Also told when a member updates what it publishes and when the leader changes.
 */
public interface FinegrainedMembershipListener extends MembershipListener {
	/**
	 * Called in addition to the join, leave and fail callbacks.
	 */
	void memberUpdated(Update event);

	void leaderChanged(LeaderChange event);
}
