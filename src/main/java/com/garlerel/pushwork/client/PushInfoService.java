/*
 * Runs the Android service that owns the one push connection and the static queues it shares with
 * the socket threads. Callers enqueue packets through sendMessage or
 * addSendingPacketAndStartService, which start the service. onStartCommand then pings the
 * connection, wakes the send thread of a connection that is logged in or logging in, or builds a
 * new NewConnection through start and connect. The send thread drains sendingQueue through
 * removeFirstSendingPacket. Handler classes loaded from an asset properties file are looked up per
 * action by getActionHandlerObject. stop queues a logout and schedules stopSelf three seconds
 * later, and a started flag kept in PushConfig makes a recreated service reconnect.
 */
package com.garlerel.pushwork.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.garlerel.pushwork.client.handler.ActionHandler;
import com.garlerel.pushwork.client.packet.BasePacket;
import com.garlerel.pushwork.client.packet.LoginPacket;
import com.garlerel.pushwork.client.packet.LogoutPacket;
import com.garlerel.pushwork.client.packet.PingPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushInfoService extends Service {
	private static final String TAG = "PushInfoService：";
	private static final String ACTION_START = ".ACTION_START"; 
	private static final String ACTION_STOP = ".ACTION_STOP"; 
    private static final String ACTION_RECONNECT = ".ACTION_RECONNECT"; 

	// 保持连接时间间隔（2分钟）
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 2;

	/**
	 * The socket threads compare their own connection against this field to tell whether they are
	 * still current. It is replaced or nulled on reconnect, network loss, logout and stop.
	 */
	public static NewConnection mConnection = null;
	// 待发送的包
	public static final ArrayList<BasePacket> sendingQueue = new ArrayList<BasePacket>();
	// 需要服务器返回的包后，接受服务器响应后，从此列表找到原始请求，进行回调
	public static ArrayList<BasePacket> waitingCallbackPacketList = new ArrayList<BasePacket>();
	// 非登录前的包，连接未建立时暂存于此
	public static ArrayList<BasePacket> pausePacket = new ArrayList<BasePacket>();

	/**
	 * Filled from the serverAddress and webPort keys of the asset properties file, and left at
	 * null and 0 until loadHandlerConfigAndCreateClass has run.
	 */
	public static String serverIP = null;
    public static int webPort = 0;
	/**
	 * Maps an action number, taken from a numeric property key, to a handler class; each lookup
	 * builds a fresh instance.
	 */
	private static final ConcurrentHashMap<Integer, Class<?>> defaultHandlerMap = new ConcurrentHashMap<Integer, Class<?>>();

	/**
	 * Keeps the network receiver registration and config loading to a single run until stop resets
	 * it.
	 */
	private AtomicBoolean registerFlag = new AtomicBoolean(false);
	
	/**
	 * Highest packet ID handed out so far, guarded by the class lock in getNextPacketID.
	 */
	private static long lastPacketID=0; 

	@Override
	public void onCreate() {
		Logger.d(TAG + " onCreate()");
		// Discards any connection left in the static field by an earlier instance before deciding
		// whether to reconnect.
		handleCrashedService();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "server destroy!.");

	}

	/**
	 * 
	 * 服务被系统重新创建时，若之前已启动则重新连接
	 * 
	 */
	private void handleCrashedService() {
		if (mConnection != null){
			mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
			mConnection.stop();
		}
		mConnection = null;
		Logger.d(TAG +" handleCrashedService");

		// The started flag is stored in PushConfig and stop clears it, so a service recreated by
		// the system reconnects only if stop was not called.
		if (PushConfig.isStartedFlag(getApplicationContext())) {
			Logger.d(TAG + " Handling crashed service...");
			start();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG + "Service started with intent=" + intent);
		// A stop intent takes priority; every other action, including start and reconnect, falls
		// through to the branches below.
		if (intent != null
				&& intent.getAction().equals(
						this.getPackageName() + PushInfoService.ACTION_STOP)) {
			Logger.d("PushInfoService" + intent);
			stop();
		} else if(
				mConnection != null && (
				mConnection.channelStatus.get() == NewConnection.CHANNEL_LOGIN || 
				mConnection.channelStatus.get() == NewConnection.CHANNEL_LOGINING
				)){
                // With nothing queued, a ping keeps the link alive; otherwise the send thread is
                // woken to drain the queue.
                if(PushInfoService.sendingQueue.isEmpty()){
                	mConnection.sendPingPacketToKeepAlive();
                }else{
                	mConnection.notifySendThread();
                }			
		}
		//mConnection不为空 但是socket 未连接上
		//或者mConnection为空
		else {
			Logger.d(TAG +"mConnection ="+mConnection);
			if(mConnection!=null){
				Logger.d(TAG + "mConnection.channelStatus=" + mConnection.channelStatus.get());
			}
			// Reached when there is no connection or when it is neither logged in nor logging in.
			start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 
	 * 启动服务
	 * 
	 */
	private void start() {
		// 先加载handlerConfig.properties：连接线程要用其中的serverAddress和webPort
		registerListnering();
		connect();
	}

	/**
	 * 
	 * 创建至推送服务器的连接
	 * 
	 */
	private void connect() {	

		PushConfig.clearData();
		// Nothing to connect for when no credentials are stored and both queues are empty; this
		// check runs after clearData.
		if(!haveUserID() && sendingQueue.isEmpty() && waitingCallbackPacketList.isEmpty()){
			Logger.d(TAG+"用户未注册到推送服务");
			return ;
		}
       Logger.d(TAG + "start connecting...");
   		// Recording the flag here lets handleCrashedService and reconnectIfNecessary resume this
   		// connection later.
   		PushConfig.setStartedFlag(getApplicationContext(), true);
		//将mConnection的状态的信息重置为空
		if (mConnection != null) {
			// A connection still inside its connect attempt is kept, so repeated start intents do
			// not open parallel sockets.
			if(mConnection.socketOnConnecting.get()){
				Logger.d("already on connecting, return");
			    return;
			}else{
				mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
				mConnection.stop();
				mConnection = null;				
			}
		}
		mConnection = new NewConnection();
		// The context is stored statically on NewConnection, and the receive thread passes it to
		// reconnectService.
		NewConnection.setContext(getApplicationContext());
		mConnection.createChannelSocket();
					
	}
	
	
	/**
	 * 
	 * 如果推送服务没有注册将registerFlag设置为true，注册网络状态更改广播并加载处理类配置
	 * 
	 */
	private void registerListnering() {
		// Runs once, until stop clears registerFlag again.
		if (!registerFlag.get()) {
			registerFlag.set(true);
			registerNetworkChangedReceiver();
		    loadHandlerConfigAndCreateClass();
		}
	}

	private BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {// 网络改变的广播
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG + "networkChangedReceiver");
			// When the network returns, reconnectIfNecessary applies its own checks. When it is
			// lost, the connection is stopped and nulled so the next start builds a new one.
			if (isNetworkAvailable(context))// 连接上网络
			{
				reconnectIfNecessary();
			} else // 没有网络时关闭连接
			{
				if (mConnection != null) {
					mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
					mConnection.stop();
				}
				mConnection = null;
			}
		}
	};

	// 延迟5秒注册接受网络改变的广播
	private void registerNetworkChangedReceiver() {
		// Registration happens on a Timer thread, so connectivity broadcasts sent in the first 5 s
		// are not received.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				PushInfoService.this
						.registerReceiver(
								networkChangedReceiver,
								new IntentFilter(
										ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}, 5000);
	}
	
	private void loadHandlerConfigAndCreateClass(){
		
		 InputStream is = null;
         try {	        
		        is = getAssets().open("handlerConfig.properties");
		        
				Properties props = new Properties();

				// 加如属性列表
				props.load(is);

				// 遍例属性
				String className = null;
				
				// The keys serverAddress and webPort, matched ignoring case, set the endpoint.
				// Every other key must be an integer action number whose value is a class name;
				// for example 12=com.x.Handler maps action 12 to that class.
				Enumeration<?> en = props.propertyNames();
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					
					if("serverAddress".equalsIgnoreCase(key))
					{
						 serverIP=props.getProperty(key);
					}
					else if("webPort".equalsIgnoreCase(key))
					{
						try {
							// A non-numeric port is logged and skipped, and webPort keeps its
							// previous value.
							webPort=Integer.parseInt(props.getProperty(key));		
	                        Logger.d("yantest","ip="+serverIP+",port="+webPort);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
				
						
					}
					else if(key != null)
					{
						 className=props.getProperty(key);
						 // An unknown class name throws here and is caught by the outer handler,
						 // which ends the loop, so keys after it are not loaded.
						 Class<?> clazz=Class.forName(className);
						
				        if(clazz != null)
				        {
				        	int intKey=0;
				        	try {
				        		// A non-numeric key is skipped even though its class has already
				        		// been loaded.
				        		intKey = Integer.parseInt(key);	
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
				        	 Logger.d(TAG+"defaultHandlerMap put actionNumber="+intKey+",className="+className);
				        	defaultHandlerMap.put(intKey, clazz);
				        }
					}
					
				}

		} catch (Exception e1) {
			e1.printStackTrace();
		}finally {
            if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		
	}


	private void reconnectIfNecessary() {
		
	    // Because stop clears this flag, no network change reconnects after an explicit stop.
	    if(! PushConfig.isStartedFlag(getApplicationContext()) ){
        	Logger.d(TAG + "已经退出登录，不需要重连");
        	return ;
        }
		if (!isNetworkAvailable(getApplicationContext())) {
			stopKeepAlives(); // 没有网络,停止keep working
			Logger.d(TAG + "没有网络");
			return ;
		}
		// Unlike the check in connect, this one ignores waitingCallbackPacketList.
		if(!haveUserID() && sendingQueue.isEmpty()){
			Logger.d(TAG+"用户未注册到推送服务");
			return ;
		}
		Logger.d(TAG + "reconnect....");
		connect();
	}
	private boolean haveUserID() {
		// The user ID is compared only against the empty string, while the password must be
		// neither null nor empty.
		return !"".equals(PushConfig.getUserID(this.getApplicationContext())) && !TextUtils.isEmpty(PushConfig.getEncryptPassword(this.getApplicationContext()));
	}

	private static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager mConnman = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnman.getActiveNetworkInfo();

		// No active network counts as unavailable.
		return info == null ? false : info.isAvailable();
	}

	private void stop() {
		stopKeepAlives();
		
		PushConfig
		.setStartedFlag(getApplicationContext(), false);
		// With the password cleared, haveUserID fails, so later connects with empty queues return
		// early.
		PushConfig.setEncryptPassword(getApplicationContext(), "");
        PushConfig.setDeviceID(getApplicationContext(), 0);
        PushConfig.clearData();
		// unregisterReceiver throws if the delayed registration has not happened yet; that
		// exception is swallowed here.
		if (networkChangedReceiver != null && registerFlag.get()) {
			try{
			unregisterReceiver(networkChangedReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		registerFlag.set(false);
		networkChangedReceiver = null;
		// A logout is queued only for a logged-in connection. It goes to the tail behind any
		// queued packets, and the send thread tears the connection down once it has written it.
		if(mConnection != null && mConnection.getChannelStatus() == NewConnection.CHANNEL_LOGIN){
			LogoutPacket packet = new LogoutPacket();
			synchronized (sendingQueue) {
				PushInfoService.sendingQueue.add(packet);
			}
			mConnection.notifySendThread();
		}
		// The 3 s delay gives the queued logout time to be written before the service stops.
		startStopSelfTimer();
	}
	
	private void startStopSelfTimer() {
		// A start or login within the 3 s makes a new connection: that one and the service stay.
		final NewConnection logoutConnection = mConnection;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (mConnection != null && mConnection != logoutConnection) {
					return;
				}
				if(mConnection != null){
					mConnection.channelStatus.set(NewConnection.CHANNEL_NOT_LOGIN);
					mConnection.stop();					
				}
				// Runs whether or not the logout was actually written.
				PushInfoService.this.stopSelf();
			}
		}, 3000);
	}


	/**
	 * 
	 * 网络未连接时回调错误
	 * 
	 * @param packet
	 *            <p>
	 *            没有回调对象的包不回调
	 *            </p>
	 */
	private static void networkErrorHander(Context ctx, BasePacket packet) {
		Logger.d("yantest", "packetErrorHander");
		if (packet.callbackObject != null) {
			// The error callback reports the request's action plus 1000 (action 12 reports 1012)
			// along with return code -108.
			packet.callbackObject.action = (packet.action + 1000);
			packet.callbackObject.packetID = packet.packetID;
			packet.callbackObject.error = "网络未连接!";
			packet.callbackObject.returnCode = -108;
			packet.callbackObject.callbackThread();
		}
	}

	/**
	 * 
	 * 添加消息到发送队列
	 * 
	 */
	public static void addSendingPacketAndStartService(Context ctx,
			BasePacket packet) {
		// The whole enqueue runs under the queue lock, so it cannot interleave with
		// removeFirstSendingPacket.
		synchronized (PushInfoService.sendingQueue) {
			 Logger.d(TAG+ "sending packet action="+
					 packet.action+",packetID="
					 +packet.packetID);
			if (!isNetworkAvailable(ctx)) {
				networkErrorHander(ctx, packet);
			} else {
				packet.startTimeOutTimer();
				// Ping and login jump to the head, so a newer one goes ahead of an older one; all
				// other packets keep FIFO order.
				if (packet.action == PingPacket.ACTION
						|| packet.action == LoginPacket.ACTION) { // ping消息和登陆消息放在第一位
					PushInfoService.sendingQueue.add(0, packet);
				} else {
					PushInfoService.sendingQueue.add(packet);
				}
				// Called even when a connection is up; onStartCommand then only pings or wakes the
				// send thread.
				startService(ctx);
			}
		}

	}

	/**
	 * 
	 * 返回发送队列中的第一个Packet，并将其从发送队列中出队
	 * 
	 * @return sp 一个packet或为空
	 */
	public static BasePacket removeFirstSendingPacket() {
		synchronized (sendingQueue) {
			BasePacket sp = null;
			if (sendingQueue.isEmpty()) {
				return null;
			} else {
				sp = sendingQueue.remove(0);
				
				// 删除队列中同类的登录前的包
				if (sp != null
						&& (sp.action <= 7 || sp.action == 27)) {
					for (int i = 0; i < sendingQueue.size(); i++) {
						if(sendingQueue.get(i) == null){
							continue;
						}
						if(sendingQueue.get(i).action != sp.action){
							continue;
						}
								
						
						if (sendingQueue.get(i).callbackObject == null) { // 没有回调对象需要删除
							sendingQueue.remove(i);
							// Stepping back keeps the index on the element that shifted into the
							// removed slot.
							i--;
						} else { // 有回调对象时，替换没有回调对象的包
							if (sp.callbackObject == null) {
								sp = sendingQueue.remove(i);
								i--;
							}
						}
					}
				}
				// IDs are assigned here for packets that were queued without going through
				// sendMessage.
				if (sp.packetID == 0) {
					sp.packetID = getNextPacketID();
				}
			}
			return sp;
			
		}

	}

	public static int getSendingPacketSize() {
		synchronized (sendingQueue) {
			return sendingQueue.size();
		}
	}
	
	// 移除发送队列中的登录包
	public static void removeLoginPakcet(){
		synchronized (sendingQueue) {
			for (int i = 0; i < sendingQueue.size(); i++) {
				if(sendingQueue.get(i) == null){
					continue;
				}
				if (sendingQueue.get(i).action == LoginPacket.ACTION) { 
					Logger.d("yantest","remove login packet");
					sendingQueue.remove(i);
					i--;
				} 
			}
		}
	}

	public void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(getApplication(), PushInfoService.class);
		i.setAction(getApplication().getPackageName() + ".ACTION_KEEPALIVE");
		// PendingIntent matching ignores extras, so this cancels an alarm set with the same
		// component and action at request code 0.
		PendingIntent pi = PendingIntent.getService(getApplication(), 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getApplication()
				.getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	public static ActionHandler getActionHandlerObject(int action) {
		Class<?> clazz = defaultHandlerMap.get(action);
		ActionHandler actionHandler = null;
		if(clazz != null){
			try {
				// newInstance needs an accessible no-argument constructor; any failure gives null,
				// which callers must handle.
				actionHandler = (ActionHandler) clazz.newInstance();
			} catch (Exception e1) {
			}
		}
		return actionHandler;
	}

	public static void sendMessage(Context ctx, BasePacket sendPacket) {
		if (sendPacket != null) {
			// The ID is set before enqueueing and copied to the callback so a response can be
			// matched through waitingCallbackPacketList.
			if (sendPacket.packetID == 0) {
				sendPacket.packetID = getNextPacketID();
			}
			if (sendPacket.callbackObject != null)
				sendPacket.callbackObject.packetID = sendPacket.packetID;
			PushInfoService.addSendingPacketAndStartService(ctx, sendPacket);
		}
	}
	
	public static void startService(Context ctx) {
		   Logger.d(TAG+ "startService");
			Intent i = new Intent(ctx, PushInfoService.class);
			i.setAction(ctx.getPackageName() + ACTION_START);
			ctx.startService(i);
	}

	public static void stopService(Context ctx) {
		Logger.d(TAG+ "stopService");
		try {
			Intent i = new Intent(ctx, PushInfoService.class);
			i.setAction(ctx.getPackageName() + ACTION_STOP);
			// Stopping is sent as a start intent carrying the stop action, which onStartCommand
			// recognises.
			ctx.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void reconnectService(Context ctx) {
		try {
			Intent i = new Intent(ctx, PushInfoService.class);
			// onStartCommand has no branch for this action, so it either pings or wakes the
			// current connection or starts a new one.
			i.setAction(ctx.getPackageName() + ACTION_RECONNECT);
			ctx.startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * IDs are the current time in milliseconds, or one past the last ID when the clock has not
	 * passed it, e.g. last 1701 and now 1700 gives 1702.
	 */
	public static synchronized long getNextPacketID(){
		long p = System.currentTimeMillis();
		if (p <= lastPacketID) {
			p = lastPacketID +1;
		}
		lastPacketID = p;
		return p;
	}


}
