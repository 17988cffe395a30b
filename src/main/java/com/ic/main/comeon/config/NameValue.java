/*
 * Shared constants: storage keys, file paths, game ids and server-tunable settings. The chat
 * manager appends a user id to the Save* keys so each user's data is stored separately.
 * MyApplication's background thread overwrites NewsNumber and AssistAndStep from the server
 * config.
 */
package com.ic.main.comeon.config;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class NameValue {

	public static final String ClickPosition = "ClickPosition";
	public static final String isMatchingUser = "isMatchingUser";


	/**
	 * Used as the sender id for system notices about friend requests and removals, so these appear
	 * as one chat in the local mail store.
	 */
	public static final int Chat_For_ServerId =88888888;//和服务器聊天，接受申请好友得消息便


	public static final int Game_LOL=101;//英雄联盟
	public static final int Game_ShouWang=102;//守望先锋
	public static final int Game_LuShi=103;//炉石传说
	public static final int Game_DoTa2=104;

	/**
	 * Builds the map on every call; an id not listed returns null.
	 */
	public static String getGameName(int gameNum){
		Map<Integer,String> map_game=new HashMap<>();
		map_game.put(Game_LOL,"英雄联盟");
		map_game.put(Game_ShouWang,"守望先锋");
		map_game.put(Game_LuShi,"炉石传说");
		map_game.put(Game_DoTa2,"DoTa2");
		return map_game.get(gameNum);
	}

	/********************************************************************************/

	public static String SaveFileName = "SaveFileName";// 保存的文件名字


	// ------------------保存的JSON名字----------------------------------
	public static String SaveUserName = "SaveUserName";// 保存在本地的用户数据
	public static String SaveUserChatOrderList = "SaveUserChatOrderList";// 保存在本地用户的聊天页面顺序
	public static String SaveUserFriendsModelMap = "SaveUserFriendsModelMap";//保存在本地用户的好友数据
	public static String SaveUserLocationDataMap = "SaveUserLocationDataMap";// 保存在本地用户的设置页面数据
	public static String SaveUserHeadImage="SaveUserHeadImage";//保存头像的定位符号
	public static String SaveDownLoadImage="SaveDownLoadImage";

	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static String Save_Path = Environment.getExternalStorageDirectory()
			+ "/搞起App";// 保存的路径
	public static String Save_ImagePath = Save_Path + "/用户头像/";// 保存用户头像的路径
	public static String Save_CameraImgPath = Save_Path + "/image0.jpg";// 保存用户的相机拍摄路径

/*****************************配置信息**************************************/

	public static int NewsNumber = 10;
	public static int AssistAndStep = 10;

	/********************************************************************************/
	public static long MoreTime = 10 * 60 *1000;

}
