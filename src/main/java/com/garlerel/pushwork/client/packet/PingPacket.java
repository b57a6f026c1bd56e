/*
 * Ping request with action 1. On timeout it asks the shared connection to create a new channel
 * socket and returns true, so the handler runs without any error fields being set.
 */
package com.garlerel.pushwork.client.packet;

import com.garlerel.pushwork.client.Logger;
import com.garlerel.pushwork.client.PushInfoService;

public class PingPacket extends BasePacket {

	public static final int ACTION = 1;

	public PingPacket() {
		this.action = ACTION;
	}
	
	public boolean timeoutErrorHandle() {	
		Logger.i("yantest", "pingpacket timeoutErrorHandle");
		if(PushInfoService.mConnection!=null){
			PushInfoService.mConnection.createChannelSocket();
		}
		return true;
	}
}
