/*
 * Robolectric tests that drive the account screens against a test server. They cover launching,
 * resuming a stored login, registering, logging in, the main screen's tabs and drawer, changing
 * nickname, head image and password, settings, and logging out. Each test checks the UI through
 * view ids, the app-wide state in MyApplication.my, and the user records held in server.users.
 * Local input checks are read at once with toast(), while answers that need a server round trip
 * are awaited with waitForToast or waitFor. Any static value a test swaps is put back in a finally
 * block, so later tests still see the normal setup.
 */
package com.ic.main.comeon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.login.Login_Regist;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.main.SettingActivity;
import com.ic.main.comeon.main.UpDataHeadImage;
import com.ic.main.comeon.main.UpDataPasswordActivity;

import comeon.server.ComeOnServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppDriver {

    /**
     * Index 1 of the compound drawables is the top one, the tab icon that changes with selection.
     * The test compares it by the resource id it was created from.
     */
    private static int icon(TextView tab) {
        return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void launchShowsLoginAndRegister() {
        Login_Regist login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_index_content).getVisibility());
        assertEquals("登录", text(login, R.id.user_login_but));
        assertEquals("注册", text(login, R.id.user_regist_but));
        // The other tests reach shared state through MyApplication.my, so this checks that the
        // application object really is MyApplication.
        assertEquals(MyApplication.class, login.getApplication().getClass());
    }

    @Test
    public void storedUserResumesStraightToMainScreen() {
        String phone = newPhone();
        register(phone, "老用户", R.id.user_regist_select_lol);
        // as a new process: only what the earlier login stored is left
        MyApplication.my.manageSystemNetWord = null;
        MyApplication.my.userModel = null;
        // Clears any toast left from registering, so one that appears after the relaunch cannot be
        // mistaken for an old one.
        clearToast();
        Login_Regist login = launch();
        // Only data stored by the earlier login is left, and it is enough for the start screen to
        // finish itself and move on to MainActivity.
        assertTrue(login.isFinishing());
        loggedIn(next(login, MainActivity.class));
        assertEquals(phone, MyApplication.my.getUserModel().getPhone_number());
        // manageSystemNetWord was nulled above, so a logged-in instance here shows that the
        // relaunch built it again.
        assertTrue(MyApplication.my.manageSystemNetWord.isLogin());
    }

    @Test
    public void registerPicksGameAndOpensMainScreen() {
        String phone = newPhone();
        MainActivity main = register(phone, "小明", R.id.user_regist_select_shouwang);
        assertEquals(phone, MyApplication.my.getUserModel().getPhone_number());
        // Picking the shouwang entry at registration must save now_game as 102 in the local model.
        assertEquals(102, MyApplication.my.getUserModel().getNow_game());
        assertEquals("小明", server.users.get(MyApplication.my.getUserModel().getId()).nickname);
        // The gender comes from the register helper, not from an argument in this call.
        assertEquals("男", server.users.get(MyApplication.my.getUserModel().getId()).gender);
        assertEquals("小明", text(main, R.id.main_left_nickname));
    }

    @Test
    public void registerChecksEachFieldAndTheServerAnswer() {
        Login_Regist login = launch();
        click(login, R.id.user_regist_but);
        String unasked = newPhone();
        type(login, R.id.user_regist_phoneNumber, unasked);
        type(login, R.id.user_regist_password, "secret1");
        type(login, R.id.user_regist_password2, "secret1");
        type(login, R.id.user_regist_nickName, "没验证");
        ((RadioGroup) login.findViewById(R.id.user_regist_gender)).getChildAt(0).performClick();
        click(login, R.id.user_regist_next_but);
        // No code was requested for this phone, so verification fails even though every other
        // field is valid.
        assertEquals("验证码错误!", toast());
        type(login, R.id.user_regist_phoneNumber, "1390000");
        click(login, R.id.user_regist_getcode_but);
        // "1390000" has only seven digits, so no code is requested and the phone check reports the
        // error instead.
        assertEquals("手机号码输入有误!", toast());

        String phone = newPhone();
        fillRegistration(login, phone, "secret1", "secret1", "小红", true);
        Button getCode = (Button) login.findViewById(R.id.user_regist_getcode_but);
        // Once a code is requested, the button is disabled and shows a countdown ending in "秒".
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒"));

        type(login, R.id.user_regist_code, "wrong");
        click(login, R.id.user_regist_next_but);
        assertEquals("验证码错误!", toast());
        // Uses the code the test server issued for this phone, so every error after this point
        // comes from another field.
        type(login, R.id.user_regist_code, server.codes.get(phone));

        type(login, R.id.user_regist_password2, "secret2");
        click(login, R.id.user_regist_next_but);
        assertEquals("两次输入密码不一致!", toast());
        type(login, R.id.user_regist_password, "short");
        type(login, R.id.user_regist_password2, "short");
        click(login, R.id.user_regist_next_but);
        // "short" is five characters, one fewer than the minimum of six.
        assertEquals("密码输入少于6!", toast());
        type(login, R.id.user_regist_password, "secret1");
        type(login, R.id.user_regist_password2, "secret1");
        type(login, R.id.user_regist_nickName, "");
        click(login, R.id.user_regist_next_but);
        assertEquals("昵称输入为空!", toast());

        // The phone is taken on the server only after its code was issued, so every local check
        // passes and only the server's reply can refuse it.
        server.addUser(phone, "other1", "先来的", "女");
        type(login, R.id.user_regist_nickName, "小红");
        click(login, R.id.user_regist_next_but);
        waitForToast("已存在该手机用户！");
    }

    @Test
    public void registerWithoutGenderIsRefused() {
        Login_Regist login = launch();
        // The last argument false leaves the gender group unselected.
        fillRegistration(login, newPhone(), "secret1", "secret1", "无名", false);
        click(login, R.id.user_regist_next_but);
        assertEquals("请选择性别!", toast());
    }

    @Test
    public void loginWithPhoneAndPassword() {
        String phone = newPhone();
        server.addUser(phone, "secret1", "阿强", "男");
        Login_Regist login = launch();
        click(login, R.id.user_login_but);
        assertEquals(View.VISIBLE, login.findViewById(R.id.user_login_content).getVisibility());
        // "139" is too short to be a phone number, so the local check stops the request.
        type(login, R.id.user_login_phoneNumber, "139");
        click(login, R.id.user_login_content_but);
        assertEquals("手机输入有误！", toast());
        type(login, R.id.user_login_phoneNumber, phone);
        // "123" fails the local password check before anything is sent.
        type(login, R.id.user_login_password, "123");
        click(login, R.id.user_login_content_but);
        assertEquals("密码输入有误！", toast());
        // "wrong12" passes the local checks, so this refusal comes from the server.
        type(login, R.id.user_login_password, "wrong12");
        click(login, R.id.user_login_content_but);
        waitForToast("不存在该用户或者密码错误！");

        type(login, R.id.user_login_password, "secret1");
        String userData = RemoteAdress.Get_UserData;
        // Points the user-data request at a missing endpoint, so the login itself succeeds but
        // loading the user fails. The finally block restores the static address for later tests.
        RemoteAdress.Get_UserData = server.baseUrl() + "User/Missing";
        try {
            click(login, R.id.user_login_content_but);
            waitForToast("服务器错误！");
        } finally {
            RemoteAdress.Get_UserData = userData;
        }
        // After the failure the latest dialog must be closed, and 920 checks that no user name was
        // stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", MyApplication.my.dataSave.getData(NameValue.SaveUserName));
        // With the address restored, the same fields now log in.
        click(login, R.id.user_login_content_but);
        MainActivity main = loggedIn(next(login, MainActivity.class));
        assertEquals("阿强", text(main, R.id.main_left_nickname));
    }

    @Test
    public void mainScreenHasThreeTabsAndTheDrawer() {
        String phone = newPhone();
        MainActivity main = register(phone, "小刚", R.id.user_regist_select_lol);
        TextView news = (TextView) main.findViewById(R.id.main_news);
        TextView play = (TextView) main.findViewById(R.id.main_play);
        TextView contacts = (TextView) main.findViewById(R.id.main_contacts);
        assertEquals("最新动态", text(main, R.id.main_head_title));
        // Right after registering, the news tab is selected: its icon is the black variant and the
        // play icon is white.
        assertEquals(R.mipmap.main_find_black, icon(news));
        assertEquals(R.mipmap.main_lol_white, icon(play));

        // The play tab's title, here "艾欧尼亚", is only expected once the server config has loaded.
        waitFor("server config", () -> MyApplication.my.configModel != null);
        play.performClick();
        assertEquals("艾欧尼亚", text(main, R.id.main_head_title));
        assertEquals(R.mipmap.main_lol_black, icon(play));
        assertEquals(R.mipmap.main_find_white, icon(news));
        contacts.performClick();
        assertEquals("联系人", text(main, R.id.main_head_title));
        assertEquals(R.mipmap.main_contacts_black, icon(contacts));

        main.findViewById(R.id.main_head_image).performClick();
        assertEquals("小刚", text(main, R.id.main_left_nickname2));
        // An 11-digit phone is masked by keeping its first three and last three digits, so
        // 13912345678 becomes 139*****678.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(main, R.id.main_left_phoneNumber));
        waitFor("head image", () -> ((ImageView) main.findViewById(R.id.main_left_layout_headImage)).getDrawable() != null);
    }

    @Test
    public void drawerEntersAnotherGame() {
        MainActivity main = register("游侠");
        click(main, R.id.main_left_layout_select_lushi);
        // Entering the lushi game must save now_game 103 both locally and on the server, swap the
        // play tab's icon, and leave the news title shown.
        click(main, R.id.main_left_layout_game_enter);
        waitFor("game saved", () -> MyApplication.my.getUserModel().getNow_game() == 103);
        assertEquals(103, server.users.get(MyApplication.my.getUserModel().getId()).now_game);
        assertEquals(R.mipmap.main_lushi_white, icon((TextView) main.findViewById(R.id.main_play)));
        assertEquals("最新动态", text(main, R.id.main_head_title));
    }

    @Test
    public void drawerChangesNickname() {
        MainActivity main = register("旧名字");
        click(main, R.id.main_left_layout_setNickName);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.main_left_layout_nickName_setName);
        assertEquals("旧名字", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.main_left_layout_nickName_confirm).performClick();
        assertEquals("昵称不能为空", toast());
        // The new name contains &, =, + and %, so it only reaches the server unchanged if the
        // request body is form-encoded.
        name.setText("新名字&user.id=1+2%");
        dialog.findViewById(R.id.main_left_layout_nickName_confirm).performClick();
        waitForToast("修改成功");
        assertEquals("新名字&user.id=1+2%", text(main, R.id.main_left_nickname));
        assertEquals("新名字&user.id=1+2%", server.users.get(MyApplication.my.getUserModel().getId()).nickname);
        assertEquals("新名字&user.id=1+2%", MyApplication.my.getUserModel().getNickname());
    }

    @Test
    public void drawerChangesHeadImageFromGallery() throws Exception {
        MainActivity main = register("换头像");
        click(main, R.id.main_left_layout_setHeadImage);
        // Only peeks at the intent, so it can be matched by the result delivered to main at 1015.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        UpDataHeadImage head = next(main, UpDataHeadImage.class);
        click(head, R.id.updata_headImage_nowImage);
        assertEquals(View.VISIBLE, head.findViewById(R.id.updata_headImage_select_from).getVisibility());
        click(head, R.id.updata_headImage_select_from_picture);
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // an item that isn't an image (which decodes to null, as on a device), or that can't be
        // opened, changes nothing
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://media/external/file/2");
        shadowOf(head.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not an image".getBytes()));
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        // A file uri that does not exist cannot be opened. Neither this result nor the text stream
        // must set image_bitmap.
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new java.io.File("target/gone.png"))));
        assertEquals(null, (Object) org.robolectric.util.ReflectionHelpers.getField(head, "image_bitmap"));

        // the host's part: the gallery hands back a picture
        Uri picture = Uri.parse("content://media/external/images/media/1");
        shadowOf(head.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/image/news1.png").toPath())));
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(View.GONE, head.findViewById(R.id.updata_headImage_select_from).getVisibility());

        click(head, R.id.updata_headImage_confirm);
        waitForToast("修改成功");
        assertTrue(head.isFinishing());
        ComeOnServer.User user = server.users.get(MyApplication.my.getUserModel().getId());
        // The server stores the uploaded head image under a path starting with "upload/".
        assertTrue(user.img.startsWith("upload/"));
        assertNotNull(MyApplication.my.user_headImage);
        // Sends main the result code 12. The head image main then shows must be the very bitmap
        // kept in MyApplication.my.user_headImage.
        shadowOf(main).receiveResult(open, 12, null);
        Drawable shown = ((ImageView) main.findViewById(R.id.main_head_image)).getDrawable();
        assertSame(MyApplication.my.user_headImage, ((android.graphics.drawable.BitmapDrawable) shown).getBitmap());
    }

    @Test
    public void headImageFromTheCameraIsMadeRoundAndItsPhotoRemoved() throws Exception {
        register("拍照者");
        // Built on its own instead of through the drawer, since only the camera path is under
        // test.
        UpDataHeadImage head = org.robolectric.Robolectric.buildActivity(UpDataHeadImage.class).setup().get();
        click(head, R.id.updata_headImage_nowImage);
        click(head, R.id.updata_headImage_select_from_camera);
        Intent capture = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the host's part: the camera writes its photo where the intent asked
        java.io.File photo = new java.io.File(NameValue.Save_CameraImgPath);
        photo.getParentFile().mkdirs();
        java.nio.file.Files.copy(new java.io.File("stubs/data/image/news2.png").toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(head).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.GONE, head.findViewById(R.id.updata_headImage_select_from).getVisibility());
        // The photo file must be deleted once it has been read.
        assertFalse(photo.exists());
        android.graphics.Bitmap round = org.robolectric.util.ReflectionHelpers.getField(head, "image_bitmap");
        // The round image must be square, and it must be the same bitmap shown in the preview.
        assertEquals(round.getWidth(), round.getHeight());
        assertSame(round, ((android.graphics.drawable.BitmapDrawable) ((ImageView) head.findViewById(R.id.updata_headImage_nowImage)).getDrawable()).getBitmap());
    }

    @Test
    public void drawerChangesPassword() {
        MainActivity main = register("改密码");
        click(main, R.id.main_left_layout_updataPassword);
        UpDataPasswordActivity password = next(main, UpDataPasswordActivity.class);
        type(password, R.id.updata_password_oldPassword, "secret1");
        // The new password contains & and =, so like the nickname it must be form-encoded to
        // arrive intact.
        type(password, R.id.updata_password_newPassword, "new&pw=1");
        type(password, R.id.updata_password_newPassword2, "new&pw=1");
        click(password, R.id.updata_password_confirm);
        waitForToast("修改成功,请牢记你的新密码!");
        assertEquals("new&pw=1", server.users.get(MyApplication.my.getUserModel().getId()).password);
        assertEquals("new&pw=1", MyApplication.my.getUserModel().getPassword());
        assertTrue(password.isFinishing());
    }

    @Test
    public void changePasswordRefusesShortMismatchedAndWrongOld() {
        register("守规矩");
        UpDataPasswordActivity password = org.robolectric.Robolectric.buildActivity(UpDataPasswordActivity.class).setup().get();
        type(password, R.id.updata_password_oldPassword, "secret1");
        // "12345" is five characters, which the local check refuses.
        type(password, R.id.updata_password_newPassword, "12345");
        type(password, R.id.updata_password_newPassword2, "12345");
        click(password, R.id.updata_password_confirm);
        assertEquals("输入不符合规范(密码长度最起码6位)", toast());
        type(password, R.id.updata_password_newPassword, "1234567");
        type(password, R.id.updata_password_newPassword2, "7654321");
        click(password, R.id.updata_password_confirm);
        assertEquals("输入框的新密码不一样!)", toast());
        // The new password fields match again ("1234567"), so this time only the server's check of
        // the old password fails.
        type(password, R.id.updata_password_oldPassword, "notmine");
        type(password, R.id.updata_password_newPassword2, "1234567");
        click(password, R.id.updata_password_confirm);
        waitForToast("旧的密码错误!");
        // A refused change must leave the server's password untouched.
        assertEquals("secret1", server.users.get(MyApplication.my.getUserModel().getId()).password);
    }

    @Test
    public void settingsKeepSwitchesPerUserAndCheckForUpdate() {
        MainActivity main = register("设置者");
        click(main, R.id.main_left_layout_Setting);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("当前版本:v1.0", text(setting, R.id.main_setting_nowVersion));
        click(setting, R.id.main_setting_infoAutio);
        // One click turns InfoAutio off. Vibrator is clicked twice, so it ends in the state it
        // started in.
        assertFalse(MyApplication.my.manageSystemNetWord.getUserLocationData().isInfoAutio());
        assertEquals(R.mipmap.switch_btn_off, shadowOf(((ImageView) setting.findViewById(R.id.main_setting_infoAutio)).getDrawable()).getCreatedFromResId());
        click(setting, R.id.main_setting_VibratorImage);
        click(setting, R.id.main_setting_VibratorImage);
        assertTrue(MyApplication.my.manageSystemNetWord.getUserLocationData().isVibrator());
        // The switches are stored per user, under SaveUserLocationDataMap followed by the user's
        // id, as JSON.
        String stored = MyApplication.my.dataSave.getData(NameValue.SaveUserLocationDataMap + MyApplication.my.getUserModel().getId());
        assertTrue(stored, stored.contains("\"InfoAutio\":false"));
        // A fresh SettingActivity must read the stored off state back from storage.
        SettingActivity again = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.mipmap.switch_btn_off, shadowOf(((ImageView) again.findViewById(R.id.main_setting_infoAutio)).getDrawable()).getCreatedFromResId());

        click(setting, R.id.main_setting_checkUpdata);
        waitForToast("已经是最新的版本!");
        // A server version of 1.1 is newer than the app's 1.0, so the update dialog appears; the
        // finally block restores 1.0 for later tests.
        server.apkVersion = "1.1";
        try {
            click(setting, R.id.main_setting_checkUpdata);
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "发现新版本，确定更新?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            server.apkVersion = "1.0";
        }
    }

    @Test
    public void logOutReturnsToLoginAndMenuKeyOpensPopup() {
        MainActivity main = register("要走了");
        // The menu key opens the popup, which is read through the private popupWindow field.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(main, "popupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.main_popopwindows_checkUpdata).performClick();
        waitForToast("已经是最新的版本!");
        // Clicking the popup's outer area closes it.
        popup.getContentView().findViewById(R.id.main_popopwindows_otherLinear).performClick();
        assertFalse(popup.isShowing());

        // Quitting must open the login screen, finish main, clear the stored user name, and drop
        // manageSystemNetWord.
        click(main, R.id.main_left_layout_Quit);
        next(main, Login_Regist.class);
        assertTrue(main.isFinishing());
        assertEquals("", MyApplication.my.dataSave.getData(NameValue.SaveUserName));
        assertEquals(null, MyApplication.my.manageSystemNetWord);
    }
}
