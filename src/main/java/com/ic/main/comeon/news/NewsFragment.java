/*
 * Shows a news screen made of a header for one featured item and a list of items below it,
 * refreshed by pulling down. onRefresh starts Updata_News, whose background thread waits until the
 * swipe layout and main activity exist and the user is logged in, then fetches page 1 with
 * ClientInternet. Back on the UI thread it parses the JSON into the static list, takes the last
 * entry as the header item and removes it, then points the adapter at the new list. Tapping a row
 * or the header opens SecondContetActivity with either the row index or the header item as JSON.
 */
package com.ic.main.comeon.news;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.NewsModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.WidgetTools;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    //最新轮播图信息
    private NewsModel topNew;
    private LinearLayout new_main_headLinear;/*最上面的标题*/
    private TextView news_main_TopTitle, news_main_TopTime, news_main_TopNumber;/**news_main_TopTitle标题*/
    private ListViewAdapter listViewAdapter;
    private SwipeRefreshLayout new_main_swipeRefreshLayout;/*下拉刷新*/
    /**
     * Static, so it is shared by every instance and outlives the fragment view; each fetch
     * replaces the object, and the adapter sees the new one only after UpdataLiat.
     */
    public static List<NewsModel> list;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts with an empty list, so rows stay empty until a refresh.
        list = new ArrayList<>();
        View view = inflater.inflate(R.layout.news_main, container, false);
        new_main_headLinear = (LinearLayout) view.findViewById(R.id.new_main_headLinear);
        news_main_TopTitle = (TextView) view.findViewById(R.id.news_main_TopTitle);
        news_main_TopTime = (TextView) view.findViewById(R.id.news_main_TopTime);
        news_main_TopNumber = (TextView) view.findViewById(R.id.news_main_TopNumber);
        ListView listView = (ListView) view.findViewById(R.id.news_main_listview);
        new_main_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.new_main_swipeRefreshLayout);
        new_main_swipeRefreshLayout.setOnRefreshListener(this);
        listViewAdapter = new ListViewAdapter(inflater, this);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        new_main_headLinear.setOnClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MyApplication.my, SecondContetActivity.class);
        // Only the index is sent; it counts rows after the header item was removed, so 0 is the
        // first row below the header.
        intent.putExtra("topNewPosition", position);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current list when the fragment comes back.
        listViewAdapter.notifyDataSetChanged();
    }

    int lvIndext = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                // Remembers the last visible row when a drag starts, so it can be compared once
                // scrolling stops.
                lvIndext = view.getLastVisiblePosition();
                break;
            case SCROLL_STATE_IDLE:
                int scrolled = view.getLastVisiblePosition();
                if (scrolled > lvIndext) {
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        Updata_News();
    }

    public void Updata_News() {
        // Android does not allow network calls on the UI thread, so everything up to the response
        // runs here and only the view changes are posted back.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    // Polls every 200 ms until the swipe layout is created and the main activity
                    // is known; after one fetch the break ends the outer loop, so each call makes
                    // at most one request.
                    if (new_main_swipeRefreshLayout != null &&
                            MyApplication.my.manageSystemNetWord.getMainActivity()!=null) {
                        // A pull-down already sets the indicator, so this only shows it for calls
                        // made from code.
                        if (!new_main_swipeRefreshLayout.isRefreshing())/*未在刷新时显示刷新状态*/
                            MyApplication.my.manageSystemNetWord.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new_main_swipeRefreshLayout.setRefreshing(true);
                                }
                            });
                        // Blocks in 500 ms steps until isLogin() is true, with the indicator
                        // already showing; there is no time limit.
                        while (!MyApplication.my.manageSystemNetWord.isLogin()) {
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Form-encoded body asking for page 1 with NameValue.NewsNumber entries
                        // and have_top=1.
                        String post = "page=1&number=" + NameValue.NewsNumber + "&have_top=1";

                        final String res = ClientInternet.OpearConnect(RemoteAdress.GetNewsData, MyApplication.my.Cookie, post);
                        MyApplication.my.manageSystemNetWord.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new_main_swipeRefreshLayout.setRefreshing(false);
                                if (res.length() > 0) {
                                    try {
                                        // The last entry of the response is the header item. It is
                                        // read into topNew and shown, and only then removed, so
                                        // with 11 entries the rows get indexes 0 to 9 and entry 10
                                        // goes to the header. An empty array makes list.get(-1)
                                        // throw, and that ends in the catch's toast.
                                        list = WidgetTools.gson.fromJson(res, WidgetTools.NewsListType);
                                        topNew = list.get(list.size() - 1);
                                        ShowTopNew();
                                        list.remove(list.size() - 1);
                                        // Needed because fromJson made a new list object while the
                                        // adapter still held the old one.
                                        listViewAdapter.UpdataLiat();
                                        listViewAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        MyApplication.my.show_Toast("未知错误");
                                    }
                                } else {
                                    MyApplication.my.show_Toast("暂无内容");
                                    list.clear();
                                    topNew=null;
                                    ShowTopNew();
                                    listViewAdapter.UpdataLiat();
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                    } else
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }
        }.start();
    }

    /**
     * The text fields are filled at once, while the image arrives later through ImageDownLoad and
     * becomes the header background; with no header item the texts show placeholders and any
     * earlier background stays.
     */
    private void ShowTopNew() {
        if (topNew != null) {
            new ImageDownLoad(Tools.ImageAdress(topNew.getIntroduce_img()), new ImageDownLoad.ImageDownLoadInterF() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void setBitmapImage(Bitmap bitmap) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    // setBackground needs API 16, which the annotation on this callback states.
                    new_main_headLinear.setBackground(drawable);
                }
            }).execute();
            news_main_TopTitle.setText(topNew.getTitle());
            news_main_TopTime.setText(Tools.TimeToString(topNew.getTime()));
            // The read count shows here as a raw number, while list rows format it with
            // Tools.NumberToString.
            news_main_TopNumber.setText(topNew.getRead_num() + "");
        }else {
            news_main_TopTitle.setText("无内容");
            news_main_TopTime.setText("");
            news_main_TopNumber.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_main_headLinear:
                if (topNew != null) {
                    Intent intent = new Intent(MyApplication.my, SecondContetActivity.class);
                    // The header item is sent whole as JSON under the key topNew, unlike rows,
                    // which send only their index.
                    intent.putExtra("topNew", WidgetTools.gson.toJson(topNew));
                    startActivity(intent);
                }else
                    MyApplication.my.show_Toast("无内容");
                break;
        }
    }

    /**
     * Returns the static list that ListViewAdapter.UpdataLiat shares.
     */
    public List<NewsModel> getList() {
        return list;
    }

    public void setList(List<NewsModel> list) {
        // Assigns the static field, so every instance sees it; the adapter picks it up only
        // through UpdataLiat.
        NewsFragment.list = list;
    }
}
