/*
 * Shows one news item with its web page, like and dislike counts, and a barrage layer, and lets
 * the user react to it. onCreate runs initwidget, initData and initBarrage in that order: initData
 * fills views that initwidget found, and initBarrage's request reads the newsModel that initData
 * chose. Clicks go through onClick. Likes and dislikes raise the shown count at once, then a
 * worker thread posts to the server, and the reply, handled on the UI thread, either saves the new
 * count into newsModel, NewsFragment.list and the per-user counter or puts the old text back.
 * finish stops the barrage manager and destroys the WebView.
 */
package com.ic.main.comeon.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.BarrageModel;
import com.ic.main.comeon.model.NewsModel;
import com.ic.main.comeon.model.UserLocationData;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.WidgetTools;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Shows one news item, the header's from the intent extra "topNew" or a row's from NewsFragment.list
 * at the intent extra "topNewPosition": web
 * content, like and dislike counts, and a barrage layer whose barrages come from the server.
 */
public class SecondContetActivity extends Activity implements View.OnClickListener {

    private LinearLayout title_comeblack; // 返回
    private TextView news_second_attr; // 来源等属性
    private TextView news_second_title; // 新闻标题
    private ImageView title_rightImage; // 顶部右边起的图片
    private LinearLayout news_second_LinearLayout;
    private RelativeLayout relativeLayout; // 弹幕区间
    private WebView webView; // 显示新闻内容

    private ImageView news_second_userPlay_share; // 分享
    private TextView news_second_userPlay_assistNum; // 大拇指数
    private ImageView news_second_userPlay_assist; // 大拇指
    private TextView news_second_userPlay_assistClick; // 大拇指点击后显示
    private ImageView news_second_userPlay_step_on; // 踩
    private TextView news_second_userPlay_step_onClick; // 踩点击后显示
    private TextView news_second_userPlay_step_onNum; // 踩数
    private ImageView news_second_userPlay_publicImage; // 发表弹幕
    private LinearLayout news_second_userPlay_publicLinearLayout;
    private EditText news_barrage_content; // 内容框
    private Button news_barrage_sendButton; // 发送

    /**
     * Created and started in initBarrage, given the server list once it arrives, paused or resumed
     * by the top-right toggle, and stopped in finish.
     */
    private BarrageManage barrageManage; // 弹幕管理器
    /**
     * Assigned on the fetch thread in initBarrage; only the list under key 0 is passed on to the
     * manager.
     */
    private Map<Integer, List<BarrageModel>> barrageMap; // 从服务器上获取的该新闻的所有弹幕

