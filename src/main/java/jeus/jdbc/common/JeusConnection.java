package jeus.jdbc.common;

import java.sql.Connection;

/**
 * Connection extension adding a default row prefetch setter and connection identifier.
 */
public interface JeusConnection extends Connection {
	void setDefaultRowPrefetch(int defaultRowPrefetch);
	String getConnectionId();
}
