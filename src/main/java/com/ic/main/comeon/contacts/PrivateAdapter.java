/*
 * Lists conversations as rows showing a name, a preview of the last message, its time and an
 * avatar. UpdataChat points the adapter at manageSystemNetWord's chat_order list, the same list
 * Contacts_Fragment indexes on a tap. Each row looks its counterpart up in the friend map: a
 * friend gets a remark or nickname and a downloaded avatar. Otherwise the system-server id is
 * labelled as a system notice, any other id as an unknown user, and both use a bundled icon.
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
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.ChatOrder;
import com.ic.main.comeon.model.FriendModel;
import com.ic.main.comeon.utils.ImageDownLoad;
import com.ic.main.comeon.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class PrivateAdapter extends BaseAdapter{
    //信息列表适配器
    private List<ChatOrder> chat_order;
    private LayoutInflater inflater;
    public PrivateAdapter(LayoutInflater inflater){
        this.inflater=inflater;
        // The list stays empty, and no rows show, until UpdataChat is called.
        chat_order=new ArrayList<>();
    }
    @Override
    public int getCount() {
        return chat_order.size();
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
        ViewHold viewHold;
        if(convertView==null){
            viewHold=new ViewHold();
            convertView=inflater.inflate(R.layout.contacts_private_item,null);
            viewHold.contacts_private_item_image= (ImageView) convertView.findViewById(R.id.contacts_private_item_image);
            viewHold.contacts_private_item_lastContent= (TextView) convertView.findViewById(R.id.contacts_private_item_lastContent);
            viewHold.contacts_private_item_name= (TextView) convertView.findViewById(R.id.contacts_private_item_name);
            viewHold.contacts_private_item_time= (TextView) convertView.findViewById(R.id.contacts_private_item_time);
            convertView.setTag(viewHold);
        }else{
            viewHold=(ViewHold) convertView.getTag();
        }
        final ChatOrder chatOrder=chat_order.get(position);
        // The result is null when the chat partner is not in the friend map, for example the
        // system server; the else branch below handles that case.
        final FriendModel friendModel= MyApplication.my.manageSystemNetWord.getMap_friends().get(chatOrder.getChat_for_id());
        // Shows only the text before the first "!"; text without "!" appears whole, and content
        // made only of "!" shows empty.
        viewHold.contacts_private_item_lastContent.setText(chatOrder.getContent().split("!", -1)[0]);
        viewHold.contacts_private_item_time.setText(Tools.TimeToString(chatOrder.getTimestamp()));
        if(friendModel!=null){
            if(friendModel.getRemarks()!=null&&friendModel.getRemarks().length()>0){
                viewHold.contacts_private_item_name.setText(friendModel.getRemarks());
            }else {
                viewHold.contacts_private_item_name.setText(friendModel.getNickname());
            }
            // A download starts on every bind; the callback sets the image when it arrives, unless
            // the row has been bound to another entry since.
            final String adress = RemoteAdress.BaseUrl+friendModel.getImg();
            // The tag is set before the download starts so that the callback can tell whether the
            // row still shows this entry.
            viewHold.contacts_private_item_image.setTag(adress);
            new ImageDownLoad(adress, new ImageDownLoad.ImageDownLoadInterF() {
                @Override
                public void setBitmapImage(Bitmap bitmap) {
                    if (adress.equals(viewHold.contacts_private_item_image.getTag()))
                        viewHold.contacts_private_item_image.setImageBitmap(bitmap);
                }
            }).execute();
        }else{
            // Clearing the tag makes any download still pending from an earlier bind fail the
            // address check, so it cannot replace the fixed icon set here.
            viewHold.contacts_private_item_image.setTag(null);
            if(chatOrder.getChat_for_id()==NameValue.Chat_For_ServerId){
                viewHold.contacts_private_item_name.setText("系统通知");
                viewHold.contacts_private_item_image.setImageResource(R.mipmap.system_info2);
            }else {
                viewHold.contacts_private_item_name.setText("<未知用户>");
                viewHold.contacts_private_item_image.setImageResource(R.mipmap.system_info2);
            }
        }
        return convertView;
    }
    /**
     * The shared list reference is kept rather than copied, so later changes to it appear on the
     * next getCount or getView; notifyDataSetChanged is left to the caller.
     */
    public void UpdataChat(){
        //获取消息
        chat_order=MyApplication.my.manageSystemNetWord.getChat_order();
    }

    class ViewHold{
        public ImageView contacts_private_item_image;
        public TextView contacts_private_item_name;
        public TextView contacts_private_item_time;
        public TextView contacts_private_item_lastContent;
    }
}
