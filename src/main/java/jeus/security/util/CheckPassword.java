/*
 * Checks a user name and password through a native method whose library, named Password, is loaded
 * once when the class initializes; main prints two labelled check results.
 */
package jeus.security.util;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_NoLevel;

public class CheckPassword
{
	/**
	 * Checks the given user name and password natively.
	 */
	public native boolean check(String username, String password);
	
	static 
	{
		// If the library cannot be found, class initialization fails with UnsatisfiedLinkError, so
		// no instance can be created.
		System.loadLibrary("Password");
	}

	public static void main(String[] args) {
		CheckPassword cp=new CheckPassword();
		System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5164)+cp.check("testuser", "password-placeholder"));
		System.out.println(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5165)+cp.check("testuser", "password-placeholder1"));
	}
}
