/*
 * Shows a swiping banner of advert pages with optional indicator dots, and can roll through the
 * pages on its own. setData builds one page view and one dot per AdvertwareModel, installs the
 * adapter and page listener, and starts a background roll thread. That thread posts page indexes
 * to a Handler on the main thread, which moves the ViewPager. onPageSelected then writes the shown
 * page back into the shared counter and marks its dot. The roll pauses while the touch handler
 * clears rollAllowed, ends when the view is detached or setData runs again, and restarts on
 * reattach.
 */
package com.garlerel.zjjk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.AdvertwareModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义combinationview
 * 底层布局1、定义了提示要渲染的layout  2、定义好了提示layout的viewgroup
 *
 * 使用方法：
 * setData()来控制具体显示详情
 *  参数isRun控制是否要轮播
 *  参数isPointOut控制是否要显示指示点
 *  参数myclick为自定义点击事件
 */
public class CostumPosterView extends RelativeLayout implements
        View.OnTouchListener {
    private ViewPager mViewPager;
    /**
     * Shared between the roll thread, which reads and steps it, and onPageSelected on the main
     * thread, which sets it; hence atomic.
     */
    private AtomicInteger mRollIndex = new AtomicInteger(0);
    /**
     * Cleared on touch down or move and set again on touch up, so the roll does not move the page
     * under a finger.
     */
    private volatile boolean rollAllowed = true;
    private ViewGroup showPointLayout;
    private Context context;
    private List<ImageView> pointViewGroup;
    private List<View> viewPagerGroup;

    /**
     * Together with timeafter and isMove this tells a tap from a swipe: up must come within time
     * ms of down with no move in between.
     */
    private long timebefore;
    private long timeafter;
    private boolean isMove;
    /**
     * 300 ms is the longest press still taken as a tap.
     */
    private long time = 300;

    /**
     * Volatile because the roll thread reads it while setData writes it on the main thread.
     */
    private volatile boolean isRun = true;
    /**
     * The roll thread running now; a thread that is no longer this one ends.
     */
    private volatile Thread rollThread;
    private boolean isPointOut = true;
    /**
     * Seconds between roll steps; the sleep multiplies by 1000, so 2 gives 2000 ms.
     */
    private int sleepTime = 2;

    private List<AdvertwareModel> advertwareModelList;

    private MyPosterOnClick listener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the page index picked by the roll thread.
            mViewPager.setCurrentItem(msg.arg1);
        }
    };

    public CostumPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with attachToRoot true, so posterview_main becomes this layout's child and the
        // lookups below find its views.
        LayoutInflater.from(context).inflate(R.layout.posterview_main, this,
                true);
        mViewPager = (ViewPager) findViewById(R.id.posterview);
        showPointLayout = (ViewGroup) findViewById(R.id.showPointLayout);
        pointViewGroup = new ArrayList<ImageView>();
        viewPagerGroup = new ArrayList<View>();

    }

    /**
     * A null list returns before any state changes, so the old pages stay. Every non-null call
     * rebuilds the pages and dots and starts a roll thread in place of the one before.
     */
    public void setData(List<AdvertwareModel> list, boolean isPointOut, boolean isRun, MyPosterOnClick myclick) {
        if (list != null) {
            this.isPointOut = isPointOut;
            this.isRun = isRun;
            this.listener = myclick;
            advertwareModelList = list;

            // Old dots and pages are removed so a new call replaces the list instead of adding to
            // it.
            showPointLayout.removeAllViews();
            // Each dot is 20 by 20 pixels, with 5 pixels of margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(5, 0, 5, 0);

            pointViewGroup.clear();
            viewPagerGroup.clear();


            if (!isPointOut&&showPointLayout!=null) {
                showPointLayout.setVisibility(GONE);
            }
            for (int i = 0; i < advertwareModelList.size(); i++) {
                if (isPointOut) {
                    ImageView imageview = new ImageView(context);
                    // Dot 0 starts selected to match the first page the ViewPager shows.
                    if (i == 0) {
                        imageview.setImageResource(R.drawable.zjjk_dot_select);
                    } else {
                        imageview.setImageResource(R.drawable.checkbox_unchecked);
                    }

                    pointViewGroup.add(imageview);
                    imageview.setLayoutParams(params);
                    showPointLayout.addView(imageview);
                }

                View view = View.inflate(context, R.layout.poster_imageview, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                TextView title = (TextView) view.findViewById(R.id.txt_title);
                TextView content = (TextView) view.findViewById(R.id.txt_content);

                // Click handlers exist only with a listener; num holds this pass's i, so each page
                // reports its own index.
                if (myclick != null) {
                    final int num = i;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myclick.onMyclick(num);
                        }
                    });

                    // Returning true consumes the long press, and nothing else happens.
                    view.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                }

                AdvertwareModel advert = advertwareModelList.get(i);
                // The same drawable shows while loading and when the image fails.
                Glide.with(context).load(advert.imgUrl)
                        .placeholder(R.drawable.take_pic).error(R.drawable.take_pic).into(imageView);
                title.setText(advert.title);
                content.setText(advert.content);
                viewPagerGroup.add(view);
            }
        }else{
            return;
        }

        mViewPager.setOnPageChangeListener(new PageChangeListener());
        // A new adapter on every call makes the ViewPager read the rebuilt page list.
        mViewPager.setAdapter(new CostumPageAdapter());
        // Storing the new thread in rollThread makes any earlier roll thread fail its loop check
        // and end.
        startPageRoll();
    }

    /*
     * 对触点进行详解
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rollAllowed = false;
                isMove = false;
                timebefore = System.currentTimeMillis();
                timeafter = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                rollAllowed = true;
                timeafter = System.currentTimeMillis();

                // Example: down at 1000 ms and up at 1200 ms with no move gives 200 < 300, so the
                // current page is reported; a move, or 300 ms or more, reports nothing.
                if (timeafter - timebefore < time) {
                    if (!isMove) {
                        listener.onMyclick(mViewPager.getCurrentItem());
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                rollAllowed = false;
                isMove = true;
                break;
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }

    /*
     * 自动轮播：到最后一页后反向滚动，回到第一页后再正向滚动
     */
    private void startPageRoll() {
        // The thread runs while isRun is true and it is the current roll thread (a detach or the
        // next setData ends it). It sends the counter's value and then steps it
        // forward or back, turning round at the last index and at 0.
        rollThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean countingUp = true;
                // Only isRun and the thread's identity end the loop; an interrupted sleep is
                // logged and the loop goes on.
                while (isRun && rollThread == Thread.currentThread()) {
                    if (rollAllowed) {
                        Message msg = handler.obtainMessage();
                        if (countingUp) {
                            if (mRollIndex.get() == (viewPagerGroup.size() - 1)) {
                                // getAndIncrement sends the value held before the step, so the
                                // last index is still sent once before the direction flips.
                                msg.arg1 = mRollIndex.getAndIncrement();
                                countingUp = false;
                            } else {
                                msg.arg1 = mRollIndex.getAndIncrement();
                            }
                        } else {
                            if (mRollIndex.get() == 0) {
                                msg.arg1 = mRollIndex.getAndDecrement();
                                countingUp = true;
                            } else {
                                msg.arg1 = mRollIndex.getAndDecrement();
                            }
                        }
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(sleepTime * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        rollThread.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The roll stopped by a detach goes on when the view is shown again.
        if (isRun && rollThread == null && !viewPagerGroup.isEmpty()) {
            startPageRoll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field is enough to stop the thread, since its loop finds it is no longer
        // the current roll thread at its next check.
        rollThread = null;
    }

    /**
     * Hands out the prebuilt views from viewPagerGroup instead of creating pages, so each position
     * maps to one fixed view object.
     */
    class CostumPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public int getCount() {
            return viewPagerGroup != null ? viewPagerGroup.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewPagerGroup.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewPagerGroup.get(position));
            return viewPagerGroup.get(position);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The counter is taken from the pager whether the page came from the roll or a swipe,
            // so the next roll step starts from the page shown.
            mRollIndex.set(mViewPager.getCurrentItem());
            // Only the dot at position gets the selected drawable; every other dot gets the
            // unselected one.
            if (isPointOut&&pointViewGroup != null) {
                for (int i = 0; i < pointViewGroup.size(); i++) {
                    if (i == position) {
                        pointViewGroup.get(i).setImageResource(R.drawable.zjjk_dot_select);

                    } else {
                        pointViewGroup.get(i).setImageResource(R.drawable.checkbox_unchecked);
                    }
                }
            }
        }

    }
}
