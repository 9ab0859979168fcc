/*
 * Lists membership plans with title, price text and description, and highlights one row. The
 * selected index is kept apart from the data and applied to each row through its activated state,
 * so the row layout's state drawables draw the highlight. setSelected and setData both trigger a
 * redraw.
 */
package com.wellaza.pcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bbean.VipBuyInfo;

import java.util.List;

/**
 * 会员套餐列表，选中的一项高亮
 */
public class VipBuyAdapter extends BaseAdapter {
    private Context mContext;
    private List<VipBuyInfo> mData;
    /**
     * At -1 no row is highlighted, because no position equals it. The index is by position and
     * setData does not reset it.
     */
    private int selected = -1;

    public VipBuyAdapter(Context context, List<VipBuyInfo> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<VipBuyInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<VipBuyInfo> getData() {
        return mData;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_b_vip, parent, false);
        }
        VipBuyInfo info = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_vip_title)).setText(info.getVipTitle());
        ((TextView) convertView.findViewById(R.id.tv_vip_price)).setText(mContext.getString(R.string.vip_price, info.getVipPrice()));
        ((TextView) convertView.findViewById(R.id.tv_vip_des)).setText(info.getVipDes());
        // Set on every bind, true or false, so a recycled row that was highlighted loses the
        // highlight.
        convertView.setActivated(position == selected);
        return convertView;
    }
}
