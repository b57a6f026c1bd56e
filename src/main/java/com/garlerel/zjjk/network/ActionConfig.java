package com.garlerel.zjjk.network;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.zjjk.network.callback.AcceptCarCallback;
import com.garlerel.zjjk.network.callback.BaseCallback;
import com.garlerel.zjjk.network.callback.GetCarCallback;
import com.garlerel.zjjk.network.callback.GetFinishedJobCallback;
import com.garlerel.zjjk.network.callback.GetMyJobCallback;
import com.garlerel.zjjk.network.callback.GetPosterCallback;
import com.garlerel.zjjk.network.callback.LoginCallback;
import com.garlerel.zjjk.network.callback.ReceiptBarcodeCallback;
import com.garlerel.zjjk.network.callback.TrailerActionCallback;
import com.garlerel.zjjk.network.callback.UploadFileCallback;

/**
 * 接口配置: 请求id(也是请求缓存的requestId), 接口名称, 回调解析类
 */
public class ActionConfig {

    public enum Action {
        /** 获取盐值 */
        GET_SALT(1, "getSalt", BaseCallback.class),
        /** 登录 */
        LOGIN(2, "login", LoginCallback.class),
        /** 可接的车 */
        GET_CAR(3, "getCar", GetCarCallback.class),
        /** 接车 */
        ACCEPT_CAR(4, "acceptCar", AcceptCarCallback.class),
        /** 还车 */
        RETURN_CAR(5, "returnCar", BaseCallback.class),
        /** 加油/电 */
        ADD_OIL(6, "addOil", BaseCallback.class),
        /** 进行中的任务 */
        GET_MY_JOB(7, "getMyJob", GetMyJobCallback.class),
        /** 扫码接单 */
        GETJOB_BY_BARCODE(8, "getjobByBarcode", BaseCallback.class),
        /** 司机派车 */
        DISPATCH_CAR(9, "dispatchCar", BaseCallback.class),
        /** 提交箱号 */
        SUBMIT_CONTAINER_NO(10, "submitContainerNo", BaseCallback.class),
        /** 到达 */
        SUBMIT_ARRIVE(11, "submitArrive", BaseCallback.class),
        /** 签收 */
        SUBMIT_SIGN(12, "submitSign", BaseCallback.class),
        /** 完成任务 */
        FINISH_JOB(13, "finishJob", BaseCallback.class),
        /** 停止任务 */
        STOP_JOB(14, "stopJob", BaseCallback.class),
        /** 已完成的任务 */
        GET_FINISHED_JOB(15, "getFinishedJob", GetFinishedJobCallback.class),
        /** 上传位置 */
        UPLOAD_LOCATION(16, "uploadLocation", BaseCallback.class),
        /** 修改密码 */
        UPDATE_PASSWORD(17, "updatePassword", BaseCallback.class),
        /** 上传文件 */
        UPLOAD_FILE(18, "uploadFile", UploadFileCallback.class),
        /** 取车 */
        ADD_TRAILER(19, "addTrailer", BaseCallback.class),
        /** 挂车 */
        THROW_TRAILER(20, "throwTrailer", BaseCallback.class),
        /** 异常上报 */
        REPORT_EXCEPTION(21, "reportException", BaseCallback.class),
        /** 上传错误日志 */
        UPLOAD_ERROR_LOG(22, "uploadErrorLog", BaseCallback.class),
        /** 提货 */
        PICK_PERSON(23, "pickPerson", BaseCallback.class),
        /** 送货 */
        DELIVERY_PERSON(24, "deliveryPerson", BaseCallback.class),
        /** 接单确认 */
        ACCEPT_CONFIRM(25, "acceptConfirm", BaseCallback.class),
        /** 已装货 */
        LOADED_GOODS(26, "loadedGoods", BaseCallback.class),
        /** 拒派/拒接 */
        REJECT(27, "reject", BaseCallback.class),
        /** 理货 */
        ADD_TALLYING(28, "addTallying", BaseCallback.class),
        /** 理货明细 */
        ADD_TALLYING_DETAIL(29, "addTallyingDetail", BaseCallback.class),
        /** 预计时间 */
        ESTIMATE_TIME(30, "estimateTime", BaseCallback.class),
        /** 监控拍照 */
        UPLOAD_MONITOR_PIC(31, "uploadMonitorPic", BaseCallback.class),
        /** 商务回单条码 */
        GET_RETURN_BILL_BARCODE(32, "getReturnBillBarcode", ReceiptBarcodeCallback.class),
        /** 验证签收码 */
        VALIDATE_SIGNCODE(33, "validateSigncode", BaseCallback.class),
        /** 送货短信 */
        SEND_DELIVERY_MESSAGE(34, "sendDeliveryMessage", BaseCallback.class),
        /** 首页海报 */
        GET_POSTER(35, "getPoster", GetPosterCallback.class),
        /** 甩挂点 */
        GET_MYTRAILERACTION(36, "getMytraileraction", TrailerActionCallback.class),
        /** OBD测试adr */
        GET_ADR(37, "getAdr", BaseCallback.class),
        /** OBD测试cdr */
        GET_CDR(38, "getCdr", BaseCallback.class),
        /** OBD测试tdr */
        GET_TDR(39, "getTdr", BaseCallback.class),
        /** 获取userId */
        GET_USERID(40, "getUserid", BaseCallback.class),
        /** 获取密码 */
        GET_USERPWD(41, "getUserpwd", BaseCallback.class),
        /** 司机信息 */
        GET_DRIVERMESSAGE(42, "getDrivermessage", BaseCallback.class),
        /** 司机行车单统计 */
        GET_DRIVERREPORT(43, "getDriverreport", BaseCallback.class),
        /** 人脸注册(人脸识别服务) */
        FACE_REGISTER(44, "faceRegister", BaseCallback.class),
        /** 人脸验证(人脸识别服务) */
        FACE_VERIFY(45, "faceVerify", BaseCallback.class);

        private final int id;
        private final String name;
        private final Class<? extends NetTaskStateListenner> callbackCls;

        Action(int id, String name, Class<? extends NetTaskStateListenner> callbackCls) {
            this.id = id;
            this.name = name;
            this.callbackCls = callbackCls;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Class<? extends NetTaskStateListenner> getCallbackCls() {
            return callbackCls;
        }

        public static Action getAction(int id) {
            for (Action action : values()) {
                if (action.id == id) {
                    return action;
                }
            }
            return null;
        }
    }
}
