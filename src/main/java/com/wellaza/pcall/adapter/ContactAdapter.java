/*
 * Shows contacts with a letter header only above the first contact of each first-letter group, and
 * narrows the list by name or number. It keeps two references: mAll is the full source and mData
 * is what is shown. setData points both at the new list, while the filter builds a new list from
 * mAll and points only mData at it. getPositionForLetter searches mData, so after filtering it
 * returns positions in the visible list, which is what a scroll to that letter needs.
 */
package com.wellaza.pcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bbean.ContactMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录列表：首字母变化处显示字母标题，可按姓名或号码筛选
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    /**
     * Full list that every filter pass searches; filtering never changes it.
     */
    private List<ContactMember> mAll;
    /**
     * Visible list; it is the same object as mAll until a filter result replaces it.
     */
    private List<ContactMember> mData;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter filter;

    public ContactAdapter(Context context, List<ContactMember> data) {
        mContext = context;
        mAll = data;
        mData = data;
    }

    public void setData(List<ContactMember> data) {
        mAll = data;
        mData = data;
        notifyDataSetChanged();
    }

    public List<ContactMember> getData() {
        return mData;
    }

    /**
     * 某字母下第一个联系人的位置，没有则为 -1
     */
    public int getPositionForLetter(char letter) {
        // Returns the earliest index whose first letter matches, comparing only the first char.
        // For example, with letters A, A, B a search for 'B' gives 2.
        for (int i = 0; i < getCount(); i++) {
            if (mData.get(i).getFirstLetter().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_b_contact, parent, false);
        }
        ContactMember member = mData.get(position);
        TextView letterView = (TextView) convertView.findViewById(R.id.tv_letter);
        letterView.setText(member.getFirstLetter());
        // A header shows at row 0 or where the letter differs from the row above. For example,
        // letters A, A, B show headers at rows 0 and 2 only. Visibility is set on every bind
        // because a recycled row may still carry the previous row's state.
        boolean newLetter = position == 0 || !member.getFirstLetter().equals(mData.get(position - 1).getFirstLetter());
        letterView.setVisibility(newLetter ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(member.getContactName());
        ((TextView) convertView.findViewById(R.id.tv_contact_number)).setText(member.getPhoneNum());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null full list filters to an empty result instead of failing.
                    List<ContactMember> all = mAll == null ? new ArrayList<ContactMember>() : mAll;
                    List<ContactMember> found = new ArrayList<>();
                    // A null constraint becomes the empty query, and every string contains "", so
                    // every contact matches and the full list comes back. Names are lowercased
                    // with the default locale, while numbers are matched as typed; for example,
                    // "138" matches any number that contains 138.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (ContactMember member : all) {
                        if (member.getContactName().toLowerCase(Locale.getDefault()).contains(query)
                                || member.getPhoneNum().contains(query)) {
                            found.add(member);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only the visible list is replaced here, so mAll stays whole and a later,
                    // wider query still finds every contact.
                    mData = (List<ContactMember>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
