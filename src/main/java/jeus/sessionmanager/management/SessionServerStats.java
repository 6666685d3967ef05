/*
 * Read-only view of session server statistics with a single connection count.
 */
package jeus.sessionmanager.management;

import javax.management.Description;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

@Description("")
public interface SessionServerStats extends Stats {
	@Description("session server current connection count")
	CountStatistic getConnectionCount(); 
}
