/*
 * Client-side listener for outgoing session transceiver connections, created by the transceiver
 * endpoint with the shared transceiver table. Message processing runs on the calling thread,
 * piggyback data is returned unchanged, and connect and accept events do nothing. A message that
 * is not a byte array, or one that Packet cannot decode, makes it destroy the stream and remove
 * the stream's SocketID from the table. A close is logged and removes the same key.
 */
package jeus.sessionmanager.central.network;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;

import jeus.net.ConnectionListener;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;
import static jeus.util.message.JeusMessage_Session2.*;

public class SessionTransceiverConnectionListener implements ConnectionListener {
    private static final JeusLogger logger = JeusLogger.getLogger("jeus.session");
    private ConcurrentHashMap localServerTable;

    public SessionTransceiverConnectionListener(ConcurrentHashMap localServerTable) {
        this.localServerTable = localServerTable;
    }

    public void connectionConnected(SocketStream sockStream) throws SocketException {
    }

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
    }

    public void runDelegatedTask(Runnable messageProcessor, boolean isReplyPacket, Object message) {
        // Runs inline on the calling thread, unlike the acceptor-side listener, which schedules
        // onto a pool.
        messageProcessor.run();
    }

    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
        return piggybackedData;
    }

    public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo)
            throws Exception {
        // With a null stream there is nothing to destroy or remove, so only the log entry is
        // written, with the text null as the id.
        if (message == null || !(message instanceof byte[]) || sockStream == null) {
            if (logger.isLoggable(_22107_LEVEL))
                logger.log(_22107_LEVEL, _22107, sockStream == null ? "null" : sockStream.getSocketID().toString());
            if (sockStream != null) {
                sockStream.destroy();
                localServerTable.remove(sockStream.getSocketID());
            }
        } else {
            // The bytes are decoded here only to check them; an IOException from receive logs the
            // SocketID, then destroys the stream and removes its key.
            Packet rcvpkt = new Packet();
            try {
                rcvpkt.receive((byte[]) message);
            } catch (IOException e) {
                if (logger.isLoggable(_22107_LEVEL))
                    logger.log(_22107_LEVEL, _22107, sockStream.getSocketID());
                sockStream.destroy();
                localServerTable.remove(sockStream.getSocketID());
            }
        }
    }

    public void connectionClosed(Exception exception, SocketStream sockStream) {
        if (logger.isLoggable(_22106_LEVEL)) {
            // When an exception is present, it is logged together with the stream.
            if (exception != null)
                logger.log(_22106_LEVEL, _22106, sockStream, exception);
            else
                logger.log(_22106_LEVEL, _22106,
                        sockStream);
        }
        // Uses the same SocketID key as receiveMessage; the transceiver is stored under its
        // NodeInfo, which is the stream's SocketID, so its entry goes.
        localServerTable.remove(sockStream.getSocketID());
    }
}
