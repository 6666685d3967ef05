package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * A member left the group as it stopped.
 */
public class Leave extends Event {
	/**
	 * An orderly stop; a member that stops answering gives a Fail instead.
	 */
	public Leave(MemberInfo concerned) {
		super(concerned);
	}
}
