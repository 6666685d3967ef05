package jeus.management.remote.jeusmp;

import javax.management.remote.generic.MessageConnection;

import jeus.management.remote.generic.MessageReader;

/**
 * Communication logic between Client and Server.
 * 
 * This logic provides methods sending request, 
 * receiving response (a request should be matched a response).
 * And this also receives asynchronous message that is not related with 
 * the request and its response. 
 * And add a function to put asynchronous message receiver.
 *  
  */
public interface IMessageConnection extends MessageConnection {
    /**
     * To receive the asynchronous message, register MessageReader on this. 
     * All other received messages except response are passed to
     * MessageReader.
     */
    public void setMessageReader(MessageReader messageReader);
}
