/*
 * Replacement for the app's servers, which can't be had: the main action server (/action/<name>),
 * the star-chain sign-code and delivery-message servlet (/StarChainRemote/servlet/<name>), the job
 * barcode and receipt-number service (/saas/job/<name>), the face sign-in service
 * (/RJ_FigureTruck/action/<name>, a plain stand-in), the driver message/report connector
 * (/appConnector/<name>), the version file VersionCheck reads (/version.xml), the weather feed
 * HttpService reads (/weather?city=<name>), uploaded files (/files/<id>) and poster pictures
 * (/posters/<name>.png). Listens on 127.0.0.1:18080; state in memory, seeded from
 * server-data.json. Tests start it in-process; the README's start command runs main().
 */
package com.garlerel.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ZjjkServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;
    private static final long BIND_WAIT_MS = 90_000;

    /** A file the server received. */
    public static final class Upload {
        public final String fileId;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;
        /** UPLOAD_FILE's actionKey, or the action the file came with. */
        public final String actionKey;
        public final String driverId;

        Upload(String fileId, String fileName, String contentType, byte[] bytes, String actionKey, String driverId) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
            this.actionKey = actionKey;
            this.driverId = driverId;
        }
    }

    /** One action the server carried out: its name, the driver, the values sent (no sessionId), file ids. */
    public static final class Record {
        public final String action;
        public final String driverId;
        public final Map<String, String> params;
        public final List<String> fileIds;
        public final long time;

        Record(String action, String driverId, Map<String, String> params, List<String> fileIds, long time) {
            this.action = action;
            this.driverId = driverId;
            this.params = params;
            this.fileIds = fileIds;
            this.time = time;
        }

        @Override
        public String toString() {
            return action + params + fileIds;
        }
    }

    private static HttpServer server;
    private static ExecutorService pool;
    private static ServerData data;

    private ZjjkServer() {
    }

    public static void main(String[] args) {
        start();
        System.out.println("ZjjkServer listening on " + BASE_URL);
    }

    /** Starts the server once per JVM (and the push server when its class is there). */
    public static synchronized void start() {
        if (server != null) return;
        if (data == null) data = ServerData.load();
        server = bind();
        server.createContext("/", ZjjkServer::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ZjjkServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        PushServer.start();
    }

    /** Another test run on this machine may hold the port for a while: wait for it, then give up. */
    private static HttpServer bind() {
        long giveUp = System.currentTimeMillis() + BIND_WAIT_MS;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            } catch (IOException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw new IllegalStateException("port " + PORT + " is busy (is the standalone server running?)", e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    /** Re-seeds the in-memory state from the data file (sessions, uploads and records are dropped). */
    public static synchronized void reset() {
        data = ServerData.load();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    // -------------------------------------------------------------------- test-side hooks

    /** Every action carried out, in order. */
    public static synchronized List<Record> records() {
        return new ArrayList<>(state().records);
    }

    /** The actions of one name (e.g. "submitArrive"), in order. */
    public static synchronized List<Record> records(String action) {
        List<Record> list = new ArrayList<>();
        for (Record r : state().records) if (r.action.equals(action)) list.add(r);
        return list;
    }

    /** Positions reported with UPLOAD_LOCATION (params truckId, latitude, longitude). */
    public static List<Record> locations() {
        return records("uploadLocation");
    }

    /** Monitor pictures (params driverId, truckId, commandId; fileIds[0] is the picture). */
    public static List<Record> monitorPics() {
        return records("uploadMonitorPic");
    }

    /** Error logs (fileIds[0] is the log file). */
    public static List<Record> errorLogs() {
        return records("uploadErrorLog");
    }

    /** The names of the actions carried out on one job, in order. */
    public static synchronized List<String> steps(String jobId) {
        List<String> list = new ArrayList<>();
        for (Record r : state().records) if (jobId.equals(r.params.get("jobId"))) list.add(r.action);
        return list;
    }

    public static synchronized Upload upload(String fileId) {
        return state().uploads.get(fileId);
    }

    public static synchronized List<Upload> uploads() {
        return new ArrayList<>(state().uploads.values());
    }

    /** A job's status as the server has it (JobStatus values), or Integer.MIN_VALUE if unknown. */
    public static synchronized int jobStatus(String jobId) {
        for (com.alibaba.fastjson.JSONObject o : state().orders.values()) {
            for (com.alibaba.fastjson.JSONObject j : ServerData.jobsOf(o)) {
                if (jobId.equals(j.getString("jobId"))) return j.getIntValue("status");
            }
        }
        return Integer.MIN_VALUE;
    }

    /** An order's status (TruckOrderStatus values), or Integer.MIN_VALUE if unknown. */
    public static synchronized int orderStatus(String mainJobId) {
        com.alibaba.fastjson.JSONObject o = state().orders.get(mainJobId);
        return o == null ? Integer.MIN_VALUE : o.getIntValue("status");
    }

    /** A car's status (3 held, 4 free), or Integer.MIN_VALUE if unknown. */
    public static synchronized int carStatus(String truckId) {
        com.alibaba.fastjson.JSONObject c = state().cars.get(truckId);
        return c == null ? Integer.MIN_VALUE : c.getIntValue("status");
    }

    /** As a dispatcher would: sets an order's status (and its change time, so the next list query sends it). */
    public static synchronized void setOrderStatus(String mainJobId, int status) {
        ServerData d = state();
        com.alibaba.fastjson.JSONObject o = d.orders.get(mainJobId);
        if (o == null) throw new IllegalArgumentException("no order " + mainJobId);
        o.put("status", status);
        o.put("modifyDate", d.tick());
    }

    /** Forgets every session: the next request with an old sessionId gets -2. */
    public static synchronized void expireSessions() {
        state().sessions.clear();
    }

    /** Makes the next request of one action (e.g. "finishJob", "validateSigncode") answer this result and msg. */
    public static synchronized void failNext(String action, int result, String msg) {
        Reply r;
        switch (result) {
            case -2: r = Reply.sessionInvalid(); break;
            case -3: r = Reply.expired(msg); break;
            case -5: r = Reply.serverError(msg); break;
            default: r = Reply.refused(msg);
        }
        state().failNext.put(action, r);
    }

    /** Moves the server clock forward (serverTime, change and finish times). */
    public static synchronized void advanceTime(long ms) {
        state().advance(ms);
    }

    public static synchronized long serverTime() {
        return state().now();
    }

    /** The version /version.xml announces (the app is versionCode 1). */
    public static synchronized void setVersion(int code, String codeName, boolean force) {
        state().version.put("code", String.valueOf(code));
        state().version.put("code_name", codeName);
        state().version.put("force", force ? "1" : "0");
    }

    /** As the fleet's office would: puts up one more poster (getPoster lists it last). */
    public static synchronized void addPoster(String id, String picUrl) {
        com.alibaba.fastjson.JSONObject p = new com.alibaba.fastjson.JSONObject();
        p.put("id", id);
        p.put("type", 1);
        p.put("picUrl", picUrl);
        p.put("linkUrl", picUrl);
        state().posters.add(p);
    }

    static ServerData state() {
        if (data == null) data = ServerData.load();
        return data;
    }

    // -------------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/version.xml")) {
                String xml;
                synchronized (ZjjkServer.class) {
                    xml = state().versionXml();
                }
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                Upload u = upload(path.substring("/files/".length()));
                if (u == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, u.contentType == null ? "application/octet-stream" : u.contentType, u.bytes);
            } else if (path.startsWith("/posters/")) {
                byte[] png = resource("posters/" + path.substring("/posters/".length()));
                if (png == null) send(ex, 404, "text/plain", "no such poster".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
            } else if (path.equals("/weather")) {
                Req req = Req.parse(ex);
                String text;
                synchronized (ZjjkServer.class) {
                    text = state().weather(req.get("city"));
                }
                send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                Reply reply = route(path, Req.parse(ex));
                long time;
                synchronized (ZjjkServer.class) {
                    time = state().tick();
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.toJson(time).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8",
                        Reply.serverError("服务器错误：" + t).toJson(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(String path, Req req) {
        synchronized (ZjjkServer.class) {
            ServerData d = state();
            if (path.startsWith("/action/")) return d.action(last(path), req);
            if (path.startsWith("/StarChainRemote/servlet/")) return d.starChain(last(path), req);
            if (path.startsWith("/saas/job/")) return d.saas(last(path), req);
            if (path.startsWith("/RJ_FigureTruck/action/")) return d.face(last(path), req);
            if (path.startsWith("/appConnector/")) return d.appConnector(last(path), req);
            return null;
        }
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static byte[] resource(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = ZjjkServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
