/*
 * Consumes the shared sendingQueue. It sleeps on waitObject until notifySending or exitThread
 * wakes it, then sends packets one at a time, each framed with a 4-byte length prefix. Packets
 * after login are parked in pausePacket while the channel is not logged in. Sent packets go to
 * waitingCallbackPacketList, and a sent logout tears the current connection down. A write failure
 * marks the channel errored and ends the thread.
 */
package com.garlerel.pushwork.client;

import com.garlerel.pushwork.client.packet.BasePacket;
import com.garlerel.pushwork.client.packet.LogoutPacket;
import com.garlerel.pushwork.client.packet.PingPacket;

import java.nio.ByteBuffer;

/**
 * 发送线程：从发送队列中取出包，加上4字节长度头后写入socket
 */
public class SocketSendThread extends Thread {
	private static final String TAG = "SocketSendThread ";

	private boolean stopFlag = false;

	private Object waitObject = new Object();

	private NewConnection connection = null;

	private int socketFD = 0;

	private BasePacket sendingPacket;

	public SocketSendThread(NewConnection con, int socketFD) {
		super();
		connection = con;
		this.socketFD = socketFD;
	}

	public void run() {
		Logger.d(TAG+"send thread start run:");
		while (!stopFlag) {
			// The queue size is checked again after every wake, because notifySending carries no
			// state of its own.
			while (PushInfoService.getSendingPacketSize() <= 0 && !stopFlag) {
				synchronized (waitObject) {
					try {
						Logger.d(TAG+"sender wait...");
						waitObject.wait();
						Logger.d(TAG
								+ "sender wakeup,socketFD:"
								+ socketFD);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
			while (PushInfoService.getSendingPacketSize() > 0 && !stopFlag) {
				Logger.d(TAG+"send thread start send:");
				try {
					doSend();
				} catch (Exception e) {
					e.printStackTrace();
					if (!stopFlag) {
						connection.channelStatus.set(NewConnection.CHANNEL_ERROR);
					}
					// The thread stops after the first failure and does not reconnect by itself.
					stopFlag = true;
					break;
				}
				Logger.d(TAG+"send thread end send:");
			}

		}
		Logger.d(TAG+"send thread stop run:");
	}

	private void doSend() throws Exception {

		sendingPacket = PushInfoService.removeFirstSendingPacket(); // 取出第一个包
		if (sendingPacket != null) {
			Logger.d(TAG+ "send packet="
					+ sendingPacket);
			boolean sendFlag = preSendProcess(); // 发送之前的预处理
			if (sendFlag) {
				byte[] sendBytes = sendingPacket.getSendByte();
				if (sendBytes != null) {
					Logger.d(TAG+ "sendbytes="+  new String(sendBytes) + ",socketFD="
							+ socketFD);
					// ByteBuffer writes big-endian by default, so a 5-byte body goes out as 00 00
					// 00 05 followed by the body, 9 bytes in all.
					ByteBuffer bytebuf = ByteBuffer.allocate(4+sendBytes.length);
					bytebuf.putInt(sendBytes.length);
					bytebuf.put(sendBytes);
                   
					try {
						// A short write counts as a failure; sendMessage must report the full
						// framed length.
						if(sendBytes.length+4 != connection.sendMessage(socketFD, bytebuf.array())){
							throw new Exception(
									"sending error");
						};
						// 发送成功后
						if(sendingPacket.action == LogoutPacket.ACTION){
							if(PushInfoService.mConnection != null){															
								 PushInfoService.mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
								 PushInfoService.mConnection.stop();
							}
							PushInfoService.mConnection = null;
						}else{
							PushInfoService.waitingCallbackPacketList
							.add(sendingPacket);  //等待服务器响应后回调
						}
						// Cleared so that a later failure does not report this packet again.
						sendingPacket = null;
					} catch (Exception e) {
						e.printStackTrace();
						// The packet's callback receives the error before the exception is
						// rethrown to stop the send loop.
						sendingErrorHandler();
						throw new Exception(
								"sending error");
					}
					
				}
			}
		}

	}

	/**
	 * 
	 * 发送失败时回调错误
	 * 
	 */
	private void sendingErrorHandler() {
		Logger.d(TAG+"sending error ");
		if (sendingPacket != null && sendingPacket.callbackObject != null) {
			sendingPacket.callbackObject.error = "send fail!";
			sendingPacket.callbackObject.returnCode = -108;
			// Same action-plus-1000 scheme as networkErrorHander.
			sendingPacket.callbackObject.action = sendingPacket.action + 1000;
			sendingPacket.callbackObject.packetID = sendingPacket.packetID;
			sendingPacket.callbackObject.callbackThread();
		}
	}

	/**
	 * 
	 * 发送前做相应的预处理工作
	 * 
	 * @return 是否发送当前包
	 */
	private boolean preSendProcess() throws Exception {
		boolean flag = true;
		// 登录前的包直接发送，其余包在连接未建立时暂存，不发送

		if (sendingPacket.action > 7 && sendingPacket.action != 27
				&& sendingPacket.action != 96) // 非登陆前的包
		{
			if (connection.getChannelStatus() != NewConnection.CHANNEL_LOGIN) { // 尚未建立连接
				if (sendingPacket.action != PingPacket.ACTION) { // 心跳包不加入队列
					Logger.d(TAG+"send thread add pausePacket,sendingPacket.action="+sendingPacket.action);
					PushInfoService.pausePacket.add(sendingPacket);
				}else{
					Logger.d(TAG+"send thread ping remove,sendingPacket.action="+sendingPacket.action);				
				}
				flag = false;
			}
		} else {
			connection.channelStatus
					.set(NewConnection.CHANNEL_LOGINING); // 正在登陆过程中
		}

		return flag;
	}


	public void notifySending() {
		synchronized (waitObject) {
			waitObject.notifyAll();
		}
	}
	public void exitThread() {
		if (!stopFlag) {
			stopFlag = true;
			// The notify wakes the wait loop so it sees stopFlag, and the interrupt covers a wait
			// that has not yet released the lock.
			notifySending();
			socketFD = 0;
			try {
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
