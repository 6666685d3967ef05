package jeus.util.message;

import jeus.util.ErrorMsgManager;

/**
 * 
 * It is input base range system monitor message dependent on the module. 
 *
 */

public class JeusMessage_Monitor extends JeusMessage {
	public static final String moduleName = "Monitor";
	static {
		// Registers this class with ErrorMsgManager when it is first loaded, under the module name
		// above.
		ErrorMsgManager.init(JeusMessage_Monitor.class);
	}
}
