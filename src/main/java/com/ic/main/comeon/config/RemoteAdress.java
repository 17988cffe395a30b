package com.ic.main.comeon.config;

/**
 * Server addresses. The JVM system properties comeon.SocketIP, comeon.SocketPost and comeon.BaseUrl
 * point them at another server; every URL below derives from BaseUrl.
 */
public class RemoteAdress {

	
	// Socket连接地址
	public static String SocketIP=System.getProperty("comeon.SocketIP", "203.0.113.10");
	public static int SocketPost=Integer.getInteger("comeon.SocketPost", 8081);
	
	// 远程服务器网址
	public static String BaseUrl=System.getProperty("comeon.BaseUrl", "http://203.0.113.10/ComeOn/");
	
	public static String Get_RegistCode=BaseUrl+"User/LR_Get_Code";	// 获取注册验证码URL
	public static String Regist_User=BaseUrl+"User/LR_Regist";	// 注册URL
	public static String Login_User=BaseUrl+"User/LR_Login";	// 登陆URL
	public static String GetConfigData=BaseUrl+"User/LR_GetConfigData";	//获取初始化配置数据
	public static String Get_UserData=BaseUrl+"User/User_GetUserData";	// 获取用户数据
	public static String SaveSelectGame=BaseUrl+"User/User_SaveSelectGame";	// 保存选择的游戏
	public static String UpLoadImage=BaseUrl+"User/User_UpLoadImage";	// 上传头像
	public static String UpdataUser=BaseUrl+"User/User_UpdataUser";	// 修改信息
	public static String SelectUser=BaseUrl+"User/User_SelectUser";	// 搜索用户
	public static String ApplyMakeFriend=BaseUrl+"User/User_ApplyMakeFriend";	// 申请添加好友
	public static String SelectNotReadNotice=BaseUrl+"User/User_SelectNotReadNotice";	// 查询未读通知
	public static String SelectOtherUserInfo=BaseUrl+"User/User_SelectOtherUserInfo";	// 获取其他用户信息
	public static String ConfirmOrRefuse_MakeFriend=BaseUrl+"User/User_ConfirmOrRefuse_MakeFriend";	// 同意或拒绝添加好友
	public static String UpdataFriendRemarks=BaseUrl+"User/User_UpdataFriendRemarks";	//修改好友备注
	public static String DeleteFriends=BaseUrl+"User/User_DeleteFriends";	// 删除好友
	public static String GetNewsData=BaseUrl+"User/User_GetNewsData";	// 获取间信
	public static String AssistOrStepNews=BaseUrl+"User/User_AssistOrStepNews";	// 求助或关闭间信
	public static String SendBarrage=BaseUrl+"User/User_SendBarrage";	// 发送弹幕
	public static String GetBarrageContent=BaseUrl+"User/User_GetBarrageContent";	// 获取间信中的弹幕信息
	
	public static String APKCheckUpdata=BaseUrl+"User/CheckAPKVersion.html";	// 检查更新
	
	public static String APKUpdata=BaseUrl+"User/ComeOn.apk";	// 下载更新
}
