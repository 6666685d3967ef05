package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * Something that happened to a member of a group.
 */
public abstract class Event {
	private final MemberInfo concerned;

	protected Event(MemberInfo concerned) {
		this.concerned = concerned;
	}

	/**
	 * The member the event is about, or that sent the message.
	 */
	public MemberInfo getConcerned() {
		return concerned;
	}

	@Override
	public String toString() {
		// Needs a non-null concerned member, or this throws.
		return getClass().getSimpleName() + "[" + concerned.getName() + "]";
	}
}
