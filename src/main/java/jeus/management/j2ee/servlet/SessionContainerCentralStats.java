package jeus.management.j2ee.servlet;

import javax.management.Description;
import javax.management.j2ee.statistics.CountStatistic;

/**
 * Read-only statistics view of central clustering; each getter is keyed by a name shared with the
 * holder and the impl.
 */
@Description("\uc911\uc559\uc2dd \uc138\uc158 \ud074\ub7ec\uc2a4\ud130\ub9c1 \uc0ac\uc6a9\uc2dc \uc138\uc158 \ucee8\ud14c\uc774\ub108\uc758 \uc5f0\uacb0 \ubc0f \uc138\uc158\uc5d0 \ub300\ud55c \ud1b5\uacc4\uc815\ubcf4\ub97c \ub098\ud0c0\ub0b4\uba70, SessionContainerCentralMoMBean\uc5d0\uc11c \uc774\uc6a9\ud55c\ub2e4.")
public interface SessionContainerCentralStats extends SessionStats
{

	/**
	 * Get remote session server's active session count.
	 * 
	 * @return CountStatistic
	 */
	@Description("\uc138\uc158 \ucee8\ud14c\uc774\ub108\uac00 \uc5f0\uacb0\uc744 \ub9fa\uace0 \uc788\ub294 \uc138\uc158 \uc11c\ubc84\uc758 \uba54\ubaa8\ub9ac\uc5d0 \uc874\uc7ac\ud558\ub294 \uc138\uc158\uc758 \uac1c\uc218")
	CountStatistic getRemoteActiveSessionCount();

	/**
	 * Get remote session server's passivated session count.
	 * 
	 * @return CountStatistic
	 */
	@Description("\uc138\uc158 \ucee8\ud14c\uc774\ub108\uac00 \uc5f0\uacb0\uc744 \ub9fa\uace0 \uc788\ub294 \uc138\uc158 \uc11c\ubc84\uc5d0\uc11c Passivate\ub41c \uc138\uc158\uc758 \uac1c\uc218")
	CountStatistic getRemotePassivatedSessionCount();

	/**
	 * Get total connection count between session container & remote server.
	 * 
	 * @return CountStatistic
	 */
	@Description("\uc138\uc158 \ucee8\ud14c\uc774\ub108\uc640 \uc138\uc158 \uc11c\ubc84\uac00 \ub9fa\uace0 \uc788\ub294 \uc5f0\uacb0 \uac1c\uc218")
	CountStatistic getTotalConnectionCount();

	/**
	 * Get inuse connection count between session container & remote server.
	 * 
	 * @return CountStatistic
	 */
	@Description("\uc138\uc158 \ucee8\ud14c\uc774\ub108\uc640 \uc138\uc158 \uc11c\ubc84\uac00 \uc0ac\uc6a9\uc911\uc778 \uc5f0\uacb0 \uac1c\uc218")
	CountStatistic getInuseConnectionCount();
}
