/*
 * Strips session-manager and session-server settings out of the shared JeusProperties table after
 * reading a few of them into constants. Static fields initialize in textual order before the
 * static block, so BACKUP_MAX_QUEUE, BACKUP_SESSION_UNIT, EXCLUDE_DAS_IN_CLUSTER and
 * SESSION_MANAGER_PROVIDER are read before their keys are removed.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusSessionManagerProperties extends JeusProperties {

	public static final int BACKUP_MAX_QUEUE = getIntSystemProperty("jeus.sessionserver.backupqueue.max", 40);

	public static final int BACKUP_SESSION_UNIT = getIntSystemProperty("jeus.sessionserver.backupunit", 10);

	public static final boolean EXCLUDE_DAS_IN_CLUSTER = getBooleanSystemProperty("jeus.session.exclude.das.in.cluster", false);

	/**
	 * Fixed at 0 and never read from a property, unlike the other fields.
	 */
	public static final int BACKUP_SELECT_ALGORITHM = 0;

	public static final String SESSION_MANAGER_PROVIDER = getSystemProperty("jeus.sessionmanager.servlet.provider", null);

	static {
		// With no shared property table there is nothing to remove, so the whole block is skipped.
		if (jeusProperties != null) {
			jeusProperties.remove("jeus.sessionserver.ascyn");
			jeusProperties.remove("jeus.sessionserver.clientusenio");
			jeusProperties.remove("jeus.sessionserver.usessl");

			jeusProperties.remove("jeus.sessionserver.retrycount");
			jeusProperties.remove("jeus.sessionserver.writequeuelimit");
			jeusProperties.remove("jeus.sessionserver.writequeuerestart");

			jeusProperties.remove("jeus.sessionserver.sessionconsistent");

			jeusProperties.remove("jeus.sessionserver.memory.max");
			jeusProperties.remove("jeus.sessionserver.memory.passivationratio");
			jeusProperties.remove("jeus.sessionserver.memory.enablegc");

			jeusProperties.remove("jeus.sessionserver.recovery.trycount");
			jeusProperties.remove("jeus.sessionserver.io.retry");
			// These keys were already read into the constants above, so removing them does not
			// change those values.
			jeusProperties.remove("jeus.sessionserver.backupunit");
			jeusProperties.remove("jeus.sessionserver.backupqueue.max");
			jeusProperties.remove("jjeus.sessionmanager.servlet.provider");
			jeusProperties.remove("jeus.session.exclude.das.in.cluster");
			jeusProperties.remove("jeus.sessionserver.ignore.flowcontrol");
		}
	}
}
