/*
 * Shows the app version, an update check, and two on/off switches for notification sound and
 * vibration. Both switch states live in the UserLocationData object that manageSystemNetWord hands
 * out. On startup, initData only changes the image of switches whose flag is false, so the
 * layout's own image stands for "on". Each click gets the object, flips one flag, repaints that
 * switch, and hands the object back through setUserLocationData.
 */
package com.ic.main.comeon.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.model.UserLocationData;
import com.ic.main.comeon.utils.WidgetTools;

public class SettingActivity extends Activity implements View.OnClickListener {

    private LinearLayout title_comeblack;

    private ImageView main_setting_infoAutio;

    private ImageView main_setting_VibratorImage;

    private TextView main_setting_nowVersion;

    private Button main_setting_checkUpdata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_setting);
        WidgetTools.setTitleBackground(this);
        initView();
        initData();
    }

    private void initView() {
        title_comeblack= (LinearLayout) findViewById(R.id.title_comeblack);
        ((TextView)findViewById(R.id.title_Name)).setText("设置");
        findViewById(R.id.title_rightImage).setVisibility(View.GONE);

        main_setting_infoAutio= (ImageView) findViewById(R.id.main_setting_infoAutio);
        main_setting_VibratorImage= (ImageView) findViewById(R.id.main_setting_VibratorImage);
        main_setting_nowVersion= (TextView) findViewById(R.id.main_setting_nowVersion);
        main_setting_checkUpdata= (Button) findViewById(R.id.main_setting_checkUpdata);

        // The version name is read from WidgetTools at startup and prefixed with "v".
        main_setting_nowVersion.setText("当前版本:v"+WidgetTools.getVersionName(this));

        title_comeblack.setOnClickListener(this);
        main_setting_infoAutio.setOnClickListener(this);
        main_setting_VibratorImage.setOnClickListener(this);
        main_setting_checkUpdata.setOnClickListener(this);
    }

    private void initData() {
        UserLocationData userLocationData=MyApplication.my.manageSystemNetWord.getUserLocationData();

        // Only the off state is painted here; a true flag keeps whatever image the layout
        // declares.
        if(!userLocationData.isInfoAutio()){
            main_setting_infoAutio.setImageResource(R.mipmap.switch_btn_off);
        }

        if(!userLocationData.isVibrator()){
            main_setting_VibratorImage.setImageResource(R.mipmap.switch_btn_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_comeblack:
                this.finish();
                break;
            case R.id.main_setting_infoAutio:
                ClickAutio();
                break;
            case R.id.main_setting_VibratorImage:
                ClickVibrator();
                break;
            case R.id.main_setting_checkUpdata:
                // The update check is delegated entirely to WidgetTools, with this activity passed
                // as its context.
                WidgetTools.CheckUpdata(this);
                break;
        }
    }

    public void ClickAutio(){
        UserLocationData userLocationData=MyApplication.my.manageSystemNetWord.getUserLocationData();
        // The flag is flipped first and then read again, so the image below always matches the new
        // value.
        userLocationData.setInfoAutio(!userLocationData.isInfoAutio());

        if(userLocationData.isInfoAutio()){
            main_setting_infoAutio.setImageResource(R.mipmap.swtch_btn_on);
        }else{
            main_setting_infoAutio.setImageResource(R.mipmap.switch_btn_off);
        }

        // The changed object is passed back to the manager after the flip, so its setter receives
        // the new flag.
        MyApplication.my.manageSystemNetWord.setUserLocationData(userLocationData);
    }

    public void ClickVibrator(){
        UserLocationData userLocationData=MyApplication.my.manageSystemNetWord.getUserLocationData();
        userLocationData.setVibrator(!userLocationData.isVibrator());

        // Same flip, repaint and write-back sequence as ClickAutio, applied to the vibration flag.
        if(userLocationData.isVibrator()){
            main_setting_VibratorImage.setImageResource(R.mipmap.swtch_btn_on);
        }else{
            main_setting_VibratorImage.setImageResource(R.mipmap.switch_btn_off);
        }

        MyApplication.my.manageSystemNetWord.setUserLocationData(userLocationData);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the custom slide-out animation in place of the default exit transition on every
        // finish, including the title-bar back button.
        overridePendingTransition(R.anim.no_change,R.anim.to_left_gone);
    }

}
