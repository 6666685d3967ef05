package jeus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_Webservices0;

/**
 * The ids, codes and texts that the catalogs give their messages.
 */
class ErrorMsgManagerTest {
	@Test
	void idsResolveToTextAndCode() {
		assertNotEquals(JeusMessage_JMX.JMX_16, JeusMessage_JMX.JMX_17);
		// getErrMessage gives only the code, not the text.
		assertEquals("JMX-139", ErrorMsgManager.getErrMessage(JeusMessage_JMX.JMX_139));
		assertEquals(JeusMessage_JMX.JMX_16_MSG, ErrorMsgManager.getRawString(JeusMessage_JMX.JMX_16));
	}

	@Test
	void apostropheInTextKeepsArguments() {
		// The text holds an apostrophe, and the argument must still be filled in after it.
		assertEquals("MBean doesn't exist : Foo.", ErrorMsgManager.getLocalizedString(JeusMessage_JMX.JMX_139, "Foo"));
		assertEquals("Initializing the web services engine. Configuration: 'cfg'.",
				ErrorMsgManager.getLocalizedString(JeusMessage_Webservices0._5000, "cfg"));
	}
}
