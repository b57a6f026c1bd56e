/*
 * Manages a push-server connection whose socket work is done by native methods.
 * createChannelSocket starts a connect thread, onConnectSucceed stores the socket descriptor and
 * starts receive and send threads, and incoming bytes flow through recvPushHead into recvBodydata.
 * Outgoing packets are queued in PushInfoService.sendingQueue, and notifySendThread wakes the
 * sender to handle them. Login state is kept in channelStatus and broadcast on each change, while
 * a repeating alarm wakes PushInfoService to keep the link alive. setContext must be called first,
 * because broadcasts, config reads and alarms all use the static context.
 */
package com.garlerel.pushwork.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garlerel.pushwork.client.handler.ActionHandler;
import com.garlerel.pushwork.client.packet.BasePacket;
import com.garlerel.pushwork.client.packet.LoginPacket;
import com.garlerel.pushwork.client.packet.PingPacket;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NewConnection {

	private static final String TAG = "NewConnection ";

	/**
	 * These channel states are broadcast as the "state" extra. getChannelStatus reports
	 * NETWORK_NOT_AVAILABLE whenever there is no connected network, overriding channelStatus.
	 */
	public final static int CHANNEL_NOT_LOGIN = 0;

	public final static int CHANNEL_LOGIN = 1;

	public final static int CHANNEL_ERROR = -1;

	public final static int NETWORK_NOT_AVAILABLE = -2;

	public final static int PASSWORD_ERROR = -3;

	public final static int CHANNEL_LOGINING = -4;

	/**
	 * Native socket descriptor. 0 means no open socket, and stop and createChannelSocket treat any
	 * value above 0 as open.
	 */
	private AtomicInteger socketFD = new AtomicInteger(0);

	private SocketConnectThread connector = null;

	private SocketSendThread sender = null;

	private SocketReceiveThread receiver = null;

	private Timer connectionTimer = null;

	/**
	 * Set to PASSWORD_ERROR on a failed login so that the next broadcast restores that status.
	 * changeChannelStatusAndSendBroadcast resets it to CHANNEL_NOT_LOGIN after one use.
	 */
	private int state;

	private String errorMsg;

	public static Context context;

	static {
		System.loadLibrary("netcore");
	}

	/**
	 * Only the first non-null context is kept; later calls are ignored, even with a different
	 * context.
	 */
	public static void setContext(Context context) {
		if (NewConnection.context == null) {
			NewConnection.context = context;
		}
	}

	public AtomicInteger channelStatus = new AtomicInteger(CHANNEL_NOT_LOGIN);

	public AtomicBoolean socketOnConnecting = new AtomicBoolean(false);

	/**
	 * Set to the current time on each received body, and reset to 0 when a new connection starts.
	 */
	public long channelAliveTime;

	public void createChannelSocket() {
		Logger.d(TAG + "start newChannelSocket");

		// Calls made while a connect attempt is flagged return at once. The timeout timer started
		// below clears the flag after 30 s.
		if (socketOnConnecting.get()) {
			Logger.d(TAG + "socketOnConnecting is true");
			return;
		}

		// Tearing down an existing socket also resets the status to not logged in and broadcasts
		// it, before the new connect thread starts.
		if (socketFD.get() > 0) {
			stopSocket();
		}

		Logger.d(TAG + "start SocketConnectThread");
		socketOnConnecting.set(true);
		startConnectTimeoutTimer();
		connector = new SocketConnectThread(this);
		connector.start();
		channelAliveTime = 0;
		startKeepPushInfoServiceAlives();
	}

	/* 启动一个定时器，连接超时就为阻塞锁解锁 */
	private void startConnectTimeoutTimer() {
		// Each call starts a new Timer; it clears the flag after 30000 ms whether or not the
		// connect finished, then ends its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				socketOnConnecting.set(false);
				timer.cancel();
			}
		}, 30000);
	}

	/**
	 * 若有用户登陆过，则在重连接成功后自动登陆
	 */
	public void autoLoginIfNeeded() {
		// Auto-login happens only when a user id and a non-empty encrypted password are stored. A
		// login packet already in the queue means a login is pending, so no duplicate is added.
		if (!"".equals(PushConfig.getUserID(context))
				&& PushConfig.getEncryptPassword(context) != null
				&& !"".equals(PushConfig.getEncryptPassword(context))) {
			synchronized (PushInfoService.sendingQueue) {
				for (int i = 0; i < PushInfoService.sendingQueue.size(); i++) {
					// 5: 登录包
					if (PushInfoService.sendingQueue.get(i) != null
							&& PushInfoService.sendingQueue.get(i).action == LoginPacket.ACTION) {
						return;
					}
				}
			}
			Logger.d(TAG + "autoLogin,userId="
					+ PushConfig.getUserID(context));
			LoginPacket packet = new LoginPacket();
			packet.setUserID(PushConfig.getUserID(context));
			packet.setPassword(PushConfig.getEncryptPassword(context));
			packet.setLogin_type(2);
			packet.setDeviceID(PushConfig.getDeviceID(context));
			// A stored channel status of 2 is kept; any other value is sent as 1.
			packet.setChannelStatus(PushConfig.getChannelStatus(context) == 2 ? 2
					: 1);
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Falls back to the secure Android ID when the telephony id is null or empty. The
			// chosen id is appended to the packet's existing device description.
			String strDeviceID = mTelephonyMgr.getDeviceId();
			if (TextUtils.isEmpty(strDeviceID)) {
				strDeviceID = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (strDeviceID != null)
				packet.setDeviceDes(packet.getDeviceDes() + strDeviceID);
			// Inserting at index 0 puts the login ahead of packets already waiting to be sent.
			PushInfoService.sendingQueue.add(0, packet);
			notifySendThread();
		}
	}

	public void notifySendThread() {
		if (sender != null) {
			Logger.d(TAG + "sender notify sending");
			sender.notifySending();
		} else {
			Logger.d(TAG + "sender is null");
		}
	}

	/**
	 * Splits the buffer into frames, each a 4-byte big-endian length followed by that many body
	 * bytes, and passes each body to recvBodydata. For example, 00 00 00 05 plus 5 bytes, then 00
	 * 00 00 03 plus 3 bytes, gives two bodies. The method returns -1 on a length that is zero,
	 * negative or larger than the bytes left, after earlier frames have already been handled. One
	 * to three trailing bytes are ignored.
	 */
	public int recvPushHead(byte[] recvbytes) {
		Logger.d(TAG + "recvPushHead size = " + recvbytes.length);
		try {
			// The text is decoded here only for logging, and any decoding failure is swallowed.
			String receiveJsonStr = new String(recvbytes, "utf-8");
			Logger.d(TAG + "recvbytes = " + receiveJsonStr);
		} catch (Exception e) {
		}
		ByteBuffer dataByteBuffer = ByteBuffer.wrap(recvbytes);
		dataByteBuffer.position(0);

		/* push服务所有返回数据格式：4byte长度 + body */
		while (dataByteBuffer.remaining() > 3) {
			int declareLength = dataByteBuffer.getInt();
			Logger.d(TAG + "declareLength = " + declareLength);
			Logger.d(TAG + "dataByteBuffer.remaining() = "
					+ dataByteBuffer.remaining());
			if (declareLength <= 0 || declareLength > dataByteBuffer.remaining()) {
				return -1;
			} else {
				byte[] bodybytes = new byte[declareLength];
				dataByteBuffer.get(bodybytes);
				recvBodydata(bodybytes);
			}
		}
		Logger.d(TAG + "recv finish");
		return 1;
	}

	public void recvBodydata(byte[] recvbytes) {
		Logger.d(TAG + "handleReceivedata size = " + recvbytes.length);
		// Every received body refreshes the alive time and re-arms the keepalive alarm.
		channelAliveTime = System.currentTimeMillis();
		startKeepPushInfoServiceAlives();
		try {
			String receiveJsonStr = new String(recvbytes, "utf-8");
			Logger.d(TAG + "receiveJsonStr = " + receiveJsonStr);

			JSONObject jo = new JSONObject(receiveJsonStr);
			if (!JSONHelper.isNull(jo)) {

				int action = jo.getInt("action");

				// Actions above 1000 and up to 2000 are replies, matched by packetID to waiting
				// packets. Any other action goes to its registered handler, which receives the
				// JSON and the action before callbackThread runs. The switch below then also
				// handles ping and login replies.
				if (action <= 2000 & action > 1000) {
					long pID = jo.getLong("packetID");
					BasePacket.removeWaitingPacketAndCallback(pID, action, jo);
				} else {
					ActionHandler actionHandler = PushInfoService
							.getActionHandlerObject(action);

					Logger.d(TAG + "actionHandler=" + actionHandler);
					if (actionHandler != null) {
						actionHandler.jo = jo;
						actionHandler.action = action;
						actionHandler.callbackThread();
					}
				}

				String strSuccess = null;
				String strError = null;
				switch (action) {
				/* ping包 */
				case 1001:
					try {
						// A successful ping reply carries a new token and counts as logged in. A
						// failed one triggers auto-login.
						if (jo.getInt("returnCode") == 1) {

							String str = jo.getString("success");

							Logger.d(TAG + "ping token received");
							PushConfig.setToken(context, str);
							Logger.d(TAG + "pushconfig token updated");
							loginSuccess();
						} else {
							Logger.e(TAG + "ping error");
							autoLoginIfNeeded();
						}

					} catch (Exception e) {
					}
					break;

				/* 登录包 */
				case 1005:
					try {
						strSuccess = jo.optString("success", null);
						strError = jo.optString("error", null);
					} catch (Exception e) {
					}
					if (jo.getInt("returnCode") == 1) {
						try {
							// The success string is split on '#', so "12#u1#t#p" stores device id
							// 12, user u1, token t and password p. A parse failure is printed, and
							// the channel is not marked as logged in.
							String po[] = strSuccess.split("#");
							// 0:deviceid
							// 1:userid
							// 2:token
							// 3:password
							PushConfig.setDeviceID(context,
									Integer.parseInt(po[0]));
							PushConfig.setUserID(context, po[1]);
							PushConfig.setToken(context, po[2]);
							PushConfig.setEncryptPassword(context, po[3]);
							loginSuccess();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						Logger.e(TAG + "login error");
						Logger.e(TAG + "password error");
						Logger.e(TAG + "strError" + strError);
						// 密码错误时的状态设置为 PASSWORD_ERROR
						channelStatus.set(PASSWORD_ERROR);
						// stopSocket resets channelStatus to CHANNEL_NOT_LOGIN and then
						// broadcasts. That broadcast sees this state, restores PASSWORD_ERROR and
						// clears state, so the later broadcasts keep PASSWORD_ERROR. Clearing the
						// stored password stops autoLoginIfNeeded from retrying with it.
						state = PASSWORD_ERROR;
						errorMsg = strError;
						PushConfig.setEncryptPassword(context, "");
						stop();// 关闭socket
						changeChannelStatusAndSendBroadcast();
					}
					break;
				default:
					break;
				}
				// Wakes the sender after every parsed message, whatever its action.
				notifySendThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the channel logged in, requeues the paused packets, drops the queued login packet,
	 * wakes the sender, and finally broadcasts the new status.
	 */
	private void loginSuccess() {
		Logger.d(TAG + "login success");
		channelStatus.set(CHANNEL_LOGIN);
		reSendPacket();
		PushInfoService.removeLoginPakcet();
		notifySendThread();
		changeChannelStatusAndSendBroadcast();
	}

	private void reSendPacket() {
		// Moves paused packets in their original order to the end of sendingQueue and drops nulls.
		// Only the pausePacket lock is held while doing so.
		synchronized (PushInfoService.pausePacket) {
			while (!PushInfoService.pausePacket.isEmpty()) {
				BasePacket pp = PushInfoService.pausePacket.remove(0);
				if (pp != null)
					PushInfoService.sendingQueue.add(pp);
			}
		}
	}

	public native int closeSocket(int theSocketFD);

	public native int connpushserver();

	public native int recvdata(int socketFD);

	public native int sendMessage(int socketFD, byte[] pushpacket);

	/* 主动停止重连接socket */
	public void stop() {
		Logger.d(TAG + "stop ..." + socketFD.get());
		if (socketFD.get() > 0) {
			stopSocket();
		}
		changeChannelStatusAndSendBroadcast();
	}

	/**
	 * The threads are told to exit before the native close. Exceptions from the close are printed,
	 * and the descriptor is then zeroed so that later checks see no socket.
	 */
	private void stopSocket() {
		Logger.d(TAG + "stopSocket:" + socketFD);
		if (sender != null) {
			sender.exitThread();
			sender = null;
		}
		if (receiver != null) {
			receiver.exitThread();
			receiver = null;
		}

		channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
		try {
			closeSocket(socketFD.get());
		} catch (Exception e) {
			e.printStackTrace();
		}

		socketFD.set(0);

		changeChannelStatusAndSendBroadcast();
	}

	public void sendPingPacketToKeepAlive() {
		Logger.d(TAG + "keepAlive：ping packet");
		PingPacket pingPacket = new PingPacket();
		// The ping goes to the end of the queue, and its own timeout timer starts once it is
		// queued.
		PushInfoService.sendingQueue.add(pingPacket);
		pingPacket.startTimeOutTimer();
		notifySendThread();
	}

	public void changeChannelStatusAndSendBroadcast() {
		// The action name is the package name plus ".BROADCAST_STATUS_CHANGE". errorMsg is never
		// cleared here, so later broadcasts still carry the last login error.
		Intent intent = new Intent(context.getPackageName()
				+ ".BROADCAST_STATUS_CHANGE");
		if (state == PASSWORD_ERROR) {
			channelStatus.set(NewConnection.PASSWORD_ERROR);
			state = CHANNEL_NOT_LOGIN;
		}
		intent.putExtra("state", getChannelStatus());// 频道状态
		intent.putExtra("msg", errorMsg);// 错误信息
		Logger.d(TAG + "getChannelStatus=" + getChannelStatus());
		context.sendBroadcast(intent);
	}

	public int getChannelStatus() {
		return isNetworkAvailable() == true ? channelStatus.get()
				: NETWORK_NOT_AVAILABLE;
	}

	public void onConnectSucceed(int socketFD) {
		// A descriptor of 0 or less is ignored. For a valid one, the threads start, then the
		// descriptor is stored, then auto-login is queued.
		if (socketFD > 0) {
			startReceiveSendThread(socketFD);
			connector = null;
			this.socketFD.set(socketFD);
			autoLoginIfNeeded();
		}
	}

	private void startReceiveSendThread(int socketFD) {
		receiver = new SocketReceiveThread(this, socketFD);
		receiver.start();

		sender = new SocketSendThread(this, socketFD);
		sender.start();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager mConnman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnman.getActiveNetworkInfo();
		if (info == null)
			return false;
		else
			return info.isConnected();
	}

	private void startKeepPushInfoServiceAlives() {
		Logger.d(TAG + " startKeepAlives()");
		if (context == null) {
			Logger.d(TAG + " startKeepAlives() --- context=null");
		} else {
			startRepeatingAlarm();
		}
	}

	/**
	 * 每两分钟唤醒一次推送服务以保持连接
	 */
	private void startRepeatingAlarm() {
		Intent intent = new Intent();
		intent.setClass(context, PushInfoService.class);
		intent.setAction(context.getPackageName() + ".ACTION_KEEPALIVE");

		// Using the same intent and request code 0 returns the same PendingIntent, so setRepeating
		// replaces the earlier alarm instead of adding another. The first wake comes one interval
		// from now.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + PushInfoService.KEEP_ALIVE_INTERVAL, PushInfoService.KEEP_ALIVE_INTERVAL,
				pi);
	}
}
