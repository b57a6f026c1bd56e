/*
 * Polls recvdata on its socket roughly every 100 ms. A negative result, or five zero-length reads
 * in a row, ends the loop. If exitThread was not called and this is still the current connection,
 * the connection is then marked errored, stopped, and a reconnect is requested from the service.
 */
package com.garlerel.pushwork.client;

public class SocketReceiveThread extends Thread {
	
	private static final String TAG = "SocketReceiveThread ";

	private boolean stopFlag = false;

	private NewConnection connection = null;

	private int socketFD = 0;

	private Object waitObject = new Object();
	
	public SocketReceiveThread(NewConnection con, int socketFD) {
		connection = con;
		this.socketFD = socketFD;
	}

	public void run() {
		// 连续读到0字节的次数
		int error = 0;
		while (!stopFlag) {
			Logger.d(TAG+"receive thread start running ");
			try {
				int recvLen = 0;
				synchronized (waitObject) {
					// exitThread interrupts this wait, and the resulting exception ends the loop
					// without a reconnect because stopFlag is already set.
					waitObject.wait(100);
				}
				Logger.d(TAG + "start receive,socketFD:" + socketFD);
				recvLen = connection.recvdata(socketFD);
				Logger.d(TAG+"end receive,socketFD:"+ socketFD);
				if (recvLen < 0) {
					throw new Exception("read error: " + recvLen);
				} else if (recvLen == 0) {
					// The post-increment lets reads 1 to 4 pass, so the fifth consecutive
					// zero-length read throws.
					if (error++ > 3) {
                        throw new Exception("read error: " + recvLen);
					}
				} else {
					// Any data resets the zero-read count.
					error = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				 Logger.d(TAG
							+ "receive thread error！stopFlag="
							+ stopFlag +",socketFD="+socketFD);
				if (!stopFlag && PushInfoService.mConnection.equals(connection)) {
					connection.channelStatus.set(NewConnection.CHANNEL_ERROR);
					connection.stop();
					PushInfoService.reconnectService(NewConnection.context);
				}
				break;
			}

		}

	}

	public void exitThread() {
		if (!stopFlag) {
			stopFlag = true;
			Logger.d(TAG +"receiver exitThread");
			socketFD = 0;
			try {
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
