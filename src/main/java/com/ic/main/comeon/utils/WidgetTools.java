/*
 * UI helpers plus shared Gson type tokens for reading generic lists and maps of app models.
 * CheckUpdata shows a progress dialog, fetches the server version on a worker thread, and then
 * returns to the UI thread to compare it with getVersionName and offer a browser download. The
 * keyboard helpers wait 100ms on a new thread before hiding or showing the input method. The
 * remaining helpers size a TextView's top drawable and turn on translucent system bars.
 */
package com.ic.main.comeon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.BarrageModel;
import com.ic.main.comeon.model.ChatListItem;
import com.ic.main.comeon.model.ChatOrder;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.model.NewsModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class WidgetTools {
    /**
     * One Gson instance shared by all callers. Each Type below is taken from an anonymous
     * TypeToken subclass, which keeps the generic arguments that erasure would otherwise drop; for
     * example, gson.fromJson(json, ChatListItemType) yields a List<ChatListItem>.
     */
    public static Gson gson = new Gson();
    public static Type ChatListItemType = new TypeToken<List<ChatListItem>>() {
    }.getType();
    public static Type ChatOrderListType = new TypeToken<List<ChatOrder>>() {
    }.getType();
    public static Type FriendsModelMap = new TypeToken<Map<Integer, FriendModel>>() {
    }.getType();
    public static Type FriendModelListType = new TypeToken<List<FriendModel>>() {
    }.getType();
    public static Type SaveDownLoadImageMapType = new TypeToken<Map<String, String>>() {
    }.getType();
    public static Type NewsListType = new TypeToken<List<NewsModel>>() {
    }.getType();
    public static Type BarrageMapType = new TypeToken<Map<Integer, List<BarrageModel>>>() {
    }.getType();

    /**
     * 检查更新
     */
    public static void CheckUpdata(final Activity activity) {
        // The dialog is shown on the calling thread before the worker starts, and it is dismissed
        // only inside the runOnUiThread block.
        final ProgressDialog dialog = ProgressDialog.show(activity, "提示", "正在检查新版本...");
        new Thread() {
            @Override
            public void run() {
                //获取最新的apk版本号
                final String res = ClientInternet.OpearConnect(RemoteAdress.APKCheckUpdata,
                        MyApplication.my.Cookie, "");
                // Dialogs and toasts must run on the UI thread, so all handling of the reply is
                // posted back to the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            //本机当前的版本号
                            double nowVer = Double.parseDouble(getVersionName(activity));
                            //服务器端最新版本号
                            double IntnetVer = Double.parseDouble(res);
                            //有新版本
                            if (IntnetVer > nowVer) {
                                DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button acts; the negative button
                                        // shares this listener, matches no case, and just lets the
                                        // dialog close.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                // ACTION_VIEW on the download URL with
                                                // CATEGORY_BROWSABLE hands the link to a
                                                // browser-capable app, not to this app.
                                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                Uri content_url = Uri.parse(RemoteAdress.APKUpdata);
                                                intent.setData(content_url);
                                                activity.startActivity(intent);
                                                break;
                                        }
                                    }
                                };
                                //创建一个AlertDialog
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("更新提示").setMessage("发现新版本，确定更新?");
                                builder.setPositiveButton("确定", dialogOnclicListener);
                                builder.setNegativeButton("取消", dialogOnclicListener);
                                builder.show();
                            } else {
                                MyApplication.my.show_Toast("已经是最新的版本!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyApplication.my.show_Toast("哎呀~出错了");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 获取当前手机App的版本号
     */
    public static String getVersionName(Activity activity) {
        // If the package lookup throws, "1.0" is returned, so CheckUpdata then compares against
        // 1.0.
        String verName = "1.0";
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            verName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 此函数专为关闭软键盘,延迟100ms后执行
     */
    public static void CloseKeyBoard(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The decor view's window token targets whichever field in the activity
                    // currently owns the keyboard.
                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }.start();
    }

    /**
     * 显示软键盘必须是焦点在文本框时才可以顺利弹出
     */
    public static void ShowKeyBoard(final View v) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                InputMethodManager inputManager = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks for the keyboard even when the system would not show it
                // implicitly; the 100ms delay gives the view time to take focus first.
                inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }.start();
    }

    /**
     * 给TextView设置顶部图片(尺寸减半)
     */
    public static void setDrawableTop(TextView tv, int drawable, Context context) {
        Drawable drawableTop = context.getResources().getDrawable(drawable);
        // setCompoundDrawables uses only the bounds set here, so the drawable appears at half its
        // minimum size, e.g. 96x96 is drawn at 48x48.
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth() / 2, drawableTop.getMinimumHeight() / 2);
        tv.setCompoundDrawables(null, drawableTop, null, null);
    }

    /**
     * 设置状态栏和导航栏半透明
     * (API 19 及以上)
     */
    public static void setTitleBackground(Activity activity) {
        // API 19 is where FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION were added; on
        // older versions the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
