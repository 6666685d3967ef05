package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * A member joined the group; a rejoin is the return of a member that had failed or left.
 */
public class Join extends Event {
	/**
	 * False when the member joins for the first time.
	 */
	private final boolean rejoin;

	public Join(MemberInfo concerned, boolean rejoin) {
		super(concerned);
		this.rejoin = rejoin;
	}

	public boolean isRejoin() {
		return rejoin;
	}
}
