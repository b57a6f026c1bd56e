/*
 * Checks a remote XML description of the newest app build against the installed versionCode and,
 * once the user confirms, downloads the package and hands it to the system installer. check stores
 * the activity and the manual flag, then runs checkInfo on a worker thread. checkInfo parses the
 * XML into an UpdatePackage and always posts it, or null, to infoHandler. infoHandler compares
 * versions and opens showDialog, whose confirm button starts DownLoadFileThread; that thread
 * reports Start, Progress, End or Fail to downloadHandler, so dialogs and toasts are only touched
 * on the handler's thread. check must run first, because act and appContext are set only there.
 */
package com.garlerel.zjjk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VersionCheck {
    private String TAG=VersionCheck.class.getSimpleName();
    
    /**
     * Static, so it is shared by every instance: each later message replaces the text of this one
     * toast instead of queuing a new toast.
     */
    private static Toast toast=null;
    private Activity act;
    private Context appContext;
    
    /**
     * Negative codes identify download events for downloadHandler; infoHandler never reads
     * msg.what.
     */
    private static final int Progress=-2;
    private static final int Fail=-1;
    private static final int End=-3;//下载完成
    private static final int Start=-4;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * When true, the "no update info" and "already latest" outcomes show a toast; an automatic
     * check stays silent in those cases.
     */
    boolean isManualCheck=false;
    
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * VersionCheck; that thread must have one, normally the main thread.
     */
    Handler downloadHandler=new Handler(){
        public void handleMessage(Message msg) {
        	// Building or showing a dialog needs a live activity window, so messages that arrive
        	// after the activity starts finishing are dropped.
        	if(act==null ||act.isFinishing()) return;
            switch (msg.what) {
            case Start:
            	try{
            		mProgressDialog = new ProgressDialog(act);
            		mProgressDialog.setTitle("正在下载新版本,请勿关闭...");
            		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            		mProgressDialog.setMax(100);
            		// Resets progress to 0 by adding the negative of the current value. The
            		// maximum is 100 because Progress messages carry a percentage; the file size
            		// sent in Start's arg1 is not used here.
            		mProgressDialog.incrementProgressBy(-mProgressDialog.getProgress());
            		mProgressDialog.show();
            	}catch(Exception ex){}
            	return;
            case End://下载结束
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                	mProgressDialog.dismiss();
                }
                // The downloaded or already present file goes straight to the installer.
                if (msg.obj != null){
                	openFile((File) msg.obj);
                }
                break;
            case Fail:
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                	mProgressDialog.dismiss();
                }
                showTextToast(appContext, (msg.obj.toString() != null ? msg.obj.toString() : "下载失败!"));
                break;
            // arg1 holds the percentage computed in downloadFile, from 0 to 100.
            case Progress:
            	if (mProgressDialog != null && mProgressDialog.isShowing())
            	{
            		mProgressDialog.setProgress(Integer.valueOf(msg.arg1));
            	}
            	break;
            }
        }
    };

    /**
     * Asks the system to view the file as an Android package archive, which opens the installer.
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an Activity.
     */
    private void openFile(File f) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        appContext.startActivity(intent);
   }

    
    /**
     * Runs downloadFile off the calling thread; all results come back only through the handler it
     * was given.
     */
    class DownLoadFileThread extends Thread {
        Context mContext = null;
        Handler handler = null;
        String destURL = null;
        
        public DownLoadFileThread(Context context, String url, Handler msgHandler) {
            mContext = context;
            handler = msgHandler;
            destURL = url;
        }
        
        public void run() {
            downloadFile(mContext, destURL, handler);
        }
    }
    
    /**
     * Each early exit posts exactly one Fail message with its own text. The checks run in this
     * order: response code, content length, storage directory, free space, then an already
     * complete file. Only after all of them does streaming begin.
     */
    private void downloadFile(Context mContext, String destURL, Handler handler) {
        if (mContext == null || destURL == null || handler == null)
            return;
        HttpURLConnection httpconn = null;
        FileOutputStream fos = null;
        try {
            httpconn = (HttpURLConnection) new URL(destURL).openConnection();
            httpconn.connect();
            int responseCode = httpconn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Message msg = handler.obtainMessage();
                msg.what = Fail;
                msg.obj = "文件下载失败！";
                msg.sendToTarget();
                return;
            }
            Log.w(TAG, "download file ! http_ok");
            int filesize = httpconn.getContentLength();
            // getContentLength returns -1 when the server sends no length, so such responses are
            // treated as failures; both the free-space check and the percentage need a real size.
            if(filesize<=0){
            	Message msg = handler.obtainMessage();
                msg.what = Fail;
                msg.obj = "下载失败！";
                msg.sendToTarget();
                return;
            }
            
            String rootPath = this.getRootPath(mContext);
            if (rootPath == null || "".equals(rootPath)) {
                Message msg = handler.obtainMessage();
                msg.what = Fail;
                msg.obj = "拾取不到磁盘目录！";
                msg.sendToTarget();
                return;
            }
            File savePath = new File(rootPath);
            if (!savePath.exists()) {
                savePath.mkdirs();
            }
            // Compares the announced size in bytes with the free bytes reported for the storage
            // directory.
            if(filesize>freeSpaceOnPath(rootPath)){
            	 Message msg = handler.obtainMessage();
                 msg.what = Fail;
                 msg.obj = "磁盘空间不足！";
                 msg.sendToTarget();
                 return;
            }
            // The last path segment of the URL becomes the local name. For example,
            // ".../app/v2.apk" gives "v2.apk", and any query string after that segment is kept in
            // the name.
            String fileName = destURL.substring(destURL.lastIndexOf('/') + 1);
            Log.i(TAG, "apk name=" + fileName);
            File newFile = new File(savePath, fileName);
            // a file of another size is what an interrupted download left: it is fetched again
            if(newFile.exists() && newFile.length()==filesize){
            	Message msg = handler.obtainMessage();
                msg.what = End;
                msg.obj = newFile;
                msg.sendToTarget();
            	return;
            }
            BufferedInputStream bis=new BufferedInputStream(httpconn.getInputStream());
            fos = new FileOutputStream(newFile);
            int size  = 0;
            int downloadCount=0;
            byte[] cache=new byte[1024];
            // Start is sent only once the output file is open, so the progress dialog appears only
            // when data is about to flow.
            Message msgStart=handler.obtainMessage();
            msgStart.what=Start;
            msgStart.arg1=filesize;
            msgStart.sendToTarget();
            // One Progress message is posted for every chunk read, at most 1024 bytes each.
            while((size = bis.read(cache))!=-1){
                fos.write(cache,0,size);
                downloadCount+=size;
                Message msg = handler.obtainMessage();
                msg.what=Progress;
                // The multiplication is done in long so that byte counts over about 21 MB don't
                // overflow before dividing. For example, 30,000,000 of 60,000,000 bytes gives
                // 3,000,000,000 / 60,000,000 = 50.
                msg.arg1=(int)(((long)downloadCount*100)/filesize);
                msg.sendToTarget();
            }
            fos.flush();
            
            Message msgEnd = handler.obtainMessage();
            msgEnd.what = End;
            msgEnd.obj = newFile;
            msgEnd.sendToTarget();
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = Fail;
            msg.obj = "下载失败！";
            msg.sendToTarget();
        } finally{
            try{
                if(fos!=null)
                     fos.close();
                if(httpconn!=null)
                     httpconn.disconnect();
            }catch(Exception ex2){
                ex2.printStackTrace();
            }
            
        }
    }
   
    /**
     * Holds the values parsed by checkInfo. The -1 defaults are replaced only when every tag
     * parses; otherwise no package is posted at all.
     */
    class UpdatePackage {
        int versionCode = -1;
        int forceUpgrade = -1;
        String title;
        String versionName = null;
        String http_URL = null;
        String content = null;
    }
    
    /**
     * Both buttons share one listener. Confirm starts the download with the application context,
     * so the download does not hold the activity. Postpone closes the dialog, and when
     * forceUpgrade is 1 it also ends the process, so an outdated build cannot keep running.
     */
    private void showDialog(final UpdatePackage pack){
        DialogInterface.OnClickListener listenner=new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    new DownLoadFileThread(appContext, pack.http_URL, downloadHandler).start();
                } else if(whichButton==DialogInterface.BUTTON_NEGATIVE){
                    dialog.dismiss();
                    if(pack.forceUpgrade==1){
                        System.exit(0);
                    }
                }
            }
        };
        try{
            AlertDialog msgDialog = new AlertDialog.Builder(act).create();
            msgDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认升级", listenner);
            msgDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "稍后升级", listenner);
            if(pack.title!=null) msgDialog.setTitle(pack.title);
            else msgDialog.setTitle("发现新版本,确认是否更新？");
            StringBuilder sb=new StringBuilder();
            if(pack.versionName!=null){
                sb.append(pack.versionName+"\n");
            }
            if(pack.content!=null){
                sb.append(pack.content);
            }
            if(sb.toString()!=null){
                msgDialog.setMessage(sb.toString());
            }
            // The dialog cannot be dismissed by touching outside or by back, and the key listener
            // consumes every key, so only the two buttons can close it.
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.setCancelable(false);
            msgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            msgDialog.show();
        }catch(Exception ex){}
    }
    
    /**
     * Overrides dispatchMessage instead of handleMessage, so every message sent to it lands here.
     * A null obj means the check failed at some step.
     */
    Handler infoHandler = new Handler() {
        public void dispatchMessage(Message msg) {
        	if(act==null ||act.isFinishing()) return;
            if(msg.obj==null){
                if(isManualCheck) showTextToast(appContext, "检测不到更新信息！");
            }else{
                UpdatePackage pack=(UpdatePackage) msg.obj;
                // getVerCode returns -1 when the installed package can't be read, so any remote
                // code of 0 or more then counts as newer. Example: remote 12 against installed 11
                // shows the dialog; 11 against 11 only toasts on a manual check.
                if(pack.versionCode>getVerCode(appContext)){
                    showDialog(pack);
                }else{
                    if(isManualCheck)showTextToast(appContext, "当前已经是最新版本！");
                }
            }
        }
    };
    
    /**
     * Runs on a worker thread. An early return still passes through the finally block, so a
     * non-200 response or an empty document posts a null package.
     */
    private void checkInfo(String destUrl, Handler handler) {
        HttpURLConnection httpConnection = null;
        InputStream in = null;
        UpdatePackage pack=null;
        try {
            Log.i(TAG, "destUrl=" + destUrl);
            httpConnection = (HttpURLConnection) new URL(destUrl).openConnection();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = httpConnection.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory
            .newInstance();
            // keep external entities of the downloaded XML from being resolved
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            Document dom = factory.newDocumentBuilder().parse(in);
            Element root = dom.getDocumentElement();
            if (root == null) {
                return;
            }
            // Each value comes from the first element with that tag anywhere in the document. A
            // missing tag, an empty element or a non-numeric code or force value throws, and the
            // catch turns that into a null package.
            Element code = (Element) root.getElementsByTagName("code")
            .item(0);
            Element code_name = (Element) root.getElementsByTagName(
                    "code_name").item(0);
            Element http_URL = (Element) root.getElementsByTagName("download_url")
            .item(0);
            Element title = (Element) root.getElementsByTagName("title").item(0);
            Element content = (Element) root.getElementsByTagName("upgrade_content")
            .item(0);
            Element forceUpgrade = (Element) root.getElementsByTagName("force").item(0);
            
            pack=new UpdatePackage();
            pack.versionCode=Integer.parseInt(code.getFirstChild().getNodeValue());
            pack.versionName=code_name.getFirstChild().getNodeValue();
            pack.http_URL=http_URL.getFirstChild().getNodeValue();
            pack.title=title.getFirstChild().getNodeValue();
            pack.content=content.getFirstChild().getNodeValue();
            pack.forceUpgrade=Integer.parseInt(forceUpgrade.getFirstChild().getNodeValue());
            Log.i(TAG,pack.versionCode+"\n"+pack.versionName+"\n"+pack.http_URL+"\n"+pack.title+"\n"+pack.content+"\n"+pack.forceUpgrade);
        } catch (Exception ex) {
            ex.printStackTrace();
            pack=null;
        }finally{
            try{
                if (in != null) in.close();
                if (httpConnection != null) httpConnection.disconnect();
            }catch(Exception ex2){
                ex2.printStackTrace();
            }
            // Posting from finally guarantees exactly one result message per check, whether it
            // succeeded or failed.
            Message msg = handler.obtainMessage();
            msg.obj = pack;
            msg.sendToTarget();
        }
    }
    
    /**
     * Returns silently on null input. The fields are set before the thread starts, so infoHandler
     * sees the current activity and flag; each call overwrites them.
     */
    public void check(Activity act,final String destUrl,boolean isManualCheck){
    	if(act==null || destUrl==null) return;
    	this.isManualCheck=isManualCheck;
    	this.act=act;
    	appContext=act.getApplicationContext();
    	new Thread(new Runnable(){
        	@Override
        	public void run(){
        		checkInfo(destUrl, infoHandler);
        	}
        }).start();
    }
    
    /**
     * The toast is created from the first context it is given and then reused for every message,
     * with only its text changing.
     */
    private static void showTextToast(Context context, String msg) {
        if(context!=null) {
            if (toast == null) {
                toast = Toast.makeText(context, msg,2000);
                toast.setText(msg);
            } else {
                toast.setText(msg);
            }
            toast.show();
       }
    }
    
    /**
     * Falls back to -1 if the package lookup throws.
     */
    private int getVerCode(Context mContext) {
        int verCode = -1;
        try {
            verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return verCode;
    }
    
    /**
     * Free space is available blocks times block size, computed in double so the product of two
     * ints doesn't overflow before the final conversion.
     */
    private static int freeSpaceOnPath(String path) {
        StatFs stat = new StatFs(path);
        double freeBytes = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize());
        return (int) freeBytes;
    }
    
    /**
     * Uses the app's external files directory when external storage is mounted, then the cache
     * directory, then a private "update" directory. It returns null only when the context is null
     * or every lookup gives null.
     */
    private String getRootPath(Context context) {
        if (context != null) {
            File rootDir = null;
            boolean externalStorageMounted = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (externalStorageMounted) {
                rootDir = context.getExternalFilesDir(null);
            }
            if (rootDir == null) {
                rootDir = context.getCacheDir();
                if (rootDir == null) {
                    rootDir = context.getDir("update", Context.MODE_PRIVATE);
                }
            }
            return (rootDir != null ? rootDir.getAbsolutePath() : null);
        }
        return null;
    }
}
