/*
 * Builds and queues every HTTP request the app sends. Each public method packs its arguments into
 * an HttpTask and hands it to SortNetWork.addNetTask, adding the session id, driver id or current
 * truck id read from SPUserUtil and SPTransitionUtil. The createTask family builds each task the
 * same way: it picks a base URL and a timeout, and builds a listener by reflection from the
 * action's callback class so results reach the given UiHandler. Most requests carry one form
 * parameter named params that holds a JSON object from setParamJson; barcode and query requests
 * put their values in the URL instead. loadServerConfigFromAssets must run before any request,
 * because the context and all base URLs are static fields that it fills.
 */
package com.garlerel.zjjk.network;

import android.content.Context;
import android.text.TextUtils;

import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.NetUrl;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.zjjk.bean.Oil;
import com.garlerel.zjjk.bean.TallyingDetail;
import com.garlerel.zjjk.network.ActionConfig.Action;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHttp {
    /**
     * Form field under which most requests send their whole argument object, as the JSON text
     * built by setParamJson or buildRequestCacheParams.
     */
    private static final String PARAMS_NAME = "params";

    // 以下地址均在 assets/serverConfig.properties 中配置
    private static String SERVER_URL_FOR_STAR_CHAIN;
    /**
     * These bases are joined straight to the action name with nothing inserted, so any trailing
     * slash or path must come from the configured value. Each stays null if its key is absent from
     * the properties file.
     */
    private static String BARCODE_URL;
    private static String RECEIPT_BARCODE_URL;
    private static String FACE_LOGIN_URL;
    private static String Output_Query_URL;

    /**
     * Timeouts in milliseconds: 30 s for ordinary requests, and 60 s for the requests that pass
     * DEFAULT_UPLOAD_TIME_OUT explicitly.
     */
    private static final long DEFAULT_TIME_OUT = 30 * 1000;
    private static final long DEFAULT_UPLOAD_TIME_OUT = 60 * 1000;

    /**
     * Base of the main API, set from debugUrl or releaseUrl. createTask appends "/action/" and the
     * action name, and createTaskNoAction appends "/" and the name.
     */
    private static String serverUrl;
    private static String versionCheckUrl;
    private static String weatherUrl;

    /**
     * Passed to every HttpTask built here. It is set by loadServerConfigFromAssets, so a task
     * created before that call is given null.
     */
    private static Context context;

    /**
     * Reads assets/serverConfig.properties and fills the static URL fields; isDebug selects
     * debugUrl over releaseUrl as serverUrl. Call it before any request method, since every task
     * builder reads these fields.
     */
    public static void loadServerConfigFromAssets(Context context, boolean isDebug) {
        // Stored before the try, so the context is kept even when opening or parsing the file
        // fails.
        RequestHttp.context = context;

        InputStream is = null;
        try {
            is = context.getAssets().open("serverConfig.properties");
            Properties prop = new Properties();
            prop.load(is);
            Enumeration<?> propNames = prop.propertyNames();
            // Empty defaults mean a missing releaseUrl or debugUrl key gives an empty serverUrl
            // rather than null, and request URLs then start with "/action/".
            String releaseUrl = "";
            String debugUrl = "";
            // Keys are matched case-insensitively and unknown keys are ignored. Properties keys
            // are case-sensitive, so two spellings differing only in case both match here, and the
            // one enumerated last wins.
            while (propNames.hasMoreElements()) {
                String key = (String) propNames.nextElement();
                if ("releaseUrl".equalsIgnoreCase(key)) {
                    releaseUrl = prop.getProperty(key);
                } else if ("debugUrl".equalsIgnoreCase(key)) {
                    debugUrl = prop.getProperty(key);
                } else if ("versionCheckUrl".equalsIgnoreCase(key)) {
                    versionCheckUrl = prop.getProperty(key);
                } else if ("starChainUrl".equalsIgnoreCase(key)) {
                    SERVER_URL_FOR_STAR_CHAIN = prop.getProperty(key);
                } else if ("barcodeUrl".equalsIgnoreCase(key)) {
                    BARCODE_URL = prop.getProperty(key);
                } else if ("receiptBarcodeUrl".equalsIgnoreCase(key)) {
                    RECEIPT_BARCODE_URL = prop.getProperty(key);
                } else if ("faceLoginUrl".equalsIgnoreCase(key)) {
                    FACE_LOGIN_URL = prop.getProperty(key);
                } else if ("outputQueryUrl".equalsIgnoreCase(key)) {
                    Output_Query_URL = prop.getProperty(key);
                } else if ("weatherUrl".equalsIgnoreCase(key)) {
                    weatherUrl = prop.getProperty(key);
                }
            }
            // Logs the release, debug and version-check URLs once per load.
            Logger.i("releaseUrl=" + releaseUrl + "\ndebugUrl=" + debugUrl + "\nupdateUrl=" + versionCheckUrl);
            // Reached only when loading succeeded. On any failure serverUrl keeps its earlier
            // value (null on the first call), and concatenation then yields URLs starting with
            // "null/action/".
            serverUrl = isDebug ? debugUrl : releaseUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not loading succeeded, and a failure to close is
            // also only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null until loadServerConfigFromAssets has read a versionCheckUrl key.
     */
    public static String getVersionCheckUrl() {
        return versionCheckUrl;
    }

    /**
     * Same rule as getVersionCheckUrl, applied to the weatherUrl key.
     */
    public static String getWeatherUrl() {
        return weatherUrl;
    }

    /**
     * Usual entry point: a main-API task with the 30 s default timeout.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTask(ActionConfig.Action action,
            UiHandler callbackHandler) {
        return createTask(action, callbackHandler, DEFAULT_TIME_OUT);
    }

    /**
     * Same construction as createTask, except the URL is serverUrl + "/" + action name with no
     * "/action/" segment, and the timeout is always the default.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTaskNoAction(ActionConfig.Action action,
            UiHandler callbackHandler) {
        HttpTask task = null;
        try {
            task = new HttpTask(context, action.getId());
            task.setTaskOutTime(DEFAULT_TIME_OUT);
            task.setResponsetype(1);
            Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
            Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
                    UiHandler.class });
            // 参数req_id
            T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
            task.setStateChangeListenner(t);
            task.setContentCharset("utf-8");
            NetUrl nUrl = new NetUrl();
            nUrl.setUrl(serverUrl + "/" + action.getName());
            Logger.i("createHttpTask:actionName=" + action.getName() + "====URL===" + serverUrl + "/" + action.getName());
            task.setUrlConfig(nUrl);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Builds a task for serverUrl/action/<name>. The action's callback class is instantiated
     * through its public (int, UiHandler) constructor with the action id and callbackHandler, so
     * every callback class needs that constructor. If reflection fails, the error is printed and
     * the task comes back with no listener or URL. The task is null only if the HttpTask
     * constructor throws, and callers then meet a NullPointerException inside their own try.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTask(ActionConfig.Action action,
            UiHandler callbackHandler, long timeOut) {
        HttpTask task = null;
        try {
            task = new HttpTask(context, action.getId());
            task.setTaskOutTime(timeOut);
            task.setResponsetype(1);
            // Unchecked cast. If the class is not a NetTaskStateListenner, the erased cast fails
            // with ClassCastException when the new instance is assigned, and the final catch
            // handles it.
            Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
            // getConstructor sees only public constructors; a missing one throws
            // NoSuchMethodException, which the last catch prints.
            Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
                    UiHandler.class });
            // 参数req_id
            T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
            task.setStateChangeListenner(t);
            task.setContentCharset("utf-8");
            NetUrl nUrl = new NetUrl();
            // With serverUrl B and action name N the URL is "B/action/N"; the same text is logged
            // on the next line.
            nUrl.setUrl(serverUrl + "/action/" + action.getName());
            Logger.i("createHttpTask:actionName=" + action.getName() + "====URL===" + serverUrl + "/action/" + action.getName());
            task.setUrlConfig(nUrl);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Task on the SERVER_URL_FOR_STAR_CHAIN base with the default timeout. Base and action name
     * are joined with nothing between them, and callers add plain named parameters rather than a
     * params JSON.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTaskToStarChain(ActionConfig.Action action,
                                                                           UiHandler callbackHandler) {
            HttpTask task = null;
            try {
                task = new HttpTask(context, action.getId());
                task.setTaskOutTime(DEFAULT_TIME_OUT);
                task.setResponsetype(1);
                Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
                Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
                        UiHandler.class });
                // 参数req_id
                T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
                task.setStateChangeListenner(t);
                task.setContentCharset("utf-8");
                NetUrl nUrl = new NetUrl();
                nUrl.setUrl(SERVER_URL_FOR_STAR_CHAIN + action.getName());
                task.setUrlConfig(nUrl);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits after the try, so it logs even when building the task failed.
            Logger.i("createHttpTask:actionName=" + action.getName());
            return task;
        }


    /**
     * Builds a query-string URL on BARCODE_URL: the action name, a '?', then driverid, truckid and
     * barcode, paired by position with values and URL-encoded as UTF-8. No params JSON is added;
     * everything travels in the URL.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTaskToBarCode(ActionConfig.Action action,
				UiHandler callbackHandler ,String[] values) {
			HttpTask task = null;
			try {
				task = new HttpTask(context, action.getId());
				task.setTaskOutTime(DEFAULT_TIME_OUT);
				task.setResponsetype(1);
				Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
				Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
						UiHandler.class });
				// 参数req_id
				T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
				task.setStateChangeListenner(t);
				task.setContentCharset("utf-8");
				
				NetUrl nUrl = new NetUrl();
				String url = BARCODE_URL + action.getName() +"?";//url+接口名称+"?"
				String params[] =  {"driverid" , "truckid" , "barcode" };
				//values要和params个数一致 对应就行了
				//1.判断是否有参数
				//2.循环拼接参数与值
				if(values != null && values.length == params.length)
				{
					// If values is null or its length is not three, the loop is skipped and the
					// URL ends in a bare '?'. Example: values {"d1","t1","A B"} give
					// <base><name>?driverid=d1&truckid=t1&barcode=A+B, because URLEncoder turns a
					// space into '+'.
					for(int i = 0; i < params.length; i++)
					{
						if(i == (params.length - 1))// 最后一项 最后一项拼接的时候  后面不加& 及其 后面没有东西了
						{
							// A null entry makes URLEncoder.encode throw. The outer catch then
							// returns the task with a listener but no URL config.
							url = url + params[i] + "=" + URLEncoder.encode(values[i], "utf-8");
						}else
						{
							url = url + params[i] + "=" + URLEncoder.encode(values[i], "utf-8") + "&";
						}
					
					}
				}
				//3.以字符形式赋值Url
				nUrl.setUrl(url);
				task.setUrlConfig(nUrl);
				Logger.i("createHttpTask:actionName=" + action.getName() +"=======url="+ url);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return task;
		}
    
    /**
     * Task on the FACE_LOGIN_URL base, joined directly to the action name. It keeps the default 30
     * s timeout even though both callers attach a photo.
     */
    private static <T extends NetTaskStateListenner> HttpTask createTaskToFaceLogin(ActionConfig.Action action,
			UiHandler callbackHandler) {
			HttpTask task = null;
			try {
				task = new HttpTask(context, action.getId());
				task.setTaskOutTime(DEFAULT_TIME_OUT);
				task.setResponsetype(1);
				Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
				Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
						UiHandler.class });
				// 参数req_id
				T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
				task.setStateChangeListenner(t);
				task.setContentCharset("utf-8");
				
				NetUrl nUrl = new NetUrl();
				nUrl.setUrl(FACE_LOGIN_URL + action.getName());
				task.setUrlConfig(nUrl);
				Logger.i("createHttpTask:actionName=" + action.getName() +"=======url="+ FACE_LOGIN_URL + action.getName());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return task;
		}
    
    /**
     * Shorthand that passes no file ids, so no moreFiles key is added.
     */
    private static String setParamJson(String[] paramsName, String[] params)
            throws IllegalArgumentException {
        return setParamJson(paramsName, params, null);
    }

    /**
     * Builds the JSON object sent as params, with paramsName[i] mapped to params[i]. Both arrays
     * must be non-null and equal in length, or IllegalArgumentException is thrown before anything
     * is built; callers catch it and send nothing. Example: names {"userName","salt"} with values
     * {"u1","s"} give {"userName":"u1","salt":"s"}.
     */
    private static String setParamJson(String[] paramsName, String[] params, ArrayList<String> fileIds)
            throws IllegalArgumentException {
        if (params == null || paramsName == null) {
            throw new IllegalArgumentException("paramsName or params must not be null");
        }
        if (params.length != paramsName.length) {
            throw new IllegalArgumentException("params's length must equal with paramsName's");
        }
        JSONObject paramObj = new JSONObject();
        // A repeated name keeps its later value. Under org.json a null value leaves its key out,
        // so an absent argument means an absent field, not a JSON null.
        for (int i = 0; i < paramsName.length; i++) {
            try {
                paramObj.put(paramsName[i], params[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The ids go in as the text of a JSON array, not as a nested array: {"a","b"} become
        // "moreFiles":"[\"a\",\"b\"]". An empty list still adds "[]".
        if (fileIds != null) {
            JSONArray array = new JSONArray(fileIds);
            try {
                paramObj.put("moreFiles", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 只记录参数名，避免密码、会话等敏感值写入日志
        Logger.i("params=" + paramObj.names());

        // Returns compact JSON text; key order in it is not tied to the order of paramsName.
        return paramObj.toString();
    }

    /**
     * Prepares previously built params JSON for resending. sessionId is overwritten with the
     * current one, and moreFiles is replaced by fileIds, or removed when fileIds is null or empty.
     * If params is not valid JSON, the error is printed and the original string is returned
     * unchanged, without a refreshed session.
     */
    private static String buildRequestCacheParams(String params, ArrayList<String> fileIds) {
        try {
            JSONObject paramObj = new JSONObject(params);
            // Overwriting rather than keeping the stored value means a request saved under an
            // older session is sent with the session current at send time.
            paramObj.put("sessionId", SPUserUtil.getSessionId());
            if (fileIds != null && fileIds.size() > 0) {
                JSONArray array = new JSONArray(fileIds);
                try {
                    paramObj.put("moreFiles", array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Unlike setParamJson, an empty list here removes the key instead of sending "[]".
                paramObj.remove("moreFiles");
            }
            // 只记录参数名，避免会话等敏感值写入日志
            Logger.i("params=" + paramObj.names());
            params = paramObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    // -----------------------------------------------------//
    // ************************ 登录注册模块 *****************************//
    // -----------------------------------------------------//
    
    /**
     * 请求字段加固盐值
     * @param callbackHandler
     * @param userName
     */
    public static void getSalt(UiHandler callbackHandler, String userName) {
    	
        // Sends only userName to GET_SALT. As in every request method here, failures are printed
        // and nothing is returned, so callbackHandler is the only channel for a result.
        try {
            HttpTask task = createTask(Action.GET_SALT, callbackHandler);
            String[] params = new String[] { "userName" };
            String[] values = new String[] { userName };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * 司机登录
     * 
     * @param callbackHandler
     * @param username
     * @param password
     * @param salt
     * @param enterpriseId
     */
    public static void login(UiHandler callbackHandler, String username, String password,
                                               String salt, String enterpriseId) {
    	
        try {
        	
            // The four credential fields are sent exactly as given; nothing in this method
            // combines the password with the salt.
            HttpTask task = createTask(Action.LOGIN, callbackHandler);
            String[] params = new String[] { "userName", "password", "salt", "enterpriseId" };
            String[] values = new String[] { username, password, salt, enterpriseId };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public static void loginWithBindUmengToken(UiHandler callbackHandler, String username, String password,
            String salt, String enterpriseId, String deviceToken,String faceProve) {
        try {
            // Posts to the same LOGIN action as login, adding deviceToken and faceProve. The
            // request has the same six fields as faceLogin.
            HttpTask task = createTask(Action.LOGIN, callbackHandler);
            String[] params = new String[] { "userName", "password", "salt", "enterpriseId",
                    "deviceToken" ,"faceProve"}; 
            String[] values = new String[] { username, password, salt, enterpriseId, deviceToken,faceProve };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void ceshiAdr(UiHandler callbackHandler, String id,String cdr_no){
        try {
            // ceshiAdr posts GET_ADR with id and obd_serial_no from the arguments and the fixed
            // text "123" in the other 25 fields. Both arrays hold 27 entries; an edit that makes
            // them differ makes setParamJson throw, and nothing is sent.
            HttpTask task = createTask(Action.GET_ADR, callbackHandler);

            String[] params = new String[] { "id","obd_serial_no","engine_err_number","truck_no","monitor_time","report_millisecond","speed",
            		                         "engine","battery_voltage","iat","ect","flow","eot","absolute_pressure","throttle_absolute_position",
            		                         "cylinderignition_advance_angle","engine_load_calculation_values","faults_running_time","the_fault_clearance",
            		                         "operation_running_time","engine_fuel_rate","engine_absolute_pressure","instent_fuel","fuel_consumption",
            		                         "remainl","total_distance","mileagel"}; 
            String[] values = new String[] { id,cdr_no,"123","123","123","123","123","123","123","123","123","123","123","123",
            		                         "123","123","123","123","123","123","123","123","123","123","123","123","123"};
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void ceshiCdr(UiHandler callbackHandler, String id,String cdr_no){
        try {
            // ceshiCdr posts 17 fields to GET_CDR. id and cdr_no come from the arguments,
            // deleteflag is "1", and the rest are "123".
            HttpTask task = createTask(Action.GET_CDR, callbackHandler);

            String[] params = new String[] { "id","cdr_no","obd_serial_no","truck_no","report_time","current_travel_time","current_hot_cartime","current_car_drivingtime",
            		                        "current_mileage","current_average_speed","current_most_speed","current_oil","current_most_enginespeed","current_acceleration_num",
            		                        "current_sharp_slowdow_num","current_total_distance","deleteflag"}; 
            String[] values = new String[] { id,cdr_no,"123","123","123","123","123","123","123","123","123","123","123","123",
                                              "123","123","1"};
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void ceshiTdr(UiHandler callbackHandler, String id,String cdr_no){
        try {
            // ceshiTdr posts 15 fields to GET_TDR. Values pair with names by position, so the
            // literal "1" fills id, the id argument fills tdr_no, and cdr_no fills obd_serial_no.
            HttpTask task = createTask(Action.GET_TDR, callbackHandler);

            String[] params = new String[] { "id","tdr_no","obd_serial_no","truck_no","report_time","totaltraveltime","totalhotcartime",
            		                        "totalcardrivingtime","totalmileage","totalaveragespeed","totalmostspeed","totaloil","totalaccelerationnum",
            		                        "totalsharpslowdownum","totalfiringnum"}; 
            String[] values = new String[] { "1", id,cdr_no,"123","123","123","123",
                    "123","123","123","123","123","123","123","123"};
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 人脸识别登录
     * @param callbackHandler
     * @param username
     * @param password
     * @param salt
     * @param enterpriseid
     * @param deviceToken
     * @param faceProve
     */
    public static void faceLogin(UiHandler callbackHandler, String username, String password, String salt,
            String enterpriseid, String deviceToken, String faceProve) {
        try {
            // Builds the same LOGIN request as loginWithBindUmengToken; only the argument spelling
            // enterpriseid differs, and it is still sent as enterpriseId.
            HttpTask task = createTask(Action.LOGIN, callbackHandler);
            String[] params = new String[] { "userName", "password", "salt", "enterpriseId", 
            		"deviceToken" ,"faceProve"}; 
            String[] values = new String[] { username, password, salt, enterpriseid, deviceToken,faceProve };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    public static void getUserId(UiHandler callbackHandler, String userName, String enterpriseid) {
		try {
			// Looks up a user by name and enterprise; no session id is included.
			HttpTask task = createTask(Action.GET_USERID, callbackHandler);
			String[] params = new String[] { "userName", "enterpriseId" };
			String[] values = new String[] { userName, enterpriseid };
			task.addParam(PARAMS_NAME, setParamJson(params, values));
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 人脸注册：企业号、用户名、密码和人脸照片
     */
    public static void faceRegister(UiHandler callbackHandler, String enterpriseId, String userName,
            String password, File photo) {
        try {
            // Goes to the FACE_LOGIN_URL base instead of serverUrl. The credentials travel in
            // params and the photo in the file field "file".
            HttpTask task = createTaskToFaceLogin(Action.FACE_REGISTER, callbackHandler);
            String[] params = new String[] { "enterpriseId", "userName", "password" };
            String[] values = new String[] { enterpriseId, userName, password };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            task.addFilesParam("file", photo);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 人脸验证：确认照片是该用户注册的人脸，之后可以人脸登录(faceProve=1)
     */
    public static void faceVerify(UiHandler callbackHandler, String enterpriseId, String userName, File photo) {
        try {
            // Same base and layout as faceRegister, but without a password: only enterprise, user
            // name and photo.
            HttpTask task = createTaskToFaceLogin(Action.FACE_VERIFY, callbackHandler);
            String[] params = new String[] { "enterpriseId", "userName" };
            String[] values = new String[] { enterpriseId, userName };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            task.addFilesParam("file", photo);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getUserPwd(UiHandler callbackHandler,String userId) {
		try {
			// Sends only userId, with no session id.
			HttpTask task = createTask(Action.GET_USERPWD, callbackHandler);
			String[] params = new String[] { "userId"};
			String[] values = new String[] { userId };
			task.addParam(PARAMS_NAME, setParamJson(params, values));
			SortNetWork.addNetTask(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // -------------模块分割线---------------//

    // -----------------------------------------------------//
    // ************************ 派车模块 ********************************//
    // -----------------------------------------------------//

    /**
     * 该司机可接的车
     * 
     * @param callbackHandler
     * @param lastQueryTime
     */
    public static void getCar(UiHandler callbackHandler, long lastQueryTime) {
        try {
            // lastQueryTime is sent as decimal text through concatenation, so 12345 becomes
            // "12345".
            HttpTask task = createTask(Action.GET_CAR, callbackHandler);
            String[] params = new String[] { "sessionId", "lastQueryTime" };
            String[] values = new String[] { SPUserUtil.getSessionId(), lastQueryTime + "" };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接车
     * 
     * @param callbackHandler
     * @param truckId
     * @param acceptPlace
     * @param acceptMileage
     * @param imgFile
     */
    public static void acceptCar(UiHandler callbackHandler, String truckId, String acceptPlace,
            String acceptMileage, File imgFile) {
        try {
            // Uses the 60 s upload timeout because an image is attached. acceptPlace and
            // acceptMileage are sent as meetPlace and meetMileage.
            HttpTask task = createTask(Action.ACCEPT_CAR, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            String[] params = new String[] { "sessionId", "truckId", "meetPlace", "meetMileage"};
            String[] values = new String[] { SPUserUtil.getSessionId(), truckId, acceptPlace, acceptMileage};
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            task.addFilesParam("file", imgFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 还车
     * 
     * @param callbackHandler
     * @param truckId
     * @param returnPlace
     * @param returnMileage
     * @param imgFile
     * @param transitionId
     */
    public static void returnCar(UiHandler callbackHandler, String truckId, String returnPlace,
            String returnMileage, File imgFile, String transitionId) {
        try {
            // Like acceptCar but for RETURN_CAR, adding transitionId; the image is attached under
            // "file" with the upload timeout.
            HttpTask task = createTask(Action.RETURN_CAR, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            String[] params = new String[] { "sessionId", "truckId", "returnPlace", "returnMileage", "transitionId" };
            String[] values = new String[] { SPUserUtil.getSessionId(), truckId, returnPlace, returnMileage, transitionId};
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            task.addFilesParam("file", imgFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加油/电
     * 
     * @param callbackHandler
     * @param oil
     * @param oilPhotoFile
     * @return 请求参数的json字符串
     */
    public static String addOil(UiHandler callbackHandler, Oil oil, File oilPhotoFile) {
        // Returns the params JSON, or null if an exception came before setParamJson returned.
        // Because params is assigned before addParam and addNetTask, a later failure still returns
        // the JSON although nothing was queued.
        String params = null;
        try {
            HttpTask task = createTask(Action.ADD_OIL, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            String[] paramsName = new String[] { "sessionId", "truckId", "addDate", "gasStation",
                    "distance", "gasType", "gasLitre", "price", "driverId", "driverName" };
            // Numeric Oil fields become text through concatenation, so a gasLitre of 40.5 is sent
            // as "40.5". A null oil throws on the first field read, and the catch swallows it.
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), oil.truckId,
                    oil.addDate + "", oil.gasStation, oil.distance + "", oil.gasType,
                    oil.gasLitre + "", oil.price + "", oil.driverId, oil.driverName };

            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME,params);

            task.addFilesParam("file", oilPhotoFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    // -------------模块分割线---------------//

    // -----------------------------------------------------//
    // ************************ 派工模块 ********************************//
    // -----------------------------------------------------//

    /**
     * 获取当前司机正在进行中的运输任务
     * 
     * @param callbackHandler
     * @param lastQueryTime
     */
    public static void getMyJob(UiHandler callbackHandler, long lastQueryTime) {
        try {
            // truckId is whatever truck SPTransitionUtil holds at call time, so the job query is
            // scoped to that truck.
            HttpTask task = createTask(Action.GET_MY_JOB, callbackHandler);
            String[] params = new String[] { "sessionId", "truckId", "lastQueryTime" };
            String[] values = new String[] { SPUserUtil.getSessionId(),
                    SPTransitionUtil.getCurTruckId(), lastQueryTime + "" };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged form of getMyJob: the same fields plus page as decimal text, so page 2 is sent as "2".
     */
    public static void getMyJob(UiHandler callbackHandler, long lastQueryTime, int page) {
        try {
            HttpTask task = createTask(Action.GET_MY_JOB, callbackHandler);
            String[] params = new String[] { "sessionId", "truckId", "lastQueryTime", "page" };
            String[] values = new String[] { SPUserUtil.getSessionId(),
                    SPTransitionUtil.getCurTruckId(), lastQueryTime + "", page + "" };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条形码/二维码获取任务
     * 
     * @param callbackHandler
     * @param barCode
     */
    public static void receiveJobByBarcode(UiHandler callbackHandler, String barCode) {
        try {			
            // The order must stay driver id, truck id, barcode, matching the driverid, truckid,
            // barcode keys in createTaskToBarCode. The values go into the URL, not a params field.
            HttpTask task = createTaskToBarCode(Action.GETJOB_BY_BARCODE, callbackHandler,
			new String[] { SPUserUtil.getDriverId(), SPTransitionUtil.getCurTruckId(), barCode });
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止某任务
     * 
     * @param callbackHandler
     * @param jobId 该任务id
     * @param returnReason 停止的原因
     */
    @Deprecated
    private static void stopJob(UiHandler callbackHandler, String jobId, String returnReason) {
        try {
            // Posts STOP_JOB with the session, the job id, and the reason under returnReason.
            HttpTask task = createTask(Action.STOP_JOB, callbackHandler);
            String[] params = new String[] { "sessionId", "jobId", "returnReason" };
            String[] values = new String[] { SPUserUtil.getSessionId(), jobId, returnReason };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 司机派车
     * 
     * @param callbackHandler
     * @param mainJobId
     */
    public static String dispatchCar(UiHandler callbackHandler, String mainJobId) {
        // Returns the params JSON under the same rules as addOil. The result has the form
        // cacheRequest accepts, and cacheRequest refreshes its sessionId before resending.
        String params = null;
        try {
            HttpTask task = createTask(Action.DISPATCH_CAR, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "mainJobId" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), mainJobId };

            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 提交集装箱状态(通过上传图片)
     * 
     * @param callbackHandler
     * @param jobId
     * @param containerStatus
     * @param problem
     * @param containerNo
     * @param sealNo
     * @param sealNo2
     * @param longitude
     * @param latitude
     * @param address
     * @param frag
     * @param frontPicFile
     * @param uploadedFileIds
     */
    public static void submitContainerNo(UiHandler callbackHandler, String jobId,
            String containerStatus, String problem, String containerNo, String sealNo,
            String sealNo2, String longitude, String latitude, String address, String frag,
            File frontPicFile, ArrayList<String> uploadedFileIds) {
        try {
            // Params come from the public getSubmitContainerParams, which builds the same JSON
            // without sending. The front picture is attached with the 60 s upload timeout.
            HttpTask task = createTask(Action.SUBMIT_CONTAINER_NO, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            task.addParam(PARAMS_NAME, getSubmitContainerParams(jobId, containerStatus, problem, containerNo, sealNo, sealNo2,
                    longitude, latitude, address, frag, uploadedFileIds));
            task.addFilesParam("file", frontPicFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提交箱号状态时的参数
     */
    public static String getSubmitContainerParams(String jobId,
            String containerStatus, String problem, String containerNo, String sealNo,
            String sealNo2, String longitude, String latitude, String address, String frag,
            ArrayList<String> uploadedFileIds) {

        // Argument names differ from field names: containerStatus becomes containerState, problem
        // becomes brokenDescription, containerNo becomes containerNumber, and sealNo and sealNo2
        // become sealsNumber and sealsNumber2. A non-null uploadedFileIds becomes moreFiles.
        String[] paramsName = new String[] { "sessionId", "jobId", "containerState",
                "brokenDescription", "containerNumber", "sealsNumber", "sealsNumber2",
                "longitude", "latitude", "address", "frag" };
        String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId, containerStatus,
                problem, containerNo, sealNo, sealNo2, longitude, latitude, address, frag };

        return setParamJson(paramsName, paramsValues, uploadedFileIds);
    }

    /**
     * 未到达管制
     * 
     * @param callbackHandler
     * @param jobId
     * @param longitude
     * @param latitude
     * @param address
     */
    public static String submitArrive(UiHandler callbackHandler, String jobId,
            String longitude, String latitude, String address) {
        // Returns the params JSON under the same rules as addOil, after sending the job id and
        // location fields.
        String params = null;
        try {
            HttpTask task = createTask(Action.SUBMIT_ARRIVE, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "jobId", "longitude", "latitude", "address" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId, longitude, latitude, address };
            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 签收(文本形式)
     * 
     * @param callbackHandler
     */
    public static void submitSign(UiHandler callbackHandler, String jobId, String receiptNumber,
            String receiptType, String verifyCode, ArrayList<String> fileIds) {
        try {
            // Text form: the same params as the file form, with no attachment.
            HttpTask task = createTask(Action.SUBMIT_SIGN, callbackHandler);
            task.addParam(PARAMS_NAME, getSubmitSignParams(jobId, receiptNumber,
                    receiptType, verifyCode, fileIds));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 签收(文件形式)
     * 
     * @param callbackHandler
     */
    public static void submitSign(UiHandler callbackHandler, String jobId, String receiptNumber,
            String receiptType, String verifyCode, ArrayList<String> fileIds,
            File signaturePicFile) {
        try {
            // Same request as the text form, plus the signature picture under "file"; it keeps the
            // 30 s default timeout rather than the upload one.
            HttpTask task = createTask(Action.SUBMIT_SIGN, callbackHandler);
            task.addParam(PARAMS_NAME, getSubmitSignParams(jobId, receiptNumber,
                    receiptType, verifyCode, fileIds));
            task.addFilesParam("file", signaturePicFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both submitSign forms. A non-null fileIds adds moreFiles, and an empty list adds
     * "[]".
     */
    public static String getSubmitSignParams(String jobId, String receiptNumber,
            String receiptType, String verifyCode, ArrayList<String> fileIds) {
        String[] paramsName = new String[] { "sessionId", "jobId", "receiptNumber", "receiptType",
                "verifyCode" };
        String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId,
                receiptNumber, receiptType, verifyCode };
        return setParamJson(paramsName, paramsValues, fileIds);
    }

    /**
     * 完成整个任务
     * 
     * @param callbackHandler
     * @param jobId
     */
    public static String finishJob(UiHandler callbackHandler, String jobId) {
        // Returns the params JSON under the same rules as addOil.
        String params = null;
        try {
            HttpTask task = createTask(Action.FINISH_JOB, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "jobId" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId };

            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取已完成的任务
     * 
     * @param callbackHandler
     * @param loadType 加载类型
     * @param finishDate 完成时间
     */
    public static void getFinishedJob(UiHandler callbackHandler, String loadType,
            String finishDate) {
        try {
            // loadType and finishDate are passed through as given, so their format is decided by
            // the caller.
            HttpTask task = createTask(Action.GET_FINISHED_JOB, callbackHandler);
            String[] params = new String[] { "sessionId", "loadType", "finishDate" };
            String[] values = new String[] { SPUserUtil.getSessionId(), loadType, finishDate };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadLocation(UiHandler callbackHandler, double latitude, double longitude) {
        try {
            // Coordinates become text with Double.toString, so 31.25 is sent as "31.25", but a
            // very small value uses exponent form: 0.0001 is sent as "1.0E-4".
            HttpTask task = createTask(Action.UPLOAD_LOCATION, callbackHandler);
            String[] params = new String[] { "sessionId", "truckId", "latitude", "longitude" };
            String[] values = new String[] { SPUserUtil.getSessionId(),
                    SPTransitionUtil.getCurTruckId(), latitude + "", longitude + "" };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updatePassword(UiHandler callbackHandler, String oldPsw, String newPsw) {
        try {
            // Sends the old and new passwords as given, together with the current session.
            HttpTask task = createTask(Action.UPDATE_PASSWORD, callbackHandler);
            String[] params = new String[] { "sessionId", "oldPassword", "newPassword" };
            String[] values = new String[] { SPUserUtil.getSessionId(), oldPsw, newPsw };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadErrorLog(UiHandler callbackHandler, File errorLogFile) {
        try {
            // Sends only the session in params; the log file goes under "file" with the upload
            // timeout.
            HttpTask task = createTask(Action.UPLOAD_ERROR_LOG, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            task.addParam(PARAMS_NAME, setParamJson(new String[] { "sessionId" },
                    new String[] { SPUserUtil.getSessionId() }));
            task.addFilesParam("file", errorLogFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadFile(UiHandler callbackHandler, String actionName, File file) {
        try {
            // actionName is sent as actionKey next to the session; the file goes under "file" with
            // the upload timeout.
            HttpTask task = createTask(Action.UPLOAD_FILE, callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            task.addParam(
                    PARAMS_NAME,
                    setParamJson(new String[] { "sessionId", "actionKey" },
                            new String[] { SPUserUtil.getSessionId(), actionName }));
            task.addFilesParam("file", file);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取车
     * 
     * @param callbackHandler
     * @param jobId
     * @param trailerId
     * @param longitude
     * @param latitude
     * @param address
     */
    public static String addTrailer(UiHandler callbackHandler, String jobId, String trailerId,
            String longitude, String latitude, String address) {
        // Empty or null jobId, trailerId and address become "" so their keys stay in the JSON,
        // since a null would drop the key under org.json. Longitude and latitude are not
        // normalised this way.
        address = TextUtils.isEmpty(address) ? "" : address;
        jobId = TextUtils.isEmpty(jobId) ? "" : jobId;
        trailerId = TextUtils.isEmpty(trailerId) ? "" : trailerId;
        String paramsJson = null;

        try {
            HttpTask task = createTask(Action.ADD_TRAILER, callbackHandler);
            String[] params = new String[] { "sessionId", "driverId", "jobId", "trailerId",
                    "truckId", "longitude", "latitude", "address" };
            // driverId is read from SPUserUtil and truckId from SPTransitionUtil at call time.
            String[] values = new String[] { SPUserUtil.getSessionId(), SPUserUtil.getDriverId(),
                    jobId, trailerId, SPTransitionUtil.getCurTruckId(), longitude, latitude, address };
            paramsJson = setParamJson(params, values);
            task.addParam(PARAMS_NAME, paramsJson);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the params JSON, or null if an exception came before setParamJson returned.
        return paramsJson;
    }

    /**
     * 挂车
     * 
     * @param callbackHandler
     * @param jobId
     * @param trailerId
     * @param longitude
     * @param latitude
     * @param address
     */
    public static void throwTrailer(UiHandler callbackHandler, String jobId, String trailerId,
            String longitude, String latitude, String address) {
        try {
            // Unlike addTrailer, sends no driverId and passes arguments through unchanged, so a
            // null one is dropped from the JSON.
            HttpTask task = createTask(Action.THROW_TRAILER, callbackHandler);
            String[] params = new String[] { "sessionId", "truckId", "jobId", "trailerId",
                    "longitude", "latitude", "address" };
            String[] values = new String[] { SPUserUtil.getSessionId(),
                    SPTransitionUtil.getCurTruckId(), jobId, trailerId, longitude, latitude,
                    address };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMyTrailersAction(UiHandler callbackHandler) {
        try {
            // Sends the session and the stored driver id only.
            HttpTask task = createTask(Action.GET_MYTRAILERACTION, callbackHandler);
            String[] params = new String[] { "sessionId", "driverId" };
            String[] values = new String[] { SPUserUtil.getSessionId(), SPUserUtil.getDriverId() };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Several names change on the wire: delaySecond becomes delayTime, exceptionDetail becomes
     * inputDescription, and isNeedWait becomes isWorking. Ints and doubles become decimal text, so
     * a delaySecond of 90 is sent as "90". A non-null fileIds becomes moreFiles.
     */
    public static String getReportExceptionParams(String jobId, String addr, double latitude,
            double longitude, String exceptionReason, String exceptionType, int delaySecond,
            String exceptionDetail, int isNeedWait, ArrayList<String> fileIds) {
        String[] params = new String[] { "sessionId", "truckId", "jobId", "addr", "latitude",
                "longitude", "exceptionReason", "exceptionType", "delayTime", "inputDescription",
                "isWorking" };
        String[] values = new String[] { SPUserUtil.getSessionId(), SPTransitionUtil.getCurTruckId(),
                jobId, addr, latitude + "", longitude + "", exceptionReason, exceptionType,
                delaySecond + "", exceptionDetail, isNeedWait + "" };
        return setParamJson(params, values, fileIds);
    }

    public static void reportException(UiHandler callbackHandler, String jobId, String addr,
            double latitude, double longitude, String exceptionReason, String exceptionType,
            int delaySecond, String exceptionDetail, int isNeedWait, File recordFile,
            ArrayList<String> fileIds) {
        try {
            // Uses the default 30 s timeout even when a recording is attached.
            HttpTask task = createTask(Action.REPORT_EXCEPTION, callbackHandler);
            task.addParam(
                    PARAMS_NAME,
                    getReportExceptionParams(jobId, addr, latitude, longitude, exceptionReason,
                            exceptionType, delaySecond, exceptionDetail, isNeedWait, fileIds));
            // The recording is optional: with a null or missing file, only the params are sent.
            if (recordFile != null && recordFile.exists()) {
                task.addFilesParam("file", recordFile);
            }
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------模块分割线---------------//

    // -----------------------------------------------------//
    // ************************ 我的 ************************************//
    // -----------------------------------------------------//

    /**
     * 拍照
     * 
     * @param callbackHandler
     * @param commandId
     * @param imgFile
     */
    public static void uploadMonitorPic(UiHandler callbackHandler, String commandId, File imgFile) {
        try {
            // Sends the photo for commandId with the session, driver and current truck ids, using
            // the default 30 s timeout.
            HttpTask task = createTask(Action.UPLOAD_MONITOR_PIC, callbackHandler);
            String[] params = new String[] { "sessionId", "driverId", "truckId", "commandId" };
            String[] values = new String[] { SPUserUtil.getSessionId(), SPUserUtil.getDriverId(), SPTransitionUtil.getCurTruckId(), commandId };
            task.addParam(PARAMS_NAME, setParamJson(params, values));
            task.addFilesParam("file", imgFile);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------模块分割线---------------//

    // -----------------------------------------------------//
    // ***************** 应急业务流程模块 ***************************//
    // -----------------------------------------------------//

    /**
     * 提（取/接）货
     * 
     * @param callbackHandler
     * @param jobId
     * @param longitude
     * @param latitude
     * @param address
     */
    public static String pickPerson(UiHandler callbackHandler, String jobId,
            String longitude, String latitude, String address) {
        String params = null;
        try {
            // Returns the params JSON under the same rules as addOil; the body has the same fields
            // as deliveryPerson and differs only in action.
            HttpTask task = createTask(Action.PICK_PERSON, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "jobId", "longitude", "latitude",
                    "address" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId, longitude,
                    latitude, address };
            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 送（到）货
     * 
     * @param callbackHandler
     * @param jobId
     * @param longitude
     * @param latitude
     * @param address
     */
    public static String deliveryPerson(UiHandler callbackHandler, String jobId,
            String longitude, String latitude, String address) {
        String params = null;
        try {
            // Same fields as pickPerson, sent to DELIVERY_PERSON; returns the params JSON the same
            // way.
            HttpTask task = createTask(Action.DELIVERY_PERSON, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "jobId", "longitude", "latitude",
                    "address" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId, longitude,
                    latitude, address };
            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 接单确认
     * 
     * @param callbackHandler
     * @param mainJobId
     */
    public static String acceptConfirm(UiHandler callbackHandler, String mainJobId) {
        String params = null;
        try {
            // Returns the params JSON under the same rules as addOil, keyed by mainJobId.
            HttpTask task = createTask(Action.ACCEPT_CONFIRM, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "mainJobId" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), mainJobId };
            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 已装货确认
     * 
     * @param callbackHandler
     * @param jobId
     */
    public static String loadedGoods(UiHandler callbackHandler, String jobId) {
        String params = null;
        try {
            // Returns the params JSON under the same rules as addOil, keyed by jobId.
            HttpTask task = createTask(Action.LOADED_GOODS, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "jobId" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId };
            params = setParamJson(paramsName, paramsValues);
            task.addParam(PARAMS_NAME, params);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 拒派/拒接
     * 
     * @param callbackHandler
     * @param mainJobId
     * @param returnReason
     */
    public static void rejectTruckOrder(UiHandler callbackHandler, String mainJobId,
            String returnReason) {
        try {
            // Sends the rejection reason as returnReason against mainJobId; nothing is returned.
            HttpTask task = createTask(Action.REJECT, callbackHandler);
            String[] paramsName = new String[] { "sessionId", "mainJobId", "returnReason" };
            String[] paramsValues = new String[] { SPUserUtil.getSessionId(), mainJobId, returnReason };
            task.addParam(PARAMS_NAME, setParamJson(paramsName, paramsValues));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传状态
     * 
     * @param callbackHandler
     * @param requestId 记录请求类型
     * @param params 参数列表
     * @param filePath 需要上传的文件路径
     */
    public static void cacheRequest(UiHandler callbackHandler, int requestId, String params,
            String filePath, ArrayList<String> fileIds) {
        try {
            // Resends a stored request. requestId is mapped back to its Action, the saved params
            // are refreshed by buildRequestCacheParams, and every replay uses the 60 s upload
            // timeout whatever its action.
            HttpTask task = createTask(Action.getAction(requestId), callbackHandler, DEFAULT_UPLOAD_TIME_OUT);
            task.addParam(PARAMS_NAME, buildRequestCacheParams(params, fileIds));
            // 将文件路径转换为文件对象
            if (filePath != null) {
                // A path that no longer exists or names a directory is skipped, and the request is
                // sent without a file.
                File param2File = new File(filePath);
                if (param2File.exists() && param2File.isFile()) {
                    task.addFilesParam("file", param2File);
                }
            }
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 理货
     * 
     * @param callbackHandler
     * @param jobId
     */
    public static void addTallying(UiHandler callbackHandler, String jobId, String containerNo,
            String containerSealNo, String containerSealNo2, String tallyAddress,
            double tallyLatitude, double tallyLongitude, File beforeTallyPic,
            ArrayList<String> fileIds, ArrayList<String> associateFlagList) {
        try {
            // Params come from the public getTallyingParams; the photo taken before tallying is
            // attached with the default timeout.
            HttpTask task = createTask(Action.ADD_TALLYING, callbackHandler);
            task.addParam(PARAMS_NAME, getTallyingParams(jobId, containerNo, containerSealNo,
                    containerSealNo2, tallyAddress, tallyLatitude, tallyLongitude, fileIds,
                    associateFlagList));
            task.addFilesParam("file", beforeTallyPic);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getTallyingParams(String jobId, String containerNo,
            String containerSealNo, String containerSealNo2, String tallyAddress,
            double tallyLatitude, double tallyLongitude, ArrayList<String> fileIds,
            ArrayList<String> associateFlagList) {
        String[] paramsName = new String[] { "sessionId", "jobId", "containerNo",
                "sealsNumber", "sealsNumber2", "tallyAddress", "tallyLatitude", "tallyLongitude",
                "associateFlagList" };

        // associateFlagList becomes the text of a JSON array inside params, so {"x","y"} becomes
        // "[\"x\",\"y\"]". fileIds separately becomes moreFiles.
        String[] paramsValues = new String[] { SPUserUtil.getSessionId(), jobId, containerNo,
                containerSealNo, containerSealNo2, tallyAddress, tallyLatitude + "",
                tallyLongitude + "", new JSONArray(associateFlagList).toString()};
        return setParamJson(paramsName, paramsValues, fileIds);
    }

    /**
     * 理货货物明细列表提交
     * 
     * @param callbackHandler
     * @param tallyingDetail
     * @param fileIds
     */
    public static void addTallyingDetail(UiHandler callbackHandler,
            TallyingDetail tallyingDetail, ArrayList<String> fileIds) {
        // createTask and addParam run outside the try, so a null task or an exception from
        // getAddTallyingDetailParams reaches the caller. Only failures in addNetTask are caught
        // here.
        HttpTask task = createTask(Action.ADD_TALLYING_DETAIL, callbackHandler);
        task.addParam(PARAMS_NAME, getAddTallyingDetailParams(tallyingDetail, fileIds));
        try {
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAddTallyingDetailParams(TallyingDetail tallyingDetail,
            ArrayList<String> fileIds) {
        String[] paramsName = new String[] { "sessionId", "associateFlag", "trayNo", "cargoName",
                "cargoNumbers", "cargoWeight", "cargoVolums" };
        // Numeric cargo fields become text through concatenation. A null tallyingDetail throws
        // here, and because the caller's addParam sits outside its try, the exception reaches that
        // caller.
        String[] paramsValues = new String[] { SPUserUtil.getSessionId(),
                tallyingDetail.associateFlag, tallyingDetail.trayNo, tallyingDetail.cargoName,
                tallyingDetail.cargoNumbers + "", tallyingDetail.cargoWeight + "",
                tallyingDetail.cargoVolums + "" };
        return setParamJson(paramsName, paramsValues, fileIds);
    }

    public static void submitEstimateTime(UiHandler callbackHandler, String jobId,
            String estimateStartTime, String estimateTime) {
        // As in addTallyingDetail, only addNetTask is inside the try, so an
        // IllegalArgumentException or null task propagates to the caller.
        HttpTask task = createTask(Action.ESTIMATE_TIME, callbackHandler);
        String[] params = new String[] { "sessionId", "jobId", "estimateStartTime", "estimateTime" };
        String[] values = new String[] { SPUserUtil.getSessionId(), jobId, estimateStartTime,
                estimateTime };
        task.addParam(PARAMS_NAME, setParamJson(params, values));
        try {
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getPoster(UiHandler callbackHandler) {
        try {
            // Sends only the session.
            HttpTask task = createTask(Action.GET_POSTER, callbackHandler);
            task.addParam(PARAMS_NAME,
                    setParamJson(new String[] { "sessionId" }, new String[] { SPUserUtil.getSessionId() }));
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
  //-----------------------------------------------------//
  //*****************         星链接口            ********************//
  //-----------------------------------------------------//
    
    private static <T extends NetTaskStateListenner> HttpTask createTaskBarcode(ActionConfig.Action action,
			UiHandler callbackHandler ,String[] values) {
		// Same layout as createTaskToBarCode, but on RECEIPT_BARCODE_URL with the two query keys
		// driverid and jobid. The values are appended as they are, without URL encoding.
		HttpTask task = null;
		try {
			task = new HttpTask(context, action.getId());
			task.setTaskOutTime(DEFAULT_TIME_OUT);
			task.setResponsetype(1);
			Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
			Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
					UiHandler.class });
			// 参数req_id
			T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });
			task.setStateChangeListenner(t);
			task.setContentCharset("utf-8");
			
			NetUrl nUrl = new NetUrl();
			String url = RECEIPT_BARCODE_URL + action.getName() +"?";//url+接口名称+"?"
			String params[] =  {"driverid" , "jobid"};
			//values要和params个数一致 对应就行了
			//1.判断是否有参数
			//2.循环拼接参数与值
			if(values != null && values.length == params.length)
			{
				// Example: values {"d1","j9"} give <base><name>?driverid=d1&jobid=j9. With null,
				// or a length other than two, the URL ends in a bare '?'.
				for(int i = 0; i < params.length; i++)
				{
					if(i == (params.length - 1))// 最后一项 最后一项拼接的时候  后面不加& 及其 后面没有东西了
					{
						url = url + params[i] + "=" +values[i];
					}else
					{
						url = url + params[i] + "=" +values[i] + "&";
					}
				
				}
			}
			//3.以字符形式赋值Url
			nUrl.setUrl(url);
			task.setUrlConfig(nUrl);
			Logger.i("createHttpTask:actionName=" + url);
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return task;
	}
    
    /*
		条码获取商务回单字符串
			driverid
			jobid
     */
    public static void getReceiptBarcode(UiHandler callbackHandler,String jobid){
        try {
            // The driver id comes first to match the driverid, jobid order in createTaskBarcode.
            HttpTask task = createTaskBarcode(Action.GET_RETURN_BILL_BARCODE, callbackHandler, new String[]{SPUserUtil.getDriverId(),jobid});
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
    验证码接口
			billNo
			containerNo
			validateCode
     */
    public static void validateSignCode (UiHandler callbackHandler,String billNo,String containerNo,String validateCode){
        try {
            // The three values are added as separate named parameters on the task, not wrapped in
            // a params JSON, and no session id is sent.
            HttpTask task = createTaskToStarChain(Action.VALIDATE_SIGNCODE, callbackHandler);
            task.addParam("billNo", billNo);
            task.addParam("containerNo",containerNo);
            task.addParam("validateCode",validateCode);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
    	短信接口
			jobid
     */
    public static void sendDeliveryMessage (UiHandler callbackHandler,String jobid){
        try {
            // jobid is the only parameter, added directly to the task with no params JSON and no
            // session.
            HttpTask task = createTaskToStarChain(Action.SEND_DELIVERY_MESSAGE, callbackHandler);
            task.addParam("jobid", jobid);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    //-----------------------------------------------------//
    //*****************         接口拼接     ********************//
    //-----------------------------------------------------//
    private static <T extends NetTaskStateListenner> HttpTask createTaskToOutputQuery(ActionConfig.Action action,
                                                                         UiHandler callbackHandler, Map<String, String> params) {
        // Builds a query URL on Output_Query_URL from a map. It appends '?' when the URL has none,
        // or '&' when it has one but does not end with it, then each entry as key=value with the
        // value URL-encoded, joined by '&'. HashMap gives no fixed key order, so parameter order
        // may vary. Example: {driverId: "7"} gives <base><name>?driverId=7.
        HttpTask task = null;
        try {
            task = new HttpTask(context, action.getId());
            task.setTaskOutTime(DEFAULT_TIME_OUT);
            task.setResponsetype(1);
            Class<T> taskStateListennerCLass = (Class<T>) action.getCallbackCls();
            Constructor<T> constructor = taskStateListennerCLass.getConstructor(new Class[] { int.class,
                    UiHandler.class });
            // 参数req_id
            T t = constructor.newInstance(new Object[] { action.getId(), callbackHandler });

            task.setStateChangeListenner(t);
            task.setContentCharset("utf-8");
            final NetUrl nUrl = new NetUrl();
            String url = Output_Query_URL + action.getName();
            final StringBuilder sb = new StringBuilder();
            // With a null map the URL is just the base plus the action name, with no '?' added.
            if (null != params) {
                if (!url.contains("?")) {//根本不包含?
                    url += "?";
                } else if (!url.endsWith("?")) {//包含?且不符合?基本规范
                    url += "&";
                }
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        // A null value makes encode throw after "key=" has been appended, so the
                        // catch closes the pair with '&' and that key is sent with an empty value.
                        sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8")).append("&");
                    } catch (Exception e) {
                        sb.append("&");
                        e.printStackTrace();
                    }
                }
                //去掉最后一个&
                if (sb.lastIndexOf("&") == sb.length() - 1) {
                    // Drops the '&' left after the last pair, so "a=1&b=2&" becomes "a=1&b=2".
                    sb.deleteCharAt(sb.length() - 1);
                }

            }
            nUrl.setUrl(url + sb.toString());
            Logger.i("url=" + url + sb.toString());
            task.setUrlConfig(nUrl);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }


    /*
    获取司机信息：
		参数：
			driverId
     */
    public static void getDriverMessage (UiHandler callbackHandler,String driverId ){
        try {
            // driverId goes into the query string through createTaskToOutputQuery, URL-encoded; no
            // session id is sent.
            Map<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("driverId",driverId);
            HttpTask task = createTaskToOutputQuery(Action.GET_DRIVERMESSAGE, callbackHandler,paramMap);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     司机行车单统计
			参数：driverId
    */
    public static void getDriverReport (UiHandler callbackHandler,String driverId ){
        try {
            // Same single driverId query as getDriverMessage, sent to the GET_DRIVERREPORT action.
            Map<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("driverId",driverId);
            HttpTask task = createTaskToOutputQuery(Action.GET_DRIVERREPORT, callbackHandler,paramMap);
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
