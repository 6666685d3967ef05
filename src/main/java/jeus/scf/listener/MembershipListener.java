package jeus.scf.listener;

import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;

/**
 * Told when members join, leave or fail.
 */
public interface MembershipListener extends Listener {
	void memberJoined(Join event);

	void memberLeft(Leave event);

	/**
	 * Called instead of memberLeft when the member stopped answering.
	 */
	void memberFailed(Fail event);
}
