/*
 * Holds one user's chat session and keeps it in step with the server, local storage and the list
 * adapters. The constructor starts two background threads: a loader that reads the saved chat
 * order, the friend map and the stored chat content, and a login thread that waits for network, an
 * activity and a cookie, then opens the socket and logs in. A successful login fetches unread
 * notices and refreshes the friend data, while live messages arrive through ReceiveFromSocket.
 * Threads that update lists poll every 500 ms until an adapter is registered and post view
 * refreshes through mainActivity.runOnUiThread, so the activity and adapters must be set for them
 * to finish.
 */
package com.ic.main.comeon.config;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ic.main.comeon.R;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.contacts.FriendsAdapter;
import com.ic.main.comeon.contacts.PrivateAdapter;
import com.ic.main.comeon.main.MainActivity;
import com.ic.main.comeon.model.ChatOrder;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.model.SocketModel;
import com.ic.main.comeon.model.UserLocationData;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.model.User_Notice;
import com.ic.main.comeon.play.MatchingThread;
import com.ic.main.comeon.socket.ClientSocketConnect;
import com.ic.main.comeon.socket.CodeState;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.SQLDataSave;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.WidgetTools;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理登录、聊天顺序、好友数据和Socket消息
 */
public class ManageSystemNetWord {




	private PrivateAdapter privateAdapter;//联系人消息列表主页面
	private FriendsAdapter friendsAdapter;//联系人菜单
	private ContactsChat contactsChat;//聊天天界面

	/**
	 * Replaced wholesale by getLocationSerializeData and by setChat_order, which also caps it at
	 * 100 entries.
	 */
	private List<ChatOrder> chat_order;//聊天顺序
	/**
	 * Null until the loader thread runs getLocationSerializeData; UpDataFriendsListView and
	 * ClearFriendChat dereference it directly.
	 */
	private Map<Integer, FriendModel> map_friends;//聊天好友属性
	/**
	 * Loaded lazily and cached by getUserLocationData.
	 */
	private UserLocationData userLocationData;//用户的设置

	/**
	 * Set true after a reply of "1" from the login request, or when MyApplication.setUserModel
	 * creates the manager, and reset by Rest.
	 */
	public boolean Login = false;//检测是否登录成功！

	private SQLDataSave sqlDataSave;//本地聊天数据
	private ClientSocketConnect clientSocketConnect;//聊天服务


	private MediaPlayer mediaPlayer;// 多媒体变量
	private Vibrator vibrator;// 手机震动

	private MainActivity mainActivity;

	private MatchingThread matchingThread;//匹配线程

	/**
	 * 初始化提示音、震动、本地数据和Socket连接，并启动加载和登录线程
	 * @param context
	 */
	public ManageSystemNetWord(Context context) {

		// PlayAutio starts this player when the user's settings allow sound.
		mediaPlayer = MediaPlayer.create(context, R.raw.gl);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		sqlDataSave = new SQLDataSave(context);

		chat_order = new ArrayList<ChatOrder>();// 记录好友聊天时间的

		// The socket is keyed by the current user's id, so MyApplication.my must already hold a
		// user model when this runs, as it does in getLocationUser and setUserModel.
		clientSocketConnect = new ClientSocketConnect(MyApplication.my.getUserModel().getId());

		// Both threads start here and run concurrently: the loader fills chat_order and
		// map_friends from storage while the login thread waits for the network.
		getLocationDataThread();

		StartThread();
	}




