/*
 * Uploads a named bitmap to RemoteAdress.UpLoadImage on a background thread, using the application
 * cookie. The string returned by ClientInternet.uploadImg is then passed to the caller's callback
 * on the UI thread.
 */
package com.ic.main.comeon.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;

public class ImageUpload extends AsyncTask<Void,Void,String> {
    private Bitmap bitmap;
    private String imageName;
    private ImageUploadInterF afterUpLoadImage;

    public ImageUpload(String imageName,Bitmap bitmap,ImageUploadInterF afterUpLoadImage) {
        this.imageName=imageName;
        this.bitmap = bitmap;
        this.afterUpLoadImage = afterUpLoadImage;
    }

    public interface ImageUploadInterF{
        void hasImageAdress(String adress);
    }

    @Override
    protected String doInBackground(Void... params) {
        return ClientInternet.uploadImg(RemoteAdress.UpLoadImage, MyApplication.my.Cookie,imageName,bitmap);
    }

    @Override
    protected void onPostExecute(String s) {
        // Whatever uploadImg returned, including null, goes to the callback unchanged.
        afterUpLoadImage.hasImageAdress(s);
    }
}
