/*
 * Feeds a ListView with call log rows, each showing the dialled number and the call time as
 * year-month-day hour:minute. The list is held by reference and replaced through setData, which
 * asks the list to redraw. getView reuses a recycled row when one is passed in and inflates a new
 * one only otherwise.
 */
package com.wellaza.pcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bbean.CallLogInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 通话记录列表：号码与时间
 */
public class CallLogAdapter extends BaseAdapter {
    private Context mContext;
    private List<CallLogInfo> mData;
    /**
     * One formatter serves every row, and getDate is handed to Date as milliseconds since the
     * epoch, so the shown time follows the device time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public CallLogAdapter(Context context, List<CallLogInfo> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<CallLogInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List<CallLogInfo> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_b_call_log, parent, false);
        }
        CallLogInfo info = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_call_number)).setText(info.getNumber());
        ((TextView) convertView.findViewById(R.id.tv_call_date)).setText(format.format(new Date(info.getDate())));
        return convertView;
    }
}
