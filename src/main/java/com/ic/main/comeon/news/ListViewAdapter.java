/*
 * Turns NewsModel entries into rows for the news list. The adapter only sees the list object that
 * NewsFragment.getList() returns at the moment UpdataLiat is called, so after replacing its list
 * the fragment calls UpdataLiat and then notifyDataSetChanged. getView reuses row views through a
 * ViewHole stored as the view tag and loads each row image asynchronously with ImageDownLoad. It
 * formats time and read count with Tools and shows the difference between assist and step_on next
 * to an up or down icon.
 */
package com.ic.main.comeon.news;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.model.NewsModel;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/*new fragment里面的*/
public class ListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NewsModel> list;
    private NewsFragment fragment;

    public ListViewAdapter(LayoutInflater inflater, NewsFragment fragment) {
        this.inflater = inflater;
        this.fragment = fragment;
        // Starts empty, so the list shows no rows until UpdataLiat is called.
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; NewsFragment's click handler works from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHole view;
        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder in their tag, which saves findViewById calls on every scroll.
        if (convertView == null) {
            view = new ViewHole();
            convertView = inflater.inflate(R.layout.news_main_listview_item, null);
            view.news_listview_item_image = (ImageView) convertView.findViewById(R.id.news_listview_item_image);
            view.news_listview_item_content = (TextView) convertView.findViewById(R.id.news_listview_item_content);
            view.news_listview_item_time = (TextView) convertView.findViewById(R.id.news_listview_item_time);
            view.news_listview_item_lookNum = (TextView) convertView.findViewById(R.id.news_listview_item_lookNum);
            view.news_listview_item_type = (TextView) convertView.findViewById(R.id.news_listview_item_type);
            view.news_listview_item_rightTopimg = (ImageView) convertView.findViewById(R.id.news_listview_item_rightTopimg);
            view.news_listview_item_rightTextNum = (TextView) convertView.findViewById(R.id.news_listview_item_rightTextNum);
            view.news_listview_item_rightDownimg = (ImageView) convertView.findViewById(R.id.news_listview_item_rightDownimg);
            convertView.setTag(view);
        } else
            view = (ViewHole) convertView.getTag();

        // position lies within the size that getCount reported, as long as the list was not
        // changed without a notify.
        NewsModel model = list.get(position);

        // A download starts only when the row is bound to another image address, and the callback
        // writes into this row's holder unless the row has been bound to another address since.
        final String adress = Tools.ImageAdress(model.getIntroduce_img());
        if (!adress.equals(view.news_listview_item_image.getTag())) {
            view.news_listview_item_image.setTag(adress);
            new ImageDownLoad(adress, new ImageDownLoad.ImageDownLoadInterF() {
                @Override
                public void setBitmapImage(Bitmap bitmap) {
                    if (adress.equals(view.news_listview_item_image.getTag()))
                        view.news_listview_item_image.setImageBitmap(bitmap);
                }
            }).execute();
        }
        view.news_listview_item_content.setText(model.getTitle());
        view.news_listview_item_time.setText(" " + Tools.TimeToString(model.getTime()));
        view.news_listview_item_lookNum.setText(" " + Tools.NumberToString(model.getRead_num()));
        view.news_listview_item_type.setText(model.getType());
        // The top icon shows when assist is larger, the bottom icon otherwise; e.g. 15 and 4 show
        // 11 with the top icon, while 5 and 5 show 0 with the bottom icon. Both visibilities are
        // set on every bind because a recycled row may carry the other state.
        if (model.getAssist() > model.getStep_on()) {
            int num = model.getAssist() - model.getStep_on();
            view.news_listview_item_rightTopimg.setVisibility(View.VISIBLE);
            view.news_listview_item_rightDownimg.setVisibility(View.GONE);
            view.news_listview_item_rightTextNum.setText(Tools.NumberToString(num));
        } else {
            int num = model.getStep_on() - model.getAssist();
            view.news_listview_item_rightTopimg.setVisibility(View.GONE);
            view.news_listview_item_rightDownimg.setVisibility(View.VISIBLE);
            view.news_listview_item_rightTextNum.setText(Tools.NumberToString(num));
        }

        return convertView;
    }

    /*更新列表*/
    public void UpdataLiat() {
        // Shares the fragment's list object rather than copying it; notifyDataSetChanged must
        // follow before the ListView redraws.
        list = fragment.getList();
    }

    /**
     * One per inflated row, stored as its tag; the image view's own tag separately holds the
     * address it is bound to.
     */
    class ViewHole {
        public ImageView news_listview_item_image;
        public TextView news_listview_item_content;
        public TextView news_listview_item_time;
        public TextView news_listview_item_lookNum;
        public TextView news_listview_item_type;
        public ImageView news_listview_item_rightTopimg;
        public TextView news_listview_item_rightTextNum;
        public ImageView news_listview_item_rightDownimg;
    }

}
