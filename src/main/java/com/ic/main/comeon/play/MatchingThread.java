/*
 * Runs opponent matching as a polling loop on its own thread. StartMatching spawns GoRun, which
 * sends a match request through the client socket connection and waits for SetSocketMatchResult to
 * flag a reply. A found user ID is looked up with a ClientInternet request, cached in the friends
 * map and handed to the fragment, and StopMatching then ends the loop. The volatile flags are the
 * only link between the two threads.
 */
package com.ic.main.comeon.play;

import android.util.Log;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.model.SocketModel;
import com.ic.main.comeon.socket.CodeState;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MatchingThread {
	/**
	 * isMatching keeps the loop alive, isSerFrom marks that this round got a reply, and isFindUser
	 * marks that the reply named a user.
	 */
	private volatile boolean isMatching = false;
	private volatile boolean isFindUser = false;
	private volatile boolean isSerFrom = false;
	private int MatchUserID = 0;
	private int game = 0;
	private int area = 0;
	private Play_Fragment fragment;

	
	
	public MatchingThread(Play_Fragment fragment) {
		this.fragment = fragment;
	}

	public void GoRun() {
		isMatching = true;
		// The request body joins game and area with a comma, e.g. game 3 and area 101 give 3,101.
		String content = game + "," + area;

		while (isMatching) {
			try {
				isSerFrom = false;
				// 1006: 开始匹配请求
				MyApplication.my.manageSystemNetWord.getClientSocketConnect()
						.SendMail(CodeState.WantMatchingGame, 0, content,
								System.currentTimeMillis());
				
				Log.e("MyApplication", "获得配置数据出错：1111111111111111111111111");
				
				// Returns after SetSocketMatchResult runs while isMatching is true, or once
				// StopMatching has cleared isMatching.
				while (isSerFrom == false && isMatching) {
					Thread.sleep(100);
				}
				
				Log.e("MyApplication", "获得配置数据出错：2222222222222222222222222");
				
				// A reply naming no user leaves isFindUser false, so the loop pauses a second and
				// sends the request again.
				if (isFindUser) {
					List<Integer> MatchUseridList = new ArrayList<>();
					MatchUseridList.add(MatchUserID);
					String param = "other_useridList="
							+ WidgetTools.gson.toJson(MatchUseridList);
					String res = ClientInternet
							.OpearConnect(
									RemoteAdress.SelectOtherUserInfo,
									MyApplication.my.Cookie,
									param);
					List<FriendModel> friendModels = WidgetTools.gson.fromJson(
							res, WidgetTools.FriendModelListType);
					
					// Puts the profile in the friends map, then passes the same map back through
					// the setter.
					MyApplication.my.manageSystemNetWord.getMap_friends().put(
							MatchUserID, friendModels.get(0));
					
					MyApplication.my.manageSystemNetWord
							.setMap_friends(MyApplication.my.manageSystemNetWord
									.getMap_friends());
					
					fragment.SetMatchUser(friendModels.get(0));
					StopMatching();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed round calls show_Toast on the UI thread, and the loop retries after the
				// one second pause.
				fragment.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MyApplication.my.show_Toast("网络异常");
					}
				});
			}


			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void StartMatching(int game, int area) {
		this.game = game;
		this.area = area;
		// Only one polling thread runs; a call while matching only updates game and area.
		if (!isMatching) {
			isMatching = true;
			new Thread() {
				@Override
				public void run() {
					GoRun();
				}
			}.start();
		}
	}

	/**
	 * Clearing isMatching ends GoRun after its current round; the cancel message is sent whether
	 * or not a loop is running.
	 */
	public void StopMatching() {
		isMatching = false;
		isFindUser = false;
		try {
			String content = game + "," + area;
			// 1007: 结束匹配请求
			MyApplication.my.manageSystemNetWord.getClientSocketConnect()
					.SendMail(CodeState.WantCancleMatching, 0, content,
							System.currentTimeMillis());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void SetSocketMatchResult(SocketModel socketModel) {
		if (isMatching) {
			isSerFrom = true;
			// A to_userid of -1 is treated as no match; replies that arrive while not matching are
			// ignored.
			if (socketModel.getTo_userid() == -1) {
				isFindUser = false;
			} else {
				isFindUser = true;
				MatchUserID = socketModel.getTo_userid();
			}
		}
	}
}
