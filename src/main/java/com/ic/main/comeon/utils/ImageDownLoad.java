/*
 * Loads a bitmap for a remote address on a background thread, caching downloaded images on local
 * storage. A JSON map from address to local file path is kept in DataSave under
 * NameValue.SaveDownLoadImage. A cached path is decoded from disk; otherwise the image is fetched
 * with the app cookie, saved, and its path is added to the map and saved. The result goes to the
 * callback on the UI thread.
 */
package com.ic.main.comeon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;

import java.util.HashMap;
import java.util.Map;

public class ImageDownLoad extends AsyncTask<Void,Void,Bitmap>{
    private String adress;
    /**
     * Static and shared by every instance, and replaced from stored JSON by each constructor call.
     */
    private static Map<String,String> imageLocation;
    private ImageDownLoadInterF imageResult;

    public ImageDownLoad(String adress, ImageDownLoadInterF imageResult) {
        this.adress = adress;
        this.imageResult = imageResult;
        LoadLocationAdress();
    }

    public interface ImageDownLoadInterF{
        void setBitmapImage(Bitmap bitmap);
    }

    private void LoadLocationAdress(){
        String content=MyApplication.my.dataSave.getData(NameValue.SaveDownLoadImage);
        if (content.length()>0){
            imageLocation=WidgetTools.gson.fromJson(content,WidgetTools.SaveDownLoadImageMapType);
        }else {
            imageLocation=new HashMap<>();
        }
    }

    private void SaveImageToLocation(Map<String,String> imageLocation){
        MyApplication.my.dataSave.setData(NameValue.SaveDownLoadImage,WidgetTools.gson.toJson(imageLocation));
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String res=imageLocation.get(adress);
        Bitmap bitmap;
        // A missing key and an empty stored path are both treated as not cached.
        if (null!=res && res.length()>0){
            bitmap=BitmapFactory.decodeFile(res);
        }else {
            // Runs only on a cache miss. The path returned by Tools.SaveImageToLocation is stored
            // against this address, and the whole map is rewritten to preferences.
            bitmap=ClientInternet.Getimg(adress,MyApplication.my.Cookie);
            String imageAddress=Tools.SaveImageToLocation(bitmap,2);
            imageLocation.put(adress,imageAddress);
            SaveImageToLocation(imageLocation);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread after doInBackground; BitmapFactory.decodeFile returns null when
        // the file cannot be decoded.
        imageResult.setBitmapImage(bitmap);
    }
}
