/*
 * Main screen shown after login: three fragments (news, play, contacts) share one container and
 * are switched by bottom tabs, and a left drawer shows the user's profile and offers game choice,
 * nickname change, password, settings and logout. onCreate finds the views and registers this
 * activity as their click listener, then builds the tabs, then fills in user data from
 * MyApplication.my.getUserModel(). Three fields carry state between calls: Select_game is the game
 * highlighted in the drawer (1 to 4), index is the current tab, and currentFragment is the
 * fragment now shown. A game choice is first posted to the server on a worker thread. Only after
 * the server accepts it are the local UserModel, drawer and news tab updated on the UI thread.
 */
package com.ic.main.comeon.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.contacts.Contacts_Fragment;
import com.ic.main.comeon.contacts.FriendsLetterAdapter;
import com.ic.main.comeon.login.Login_Regist;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.news.NewsFragment;
import com.ic.main.comeon.play.PlaySecondActivity;
import com.ic.main.comeon.play.Play_Fragment;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.UserUpData;
import com.ic.main.comeon.utils.WidgetTools;

import java.util.Map;

/**
 * Every click listener set in initlistener is this activity, so all those views are told apart by
 * id in onClick.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	
	private TextView mainNews,mainPlay,mainContacts;
	private TextView title_textview;
	private ImageView imageView;
	private DrawerLayout drawerLayout;
	private LinearLayout linearLayout;
	private ImageView main_left_layout_headImage;//导航头像
	private LinearLayout main_left_layout_setHeadImage,main_left_layout_setNickName,main_left_layout_updataPassword,main_left_layout_Quit;//导航按钮                                                           
    private TextView main_left_nickname,main_left_nickname2,main_left_phoneNumber;//导航文字
    private ImageView main_head_searchFriend;//搜索按钮
    private ImageView main_left_layout_select_lol,main_left_layout_select_shouwang,main_left_layout_select_lushi,main_left_layout_select_dota2;
    private ImageButton main_left_layout_game_enter;
    private LinearLayout main_left_layout_Setting;
    /**
     * Drawer game index, 1 to 4; it starts at 1, so Select_Game(1) changes no icon while this is
     * still 1.
     */
    private int Select_game = 1;//导航栏选择游戏
    
    /**
     * currentFragment is the one show_view hides before showing the next; it must always point at
     * the visible fragment.
     */
    private Fragment one_fragment,two_fragment,three_fragment,currentFragment;
    
    /**
     * Tab last set by setLableImage: 1 news, 2 play, 3 contacts; onClick and onResume read it to
     * pick what the header icon does and shows.
     */
    private int index = 1;//页面操作
    
    /**
     * Built on the first menu key press, then reused.
     */
    private  PopupWindow popupWindow;//菜单
    
    /**
     * Kept as a field so the anonymous button listeners in show_alert can dismiss it.
     */
    private AlertDialog alertDialog = null;//自定义对话框
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_main);
	  ButterKnife.bind(this);
	  initlistener();
	  initTab();
	  // Must stay after initlistener and initTab: it writes to the views found there and casts
	  // one_fragment, which initTab creates.
	  initLocationUserData();
	  //沉浸式底部
	  if (Build.VERSION.SDK_INT >= 19) {
		  // On API 19 and above both status and navigation bars are made translucent so content
		  // draws beneath them.
		  getWindow().addFlags(
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		  getWindow().addFlags(
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	//本地化管理
	  MyApplication.my.manageSystemNetWord.setMainActivity(this);
	 }

	/**
	 * Fills the drawer and header from the cached UserModel, picks the head image source,
	 * highlights the stored game and opens the news tab.
	 */
	private void initLocationUserData()
	{
		UserModel userModel = MyApplication.my.getUserModel();
		//昵称
		main_left_nickname.setText(userModel.getNickname());
		main_left_nickname2.setText(userModel.getNickname());
		//电话号
		String PhoneNumber = userModel.getPhone_number().substring(0, 3)+"*****"
				 + userModel.getPhone_number().substring(8, userModel.getPhone_number().length());
		// Keeps the first three and all from the ninth character, so "13812345678" shows as
		// "138*****678"; a number shorter than eight characters makes substring throw.
		main_left_phoneNumber.setText(PhoneNumber);
		//头像
		Bitmap bitmap = Tools.getHeadImageFromSP();
		// Downloads only when nothing is cached and the network is up; with no cache and no
		// network the else branch runs with a null bitmap, leaving both image views empty.
		if (bitmap==null && Tools.isNetworkAvailable())//如果本地没有图片就从网络拉取
		{
			// The callback fills both image views and the app-wide bitmap, then writes the image
			// to a file and stores its path, so the next start finds it through
			// Tools.getHeadImageFromSP.
			final ImageDownLoad imageDownLoad = new ImageDownLoad(RemoteAdress.BaseUrl+userModel.getImg(), new ImageDownLoad.ImageDownLoadInterF() {
				
				@Override
				public void setBitmapImage(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				main_left_layout_headImage.setImageBitmap(bitmap);
				MyApplication.my.user_headImage = bitmap;
				String headAddress = Tools.SaveImageToLocation(bitmap, 1);
				Tools.setHeadImageToSP(headAddress);
				}
			});
			// The download runs in the background; until the callback fires, the views keep
			// whatever image the layout gave them.
			imageDownLoad.execute();			
		}else {
			imageView.setImageBitmap(bitmap);
			main_left_layout_headImage.setImageBitmap(bitmap);
			MyApplication.my.user_headImage = bitmap;
		}
		//游戏
		int game = MyApplication.my.getUserModel().getNow_game();
		// Select_Game takes 1 to 4, so the stored game value is shifted down by 100: 101 becomes
		// 1. Any other result un-highlights the old icon, highlights none, and is still stored in
		// Select_game.
		Select_Game(game-100);
		//最新动态
		setLableImage(1);
		((NewsFragment)one_fragment).Updata_News();//刷新界面
		
	}
	

	/**
	 * Looks up each view once and routes its clicks to onClick. It must run before any method that
	 * touches these fields.
	 */
	public void initlistener()
	{		
	 mainNews = (TextView)this.findViewById(R.id.main_news);
	 mainPlay = (TextView)this.findViewById(R.id.main_play);
	 mainContacts = (TextView)this.findViewById(R.id.main_contacts);
	 title_textview = (TextView)this.findViewById(R.id.main_head_title);
	 imageView = (ImageView)this.findViewById(R.id.main_head_image); 
	 main_head_searchFriend = (ImageView)this.findViewById(R.id.main_head_searchFriend);
	 drawerLayout = (DrawerLayout)this.findViewById(R.id.main_drawerlayout);
	 main_head_searchFriend.setOnClickListener(this);
	 //导航栏配置
	 main_left_layout_headImage = (ImageView)findViewById(R.id.main_left_layout_headImage);
	 main_left_layout_setHeadImage = (LinearLayout)findViewById(R.id.main_left_layout_setHeadImage);
	 main_left_layout_setNickName = (LinearLayout)findViewById(R.id.main_left_layout_setNickName);
	 main_left_layout_updataPassword = (LinearLayout)findViewById(R.id.main_left_layout_updataPassword);
	 main_left_layout_Quit = (LinearLayout)findViewById(R.id.main_left_layout_Quit);
	 main_left_nickname = (TextView)findViewById(R.id.main_left_nickname);
	 main_left_nickname2 = (TextView)findViewById(R.id.main_left_nickname2);
	 main_left_phoneNumber = (TextView)findViewById(R.id.main_left_phoneNumber);
	 main_left_layout_select_lol = (ImageView)findViewById(R.id.main_left_layout_select_lol);
	 main_left_layout_select_shouwang = (ImageView)findViewById(R.id.main_left_layout_select_shouwang);
	 main_left_layout_select_lushi = (ImageView)findViewById(R.id.main_left_layout_select_lushi);
	 main_left_layout_select_dota2 = (ImageView)findViewById(R.id.main_left_layout_select_dota2);
	 main_left_layout_game_enter = (ImageButton)findViewById(R.id.main_left_layout_game_enter);
	 linearLayout = (LinearLayout)findViewById(R.id.main_left_layout);
	 main_left_layout_Setting = (LinearLayout)findViewById(R.id.main_left_layout_Setting);
	 
	 main_left_layout_Setting.setOnClickListener(this);
	 // The drawer panel itself is registered too; its clicks fall to onClick's default branch and
	 // do nothing.
	 linearLayout.setOnClickListener(this);
	 main_left_layout_Quit.setOnClickListener(this);
	 main_left_layout_updataPassword.setOnClickListener(this);
	 main_left_layout_setNickName.setOnClickListener(this);
	 main_left_layout_headImage.setOnClickListener(this);
	 main_left_layout_setHeadImage.setOnClickListener(this);
	 imageView.setOnClickListener(this);
	 
	 mainNews.setOnClickListener(this);
	 mainPlay.setOnClickListener(this);
	 mainContacts.setOnClickListener(this);
	 //导航选择游戏
	 main_left_layout_select_lol.setOnClickListener(this);
	 main_left_layout_select_shouwang.setOnClickListener(this);
	 main_left_layout_select_lushi.setOnClickListener(this);
	 main_left_layout_select_dota2.setOnClickListener(this);
	 main_left_layout_game_enter.setOnClickListener(this);

	 // Halves each tab's top drawable as defined in the layout; this works only if the layout
	 // gives every tab a drawableTop.
	 setDrawableTop(mainNews);
	 setDrawableTop(mainPlay);
	 setDrawableTop(mainContacts);
	}

	/**
	 * Adds all three fragments in turn, hiding the previous one each time, then hides the third
	 * and shows the first. Because all three end up added, show_view normally takes its show
	 * branch.
	 */
	private void initTab(){
      one_fragment = new NewsFragment();
      two_fragment = new Play_Fragment();
      three_fragment = new Contacts_Fragment();
         
    getFragmentManager().beginTransaction().
         add(R.id.main_content, one_fragment).commit();
    getFragmentManager().beginTransaction()
         .hide(one_fragment)
         .add(R.id.main_content, two_fragment)
         .commit();
    getFragmentManager().beginTransaction()
	 	.hide(two_fragment)
	 	.add(R.id.main_content, three_fragment)
	 	.commit();
    getFragmentManager().beginTransaction()
    	.hide(three_fragment)       // 隐藏当前的fragment
    	.show(one_fragment)   // 显示需要显示的fragment
    	.commit();
    currentFragment = one_fragment;
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_news:
			show_view(one_fragment);
			setLableImage(1);
			break;
		case R.id.main_play:
			show_view(two_fragment);
			setLableImage(2);
			break;
		case R.id.main_contacts:
			show_view(three_fragment);
			setLableImage(3);
			break;	
		case R.id.main_head_image:
			drawerLayout.openDrawer(linearLayout);
			break;
		case R.id.main_head_searchFriend:
			// The header icon does two jobs: on the play tab it opens PlaySecondActivity, on the
			// other tabs friend search. This matches the icon setLableImage sets for each tab.
			if (index==2) {
				startActivity(new Intent(this, PlaySecondActivity.class));
				overridePendingTransition(R.anim.from_right, R.anim.no_change);
			}else {
				startActivity(new Intent(this, SearchFriends.class));
				overridePendingTransition(R.anim.user_regist_select_game, R.anim.no_change);
			}
			break;
			//导航栏
		case R.id.main_left_layout_headImage:
			// Request code 10; onActivityResult ignores it and checks only the result code.
			startActivityForResult(new Intent(this,UpDataHeadImage.class), 10);
			break;
		case R.id.main_left_layout_setHeadImage:
			startActivityForResult(new Intent(this,UpDataHeadImage.class), 10);
			break;
		case R.id.main_left_layout_setNickName:
			show_alert();
			break;
		case R.id.main_left_layout_updataPassword:
			startActivity(new Intent(this, UpDataPasswordActivity.class));
			break;
		case R.id.main_left_layout_Setting:
			startActivity(new Intent(this,SettingActivity.class));
			overridePendingTransition(R.anim.from_left, R.anim.no_change);
			break;
		// Logout blanks the saved user name and the head-image entry keyed by phone number, resets
		// and drops the network manager, opens login and finishes so Back cannot return here.
		case R.id.main_left_layout_Quit:
			MyApplication.my.dataSave.setData(NameValue.SaveUserName, "");
			MyApplication.my.dataSave.setData(NameValue.SaveUserHeadImage+MyApplication.my.getUserModel().getPhone_number(), "");
			//重置连接
			MyApplication.my.manageSystemNetWord.Rest();
			MyApplication.my.manageSystemNetWord = null;
			startActivity(new Intent(this, Login_Regist.class));
			finish();
			break;
		case R.id.main_left_layout_select_lol:
			Select_Game(1);
			break;
		case R.id.main_left_layout_select_shouwang:
			Select_Game(2);
			break;
		case R.id.main_left_layout_select_lushi:
			Select_Game(3);
			break;
		case R.id.main_left_layout_select_dota2:
			Select_Game(4);
			break;
		// The enter button commits whichever game Select_Game last highlighted.
		case R.id.main_left_layout_game_enter:
			//告诉服务器
			SetSelectGame();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns the drawer choice into a game constant; any Select_game outside 1 to 4 falls back to
	 * the LOL constant. Then looks up the user's area for that game and posts both with the
	 * session cookie on a new thread. The progress dialog stays up until the UI-thread callback
	 * dismisses it.
	 */
	public void SetSelectGame() {
		final ProgressDialog dialog = ProgressDialog.show(this, "提示", "正在加载中...");
		new Thread(){
			public void run() {
				//游戏
				int game = NameValue.Game_LOL;
				if (Select_game==1) {
					game=NameValue.Game_LOL;
				} else if (Select_game==2) {
					game=NameValue.Game_ShouWang;
				} else if (Select_game==3) {
					game=NameValue.Game_LuShi;
				} else if (Select_game==4) {
					game=NameValue.Game_DoTa2;
				}
				//区域
				Integer area = MyApplication.my.manageSystemNetWord.getUserLocationData().getGame_area().get(game);
				// With no area stored for this game, area 101 is sent, so the post reads
				// "game=<code>&area=101".
				if (area==null) {
					area=101;//置为默认区域
				}
				 
				String post = "game="+game+"&area="+area;
				final String res = ClientInternet.OpearConnect(RemoteAdress.SaveSelectGame, MyApplication.my.Cookie, post);
				// Copied into finals so the Runnable below can capture them; game and area
				// themselves are reassigned above.
				final int finalGame = game;
				final Integer finalArea = area;
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						// Only the exact reply "1" counts as success. The local model is then
						// updated, the drawer closed and the news tab shown and refreshed. Any
						// other reply leaves local state unchanged and is logged.
						if (res.equals("1")) {
							//修改本地配置
							UserModel userModel = MyApplication.my.getUserModel();
							userModel.setNow_game(finalGame);
							userModel.setNow_area(finalArea);
							MyApplication.my.setUserModel(userModel);
							drawerLayout.closeDrawer(linearLayout);//关闭导航栏
							show_view(one_fragment);//切换
							setLableImage(1);
							((NewsFragment)one_fragment).Updata_News();
						} else {
							MyApplication.my.show_Toast("未知错误");
							Log.e("网络错误：", res);
						}
					}
				});
	}
			}.start();
}
	

    /**
     * Shows the dialog first and then replaces its window content. Clearing the focus flags and
     * asking for a visible soft input lets the keyboard open for the EditText placed in that
     * window.
     */
    public void show_alert() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.main_left_layout_updata_nickname);
        final EditText editText = (EditText) window.findViewById(R.id.main_left_layout_nickName_setName);
        editText.setText(MyApplication.my.getUserModel().getNickname());
        Button confirm = (Button) window.findViewById(R.id.main_left_layout_nickName_confirm);
        Button cancle = (Button) window.findViewById(R.id.main_left_layout_nickName_cancle);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String nickName = editText.getText().toString();
                // Only an empty string is rejected; a nickname of spaces passes and is sent.
                if (nickName.equals(""))
                {
                	MyApplication.my.show_Toast("昵称不能为空");
                }else {
                    // The nickname is URI-encoded so spaces or '&' cannot break the form body,
                    // e.g. "a b" is sent as "a%20b".
                    String post = "type="+3+"&user.nickname="+Uri.encode(nickName);
                    final ProgressDialog aDialog = ProgressDialog.show(MainActivity.this,"提示", "正在修改...");
                    UserUpData userUpData = new UserUpData(post,new UserUpData.UserUpDataInterF() {
					
                    	@Override
						public void getRes(int state) {
						// State 1 means the server accepted the change. Only then are both labels
						// and the cached UserModel updated and both dialogs closed.
						if (state==1) {
							main_left_nickname.setText(nickName);
							main_left_nickname2.setText(nickName);
							//修改本地用户信息
							UserModel userModel = MyApplication.my.getUserModel();
							userModel.setNickname(nickName);
							MyApplication.my.setUserModel(userModel);
							
							aDialog.dismiss();
		                    alertDialog.dismiss();
		                    //toast
		                    MyApplication.my.show_Toast("修改成功");
						}else {
							// On failure only the progress dialog closes, so the edit dialog stays
							// open for another try.
							aDialog.dismiss();
							MyApplication.my.show_Toast("未知错误");
						}
						
					}
				});
                userUpData.execute();

                }

            }
        });
    }
    
    /**
     * Any request that returns result code 12 makes both head views reload from
     * MyApplication.my.user_headImage.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode==12) {	//头像已修改
				imageView.setImageBitmap(MyApplication.my.user_headImage);
				main_left_layout_headImage.setImageBitmap(MyApplication.my.user_headImage);
			}
	}
	
	
	
	/**
	 * Puts the old game's icon back to its "1" image and gives the new one its "2" image and a
	 * matching enter-button background. Nothing happens when the index is unchanged, e.g.
	 * Select_Game(3) twice does no work the second time.
	 */
	public void Select_Game(int index) {
		if (Select_game!=index) {
			switch (Select_game) {
			case 1:
				main_left_layout_select_lol.setImageResource(R.mipmap.main_left_logo_lol1);
				break;
			case 2:
				main_left_layout_select_shouwang.setImageResource(R.mipmap.main_left_logo_shouwang1);
				break;
			case 3:
				main_left_layout_select_lushi.setImageResource(R.mipmap.main_left_logo_lushi1);
				break;
			case 4:
				main_left_layout_select_dota2.setImageResource(R.mipmap.main_left_logo_dota1);
				break;
			default:
				break;
			}
			switch (index) {
			case 1:
				main_left_layout_select_lol.setImageResource(R.mipmap.main_left_logo_lol2);
				main_left_layout_game_enter.setBackgroundResource(R.mipmap.regist_enter_lol);
				break;
			case 2:
				main_left_layout_select_shouwang.setImageResource(R.mipmap.main_left_logo_shouwang2);
				main_left_layout_game_enter.setBackgroundResource(R.mipmap.regist_enter_shouwang);
				break;
			case 3:
				main_left_layout_select_lushi.setImageResource(R.mipmap.main_left_logo_lushi2);
				main_left_layout_game_enter.setBackgroundResource(R.mipmap.regist_enter_lushi);
				break;
			case 4:
				main_left_layout_select_dota2.setImageResource(R.mipmap.main_left_logo_dota2);
				main_left_layout_game_enter.setBackgroundResource(R.mipmap.regist_enter_dota2);
				break;
			default:
				break;
			}
			Select_game = index;
		}
	}
	
	
	
	/**
	 * Hides the current fragment and adds or shows the target in one transaction, then records it.
	 * Passing the fragment already shown hides and shows it again in that same transaction.
	 */
	public void show_view(Fragment fragment)
	{
	if (!fragment.isAdded()) {
		getFragmentManager().beginTransaction()
		.hide(currentFragment).add(R.id.main_content, fragment)
		.commit();
		currentFragment = fragment;
	} else {
		
		getFragmentManager().beginTransaction()
		.hide(currentFragment).show(fragment)  // 隐藏当前的fragment，显示下一个
		.commit();
		currentFragment = fragment;
	}

	}
	
	/**
	 * Records the tab in index, draws the selected tab's icon black and the others white, and sets
	 * the header icon and title. The play tab icon comes from the user's current game; an unknown
	 * game code leaves it unchanged.
	 */
	public void setLableImage(int index)
	{
		this.index = index;
		switch (index) {
		case 1://最新动态
			WidgetTools.setDrawableTop(mainNews, R.mipmap.main_find_black, this);
			//尾坐标
			int game = MyApplication.my.getUserModel().getNow_game();
			if (game==NameValue.Game_LOL) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lol_white, this);
			} else if (game == NameValue.Game_ShouWang) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_shouwang_white, this);
			}else if (game == NameValue.Game_LuShi) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lushi_white, this);
			}else if (game == NameValue.Game_DoTa2) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_dota2_white, this);
			}
			WidgetTools.setDrawableTop(mainContacts, R.mipmap.main_contacts_white, this);
			//设置顶部导航
			main_head_searchFriend.setImageResource(R.mipmap.contacts_search_friends);
			title_textview.setText(R.string.main_news);
			break;
		case 2://匹配
			WidgetTools.setDrawableTop(mainNews, R.mipmap.main_find_white, this);
			//尾坐标
			int game2 = MyApplication.my.getUserModel().getNow_game();
			if (game2==NameValue.Game_LOL) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lol_black, this);
			} else if (game2 == NameValue.Game_ShouWang) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_shouwang_black, this);
			}else if (game2 == NameValue.Game_LuShi) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lushi_black, this);
			}else if (game2 == NameValue.Game_DoTa2) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_dota2_black, this);
			}
			WidgetTools.setDrawableTop(mainContacts, R.mipmap.main_contacts_white, this);
			//设置顶部导航
			main_head_searchFriend.setImageResource(R.mipmap.play_top_setting);
			// When the config model is loaded, the title is the area name found by game code and
			// then area code. Otherwise the fixed play string is shown.
			if (MyApplication.my.configModel!=null) {//配置有效时
				UserModel userModel = MyApplication.my.getUserModel();
				Map<Integer, String> map = MyApplication.my.configModel.getGame_area().get(userModel.getNow_game());
				String area = map.get(userModel.getNow_area());
				title_textview.setText(area);
			}else {
				title_textview.setText(R.string.main_play);
			}
			break;
		case 3://联系人
			WidgetTools.setDrawableTop(mainNews, R.mipmap.main_find_white, this);
			//尾坐标
			int game3 = MyApplication.my.getUserModel().getNow_game();
			if (game3==NameValue.Game_LOL) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lol_white, this);
			} else if (game3 == NameValue.Game_ShouWang) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_shouwang_white, this);
			}else if (game3 == NameValue.Game_LuShi) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_lushi_white, this);
			}else if (game3 == NameValue.Game_DoTa2) {
				WidgetTools.setDrawableTop(mainPlay, R.mipmap.main_dota2_white, this);
			}
			WidgetTools.setDrawableTop(mainContacts, R.mipmap.main_contacts_black, this);
			// Records the content area's height in a static for FriendsLetterAdapter; it reads 0
			// if the container has not been laid out yet.
			FriendsLetterAdapter.Height = findViewById(R.id.main_content).getHeight();
			//设置顶部导航
			main_head_searchFriend.setImageResource(R.mipmap.contacts_search_friends);
			title_textview.setText(R.string.main_contacts);
			break;
		default:
			break;
		}
	}
	
	/**
	 * getCompoundDrawables returns left, top, right, bottom, so index 1 is the top image. A 96×96
	 * drawable gets bounds of 48×48. A TextView without a top drawable makes this throw.
	 */
	public void setDrawableTop(TextView tv)
	{
		Drawable drawable = tv.getCompoundDrawables()[1];
		//设置图片宽高
		drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);
		//设置到组建
		tv.setCompoundDrawables(null, drawable, null, null);
	}
	
	/**
	 * Back closes an open drawer; otherwise it sends the user to the home screen instead of
	 * finishing, so this activity stays alive.
	 */
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(linearLayout)) {
			drawerLayout.closeDrawer(linearLayout);
		} else {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
	}
	
	/**
	 * The menu key toggles the popup and is reported as handled; every other key goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		if (keyCode==KeyEvent.KEYCODE_MENU) {//菜单
			Show_Popupwindow();
			isOk = true;
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}
	
	/**
	 * The popup is built once: full screen, semi-transparent black background, closable by tapping
	 * outside. Its one listener serves the empty area (dismiss), check update, and quit, which
	 * resets the network manager and ends the process.
	 */
	public void Show_Popupwindow() {
		if (popupWindow==null) {
			View.OnClickListener onClickListener = new OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.main_popopwindows_otherLinear://空出来的
						popupWindow.dismiss();
						break;
					case R.id.main_popopwindows_checkUpdata://检查更新
						WidgetTools.CheckUpdata(MainActivity.this);
						break;
					case R.id.main_popopwindows_quite://退出
						MyApplication.my.manageSystemNetWord.Rest();
						System.exit(0);
						break;
					default:
						break;
					}
				}
			};
			View con = LayoutInflater.from(this).inflate(R.layout.main_popupwindows, null);
			popupWindow = new PopupWindow(con, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.setContentView(con);
			ColorDrawable dw= new ColorDrawable(0xb0000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setOutsideTouchable(true);//设置屏幕其他地方点击后可以取消
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			con.findViewById(R.id.main_popopwindows_otherLinear).setOnClickListener(onClickListener);
			con.findViewById(R.id.main_popopwindows_checkUpdata).setOnClickListener(onClickListener);
			con.findViewById(R.id.main_popopwindows_quite).setOnClickListener(onClickListener);
		}
		// A second menu press while the popup is showing closes it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//显示位置
		}
		
	}
	
	/**
	 * On the play tab the area title is looked up again each time the activity resumes, using the
	 * same steps as setLableImage case 2.
	 */
	protected void onResume() {
		super.onResume();
		if (index==2) {//如果处于匹配页面
			if (MyApplication.my.configModel!=null) {//配置有效时
				UserModel userModel = MyApplication.my.getUserModel();
				Map<Integer, String> map = MyApplication.my.configModel.getGame_area().get(userModel.getNow_game());
				String area = map.get(userModel.getNow_area());
				title_textview.setText(area);
			}else {
				title_textview.setText(R.string.main_play);
			}
		}
	}
}
