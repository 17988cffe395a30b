/*
 * Shows a one-to-one chat with the user whose ID arrives in the launching intent. On open it
 * rebuilds the message list from chat records kept by the shared manageSystemNetWord holder, sends
 * new messages over its client socket, and offers a slide-in details panel for sending a friend
 * request, editing the remark or deleting the friend. The activity registers itself with that
 * holder in onCreate and clears the reference on each exit it triggers itself, and UpContent lets
 * the holder ask for a reload. Network calls run on plain threads and hand results back through
 * runOnUiThread.
 */
package com.ic.main.comeon.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import com.ic.main.comeon.model.ChatModel;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its views and as the button listener of the delete-confirmation
 * dialog; the two onClick overloads are told apart by their parameter types.
 */
public class ContactsChat extends Activity implements View.OnClickListener, DialogInterface.OnClickListener{
    /**
     * Key into the holder's friends map and the value matched against chat_for_id in stored chat
     * records; it falls back to 0 when the intent lacks the extra.
     */
    private int userID=0;													//点击条目时发送的用户ID

    private LinearLayout contacts_chat_comeblack,						//退出
                         contacts_chat_linearLayout_main,				//最外层布局
                         contancts_chat_linearLayout2;					//详细信息布局
    private ImageView contacts_chat_attr,								//属性菜单
                      contacts_chat_look,								//好友列表
                      contancts_chat_linearLayout2_image;				//图片
    private TextView contacts_chat_who,									//聊天人
                     contancts_chat_linearLayout2_nickName;				//昵称
    private ListView contacts_chat_listView;							//聊天ListView
    private EditText contacts_chat_edi;									//编辑框
    private Button contacts_chat_send,									//发送按钮
                   contancts_chat_linearLayout2_operation;  			    //更改备注按钮
    private ContactsChatAdapter adapter;								//Adapter
    /**
     * The adapter holds this same list object, so LoadData and sendContent change it in place and
     * then notify the adapter instead of replacing it.
     */
    private List<ChatModel> list;										//适配器的list
    private FriendModel friendModel;									//用户信息Model

