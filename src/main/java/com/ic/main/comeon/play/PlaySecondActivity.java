/*
 * Lets the user pick an area for the current game. inintData fills a spinner from the config's
 * area map for that game and preselects the saved area, and the spinner listener keeps area in
 * step with the choice. Confim sends the game and area through ClientInternet on a worker thread,
 * then on the UI thread updates the user model and the cached game-to-area map and closes on
 * success.
 */
package com.ic.main.comeon.play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.UserLocationData;
import com.ic.main.comeon.model.UserModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlaySecondActivity extends Activity implements View.OnClickListener {
	private LinearLayout play_second_comeblack;
	private Spinner play_second_spinner;
	private Button play_second_confim;
	private List<String> mItems;
	private List<Integer> mItemsID;
	/**
	 * Area ID picked in the spinner; 101 holds only until a selection is reported.
	 */
	private int area = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_second);
		WidgetTools.setTitleBackground(this);
		initView();
		inintData();
	}

	private void initView() {
		play_second_comeblack = (LinearLayout) findViewById(R.id.play_second_comeblack);
		play_second_confim = (Button) findViewById(R.id.play_second_confim);
		play_second_spinner = (Spinner) findViewById(R.id.play_second_spinner);

		play_second_comeblack.setOnClickListener(this);
		play_second_confim.setOnClickListener(this);
	}

	private void inintData() {
		// Without config data the spinner gets no items and the confirm button is made
		// unclickable.
		if (MyApplication.my.configModel == null) {
			MyApplication.my.show_Toast("获取数据出错");
			play_second_confim.setClickable(false);
		} else {
			mItems = new ArrayList<String>();
			mItemsID = new ArrayList<Integer>();

			// Map of area ID to display name for the user's current game.
			Map<Integer, String> games = MyApplication.my.configModel
					.getGame_area().get(
							MyApplication.my.getUserModel().getNow_game());
			Set<Map.Entry<Integer, String>> entrys = games.entrySet();
			// mItems and mItemsID are filled together, so one spinner position indexes both; their
			// order is the map's iteration order.
			for (Map.Entry<Integer, String> e : entrys) {
				mItems.add(e.getValue());
				mItemsID.add(e.getKey());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mItems);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			play_second_spinner.setAdapter(adapter);
			play_second_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							area = mItemsID.get(pos);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			int position = 0;
			for (int i = 0; i < mItemsID.size(); i++) {
				// The Integer is unboxed, so IDs match by value; if several match the last wins,
				// and if none match position stays 0.
				if (mItemsID.get(i) == MyApplication.my.getUserModel()
						.getNow_area()) {
					position = i;
				}
			}

			play_second_spinner.setSelection(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_second_comeblack:
			finish();
			break;
		case R.id.play_second_confim:
			Confim();
			break;
		default:
			break;
		}
	}

	public void Confim() {
		final ProgressDialog dialog = ProgressDialog.show(this, "提示", "正在执行...");
		new Thread() {
			@Override
			public void run() {
				final UserModel userModel = MyApplication.my.getUserModel();
				// Body such as game=2&area=101, using the area held when this thread runs.
				final String param = "game=" + userModel.getNow_game()
						+ "&area=" + area;
				final String res = ClientInternet.OpearConnect(
						RemoteAdress.SaveSelectGame, MyApplication.my.Cookie, param);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						// Only a body of exactly 1 counts as saved; anything else calls show_Toast
						// and keeps the screen open.
						if (res.equals("1")) {
							userModel.setNow_area(area);
							MyApplication.my.setUserModel(userModel);
							
							UserLocationData userLocationData = MyApplication.my.manageSystemNetWord.getUserLocationData();
							Map<Integer, Integer> game_area=userLocationData.getGame_area();
							// Stores the new area under the current game, so the cached per-game
							// map agrees with the user model.
							game_area.put(userModel.getNow_game(), userModel.getNow_area());
							userLocationData.setGame_area(game_area);
							MyApplication.my.manageSystemNetWord.setUserLocationData(userLocationData);
							PlaySecondActivity.this.finish();
						} else {
							MyApplication.my.show_Toast( "未知错误");
						}
					}
				});

			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_change, R.anim.to_left_gone);
	}
}
