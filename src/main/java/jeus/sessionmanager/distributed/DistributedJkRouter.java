/*
 * Router for Jk-style session ids that also derives the primary server name from the routing part
 * of an id.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.Constants;
import jeus.sessionmanager.JkRouter;
import jeus.util.logging.JeusLogger;
import jeus.util.security.encrypt.Base64Coder;

public class DistributedJkRouter extends JkRouter implements DistributedRouter {
	private static final JeusLogger logger = Constants.SESSION_LOGGER;

	private String primary;
	/**
	 * Stays null; nothing in this class assigns a backup after construction.
	 */
	private String backup;

	public DistributedJkRouter() {
		this(null, null);
	}

	public DistributedJkRouter(String name, String suffix) {
		super(suffix);
		primary = name;
		backup = null;
	}

	@Override
	public String getPrimary() {
		return primary;
	}

	@Override
	public String getBackup() {
		return backup;
	}

	/**
	 * Takes the text after the first dot, Base64-decodes it when it is valid Base64, and returns
	 * what follows the first slash, if any. For routing text dom/server1 it returns server1; an id
	 * with no dot or with a leading dot yields null.
	 */
	@Override
	public String getPrimaryFromId(String id) {
		if (id == null) {
			return null;
		}

		int pos = id.indexOf('.');
		if (pos <= 0) {
			return null;
		}

		String encodedRoutingInfo = id.substring(pos + 1);
		String routingFrom;

		if (Base64Coder.isBase64(encodedRoutingInfo)) {
			routingFrom = Base64Coder.decode(encodedRoutingInfo);
		} else {
			// if the routing info is not base64, use it as is
			routingFrom = encodedRoutingInfo;
		}

		int domainPos = routingFrom.indexOf('/');
		if (domainPos > 0) {
			return routingFrom.substring(domainPos + 1);
		} else {
			return routingFrom;
		}
	}

}
