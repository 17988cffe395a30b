/*
 * Runs a sign-in and sign-up screen that swaps between panels: an index panel with two buttons, a
 * login form, a registration form, and a game picker shown after registration succeeds. Each
 * network request runs on a new background thread that calls ClientInternet.OpearConnect with the
 * shared MyApplication.my.Cookie. Results return to the UI thread as Messages to the handler,
 * which dismisses the progress dialog and then shows a toast or opens MainActivity. Registration
 * runs in order: request a code, which also starts a 30-second countdown on the button; submit the
 * form once the typed code matches the reply; then pick a game, whose save is followed by a
 * user-data fetch. The fields regist_VerCode, regist_gender and Select_game carry state between
 * these steps.
 */
package com.ic.main.comeon.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

/**
 * The activity is its own click listener, so every panel control except the gender radio group
 * goes through the single onClick switch on the view id.
 */
public class Login_Regist extends AppCompatActivity implements View.OnClickListener {

    private Button login_but;
    private Button regist_but;
    private LinearLayout user_index_content;
    private RelativeLayout user_regist_content;
    private LinearLayout user_regist_comeblack;
    private LinearLayout user_regist_select_lol;
    private LinearLayout user_regist_select_shouwang;
    private LinearLayout user_regist_select_lushi;
    private LinearLayout user_regist_select_data;
    private LinearLayout user_login_content_comeblack;
    private EditText user_login_phoneNumber;
    private EditText user_login_password;
    private ImageButton user_regist_select_game_enter;
    private RelativeLayout user_login_content;
    /**
     * Index of the highlighted game tile, 1 to 4 in the order lol, shouwang, lushi, data. It
     * starts at 1, so the first game counts as chosen before any tap, and Select_GameEnter maps it
     * to a NameValue game constant.
     */
    private int Select_game = 1;
    private LinearLayout user_regist_select_game;
    private Button user_regist_getcode_but;
    private EditText user_regist_phoneNumber;
    private EditText user_regist_code;
    private EditText user_regist_password;
    private EditText user_regist_password2;
    private EditText user_regist_nickName;
    /**
     * Label text of the checked gender radio button. It stays empty until one is checked, and
     * Regist_NextBut_Check refuses to register while it is empty.
     */
    private String regist_gender = "";
    private Button user_regist_next_but;
    /**
     * Holds whatever the code request returned, written from the background thread started in
     * Regist_getCode. While it is empty, no reply has arrived yet and registration is refused.
     */
    private String regist_VerCode = "";
    private Button user_login_content_but;
    /**
     * A single dialog is replaced on each request. Every handler case for a request result
     * dismisses it, so each show must be followed by exactly one such result message.
     */
    private ProgressDialog dialog;

