package jeus.util.message;

import jeus.util.ErrorMsgManager;

/**
 * 
 * It is input base range system monitor message dependent on the module. 
 *
 */

public class JeusMessage_Monitoring extends JeusMessage {
	public static final String moduleName = "Monitoring";
	static {
		// Registers this class with ErrorMsgManager on first load, like the Monitor module.
		ErrorMsgManager.init(JeusMessage_Monitoring.class);
	}
}
