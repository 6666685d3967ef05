/*
 * Holds OTS name strings only, with no Level or int code fields. Each four-digit constant such as
 * _1001 holds a component name, and the suffixed constants after it hold operation names grouped
 * under that prefix. The static block passes the class to ErrorMsgManager.init when the class is
 * initialized.
 */
package jeus.util.message;

import jeus.util.ErrorMsgManager;

public class JeusMessage_OTS extends jeus.util.message.JeusMessage{
	public final static String moduleName = "OTS";	
	
	public final static String _1001 = "OTSRecoveryThread";
	public final static String _1001_02 = "setDecision";
	public final static String _1001_03 = "replayOtsRecovery";
	public final static String _1001_04 = "run";
	

	public final static String _1002 = "RecoveryCoordinatorImpl";
	public final static String _1002_01 = "replay_completion";
	public final static String _1002_02 = "object";
	public final static String _1002_03 = "destroy";	
	

	public final static String _1003 = "ResourceImpl";
	public final static String _1003_01 = "commit";
	public final static String _1003_02 = "commit_one_phase";
	public final static String _1003_03 = "forget";
	public final static String _1003_04 = "prepare";
	public final static String _1003_05 = "rollback";
	public final static String _1003_06 = "object";
	

	/**
	 * A suffix has a meaning only together with its prefix: _1003_02 is commit_one_phase, but
	 * _1004_02 is forget.
	 */
	public final static String _1004 = "JTAResource";
	public final static String _1004_01 = "commit";
	public final static String _1004_02 = "forget";
	public final static String _1004_03 = "prepare";
	public final static String _1004_04 = "rollback";	
	
	static{
		ErrorMsgManager.init(JeusMessage_OTS.class);
		
	}
}
