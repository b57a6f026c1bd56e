/*
 * Makes a single connect attempt for a NewConnection off the main thread. A positive socket
 * descriptor is passed to onConnectSucceed, or closed if stopConnect was called in the meantime.
 */
package com.garlerel.pushwork.client;

import java.util.concurrent.atomic.AtomicBoolean;

public class SocketConnectThread extends Thread {
	
	private static final String TAG = "SocketConnectThread ";
	
	private AtomicBoolean stopFlag = new AtomicBoolean(false);

	private NewConnection connection = null;
	
	//防止疯狂的循环重连服务器
	private long lastConnectTime = 0;

	public SocketConnectThread(NewConnection con) {
		connection = con;
	}

	public void run() {
		try {
			if (connection != null) {
				Logger.d(TAG + "start to connect push server:");
				connection.socketOnConnecting.set(true);
                //如果上次连接在1s之内 
				if(System.currentTimeMillis() - lastConnectTime < 1000 || 
						!PushInfoService.waitingCallbackPacketList.isEmpty()){
					Thread.sleep(1000);
				}
				int sockfd = connection.connpushserver();
                lastConnectTime = System.currentTimeMillis();
				connection.socketOnConnecting.set(false);
				Logger.d(TAG + "connect push server end,sockfd:" + sockfd);
				// stopConnect takes the same lock, so once it returns, the socket is either
				// already handed over or will be closed.
				synchronized (stopFlag) {
					// A non-positive descriptor is simply dropped; socketOnConnecting has already
					// been cleared.
					if (sockfd > 0)// 成功啦
					{
						if (stopFlag.get()) {
							connection.closeSocket(sockfd);
						} else {
							Logger.d(TAG
									+ "connect push server success:"
									+ sockfd);
							connection.onConnectSucceed(sockfd);
						}

					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public void stopConnect() {
		synchronized (stopFlag) {
			stopFlag.set(true);
		}
	}
}
