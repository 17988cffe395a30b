/*
 * Lets the user look up another user by a typed value, shows the single match, and then either
 * opens a chat with them or sends a friend request. The top label serves as both a cancel and a
 * search button: the TextWatcher swaps its text between the two padded labels, and onClick
 * compares the current text to decide whether to close the screen or call Search. Search posts the
 * value on a worker thread, parses the JSON reply into friendModel on the UI thread and fills the
 * result panel. The operation button reads that same friendModel, and the panel holding the button
 * stays hidden until a search returns a user.
 */
package com.ic.main.comeon.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.IOException;

public class SearchFriends extends Activity implements View.OnClickListener {

    private EditText main_search_edi;
    private TextView main_search_CancleOrConfirm;
    private ImageView main_search_res_image;
    private TextView main_search_res_nickName;

    private ProgressDialog dialog;

    private LinearLayout main_search_res;

    private Button main_search_res_operation;

    /**
     * The padding spaces are part of the labels, and onClick tells the two modes apart with equals
     * on the label text, so any label set on the button must be exactly one of these two strings.
     */
    private String Cancle="  取消  ";
    private String Search="  搜索  ";

    /**
     * Holds the most recent parsed search result, and each new search replaces it; the operation
     * button acts on whatever user it holds.
     */
    private FriendModel friendModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_search_friends);
        WidgetTools.setTitleBackground(this);
        initView();
    }

    private void initView() {
        main_search_CancleOrConfirm= (TextView) findViewById(R.id.main_search_CancleOrConfirm);
        main_search_edi= (EditText) findViewById(R.id.main_search_edi);
        main_search_res_nickName= (TextView) findViewById(R.id.main_search_res_nickName);
        main_search_res_image= (ImageView) findViewById(R.id.main_search_res_image);
        main_search_res_operation= (Button) findViewById(R.id.main_search_res_operation);
        main_search_res= (LinearLayout) findViewById(R.id.main_search_res);

        main_search_CancleOrConfirm.setOnClickListener(this);
        main_search_CancleOrConfirm.setText(Cancle);
        main_search_edi.addTextChangedListener(ListenerText);
        main_search_res_operation.setOnClickListener(this);

        // The panel starts hidden and is shown only when a search returns a user with a nonzero
        // id.
        main_search_res.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_search_CancleOrConfirm:
                // The label shows Cancle only while the input is empty, so an empty box closes the
                // screen and any typed text triggers a search instead.
                if(main_search_CancleOrConfirm.getText().toString().equals(Cancle)){
                    this.finish();
                }else{
                    //进行搜索的工作！！！
                    Search();
                }
                break;
            case R.id.main_search_res_operation:
                //跳转至私聊界面！或者添加好友！
                if(friendModel.isFriendOr_not()){
                    // The chat looks the user up in the friends map, which may predate this friend.
                    MyApplication.my.manageSystemNetWord.getMap_friends().put(friendModel.getUserid(), friendModel);
                    // The chosen user's id is passed under NameValue.ClickPosition; the chat
                    // screen then uses that id to look the user up in the friends map filled
                    // above.
                    Intent friendIntent = new Intent(MyApplication.my,
                            ContactsChat.class);
                    friendIntent.putExtra(NameValue.ClickPosition, friendModel.getUserid());
                    startActivity(friendIntent);
                }else{
                    //当用户 点击发现后申请过了以后 那就不能在申请了
                    ApplyMakeFriend();
                }
                break;
        }
    }

    /**
     * Sends a friend request for friendModel on a background thread and then updates the button on
     * the UI thread.
     */
    public void ApplyMakeFriend(){
        dialog= ProgressDialog.show(this,"提示","正在发送申请...");
        new Thread(){
            @Override
            public void run() {
                // The request body is form-encoded and carries only the target user's id.
                String post="user.id="+friendModel.getUserid();
                final String  res=ClientInternet.OpearConnect(RemoteAdress.ApplyMakeFriend,MyApplication.my.Cookie,post);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The reply is parsed as an integer, and only 1 counts as accepted; any
                        // other number shows the failure toast and leaves the button clickable.
                        if(Integer.parseInt(res)==1){
                            main_search_res_operation.setText("已经提交申请");
                            // Disabling the button stops a second request from being sent on this
                            // screen; the next successful search enables it again.
                            main_search_res_operation.setClickable(false);
                            // The socket notice goes out only after the server has accepted the
                            // request, and an IOException is only logged, so the button still
                            // reads as submitted.
                            try {
                                //这个表示我 申请了好友！
                                MyApplication.my.manageSystemNetWord.getClientSocketConnect().SendNotReadNotice(friendModel.getUserid(),"-1");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            MyApplication.my.show_Toast("申请失败");
                        }
                    }
                });
            }
        }.start();
    }

    //现在开始实现搜索的 操作！
    public void Search(){

        // An empty input gets a toast and no request, and so does an input equal to the user's own
        // phone number.
        String inputValue=main_search_edi.getText().toString();
        if(inputValue.length()==0){
            MyApplication.my.show_Toast("输入内容为空");
        }else if(inputValue.equals(MyApplication.my.getUserModel().getPhone_number().toString())){
            MyApplication.my.show_Toast("这是你自己的Num!");
        }else{
            dialog= ProgressDialog.show(this,"提示","正在搜索中...");
            // Uri.encode keeps characters such as & or = in the input from splitting the form
            // body; for example "a&b" is sent as "a%26b".
            final String post="value="+Uri.encode(inputValue);
            new Thread(){
                @Override
                public void run() {
                    // The network call runs on this worker thread, and res is handed to the UI
                    // thread for parsing.
                    final String  res=ClientInternet.OpearConnect(RemoteAdress.SelectUser,MyApplication.my.Cookie,post);
                    SearchFriends.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            friendModel=WidgetTools.gson.fromJson(res, FriendModel.class);

                            // A user id of 0 in the parsed reply is treated as "no such user", and
                            // the result panel is hidden again.
                            if(friendModel.getUserid()==0){
                                MyApplication.my.show_Toast("没有找到该用户");
                                main_search_res.setVisibility(View.GONE);
                            }else{
                                //获得了焦点 关闭键盘
                                WidgetTools.CloseKeyBoard(SearchFriends.this);

                                //获得了好友的数据 就设置给 界面的Model
                                new ImageDownLoad(RemoteAdress.BaseUrl+friendModel.getImg(), new ImageDownLoad.ImageDownLoadInterF() {
                                    @Override
                                    public void setBitmapImage(Bitmap bitmap) {
                                        // The avatar arrives later through this callback, after
                                        // the nickname and button have already been set below.
                                        main_search_res_image.setImageBitmap(bitmap);
                                    }
                                }).execute();

                                main_search_res_nickName.setText(friendModel.getNickname());
                                // Clickability is restored here because an earlier friend request
                                // on this screen may have disabled the button.
                                main_search_res_operation.setClickable(true);
                                if(friendModel.isFriendOr_not()){
                                    main_search_res_operation.setText("发送消息");
                                }else{
                                    main_search_res_operation.setText("添加好友");
                                }
                                // The animation is attached before the panel becomes visible, so
                                // it plays as the panel appears.
                                main_search_res.setAnimation(AnimationUtils.loadAnimation(SearchFriends.this,R.anim.user_regist_select_game));
                                main_search_res.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    //实现 editview 中的内容变化 监听器！
    private TextWatcher ListenerText=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The label is chosen from the box's current length, so clearing the box switches the
            // button back to cancel.
            if(main_search_edi.getText().length()>0){
                main_search_CancleOrConfirm.setText(Search);
            }else{
                main_search_CancleOrConfirm.setText(Cancle);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //界面切换动画
    @Override
    public void onBackPressed() {
        // Back is routed through finish so the custom exit animation plays here as well.
        this.finish();
    }
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called right after super.finish so this pair of animations
        // replaces the default exit transition.
        overridePendingTransition(R.anim.no_change,R.anim.over_anim);
    }
}
