/*
 * Serializable holder pairing a server name with its transaction-manager info and RMI live
 * reference, with plain accessors; toString appends all three to Object's default string.
 */
package jeus.ejb.client.jeus8;

import java.io.Serializable;

import jeus.transaction.TMInfo;

import sun.rmi.transport.LiveRef;

public class ServerTuple implements Serializable {
 
	private String serverName;
	private TMInfo tmInfo;
	/**
	 * LiveRef is an internal JDK RMI transport class, so both serializing sides need it.
	 */
	private LiveRef liveRef;
  
	public ServerTuple(String serverName, TMInfo tmInfo, LiveRef liveRef){
		this.serverName = serverName;
    this.tmInfo = tmInfo;
    this.liveRef = liveRef;
  }
            
  public void setServerName(String serverName) {
    this.serverName = serverName;
  }
            
  public String getServerName() {
    return this.serverName;
  }
            
	public void setTmInfo(TMInfo tmInfo){
    this.tmInfo = tmInfo;
  }
  
  public TMInfo getTmInfo(){
    return tmInfo;
  }

  public void setLiveRef(LiveRef liveRef) {
    this.liveRef = liveRef;
  }
            
  public LiveRef getLiveRef() {
    return this.liveRef;
  }

  public String toString() {
    return super.toString()+", server: "+serverName+", remote ref: "+liveRef+", TMInfo: "+tmInfo ; 
  }

}
