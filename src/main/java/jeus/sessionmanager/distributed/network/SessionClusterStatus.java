/*
 * Cluster status codes 0 to 6, each named by the STATUS entry at the same index.
 */
package jeus.sessionmanager.distributed.network;

public interface SessionClusterStatus {
	int NONE = 0;
	int JOIN = 1;
	int READY = 2;
	int FAIL = 3;
	int REJOIN = 4;
	int DOWN = 5;
	int STOP = 6;
	
	public static final String[] STATUS =
		{"NONE", "JOIN", "READY", "FAIL", "REJOIN", "DOWN", "STOP"};
}
