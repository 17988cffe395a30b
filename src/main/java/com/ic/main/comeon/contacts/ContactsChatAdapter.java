/*
 * Binds a list of ChatModel messages to chat rows and reuses row views through a ViewHolder kept
 * in each view's tag. A message with state 1 gets the right-hand layout; any other state gets the
 * left-hand layout, which also shows a nickname. A time label is shown for the first message, and
 * after that only when CountTime finds more than five minutes since the previous message.
 */
package com.ic.main.comeon.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.model.ChatModel;
import com.ic.main.comeon.utils.Tools;

import java.sql.Timestamp;
import java.util.List;

public class ContactsChatAdapter extends BaseAdapter {
    private List<ChatModel> list;
    private ContactsChat contactsChat;
    public ContactsChatAdapter(List<ChatModel> list,ContactsChat contactsChat){
        this.list=list;
        this.contactsChat=contactsChat;
    }
    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder viewHold;
        ChatModel chatModel=list.get(position);
        // Only state 1 selects the right-hand layout; every other value falls to the left-hand
        // branch.
        if(chatModel.state==1){
            // A recycled view is reused only when its root class matches the one this branch
            // expects; otherwise the other side's row would be rebound with the wrong holder, so a
            // fresh layout is inflated.
            if(convertView==null||!(convertView instanceof RelativeLayout)){
                convertView=View.inflate(contactsChat, R.layout.contacts_chat_item_right,null);
                viewHold=new ViewHolder();
                viewHold.headImage= (ImageView) convertView.findViewById(R.id.chat_item_right_image);
                viewHold.Content= (TextView) convertView.findViewById(R.id.chat_item_right_content);
                viewHold.time= (TextView) convertView.findViewById(R.id.chat_item_right_time);
                convertView.setTag(viewHold);
            }else{
                viewHold=(ViewHolder) convertView.getTag();
            }
            viewHold.headImage.setImageBitmap(chatModel.bitmap);
            viewHold.Content.setText(chatModel.content);
        }else{
            if(convertView==null||!(convertView instanceof  LinearLayout)){
                convertView=View.inflate(contactsChat, R.layout.contacts_chat_item_left,null);
                viewHold=new ViewHolder();
                viewHold.headImage= (ImageView) convertView.findViewById(R.id.chat_item_left_image);
                viewHold.Content= (TextView) convertView.findViewById(R.id.chat_item_left_content);
                viewHold.nickName = (TextView) convertView.findViewById(R.id.chat_item_left_nickName);
                viewHold.time= (TextView) convertView.findViewById(R.id.chat_item_left_time);
                convertView.setTag(viewHold);
            }else{
                viewHold=(ViewHolder) convertView.getTag();
            }
            viewHold.headImage.setImageBitmap(chatModel.bitmap);
            viewHold.Content.setText(chatModel.content);
            // Only the left-hand holder fills nickName; in a right-hand holder it stays null.
            viewHold.nickName.setText(chatModel.nickName);
        }
        //获取上一条信息的时间，与本条信息的时间进行比较
        if(position>0){
            // Example: previous message at 10:00:00 and this one at 10:06:00 gives 360000 ms, over
            // the 300000 ms limit, so a label is returned; at 10:03:00 CountTime returns null and
            // the row falls through to be hidden.
            String temp_time=CountTime(list.get(position-1).timestamp,chatModel.timestamp);
            if(temp_time!=null){
                viewHold.time.setText(temp_time);
                viewHold.time.setVisibility(View.VISIBLE);
                // The early return skips the block below, which would otherwise hide the label
                // just shown.
                return convertView;
            }
        }
        if(position==0){
            viewHold.time.setText(Tools.SimpleDateFormat(chatModel.timestamp.toString()));
            viewHold.time.setVisibility(View.VISIBLE);
        }else{
            // GONE must be set explicitly, because a recycled row may still carry a visible label
            // from its earlier position.
            viewHold.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the formatted time of the later message only when the gap is strictly over five
     * minutes; exactly 300000 ms, or a later message with an earlier timestamp, gives null.
     */
    public String CountTime(Timestamp temp_time,Timestamp time){
        long temp=time.getTime()-temp_time.getTime();
        if(temp>1000*60*5)return Tools.SimpleDateFormat(time.toString());
        else return null;
    }

    class ViewHolder{
        public ImageView headImage;
        public TextView Content;
        public TextView nickName;
        public TextView time;
    }
}
