/*
 * Serializable record of one registered listener: its class name, a type string, and the
 * RegistrationType saying how it was registered. Each field stays null until its setter is called.
 */
package jeus.management.j2ee.servlet;

import java.io.Serializable;

public class ListenerInfo implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable between builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -7208902790858184353L;

    private String listenerClass;
	
	private String listenerType;
	
	private RegistrationType registrationType;
	
	public String getListenerClass() {
		return listenerClass;
	}
	public void setListenerClass(String listenerClass) {
		this.listenerClass = listenerClass;
	}
	public String getListenerType() {
		return listenerType;
	}
	public void setListenerType(String listenerType) {
		this.listenerType = listenerType;
	}
	public RegistrationType getRegistrationType() {
		return registrationType;
	}
	public void setRegistrationType(RegistrationType registrationType) {
		this.registrationType = registrationType;
	}

	
}
