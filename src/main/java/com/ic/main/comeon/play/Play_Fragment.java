/*
 * Drives the opponent matching screen. Tapping the logo toggles matching, starting or stopping the
 * WhewView animation and the MatchingThread, and touches on the layout add ripples to ClickView
 * only during matching. When the thread reports a user through SetMatchUser, a panel shows the
 * user's name, game, area and avatar and opens a chat on tap. The TimeClose thread counts
 * timeCloseView down once a second and hides the panel at zero. isMatching and timeCloseView are
 * shared between the UI thread and these background threads.
 */
package com.ic.main.comeon.play;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.contacts.ContactsChat;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.utils.ImageDownLoad;

/**
 * 匹配对手页面
 */
public class Play_Fragment extends Fragment implements View.OnClickListener,View.OnTouchListener {
	private RelativeLayout play_main_RelativeLayout;
	private WhewView play_main_WhenView;
	private ClickView play_main_ClickView;
	private TextView play_main_tip;
	private  ImageView play_main_logo;
	private  LinearLayout play_main_find_LinearLayout;
	private  ImageView play_main_find_userImage;
	private  TextView play_main_find_userName;
	private  TextView play_main_find_gameArea;
	
	private FriendModel friendModel;
	/**
	 * Whether a search is running; ClickLogo flips it and a match result clears it.
	 */
	private  boolean isMatching=false;
	private MatchingThread matchingThread;
	/**
	 * Seconds the result panel has left; set on the UI thread and counted down by TimeClose.
	 */
	int timeCloseView=0;
	private TimeClose timeClose;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_main, container, false);
		initView(view);
		matchingThread=new MatchingThread(this);
		// Each view creation makes a fresh matcher and passes it to manageSystemNetWord.
		MyApplication.my.manageSystemNetWord.setMatchingThread(matchingThread);
		
		// Each view creation starts a TimeClose, which onDestroyView stops.
		timeClose=new TimeClose();
		timeClose.start();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt ends TimeClose at its next loop check or during its sleep.
		timeClose.interrupt();
	}

	private void initView(View view) {
		play_main_WhenView=(WhewView) view.findViewById(R.id.play_main_WhenView);
		play_main_ClickView=(ClickView) view.findViewById(R.id.play_main_ClickView);
		play_main_tip=(TextView) view.findViewById(R.id.play_main_tip);
		play_main_logo=(ImageView) view.findViewById(R.id.play_main_logo);
		play_main_find_LinearLayout=(LinearLayout) view.findViewById(R.id.play_main_find_LinearLayout);
		play_main_find_userImage=(ImageView) view.findViewById(R.id.play_main_find_userImage);
		play_main_find_userName=(TextView) view.findViewById(R.id.play_main_find_userName);
		play_main_find_gameArea=(TextView) view.findViewById(R.id.play_main_find_gameArea);
		play_main_RelativeLayout=(RelativeLayout) view.findViewById(R.id.play_main_RelativeLayout);
		play_main_RelativeLayout.setOnTouchListener(this);
		
		play_main_logo.setOnClickListener(this);
		play_main_find_LinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_main_logo:
			ClickLogo();
			break;
		case R.id.play_main_find_LinearLayout:
			// friendModel stays null until the first match, so a tap before then does nothing.
			if(friendModel!=null){
			Intent intent=new Intent(MyApplication.my, ContactsChat.class);
			// Opens chat with the matched user's ID and passes isMatchingUser as true.
			intent.putExtra(NameValue.ClickPosition, friendModel.getUserid());
			intent.putExtra(NameValue.isMatchingUser, true);
			startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	public void ClickLogo(){
		// A second tap cancels: it hides the animation, resets the hint and tells the thread to
		// stop.
		if(isMatching){
			play_main_WhenView.stop();
			play_main_WhenView.setVisibility(View.GONE);
			play_main_tip.setText("点击约战开始匹配");
			isMatching=false;
			matchingThread.StopMatching();
		}else{
			play_main_WhenView.setVisibility(View.VISIBLE);
			play_main_WhenView.start();
			play_main_tip.setText("正在匹配中,请耐心等待...");
			isMatching=true;
			// Hides any earlier result before a new search starts.
			play_main_find_LinearLayout.setVisibility(View.GONE);
			matchingThread.StartMatching(MyApplication.my.getUserModel().getNow_game(), MyApplication.my.getUserModel().getNow_area());
		}
	}
	
	/**
	 * Called from the matching thread; the user is stored at once and the view changes run on the
	 * UI thread.
	 */
	public void SetMatchUser(final FriendModel friendModel){
		this.friendModel=friendModel;
		
		// Posted to the view, so a result that arrives after the screen is gone is dropped.
		play_main_find_LinearLayout.post(new Runnable() {
			
			@Override
			public void run() {
				play_main_WhenView.stop();
				play_main_WhenView.setVisibility(View.GONE);
				play_main_tip.setText("点击约战重新匹配");
				isMatching=false;
				
				play_main_find_userName.setText(friendModel.getNickname());
				
				UserModel userModel=MyApplication.my.getUserModel();
				// Shows the game name and the area name, looked up in the config map by the user's
				// current game and area, joined by a dash.
				play_main_find_gameArea.setText(NameValue.getGameName(userModel.getNow_game())+"-"+MyApplication.my.configModel.getGame_area().get(userModel.getNow_game()).get(userModel.getNow_area()));
				// The avatar URL is BaseUrl plus the user's image path; the bitmap is set when the
				// download calls back.
				new ImageDownLoad(RemoteAdress.BaseUrl + friendModel.getImg(),
						new ImageDownLoad.ImageDownLoadInterF() {
							@Override
							public void setBitmapImage(Bitmap bitmap) {
								play_main_find_userImage
										.setImageBitmap(bitmap);
							}
						}).execute();
				
				// Keeps the result panel shown for 300 one second ticks, about five minutes. Set
				// before the panel shows, so TimeClose can't see it shown with no time left.
				timeCloseView=300;
				play_main_find_LinearLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.user_regist_select_game));
				play_main_find_LinearLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ripples are added only while matching, and returning false leaves the event unconsumed.
		if (v.getId()==R.id.play_main_RelativeLayout&&isMatching) {
			play_main_ClickView.PointOn(event.getX(), event.getY());
		}
		return false;
	}
	
	// 倒计时结束后隐藏匹配结果
	class TimeClose extends Thread{
		/**
		 * Ticks once a second until interrupted. The counter stops at 0, and the panel is hidden
		 * whenever it is visible with no time left.
		 */
		@Override
		public void run() {
			while(!isInterrupted()){
				if(timeCloseView>0)
				timeCloseView--;
				
				// This check runs off the UI thread, so hiding the panel is posted to the view.
				if(timeCloseView==0&&play_main_find_LinearLayout.getVisibility()==View.VISIBLE){
					play_main_find_LinearLayout.post(new Runnable() {
						
						@Override
						public void run() {
							play_main_find_LinearLayout.setVisibility(View.GONE);
						}
					});
				}
				
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// Catching the interrupt during sleep clears the interrupted flag, so
					// returning here is what ends the loop.
					return;
				}
			}
		}
	}
}
