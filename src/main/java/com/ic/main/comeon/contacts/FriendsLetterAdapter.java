package com.ic.main.comeon.contacts;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The letter index beside the friends list: one row a letter, the rows sharing the content area's
 * height, which MainActivity records in Height when the contacts tab opens.
 */
public class FriendsLetterAdapter extends BaseAdapter {
    public static int Height = 0;
    private static final String Letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ListView listView;

    public FriendsLetterAdapter(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return Letters.length();
    }

    @Override
    public Object getItem(int position) {
        return Letters.charAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(listView.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.GRAY);
        }
        // Before the first layout Height is 0 and the rows keep their own height.
        if (Height > 0) {
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Height / getCount()));
        }
        textView.setText(String.valueOf(Letters.charAt(position)));
        return textView;
    }
}
