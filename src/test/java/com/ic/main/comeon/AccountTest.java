package com.ic.main.comeon;

import android.view.View;
import android.widget.Button;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.login.Login_Regist;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppDriver {

    @Test
    public void launchShowsLoginAndRegister() {
        Login_Regist login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_index_content).getVisibility());
        assertEquals("登录", ((Button) login.findViewById(R.id.user_login_but)).getText().toString());
        assertEquals("注册", ((Button) login.findViewById(R.id.user_regist_but)).getText().toString());
        assertEquals(MyApplication.class, login.getApplication().getClass());
    }
}
