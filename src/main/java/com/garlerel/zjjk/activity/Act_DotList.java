/*
 * Lists records fetched with getMyTrailersAction, with swipe-to-refresh and a right button that
 * opens the map screen. Each row shows the bill number, contact, trailer number, container number
 * and address. Tapping the phone number opens the dialer, and the row button sends addTrailer with
 * the row's job id, id, coordinates and address. Reply 36 replaces the list contents in place, and
 * reply 19 closes the screen with a success toast.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.BranchModel;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_DotList extends Act_Base implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static Act_DotList instance;

    private ListView listview;
    private BranchAdapter adapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The same list object is shared with the adapter and is only changed in place, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<BranchModel> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_dot_list);
    	// Published here and cleared in onDestroy only if it still points to this activity.
    	instance = this;
    	initHttpCallbackHandler();
    	initView(); 
    	list = new ArrayList<BranchModel>();
    	adapter = new BranchAdapter(list);
    	listview.setAdapter(adapter);
    	// The first load calls onRefresh directly, so the swipe indicator is not shown for it.
    	onRefresh();
    }

    private void initView() {
        TextView  title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("加挂列表");
        listview = (ListView) findViewById(R.id.listview);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_DotList.this.onBackPressed();
			}
		});
        Button right_btn = ((Button) findViewById(R.id.right_btn));
        // The background is cleared so the button shows as plain "地图" text.
        right_btn.setBackground(null);
        right_btn.setText("地图");
        
        right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Act_DotList.this, Act_DotMap.class));
			}
		});
    }
    @Override
    public void onRefresh() {
    	// The reply arrives in onFinishedSucceed, and onRequestAbsolutelyCompleted stops the
    	// refresh indicator.
    	RequestHttp.getMyTrailersAction(defaultCallbackHandler);
    	
    }
    
    
    @Override
    protected void onDestroy() {
        // An older instance being destroyed must not clear a newer instance that has already
        // replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRequestStarted(int functionId) {
    	// Every request, refresh included, shows the same loading text.
    	showLoadingDialog("正在提交");
    }
    
    @Override
    protected void onRequestAbsolutelyCompleted(int functionId) {
    	// 刷新完成调用
        swipeLayout.setRefreshing(false);
        dismissLoadingDialog();
    }
    
    @Override
    protected void onFinishedSucceed(int what, Object msgObj) {
        switch (what) {
        case 36:
            // Expects JSON text with a "list" array. A null parse result leaves the old rows, and
            // a parse error shows a toast and also leaves the rows unchanged.
            if (msgObj != null) {
    	        try {
    	            JSONObject json =  new JSONObject(msgObj.toString());
    	            JSONArray array = json.getJSONArray("list");
    	            ArrayList<BranchModel> dataList = JSONHelper.parseArrayList(array, BranchModel.class);
    	            if(dataList != null){
    	        		// Clearing and refilling keeps the list instance the adapter holds.
    	        		list.clear();
    	        		list.addAll(dataList);
    	        		adapter.notifyDataSetChanged();
    	            }
    	        } catch (Exception e) {
    	        	e.printStackTrace();
    	        	ToastUtil.showToast("数据格式异常",Toast.LENGTH_SHORT);
    	        }
            }
            break;
        case 19:
        	// The trailer was added successfully, so the screen closes.
        	finish();
        	ToastUtil.showToast("加挂成功", Toast.LENGTH_SHORT);
        	break;
        }
    }

    class BranchAdapter extends BaseAdapter {
    	private List<BranchModel> data;
        public BranchAdapter(List<BranchModel> data) {
        	this.data = data;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return data != null ? data.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache viewCache = null; 
            // A new row view is inflated only when there is none to recycle; its child views are
            // cached in the tag so recycled rows skip findViewById.
            if(convertView == null) {
            	convertView = LayoutInflater.from(Act_DotList.this).inflate(R.layout.item_dot, null);
            	viewCache = new ViewCache();
            	viewCache.txt_no = (TextView) convertView.findViewById(R.id.txt_no);
            	viewCache.submitBtn = (Button) convertView.findViewById(R.id.submitBtn);
            	viewCache.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
            	viewCache.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            	viewCache.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
            	viewCache.txt_box_no = (TextView) convertView.findViewById(R.id.txt_box_no);
            	viewCache.txt_trailer_no = (TextView) convertView.findViewById(R.id.txt_trailer_no);
            	viewCache.submitBtn = (Button) convertView.findViewById(R.id.submitBtn);
            	convertView.setTag(viewCache);
            } else {
            	viewCache = (ViewCache) convertView.getTag();
            }
            final BranchModel item = data.get(position);
            // A null item leaves a recycled row showing the text and listeners of whatever it
            // showed before.
            if(item != null){
            	viewCache.txt_name.setText(item.contactMan);
            	viewCache.txt_phone.setText(item.contactPhone);
            	viewCache.txt_no.setText(item.billNo);
            	viewCache.txt_trailer_no.setText(item.tailerno);
            	viewCache.txt_box_no.setText(item.containerNo);
            	viewCache.txt_address.setText(item.address);
            	
            	// Listeners are set again on every bind so they capture this position's item
            	// rather than the recycled row's old one.
            	viewCache.txt_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							//用intent启动拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + item.contactPhone));
							// ACTION_DIAL only opens the dialer with the number filled in. A
							// failure to start it shows a toast.
							startActivity(intent);
						} catch (Exception e) {
							ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
						}
					}
				});
            	
            	viewCache.submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The coordinates are sent as strings, built by concatenating them with
						// "".
						RequestHttp.addTrailer(defaultCallbackHandler, item.jobId, item.id, item.longitude+"", item.latitude+"", item.address);
					}
				});
            }
            return convertView;
        }
        
        private class ViewCache{
            TextView txt_no,txt_name,txt_trailer_no,txt_box_no,txt_address,txt_phone;
            Button submitBtn;
            
        }
    }
}