	/**
	 * Polls once a second until the network is up, mainActivity is registered and the application
	 * cookie is non-empty. It then starts the socket and posts the stored phone number and
	 * password to the login address. Only a reply of exactly "1" counts as success, which marks
	 * the session logged in and loads unread notices.
	 */
	public void StartThread() {
		new Thread(){
			@Override
			public void run() {

				while (true){
					if(Tools.isNetworkAvailable()&&mainActivity!=null&& MyApplication.my.Cookie.length()!=0) {
						clientSocketConnect.start();
						UserModel model = MyApplication.my.getUserModel();
						// The password is URI-encoded so characters such as & or = cannot split
						// the form body; the phone number is sent as is.
						final String post = "user.phone_number=" + model.getPhone_number() + "&user.password=" + Uri.encode(model.getPassword());
						final String res = ClientInternet.OpearConnect(RemoteAdress.Login_User, MyApplication.my.Cookie, post);
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if(res.equals("1"))
								{
									MyApplication.my.show_Toast("登录成功");
									setLogin(true);
									SelectNotReadNotice_LoationData();
								}else {
									MyApplication.my.show_Toast("登录失败,未知错误");
								}

							}
						});
						// The loop ends after the first attempt whatever the result.
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}



			}
		}.start();
	}

	/**
	 * Fetches unread notices on a background thread and stores each one as local mail, while a
	 * second thread started at once refreshes the friend data. Type 2 notices carry a serialized
	 * SocketModel and are saved under the sender id. Types 1, 3, 4 and 5 become friend request,
	 * refusal, acceptance and removal texts, saved under the server chat id with mail types 2, 4,
	 * 3 and 5. A removal also clears that friend's chats, so its content must parse as an integer.
	 */
	protected void SelectNotReadNotice_LoationData() {

		new Thread(){
			@Override
			public void run() {

				//查询未读消息
				String list_json=ClientInternet.OpearConnect(RemoteAdress.SelectNotReadNotice, MyApplication.my.Cookie,"");

				Log.e("---------","查询未读信息："+list_json);

				// An empty reply means nothing was returned, and the list refresh below is
				// skipped.
				if(list_json.length()>0){

					final List<User_Notice> list= WidgetTools.gson.fromJson(list_json,new TypeToken<List<User_Notice>>(){}.getType());
					if(list.size()>0){
						for(User_Notice notice:list){
							if(notice.getType()==2){
								SocketModel socket=WidgetTools.gson.fromJson(notice.getContent(),SocketModel.class);
								sqlDataSave.insertNewMail(socket.getFrom_userid(),socket.getContent(),new Timestamp(socket.getTime()),2);
							}else if(notice.getType()==1){
								String con=notice.getNickName()+" 想加你为好友!"+notice.getContent();
								sqlDataSave.insertNewMail(NameValue.Chat_For_ServerId, con, notice.getTime(), 2);
							}else if(notice.getType()==3){
								String con=notice.getNickName()+" 拒绝添加你为好友!"+notice.getContent();
								sqlDataSave.insertNewMail(NameValue.Chat_For_ServerId, con, notice.getTime(), 4);
							}else if(notice.getType()==4){
								String con=notice.getNickName()+" 同意添加你为好友!"+notice.getContent();
								sqlDataSave.insertNewMail(NameValue.Chat_For_ServerId, con, notice.getTime(), 3);
							}else if(notice.getType()==5){
								String con=notice.getNickName()+" 已经删除你!"+notice.getContent();
								sqlDataSave.insertNewMail(NameValue.Chat_For_ServerId, con, notice.getTime(), 5);
								ClearFriendChat(Integer.parseInt(notice.getContent()));//清理该好友的聊天记录！
							}


						}
						while (privateAdapter==null){
							Log.e("---------", "循环11");
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Storage and UpdataChat run on this worker thread; only
						// notifyDataSetChanged is posted to the UI thread.
						sqlDataSave.SaveSharedPreferences();
						privateAdapter.UpdataChat();// 更新列表
						mainActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								privateAdapter.notifyDataSetChanged();
								if(list.size()>0)
									PlayAutio();//播放音乐
							}
						});

					}
				}
			}
		}.start();

		// Starts right after the notices thread, not after it ends, so the two network requests
		// overlap.
		UpDataFriendsListView();
	}

	/**
	 * Waits for friendsAdapter, then re-reads the user's profile and keeps the local copy if
	 * parsing gives null. It requests details for every id in the user's friend list and merges
	 * them into map_friends by user id, overwriting older entries. The merged map is saved before
	 * the adapter rebuilds, and both lists are notified on the UI thread even when the reply is
	 * empty.
	 */
	public void UpDataFriendsListView() {

		new Thread(){
			@Override
			public void run() {

				while (friendsAdapter==null){
					Log.e("---------", "循环ManageSystem---friendsAdapter");
					try {
						sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				String user_res=ClientInternet.OpearConnect(RemoteAdress.Get_UserData,MyApplication.my.Cookie,"");
				Log.e("获得的用户数据：", user_res);
				UserModel userModel= WidgetTools.gson.fromJson(user_res,UserModel.class);
				if(userModel!=null)//请求失败时保留本地的用户数据
					MyApplication.my.setUserModel(userModel);
				// The friend id list is sent as JSON in one form field, taken from the possibly
				// just refreshed user model.
				final String post="other_useridList="+ WidgetTools.gson.toJson(MyApplication.my.getUserModel().getFriends_id());
				String res=ClientInternet.OpearConnect(RemoteAdress.SelectOtherUserInfo,MyApplication.my.Cookie,post);
				Log.e("获得的用户数据：````:", "::" + res);
				if (res.length()>0){

					List<FriendModel> friendModels= WidgetTools.gson.fromJson(res, WidgetTools.FriendModelListType);
					// Locks the same monitor as the synchronized ClearFriendChat, so a removal
					// cannot interleave with this merge.
					synchronized (ManageSystemNetWord.this) {
						for (FriendModel friendModel:friendModels){
							map_friends.put(friendModel.getUserid(), friendModel);
						}
					}
					setMap_friends(map_friends);//保存聊天属性数据到本地
					friendsAdapter.UpdataFriends();

				}

				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						privateAdapter.notifyDataSetChanged();
						friendsAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();

	}

	/**
	 * Drops every chat_order entry for the friend, then the friend's map entry. The index steps
	 * back after each removal so the element shifted into slot i is checked too. Example: order
	 * [7, 9, 7] for friend 7 removes index 0, re-checks the new index 0 (9), then removes the last
	 * 7. Each removal saves the shortened order and passes it to GetChatContet.
	 */
	public synchronized void ClearFriendChat(int friendID) {

		for(int i=0;i<chat_order.size();i++){
			if(chat_order.get(i).getChat_for_id()==friendID){
				chat_order.remove(i--);
				setChat_order(chat_order);
				sqlDataSave.GetChatContet(chat_order);
			}
		}
		map_friends.remove(friendID);//移除好友


	}

	/**
	 * Loads the saved order and friend map, hands the order to the database helper, then waits for
	 * privateAdapter before rebuilding both lists and notifying them on the UI thread.
	 */
	private void getLocationDataThread() {

		// 从本地的sharepreferences和数据库获取数据
		new Thread() {
			public void run() {

				getLocationSerializeData();//获取用户的聊天顺序数据
				Log.e("---------", "从本地获取之前的聊天顺序,和好友属性数据:");

				// Must follow getLocationSerializeData, which replaces chat_order; before that the
				// field is the empty list made in the constructor.
				sqlDataSave.GetChatContet(chat_order);

				while (privateAdapter == null) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 通知界面更新
				privateAdapter.UpdataChat();
				friendsAdapter.UpdataFriends();

				mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						privateAdapter.notifyDataSetChanged();
						friendsAdapter.notifyDataSetChanged();
					}
				});

			}
		}.start();

	}

	
	
	/**
	 * Reads two per-user JSON values, keyed by a storage name plus the user id, and assigns them
	 * to chat_order and map_friends, or empty collections when nothing is stored. Because the
	 * fields are reassigned, anyone holding the previous list or map keeps the old object.
	 */
	protected void getLocationSerializeData() {
		String chatOrder = MyApplication.my.dataSave
				.getData(NameValue.SaveUserChatOrderList
						+ MyApplication.my.userModel.getId());
		if (chatOrder.length() > 0) {
			chat_order = WidgetTools.gson.fromJson(chatOrder,
					WidgetTools.ChatOrderListType);
		} else {
			chat_order = new ArrayList<ChatOrder>();
		}

		String friend = MyApplication.my.dataSave.getData(NameValue.
				SaveUserFriendsModelMap+MyApplication.my.userModel.getId());

		if(friend.length()>0){
			map_friends = WidgetTools.gson.fromJson(friend,WidgetTools.FriendsModelMap);
		}else {
			map_friends = new HashMap<Integer, FriendModel>();
		}

	}

	// Socket接收到的数据处理

	public void ReceiveFromSocket(final SocketModel socketModel) {
		// Each message is handled on its own new thread, so messages need not be processed in
		// arrival order. Chat mail is stored under the sender, and the list and any open chat
		// window are refreshed, with an alert. A reminder reloads notices, plus friend data when
		// its content is "1". Match results go to matchingThread if one is registered; other codes
		// are only logged or ignored.
		Log.e("---------", "Socket接收到的聊天数据:"
				+ WidgetTools.gson.toJson(socketModel));

		new Thread() {
			public void run() {

				if (socketModel.getCode()==CodeState.SerQuiteSucces) {

				} else if (socketModel.getCode()==CodeState.SerFromMail) {// 聊天信息
					sqlDataSave.insertNewMail(socketModel.getFrom_userid(),
							socketModel.getContent(),
							new Timestamp(socketModel.getTime()), 2);
					sqlDataSave.SaveSharedPreferences();
					while (privateAdapter == null) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					privateAdapter.UpdataChat();// 更新列表
					mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							privateAdapter.notifyDataSetChanged();
							if (contactsChat != null)
								contactsChat.UpContent();// 更新聊天窗口
							PlayAutio();// 播放音乐
						}
					});

				} else if (socketModel.getCode()==CodeState.SerRemindUser) {
					SelectNotReadNotice_LoationData();
					if (socketModel.getContent().equals("1"))
						UpDataFriendsListView();
				} else if (socketModel.getCode()==CodeState.SerKeepSocket) {
					Log.e("ManageSystemNetWord", "服务器回应socket会话:");
				} else if (socketModel.getCode()==CodeState.SerMatchingGame) {
					// 匹配结果
					Log.e("ManageSystemNetWord", "匹配游戏结果:" + socketModel.getTo_userid());
					if (matchingThread != null)
						matchingThread.SetSocketMatchResult(socketModel);
					} else if (socketModel.getCode()==CodeState.SerCancleMatching) {//取消匹配成功
					Log.e("ManageSystemNetWord", "取消匹配游戏成功!");
					}
				}
		}.start();

	}

	/**
	 * Sound and vibration are each gated by the user's saved settings, read through the
	 * application's manager instance. Any exception, such as one from a player MediaPlayer.create
	 * could not build, is printed and swallowed.
	 */
	public void PlayAutio() {
		try {

			if (MyApplication.my.manageSystemNetWord.getUserLocationData()
					.isInfoAutio() == true)
				mediaPlayer.start();
			if (MyApplication.my.manageSystemNetWord.getUserLocationData()
					.isVibrator() == true)
				vibrator.vibrate(300);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the database helper and the socket and empties chat_order in memory; setChat_order is
	 * not called, so the stored order is left as it was.
	 */
	public void Rest() {
		sqlDataSave.Close();
		chat_order.clear();
		clientSocketConnect.Close();// 关闭Socket连接
		setLogin(false);
	}

	// ===================
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public PrivateAdapter getPrivateAdapter() {
		return privateAdapter;
	}

	public void setPrivateAdapter(PrivateAdapter privateAdapter) {
		this.privateAdapter = privateAdapter;
	}

	public FriendsAdapter getFriendsAdapter() {
		return friendsAdapter;
	}

	public void setFriendsAdapter(FriendsAdapter friendsAdapter) {
		this.friendsAdapter = friendsAdapter;
	}

	public List<ChatOrder> getChat_order() {
		return chat_order;
	}

	/**
	 * Keeps the given list as the field and trims it in place to its first 100 entries, removing
	 * from the end, before saving it as JSON under the user's key. Example: a list of 103 loses
	 * indexes 102, 101 and 100.
	 */
	public void setChat_order(List<ChatOrder> chat_order) {
		this.chat_order = chat_order;
		while(chat_order.size()>100){
			chat_order.remove(chat_order.size()-1);
		}
		MyApplication.my.dataSave.setData(NameValue.SaveUserChatOrderList
				+ MyApplication.my.userModel.getId(), WidgetTools.gson
				.toJson(chat_order));
	}

	public SQLDataSave getSqlDataSave() {
		return sqlDataSave;
	}

	public void setSqlDataSave(SQLDataSave sqlDataSave) {
		this.sqlDataSave = sqlDataSave;
	}

	public ClientSocketConnect getClientSocketConnect() {
		return clientSocketConnect;
	}

	public void setClientSocketConnect(ClientSocketConnect clientSocketConnect) {
		this.clientSocketConnect = clientSocketConnect;
	}

	public ContactsChat getContactsChat() {
		return contactsChat;
	}

	public void setContactsChat(ContactsChat contactsChat) {
		this.contactsChat = contactsChat;
	}

	public Map<Integer, FriendModel> getMap_friends() {
		return map_friends;
	}

	/**
	 * Saved as JSON under the per-user key that getLocationSerializeData reads back.
	 */
	public void setMap_friends(Map<Integer, FriendModel> map_friends) {
		this.map_friends = map_friends;
		MyApplication.my.dataSave.setData(NameValue.
				SaveUserFriendsModelMap+MyApplication.my.userModel.getId()
				,WidgetTools.gson.toJson(map_friends));
	}

	/**
	 * A default object created when nothing is stored is not saved until setUserLocationData is
	 * called.
	 */
	public UserLocationData getUserLocationData() {

		if(userLocationData==null){
			String LoationData=MyApplication.my.dataSave.getData(NameValue.SaveUserLocationDataMap+
					MyApplication.my.getUserModel().getId());
			if(LoationData.length()>0){
				userLocationData=WidgetTools.gson.fromJson(LoationData,UserLocationData.class);
			}else {
				userLocationData=new UserLocationData();
			}
		}

		return userLocationData;
	}

	public void setUserLocationData(UserLocationData userLocationData) {
		this.userLocationData = userLocationData;
		MyApplication.my.dataSave.setData(NameValue.SaveUserLocationDataMap+MyApplication.my.userModel.getId(),
				WidgetTools.gson.toJson(userLocationData));
	}

	public boolean isLogin() {
		return Login;
	}

	public void setLogin(boolean login) {
		Login = login;

	}

	public MatchingThread getMatchingThread() {
		return matchingThread;
	}

	public void setMatchingThread(MatchingThread matchingThread) {
		this.matchingThread = matchingThread;
	}



}
