/*
 * Changes the user's password. The three fields are checked locally, then the old and new
 * passwords are sent URL-encoded through UserUpData with type=2. The callback maps state -1 to a
 * server-error toast and -2 to a wrong-old-password toast. State 1 updates the locally stored
 * UserModel and closes the screen.
 */
package com.ic.main.comeon.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.utils.UserUpData;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpDataPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout updata_password_comeblack;

    private EditText updata_password_oldPassword;

    private EditText updata_password_newPassword;

    private EditText updata_password_newPassword2;

    private TextView updata_password_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_up_data_password);
        WidgetTools.setTitleBackground(this);
        init();
    }

    private void init() {
        updata_password_comeblack= (LinearLayout) findViewById(R.id.updata_password_comeblack);
        updata_password_oldPassword= (EditText) findViewById(R.id.updata_password_oldPassword);
        updata_password_newPassword= (EditText) findViewById(R.id.updata_password_newPassword);
        updata_password_newPassword2= (EditText) findViewById(R.id.updata_password_newPassword2);
        updata_password_confirm= (TextView) findViewById(R.id.updata_password_confirm);

        updata_password_comeblack.setOnClickListener(this);
        updata_password_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.updata_password_comeblack:
                this.finish();
                break;
            case R.id.updata_password_confirm:
                UpdataPassword();
                break;
        }
    }

    public void UpdataPassword(){
        String oldPassword=updata_password_oldPassword.getText().toString();
        final String newPassword=updata_password_newPassword.getText().toString();
        String newPassword2=updata_password_newPassword2.getText().toString();

        // Each field needs at least six characters, and this is checked before the match, so "abc"
        // in any field fails here even if the new passwords agree.
        if(oldPassword.length()<6||newPassword.length()<6||newPassword2.length()<6){
            MyApplication.my.show_Toast("输入不符合规范(密码长度最起码6位)");
        }else if(!newPassword.equals(newPassword2)){
            MyApplication.my.show_Toast("输入框的新密码不一样!)");
        }else{
            final ProgressDialog dialog=ProgressDialog.show(this,"提示","正在急速操作...");

            // Both passwords go through encodeParam so characters like & or = can't split the
            // form; for example "a&b=1" is sent as "a%26b%3D1".
            String post="type=2&old_password="+encodeParam(oldPassword)+"&user.password="+encodeParam(newPassword);
            new UserUpData(post, new UserUpData.UserUpDataInterF() {
                @Override
                public void getRes(int state) {
                    if(state==-1){
                        dialog.dismiss();
                        MyApplication.my.show_Toast("服务器错误!");
                    }else if(state==-2){
                        dialog.dismiss();
                        MyApplication.my.show_Toast("旧的密码错误!");
                    }else if(state==1){
                        //同时更新本地保存的 User 数据
                        dialog.dismiss();
                        // The stored user model gets the new password so the local copy matches
                        // the server after a successful change.
                        UserModel userModel=MyApplication.my.getUserModel();
                        userModel.setPassword(newPassword);
                        MyApplication.my.setUserModel(userModel);
                        // The screen closes before the toast is shown; the toast goes through the
                        // application object, so it still appears.
                        UpDataPasswordActivity.this.finish();
                        MyApplication.my.show_Toast("修改成功,请牢记你的新密码!");
                    }
                }
            }).execute();
        }
    }

    /**
     * URL-encodes one form value as UTF-8. Java requires every platform to support UTF-8, so the
     * catch exists only to rethrow the checked exception as an unchecked one.
     */
    private static String encodeParam(String value){
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen without sending anything.
        this.finish();
    }
}