    /**
     * Set only after a successful friend request, so later openings of the details panel keep the
     * button disabled; it is held in memory only and starts false for each new activity instance.
     */
    private boolean ApplyMakeFriend=false;								//是否已经提交申请
    /**
     * When true, sendContent skips the time-limit check that otherwise applies to non-friends.
     */
    private boolean isMatchingUser=false;								//是否为匹配用户
    private AlertDialog alertDialog;
    /**
     * Delete button, made visible by Show_Attr only for confirmed friends.
     */
    private Button contancts_chat_linearLayout2_operation2;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_chat);
		
		WidgetTools.setTitleBackground(this);

		// initView must come first because initData writes the title and icon into the views it
		// finds, and initData must come before LoadData, which fills the list the adapter was
		// built on.
		initView();
		initData();
		LoadData();
		
		// Gives the holder a reference to this screen; the exits in onClick, onBackPressed and the
		// delete path set it back to null before finish.
		MyApplication.my.manageSystemNetWord.setContactsChat(this);	//保存引用

		WidgetTools.CloseKeyBoard(this);			//关闭软键盘
	}
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		contacts_chat_comeblack=(LinearLayout)findViewById(R.id.contacts_chat_comeblack);
		contacts_chat_linearLayout_main=(LinearLayout)findViewById(R.id.contacts_chat_linearLayout_main);
		contancts_chat_linearLayout2=(LinearLayout)findViewById(R.id.contancts_chat_linearLayout2);
		
		contacts_chat_attr=(ImageView)findViewById(R.id.contacts_chat_attr);
		contacts_chat_look=(ImageView)findViewById(R.id.contacts_chat_look);
		contancts_chat_linearLayout2_image=(ImageView)findViewById(R.id.contancts_chat_linearLayout2_image);
		
		contacts_chat_who=(TextView)findViewById(R.id.contacts_chat_who);
		contancts_chat_linearLayout2_nickName=(TextView)findViewById(R.id.contancts_chat_linearLayout2_nickName);
		
		contacts_chat_listView=(ListView)findViewById(R.id.contacts_chat_listView);
		
		contacts_chat_edi=(EditText)findViewById(R.id.contacts_chat_edi);
		
		contacts_chat_send=(Button)findViewById(R.id.contacts_chat_send);
		contancts_chat_linearLayout2_operation=(Button)findViewById(R.id.contancts_chat_linearLayout2_operation);
		contancts_chat_linearLayout2_operation2 = (Button)findViewById(R.id.contancts_chat_linearLayout2_operation2);
		
		contacts_chat_comeblack.setOnClickListener(this);
		contacts_chat_attr.setOnClickListener(this);
		contacts_chat_look.setOnClickListener(this);
		
		contacts_chat_send.setOnClickListener(this);
		contancts_chat_linearLayout2.setOnClickListener(this);
		contancts_chat_linearLayout2_operation.setOnClickListener(this);
		contancts_chat_linearLayout2_operation2.setOnClickListener(this);
		
		//当前界面的大小改变时
		View view=findViewById(R.id.contacts_chat);
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		userID=this.getIntent().getIntExtra(NameValue.ClickPosition, 0);
		isMatchingUser=this.getIntent().getBooleanExtra(NameValue.isMatchingUser, false);
		
		// The friend must already be in the map under this ID; the rest of the class reads
		// friendModel without null checks.
		friendModel=MyApplication.my.manageSystemNetWord.getMap_friends().get(userID);
		
		//设置标题
		if(friendModel.getRemarks()!=null&&friendModel.getRemarks().length()>0)
			contacts_chat_who.setText(friendModel.getRemarks());
		else
			contacts_chat_who.setText(friendModel.getNickname());

		// The icon reflects friendship state, but every tap on it opens the same details panel
		// through Show_Attr.
		if(friendModel.isFriendOr_not())        //好友
			contacts_chat_attr.setImageResource(R.mipmap.chat_my_firend);
		else//不是好友
			contacts_chat_attr.setImageResource(R.mipmap.chat_add_firend);
		
		//显示内容
		list=new ArrayList<ChatModel>();
		adapter=new ContactsChatAdapter(list, this);
		contacts_chat_listView.setAdapter(adapter);
	}
	
	/**
	 * Finds the first stored chat record for userID, decodes its JSON content into ChatListItem
	 * entries and rebuilds the list from them. State 1 marks the user's own messages, shown with
	 * the user's head image and an empty name. Any other state shows the friend's remark, or
	 * nickname when the remark is empty. With no records or no matching record, the list keeps its
	 * current contents.
	 */
	private void LoadData() 
	{
		//先加载
		if(MyApplication.my.manageSystemNetWord.getSqlDataSave().getChat_list().size()!=0)
		{
			ChatContet chatContet=null;
			for(ChatContet chat:MyApplication.my.manageSystemNetWord.getSqlDataSave().getChat_list())
			{
				if(chat.getChat_for_id()==userID)
				{
					chatContet=chat;
					break;
				}
			}
			if(chatContet!=null)
			{
				List<ChatListItem> list_item=WidgetTools.gson.fromJson(chatContet.getContent(), WidgetTools.ChatListItemType);
				if(list_item!=null)
				{
					// UpContent calls this method again on refresh, so clearing first keeps the
					// history from being appended twice.
					list.clear();
					for(ChatListItem item:list_item)
					{
						ChatModel chatModel=new ChatModel();
						chatModel.state=item.getState();
						chatModel.timestamp=item.getTimestamp();
						chatModel.content=item.getContent();
						if(item.getState()==1)
						{
							chatModel.nickName="";
							chatModel.bitmap=MyApplication.my.user_headImage;
						}
						else
						{
							if(friendModel.getRemarks()!=null&&friendModel.getRemarks().length()>0)
								chatModel.nickName=friendModel.getRemarks();
							else
								chatModel.nickName=friendModel.getNickname();
							// One download starts per incoming message; each callback fills its
							// own chatModel and refreshes the adapter, so twenty friend messages
							// start twenty downloads of the same image URL.
							new ImageDownLoad(RemoteAdress.BaseUrl+friendModel.getImg(), new ImageDownLoad.ImageDownLoadInterF() {
								@Override
								public void setBitmapImage(Bitmap bitmap) {
									chatModel.bitmap = bitmap;
									adapter.notifyDataSetChanged();
								}
							}).execute();
						}
						
						list.add(chatModel);
						
					}
					 contacts_chat_listView.setSelection(list.size()-1);//列表自动滚到底部
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			//退出
			case R.id.contacts_chat_comeblack:		
				// Dropping the holder's reference before finish keeps it from pointing at a
				// finished activity.
				MyApplication.my.manageSystemNetWord.setContactsChat(null);
				finish();
				break;
			//详细信息
			case R.id.contacts_chat_attr:		
				Show_Attr();
				break;
			//好友列表
			case R.id.contacts_chat_look:
				break;
			//发送聊天
			case R.id.contacts_chat_send:		
				sendContent();
				break;
			case R.id.contancts_chat_linearLayout2:		
				// Tapping the panel itself hides it with the closing animation; onBackPressed does
				// the same.
				contancts_chat_linearLayout2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.new_main_head_gone));
				contancts_chat_linearLayout2.setVisibility(View.GONE);
				break;
			case R.id.contancts_chat_linearLayout2_operation:
				// One button with two roles: it edits the remark for a confirmed friend and sends
				// a friend request otherwise.
				if(friendModel.isFriendOr_not())//通过才能修改备注
					show_alert();
				else
					ApplyMakeFriend();
				break;
			case R.id.contancts_chat_linearLayout2_operation2:
				DeleteFriend();
				break;
		}
	}
	
	/**
	 * 申请添加好友
	 */
	public void ApplyMakeFriend()
	{
		// Posts the form body user.id=<friend id> with the stored cookie on a background thread; a
		// reply that parses to 1 counts as success. On success the button is disabled,
		// ApplyMakeFriend is set and a notice with value -1 goes to the friend over the socket.
		// The deletion path sends 1 instead.
		final ProgressDialog dialog=ProgressDialog.show(this, "提示", "正在发送申请...");
		new Thread()
		{
			public void run() 
			{
				String post="user.id="+friendModel.getUserid();
				final String res=ClientInternet.OpearConnect(RemoteAdress.ApplyMakeFriend, MyApplication.my.Cookie, post);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						dialog.dismiss();
						if(Integer.parseInt(res)==1)
						{
							contancts_chat_linearLayout2_operation.setText("已经提交申请");
							contancts_chat_linearLayout2_operation.setClickable(false);
							MyApplication.my.show_Toast("已经提交申请");
							ApplyMakeFriend=true;
							try {
								MyApplication.my.manageSystemNetWord.getClientSocketConnect().SendNotReadNotice(friendModel.getUserid(), "-1");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else
							MyApplication.my.show_Toast("申请失败");
					}
				});
			}
		}.start();
	}
	
	/**
	 * 删除好友
	 */
    public void DeleteFriend()
    {
        // Only asks for confirmation; the deletion itself runs in onClick(DialogInterface, int),
        // because this activity is passed as the listener for both buttons.
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setTitle("删除提示").setMessage("确认删除好友?");
        builder.setPositiveButton("确定",this);
        builder.setNegativeButton("取消",this);
        builder.show();
    }

    //点击确定按钮还是取消按钮
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button acts. Cancel falls through, and the builder-made dialog closes
        // itself.
        if(which==DialogInterface.BUTTON_POSITIVE)
        {
            final ProgressDialog aDialog=ProgressDialog.show(this, "提示", "正在执行...");
            new Thread()
            {
                public void run()
                {
                    String post="user.id="+friendModel.getUserid();
                    final String res=ClientInternet.OpearConnect(RemoteAdress.DeleteFriends, MyApplication.my.Cookie, post);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            aDialog.dismiss();
                            // On success the steps run in order: notify the friend over the
                            // socket, clear the local chat history for that friend, refresh the
                            // friends list, drop the holder's reference, then finish.
                            if(res.equals("1"))
                            {
                                try {
                                    MyApplication.my.manageSystemNetWord.getClientSocketConnect().SendNotReadNotice(friendModel.getUserid(), "1");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                MyApplication.my.manageSystemNetWord.ClearFriendChat(friendModel.getUserid());//清除当前好友聊天记录

                                MyApplication.my.manageSystemNetWord.UpDataFriendsListView();    //更新好友列表
                                MyApplication.my.manageSystemNetWord.setContactsChat(null);
                                finish();
                            }
                            else
                                MyApplication.my.show_Toast("操作失败，未知错误");
                        }
                    });
                }
            }.start();
        }

    }
	
	/**
	 * 修改备注信息
	 */
	public void show_alert()
    {
		// The dialog is shown before its window content is replaced with the remark layout.
		// Clearing FLAG_ALT_FOCUSABLE_IM after show lets the EditText placed there bring up the
		// soft keyboard, which an AlertDialog built without its own EditText would otherwise
		// block.
		alertDialog= new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window=alertDialog.getWindow();
		window.setContentView(R.layout.main_left_layout_updata_nickname);
		
		final EditText editText=(EditText)window.findViewById(R.id.main_left_layout_nickName_setName);
		editText.setText(friendModel.getRemarks());
		
		Button confirm=(Button)window.findViewById(R.id.main_left_layout_nickName_confirm);
		Button cancle=(Button)window.findViewById(R.id.main_left_layout_nickName_cancle);
	
		//取消
		cancle.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				alertDialog.dismiss();
			}
		});
		//确定
		confirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				final String nickName=editText.getText().toString();
				// Only a truly empty remark is rejected; a remark of spaces is sent as is.
				if(nickName.equals(""))
				{
					MyApplication.my.show_Toast("备注不能为空");
				}
				else
				{
					// Uri.encode keeps characters such as & or = in the remark from splitting the
					// form body; for example, "A&B" is sent as remarks=A%26B.
					final String post="remarks="+Uri.encode(nickName)+"&user.id="+friendModel.getUserid();
					final ProgressDialog aDialog=ProgressDialog.show(ContactsChat.this, "提示", "正在修改...");
					new Thread()
					{
						public void run() 
						{
							final String res=ClientInternet.OpearConnect(RemoteAdress.UpdataFriendRemarks,MyApplication.my.Cookie,post);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() 
								{
									aDialog.dismiss();
									// Both dialogs close, and the keyboard is hidden, before the
									// result is checked, so they close on failure too.
									alertDialog.dismiss();
									WidgetTools.CloseKeyBoard(ContactsChat.this);
									if(res.equals("1"))
									{
										contacts_chat_who.setText(nickName);
										friendModel.setRemarks(nickName);
										
										// The updated model is written back under its user ID, and
										// both adapters are notified so the private-chat list and
										// the friends list show the new remark.
										Map<Integer,FriendModel> map_friends=MyApplication.my.manageSystemNetWord.getMap_friends();
										map_friends.put(friendModel.getUserid(), friendModel);
										MyApplication.my.manageSystemNetWord.setMap_friends(map_friends);
										MyApplication.my.manageSystemNetWord.getPrivateAdapter().notifyDataSetChanged();
										MyApplication.my.manageSystemNetWord.getFriendsAdapter().notifyDataSetChanged();
										
										// Uses the same nickname(remark) format as Show_Attr; a
										// nickname Tom with remark T shows as Tom(T).
										String Name=friendModel.getNickname()+"("+nickName+")";
										contancts_chat_linearLayout2_nickName.setText(Name);
										MyApplication.my.show_Toast("修改成功");
									}
									else
										MyApplication.my.show_Toast("修改失败，未知错误");
								}
							});
						}
					}.start();
				}
			}
		});	
		WidgetTools.ShowKeyBoard(editText);
	}	
	
	
	/**
	 * Fills the details panel and slides it in. The friend's image is downloaded again on every
	 * opening, and the operation buttons are set from the friendship state and the ApplyMakeFriend
	 * flag.
	 */
	public void Show_Attr()
	{
		WidgetTools.CloseKeyBoard(this);//关闭软键盘
		
		//获取图片
		new ImageDownLoad(RemoteAdress.BaseUrl+friendModel.getImg(), new ImageDownLoad.ImageDownLoadInterF() {
	        public void setBitmapImage(Bitmap bitmap) {
	        	contancts_chat_linearLayout2_image.setImageBitmap(bitmap);
	        }
	    }).execute();
		
		String nickName=friendModel.getNickname();
		
		if(friendModel.getRemarks()!=null&&friendModel.getRemarks().length()>0)
			nickName=nickName+"("+friendModel.getRemarks()+")";
			
		contancts_chat_linearLayout2_nickName.setText(nickName);
		
		if(friendModel.isFriendOr_not())
		{
			contancts_chat_linearLayout2_operation.setText("修改备注");
			contancts_chat_linearLayout2_operation2.setVisibility(View.VISIBLE);
		}
		else
		{
			// After an earlier successful request in this instance, the button stays disabled with
			// the submitted text.
			if(ApplyMakeFriend)
			{
				contancts_chat_linearLayout2_operation.setText("已经提交申请");
				contancts_chat_linearLayout2_operation.setClickable(false);
			}else
				contancts_chat_linearLayout2_operation.setText("添加好友");
			contancts_chat_linearLayout2_operation2.setVisibility(View.GONE);
		}
		//显示当前布局
		contancts_chat_linearLayout2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.new_main_head_visible));
		contancts_chat_linearLayout2.setVisibility(View.VISIBLE);
	}
	
	
	

	
	/**
	 * Public hook for the holder; it reruns LoadData, which rebuilds the list from the stored
	 * records.
	 */
	public void UpContent() 
	{
		LoadData();
	}
	
	/**
	 * 发送消息
	 */
	private void sendContent()
	{
		// A non-friend who is not a matched user may only send while the last message in the list,
		// from either side, is no more than NameValue.MoreTime milliseconds old. With last
		// timestamp T and current time T + MoreTime + 1, sending is refused, and an empty list
		// always refuses.
		if(!friendModel.isFriendOr_not()&&!isMatchingUser)
		{
			ChatModel last_chat=list.isEmpty()?null:list.get(list.size()-1);//上次聊天
			//非好友，没有聊过或距上次聊天超过时限后必须加好友
			if(last_chat==null||System.currentTimeMillis()-last_chat.timestamp.getTime()>NameValue.MoreTime)
			{
				MyApplication.my.show_Toast("必须加好友才能发送!");
				return;
			}
		}
		
		final String content=contacts_chat_edi.getText().toString();
		// Only empty text is rejected here; whitespace-only messages are sent.
		if(content.length()<=0)
			MyApplication.my.show_Toast("内容不能为空");
		else
		{
			//显示
			final ChatModel chatModel=new ChatModel();
			chatModel.state=1;
			chatModel.bitmap=MyApplication.my.user_headImage;
			chatModel.content=content;
			chatModel.nickName="示例用户";
			chatModel.timestamp=new Timestamp(System.currentTimeMillis());
			// A second Timestamp goes to the socket and to storage, so the stored time can differ
			// slightly from the one shown in the list.
			final Timestamp timestamp=new Timestamp(System.currentTimeMillis());

			try 
			{	
				// The socket send comes first. Only if it does not throw is the message added,
				// scrolled into view and cleared from the box; on an exception the text stays in
				// the box and the toast is shown.
				MyApplication.my.manageSystemNetWord.getClientSocketConnect().SendMail(friendModel.getUserid(), content,timestamp);
				list.add(chatModel);
				adapter.notifyDataSetChanged();
				contacts_chat_listView.setSelection(list.size()-1);//列表自动滚到底部
				contacts_chat_edi.setText("");//清空编辑框
				
				//保存会话记录和更新数据
				new Thread()
				{
					public void run() 
					{	
						MyApplication.my.manageSystemNetWord.getSqlDataSave().insertNewMail(friendModel.getUserid(),content,timestamp,1);
						MyApplication.my.manageSystemNetWord.getSqlDataSave().SaveSharedPreferences();
						MyApplication.my.manageSystemNetWord.getPrivateAdapter().UpdataChat();
						MyApplication.my.manageSystemNetWord.getMainActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								MyApplication.my.manageSystemNetWord.getPrivateAdapter().notifyDataSetChanged();
							}
						});
					};
				}.start();
			} catch (Exception e) 
			{
				MyApplication.my.show_Toast("发送失败，请重新启动程序!");
			}
		}
	}	
	
	@Override
	public void onBackPressed() 
	{
			// The first back press closes an open details panel; only a back press with the panel
			// hidden leaves the chat.
			if(contancts_chat_linearLayout2.getVisibility()==View.VISIBLE)
			{
				contancts_chat_linearLayout2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.new_main_head_gone));
				contancts_chat_linearLayout2.setVisibility(View.GONE);
			}
			else
			{
				MyApplication.my.manageSystemNetWord.setContactsChat(null);
				finish();
			}	
	}
}
