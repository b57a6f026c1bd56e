/*
 * Home-screen fragment: a three-page banner that turns by itself, with dot indicators, tiles that
 * open other screens, and unread badges for two request caches. onCreateView builds the callback
 * handler, the views, the listeners and the data, then registers with EventBus; onDestroyView
 * unregisters. The banner starts with three local drawables. getPoster asks for posters through
 * defaultCallbackHandler, and onFinishedSucceed puts image-loaded views in place of the
 * placeholders and resets the adapter. While the fragment is resumed, viewHandler moves to the
 * next page every AD_CHANGED_TIME ms, and AdPageChangeListener keeps curAdIndex and the dots in
 * step with manual swipes.
 */
package com.garlerel.zjjk.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.eventbus.EventBus;
import com.garlerel.eventbus.Subscriber;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.PosterInfo;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.VersionCheck;

import java.util.ArrayList;
import java.util.List;

public class Frag_Home extends Frag_Base {
    private LinearLayout gcglLL, wdczLL, jjcLL, wdrwLL, jyjlLL, wdjzbLL, dotsLL;
    private TextView oilCachesCountTV, jobCachesCountTV;

    private View rootView;
    /**
     * Delay in milliseconds between automatic banner pages.
     */
    private final int AD_CHANGED_TIME = 5000;

    private ViewPager topVP;
    /**
     * One page view per dot; poster replacement swaps entries in place, so the size stays at
     * three.
     */
    private List<View> adViewList;
    private ImageView[] dotIVs;// 底部的导航圆点
    /**
     * Page that the next viewHandler tick will show; swipes overwrite it.
     */
    private int curAdIndex;// 当前正在显示的广告索引


    private List<PosterInfo> posterInfoList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public Frag_Home() {
        // The image loader is taken once here; display options are built later, on each successful
        // poster response.
        imageLoader = ImageLoader.getInstance();
        posterInfoList = new ArrayList<PosterInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_home, null);
        // Must come before initData, since getPoster passes defaultCallbackHandler, which is null
        // until this runs.
        initHttpCallbackHandler();
        initView();
        initMonior();
        initData();
        // Paired with unregister in onDestroyView; the @Subscriber methods below receive tagged
        // events.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initView() {
        gcglLL = (LinearLayout) rootView.findViewById(R.id.gcglLL);
        wdczLL = (LinearLayout) rootView.findViewById(R.id.wdczLL);
        jjcLL = (LinearLayout) rootView.findViewById(R.id.jjcLL);
        wdrwLL = (LinearLayout) rootView.findViewById(R.id.wdrwLL);
        jyjlLL = (LinearLayout) rootView.findViewById(R.id.jyjlLL);
        wdjzbLL = (LinearLayout) rootView.findViewById(R.id.wdjzbLL);
        dotsLL = (LinearLayout) rootView.findViewById(R.id.dotsLL);
        topVP = (ViewPager) rootView.findViewById(R.id.topVP);

        oilCachesCountTV = (TextView) rootView.findViewById(R.id.oilCachesCountTV);
        jobCachesCountTV = (TextView) rootView.findViewById(R.id.jobCachesCountTV);

