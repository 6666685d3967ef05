/*
 * Profile message used in both directions of the security handshake. The client sends serialized
 * subject bytes under a profile name, and the server sends the received object back as its reply.
 */
package jeus.management.remote.message;

import javax.management.remote.message.ProfileMessage;

import jeus.util.JeusRuntimeException;

public class JeusSecurityMessage implements ProfileMessage {
  private byte[] subjectSerialized;
	private String name;
  private boolean isAuthenticated;//Server response only
	
	public JeusSecurityMessage(String name, byte[] serialized) {
		this.name = name;
		try {
      subjectSerialized = serialized;
		} catch (Exception e) {
			throw new JeusRuntimeException(e);
	  }
	}

  public byte[] getSubjectSerialized() {
    return subjectSerialized;
  }

  public boolean isAuthenticated() {
    return isAuthenticated;
  }

	public String getProfileName() {
		return name;
	}
	
	/**
	 * Empties the subject bytes and clears the flag before the object is reused as a reply.
	 */
	public void init() {
		subjectSerialized = null;
		isAuthenticated = false;
	}
	
	public void setAuthenticated(boolean flag) {
		isAuthenticated = flag;
	}
}
