package com.garlerel.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement for the app's push server (the pushwork channel) on 127.0.0.1:18081.
 * Frames: 4-byte big-endian length + UTF-8 JSON. Login (5) is checked against ZjjkServer's live
 * drivers, whose passwords the HTTP side changes (user id "enterpriseId_userName", password as MD5 hex);
 * ping (1) and any other request are answered with action + 1000 and the request's packetID; logout (6) closes the socket.
 * Pushes: a message (action 11) or a monitor photo command (action 31) to a logged-in user.
 */
public class PushServer {
	public static final int PORT = 18081;
	public static final int ACTION_MESSAGE = 11;
	public static final int ACTION_MONITOR_PIC = 31;

	private static ServerSocket serverSocket;
	private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private static final Set<Long> acknowledged = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger nextDeviceID = new AtomicInteger(1);
	private static final AtomicLong nextPacketID = new AtomicLong(System.currentTimeMillis());

	public static synchronized void start() {
		if (serverSocket != null) {
			return;
		}
		try {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
			serverSocket = ss;
			Thread t = new Thread(() -> accept(ss), "push-server");
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			throw new IllegalStateException("push server can't listen on " + PORT, e);
		}
	}

	public static synchronized void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ignored) {
			}
			serverSocket = null;
		}
		for (Session s : sessions.values()) {
			s.close();
		}
		sessions.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("push server on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	/** Whether userID ("enterpriseId_userName") has a logged-in channel. */
	public static boolean isOnline(String userID) {
		return sessions.containsKey(userID);
	}

	/** Pushes a message (type 1 announcement, 2 new-task notice); returns its packetID, or -1 when the user is offline. */
	public static long sendMessage(String userID, int type, String title, String content) {
		JSONObject jo = new JSONObject();
		jo.put("type", type);
		jo.put("title", title);
		jo.put("content", content);
		jo.put("sendTime", System.currentTimeMillis());
		return push(userID, ACTION_MESSAGE, jo);
	}

	/** Asks the driver's app for a monitor photo, uploaded with this command id; -1 when offline. */
	public static long sendMonitorPicCommand(String userID, String commandId) {
		JSONObject jo = new JSONObject();
		jo.put("commandId", commandId);
		return push(userID, ACTION_MONITOR_PIC, jo);
	}

	/** Whether the app acknowledged the pushed packet (ReplyMessageStatusPacket). */
	public static boolean isAcknowledged(long packetID) {
		return acknowledged.contains(packetID);
	}

	private static long push(String userID, int action, JSONObject body) {
		Session s = sessions.get(userID);
		if (s == null) {
			return -1;
		}
		long id = nextPacketID.incrementAndGet();
		body.put("action", action);
		body.put("packetID", id);
		return s.write(body) ? id : -1;
	}

	private static void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket socket = ss.accept();
				Session s = new Session(socket);
				Thread t = new Thread(s::serve, "push-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The driver's password (MD5 hex) for "enterpriseId_userName", or null when there is no such driver. */
	private static String driverPasswordMd5(String userID) {
		int sep = userID == null ? -1 : userID.indexOf('_');
		if (sep < 0) {
			return null;
		}
		synchronized (ZjjkServer.class) {
			JSONObject d = ZjjkServer.state().findDriver(userID.substring(0, sep), userID.substring(sep + 1));
			return d == null ? null : md5(d.getString("password"));
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Session {
		private final Socket socket;
		private String userID;
		private String token;

		Session(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					int len = in.readInt();
					if (len <= 0) {
						break;
					}
					byte[] body = new byte[len];
					in.readFully(body);
					if (!handle(JSON.parseObject(new String(body, StandardCharsets.UTF_8)))) {
						break;
					}
				}
			} catch (Exception ignored) {
				// the client went away
			} finally {
				close();
			}
		}

		/** Answers one request; false ends the session. */
		private boolean handle(JSONObject req) {
			int action = req.getIntValue("action");
			JSONObject reply = new JSONObject();
			reply.put("action", action + 1000);
			reply.put("packetID", req.getLongValue("packetID"));
			switch (action) {
			case 5: {
				String user = req.getString("userID");
				String expected = driverPasswordMd5(user);
				if (expected == null || !expected.equalsIgnoreCase(req.getString("password"))) {
					reply.put("returnCode", -1);
					reply.put("error", "用户名或密码错误");
					write(reply);
					return false;
				}
				int deviceID = req.getIntValue("deviceID") > 0 ? req.getIntValue("deviceID") : nextDeviceID.getAndIncrement();
				token = UUID.randomUUID().toString().replace("-", "");
				userID = user;
				Session old = sessions.put(user, this);
				if (old != null && old != this) {
					old.close();
				}
				reply.put("returnCode", 1);
				reply.put("success", deviceID + "#" + user + "#" + token + "#" + expected);
				reply.put("error", "");
				break;
			}
			case 1:
				reply.put("returnCode", userID != null ? 1 : -1);
				reply.put("success", token);
				break;
			case 6:
				return false;
			case 12:
				acknowledged.add(req.getLongValue("originPacketID"));
				reply.put("returnCode", 1);
				break;
			default:
				reply.put("returnCode", 1);
				break;
			}
			write(reply);
			return true;
		}

		/** Writes one whole frame. */
		synchronized boolean write(JSONObject jo) {
			try {
				byte[] body = jo.toJSONString().getBytes(StandardCharsets.UTF_8);
				ByteBuffer buf = ByteBuffer.allocate(4 + body.length);
				buf.putInt(body.length).put(body);
				OutputStream out = socket.getOutputStream();
				out.write(buf.array());
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			if (userID != null) {
				sessions.remove(userID, this);
			}
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