    /**
     * Message codes for background request results, kept apart from 1 and 2, which the
     * verification countdown uses.
     */
    private final int Regist_Succes = 1001;
    private final int Select_GameEnter = 1002;
    private final int Login_Enter = 1003;
    private final int Login_Enter_Fail = 1004;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so every case runs on the main looper. Worker threads therefore change views only by
     * posting messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://验证码倒计时
                    user_regist_getcode_but.setText((String) msg.obj);
                    break;
                case 2://倒计时结束
                    user_regist_getcode_but.setText("获得");
                    user_regist_getcode_but.setEnabled(true);
                    break;
                case Regist_Succes:
                    dialog.dismiss();
                    // A one-character reply is read as a status digit: 1 means the phone is
                    // already registered, 2 means an empty name or password, and 3 means success.
                    // Other digits show nothing, and any longer reply is reported as a server
                    // error.
                    if (msg.obj.toString().length() == 1) {
                        switch (Integer.parseInt(msg.obj.toString())) {
                            case 1:
                                MyApplication.my.show_Toast("已存在该手机用户！");
                                break;
                            case 2:
                                MyApplication.my.show_Toast("用户名或密码为空！");
                                break;
                            case 3:
                                MyApplication.my.show_Toast("注册成功！");
                                user_regist_content.setVisibility(View.GONE);
                                // On success the registration panel is hidden and the game picker
                                // slides in with its enter animation.
                                user_regist_select_game.setAnimation(AnimationUtils.loadAnimation(Login_Regist.this, R.anim.user_regist_select_game));
                                user_regist_select_game.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        MyApplication.my.show_Toast("服务器错误！");
                    }
                    break;
                case Select_GameEnter:
                    dialog.dismiss();
                    // At this point the refreshed user model is already stored in MyApplication.
                    // finish() removes this screen so that Back from MainActivity does not return
                    // here.
                    startActivity(new Intent(Login_Regist.this, MainActivity.class));
                    finish();
                    break;
                case Login_Enter:
                    dialog.dismiss();
                    // Login success ends the same way as the game-save success: open MainActivity
                    // and close this screen.
                    startActivity(new Intent(Login_Regist.this, MainActivity.class));
                    finish();
                    break;
                case Login_Enter_Fail:
                    dialog.dismiss();
                    // msg.obj carries the text chosen by the failing thread, so login failures and
                    // game-save failures share this case.
                    MyApplication.my.show_Toast((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user stored by an earlier login goes straight to the main screen, which logs in again.
        if (MyApplication.my.getLocationUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning before setContentView skips building views for a screen that is already
            // closing.
            return;
        }
        setContentView(R.layout.login_regist);
        WidgetTools.setTitleBackground(this);
        initWidget();
    }

    /**
     * Looks up every panel and control and wires their listeners. It must run after
     * setContentView, because findViewById searches the inflated layout.
     */
    public void initWidget() {
        login_but = (Button) findViewById(R.id.user_login_but);
        regist_but = (Button) findViewById(R.id.user_regist_but);
        user_regist_content = (RelativeLayout) findViewById(R.id.user_regist_content);
        user_index_content = (LinearLayout) findViewById(R.id.user_index_content);
        user_regist_comeblack = (LinearLayout) findViewById(R.id.user_regist_comeblack);
        user_regist_select_game = (LinearLayout) findViewById(R.id.user_regist_select_game);
        user_regist_next_but = (Button) findViewById(R.id.user_regist_next_but);
        user_login_content = (RelativeLayout) findViewById(R.id.user_login_content);
        user_login_content_comeblack = (LinearLayout) findViewById(R.id.user_login_content_comeblack);
        user_regist_select_lol = (LinearLayout) findViewById(R.id.user_regist_select_lol);
        user_regist_select_shouwang = (LinearLayout) findViewById(R.id.user_regist_select_shouwang);
        user_regist_select_lushi = (LinearLayout) findViewById(R.id.user_regist_select_lushi);
        user_regist_select_data = (LinearLayout) findViewById(R.id.user_regist_select_data);
        user_regist_select_game_enter = (ImageButton) findViewById(R.id.user_regist_select_game_enter);
        user_regist_select_lol.setOnClickListener(this);
        user_regist_select_shouwang.setOnClickListener(this);
        user_regist_select_lushi.setOnClickListener(this);
        user_regist_select_data.setOnClickListener(this);
        user_regist_select_game_enter.setOnClickListener(this);
        user_regist_getcode_but = (Button) findViewById(R.id.user_regist_getcode_but);
        user_regist_phoneNumber = (EditText) findViewById(R.id.user_regist_phoneNumber);
        user_regist_code = (EditText) findViewById(R.id.user_regist_code);
        user_regist_password = (EditText) findViewById(R.id.user_regist_password);
        user_regist_password2 = (EditText) findViewById(R.id.user_regist_password2);
        user_regist_nickName = (EditText) findViewById(R.id.user_regist_nickName);
        user_regist_getcode_but.setOnClickListener(this);
        RadioGroup group =(RadioGroup) findViewById(R.id.user_regist_gender);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is looked up by id to read its label, and that label text is
                // what later gets sent as user.gender.
                RadioButton rb=(RadioButton) findViewById(group.getCheckedRadioButtonId());
                regist_gender=(String) rb.getText();
                MyApplication.my.show_Toast("您的性别是："+rb.getText());
            }
        });
        user_login_content_but = (Button) findViewById(R.id.user_login_content_but);
        user_login_phoneNumber = (EditText) findViewById(R.id.user_login_phoneNumber);
        user_login_password = (EditText) findViewById(R.id.user_login_password);
        user_login_content_but.setOnClickListener(this);
        login_but.setOnClickListener(this);
        regist_but.setOnClickListener(this);
        user_regist_comeblack.setOnClickListener(this);
        user_regist_next_but.setOnClickListener(this);
        user_login_content_comeblack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case hides the current panel and animates the target in. The back
        // controls of both forms return to the index panel.
        switch (v.getId()) {
            case R.id.user_login_content_comeblack:
                user_login_content.setVisibility(View.GONE);
                user_index_content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.user_regist_context_getcode));
                user_index_content.setVisibility(View.VISIBLE);
                break;
            case R.id.user_login_content_but:
                Login_Enter();
                break;
            case R.id.user_login_but:
                user_index_content.setVisibility(View.GONE);
                user_login_content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.user_regist_context_getcode));
                user_login_content.setVisibility(View.VISIBLE);
                break;
            case R.id.user_regist_but:
                user_index_content.setVisibility(View.GONE);
                user_regist_content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.user_regist_context_getcode));
                user_regist_content.setVisibility(View.VISIBLE);
                break;
            case R.id.user_regist_comeblack:
                user_regist_content.setVisibility(View.GONE);
                user_index_content.setAnimation(AnimationUtils.loadAnimation(this, R.anim.user_regist_context_getcode));
                user_index_content.setVisibility(View.VISIBLE);
                break;
            // The four game tiles pass their 1-based position to Select_Game, matching the
            // numbering Select_GameEnter converts to game constants.
            case R.id.user_regist_select_lol:
                Select_Game(1);
                break;
            case R.id.user_regist_select_shouwang:
                Select_Game(2);
                break;
            case R.id.user_regist_select_lushi:
                Select_Game(3);
                break;
            case R.id.user_regist_select_data:
                Select_Game(4);
                break;
            case R.id.user_regist_select_game_enter:
                Select_GameEnter();
                break;
            case R.id.user_regist_getcode_but:
                Regist_getCode();//获得验证码
                break;
            case R.id.user_regist_next_but:
                Regist_NextBut_Check();//判断注册信息 并且打开选择游戏界面
                break;
        }
    }
    /**
     * Checks input lengths on the UI thread, then logs in on a worker thread. A reply of exactly
     * "1" means success; user data is then fetched as JSON and stored before Login_Enter is
     * posted. For example, a 10-digit phone fails the first check and sends nothing, and an
     * 11-digit phone with a 5-character password fails the second.
     */
    public void Login_Enter(){
        final String phoneNumber=user_login_phoneNumber.getText().toString();
        final String password=user_login_password.getText().toString();
        if(phoneNumber.length()<11){
            MyApplication.my.show_Toast("手机输入有误！");
        }else if(password.length()<6){
            MyApplication.my.show_Toast("密码输入有误！");
        }else{
            dialog=ProgressDialog.show(this,"提示","正在登录中...");
            new Thread(){
                @Override
                public void run() {
                    // The password is URI-encoded so that characters such as & or = inside it stay
                    // part of its value rather than splitting the form body.
                    String post="user.phone_number="+phoneNumber+"&user.password="+Uri.encode(password);
                    String res= ClientInternet.OpearConnect(RemoteAdress.Login_User,MyApplication.my.Cookie,post);
                    if(res.equals("1")){
                        // The user-data request sends an empty body and the same shared cookie
                        // value as the login request.
                        String user_res= ClientInternet.OpearConnect(RemoteAdress.Get_UserData,MyApplication.my.Cookie,"");
                        Log.e("获得的用户数据：",user_res);
                        UserModel userModel=WidgetTools.gson.fromJson(user_res,UserModel.class);
                        // Gson yields null for an empty reply. That case is reported as a server
                        // error, and no user is stored.
                        if(userModel==null){
                            handler.sendMessage(handler.obtainMessage(Login_Enter_Fail,"服务器错误！"));
                            return;
                        }
                        MyApplication.my.setUserModel(userModel);
                        handler.sendEmptyMessage(Login_Enter);
                    }else{
                        Message message=handler.obtainMessage();
                        message.what=Login_Enter_Fail;
                        message.obj="不存在该用户或者密码错误！";
                        handler.sendMessage(message);
                    }
                }
            }.start();
        }
    }
    /**
     * Saves the chosen game with area=101, then reloads user data the same way login does. Any
     * save reply other than "1" stops the flow with a network-error toast, and MainActivity is not
     * opened. For example, Select_game 4 sends game=NameValue.Game_DoTa2.
     */
    public void Select_GameEnter() {
        dialog=ProgressDialog.show(this,"提示","正在加载中...");
        new Thread() {
            @Override
            public void run() {
                // Starting from the first game means a Select_game outside 1 to 4 still sends
                // Game_LOL.
                int game = NameValue.Game_LOL;
                if (Select_game == 1) {
                    game = NameValue.Game_LOL;
                } else if (Select_game == 2) {
                    game = NameValue.Game_ShouWang;
                } else if (Select_game == 3) {
                    game = NameValue.Game_LuShi;
                } else if (Select_game == 4) {
                    game = NameValue.Game_DoTa2;
                }
                String post = "game=" + game + "&area=101";
                String res = ClientInternet.OpearConnect(RemoteAdress.SaveSelectGame, MyApplication.my.Cookie, post);
                if (!res.equals("1")) {
                    Log.e("网络错误：", res);
                    handler.sendMessage(handler.obtainMessage(Login_Enter_Fail, "网络错误！"));
                    return;
                }
                String user_res= ClientInternet.OpearConnect(RemoteAdress.Get_UserData,MyApplication.my.Cookie,"");
                Log.e("获得的用户数据：",user_res);
                UserModel userModel=WidgetTools.gson.fromJson(user_res,UserModel.class);
                if (userModel == null) {
                    handler.sendMessage(handler.obtainMessage(Login_Enter_Fail, "服务器错误！"));
                    return;
                }
                MyApplication.my.setUserModel(userModel);
                handler.sendEmptyMessage(Select_GameEnter);

            }
        }.start();
    }

    /**
     * Validates in a fixed order and toasts only the first failing rule: code, matching passwords,
     * password of at least 6 characters, phone of at least 11 characters, non-empty nickname,
     * chosen gender. For example, with the right code and "abc12" typed twice, the passwords
     * match, so the length rule is the one reported.
     */
    public void Regist_NextBut_Check() {
        // The empty check stops a blank code box from matching an empty regist_VerCode before any
        // code reply has arrived.
        if (regist_VerCode.length() == 0 || !user_regist_code.getText().toString().equals(regist_VerCode)) {
            MyApplication.my.show_Toast("验证码错误!");
        } else {
            final String phoneNumber = user_regist_phoneNumber.getText().toString();
            final String password = user_regist_password.getText().toString();
            String password2 = user_regist_password2.getText().toString();
            final String nickName = user_regist_nickName.getText().toString();
            if (!password.equals(password2)) {
                MyApplication.my.show_Toast("两次输入密码不一致!");
            } else if (password.length() < 6) {
                MyApplication.my.show_Toast("密码输入少于6!");
            } else if (phoneNumber.length() < 11) {
                MyApplication.my.show_Toast("手机格式输入错误!");
            } else if (nickName.length() < 1) {
                MyApplication.my.show_Toast("昵称输入为空!");
            } else if (regist_gender.length() == 0) {
                MyApplication.my.show_Toast("请选择性别!");
            } else {
                dialog=ProgressDialog.show(this,"提示","正在注册中...");
                new Thread() {
                    @Override
                    public void run() {
                        // The password, gender label and nickname are URI-encoded. The raw reply
                        // string goes to the handler unchanged for its status-digit check.
                        String post = "user.phone_number=" + phoneNumber + "&user.password=" + Uri.encode(password) + "&user.gender=" + Uri.encode(regist_gender) + "&user.nickname=" + Uri.encode(nickName);
                        String res = ClientInternet.OpearConnect(RemoteAdress.Regist_User, MyApplication.my.Cookie, post);
                        Message message = handler.obtainMessage();
                        message.what = Regist_Succes;
                        message.obj = res;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        }
    }

    /**
     * Requires exactly 11 characters, stricter than the at-least-11 checks in login and
     * registration. It then starts two independent threads: one stores the code reply in
     * regist_VerCode, and the other counts the button label down.
     */
    public void Regist_getCode() {
        final String phoneNumber = user_regist_phoneNumber.getText().toString();
        if (phoneNumber.length() != 11) {
            MyApplication.my.show_Toast("手机号码输入有误!");
        } else {
            // The button stays disabled until countdown message 2 re-enables it, so repeated taps
            // cannot start overlapping countdowns or extra code requests.
            user_regist_getcode_but.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    regist_VerCode = ClientInternet.OpearConnect(RemoteAdress.Get_RegistCode, MyApplication.my.Cookie, "user.phone_number=" + phoneNumber);
                }
            }.start();
            new Thread() {
                @Override
                public void run() {
                    // Posts 30 ticks, from "30秒" down to "1秒", one per second. Message 2 then
                    // restores the label and re-enables the button about 30 seconds after the tap,
                    // whether or not the code request has finished.
                    for (int time = 30; time > 0; time--) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = time + "秒";
                        handler.sendMessage(message);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendEmptyMessage(2);
                }
            }.start();
        }
    }

    /**
     * Moves the highlight between tiles: the old tile's icon and label revert to the gray variant,
     * and the new tile gets the white variant. The enter button takes that game's background.
     * Tapping the tile that is already selected does nothing. Each tile must hold an ImageView at
     * child 0 and a TextView at child 1, or the casts fail.
     */
    public void Select_Game(int index) {
        if (Select_game != index) {
            switch (Select_game) {
                case 1:
                    ((ImageView) user_regist_select_lol.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_lol1);
                    ((TextView) user_regist_select_lol.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_deep));
                    break;
                case 2:
                    ((ImageView) user_regist_select_shouwang.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_shouwang1);
                    ((TextView) user_regist_select_shouwang.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_deep));
                    break;
                case 3:
                    ((ImageView) user_regist_select_lushi.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_lushi1);
                    ((TextView) user_regist_select_lushi.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_deep));
                    break;
                case 4:
                    ((ImageView) user_regist_select_data.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_dota1);
                    ((TextView) user_regist_select_data.getChildAt(1)).setTextColor(getResources().getColor(R.color.gray_deep));
                    break;
            }
            switch (index) {
                case 1:
                    ((ImageView) user_regist_select_lol.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_lol2);
                    ((TextView) user_regist_select_lol.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    user_regist_select_game_enter.setBackgroundResource(R.mipmap.regist_enter_lol);
                    break;
                case 2:
                    ((ImageView) user_regist_select_shouwang.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_shouwang2);
                    ((TextView) user_regist_select_shouwang.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    user_regist_select_game_enter.setBackgroundResource(R.mipmap.regist_enter_shouwang);
                    break;
                case 3:
                    ((ImageView) user_regist_select_lushi.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_lushi2);
                    ((TextView) user_regist_select_lushi.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    user_regist_select_game_enter.setBackgroundResource(R.mipmap.regist_enter_lushi);
                    break;
                case 4:
                    ((ImageView) user_regist_select_data.getChildAt(0)).setImageResource(R.mipmap.main_left_logo_dota2);
                    ((TextView) user_regist_select_data.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    user_regist_select_game_enter.setBackgroundResource(R.mipmap.regist_enter_dota2);
                    break;
            }
            // Recorded last, so the next call knows which tile to reset and Select_GameEnter knows
            // which game to save.
            Select_game = index;
        }
    }
}
