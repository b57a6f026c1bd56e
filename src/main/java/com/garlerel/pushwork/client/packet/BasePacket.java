/*
 * Base for every push packet: it serializes itself to UTF-8 JSON with action and packetID first,
 * and tracks its reply. A waiting packet sits in PushInfoService.waitingCallbackPacketList. A
 * matching reply removes it, cancels its timer and runs the handler. A 30-second timer instead
 * removes it, then either runs the handler with error fields set or resends the packet.
 */
package com.garlerel.pushwork.client.packet;

import com.garlerel.pushwork.client.JSONHelper;
import com.garlerel.pushwork.client.Logger;
import com.garlerel.pushwork.client.NewConnection;
import com.garlerel.pushwork.client.PushInfoService;
import com.garlerel.pushwork.client.handler.ActionHandler;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class BasePacket {
	private final static String TAG= "BasePacket ";
	private static int TIMEOUT_VALUE = 30 * 1000;
	public long packetID;
	public ActionHandler callbackObject;
	private Timer timer;
	public int action;

	public byte[] getSendByte() {
		byte []bb = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the empty catch does not
			// leave bb null in practice.
			bb = parseSelfToJsonString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return bb;
	}
	
	protected String parseSelfToJsonString() {
		String str = JSONHelper.toJSON(this);
		Logger.d("BasePacket parseJsonString="+str);
			//为了增加效率,同时保证格式正确，将action和id加到json的第一个位置,所以在传JSONHelper.toJSON传入的是this而不传入子类
		if(str == null || "".equals(str.trim()) || str.length()<=2){
			str = "{\"action\":"+this.action+",\"packetID\":"+this.packetID+"}";
		}else{
			str = "{\"action\":"+this.action+",\"packetID\":"+this.packetID+","+str.substring(1);
		}
		Logger.d("BasePacket parseJsonString="+str);
		return str;
	}
	
	/**
	 * 长时间未回回调的处理：timeoutErrorHandle返回true时回调，返回false时重新发送原packet
	 */
	public void startTimeOutTimer() {
		// Cancelling any previous timer keeps at most one pending timeout per packet when it is
		// resent.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer = null;
				PushInfoService.waitingCallbackPacketList.remove(BasePacket.this);
				// A true result runs the handler with its error fields set; false resends the same
				// packet through NewConnection.context.
				boolean reservePacket = timeoutErrorHandle();
				if (reservePacket) {
					if (callbackObject != null) {
						callbackObject.callbackThread();
					}
				}else{
					PushInfoService.sendMessage(NewConnection.context, BasePacket.this);
				}
			}
		}, TIMEOUT_VALUE);
	}
	
	//对超时错误进行处理，子类可以覆盖。callbackObject可能为null，所以这里要判断该callbackObject是否为null
	//有callbackObject的时候，必须对callbackObject.error进行赋值
	public boolean timeoutErrorHandle() {
		// A timed-out action-26 packet on a logged-in channel marks the channel CHANNEL_ERROR and
		// is resent; any other packet puts error text and returnCode -108 on its handler.
		if (action == 26 && PushInfoService.mConnection != null && NewConnection.context != null
				&& PushInfoService.mConnection.getChannelStatus() == NewConnection.CHANNEL_LOGIN) {
			PushInfoService.mConnection.channelStatus.set(NewConnection.CHANNEL_ERROR);
			return false;
		}else if(this.callbackObject!=null){
			this.callbackObject.error = "超时错误 !";
			callbackObject.returnCode = -108;
		}
		return true;
	}
	
	/**
	 * 当恢复收到消息后,将等待结果的packet中相应的请求取出
	 * 
	 * @param packetID
	 */
	public static void removeWaitingPacketAndCallback(long packetID,int returnAction,JSONObject jo) {
		BasePacket bp;
		if (!PushInfoService.waitingCallbackPacketList.isEmpty()) {
			synchronized (PushInfoService.waitingCallbackPacketList) {
				// A reply matches a waiting packet whose action plus 1000 equals returnAction, for
				// example login action 5 with reply 1005; walking backward lets entries be removed
				// mid-loop without skipping any.
				for (int i = PushInfoService.waitingCallbackPacketList.size()-1;i>-1;i--) {
					bp= PushInfoService.waitingCallbackPacketList.get(i);
					if(bp.action+1000==returnAction) {
						// Actions above 7, except 27, also need a matching packetID; the rest
						// match on action alone, so one reply answers every waiting packet with
						// that action.
						if(bp.action>7&&bp.action!=27){
							if(bp.packetID == packetID){
								Logger.d("BasePacket 删除等待回调的packet,packetID="+packetID);
								PushInfoService.waitingCallbackPacketList.remove(bp);
								bp.handleResult(jo,returnAction);
							}
						}else{
							Logger.d("BasePacket 删除等待回调的packet,packetID="+packetID+",action="+bp.action);
							PushInfoService.waitingCallbackPacketList.remove(bp);
							bp.handleResult(jo,returnAction);
						}
					}
				}
			}
		}
	}

	private void handleResult(JSONObject jo,int returnAction) {
		// Cancelling first stops the timeout from also firing for a packet that has been answered.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(callbackObject!=null){
			// A null reply body keeps whatever jo the handler already held.
			if (jo != null) {
				 callbackObject.jo = jo;
			}
			callbackObject.action = returnAction;
			callbackObject.callbackThread();
		}
	}
}
