/*
 * Application-wide holder reached through the static my: it keeps the current user, server config,
 * local storage, the session cookie and the one chat manager. onCreate opens storage and starts a
 * thread that repeatedly saves chat data, sends a socket keep-alive and reloads server settings
 * into NameValue. The cookie is fetched on that thread until it first succeeds. The chat manager
 * is created the first time a user model is loaded from storage or set.
 */
package com.ic.main.comeon.config;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.ic.main.comeon.model.SerConfigModel;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.DataSave;
import com.ic.main.comeon.utils.WidgetTools;

public class MyApplication extends Application {

	public UserModel userModel;
	public SerConfigModel configModel;
	public DataSave dataSave;//保存到本地的数据

	public Bitmap user_headImage;

	public ManageSystemNetWord manageSystemNetWord;// 聊天数据的管理者

	public static MyApplication my;

	public String Cookie="";

	private Toast toast;

	@Override
	public void onCreate() {
		super.onCreate();
		initConetnt();
		// my is assigned after the thread starts; that thread uses this instance's fields
		// directly, not my.
		my = this;
	}


	private void initConetnt() {
		dataSave = new DataSave(this);
		new KeepConnect().start();
	}

	class KeepConnect extends Thread{

		private boolean OneTime=true;
		@Override
		public void run() {

			while (true){
				// Ten minutes by default, cut to two seconds while there is no cookie or when
				// loading the config throws.
				int WaitTime=10*60*1000;
				if(manageSystemNetWord!=null)
					manageSystemNetWord.getSqlDataSave().SaveSharedPreferences();
				// Fetched until the first non-empty result, then never fetched again.
				if(OneTime){
					Cookie=ClientInternet.GetCookie(RemoteAdress.BaseUrl);
					if(Cookie.length()>0)
						OneTime=false;
				}
				try {
					if(manageSystemNetWord!=null)//用户载入后才有socket连接
						manageSystemNetWord.getClientSocketConnect().SendKeepSocket();
					if(Cookie.length()>0){
						String json_data=ClientInternet.OpearConnect(RemoteAdress.GetConfigData,Cookie,"");
						configModel=WidgetTools.gson.fromJson(json_data,SerConfigModel.class);
						NameValue.NewsNumber=configModel.getNewsNumber();//更新参数
						NameValue.AssistAndStep=configModel.getAssistAndStep();
					}else{
						WaitTime=2*1000;//还没有Cookie,稍后再试
					}
				}catch (Exception e){
					WaitTime=2*1000;
					Log.e("MyApplication", "获得配置数据出错：" + e);
				}


				try {
					sleep(WaitTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}


	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queuing another toast.
	 */
	public void show_Toast(String str) {
		if (toast == null) {
			toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
			toast.show();
		} else {
			toast.setText(str);
			toast.show();
		}
	}

	public UserModel getLocationUser() {

		String json = dataSave.getData(NameValue.SaveUserName);
		if (json.length() > 0) {

			userModel = WidgetTools.gson.fromJson(json, UserModel.class);
			if (manageSystemNetWord == null) {
				manageSystemNetWord = new ManageSystemNetWord(my);
			}

			return userModel;
		} else {
			return null;
		}

	}


	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel usermodel) {
		this.userModel = usermodel;// 更新本地数据
		dataSave.setData(NameValue.SaveUserName,
				WidgetTools.gson.toJson(usermodel));
		// A manager created here starts marked logged in, unlike one created by getLocationUser.
		if (manageSystemNetWord == null) {
			manageSystemNetWord = new ManageSystemNetWord(my);
			manageSystemNetWord.setLogin(true);
		}
	}


}
