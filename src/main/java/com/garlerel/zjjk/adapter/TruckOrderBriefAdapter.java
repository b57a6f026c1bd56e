/*
 * Binds a mixed list of TaskPinLVItem rows to a pinned-section list. Items whose itemType is
 * TaskPinLVItem.TITLE become section headers that the adapter reports as pinned, and every other
 * item becomes a dispatch-order card. getItemViewType feeds getView, which inflates or reuses a
 * layout for each type and caches the layout's child views in a holder stored as the view's tag.
 * Each card's phone field keeps its number as a tag and uses one shared click listener, which
 * opens the dialer with that number.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.TaskPinLVItem;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.bean.TruckOrderStatus;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.PinnedSectionListView;

import java.util.List;

/**
 * @Description 派车单列表页ListView的适配器
 *
 */
public class TruckOrderBriefAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context;
	private List<TaskPinLVItem> data;

	public TruckOrderBriefAdapter(Context context, List<TaskPinLVItem> data) {
		this.context = context;
		// The list is kept by reference, not copied, so the caller's later edits appear after
		// notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Each of the two layouts is recycled separately, and the list framework requires every
		// value from getItemViewType to lie between 0 and 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type comes straight from the item, so itemType decides both the layout and, through
		// isItemViewTypePinned, whether the row pins.
		return ((TaskPinLVItem) getItem(position)).itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TaskPinLVItem curItem = data.get(position);
		
		// The default branch comes first but only catches types other than TITLE, and its break
		// keeps it from falling into the title case.
		switch (getItemViewType(position)) {
		default:
			// 填充派车单内容
			final ContentViewCache contentCache;
			// A null convertView means there is nothing to recycle, so the card is inflated and
			// its TextViews are cached; later rebinds then skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_truckorder, parent, false);
				contentCache = new ContentViewCache();
				contentCache.status = (TextView) convertView.findViewById(R.id.status);
				contentCache.mainJobCode = (TextView) convertView.findViewById(R.id.mainJobCode);
				contentCache.enterpriseName = (TextView) convertView.findViewById(R.id.enterpriseName);
				contentCache.assignTime = (TextView) convertView.findViewById(R.id.assignTime);
				contentCache.finishTime = (TextView) convertView.findViewById(R.id.finishTime);
				contentCache.workType = (TextView) convertView.findViewById(R.id.workType);
				contentCache.returnReason = (TextView) convertView.findViewById(R.id.returnReason);
				contentCache.mobile = (TextView) convertView.findViewById(R.id.mobile);
				convertView.setTag(contentCache);
			} else {
				// Recycled views come from the same view type, so the tag here is the
				// ContentViewCache set when the view was inflated.
				contentCache = (ContentViewCache) convertView.getTag();
			}
			
			TruckOrderStatus status = TruckOrderStatus.fromValue(curItem.status);
			contentCache.status.setText(status.getStatusName());
			contentCache.mainJobCode.setText("派车单号：" + curItem.mainJobCode);
			contentCache.enterpriseName.setText("物流公司：" + curItem.enterpriseName);
			contentCache.assignTime.setText("指派时间：" + DateUtil.convertLongTime2Str(curItem.assignTime, DateUtil.PATTERN_3));
			contentCache.workType.setText("作业类型：" + TruckOrder.WorkType.fromValue(curItem.workType).name);
			
			// 如果已完成
			if (curItem.hasFinished()) {
				// A finish time of 0 or less counts as not recorded, and the fallback text is
				// shown instead of a formatted date.
				String time = curItem.finishTime > 0 ? DateUtil.convertLongTime2Str(curItem.finishTime, DateUtil.PATTERN_3) : "未知";
				contentCache.finishTime.setText("完成时间：" + time);
				contentCache.finishTime.setVisibility(View.VISIBLE);
			} else {
				// Rows are recycled, so each branch sets visibility itself; otherwise a finished
				// card's time would linger on an unfinished one.
				contentCache.finishTime.setVisibility(View.GONE);
			}
			
			// 如果已取消 或者 已拒绝 或者 已中止
			if (status == TruckOrderStatus.CANCEL) {
				contentCache.returnReason.setVisibility(View.VISIBLE);
				contentCache.returnReason.setText("取消理由：" + curItem.returnReason);
			} else if (status == TruckOrderStatus.REJECT) {
				contentCache.returnReason.setVisibility(View.VISIBLE);
				contentCache.returnReason.setText("拒绝理由：" + curItem.returnReason);
			} else if (status == TruckOrderStatus.SUSPENDED) {
				contentCache.returnReason.setVisibility(View.VISIBLE);
				contentCache.returnReason.setText("中止理由：" + curItem.returnReason);
			} else {
				// The reason line is hidden for every other status, for the same recycling reason
				// as the finish time.
				contentCache.returnReason.setVisibility(View.GONE);
			}
			
			// The number is shown as colored HTML and kept as the tag the click listener reads,
			// and the shared listener is reattached on every bind.
			contentCache.mobile.setText(getPhoneHtmlStr(curItem.mobile));
			contentCache.mobile.setTag(curItem.mobile);
			contentCache.mobile.setOnClickListener(clickListener);
			break;
		
		case TaskPinLVItem.TITLE:
			// 填充Title View
			final TitleViewCache titleCache;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_truckorder_title, parent, false);
				titleCache = new TitleViewCache();
				titleCache.titleTV = (TextView) convertView.findViewById(R.id.taskTitleTV);
				convertView.setTag(titleCache);
			} else {
				titleCache = (TitleViewCache) convertView.getTag();
			}

			titleCache.titleTV.setText(curItem.titleContent);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * 获取Html格式的联系电话
	 */
	private Spanned getPhoneHtmlStr(String phoneStr) {
		// Wraps the number in a font tag whose color attribute is the resolved color resource
		// value, then Html.fromHtml turns it into styled text; a null phoneStr appends the text
		// null.
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<body>");
		html.append("调度电话：");
		html.append("<font");
		html.append(" color=" + context.getResources().getColor(R.color.blue_0b64a4) + ">");
		html.append(phoneStr);
		html.append("</font>");
		html.append("</body>");
		html.append("</html>");

		return Html.fromHtml(html.toString());
	}

	private class TitleViewCache {
		private TextView titleTV;
	}

	/**
	 * Holds a card's TextViews; it is filled once per inflated view and reused on every rebind.
	 */
	public final class ContentViewCache {
		private TextView status;
		private TextView mainJobCode;
		private TextView enterpriseName;
		private TextView assignTime;
		private TextView finishTime;
		private TextView workType;
		private TextView returnReason;
		private TextView mobile;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TaskPinLVItem.TITLE;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in getView holds this row's number, so one listener serves all cards.
			String phoneNumber = (String) v.getTag();
			
			// Starting the dial activity throws when no app handles ACTION_DIAL, and any exception
			// here ends in a short toast rather than a crash.
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
			}
		}
	};
	
}
