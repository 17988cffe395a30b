/*
 * Shows the user's friends as rows with an avatar and a display name. The list starts empty and is
 * filled by UpdataFriends, which looks up each of the user's friend ids in manageSystemNetWord's
 * friend map, keeps their order and skips ids with no entry. Avatars download asynchronously on
 * each bind, and the ImageView tag keeps a late result from landing on a row that has been
 * rebound.
 */
package com.ic.main.comeon.contacts;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.utils.ImageDownLoad;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter {
    //好友列表适配器
    private List<FriendModel> list_friends;
    private LayoutInflater inflater;
    public  FriendsAdapter(LayoutInflater inflater){
        this.inflater=inflater;
        list_friends=new ArrayList<FriendModel>();
    }
    @Override
    public int getCount() {
        return list_friends.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold view;
        // New rows are inflated and cached in a holder; recycled rows reuse the holder from their
        // tag.
        if(convertView==null){
            view=new ViewHold();
            convertView=inflater.inflate(R.layout.contacts_friends_item,null);
            view.contacts_friends_item_image= (ImageView) convertView.findViewById(R.id.contacts_friends_item_image);
            view.contacts_friends_item_name= (TextView) convertView.findViewById(R.id.contacts_friends_item_name);
            view.contacts_friends_item_sign= (TextView) convertView.findViewById(R.id.contacts_friends_item_sign);
            convertView.setTag(view);
        }else{
            view=(ViewHold) convertView.getTag();
        }
        final FriendModel friendModel=list_friends.get(position);

        // A new download starts on every bind, including recycled rows; the bitmap is set from the
        // callback when it arrives, unless the row has been bound to another friend since.
        final String adress = RemoteAdress.BaseUrl+friendModel.getImg();
        // The tag must be set before the download starts so that the callback's comparison sees
        // the current address.
        view.contacts_friends_item_image.setTag(adress);
        new ImageDownLoad(adress, new ImageDownLoad.ImageDownLoadInterF() {
            @Override
            public void setBitmapImage(Bitmap bitmap) {
                if (adress.equals(view.contacts_friends_item_image.getTag()))
                    view.contacts_friends_item_image.setImageBitmap(bitmap);
            }
        }).execute();
        // A remark takes priority over the nickname; a null or empty remark falls back to the
        // nickname.
        if(friendModel.getRemarks()!=null&&friendModel.getRemarks().length()>0){
            view.contacts_friends_item_name.setText(friendModel.getRemarks());
        }else {
            view.contacts_friends_item_name.setText(friendModel.getNickname());
        }
        view.contacts_friends_item_sign.setText(friendModel.getNickname());
        return convertView;
    }
    /**
     * The list is refilled in place without calling notifyDataSetChanged, so the caller must
     * trigger that to redraw; the reference returned by getList_friends stays valid across calls.
     */
    public void UpdataFriends(){
        //获取用户的好友列表
        list_friends.clear();
        List<Integer> list=MyApplication.my.getUserModel().getFriends_id();
        for(Integer ID:list){
            FriendModel friendModel=MyApplication.my.manageSystemNetWord.getMap_friends().get(ID);
            if(friendModel!=null){
                list_friends.add(friendModel);
            }
        }

    }
    /**
     * The live list is returned, and Contacts_Fragment uses it to map a tapped position to a user
     * id.
     */
    public List<FriendModel> getList_friends() {
        return list_friends;
    }

    class ViewHold{
        public ImageView contacts_friends_item_image;
        public TextView contacts_friends_item_name;
        public TextView contacts_friends_item_sign;
    }
}
