package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * A member stopped answering and is taken as failed.
 */
public class Fail extends Event {
	/**
	 * Given for a member that stopped answering; a member that stops in order gives a Leave
	 * instead.
	 */
	public Fail(MemberInfo concerned) {
		super(concerned);
	}
}
