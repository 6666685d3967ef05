/*
 * Router that also reports primary and backup servers and derives the primary from a session id.
 */
package jeus.sessionmanager.distributed;

import jeus.sessionmanager.Router;

public interface DistributedRouter extends Router {
	public String getPrimary();
	public String getBackup();
	public String getPrimaryFromId(String id);
}
