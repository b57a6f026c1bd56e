/*
 * Declares native socket calls to connect, send bytes, receive and close by integer id.
 */
package com.garlerel.pushwork.client;

public class TestJni {
	public native int closeSocket(int socketId);
	public native int sendMessage(int socktId,byte[] buf);
	public native int recvdata(int socktId);
	public native int connpushserver();
}
