/*
 * Lists tally entries as two labeled lines each: the cargo name and the cargo count, both read
 * directly from TallyingDetail's fields.
 */
package com.garlerel.zjjk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.TallyingDetail;

import java.util.List;

public class TallyingDetailAdapter extends CommonAdapter<TallyingDetail>
{

    public TallyingDetailAdapter(Context context, List<TallyingDetail> data)
    {
        super(context, data, R.layout.adapter_tallying_detail);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, TallyingDetail item)
    {
        // The generic getView result is cast to TextView here, unlike the typed getters used by
        // the other adapters.
        TextView goodsNameTv = (TextView) holder.getView(R.id.tallying_goods_name);
        TextView goodsNumTv = (TextView) holder.getView(R.id.tallying_goods_number);
        
        // The fixed labels are prefixed to the raw values, and cargoNumbers is concatenated as-is.
        goodsNameTv.setText("货物名称：" + item.cargoName);
        goodsNumTv.setText("货物数量：" + item.cargoNumbers);
    }

}
