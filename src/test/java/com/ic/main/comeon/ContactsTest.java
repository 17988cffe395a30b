/*
 * Drives the contacts features of the app end to end through AppDriver: each test registers or
 * logs in a user, makes other users on the server with OtherUser, and has them send socket
 * messages by numeric type, await messages of a type or post requests, then checks the app's
 * screens, the server's user records and what the others received. State shared across a test is
 * static: MyApplication.my and its manageSystemNetWord hold the friends map, the adapters, the
 * settings and the local chat store, and private fields are read with ReflectionHelpers. Tests
 * that change a static URL in RemoteAdress or NameValue.MoreTime restore it in a finally block, so
 * later tests see the original value.
 */
package com.ic.main.comeon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.contacts.SystemInfoActivity;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.main.SearchFriends;
import com.ic.main.comeon.model.ChatContet;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.model.UserLocationData;
import com.ic.main.comeon.socket.ClientSocketConnect;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppDriver {

    /**
     * Looks the view up within a list row rather than within an activity; the View parameter type
     * picks this overload over AppDriver.text.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The logged-in user's id as the app holds it; it is the target of the others' socket sends
     * and the key into server.users, so it is valid only after register or a login has set the
     * user model.
     */
    private static int me() {
        return MyApplication.my.getUserModel().getId();
    }

    /** A page of the contacts tab: view1 holds the messages list, view2 the friends lists. */
    private static ListView list(MainActivity main, String page, int id) {
        // three_fragment is a private field of MainActivity and page names a View field of that
        // fragment, both read reflectively, so renaming either field breaks these lookups only
        // when the test runs.
        Object fragment = ReflectionHelpers.getField(main, "three_fragment");
        return (ListView) ((View) ReflectionHelpers.getField(fragment, page)).findViewById(id);
    }

    private static ListView messages(MainActivity main) {
        return list(main, "view1", R.id.contacts_main_private_listView);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so its texts reflect the
     * adapter's data at the moment of the call; to see later updates the row must be built again.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Hands the freshly built row and its position to performItemClick so the list's item click
     * listener runs as on a tap; the row id passed is 0.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
    }

    /** Makes the two friends on the server, and the other tells the app (socket notice 2004 "1"). */
    private static void befriend(OtherUser other) throws Exception {
        server.users.get(me()).friends_id.add(other.user.id);
        other.user.friends_id.add(me());
        other.send(1004, me(), "1");
        // The adapter count must reach exactly one, so this helper expects the new friend to be
        // the only one in the friends adapter.
        waitFor("friends list", () -> MyApplication.my.manageSystemNetWord.getMap_friends().containsKey(other.user.id)
                && MyApplication.my.manageSystemNetWord.getFriendsAdapter().getCount() == 1);
    }

    private static void waitForMessages(MainActivity main, int rows) {
        // messages(main) is looked up again on each poll, so the wait follows the adapter the list
        // holds at that moment.
        waitFor(rows + " message rows", () -> messages(main).getAdapter().getCount() == rows);
    }

    @Test
    public void searchAsksToBeFriendsOrOpensAFriendsChat() throws Exception {
        MainActivity main = register("搜索者");
        OtherUser stranger = new OtherUser(server, newPhone(), "陌生人");
        click(main, R.id.main_head_searchFriend);
        SearchFriends search = next(main, SearchFriends.class);
        type(search, R.id.main_search_edi, stranger.user.phone_number);
        // With text in the field the button reads as search; with the field empty it reads as
        // cancel and finishes the activity, as the next test shows.
        assertEquals("  搜索  ", text(search, R.id.main_search_CancleOrConfirm));
        click(search, R.id.main_search_CancleOrConfirm);
        waitFor("result", () -> search.findViewById(R.id.main_search_res).getVisibility() == View.VISIBLE);
        assertEquals("陌生人", text(search, R.id.main_search_res_nickName));
        assertEquals("添加好友", text(search, R.id.main_search_res_operation));
        click(search, R.id.main_search_res_operation);
        waitFor("applied", () -> "已经提交申请".equals(text(search, R.id.main_search_res_operation)));
        // A friend request reaches the stranger as a type 2004 message with content "-1", and the
        // server keeps an unread notice of type 1 naming the asker.
        assertEquals("-1", stranger.await(2004).getContent());
        String notices = stranger.post("User/User_SelectNotReadNotice", "");
        assertTrue(notices, notices.contains("\"type\":1") && notices.contains("搜索者"));

        OtherUser friend = new OtherUser(server, newPhone(), "老朋友");
        // The two are made friends on the server only, with no socket notice, so the app learns of
        // it from the search result, whose button then reads as send message and opens the chat.
        server.users.get(me()).friends_id.add(friend.user.id);
        friend.user.friends_id.add(me());
        type(search, R.id.main_search_edi, friend.user.phone_number);
        click(search, R.id.main_search_CancleOrConfirm);
        waitFor("friend found", () -> "发送消息".equals(text(search, R.id.main_search_res_operation)));
        click(search, R.id.main_search_res_operation);
        ContactsChat chat = next(search, ContactsChat.class);
        assertEquals("老朋友", text(chat, R.id.contacts_chat_who));
    }

    @Test
    public void searchRefusesEmptyInputAndOwnNumber() {
        register("自己");
        SearchFriends search = Robolectric.buildActivity(SearchFriends.class).setup().get();
        assertEquals("  取消  ", text(search, R.id.main_search_CancleOrConfirm));
        // Search() is called directly because clicking the button while the field is empty
        // finishes the activity, as the last steps of this test check.
        search.Search();
        assertEquals("输入内容为空", toast());
        type(search, R.id.main_search_edi, MyApplication.my.getUserModel().getPhone_number());
        click(search, R.id.main_search_CancleOrConfirm);
        // Searching for one's own number only shows a toast; the result panel stays hidden.
        assertEquals("这是你自己的Num!", toast());
        assertEquals(View.GONE, search.findViewById(R.id.main_search_res).getVisibility());
        type(search, R.id.main_search_edi, "");
        click(search, R.id.main_search_CancleOrConfirm);
        assertTrue(search.isFinishing());
    }

    @Test
    public void contactsTabListsMessagesNewestFirstAndFriendsWithLetters() throws Exception {
        MainActivity main = register("联系人");
        OtherUser friend = new OtherUser(server, newPhone(), "甲");
        OtherUser stranger = new OtherUser(server, newPhone(), "乙");
        befriend(friend);
        // a refresh whose user data can't be had keeps the stored user and lists its friends
        MyApplication.my.manageSystemNetWord.getMap_friends().remove(friend.user.id);
        // The URL is saved first and restored in finally, so a timed-out wait cannot leave later
        // tests fetching user data from a path the server does not serve.
        String userData = RemoteAdress.Get_UserData;
        RemoteAdress.Get_UserData = server.baseUrl() + "User/Missing";
        try {
            friend.send(1004, me(), "1");
            waitFor("friend listed again", () -> MyApplication.my.manageSystemNetWord.getMap_friends().containsKey(friend.user.id));
        } finally {
            RemoteAdress.Get_UserData = userData;
        }
        click(main, R.id.main_contacts);
        ListView friends = list(main, "view2", R.id.contacts_main_friends_listView);
        assertEquals("甲", text(row(friends, 0), R.id.contacts_friends_item_name));
        // With a single friend, the second friends list's adapter holds 27 entries.
        assertEquals(27, list(main, "view2", R.id.contacts_main_friends_listView2).getAdapter().getCount());

        // The friend writes first and the stranger second; the newest row is on top, so row 0 is
        // the stranger, shown with the unknown-user placeholder because the stranger is not in the
        // friends map.
        friend.send(1003, me(), "早上好");
        waitForMessages(main, 1);
        stranger.send(1003, me(), "晚上好");
        waitForMessages(main, 2);
        assertEquals("<未知用户>", text(row(messages(main), 0), R.id.contacts_private_item_name));
        assertEquals("晚上好", text(row(messages(main), 0), R.id.contacts_private_item_lastContent));
        assertEquals("甲", text(row(messages(main), 1), R.id.contacts_private_item_name));

        ViewPager pager = (ViewPager) main.findViewById(R.id.contacts_main_viewPage);
        // Clicking a tab title moves the pager and colours that title white; moving the pager
        // itself also recolours the titles, the other one turning gray_deep.
        click(main, R.id.contacts_main_friends_text);
        assertEquals(1, pager.getCurrentItem());
        int white = main.getResources().getColor(R.color.white);
        assertEquals(white, ((TextView) main.findViewById(R.id.contacts_main_friends_text)).getCurrentTextColor());
        click(main, R.id.contacts_main_private_text);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(white, ((TextView) main.findViewById(R.id.contacts_main_private_text)).getCurrentTextColor());
        pager.setCurrentItem(1);
        assertEquals(white, ((TextView) main.findViewById(R.id.contacts_main_friends_text)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.gray_deep),
                ((TextView) main.findViewById(R.id.contacts_main_private_text)).getCurrentTextColor());
    }

    @Test
    public void chatSendsAndReceivesWithSoundAndVibrationPerSettings() throws Exception {
        // the host's part: the media player's shadow is told that the sound plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity main = register("聊天者");
        OtherUser friend = new OtherUser(server, newPhone(), "丙");
        befriend(friend);
        ListView friends = list(main, "view2", R.id.contacts_main_friends_listView);
        clickRow(friends, 0);
        ContactsChat chat = next(main, ContactsChat.class);
        // An empty message is refused with a toast and nothing is sent.
        type(chat, R.id.contacts_chat_edi, "");
        click(chat, R.id.contacts_chat_send);
        assertEquals("内容不能为空", toast());
        type(chat, R.id.contacts_chat_edi, "你好丙");
        click(chat, R.id.contacts_chat_send);
        // The friend receives the line as a type 2003 message, and the app's own sent line also
        // makes a row in the messages list.
        assertEquals("你好丙", friend.await(2003).getContent());
        waitForMessages(main, 1);
        assertEquals("你好丙", text(row(messages(main), 0), R.id.contacts_private_item_lastContent));

        UserLocationData settings = MyApplication.my.manageSystemNetWord.getUserLocationData();
        settings.setInfoAutio(false);
        settings.setVibrator(false);
        // The changed settings are passed back through setUserLocationData before the next message
        // arrives, so the check below runs with sound and vibration off.
        MyApplication.my.manageSystemNetWord.setUserLocationData(settings);
        ListView lines = (ListView) chat.findViewById(R.id.contacts_chat_listView);
        friend.send(1003, me(), "收到1");
        // Two lines: the one sent above and the one just received.
        waitFor("received line", () -> lines.getAdapter().getCount() == 2);
        // mediaPlayer is a private field of manageSystemNetWord; with the sound off it must not be
        // playing, and the shadowed vibrator must not be vibrating.
        MediaPlayer player = ReflectionHelpers.getField(MyApplication.my.manageSystemNetWord, "mediaPlayer");
        Vibrator vibrator = (Vibrator) MyApplication.my.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());

        settings.setInfoAutio(true);
        settings.setVibrator(true);
        MyApplication.my.manageSystemNetWord.setUserLocationData(settings);
        friend.send(1003, me(), "收到2");
        waitFor("second line", () -> lines.getAdapter().getCount() == 3);
        assertTrue(player.isPlaying());
        // With both settings on, the incoming line starts the sound and a vibration of 300
        // milliseconds.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertEquals("收到2", text(row(messages(main), 0), R.id.contacts_private_item_lastContent));
        friend.send(1003, me(), "!!!");
        waitFor("third line", () -> lines.getAdapter().getCount() == 4);
        // A message made only of exclamation marks leaves the row's last-content text empty.
        assertEquals("", text(row(messages(main), 0), R.id.contacts_private_item_lastContent));

        // the history comes back from the local database
        chat.finish();
        // After the chat is finished, the first entry of the local chat store belongs to the
        // friend.
        ChatContet stored = MyApplication.my.manageSystemNetWord.getSqlDataSave().getChat_list().get(0);
        assertEquals(friend.user.id, stored.getChat_for_id());
        clickRow(messages(main), 0);
        ContactsChat again = next(main, ContactsChat.class);
        // Reopening the chat from the messages row reloads the whole history from the local store:
        // one sent line and three received, four in all.
        assertEquals(4, ((ListView) again.findViewById(R.id.contacts_chat_listView)).getAdapter().getCount());
    }

    /** A user met in a match-up: put in the friends map as MatchingThread does, not a friend. */
    private static FriendModel matched(OtherUser other) {
        // Fetches the other user's record over HTTP with the session cookie, sending a list of one
        // id; the reply is parsed as a list and its first element kept.
        String json = ClientInternet.OpearConnect(RemoteAdress.SelectOtherUserInfo, MyApplication.my.Cookie,
                "other_useridList=[" + other.user.id + "]");
        FriendModel model = ((List<FriendModel>) WidgetTools.gson.fromJson(json, WidgetTools.FriendModelListType)).get(0);
        MyApplication.my.manageSystemNetWord.getMap_friends().put(other.user.id, model);
        return model;
    }

    @Test
    public void nonFriendMayOnlyWriteWithinMoreTimeOfTheLastMessage() throws Exception {
        MainActivity main = register("限时者");
        OtherUser rival = new OtherUser(server, newPhone(), "丁");
        matched(rival);
        // A chat with a matched user who is not a friend and has never written refuses to send.
        ContactsChat unmet = Robolectric.buildActivity(ContactsChat.class,
                new Intent(MyApplication.my, ContactsChat.class).putExtra("ClickPosition", rival.user.id)).setup().get();
        type(unmet, R.id.contacts_chat_edi, "没聊过");
        click(unmet, R.id.contacts_chat_send);
        assertEquals("必须加好友才能发送!", toast());
        unmet.onBackPressed();
        // Once the rival has written, a reply is allowed because the last message is still within
        // NameValue.MoreTime.
        rival.send(1003, me(), "再来一局?");
        waitForMessages(main, 1);
        clickRow(messages(main), 0);
        ContactsChat chat = next(main, ContactsChat.class);
        type(chat, R.id.contacts_chat_edi, "好");
        click(chat, R.id.contacts_chat_send);
        assertEquals("好", rival.await(2003).getContent());

        long moreTime = NameValue.MoreTime;
        // A MoreTime of -1 makes even the latest message count as too old, so sending is refused
        // again; the value is restored in finally.
        NameValue.MoreTime = -1;
        try {
            type(chat, R.id.contacts_chat_edi, "还在吗");
            click(chat, R.id.contacts_chat_send);
            assertEquals("必须加好友才能发送!", toast());
        } finally {
            NameValue.MoreTime = moreTime;
        }
        // The isMatchingUser extra lets the chat send to a non-friend even with MoreTime at -1, as
        // the message the rival awaits shows.
        Intent fromMatch = new Intent(MyApplication.my, ContactsChat.class).putExtra("ClickPosition", rival.user.id).putExtra("isMatchingUser", true);
        NameValue.MoreTime = -1;
        try {
            ContactsChat matchedChat = Robolectric.buildActivity(ContactsChat.class, fromMatch).setup().get();
            type(matchedChat, R.id.contacts_chat_edi, "刚匹配到");
            click(matchedChat, R.id.contacts_chat_send);
            assertEquals("刚匹配到", rival.await(2003).getContent());
        } finally {
            NameValue.MoreTime = moreTime;
        }
    }

    @Test
    public void infoPanelAsksToBeFriendsChangesRemarkAndDeletes() throws Exception {
        register("面板");
        OtherUser rival = new OtherUser(server, newPhone(), "戊");
        matched(rival);
        Intent fromMatch = new Intent(MyApplication.my, ContactsChat.class).putExtra("ClickPosition", rival.user.id).putExtra("isMatchingUser", true);
        ContactsChat chat = Robolectric.buildActivity(ContactsChat.class, fromMatch).setup().get();
        // For a non-friend the info panel offers only the add-friend button; the second button
        // stays hidden.
        click(chat, R.id.contacts_chat_attr);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.contancts_chat_linearLayout2).getVisibility());
        assertEquals("添加好友", text(chat, R.id.contancts_chat_linearLayout2_operation));
        assertEquals(View.GONE, chat.findViewById(R.id.contancts_chat_linearLayout2_operation2).getVisibility());
        click(chat, R.id.contancts_chat_linearLayout2_operation);
        waitForToast("已经提交申请");
        // The request reaches the rival as type 2004 with "-1", and the server keeps a notice of
        // type 1 for it.
        assertEquals("-1", rival.await(2004).getContent());
        assertTrue(rival.post("User/User_SelectNotReadNotice", "").contains("\"type\":1"));

        OtherUser friend = new OtherUser(server, newPhone(), "己");
        befriend(friend);
        Intent open = new Intent(MyApplication.my, ContactsChat.class).putExtra("ClickPosition", friend.user.id);
        ContactsChat friendChat = Robolectric.buildActivity(ContactsChat.class, open).setup().get();
        click(friendChat, R.id.contacts_chat_attr);
        // For a friend the first panel button edits the remark, through a dialog whose confirm
        // button checks for an empty name.
        assertEquals("修改备注", text(friendChat, R.id.contancts_chat_linearLayout2_operation));
        click(friendChat, R.id.contancts_chat_linearLayout2_operation);
        AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) remark.findViewById(R.id.main_left_layout_nickName_setName);
        name.setText("");
        remark.findViewById(R.id.main_left_layout_nickName_confirm).performClick();
        assertEquals("备注不能为空", toast());
        name.setText("老铁");
        remark.findViewById(R.id.main_left_layout_nickName_confirm).performClick();
        waitForToast("修改成功");
        assertEquals("老铁", text(friendChat, R.id.contacts_chat_who));
        // After the change the chat header shows the remark alone and the panel shows the nickname
        // followed by the remark in brackets; the server's stored remark is checked through
        // SelectUser.
        assertEquals("己(老铁)", text(friendChat, R.id.contancts_chat_linearLayout2_nickName));
        String found = ClientInternet.OpearConnect(RemoteAdress.SelectUser, MyApplication.my.Cookie, "value=" + friend.user.phone_number);
        assertEquals("老铁", WidgetTools.gson.fromJson(found, FriendModel.class).getRemarks());

        click(friendChat, R.id.contancts_chat_linearLayout2_operation2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the delete dialog unlinks the two on the server, finishes the chat, sends the
        // friend a type 2004 message with "1" and leaves a type 5 notice; the friends adapter then
        // empties.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> friendChat.isFinishing());
        assertFalse(server.users.get(me()).friends_id.contains(friend.user.id));
        assertEquals("1", friend.await(2004).getContent());
        assertTrue(friend.post("User/User_SelectNotReadNotice", "").contains("\"type\":5"));
        waitFor("friends list", () -> MyApplication.my.manageSystemNetWord.getFriendsAdapter().getCount() == 0);
    }

    @Test
    public void systemNoticesAgreeRefuseAndTellOfRefusedAgreedDeleted() throws Exception {
        MainActivity main = register("通知");
        OtherUser asker = new OtherUser(server, newPhone(), "庚");
        OtherUser refused = new OtherUser(server, newPhone(), "辛");
        OtherUser deleter = new OtherUser(server, newPhone(), "壬");
        for (OtherUser other : new OtherUser[]{asker, refused}) {
            // Both users apply over HTTP, which the server answers with "1"; only the asker's
            // socket notice then makes the system-notice row appear.
            assertEquals("1", other.post("User/User_ApplyMakeFriend", "user.id=" + me()));
        }
        asker.send(1004, me(), "-1");
        waitForMessages(main, 1);
        assertEquals("系统通知", text(row(messages(main), 0), R.id.contacts_private_item_name));
        clickRow(messages(main), 0);
        SystemInfoActivity notices = next(main, SystemInfoActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.contacts_system_info_listview);
        waitFor("notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // an answer the server doesn't take leaves the request open
        String confirm = RemoteAdress.ConfirmOrRefuse_MakeFriend;
        // The answer URL is saved and restored in finally, so later answers in this test and other
        // tests use the served path.
        RemoteAdress.ConfirmOrRefuse_MakeFriend = server.baseUrl() + "User/Missing";
        try {
            row(list, 0).findViewById(R.id.contacts_system_info_item_agree).performClick();
            // The latest dialog closing marks the end of the failed request.
            waitFor("answer failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            RemoteAdress.ConfirmOrRefuse_MakeFriend = confirm;
        }
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.contacts_system_info_item_agree).getVisibility());
        for (int i = 0; i < 2; i++) {
            final int position = i;
            View row = row(list, i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.contacts_system_info_item_agree).getVisibility());
            // Rows are told apart by name rather than by position; the asker is agreed to and the
            // other refused, and each row's result text changes to match.
            boolean isAsker = text(row, R.id.contacts_system_info_item_name).equals("庚");
            row.findViewById(isAsker ? R.id.contacts_system_info_item_agree : R.id.contacts_system_info_item_refuse).performClick();
            waitFor("answered", () -> text(row(list, position), R.id.contacts_system_info_item_result).equals(isAsker ? "已添加好友" : "已拒绝"));
        }
        assertTrue(server.users.get(me()).friends_id.contains(asker.user.id));
        assertFalse(server.users.get(me()).friends_id.contains(refused.user.id));
        // The refused user gets a notice of type 3.
        assertTrue(refused.post("User/User_SelectNotReadNotice", "").contains("\"type\":3"));
        waitFor("new friend listed", () -> MyApplication.my.manageSystemNetWord.getMap_friends().containsKey(asker.user.id));
        notices.finish();

        // the other side refuses, agrees and deletes
        deleter.post("User/User_ConfirmOrRefuse_MakeFriend", "type_friend=2&user.id=" + me());
        refused.post("User/User_ConfirmOrRefuse_MakeFriend", "type_friend=1&user.id=" + me());
        asker.post("User/User_DeleteFriends", "user.id=" + me());
        asker.send(1004, me(), "1");
        waitFor("friend gone", () -> !MyApplication.my.manageSystemNetWord.getMap_friends().containsKey(asker.user.id));
        // All these notices share the single system-notice row.
        waitForMessages(main, 1);
        // a notice from a user the server no longer knows shows without a name
        server.users.remove(deleter.user.id);
        clickRow(messages(main), 0);
        SystemInfoActivity told = next(main, SystemInfoActivity.class);
        ListView toldList = (ListView) told.findViewById(R.id.contacts_system_info_listview);
        // Five notices: the two answered earlier and the three new ones, of which only the
        // deleter's shows no name.
        waitFor("five notices", () -> toldList.getAdapter() != null && toldList.getAdapter().getCount() == 5);
        StringBuilder results = new StringBuilder();
        int unnamed = 0;
        for (int i = 0; i < 5; i++) {
            results.append(text(row(toldList, i), R.id.contacts_system_info_item_result)).append(' ');
            unnamed += text(row(toldList, i), R.id.contacts_system_info_item_name).isEmpty() ? 1 : 0;
        }
        assertEquals(1, unnamed);
        for (String result : new String[]{"已添加好友", "已拒绝", "已被拒绝", "被删除"}) {
            assertTrue(results.toString(), results.toString().contains(result));
        }
    }

    @Test
    public void offlineMessagesAndNoticesAreFetchedAfterLogin() throws Exception {
        String phone = newPhone();
        // The offline user is made directly on the server and never logs in before the messages
        // are sent.
        int offline = server.addUser(phone, "secret1", "离线者", "男").id;
        OtherUser writer = new OtherUser(server, newPhone(), "癸");
        writer.send(1003, offline, "你不在时我来过");
        // The apply request is posted again on each poll until the server answers "1", which
        // leaves a friend-request notice for the offline user.
        waitFor("kept on the server", () -> writer.post("User/User_ApplyMakeFriend", "user.id=" + offline).equals("1"));

        com.ic.main.comeon.login.Login_Regist login = launch();
        click(login, R.id.user_login_but);
        type(login, R.id.user_login_phoneNumber, phone);
        type(login, R.id.user_login_password, "secret1");
        click(login, R.id.user_login_content_but);
        MainActivity main = loggedIn(next(login, MainActivity.class));
        // After login the app fetches both the offline message and the request, shows them as two
        // rows and stores two entries in the local chat store.
        waitForMessages(main, 2);
        String rows = text(row(messages(main), 0), R.id.contacts_private_item_lastContent) + "|"
                + text(row(messages(main), 1), R.id.contacts_private_item_lastContent);
        assertTrue(rows, rows.contains("你不在时我来过") && rows.contains("癸 想加你为好友"));
        assertEquals(2, MyApplication.my.manageSystemNetWord.getSqlDataSave().getChat_list().size());
        // The writer has no unread notices of its own.
        assertEquals("[]", writer.post("User/User_SelectNotReadNotice", ""));
    }

    @Test
    public void clientSocketConnectMainLogsInAsUserTwo() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured in UTF-8 and restored in finally, so a failure in main
        // cannot leave later tests printing into the buffer.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ClientSocketConnect.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The test passes when the printed output contains the login-success text.
        assertTrue(printed.toString("UTF-8").contains("登录成功"));
    }
}
