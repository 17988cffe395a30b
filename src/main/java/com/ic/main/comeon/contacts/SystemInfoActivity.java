/*
 * Shows the friend-request system messages stored in one saved chat entry, newest first, and lets
 * the user accept or refuse the pending ones. onCreate builds the views, then initData decodes and
 * sorts chat_list, then ThreadGetData fetches the sender profiles and installs the adapter. Rows
 * in state 2 show two buttons: refuse goes through the adapter's onClick (type 1) and agree
 * through the activity's onClick (type 2). Both start ThreadConfirmOrRefuse, which posts the
 * choice, updates the item's state, writes the re-serialized list back to storage and refreshes
 * the list. chat_list and chatContet are shared by the UI thread and both background tasks.
 */
package com.ic.main.comeon.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.ChatContet;
import com.ic.main.comeon.model.ChatListItem;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 * 
 */
public class SystemInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * Back control in the title area; it only finishes the activity.
	 */
	private LinearLayout contacts_system_info_comeblack;
	private ListView contacts_system_info_listview;
	
	private ProgressDialog dialog;
	private SystemInfoAdapter systemInfoAdapter;
	
	/**
	 * Decoded items of chatContet. Each content string has the form "text!userId", and the adapter
	 * indexes rows by position in this list.
	 */
	private List<ChatListItem> chat_list;
	private ChatContet chatContet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_system_info);
		WidgetTools.setTitleBackground(SystemInfoActivity.this);
		
		initView();
		initData();
		
		// Must run after initData, because the background task reads chat_list to collect sender
		// ids.
		new ThreadGetData().execute();
		
	}


	/**
	 * 数据初始化
	 */
	private void initData() {
		// The starting intent must carry ClickPosition; it indexes the chat list held by the app's
		// shared store.
		int positon = getIntent().getExtras().getInt(NameValue.ClickPosition);
		chatContet = MyApplication.my.manageSystemNetWord.getSqlDataSave().getChat_list().get(positon);
		chat_list = WidgetTools.gson.fromJson(chatContet.getContent(), WidgetTools.ChatListItemType);
		
		//时间降序重新排列chat_list
		for (int i = 0; i < chat_list.size(); i++) {
			ChatListItem item  = chat_list.get(i);
			int index = i;
			for (int j = i+1; j < chat_list.size(); j++) {
				if(item.getTimestamp().getTime() < chat_list.get(j).getTimestamp().getTime()){
					item = chat_list.get(j);
					index = j;
				}
			}
			// A swap is needed only when a newer item was found; equal timestamps keep their
			// order.
			if(index != i){
				chat_list.set(index, chat_list.get(i));
				chat_list.set(i, item);
			}
		}
		Log.e("---------", "res:"+WidgetTools.gson.toJson(chat_list));
	}

	/**
	 * ui初始化
	 */
	private void initView() {
		contacts_system_info_comeblack = (LinearLayout) findViewById(R.id.contacts_system_info_comeblack);
		contacts_system_info_listview = (ListView) findViewById(R.id.contacts_system_info_listview);
		
		
		
		contacts_system_info_comeblack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 按下手机返回键
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * systemInfoAdapter的agree 
	 */
	public void onClick(View v) {
		// The tag is "userId!position", set in getView. This handler is bound only to the agree
		// button, so it always sends type 2.
		String[] value = v.getTag().toString().split("!");
		Log.e("------", "::"+v.getTag().toString()+"--"+WidgetTools.gson.toJson(value));
		new ThreadConfirmOrRefuse(2,Integer.parseInt(value[0]),Integer.parseInt(value[1])).execute();
	}
	
	/**
	 * 同意或拒绝好友线程
	 * @param 1拒绝，2同意
	 */
	class ThreadConfirmOrRefuse extends AsyncTask<Void, Void, Boolean>{
		/**
		 * 1 marks the request refused (state 1); any other value marks it accepted (state 3).
		 */
		private int type_friend;
		private int id = 0;
		private int position = 0;
		public ThreadConfirmOrRefuse(int type_friend,int id, int position) {
			this.type_friend = type_friend;
			this.id = id;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SystemInfoActivity.this, "提示", "进行中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// For example type 2 and id 42 give the body "type_friend=2&user.id=42".
			String post = "type_friend="+type_friend+"&user.id="+id;
			String res = ClientInternet.OpearConnect(RemoteAdress.ConfirmOrRefuse_MakeFriend, MyApplication.my.Cookie, post);
			// Any reply but 1 (-1, or "" when the request fails) leaves the local state unchanged.
			if(!res.equals("1")){//失败
				return false;
			}
			
			//更新本地系统消息状态
			ChatListItem item = chat_list.get(position);
			if(type_friend == 1)
				item.setState(1);
			else
				item.setState(3);
			chat_list.set(position, item);
			// The whole list is re-serialized into the same ChatContet and saved, so the stored
			// JSON keeps the new state. The next call passes the current chat order back to the
			// store.
			chatContet.setContent(WidgetTools.gson.toJson(chat_list));
			MyApplication.my.manageSystemNetWord.getSqlDataSave().UpdataChatContet(chatContet);
			MyApplication.my.manageSystemNetWord.getSqlDataSave().GetChatContet(MyApplication.my.manageSystemNetWord.getChat_order());
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean state) {
			dialog.dismiss();
			// Runs on failure as well; on success the row now shows its result text instead of the
			// buttons.
			systemInfoAdapter.notifyDataSetChanged();
			if(state){
				try {
					// Sends the other user's id with "-1" over the socket. An IOException is only
					// printed, and the friends list is refreshed anyway.
					MyApplication.my.manageSystemNetWord.getClientSocketConnect().SendNotReadNotice(id, "-1");
				} catch (IOException e) {
					e.printStackTrace();
				}
				MyApplication.my.manageSystemNetWord.UpDataFriendsListView();
			}
			
		}
	}
	
	/**
	 * Loads the nickname and image of every sender in one request, keyed by user id, and only then
	 * creates the adapter.
	 */
	class ThreadGetData extends AsyncTask<Void, Void, Map<Integer, FriendModel>>{
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SystemInfoActivity.this, "提示", "加载中...");
		}
		@Override
		protected Map<Integer, FriendModel> doInBackground(Void... params) {
			List<Integer> list_id = new  ArrayList<Integer>();
			for(ChatListItem item: chat_list){
				// The sender id is the part after "!". A duplicate sender appears twice in the
				// request list.
				String value = item.getContent().split("!")[1];
				list_id.add(Integer.parseInt(value));
			}
			// For example ids 5 and 9 give "other_useridList=[5,9]".
			String post = "other_useridList="+WidgetTools.gson.toJson(list_id);
			String res = ClientInternet.OpearConnect(RemoteAdress.SelectOtherUserInfo, MyApplication.my.Cookie, post);
			
			Map<Integer, FriendModel> map = new HashMap<Integer, FriendModel>();
			// An empty reply yields an empty map; rows then show no name and no image.
			if(res.length() >0){
				List<FriendModel> fModels = WidgetTools.gson.fromJson(res, WidgetTools.FriendModelListType);
				for(FriendModel friendModel: fModels){
					map.put(friendModel.getUserid(), friendModel);
				}
			}
			
			return map;
		}
		@Override
		protected void onPostExecute(Map<Integer, FriendModel> map) {
			dialog.dismiss();
			// The adapter exists only from here on, so the buttons that trigger
			// notifyDataSetChanged cannot appear before it is set.
			systemInfoAdapter = new SystemInfoAdapter(map);
			contacts_system_info_listview.setAdapter(systemInfoAdapter);
		}
		
		
	}
	
	/**
	 * Binds chat_list rows to recycled views. The fetched profiles are looked up by sender id.
	 */
	class SystemInfoAdapter extends BaseAdapter implements View.OnClickListener{
		private Map<Integer, FriendModel> map;
		public SystemInfoAdapter(Map<Integer, FriendModel> map) {
			this.map = map;
		}

		@Override
		public int getCount() {
			return chat_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHold viewHold ;
			
			// A new row inflates the layout and caches its views in a ViewHold; a recycled row
			// reuses the cached holder from its tag.
			if(convertView == null){
				viewHold = new ViewHold();
				convertView = LinearLayout.inflate(SystemInfoActivity.this, R.layout.contacts_system_info_item, null);
				viewHold.contacts_system_info_item_image = (ImageView) convertView.findViewById(R.id.contacts_system_info_item_image);
				viewHold.contacts_system_info_item_name = (TextView) convertView.findViewById(R.id.contacts_system_info_item_name);
				viewHold.contacts_system_info_item_time = (TextView) convertView.findViewById(R.id.contacts_system_info_item_time);
				viewHold.contacts_system_info_item_lastContent = (TextView) convertView.findViewById(R.id.contacts_system_info_item_lastContent);
				viewHold.contacts_system_info_item_result = (TextView) convertView.findViewById(R.id.contacts_system_info_item_result);
				viewHold.contacts_system_info_item_refuse = (Button) convertView.findViewById(R.id.contacts_system_info_item_refuse);
				viewHold.contacts_system_info_item_agree = (Button) convertView.findViewById(R.id.contacts_system_info_item_agree);
				
				convertView.setTag(viewHold);
			}else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			ChatListItem item = chat_list.get(position);
			String content = item.getContent().split("!")[0];
			String userID = item.getContent().split("!")[1];
			FriendModel friendModel = map.get(Integer.parseInt(userID));
			
			// The download callback fires later. It writes into the holder of this row as it was
			// at bind time. A user missing from the profile reply gets no image and no name.
			if(friendModel != null) {
				new ImageDownLoad(RemoteAdress.BaseUrl + friendModel.getImg(), new ImageDownLoad.ImageDownLoadInterF() {
					public void setBitmapImage(Bitmap bitmap) {
						viewHold.contacts_system_info_item_image.setImageBitmap(bitmap);
					}
				}).execute();
			}
			
			viewHold.contacts_system_info_item_name.setText(friendModel != null ? friendModel.getNickname() : "");
			viewHold.contacts_system_info_item_time.setText(Tools.TimeToString(item.getTimestamp()));
			viewHold.contacts_system_info_item_lastContent.setText(content);
			
			
			// Recycled views keep the visibility left by their previous row, so all three are
			// hidden first and the state switch shows only what applies.
			viewHold.contacts_system_info_item_refuse.setVisibility(View.GONE);
			viewHold.contacts_system_info_item_agree.setVisibility(View.GONE);
			viewHold.contacts_system_info_item_result.setVisibility(View.GONE);
			
			// 2 is pending and shows both buttons. 3 shows "friend added", 1 "refused", 4 "was
			// refused" and 5 "deleted". Any other value leaves all three hidden.
			switch (item.getState()) {
			case 2:
				// Both buttons carry the same tag; the listener each one gets decides whether the
				// request is refused or accepted.
				viewHold.contacts_system_info_item_refuse.setTag(userID+"!"+ position);
				viewHold.contacts_system_info_item_agree.setTag(userID+"!"+ position);
				viewHold.contacts_system_info_item_refuse.setOnClickListener(this);
				viewHold.contacts_system_info_item_agree.setOnClickListener(SystemInfoActivity.this);
				viewHold.contacts_system_info_item_refuse.setVisibility(View.VISIBLE);
				viewHold.contacts_system_info_item_agree.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewHold.contacts_system_info_item_result.setText("已添加好友");
				viewHold.contacts_system_info_item_result.setVisibility(View.VISIBLE);
				break;
			case 1:
				viewHold.contacts_system_info_item_result.setText("已拒绝");
				viewHold.contacts_system_info_item_result.setVisibility(View.VISIBLE);
				break;
			case 4:
				viewHold.contacts_system_info_item_result.setText("已被拒绝");
				viewHold.contacts_system_info_item_result.setVisibility(View.VISIBLE);
				break;
			case 5:
				viewHold.contacts_system_info_item_result.setText("被删除");
				viewHold.contacts_system_info_item_result.setVisibility(View.VISIBLE);
				break;
			}
			
			
			return convertView;
		}
		@Override
		public void onClick(View v) {
			// Bound only to the refuse button, so it always sends type 1, with the id and position
			// parsed from the tag.
			String[] value = v.getTag().toString().split("!");
			new ThreadConfirmOrRefuse(1,Integer.parseInt(value[0]),Integer.parseInt(value[1])).execute();
		}
		
		/**
		 * Holds the looked-up child views of one row layout, so getView skips findViewById on
		 * recycled rows.
		 */
		class ViewHold{
			public ImageView contacts_system_info_item_image;
			public TextView contacts_system_info_item_name;
			public TextView contacts_system_info_item_time;
			public TextView contacts_system_info_item_lastContent;
			public TextView contacts_system_info_item_result;
			public Button contacts_system_info_item_refuse;
			public Button contacts_system_info_item_agree;
		}
		
	}

	
}
