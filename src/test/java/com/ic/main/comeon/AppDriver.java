package com.ic.main.comeon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.login.Login_Regist;
import com.ic.main.comeon.main.MainActivity;

import comeon.server.ComeOnServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, against the stand-in server of stubs/, which the setting
 * (system properties read by RemoteAdress) points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected static ComeOnServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ComeOnServer(new File("stubs/data"));
            server.start(0, 0);
            System.setProperty("comeon.BaseUrl", server.baseUrl());
            System.setProperty("comeon.SocketIP", "127.0.0.1");
            System.setProperty("comeon.SocketPost", String.valueOf(server.socketPort()));
        }
    }

    /**
     * Lets the app's own background threads of this test finish here: they reach the application
     * through the static MyApplication.my, which the next test replaces.
     */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until done holds, for up to 20 seconds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void clearToast() {
        ShadowToast.reset();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The launcher, once the app has its session cookie. */
    protected static Login_Regist launch() {
        Login_Regist login = Robolectric.buildActivity(Login_Regist.class).setup().get();
        waitFor("session cookie", () -> MyApplication.my.Cookie.length() > 0);
        return login;
    }

    /** The activity that from started, set up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a new user through the launcher's screens and picks the game of the given row. */
    protected static MainActivity register(String phone, String nickName, int gameRow) {
        Login_Regist login = launch();
        fillRegistration(login, phone, "secret1", "secret1", nickName, true);
        click(login, R.id.user_regist_next_but);
        waitForToast("注册成功！");
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_regist_select_game).getVisibility());
        click(login, gameRow);
        clearToast();
        click(login, R.id.user_regist_select_game_enter);
        return loggedIn(next(login, MainActivity.class));
    }

    /** The main screen once it has logged in again by itself. */
    protected static MainActivity loggedIn(MainActivity main) {
        waitForToast("登录成功");
        return main;
    }

    protected static MainActivity register(String nickName) {
        return register(newPhone(), nickName, R.id.user_regist_select_lol);
    }

    /** Opens the register form, asks for the code and fills the fields (the code as the server sent it). */
    protected static void fillRegistration(Login_Regist login, String phone, String password, String password2, String nickName,
                                           boolean pickGender) {
        click(login, R.id.user_regist_but);
        type(login, R.id.user_regist_phoneNumber, phone);
        click(login, R.id.user_regist_getcode_but);
        waitFor("code", () -> server.codes.containsKey(phone)
                && server.codes.get(phone).equals(ReflectionHelpers.getField(login, "regist_VerCode")));
        type(login, R.id.user_regist_code, server.codes.get(phone));
        type(login, R.id.user_regist_password, password);
        type(login, R.id.user_regist_password2, password2);
        type(login, R.id.user_regist_nickName, nickName);
        if (pickGender) {
            ((RadioGroup) login.findViewById(R.id.user_regist_gender)).getChildAt(0).performClick();
        }
    }

}