    /**
     * Read by the worker threads for its id. Its counts change only after the server confirms a
     * like or dislike.
     */
    private NewsModel newsModel;
    /**
     * Set to -1 for a header item, which has no slot to write back to.
     */
    private int position = 0;// 在列表中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_seconds_content);

        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION exist only from API 19, so
            // older devices keep opaque bars.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initwidget();
        initData();
        initBarrage();
    }

    /**
     * Starts the barrage manager empty so the layer runs at once, then fills it from the server on
     * a worker thread.
     */
    private void initBarrage() {
        barrageManage = new BarrageManage(SecondContetActivity.this, relativeLayout);
        barrageManage.start();

        // Android does not allow network calls on the main thread, so the request runs on its own
        // thread.
        new Thread() {
            @Override
            public void run() {
                // 1、向服务器请求id对应的所有弹幕
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("news.id=" + newsModel.getId());

                // The body is a form string, for example "news.id=42" for news id 42, sent with
                // the session cookie.
                String result = ClientInternet.OpearConnect(RemoteAdress.GetBarrageContent, MyApplication.my.Cookie, stringBuffer.toString());
                // 2、获取结果
                if (result.length() > 2) {
                    // Replies of two characters or fewer, such as "{}" or "[]", are skipped.
                    // Longer ones are parsed into a map from integer to barrage list.
                    barrageMap = WidgetTools.gson.fromJson(result, WidgetTools.BarrageMapType);
                    // 更新弹幕
                    barrageManage.SetListData(barrageMap.get(0));
                }
            }
        }.start();

    }

    /**
     * Binds every view, routes clicks to onClick, and sets up the WebView settings and session
     * cookie before initData loads the page.
     */
    private void initwidget() {

        title_comeblack = (LinearLayout) findViewById(R.id.title_comeblack);
        news_second_title = (TextView) findViewById(R.id.news_second_title);
        title_rightImage = (ImageView) findViewById(R.id.title_rightImage);
        news_second_attr = (TextView) findViewById(R.id.news_second_attr);
        news_second_LinearLayout = (LinearLayout) findViewById(R.id.news_second_LinearLayout);
        // 弹幕显示区
        relativeLayout = (RelativeLayout) findViewById(R.id.news_seconds_barrage);
        // 显示区
        webView = (WebView) findViewById(R.id.news_second_webview);
        news_second_userPlay_share = (ImageView) findViewById(R.id.news_second_userPlay_share);
        news_second_userPlay_assistNum = (TextView) findViewById(R.id.news_second_userPlay_assistNum);
        news_second_userPlay_assist = (ImageView) findViewById(R.id.news_second_userPlay_assist);
        news_second_userPlay_assistClick = (TextView) findViewById(R.id.news_second_userPlay_assistClick);
        news_second_userPlay_step_on = (ImageView) findViewById(R.id.news_second_userPlay_step_on);
        news_second_userPlay_step_onClick = (TextView) findViewById(R.id.news_second_userPlay_step_onClick);
        news_second_userPlay_step_onNum = (TextView) findViewById(R.id.news_second_userPlay_step_onNum);
        news_second_userPlay_publicImage = (ImageView) findViewById(R.id.news_second_userPlay_publicImage);
        news_second_userPlay_publicLinearLayout = (LinearLayout) findViewById(R.id.news_second_userPlay_publicLinearLayout);
        news_barrage_content = (EditText) findViewById(R.id.news_barrage_content);
        news_barrage_sendButton = (Button) findViewById(R.id.news_barrage_sendButton);

        // All seven clickable views share onClick, which picks the action by view id.
        title_comeblack.setOnClickListener(this);
        news_second_userPlay_share.setOnClickListener(this);
        news_second_userPlay_assist.setOnClickListener(this);
        news_second_userPlay_step_on.setOnClickListener(this);
        title_rightImage.setOnClickListener(this);
        news_second_userPlay_publicImage.setOnClickListener(this);
        news_barrage_sendButton.setOnClickListener(this);
        // The first icon matches the starting state barrageOpen = true.
        title_rightImage.setImageResource(R.mipmap.news_barrage_open);

        // 输入框失去焦点时隐藏输入区
        news_barrage_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the edit box hides the input row again. Tapping the barrage icon shows
                // it and gives the box focus.
                if (hasFocus == false) {
                    news_second_userPlay_publicLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        // 设置
        WebSettings webset = webView.getSettings();
        // Narrow columns with a wide viewport and overview mode make the server page fit the
        // screen width.
        webset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webset.setUseWideViewPort(true);
        webset.setLoadWithOverviewMode(true);

        webset.setSaveFormData(true);
        webset.setSavePassword(false);
        webset.setGeolocationEnabled(true);
        webset.setSupportZoom(true);
        webset.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, every load of the news page comes from the network.
        webset.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webset.setAllowFileAccess(true); // 设置可以访问文件
        webset.setAppCacheEnabled(true); // 应用可以有缓存
        webset.setDomStorageEnabled(true);
        webset.setDatabaseEnabled(true);
        webset.setDomStorageEnabled(true);

        // createInstance must run before CookieSyncManager.getInstance is used. Setting the app's
        // cookie on BaseUrl makes the WebView's page request carry the same session as the
        // ClientInternet calls.
        CookieSyncManager.createInstance(this);// 加入Cookie设置
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(RemoteAdress.BaseUrl, MyApplication.my.Cookie);// 加Cookie访问
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Picks the news item, starts loading the background image, fills the title, attributes and
     * counts, and loads the page.
     */
    private void initData() {

        // The position must still be valid in NewsFragment.list when this activity starts. Like
        // and dislike results are written back to the same slot. The header item comes whole as
        // extra "topNew" and has no slot (position -1).
        String topNew = getIntent().getStringExtra("topNew");
        position = topNew != null ? -1 : getIntent().getExtras().getInt("topNewPosition");
        // A header item is a fresh object decoded from JSON. A row item is the same object held in
        // NewsFragment.list.
        newsModel = topNew != null ? WidgetTools.gson.fromJson(topNew, NewsModel.class) : NewsFragment.list.get(position);
        // 设置背景图片
        ImageDownLoad imageDownLoad = new ImageDownLoad(Tools.ImageAdress(newsModel.getIntroduce_img()), new ImageDownLoad.ImageDownLoadInterF() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void setBitmapImage(Bitmap bitmap) {
                // Runs when ImageDownLoad hands back a bitmap. setBackground needs API 16, hence
                // the annotation.
                Drawable drawable = new BitmapDrawable(bitmap);
                // 该方法需要api>=16

                news_second_LinearLayout.setBackground(drawable);
            }
        });
        imageDownLoad.execute();

        // 显示标题
        TextView textView = (TextView) findViewById(R.id.title_Name);
        // The title bar shows the news type, while the large title view shows the headline.
        textView.setText(newsModel.getType());
        news_second_title.setText(newsModel.getTitle());
        // 显示属性 时间 来源 作者
        news_second_attr.setText(Tools.TimeToString2(newsModel.getTime()) + "  来源:" + newsModel.getFrom_where() + "  作者:" + newsModel.getAuthor() + "  ");

        // Counts go through Tools.NumberToString. AssistOrStepClick later rewrites the same views.
        news_second_userPlay_assistNum.setText(Tools.NumberToString(newsModel.getAssist()));
        news_second_userPlay_step_onNum.setText(Tools.NumberToString(newsModel.getStep_on()));
        // 注意手机版还是电脑
        String url = RemoteAdress.BaseUrl + "User/User_GetOneNewsData?news.id=" + newsModel.getId();

        // For news id 7 this loads BaseUrl + "User/User_GetOneNewsData?news.id=7".
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_comeblack:
                finish();
                break;
            case R.id.news_second_userPlay_share:
                MyApplication.my.show_Toast("哎呀~工程师又在偷懒了");
                break;
            case R.id.news_second_userPlay_assist:
                // Type 1 is a like and type 2 a dislike. AssistOrStepClick and ClickAnimation both
                // branch on this value.
                AssistOrStepClick(1);
                break;
            case R.id.news_second_userPlay_step_on:
                AssistOrStepClick(2);
                break;
            case R.id.news_second_userPlay_publicImage:
                news_second_userPlay_publicLinearLayout.setVisibility(View.VISIBLE);
                // 获取焦点 弹出软键盘
                news_barrage_content.setFocusableInTouchMode(true);
                news_barrage_content.requestFocus();
                WidgetTools.ShowKeyBoard(news_barrage_content);
                break;
            case R.id.title_rightImage:
                // 打开关闭弹幕
                if (barrageOpen == true) {
                    // 关闭
                    relativeLayout.setVisibility(View.GONE);
                    // Hiding the layer and pausing the manager go together, so barrages are not
                    // moved while unseen. The icon then shows the new state.
                    barrageOpen = false;
                    // 设置右上角图片
                    barrageManage.StopOrStartShow(false);
                    title_rightImage.setImageResource(R.mipmap.news_barrage_close);
                } else {
                    // 打开
                    relativeLayout.setVisibility(View.VISIBLE);
                    // Turns the layer back on: shows it, resumes the manager and restores the open
                    // icon.
                    barrageOpen = true;
                    // 设置右上角图片
                    barrageManage.StopOrStartShow(true);
                    title_rightImage.setImageResource(R.mipmap.news_barrage_open);
                }
                break;
            case R.id.news_barrage_sendButton:
                // 发送弹幕
                SendBarrage();
                break;
        }
    }

    // 弹幕是否开启
    private boolean barrageOpen = true;

    // 发送弹幕
    public void SendBarrage() {
        // 检查内容
        String con = news_barrage_content.getText().toString();
        // Only an empty string is refused. Text made of spaces is sent as it is.
        if (con.length() == 0) {
            MyApplication.my.show_Toast("不能发送空内容喔~");
        } else {
            // 清空，实际需要等待服务器发送成功后回调到主线程后再清空,方便处理出错
            news_barrage_content.setText("");
            // 先显示在本地、之后发送到服务器
            final BarrageModel model = new BarrageModel();

            // 获取用户
            int by_user = MyApplication.my.getUserModel().getId();
            // The author id comes from the logged-in user model, so a user must be loaded before
            // sending.
            model.setBy_user(by_user);

            // 弹幕长度
            int size = (int) (Math.random() * 10 * (Math.random() * 10) * 3);
            // 弹幕颜色
            int color = Tools.GetRandomColor();
            // The random size is a product of two draws in [0, 10) times 3, so it lies in [0,
            // 300). For draws 0.5 and 0.4: 5 × 4 × 3 = 60, so m_t is 60 and size is 60 / 6 = 10.
            model.setH(0);
            model.setM_t(size);
            model.setSize(size / 6);
            model.setCon(con);
            model.setColor(color);

            // The same timestamp is shown locally and sent to the server.
            Timestamp date = new Timestamp(System.currentTimeMillis());
            model.setTime(date);

            // 显示这条弹幕，并且更新到服务器
            barrageManage.PublicBarrage(model);

            // The barrage is already on screen before this upload, so the user sees it whatever
            // the server answers.
            new Thread() {
                @Override
                public void run() {
                    // 更新到服务器
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("news.id=" + newsModel.getId());

                    stringBuffer.append("&model.h=" + model.getH());
                    // Only the text is URL-encoded. The other fields are numbers, except time,
                    // which is sent in Timestamp.toString form, "yyyy-mm-dd hh:mm:ss.fffffffff".
                    stringBuffer.append("&model.con=" + Uri.encode(model.getCon()));
                    stringBuffer.append("&model.size=" + model.getSize());
                    stringBuffer.append("&model.color=" + model.getColor());
                    stringBuffer.append("&model.m_t=" + model.getM_t());
                    stringBuffer.append("&model.by_user=" + model.getBy_user());
                    stringBuffer.append("&model.time=" + model.getTime().toString());

                    String result = ClientInternet.OpearConnect(RemoteAdress.SendBarrage, MyApplication.my.Cookie, stringBuffer.toString());

                    // The reply is only logged. Nothing on screen depends on it.
                    Log.e("SecondContetActivity:", "发送弹幕结果:" + result);
                }
            }.start();
        }
    }

    // 大拇指点击
    public void AssistOrStepClick(final int type) {
        // 判断用户是否还能点击
        final UserLocationData userLocationData = MyApplication.my.manageSystemNetWord.getUserLocationData();
        // Per-user counts kept by the app, keyed by news id, which limit how often this user can
        // react to one item.
        final Map<Integer, Integer> assist = userLocationData.getAssist();
        Integer id = assist.get(newsModel.getId());
        // An item never clicked has no entry and counts as 0.
        id = id == null ? 0 : id;
        // Counts that reached the limit are refused. With AssistAndStep = 3, stored counts 0 to 2
        // pass, so three successful clicks are allowed and the fourth is refused. Likes and
        // dislikes share this one counter per news id.
        if (id >= NameValue.AssistAndStep) {
            MyApplication.my.show_Toast("已经够" + NameValue.AssistAndStep + "个了喔~");
        } else {
            // 动画
            ClickAnimation(type);
            // ClickAnimation has already shown the raised count. This thread asks the server to
            // confirm it.
            new Thread() {
                @Override
                public void run() {
                    // 1、向服务器提交赞或踩
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("news.id=" + newsModel.getId());
                    stringBuffer.append("&assistOrstep=" + type);
                    // The body adds the type, for example "news.id=42&assistOrstep=2" for a
                    // dislike.
                    final String result = ClientInternet.OpearConnect(RemoteAdress.AssistOrStepNews, MyApplication.my.Cookie, stringBuffer.toString());
                    // 2、获取结果
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 成功
                            if (result.equals("1")) {

                                // Only the reply "1" counts as success. The model is raised here,
                                // once, so a refused click leaves it unchanged.
                                if (type == 1) {
                                    newsModel.setAssist(newsModel.getAssist() + 1);
                                } else {
                                    newsModel.setStep_on(newsModel.getStep_on() + 1);
                                }
                                // 设置数据
                                if (position >= 0)
                                    NewsFragment.list.set(position, newsModel);

                                // 添加到用户
                                Integer id = assist.get(newsModel.getId());
                                // The count is read again at reply time, so other clicks on the
                                // same item that finished earlier are included.
                                id = id == null ? 0 : id;
                                assist.put(newsModel.getId(), id + 1);
                                userLocationData.setAssist(assist);
                                // The map is stored back through manageSystemNetWord, so the limit
                                // applies later as well as in this screen.
                                MyApplication.my.manageSystemNetWord.setUserLocationData(userLocationData);

                            } else {
                                // 失败显示没有变化并退出
                                news_second_userPlay_assistNum.setText(Tools.NumberToString(newsModel.getAssist()));
                                news_second_userPlay_step_onNum.setText(Tools.NumberToString(newsModel.getStep_on()));
                                MyApplication.my.show_Toast("连接网络失败");
                            }

                        }
                    });
                }
            }.start();
        }
    }

    // 点击时动画
    public void ClickAnimation(int type) {
        // Shows the click label with the new_main_head_gone animation and raises the shown count
        // by one before the server replies.
        if (type == 1) {
            news_second_userPlay_assistClick.setVisibility(View.VISIBLE);
            news_second_userPlay_assistClick.setAnimation(AnimationUtils.loadAnimation(SecondContetActivity.this, R.anim.new_main_head_gone));
            news_second_userPlay_assistNum.setText((Tools.NumberToString(newsModel.getAssist() + 1)));
        } else {
            news_second_userPlay_step_onClick.setVisibility(View.VISIBLE);
            news_second_userPlay_step_onClick.setAnimation(AnimationUtils.loadAnimation(SecondContetActivity.this, R.anim.new_main_head_gone));
            news_second_userPlay_step_onNum.setText((Tools.NumberToString(newsModel.getStep_on() + 1)));
        }

        // The 300 ms wait runs on its own thread because sleeping on the main thread would freeze
        // the screen. The label is then hidden back on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1)
                            news_second_userPlay_assistClick.setVisibility(View.GONE);
                        else
                            news_second_userPlay_step_onClick.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    // 返回键
    @Override
    public void onBackPressed() {
        // Calls finish directly, so the clean-up in the overridden finish also runs on back.
        finish();
    }

    // 资源释放
    @Override
    public void finish() {
        // The barrage manager is stopped here so its work does not go on after the screen closes.
        super.finish();
        // 1、弹幕
        barrageManage.StopRun();

        // The WebView is destroyed as the screen closes, releasing it.
        if (webView != null) {
            webView.destroy();
        }

    }
}
