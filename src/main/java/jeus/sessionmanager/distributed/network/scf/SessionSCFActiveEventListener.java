/*
 * Callbacks for cluster members whose session manager becomes ready, reconnects, or goes down.
 */
package jeus.sessionmanager.distributed.network.scf;

public interface SessionSCFActiveEventListener {
    public void onSessionManagerReady(String memberId);

    /**
     * Called instead of the ready callback when the member had failed, was rejoining, or was down.
     */
    public void onSessionManagerReconnect(String memberId);

    public void onSessionManagerDown(String memberId);
}
