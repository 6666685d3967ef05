/*
 * Management interface for the central session container bean. It adds to SessionContainerMoMBean
 * the constants that createMBean uses to type the registered object and to place it under its
 * parents.
 */
package jeus.management.j2ee.servlet;

import javax.management.Description;

@Description("\uc911\uc559\uc2dd \uc138\uc158 \ud074\ub7ec\uc2a4\ud130\ub9c1 \uc0ac\uc6a9\uc2dc\uc5d0 \uc6f9/EJB\ucee8\ud14c\uc774\ub108\uc5d0 \uc874\uc7ac\ud558\ub294 \uc138\uc158 \ucee8\ud14c\uc774\ub108\ub97c \ub098\ud0c0\ub0b8\ub2e4.")
public interface SessionContainerCentralMoMBean extends SessionContainerMoMBean 
{
	// J2EE type name
	String J2EE_TYPE = "JeusService";
	
	/**
	 * Passed to createMBean as the specific type name, together with J2EE_TYPE and parentKeyMap.
	 */
	String JEUS_TYPE = "SessionContainerCentral";
	
	// element order : WebEngine, J2EEServer
	String [] parentKeyMap = {"WebEngine", "J2EEServer"};
}
