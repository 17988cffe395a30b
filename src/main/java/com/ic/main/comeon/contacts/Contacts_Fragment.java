/*
 * Fragment hosting a two-page ViewPager: page 0 holds the private-message list and page 1 holds
 * the friends list together with a second list driven by FriendsLetterAdapter. initWidget inflates
 * both pages, and initData then finds the lists inside them and attaches the adapters, so the two
 * must run in that order. The private and friends adapters are handed to
 * MyApplication.my.manageSystemNetWord, and onItemClick later reads rows back from that same
 * object by position. A tap opens SystemInfoActivity for the system-notification entry or
 * ContactsChat for a user.
 */
package com.ic.main.comeon.contacts;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ic.main.comeon.R;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;

import java.util.ArrayList;
import java.util.List;

// 使用ViewPage实现好友列表与私信列表的切换
public class Contacts_Fragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
    public TextView textView_friends;
    public TextView textView_private;
    private ViewPager viewPager;
    private View view1,view2;
    private ListView contacts_main_friends_listView2;
    private FriendsLetterAdapter friendsLetterAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_main, container, false);
        // initData looks up lists inside view1 and view2, which only exist after initWidget has
        // run.
        initWidget(view, inflater);
        initData(inflater);
        return view;
    }

    //初始化控件
    private void initWidget(View view, LayoutInflater inflater){
        viewPager = (ViewPager) view.findViewById(R.id.contacts_main_viewPage);
        textView_friends = (TextView) view.findViewById(R.id.contacts_main_friends_text);
        textView_private = (TextView) view.findViewById(R.id.contacts_main_private_text);
        textView_friends.setOnClickListener(this);
        textView_private.setOnClickListener(this);

        // The pages are inflated without a parent; the order they are added to the list sets page
        // 0 to private messages and page 1 to friends, the indices onClick relies on.
        view1 = inflater.inflate(R.layout.contacts_main_private_letter, null);
        view2 = inflater.inflate(R.layout.contacts_main_friends, null);
        List<View> list = new ArrayList<View>();
        list.add(view1);
        list.add(view2);
        //为viewPage设置Adapter
        MyViewPageAdapter adapter = new MyViewPageAdapter(list,this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);

    }

    private void initData(LayoutInflater inflater) {
        //初始化列表
        ListView listView = (ListView) view1.findViewById(R.id.contacts_main_private_listView);
        final PrivateAdapter privateAdapter = new PrivateAdapter(inflater);
        listView.setAdapter(privateAdapter);

        ListView listView2 = (ListView) view2.findViewById(R.id.contacts_main_friends_listView);
        final FriendsAdapter friendsAdapter = new FriendsAdapter(inflater);
        listView2.setAdapter(friendsAdapter);
        listView2.setVerticalScrollBarEnabled(false);

        contacts_main_friends_listView2 = (ListView) view2.findViewById(R.id.contacts_main_friends_listView2);
        // FriendsLetterAdapter is given the ListView it is later attached to.
        friendsLetterAdapter = new FriendsLetterAdapter(contacts_main_friends_listView2);
        friendsLetterAdapter.notifyDataSetChanged();
        contacts_main_friends_listView2.setAdapter(friendsLetterAdapter);

        listView.setOnItemClickListener(this);
        listView2.setOnItemClickListener(this);

        // onItemClick depends on this registration: it reads the friends rows back through
        // getFriendsAdapter().
        MyApplication.my.manageSystemNetWord.setPrivateAdapter(privateAdapter);
        MyApplication.my.manageSystemNetWord.setFriendsAdapter(friendsAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the list's view id decides which branch handles the
        // tap.
        if(parent.getId()==R.id.contacts_main_private_listView){
            // position indexes getChat_order(), the list that PrivateAdapter.UpdataChat takes its
            // rows from, so the tapped row and this entry line up.
            if(MyApplication.my.manageSystemNetWord.getChat_order().get(position).getChat_for_id()==NameValue.Chat_For_ServerId){
                Intent intent=new Intent(MyApplication.my, SystemInfoActivity.class);
                // For the system entry the list position is sent under ClickPosition, while the
                // other branches send a user id under the same key.
                intent.putExtra(NameValue.ClickPosition,position);
                startActivity(intent);
            }else {
                int userID=MyApplication.my.manageSystemNetWord.getChat_order().get(position).getChat_for_id();
                Intent intent=new Intent(MyApplication.my,ContactsChat.class);
                intent.putExtra(NameValue.ClickPosition,userID);
                startActivity(intent);
            }
        }else if(parent.getId()==R.id.contacts_main_friends_listView){
            // Reading from the FriendsAdapter's own list keeps the position matched to the row
            // that was drawn.
            int userID=MyApplication.my.manageSystemNetWord.getFriendsAdapter().getList_friends().get(position).getUserid();
            Intent intent=new Intent(MyApplication.my,ContactsChat.class);
            intent.putExtra(NameValue.ClickPosition,userID);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.contacts_main_private_text:
                // Page indices follow the order view1 and view2 were added in initWidget.
                viewPager.setCurrentItem(0);
                break;
            case R.id.contacts_main_friends_text:
                viewPager.setCurrentItem(1);
                break;
            default:break;
        }
    }
}
