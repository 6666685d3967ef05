package jeus.scf.event;

import jeus.scf.MemberInfo;

/**
 * A message that a component of a member sent to the same component of others.
 */
public class UserMessage extends Event {
	private final String componentName;
	private final byte[] message;

	public UserMessage(MemberInfo concerned, String componentName, byte[] message) {
		super(concerned);
		this.componentName = componentName;
		// The array is kept as given, not copied, so changes to it show through getMessage.
		this.message = message;
	}

	public String getComponentName() {
		return componentName;
	}

	public byte[] getMessage() {
		return message;
	}
}
