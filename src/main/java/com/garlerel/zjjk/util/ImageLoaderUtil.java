/*
 * Sets up Universal Image Loader once and builds the display options used to fetch user head
 * images from the server. initImageLoader must run before any display call: it configures the
 * shared ImageLoader singleton with a disk cache under the person-icon path, then reads the server
 * host and port from an assets properties file into static fields. The display methods reject bad
 * input and turn a corner radius into one of three option sets. They then build the download URL
 * from those static fields and hand it to the loader.
 */
package com.garlerel.zjjk.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garlerel.zjjk.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ImageLoaderUtil {
    private static String serverIP; // 服务器地址
    /**
     * Port read by loadProperty. It stays 0 if the key is missing or its value does not parse as
     * an int.
     */
    private static int webPort; // 服务器端口

    /**
     * 初始化图片加载框架，包含一些配置内容
     * @param context
     */
    public static void initImageLoader(Context context) {
        File cacheDir = null;
        try {
            // The cache folder comes from FilePathUtil, which throws when no storage is available.
            cacheDir = new File(FilePathUtil.getPersonIconPath());
        } catch (Exception e) {
            // On failure the user sees the no-SD-card message and the method returns early, so
            // neither the loader nor the server address is set up.
            ToastUtil.showToast(context.getResources().getString(R.string.no_sd_card), Toast.LENGTH_LONG);
            e.printStackTrace();
            return;
        }
        // Images are decoded to at most 480x800 in memory. Three low-priority threads take tasks
        // LIFO, so the most recently requested image loads first. Network reads time out after 5 s
        // to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .memoryCacheExtraOptions(480, 800)
        .diskCacheExtraOptions(480, 800, null)
        .threadPoolSize(3)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
        .memoryCacheSize(2 * 1024 * 1024)
        .diskCacheSize(50 * 1024 * 1024)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .diskCacheFileCount(100)
        .diskCache(new UnlimitedDiscCache(cacheDir))
        .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
        .writeDebugLogs() // Remove for release app
        .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // 读取服务器地址和端口，用于拼接头像下载地址
        loadProperty(context);
    }

    /**
     * 从assets中的配置文件读取服务器地址和端口
     * @param context
     */
    private static void loadProperty(Context context) {
        InputStream is = null;
        String key;
        Properties props;
        try {
            is = context.getAssets().open("handlerConfig.properties");
            props = new Properties();
            props.load(is);
            // Keys are matched case-insensitively. Properties enumeration order is not fixed, so
            // the log line may print serverIP before it has been read.
            for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); ) {
                key = (String) e.nextElement();  // 属性名
                if ("serverAddress".equalsIgnoreCase(key)){
                    serverIP = props.getProperty(key);
                } else if ("webPort".equalsIgnoreCase(key)){
                    try {
                        // If the value does not parse, the exception is swallowed and webPort
                        // keeps its previous value.
                        webPort = Integer.parseInt(props.getProperty(key));
                        Logger.i("wrstest", "ImageLoader:ip=" + serverIP + ",port=" + webPort);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // The asset stream is closed on every path, including when open or load failed
            // partway.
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
     * Builds options for a circular image (radius 90) with the default head as placeholder for
     * loading, empty URI and failure, cached in both memory and disk.
     */
    public static DisplayImageOptions getCircleOptions() {
    	return new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_head_img) // resource or drawable
        .showImageForEmptyUri(R.drawable.default_head_img) // resource or drawable
        .showImageOnFail(R.drawable.default_head_img) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .resetViewBeforeLoading(true)
        .displayer(new FadeInBitmapDisplayer(100))
        .displayer(new RoundedBitmapDisplayer(90))
        .build();
    }
    
    /**
     * Builds square-cornered options with caller-chosen placeholders. The image fades in over 100
     * ms.
     */
    public static DisplayImageOptions getCommonOptions(int loadingImageRes, int emptyUriImageRes, int failImgRes) {
    	return new DisplayImageOptions.Builder()
        .showImageOnLoading(loadingImageRes) // resource or drawable
        .showImageForEmptyUri(emptyUriImageRes) // resource or drawable
        .showImageOnFail(failImgRes) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .resetViewBeforeLoading(true)
        .displayer(new FadeInBitmapDisplayer(100))
        .build();
    }
    
    /**
     * Builds rounded options with the given radius. Unlike the other two, it sets no loading
     * placeholder, so the view is blank while loading.
     */
    public static DisplayImageOptions getRoundedOptions(int roundedPixels) {
    	return new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_head_img) // resource or drawable
        .showImageOnFail(R.drawable.default_head_img) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .resetViewBeforeLoading(true)
        .displayer(new FadeInBitmapDisplayer(100))
        .displayer(new RoundedBitmapDisplayer(roundedPixels))
        .build();
    }
    
    /**
     * 获取头像下载URI
     * @param userId
     * @param fileName
     * @return
     */
    public static String getHeadDownloadUrl(int userId, String fileName) {
        // Depends on loadProperty having filled serverIP and webPort. For example, userId 42 and
        // fileName "42_1700" produce "...&freindUserID=42&fileName=42_1700".
        return "http://" + serverIP + ":" + webPort + "/servlet/getfreindphoto?userID=&fileType=" + "1" + "&freindUserID=" + userId + "&fileName=" + fileName;
    }
    
    /**
     * 从网络下载头像图片
     * @param roundedPixels 0表示直角，90表示圆形
     */
    @SuppressWarnings("deprecation")
	private static void getHeadImg(int userId, String fileName, ImageView iv, int roundedPixels) {
    	// A null view is only logged, so there is nothing to draw into.
    	if (iv == null) {
    		Logger.i("wrstest", "ImageLoaderUtil:iv is null");
    		return;
    	} else if (userId == 0 || TextUtils.isEmpty(fileName) || "null".equals(fileName)) {
    		// fileName通常是用户id + lastUpdateTime
			iv.setImageResource(R.drawable.default_head_img);
			Logger.i("wrstest", "ImageLoaderUtil:userId or fileName is illegal");
			return;
		}
    	DisplayImageOptions options; // 异步加载图片的一些配置信息
    	// A radius of 0 gives square corners, exactly 90 gives a circle, and any other value gives
    	// a rounded rectangle with that radius.
    	if (roundedPixels == 0)
    		options = ImageLoaderUtil.getCommonOptions(R.drawable.default_head_img, R.drawable.default_head_img, R.drawable.default_head_img);
    	else if (roundedPixels == 90)
    		options = ImageLoaderUtil.getCircleOptions();
    	else
    		options = ImageLoaderUtil.getRoundedOptions(roundedPixels);
    	String uri = getHeadDownloadUrl(userId, fileName);
    	// The load is asynchronous and uses the singleton configured in initImageLoader.
    	ImageLoader.getInstance().displayImage(uri, iv, options); // 通过ImageLoader来显示图片，uri为网络头像地址
    }
    
    /**
     * 显示圆角头像
     * @param userId 用户id
     * @param lastUpdateTime 头像的最后修改时间
     * @param iv 控件
     * @param roundedPixels 图片圆角的弧度，特别地，设为90时显示圆形
     */
    public static void displayRoundedHeadImg(int userId, long lastUpdateTime, ImageView iv, int roundedPixels) {
    	// The file name joins id and timestamp, for example 42 and 1700 give "42_1700", so a new
    	// timestamp gives a new URL and a new cache entry.
    	String fileName = userId + "_" + lastUpdateTime;
    	getHeadImg(userId, fileName, iv, roundedPixels);
    }
    
    /**
     * 显示圆形头像
     * 直接拿现成的文件名
     * @param userId
     * @param fileName
     * @param iv
     */
    public static void displayCircleHeadImg(int userId, String fileName, ImageView iv) {
    	// A fixed radius of 90 selects the circle options.
    	getHeadImg(userId, fileName, iv, 90);
    }

}
