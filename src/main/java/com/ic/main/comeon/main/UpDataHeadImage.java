/*
 * Lets the user choose a new avatar from the gallery or the camera, preview it as a circle, and
 * upload it. Tapping the current image shows the chooser overlay, and tapping the overlay hides it
 * again. onActivityResult decodes the picked or captured image, stores a circular copy in
 * image_bitmap, and recycles both the previous choice and the decoded original. Confirm uploads
 * image_bitmap through ImageUpload and then sends the returned address through UserUpData. If the
 * server replies 1, it saves the image locally, swaps it in as the app-wide head image, sets
 * result code 12 and closes the screen.
 */
package com.ic.main.comeon.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.utils.ImageUpload;
import com.ic.main.comeon.utils.Tools;
import com.ic.main.comeon.utils.UserUpData;
import com.ic.main.comeon.utils.WidgetTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UpDataHeadImage extends Activity implements View.OnClickListener {

    private LinearLayout updata_headImage_comeblack;

    private ImageView updata_headImage_nowImage;
    private Button updata_headImage_confirm;

    private RelativeLayout updata_headImage_select_from;

    private LinearLayout updata_headImage_select_from2;

    private Button updata_headImage_select_from_camera;

    private Button updata_headImage_select_from_picture;


    //从系统中选择相册！
    private int Use_System_Image=1001;

    /**
     * The camera and gallery request codes must differ, because onActivityResult uses them to pick
     * the decoding branch.
     */
    private int Use_Syatem_Camera=1002;

    /**
     * Used only for the gallery pick; the camera branch in onClick builds its own local Intent.
     */
    private  Intent intent;

    /**
     * Holds the pending circular avatar; it stays null until a pick or capture decodes, and
     * Confirm does nothing while it is null.
     */
    private Bitmap image_bitmap;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_up_data_head_image);
        WidgetTools.setTitleBackground(this);
        init();
        initData();
    }

    private void initData() {
        // The preview starts out as the app-wide head image held by MyApplication.
        updata_headImage_nowImage.setImageBitmap(MyApplication.my.user_headImage);
    }

    private void init() {
        updata_headImage_comeblack= (LinearLayout) findViewById(R.id.updata_headImage_comeblack);
        updata_headImage_nowImage= (ImageView) findViewById(R.id.updata_headImage_nowImage);
        updata_headImage_confirm= (Button) findViewById(R.id.updata_headImage_confirm);

        updata_headImage_select_from= (RelativeLayout) findViewById(R.id.updata_headImage_select_from);
        updata_headImage_select_from2= (LinearLayout) findViewById(R.id.updata_headImage_select_from2);
        updata_headImage_select_from_camera= (Button) findViewById(R.id.updata_headImage_select_from_camera);
        updata_headImage_select_from_picture= (Button) findViewById(R.id.updata_headImage_select_from_picture);

        updata_headImage_comeblack.setOnClickListener(this);
        updata_headImage_nowImage.setOnClickListener(this);
        updata_headImage_confirm.setOnClickListener(this);

        updata_headImage_select_from.setOnClickListener(this);
        updata_headImage_select_from_camera.setOnClickListener(this);
        updata_headImage_select_from_picture.setOnClickListener(this);

        // This panel gets the shared listener, but onClick has no case for its id, so clicking it
        // does nothing in this activity.
        updata_headImage_select_from2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.updata_headImage_comeblack:
                this.finish();
                break;
            case R.id.updata_headImage_nowImage:
                // The animation is put on the inner panel, and the outer overlay is then made
                // visible, so the chooser animates in.
                updata_headImage_select_from2.setAnimation(AnimationUtils.loadAnimation(this,R.anim.user_regist_select_game));
                updata_headImage_select_from.setVisibility(View.VISIBLE);
                break;
            case R.id.updata_headImage_confirm:
                // Any exception thrown while starting the upload is only printed, and the screen
                // stays open.
                try {
                    Confirm();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.updata_headImage_select_from:
                updata_headImage_select_from.setVisibility(View.GONE);
                break;
            case R.id.updata_headImage_select_from_camera:
                Intent intent = new Intent();
                // 指定开启系统相机的Action
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // 根据文件地址创建文件
                File file = new File(NameValue.Save_CameraImgPath);
                // 把文件地址转换成Uri格式
                Uri uri = Uri.fromFile(file);
                // 设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The camera is told to write its photo to NameValue.Save_CameraImgPath, and the
                // result branch decodes that same path.
                startActivityForResult(intent, Use_Syatem_Camera);
                break;
            case R.id.updata_headImage_select_from_picture:
                OpeanSystemPicture();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    public void Confirm(){
        if(image_bitmap!=null){
            dialog=ProgressDialog.show(this,"提示","正在修改...");
            //先将其 通过ImageUpload 进行上传
            new ImageUpload("headImage.jpg", image_bitmap, new ImageUpload.ImageUploadInterF() {
                @Override
                public void hasImageAdress(String ImageAdress) {
                    //当网络数据回来的时候 那么我也要吧数据传进去！
                    String post="type=1&user.img="+ImageAdress;
                    new UserUpData(post, new UserUpData.UserUpDataInterF() {
                        @Override
                        public void getRes(int state) {
                            Log.e("结果：",""+state);
                            if(state==1){
                                //更新 信息！
                                Tools.setHeadImageToSP(Tools.SaveImageToLocation(image_bitmap,1));

                                //吧 内存中的image 给去掉!
                                if(MyApplication.my.user_headImage!=null){
                                    // The old shared bitmap is recycled before being replaced, so
                                    // image_bitmap itself becomes the app-wide head image.
                                    MyApplication.my.user_headImage.recycle();
                                }
                                //从新设置image;
                                MyApplication.my.user_headImage=image_bitmap;
                                dialog.dismiss();
                                MyApplication.my.show_Toast("修改成功");
                                // Result code 12 lets the calling screen know the avatar changed.
                                UpDataHeadImage.this.setResult(12);
                                UpDataHeadImage.this.finish();
                            }else{
                                dialog.dismiss();
                                MyApplication.my.show_Toast("发生未知错误");
                            }

                        }
                    }).execute();
                }
            }).execute();
        }
    }

    //现在开始实现 选择 系统图片的命令！
    public void OpeanSystemPicture(){
        // Opens the system picker over external image storage, and the result comes back with the
        // Use_System_Image request code.
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, Use_System_Image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the user leaves the picker without choosing, and then nothing changes,
        // not even the overlay.
        if(requestCode==Use_System_Image){
            if(data!=null){
                updata_headImage_select_from.setVisibility(View.GONE);
                Uri selectImage=data.getData();
                ContentResolver cr=getContentResolver();
                InputStream is = null;
                try {
                    is=cr.openInputStream(selectImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Decoding is skipped when the stream couldn't be opened; the stream is closed
                // right after the decode.
                Bitmap bitmap= is==null?null:BitmapFactory.decodeStream(is);
                try {
                    if(is!=null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // bitmap is null when the item can't be opened or isn't an image, and the current
                // image then stays.
                if(bitmap!=null){
                    //释放之前选择的 bitmap
                    if(image_bitmap!=null){
                        // The previous choice is recycled only once a new bitmap has decoded, so a
                        // failed pick keeps the old preview.
                        image_bitmap.recycle();
                    }

                    //create 一个新的圆角图
                    image_bitmap= Tools.ToCircular(bitmap);
                    //释放原图
                    bitmap.recycle();
                    //进行 显示
                    updata_headImage_nowImage.setImageBitmap(image_bitmap);
                }

            }
        }else if(requestCode==Use_Syatem_Camera){
            // This branch doesn't check resultCode; if no photo was written, decodeFile returns
            // null and only the overlay closes.
            updata_headImage_select_from.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(NameValue.Save_CameraImgPath);

            if(bitmap!=null){
                //释放之前选择的 bitmap
                if(image_bitmap!=null){
                    image_bitmap.recycle();
                }

                // Only the circular copy is kept; the full-size decode is recycled right away.
                image_bitmap=Tools.ToCircular(bitmap);
                bitmap.recycle();

                //最后需要进行 删除操作
                File file=new File(NameValue.Save_CameraImgPath);
                // The temporary photo file is deleted only when it decoded successfully.
                file.delete();
                //进行 显示
                updata_headImage_nowImage.setImageBitmap(image_bitmap);
            }

        }
    }


}
