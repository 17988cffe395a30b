/*
 * Runs a background loop that keeps adding animated text views to a RelativeLayout, cycling
 * through a list of BarrageModel entries. run() sleeps between items, then posts to the UI thread.
 * There, getTextView picks the next model through getModel, takes a pooled TextView or makes one,
 * styles it and attaches an animation. When the animation ends, addTextView removes the view from
 * the layout and returns it to the pool. PublicBarrage shows one model at once and appends it to
 * the cycle, SetListData swaps the whole data list, and StopRun ends the loop.
 */
package com.ic.main.comeon.news;

import android.text.Html;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.model.BarrageModel;
import com.ic.main.comeon.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class BarrageManage extends Thread {
    private volatile boolean isStopRun = false;//是否停止showThread
    private RelativeLayout relativeLayout;
    private SecondContetActivity activity;
    /**
     * Pool of TextViews whose animation has finished; getTextView takes from its front and
     * addTextView appends, so views are reused rather than recreated.
     */
    private List<TextView> list;
    private List<BarrageModel> list_data;//数据集
    private UserModel userModel;//用户对象
    private volatile boolean isShow = true;
    /**
     * Position of the next model in list_data; getModel wraps it to 0 once it reaches the size.
     */
    int index = 0;

    public BarrageManage(SecondContetActivity activity, RelativeLayout relativeLayout) {
        this.activity = activity;
        this.relativeLayout = relativeLayout;
        list = new ArrayList<>();
        list_data = new ArrayList<>();
        userModel = MyApplication.my.getUserModel();
    }

    @Override
    public void run() {

        while (!isStopRun) {
            try {
                // When index equals the size, every entry has been shown since the last wrap, so
                // the loop pauses longer before starting over; e.g. with 3 entries, after the
                // third is posted index is 3, the next wait is 10 seconds, and getModel then wraps
                // back to entry 0.
                if (index == list_data.size() && list_data.size() > 0) {
                    sleep(10000);//睡10秒
                } else {
                    sleep(2000);//睡2秒
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Nothing is posted while hidden or with no data, which also keeps getModel from
            // reading an empty list; the check runs once per wake-up, so each pass adds at most
            // one view.
            if (isShow && list_data != null && list_data.size() > 0)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView=getTextView(null);
                        relativeLayout.addView(textView);
                        Log.e("--BarrageManage--","运行了");
                    }
                });
        }

    }

    /*添加文字到界面中，不用时添加到list集合*/
    private synchronized TextView getTextView(BarrageModel model) {
        if (model == null)
            model = getModel();
        TextView textView;
        if (list.size() > 0) {
            textView = list.get(0);
            list.remove(0);
        } else {
            textView = new TextView(activity);
        }
        int location = model.getM_t();
        // LayoutParams is built fresh on every call, so a recycled view never keeps the top margin
        // from its earlier use.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//放到右边
        if (location > 20) {
            layoutParams.setMargins(0, location, 0, 0);//距顶超过20才设置边距
        }
        if (model.getBy_user() == userModel.getId())//如果是自己的弹幕就加下划线
            textView.setText(Html.fromHtml("<u>" + model.getCon() + "</u>"));
        else
            textView.setText(model.getCon());
        // At 12 or below the size is not set, so the view keeps its current size: the default for
        // a new view, or the one left from its earlier use for a pooled view.
        if (model.getSize() > 12)//去除小字体太小
            textView.setTextSize(model.getSize());
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(model.getColor());
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.test_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {//动画完成后去除动画并把文字框存起来
                // The callback only posts the removal back to the UI thread through a short-lived
                // thread, so addTextView runs as a later UI task after this callback has returned.
                new Thread() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTextView(textView);
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.setAnimation(animation);
        return textView;
    }

    /*获取数据*/
    private BarrageModel getModel() {
        BarrageModel model;
        // Requires list_data to be non-empty, otherwise get(0) throws; run() checks this first,
        // and PublicBarrage passes its own model so it never calls here. If SetListData shrinks
        // the list, an index past the end also wraps to 0 here.
        if (list_data.size() > index)
            model = list_data.get(index);
        else {
            index = 0;
            model = list_data.get(index);
        }
        index++;
        return model;
    }

    /*用户自己的Barrage*/
    public synchronized void PublicBarrage(BarrageModel model) {
        TextView textView = getTextView(model);
        relativeLayout.addView(textView);
        // Appending puts the user's entry into the cycle, so run() shows it again on later passes.
        list_data.add(model);
    }

    /*设置弹幕列表的模型*/
    public synchronized void SetListData(List<BarrageModel> list) {
        // The caller's list object is kept rather than copied, and index is left as is.
        this.list_data = list;
    }

    private synchronized void addTextView(TextView txt) {
        relativeLayout.removeView(txt);
        list.add(txt);
    }

    /*停止运行*/
    public void StopRun() {
        // Both flags are volatile so the loop sees them; it exits after its current sleep, and a
        // post already queued can still add one view.
        isShow = false;
        isStopRun = true;
        list.clear();//释放资源

    }

    /*设置弹幕显示和不显示*/
    public void StopOrStartShow(boolean isShow) {
        // Only gates new posts from run(); views already animating finish, and PublicBarrage still
        // shows entries while hidden.
        this.isShow = isShow;
    }

}
