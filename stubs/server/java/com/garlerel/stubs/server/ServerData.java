/*
 * Part of the replacement for the app's servers (see ZjjkServer): the in-memory state, seeded from
 * server-data.json, and the work each action does on it.
 */
package com.garlerel.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garlerel.zjjk.util.IDEAEncrytion;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ServerData {

    static final String DATA_FILE = "server-data.json";

    // job statuses (JobStatus) and order statuses (TruckOrderStatus) of the app
    static final int JOB_USELESS = -2, JOB_CANCEL = -1, JOB_DISPATCH_CAR = 2, JOB_CONTAINER = 3, JOB_ARRIVED = 4,
            JOB_SIGNED = 5, JOB_FINISHED = 6, JOB_SUSPENDED = 7, JOB_ADD_TRAILER = 8, JOB_THROW_TRAILER = 9,
            JOB_PICK_PERSON = 20, JOB_DELIVERY_PERSON = 21, JOB_ACCEPT_CONFIRM = 22, JOB_LOADED = 23,
            JOB_REJECT = 24, JOB_TALLING = 25;
    static final int ORDER_ASSIGNED = 1, ORDER_ACCEPT_CONFIRM = 2, ORDER_DISPATCH_CAR = 3, ORDER_FINISHED = 10,
            ORDER_SUSPENDED = 11, ORDER_REJECT = 12;
    static final int CAR_RUNNING = 3, CAR_FREE = 4;
    static final int JOB_TYPE_PICK_GOODS = 1, JOB_TYPE_ADD_TRAILER = 3, WORK_TWOWAY = 1;

    private static final Set<Integer> JOB_DONE = new HashSet<>(Arrays.asList(
            JOB_FINISHED, JOB_SUSPENDED, JOB_CANCEL, JOB_THROW_TRAILER, JOB_DELIVERY_PERSON, JOB_REJECT, JOB_USELESS));
    private static final Set<Integer> ORDER_DONE = new HashSet<>(Arrays.asList(
            -2, -1, ORDER_FINISHED, ORDER_SUSPENDED, ORDER_REJECT));
    /** Actions that need no session. */
    private static final Set<String> NO_SESSION = new HashSet<>(Arrays.asList(
            "getSalt", "login", "getUserid", "getUserpwd", "getAdr", "getCdr", "getTdr"));
    private static final int HISTORY_PAGE = 10;

    // seeded state
    final Map<String, JSONObject> enterprises = new LinkedHashMap<>();
    final List<JSONObject> drivers = new ArrayList<>();
    final Map<String, JSONObject> cars = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final List<JSONObject> posters = new ArrayList<>();
    final List<JSONObject> trailers = new ArrayList<>();
    final List<JSONObject> signCodes = new ArrayList<>();
    final Map<String, String> receiptNumbers = new HashMap<>();
    JSONObject weather = new JSONObject();
    JSONObject version = new JSONObject();

    // what happens at run time
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<String, ZjjkServer.Upload> uploads = new LinkedHashMap<>();
    final List<ZjjkServer.Record> records = new ArrayList<>();
    final Map<String, JSONObject> tallyDetails = new HashMap<>();
    final Map<String, byte[]> faces = new HashMap<>();
    final Set<String> faceConfirmed = new HashSet<>();
    final Map<String, Reply> failNext = new HashMap<>();
    private long clockOffset;
    private long lastTick;
    private int counter = 1000;

    // -------------------------------------------------------------------- seeding

    static ServerData load() {
        ServerData d = new ServerData();
        d.seed(readDataFile());
        return d;
    }

    private static String readDataFile() {
        try (InputStream in = ServerData.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IllegalStateException(DATA_FILE + " is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed(String json) {
        long now = tick();
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        for (JSONObject e : objects(root, "enterprises")) enterprises.put(e.getString("enterpriseId"), e);
        drivers.addAll(objects(root, "drivers"));
        for (JSONObject c : objects(root, "cars")) {
            c.put("_modified", now);
            cars.put(c.getString("truckId"), c);
        }
        for (JSONObject o : objects(root, "orders")) {
            relativeTimes(o, now);
            for (JSONObject j : jobsOf(o)) relativeTimes(j, now);
            o.put("modifyDate", now);
            orders.put(o.getString("mainJobId"), o);
        }
        for (JSONObject p : objects(root, "posters")) posters.add(p);
        for (JSONObject t : objects(root, "trailers")) {
            relativeTimes(t, now);
            trailers.add(t);
        }
        signCodes.addAll(objects(root, "signCodes"));
        JSONObject receipts = root.getJSONObject("receiptNumbers");
        if (receipts != null) for (String k : receipts.keySet()) receiptNumbers.put(k, receipts.getString(k));
        if (root.getJSONObject("weather") != null) weather = root.getJSONObject("weather");
        if (root.getJSONObject("version") != null) version = root.getJSONObject("version");
    }

    private static List<JSONObject> objects(JSONObject root, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = root.getJSONArray(key);
        if (arr != null) for (int i = 0; i < arr.size(); i++) list.add(arr.getJSONObject(i));
        return list;
    }

    private static final Pattern REL = Pattern.compile("now(?:([+-])(\\d+)([mhd]))?");

    /** Time fields may be written "now", "now-2h", "now+30m", "now-3d" in the data file. */
    private static void relativeTimes(JSONObject o, long now) {
        for (Map.Entry<String, Object> e : o.entrySet()) {
            if (!(e.getValue() instanceof String)) continue;
            Matcher m = REL.matcher((String) e.getValue());
            if (!m.matches()) continue;
            long t = now;
            if (m.group(1) != null) {
                long unit = "m".equals(m.group(3)) ? 60_000L : "h".equals(m.group(3)) ? 3_600_000L : 86_400_000L;
                t += ("-".equals(m.group(1)) ? -1 : 1) * Long.parseLong(m.group(2)) * unit;
            }
            e.setValue(t);
        }
    }

    // -------------------------------------------------------------------- clock

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** A strictly increasing server time: a change stamped after a query's serverTime is always newer. */
    synchronized long tick() {
        lastTick = Math.max(lastTick + 1, now());
        return lastTick;
    }

    void advance(long ms) {
        clockOffset += ms;
    }

    private String newId(String prefix) {
        return prefix + (++counter);
    }

    // -------------------------------------------------------------------- main server: /action/<name>

    Reply action(String name, Req req) {
        Reply forced = failNext.remove(name);
        if (forced != null) return forced;
        JSONObject driver = null;
        if (!NO_SESSION.contains(name)) {
            driver = sessions.get(req.get("sessionId"));
            if (driver == null) return Reply.sessionInvalid();
        }
        switch (name) {
            case "getSalt": return getSalt(req);
            case "login": return login(req);
            case "getUserid": return getUserId(req);
            case "getUserpwd": return getUserPwd(req);
            case "getAdr": case "getCdr": case "getTdr":
                record(name, null, req, null);
                return Reply.ok();
            case "getCar": return getCar(req, driver);
            case "acceptCar": return acceptCar(req, driver);
            case "returnCar": return returnCar(req, driver);
            case "addOil": return withFile(name, req, driver, false);
            case "getMyJob": return getMyJob(req, driver);
            case "getFinishedJob": return getFinishedJob(req, driver);
            case "stopJob": return stopJob(req, driver);
            case "acceptConfirm": return orderStep(req, driver, name, ORDER_ASSIGNED, ORDER_ACCEPT_CONFIRM, JOB_ACCEPT_CONFIRM);
            case "dispatchCar": return orderStep(req, driver, name, ORDER_ACCEPT_CONFIRM, ORDER_DISPATCH_CAR, JOB_DISPATCH_CAR);
            case "reject": return orderStep(req, driver, name, ORDER_ASSIGNED, ORDER_REJECT, JOB_REJECT);
            case "submitContainerNo": return submitContainerNo(req, driver);
            case "submitArrive":
                return arriveWithoutContainer(req, driver)
                        ? jobStep(req, driver, name, JOB_ARRIVED, JOB_DISPATCH_CAR, JOB_CONTAINER)
                        : jobStep(req, driver, name, JOB_ARRIVED, JOB_CONTAINER);
            case "pickPerson": return jobStep(req, driver, name, JOB_PICK_PERSON, JOB_DISPATCH_CAR);
            case "deliveryPerson": return jobStep(req, driver, name, JOB_DELIVERY_PERSON, JOB_PICK_PERSON);
            case "loadedGoods": return jobStep(req, driver, name, JOB_LOADED, JOB_ARRIVED, JOB_TALLING);
            case "submitSign": return submitSign(req, driver);
            case "addTrailer": return addTrailer(req, driver);
            case "throwTrailer": return jobStep(req, driver, name, JOB_THROW_TRAILER, JOB_SIGNED, JOB_LOADED);
            case "finishJob":
                return jobStep(req, driver, name, JOB_FINISHED, JOB_ARRIVED, JOB_TALLING, JOB_SIGNED, JOB_LOADED, JOB_ADD_TRAILER);
            case "addTallyingDetail": return addTallyingDetail(req, driver);
            case "addTallying": return addTallying(req, driver);
            case "estimateTime": return onJob(req, driver, name);
            case "reportException": return reportException(req, driver);
            case "uploadFile": return uploadFile(req, driver);
            case "uploadLocation": return uploadLocation(req, driver);
            case "uploadErrorLog": return withFile(name, req, driver, true);
            case "uploadMonitorPic": return withFile(name, req, driver, true);
            case "updatePassword": return updatePassword(req, driver);
            case "getPoster": return getPoster(driver);
            case "getMytraileraction": return getMyTrailers(driver);
            default: return Reply.refused("未知接口：" + name);
        }
    }

    // ---- login and accounts

    JSONObject findDriver(String enterpriseId, String userName) {
        for (JSONObject d : drivers) {
            if (d.getString("userName").equals(userName)
                    && (enterpriseId == null || enterpriseId.equals(d.getString("enterpriseId")))) return d;
        }
        return null;
    }

    private JSONObject driverById(String driverId) {
        for (JSONObject d : drivers) if (d.getString("driverId").equals(driverId)) return d;
        return null;
    }

    private Reply getSalt(Req req) {
        if (findDriver(null, req.get("userName")) == null) return Reply.refused("用户不存在");
        return Reply.ok(obj("salt", "1"));
    }

    private Reply login(Req req) {
        String enterpriseId = req.get("enterpriseId");
        String userName = req.get("userName");
        if (enterpriseId == null || !enterprises.containsKey(enterpriseId)) return Reply.refused("企业编号不存在");
        JSONObject d = findDriver(enterpriseId, userName);
        if (d == null || !d.getString("password").equals(req.get("password"))) return Reply.refused("用户名或密码错误");
        String faceKey = enterpriseId + "/" + userName;
        if ("1".equals(req.get("faceProve")) && !faceConfirmed.remove(faceKey)) return Reply.refused("人脸验证未通过");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, d);
        if (req.get("deviceToken") != null) d.put("_deviceToken", req.get("deviceToken"));
        record("login", d, req, null);
        JSONObject data = obj("sessionId", sessionId);
        data.put("driverId", d.getString("driverId"));
        data.put("personName", d.getString("personName"));
        data.put("userId", d.getString("userId"));
        return Reply.ok(data);
    }

    private Reply getUserId(Req req) {
        JSONObject d = findDriver(req.get("enterpriseId"), req.get("userName"));
        if (d == null) return Reply.refused("用户不存在");
        return Reply.ok(obj("userId", d.getString("userId")));
    }

    private Reply getUserPwd(Req req) {
        for (JSONObject d : drivers) {
            if (d.getString("userId").equals(req.get("userId"))) return Reply.ok(obj("password", d.getString("password")));
        }
        return Reply.refused("用户不存在");
    }

    private Reply updatePassword(Req req, JSONObject driver) {
        String oldPwd = plainPassword(req.get("oldPassword"));
        String newPwd = plainPassword(req.get("newPassword"));
        if (!driver.getString("password").equals(oldPwd)) return Reply.refused("原密码错误");
        if (newPwd == null || newPwd.isEmpty()) return Reply.refused("新密码不能为空");
        driver.put("password", newPwd);
        record("updatePassword", driver, req, null);
        return Reply.ok();
    }

    /**
     * The app sends the passwords of UPDATE_PASSWORD through its own cipher (util.IDEAEncrytion);
     * its decoder reads them back. Text that is not a cipher text is taken as sent.
     */
    private static String plainPassword(String sent) {
        if (sent == null) return null;
        String plain = IDEAEncrytion.getDesString(sent);
        return plain.isEmpty() ? sent : plain;
    }

    // ---- cars

    private Reply getCar(Req req, JSONObject driver) {
        long since = parseLong(req.get("lastQueryTime"));
        JSONArray list = new JSONArray();
        for (JSONObject c : cars.values()) {
            if (!sameEnterprise(c, driver)) continue;
            if (c.getLongValue("_modified") > since) list.add(pub(c));
        }
        return Reply.ok(list);
    }

    private static boolean sameEnterprise(JSONObject row, JSONObject driver) {
        String e = row.getString("_enterpriseId");
        return e == null || e.equals(driver.getString("enterpriseId"));
    }

    private Reply acceptCar(Req req, JSONObject driver) {
        JSONObject car = cars.get(req.get("truckId"));
        if (car == null || car.getIntValue("deleteFlag") == 1 || !sameEnterprise(car, driver)) {
            return Reply.expired("车辆信息已变更，请刷新");
        }
        String me = driver.getString("driverId");
        if (car.getIntValue("status") == CAR_RUNNING) {
            if (!me.equals(car.getString("curDriverId"))) return Reply.refused("该车辆已被" + car.getString("curDriverName") + "接走");
            return Reply.ok(obj("transitionId", car.getString("transitionId")));
        }
        for (JSONObject other : cars.values()) {
            if (other.getIntValue("status") == CAR_RUNNING && me.equals(other.getString("curDriverId"))) {
                return Reply.refused("您已接了车辆" + other.getString("plateNum") + "，请先交车");
            }
        }
        String fileId = keepFile(req, driver, "acceptCar");
        String transitionId = newId("T");
        car.put("status", CAR_RUNNING);
        car.put("curDriverId", me);
        car.put("curDriverName", driver.getString("personName"));
        car.put("transitionId", transitionId);
        car.put("meetMileage", parseDouble(req.get("meetMileage"), car.getDoubleValue("meetMileage")));
        car.put("_modified", tick());
        record("acceptCar", driver, req, fileId == null ? null : Collections.singletonList(fileId));
        return Reply.ok(obj("transitionId", transitionId));
    }

    private Reply returnCar(Req req, JSONObject driver) {
        JSONObject car = cars.get(req.get("truckId"));
        if (car == null || car.getIntValue("status") != CAR_RUNNING
                || !driver.getString("driverId").equals(car.getString("curDriverId"))
                || !String.valueOf(car.getString("transitionId")).equals(req.get("transitionId"))) {
            return Reply.expired("交接信息已过期，请刷新车辆列表");
        }
        String fileId = keepFile(req, driver, "returnCar");
        car.put("status", CAR_FREE);
        car.put("curDriverId", "");
        car.put("curDriverName", "");
        car.put("transitionId", "");
        car.put("meetMileage", parseDouble(req.get("returnMileage"), car.getDoubleValue("meetMileage")));
        car.put("_modified", tick());
        record("returnCar", driver, req, fileId == null ? null : Collections.singletonList(fileId));
        return Reply.ok();
    }

    // ---- orders and jobs

    private Reply getMyJob(Req req, JSONObject driver) {
        long since = parseLong(req.get("lastQueryTime"));
        JSONArray list = new JSONArray();
        for (JSONObject o : orders.values()) {
            if (!driver.getString("driverId").equals(o.getString("_driverId"))) continue;
            // a refused order goes to the history list (the app drops it from this one)
            if (o.getIntValue("status") == ORDER_REJECT) continue;
            if (o.getLongValue("modifyDate") > since) list.add(pub(o));
        }
        return Reply.ok(list);
    }

    /** loadType "1": orders finished after finishDate (newest first); "2": the page finished before it. */
    private Reply getFinishedJob(Req req, JSONObject driver) {
        boolean more = "2".equals(req.get("loadType"));
        long cursor = parseLong(req.get("finishDate"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (!driver.getString("driverId").equals(o.getString("_driverId"))) continue;
            if (!ORDER_DONE.contains(o.getIntValue("status"))) continue;
            long t = o.getLongValue("finishTime");
            if (more ? t < cursor : t > cursor) hits.add(o);
        }
        hits.sort((a, b) -> Long.compare(b.getLongValue("finishTime"), a.getLongValue("finishTime")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < hits.size() && i < HISTORY_PAGE; i++) list.add(pub(hits.get(i)));
        return Reply.ok(list);
    }

    private JSONObject findOrder(String mainJobId, JSONObject driver) {
        JSONObject o = mainJobId == null ? null : orders.get(mainJobId);
        if (o == null || !driver.getString("driverId").equals(o.getString("_driverId"))) return null;
        return o;
    }

    private Reply orderStep(Req req, JSONObject driver, String name, int from, int to, int jobStatus) {
        JSONObject o = findOrder(req.get("mainJobId"), driver);
        if (o == null) return Reply.expired("派车单已变更，请刷新");
        int status = o.getIntValue("status");
        if (status != to) {
            if (status != from) return Reply.refused("派车单状态已变更，请刷新");
            o.put("status", to);
            for (JSONObject j : jobsOf(o)) j.put("status", jobStatus);
            if (to == ORDER_REJECT) {
                o.put("returnReason", req.get("returnReason"));
                o.put("finishTime", now());
            }
            o.put("modifyDate", tick());
        }
        record(name, driver, req, null);
        return Reply.ok();
    }

    private Reply stopJob(Req req, JSONObject driver) {
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return Reply.expired("任务已变更，请刷新");
        JSONObject job = (JSONObject) found[1];
        job.put("status", JOB_SUSPENDED);
        job.put("returnReason", req.get("returnReason"));
        afterJobChange((JSONObject) found[0]);
        record("stopJob", driver, req, null);
        return Reply.ok();
    }

    /** [order, job] of a job of this driver's orders, or null. */
    private Object[] findJob(String jobId, JSONObject driver) {
        if (jobId == null) return null;
        for (JSONObject o : orders.values()) {
            if (!driver.getString("driverId").equals(o.getString("_driverId"))) continue;
            for (JSONObject j : jobsOf(o)) {
                if (jobId.equals(j.getString("jobId"))) return new Object[] {o, j};
            }
        }
        return null;
    }

    /**
     * One step of the job detail screen: the job must be in one of the from states (or already at
     * to, when a cached request is sent again), its order dispatched.
     */
    private Reply jobStep(Req req, JSONObject driver, String name, int to, int... from) {
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return Reply.expired("任务已变更，请刷新");
        JSONObject order = (JSONObject) found[0];
        JSONObject job = (JSONObject) found[1];
        int status = job.getIntValue("status");
        if (status != to) {
            if (order.getIntValue("status") != ORDER_DISPATCH_CAR) return Reply.refused("派车单未发车或已结束");
            boolean allowed = false;
            for (int f : from) allowed |= f == status;
            if (!allowed) return Reply.refused("任务状态已变更，请刷新后再试");
            moveJob(order, job, to);
        }
        record(name, driver, req, fileIds(req));
        return Reply.ok();
    }

    /** An add-trailer job, or the pick-up of a two-way order, arrives without reporting its container first. */
    private boolean arriveWithoutContainer(Req req, JSONObject driver) {
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return false;
        int type = ((JSONObject) found[1]).getIntValue("jobType");
        return type == JOB_TYPE_ADD_TRAILER
                || type == JOB_TYPE_PICK_GOODS && ((JSONObject) found[0]).getIntValue("workType") == WORK_TWOWAY;
    }

    /** Sets a job's status; a paired job follows, except for the states each job reports itself. */
    private void moveJob(JSONObject order, JSONObject job, int to) {
        job.put("status", to);
        if (job.getIntValue("isDouble") == 1 && to != JOB_CONTAINER && to != JOB_SIGNED && to != JOB_TALLING) {
            for (JSONObject j : jobsOf(order)) {
                if (j.getString("jobId").equals(job.getString("relationJobId"))) j.put("status", to);
            }
        }
        afterJobChange(order);
    }

    private void afterJobChange(JSONObject order) {
        boolean allDone = true;
        for (JSONObject j : jobsOf(order)) allDone &= JOB_DONE.contains(j.getIntValue("status"));
        if (allDone && !ORDER_DONE.contains(order.getIntValue("status"))) {
            order.put("status", ORDER_FINISHED);
            order.put("finishTime", now());
        }
        order.put("modifyDate", tick());
    }

    private Reply submitContainerNo(Req req, JSONObject driver) {
        Reply bad = checkFiles(req);
        if (bad != null) return bad;
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return Reply.expired("任务已变更，请刷新");
        JSONObject job = (JSONObject) found[1];
        String fileId = keepFile(req, driver, "submitContainerNo");
        Reply r = jobStep(req, driver, "submitContainerNo", JOB_CONTAINER, JOB_DISPATCH_CAR);
        if (r.result == Reply.OK && req.get("containerNumber") != null) {
            job.put("containerNo", req.get("containerNumber"));
            if (req.get("sealsNumber") != null) job.put("sealNo", req.get("sealsNumber"));
            ((JSONObject) found[0]).put("modifyDate", tick());
        }
        if (r.result == Reply.OK && fileId != null) lastRecord().fileIds.add(fileId);
        return r;
    }

    private Reply submitSign(Req req, JSONObject driver) {
        Reply bad = checkFiles(req);
        if (bad != null) return bad;
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return Reply.expired("任务已变更，请刷新");
        JSONObject job = (JSONObject) found[1];
        String code = req.get("verifyCode");
        if (code != null && !code.isEmpty() && signCodeFor(job.getString("billNo"), job.getString("containerNo")) != null
                && !code.equals(signCodeFor(job.getString("billNo"), job.getString("containerNo")))) {
            return Reply.refused("签收验证码错误");
        }
        String fileId = keepFile(req, driver, "submitSign");
        Reply r = jobStep(req, driver, "submitSign", JOB_SIGNED, JOB_ARRIVED, JOB_TALLING);
        if (r.result == Reply.OK && fileId != null) lastRecord().fileIds.add(fileId);
        return r;
    }

    private String signCodeFor(String billNo, String containerNo) {
        for (JSONObject s : signCodes) {
            if (String.valueOf(s.getString("billNo")).equals(billNo)
                    && String.valueOf(s.getString("containerNo")).equals(String.valueOf(containerNo))) {
                return s.getString("validateCode");
            }
        }
        return null;
    }

    /**
     * Two callers: the detail screen (jobId = its ADD_TRAILER job, trailerId = job.trailerId) and the
     * trailer list/map (jobId = the point's jobId, trailerId = the point's id).
     */
    private Reply addTrailer(Req req, JSONObject driver) {
        String trailerId = req.get("trailerId");
        JSONObject point = null;
        for (JSONObject t : trailers) {
            if (t.getString("id").equals(trailerId) && t.getLongValue("completeTime") == 0) point = t;
        }
        if (point != null) {
            if (!driver.getString("driverId").equals(point.getString("_driverId"))) return Reply.refused("该拖车不在您的加挂列表中");
            point.put("completeTime", now());
            point.put("_truckId", req.get("truckId"));
            record("addTrailer", driver, req, null);
            return Reply.ok();
        }
        return jobStep(req, driver, "addTrailer", JOB_ADD_TRAILER, JOB_ARRIVED, JOB_TALLING);
    }

    private Reply addTallyingDetail(Req req, JSONObject driver) {
        Reply bad = checkFiles(req);
        if (bad != null) return bad;
        String flag = req.get("associateFlag");
        if (flag == null || flag.isEmpty()) return Reply.refused("缺少理货明细标识");
        JSONObject detail = new JSONObject(new LinkedHashMap<>(req.all()));
        detail.remove("sessionId");
        tallyDetails.put(flag, detail);
        record("addTallyingDetail", driver, req, fileIds(req));
        return Reply.ok();
    }

    private Reply addTallying(Req req, JSONObject driver) {
        Reply bad = checkFiles(req);
        if (bad != null) return bad;
        String flags = req.get("associateFlagList");
        if (flags != null && !flags.isEmpty()) {
            for (Object f : JSON.parseArray(flags)) {
                if (!tallyDetails.containsKey(String.valueOf(f))) return Reply.refused("理货明细未全部提交");
            }
        }
        String fileId = keepFile(req, driver, "addTallying");
        Reply r = jobStep(req, driver, "addTallying", JOB_TALLING, JOB_ARRIVED);
        if (r.result == Reply.OK && fileId != null) lastRecord().fileIds.add(fileId);
        return r;
    }

    /** A record about a job of this driver that does not move it (estimate time). */
    private Reply onJob(Req req, JSONObject driver, String name) {
        Object[] found = findJob(req.get("jobId"), driver);
        if (found == null) return Reply.expired("任务已变更，请刷新");
        record(name, driver, req, null);
        return Reply.ok();
    }

    private Reply reportException(Req req, JSONObject driver) {
        Reply bad = checkFiles(req);
        if (bad != null) return bad;
        if (findJob(req.get("jobId"), driver) == null) return Reply.expired("任务已变更，请刷新");
        List<String> ids = fileIds(req);
        String fileId = keepFile(req, driver, "reportException");
        if (fileId != null) ids.add(fileId);
        record("reportException", driver, req, ids);
        return Reply.ok();
    }

    // ---- files, locations, logs

    private Reply uploadFile(Req req, JSONObject driver) {
        String fileId = keepFile(req, driver, req.get("actionKey"));
        if (fileId == null) return Reply.refused("没有收到文件");
        record("uploadFile", driver, req, Collections.singletonList(fileId));
        return Reply.ok(obj("fileId", fileId));
    }

    /** An action whose file goes with it (fuel record, error log, monitor picture). */
    private Reply withFile(String name, Req req, JSONObject driver, boolean fileRequired) {
        String fileId = keepFile(req, driver, name);
        if (fileRequired && fileId == null) return Reply.refused("没有收到文件");
        record(name, driver, req, fileId == null ? null : Collections.singletonList(fileId));
        return Reply.ok();
    }

    private Reply uploadLocation(Req req, JSONObject driver) {
        if (req.get("latitude") == null || req.get("longitude") == null) return Reply.refused("缺少位置");
        record("uploadLocation", driver, req, null);
        return Reply.ok();
    }

    private String keepFile(Req req, JSONObject driver, String actionKey) {
        Req.Part p = req.file();
        if (p == null) return null;
        String id = newId("F");
        uploads.put(id, new ZjjkServer.Upload(id, p.fileName, p.contentType, p.bytes, actionKey,
                driver == null ? null : driver.getString("driverId")));
        return id;
    }

    /** The ids in moreFiles must all be files uploaded before. */
    private Reply checkFiles(Req req) {
        for (String id : fileIds(req)) {
            if (!uploads.containsKey(id)) return Reply.refused("附件不存在，请重新上传");
        }
        return null;
    }

    private static List<String> fileIds(Req req) {
        List<String> ids = new ArrayList<>();
        String more = req.get("moreFiles");
        if (more != null && !more.isEmpty()) for (Object o : JSON.parseArray(more)) ids.add(String.valueOf(o));
        return ids;
    }

    // ---- posters, trailers

    private Reply getPoster(JSONObject driver) {
        JSONArray list = new JSONArray();
        for (JSONObject p : posters) list.add(pub(p));
        return Reply.ok(list);
    }

    private Reply getMyTrailers(JSONObject driver) {
        JSONArray list = new JSONArray();
        for (JSONObject t : trailers) {
            if (driver.getString("driverId").equals(t.getString("_driverId")) && t.getLongValue("completeTime") == 0) {
                list.add(pub(t));
            }
        }
        return Reply.ok(obj("list", list));
    }

    // -------------------------------------------------------------------- other hosts

    /** /StarChainRemote/servlet/<name>: plain form fields, no session. */
    Reply starChain(String name, Req req) {
        Reply forced = failNext.remove(name);
        if (forced != null) return forced;
        if ("validateSigncode".equals(name)) {
            String expected = signCodeFor(req.get("billNo"), req.get("containerNo"));
            if (expected == null) return Reply.refused("未找到该提单的签收验证码");
            if (!expected.equals(req.get("validateCode"))) return Reply.refused("验证码错误");
            record(name, null, req, null);
            return Reply.ok();
        }
        if ("sendDeliveryMessage".equals(name)) {
            String id = req.getAnyCase("jobid");
            boolean known = id != null && (orders.containsKey(id) || jobById(id) != null);
            if (!known) return Reply.refused("派车单不存在");
            record(name, null, req, null);
            return Reply.ok();
        }
        return Reply.refused("未知接口：" + name);
    }

    private JSONObject jobById(String jobId) {
        for (JSONObject o : orders.values()) for (JSONObject j : jobsOf(o)) if (jobId.equals(j.getString("jobId"))) return j;
        return null;
    }

    /** /saas/job/<name>?driverid=&truckid=&barcode= (take an order) or ?driverid=&jobid= (receipt number). */
    Reply saas(String name, Req req) {
        Reply forced = failNext.remove(name);
        if (forced != null) return forced;
        JSONObject driver = driverById(String.valueOf(req.getAnyCase("driverid")));
        if (driver == null) return Reply.refused("司机不存在");
        if ("getjobByBarcode".equals(name)) return takeByBarcode(req, driver);
        if ("getReturnBillBarcode".equals(name)) {
            String jobId = req.getAnyCase("jobid");
            if (findJob(jobId, driver) == null) return Reply.refused("任务不存在");
            String no = receiptNumbers.get(jobId);
            if (no == null) return Reply.refused("该任务暂无回单号");
            return Reply.ok(obj("receiptNumber", no));
        }
        return Reply.refused("未知接口：" + name);
    }

    private Reply takeByBarcode(Req req, JSONObject driver) {
        String code = req.getAnyCase("barcode");
        code = code == null ? "" : code.trim();
        JSONObject car = cars.get(req.getAnyCase("truckid"));
        if (car == null || !driver.getString("driverId").equals(car.getString("curDriverId"))) return Reply.refused("请先接车");
        for (JSONObject o : orders.values()) {
            boolean match = code.equals(o.getString("mainJobCode"));
            for (JSONObject j : jobsOf(o)) match |= code.equals(j.getString("jobCode"));
            if (!match) continue;
            if (driver.getString("driverId").equals(o.getString("_driverId"))) return Reply.refused("您已接过此单");
            if (o.getString("_driverId") != null || o.getIntValue("status") != ORDER_ASSIGNED) return Reply.refused("该单已被接");
            o.put("_driverId", driver.getString("driverId"));
            o.put("plateNum", car.getString("plateNum"));
            o.put("assignTime", now());
            o.put("modifyDate", tick());
            record("getjobByBarcode", driver, req, null);
            return Reply.ok();
        }
        return Reply.refused("单号不存在");
    }

    /** /appConnector/<name>?driverId= : the driver's details and a count of his orders. */
    Reply appConnector(String name, Req req) {
        JSONObject d = driverById(String.valueOf(req.getAnyCase("driverId")));
        if (d == null) return Reply.refused("司机不存在");
        if ("getDrivermessage".equals(name)) {
            JSONObject data = obj("driverId", d.getString("driverId"));
            data.put("personName", d.getString("personName"));
            data.put("mobile", d.getString("mobile"));
            data.put("enterpriseId", d.getString("enterpriseId"));
            JSONObject e = enterprises.get(d.getString("enterpriseId"));
            if (e != null) data.put("enterpriseName", e.getString("enterpriseName"));
            return Reply.ok(data);
        }
        if ("getDriverreport".equals(name)) {
            int total = 0, finished = 0;
            for (JSONObject o : orders.values()) {
                if (!d.getString("driverId").equals(o.getString("_driverId"))) continue;
                total++;
                if (o.getIntValue("status") == ORDER_FINISHED) finished++;
            }
            JSONObject data = obj("driverId", d.getString("driverId"));
            data.put("total", total);
            data.put("finished", finished);
            return Reply.ok(data);
        }
        return Reply.refused("未知接口：" + name);
    }

    /**
     * /RJ_FigureTruck/action/<name>: the face sign-in service, a plain stand-in. A name with "reg"
     * in it registers the photo for enterprise + user (the password must match); any other name
     * confirms a later photo for a registered user, which lets the next LOGIN with faceProve=1 in.
     */
    Reply face(String name, Req req) {
        Reply forced = failNext.remove(name);
        if (forced != null) return forced;
        String enterpriseId = req.get("enterpriseId");
        String userName = req.get("userName");
        JSONObject d = findDriver(enterpriseId, userName);
        if (d == null) return Reply.refused("用户不存在");
        Req.Part photo = req.file();
        if (photo == null || photo.bytes.length == 0) return Reply.refused("没有收到照片");
        String key = d.getString("enterpriseId") + "/" + userName;
        if (name.toLowerCase().contains("reg")) {
            if (!d.getString("password").equals(req.get("password"))) return Reply.refused("用户名或密码错误");
            faces.put(key, photo.bytes);
            record(name, d, req, null);
            return Reply.ok(obj("userId", d.getString("userId")));
        }
        if (!faces.containsKey(key)) return Reply.refused("尚未注册人脸");
        faceConfirmed.add(key);
        record(name, d, req, null);
        JSONObject data = obj("userId", d.getString("userId"));
        data.put("faceProve", "1");
        return Reply.ok(data);
    }

    /** The weather feed: "var w=[];w['<city>']=[{s1:'..',t1:'..',t2:'..',d1:'..'},...];", a city without data only "var w=[];". */
    String weather(String city) {
        JSONArray days = city == null ? null : weather.getJSONArray(city);
        StringBuilder sb = new StringBuilder("var w=[];");
        if (days == null) return sb.toString();
        sb.append("w['").append(city).append("']=[");
        for (int i = 0; i < days.size(); i++) {
            JSONObject day = days.getJSONObject(i);
            if (i > 0) sb.append(',');
            sb.append("{s1:'").append(day.getString("s1")).append("',t1:'").append(day.getString("t1"))
                    .append("',t2:'").append(day.getString("t2")).append("',d1:'").append(day.getString("d1")).append("'}");
        }
        return sb.append("];").toString();
    }

    String versionXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (String k : new String[] {"code", "code_name", "download_url", "title", "upgrade_content", "force"}) {
            sb.append("  <").append(k).append('>').append(xml(version.getString(k))).append("</").append(k).append(">\n");
        }
        return sb.append("</update>\n").toString();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // -------------------------------------------------------------------- helpers

    private void record(String action, JSONObject driver, Req req, List<String> fileIds) {
        Map<String, String> params = req.all();
        params.remove("sessionId");
        records.add(new ZjjkServer.Record(action, driver == null ? null : driver.getString("driverId"),
                Collections.unmodifiableMap(params), fileIds == null ? new ArrayList<>() : new ArrayList<>(fileIds), now()));
    }

    private ZjjkServer.Record lastRecord() {
        return records.get(records.size() - 1);
    }

    static List<JSONObject> jobsOf(JSONObject order) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = order.getJSONArray("jobList");
        if (arr != null) for (int i = 0; i < arr.size(); i++) list.add(arr.getJSONObject(i));
        return list;
    }

    /** A copy for the wire: only the bean fields, not the keys starting with '_' kept for the server. */
    static Object pub(Object o) {
        if (o instanceof JSONObject) {
            JSONObject out = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (!e.getKey().startsWith("_")) out.put(e.getKey(), pub(e.getValue()));
            }
            return out;
        }
        if (o instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (Object x : (JSONArray) o) out.add(pub(x));
            return out;
        }
        return o;
    }

    private static JSONObject obj(String k, Object v) {
        JSONObject o = new JSONObject(true);
        o.put(k, v);
        return o;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
