package com.garlerel.pushwork.client.handler;

import org.json.JSONObject;

/**
 * 回调对象：服务器的响应、超时或发送失败时由callbackThread在新线程中执行callback。
 * 服务器主动推送的包按handlerConfig.properties找到子类，新建实例后回调。
 */
public class ActionHandler {
	// 服务器返回的数据
	public JSONObject jo;
	// 服务器返回的action（请求action+1000）或推送的action
	public int action;
	public long packetID;
	// 错误信息
	public String error;
	// 1：成功，-108：超时或网络错误
	public int returnCode;

	public ActionHandler() {
	}

	/**
	 * 在新线程中执行回调，不阻塞接收、发送和定时器线程
	 */
	public void callbackThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callback();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 子类覆盖此方法处理结果
	 */
	public void callback() {
	}
}