        rootView.findViewById(R.id.txt_buy_accessories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName="指尖商城";
                String packageName="com.renjian.jikashop";
                String activityName="com.garlerel.fingershop.LoginActivity";
                // Launches another installed app by its explicit package and activity names.
                OpenApp(appName, "http://www.baidu.com", packageName,activityName);
            }
        });
        rootView.findViewById(R.id.txt_financing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry is not active yet and only shows a short toast.
                message();
            }
        });
        rootView.findViewById(R.id.txt_financial_transactions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message();
            }
        });

        rootView.findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent2act(Act_AllApply.class);
            }
        });
    }

    private void initMonior() {
        // One listener serves all six tiles and picks a screen by view id.
        ClickListener clickListener = new ClickListener();
        jjcLL.setOnClickListener(clickListener);
        wdrwLL.setOnClickListener(clickListener);
        jyjlLL.setOnClickListener(clickListener);
        wdjzbLL.setOnClickListener(clickListener);
        wdczLL.setOnClickListener(clickListener);
        gcglLL.setOnClickListener(clickListener);

        // Keeps the dots and curAdIndex in step when the user swipes.
        topVP.setOnPageChangeListener(new AdPageChangeListener());
    }

    private void initData() {
        getPoster();
        // Dots are created before the pager gets an adapter, so dotIVs exists before any page
        // change or viewHandler tick reads it.
        initCirclePoint();
        adViewList = new ArrayList<View>();
        // Three local images, matching the three dots built in initCirclePoint.
        int[] bannerResIds = {R.drawable.banner1, R.drawable.banner, R.drawable.banner3};
        for (int i = 0; i < 3; i++) {
            ImageView img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageResource(bannerResIds[i]);
            adViewList.add(img);
        }
        // 轮播图、广告
        AdPageAdapter adapter = new AdPageAdapter(adViewList);
        topVP.setAdapter(adapter);

        updateJobCachesCount(); // 更新工单缓存中的未读信息
        updateOilCachesCount(); // 更新加油缓存中的未读信息
    }

    // 更新工单缓存中的未读信息
    private void updateJobCachesCount() {
        // Badge rule: 0 or less hides the badge, 1 to 99 shows the number, and anything above 99
        // shows "99+", so 150 shows as "99+".
        int unreadCount = RequestCacheTable.getJobRequestCachesCount();
        if (unreadCount > 0) {
            if (unreadCount > 99) {
                jobCachesCountTV.setText("99+");
            } else {
                jobCachesCountTV.setText(unreadCount + "");
            }
            jobCachesCountTV.setVisibility(View.VISIBLE);
        } else {
            jobCachesCountTV.setVisibility(View.GONE);
        }
    }
    /**
     * The intent names an exact component with ACTION_VIEW and carries the user's enterpriseId and
     * userName. If startActivity throws, for example because the app is not installed, a short
     * toast names the app instead.
     */
    private void OpenApp(String appName, String appUrl,String packageName,String activityName ) {
        try {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(packageName,activityName);
            intent.setComponent(comp);
            intent.putExtra("enterpriseId", SPUserUtil.getEnterpriseId());
            intent.putExtra("userName", SPUserUtil.getUserName());
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "您尚未安装" + appName, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Confirmation dialog: the positive button opens appUrl with ACTION_VIEW, and the negative
     * button only dismisses it.
     */
    private void dialog(String appName, final String appUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("您尚未安装" + appName + "，是否下载安装");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                startActivity(viewIntent);
            }
        });

        builder.create().show();
    }
    private void message() {
        Toast.makeText(getContext(), "系统正在建设中...", Toast.LENGTH_SHORT).show();
    }

    @Subscriber(tag = "UPDATE_JOB_REQUEST_CACHE")
    private void receiveJobRequestCachesChanged(boolean event) {
        updateJobCachesCount();
    }

    /**
     * 更新加油缓存中的未读信息
     */
    private void updateOilCachesCount() {
        // Same capping as the job badge: 0 hides it, 1 to 99 shows the number, and above 99 shows
        // "99+".
        int unreadCount = RequestCacheTable.getAddOilRequestCachesCount();
        if (unreadCount > 0) {
            if (unreadCount > 99) {
                oilCachesCountTV.setText("99+");
            } else {
                oilCachesCountTV.setText(unreadCount + "");
            }
            oilCachesCountTV.setVisibility(View.VISIBLE);
        } else {
            oilCachesCountTV.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "UPDATE_OIL_REQUEST_CACHE")
    private void receiveOilRequestCachesChanged(boolean event) {
        updateOilCachesCount();
    }

    /**
     * 功能:初始化轮播图圆点<br>
     */
    private void initCirclePoint() {
        // Three dots, one per banner page, with the first one selected.
        dotIVs = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            ImageView dotIV = new ImageView(getActivity());
            // Each dot is an 8dp square with a 5dp left margin, converted to pixels by
            // DisplayUtil.dip2px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(8), DisplayUtil.dip2px(8));
            params.setMargins(DisplayUtil.dip2px(5), 0, 0, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            dotIV.setLayoutParams(params);
            dotIVs[i] = dotIV;
            if (i == 0) {// 默认选中第一张图片
                dotIVs[i].setBackgroundResource(R.drawable.zjjk_dot_select);
            } else {
                dotIVs[i].setBackgroundResource(R.drawable.zjjk_dot);
            }
            dotsLL.addView(dotIVs[i]);
        }
    }

    /**
     * 功能:跳转到指定页面<br>
     *
     * @param cls
     */
    private void intent2act(Class<?> cls) {
        // Unlike intent2Page, this leaves the host activity running, so Back returns here.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Posters are requested on every resume as well as during onCreateView.
        getPoster();
        // Starts the banner turning at once; onPause removes all pending messages, so it stops
        // while paused and picks up from curAdIndex on the next resume.
        viewHandler.sendEmptyMessage(0);
        // Message 1 is the only one updateVersionHandler acts on, so this runs a version check on
        // every resume.
        updateVersionHandler.sendEmptyMessage(1);
        super.onResume();
    }

    @Override
    public void onPause() {
        viewHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending banner ticks so none fire on views that no longer exist.
        if (viewHandler != null) {
            viewHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Each tick shows curAdIndex, moves it forward and posts itself again after AD_CHANGED_TIME.
     * With three dots, index 2 shows the last page and becomes 3; on the next tick 3 is above 2,
     * so it resets to 0 and the first page shows again.
     */
    private final Handler viewHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 广告切换到了最后一张，则切回第一张
            if (curAdIndex > dotIVs.length - 1) {
                curAdIndex = 0;
            }
            topVP.setCurrentItem(curAdIndex);
            curAdIndex++;
            sendEmptyMessageDelayed(0, AD_CHANGED_TIME);
        }
    };

    public void getPoster() {
        // This is the only request the fragment sends through defaultCallbackHandler, so every
        // success callback carries the poster list.
        RequestHttp.getPoster(defaultCallbackHandler);
    }

    @Override
    public void onFinishedSucceed(int what, Object msgObj) {
        super.onFinishedSucceed(what, msgObj);
        if (msgObj != null) {
            // Unchecked cast to the poster list.
            posterInfoList = (List<PosterInfo>) msgObj;
            // If a URL is empty or fails to load, the login background shows instead.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.zjjk_login_bg)
                    .showImageOnFail(R.drawable.zjjk_login_bg).displayer(new RoundedBitmapDisplayer(0))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();


            // Posters beyond the placeholders (one per dot) are left out.
            for (int i = 0; i < posterInfoList.size() && i < adViewList.size(); i++) {
                // Each poster fills the slot with the same index; with two posters, slots 0 and 1
                // are replaced and slot 2 keeps its local drawable.
                ImageView img = new ImageView(getActivity());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(R.drawable.zjjk_login_bg);
                // An empty URL keeps the placeholder drawable; picUrl must not be null.
                if (posterInfoList.get(i).picUrl.length() > 0) {
                    imageLoader.displayImage(posterInfoList.get(i).picUrl, img, options);
                }
                // Removing and then inserting at the same index keeps the list size and the order
                // of the other pages.
                adViewList.remove(i);
                adViewList.add(i, img);
            }
        }
        // 轮播图、广告
        AdPageAdapter adapter = new AdPageAdapter(adViewList);
        // A fresh adapter makes the pager rebuild every page from the updated list.
        topVP.setAdapter(adapter);

    }

    /**
     * The pages are the views themselves, so a page object and its view are the same instance.
     */
    private final class AdPageAdapter extends PagerAdapter {
        /**
         * 轮播的view数据
         **/
        private List<View> data;

        /**
         * 实例化一个适配器
         **/
        public AdPageAdapter(List<View> data) {
            this.data = data;
        }

        /**
         * 销毁一个view，实际就是把view从ViewPager中移除即可
         **/
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(data.get(position));
        }

        /**
         * 获取实例化对象的个数<br>
         *
         * @return
         */
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return data == null ? 0 : data.size();
        }

        /**
         * 实例化一个对象，将对象添加到ViewPager中
         **/
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(adViewList.get(position), 0);
            // Returning the view itself lets isViewFromObject match pages by identity.
            return adViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // After a swipe to page p, the next tick shows p again and then continues from p + 1.
            curAdIndex = position;
            // The selected dot is highlighted and every other dot is set back to the plain
            // drawable.
            for (int i = 0; i < dotIVs.length; i++) {
                dotIVs[position].setBackgroundResource(R.drawable.zjjk_dot_select);
                if (position != i) {
                    dotIVs[i].setBackgroundResource(R.drawable.zjjk_dot);
                }
            }
        }
    }

    /**
     * 功能:主页面功能入口点击监听器<br>
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any unknown view id is ignored.
            switch (v.getId()) {
                case R.id.jjcLL:
                    intent2act(Act_Transitions.class);
                    break;
                case R.id.wdrwLL:// 我的任务
                    intent2act(FragmentAct_MyTask.class);
                    break;
                case R.id.jyjlLL:// 加油记录
                    intent2act(Act_Gasoline.class);
                    break;
                case R.id.wdjzbLL:
                    intent2act(Act_Note.class);
                    break;
                case R.id.gcglLL:
                    intent2act(Act_DotList.class);
                    break;
                case R.id.wdczLL:
                    // This tile is not active yet and only shows the same short toast as the
                    // inactive banner entries.
                    message();
                    break;
                default:
                    break;
            }
        }
    }

    private final Handler updateVersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Runs a version check using the URL that RequestHttp supplies for this.
                    new VersionCheck().check(getActivity(), RequestHttp.getVersionCheckUrl(), false);
                    break;
            }
        }
    };

    /**
     * Empty override, so poster loads show no loading dialog; the dismiss in the base success and
     * error hooks then has nothing to close.
     */
    @Override
    protected void onRequestStarted(int functionId) {

    }

}
