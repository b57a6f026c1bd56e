/*
 * Part of the replacement for the app's servers (see ZjjkServer): the one reply envelope
 * {"result": 1|-1|-2|-3|-5, "msg": text, "serverTime": epoch ms, "data": optional}.
 */
package com.garlerel.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

final class Reply {
    static final int OK = 1;
    static final int REFUSED = -1;
    static final int SESSION_INVALID = -2;
    static final int DATA_EXPIRED = -3;
    static final int SERVER_ERROR = -5;

    final int result;
    final String msg;
    final Object data;

    private Reply(int result, String msg, Object data) {
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    static Reply ok() {
        return ok(null);
    }

    static Reply refused(String msg) {
        return new Reply(REFUSED, msg, null);
    }

    static Reply sessionInvalid() {
        return new Reply(SESSION_INVALID, "登录已失效，请重新登录", null);
    }

    static Reply expired(String msg) {
        return new Reply(DATA_EXPIRED, msg, null);
    }

    static Reply serverError(String msg) {
        return new Reply(SERVER_ERROR, msg, null);
    }

    String toJson(long serverTime) {
        JSONObject o = new JSONObject(true);
        o.put("result", result);
        o.put("msg", msg);
        o.put("serverTime", serverTime);
        if (data != null) o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }
}
