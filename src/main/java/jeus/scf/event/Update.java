package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * A member changed what it publishes about itself.
 */
public class Update extends Event {
	/**
	 * The concerned info is what the member published through updateMyInfo.
	 */
	public Update(MemberInfo concerned) {
		super(concerned);
	}
}
