/*
 * Keeps the in-memory chat_list of ChatContet rows in step with BaseSQL. Each row holds a JSON
 * array of ChatListItem messages for one partner, and a new row with the next ranking starts once
 * a row holds 100 items. insertNewMail appends a message to the partner's newest row, or creates
 * one, and moves that row to the front of chat_list. SaveSharedPreferences turns chat_list, in
 * that order, into the ChatOrder list kept by manageSystemNetWord, and GetChatContet loads rows
 * back from such a list. chat_list must be set by GetChatContet or setChat_list before
 * insertNewMail, which iterates it.
 */
package com.ic.main.comeon.utils;

import android.content.Context;
import android.util.Log;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.model.ChatContet;
import com.ic.main.comeon.model.ChatListItem;
import com.ic.main.comeon.model.ChatOrder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SQLDataSave {
    /**
     * 保存聊天数据
     */
    private List<ChatContet> chat_list;
    /**
     * sql数据操作类
     */
    private BaseSQL baseSQL=null;

    public SQLDataSave(Context context){
        baseSQL=new BaseSQL(context);
    }

    /**
     * 获取聊天数据
     *
     * @param chat_order
     * @return
     */
    public List<ChatContet> GetChatContet(List<ChatOrder> chat_order) {
        // Clearing keeps the same list instance, so any reference obtained from getChat_list sees
        // the reloaded rows.
        if (null!=chat_list){
            chat_list.clear();
        }else {
            chat_list=new ArrayList<>();
        }
        for (ChatOrder order:chat_order){
            // SelectForid returns an empty ChatContet rather than null when no row matches; that
            // placeholder has id 0 and chat_for_id 0, and SaveSharedPreferences skips it.
            ChatContet chatContet=baseSQL.SelectForid(order.getChat_for_id(),order.getRanking());
            if (null!=chatContet){
                chat_list.add(chatContet);
            }
        }
        return chat_list;
    }

    /**
     * 插入一条新的邮件
     *
     * @param fromID 消息来自的用户id
     * @param content 消息内容
     * @param timestamp 消息的时间
     * @param state 消息的状态，为空时使用默认状态
     */
    public synchronized void insertNewMail(int fromID,String content,Timestamp timestamp,Integer state){
        ChatListItem item=new ChatListItem();
        item.setContent(content);
        item.setTimestamp(timestamp);
        // State 2 is the default, replaced by state when it is non-null.
        item.setState(2);
        if (null!=state){
            item.setState(state);
        }
        ChatContet chatContet=null;
        // The in-memory list is searched first, and the first row in list order for this partner
        // is used.
        for (ChatContet Contet:chat_list){
            if (Contet.getChat_for_id()==fromID){
                chatContet=Contet;
                break;
            }
        }
        if (chatContet!=null){
            OpearSQL(chatContet,item,fromID);
        }else {
            // The partner is not in memory, so the stored row with the highest ranking receives
            // the message; for rankings 1, 2 and 3 it is row 3.
            List<ChatContet> chatContetList = baseSQL.SelectForid(fromID);
            if (chatContetList.size() > 0) {
                ChatContet chatContet1 = chatContetList.get(0);
                for (ChatContet Contet : chatContetList) {
                    if (Contet.getRanking() > chatContet1.getRanking()) {
                        chatContet1 = Contet;
                    }
                }
                OpearSQL(chatContet1, item, fromID);
            } else {
                // First message from this partner: it creates ranking 1 holding a one-item array,
                // and places it at the front of chat_list.
                chatContet = new ChatContet();
                List<ChatListItem> listItems = new ArrayList<>();
                listItems.add(item);
                chatContet.setContent(WidgetTools.gson.toJson(listItems));
                chatContet.setRanking(1);
                chatContet.setChat_for_id(fromID);
                int Chat_id = baseSQL.insertChatContet(chatContet);
                chatContet.setId(Chat_id);
                chat_list.add(0, chatContet);
            }
        }
    }

    /**
     * 修改对应的数据
     *
     * @param chatContet
     * @param item
     * @param fromID
     */
    protected void OpearSQL(ChatContet chatContet,ChatListItem item,int fromID){
        List<ChatListItem> listItems = WidgetTools.gson.fromJson(chatContet.getContent(),WidgetTools.ChatListItemType);
        // With fewer than 100 items the message is appended in place. At 100 items a new row
        // starts; for example a full row with ranking 3 leads to a new row with ranking 4 holding
        // only this item, while row 3 stays unchanged in the database.
        if (listItems.size() < 100) {
            listItems.add(item);
            // Removing and then inserting at index 0 moves the row to the front, so the most
            // recently active chat comes first.
            chat_list.remove(chatContet);
            chatContet.setContent(WidgetTools.gson.toJson(listItems));
            chat_list.add(0, chatContet);
            baseSQL.UpDataChatContent(chatContet);
        } else {
            int ranking = chatContet.getRanking() + 1;
            chat_list.remove(chatContet);
            ChatContet chatContet1 = new ChatContet();
            List<ChatListItem> listItems1 = new ArrayList<>();
            listItems1.add(item);
            chatContet1.setContent(WidgetTools.gson.toJson(listItems1));
            chatContet1.setRanking(ranking);
            chatContet1.setChat_for_id(fromID);
            int Chat_id = baseSQL.insertChatContet(chatContet1);
            chatContet1.setId(Chat_id);
            chat_list.add(0, chatContet1);
        }
    }

    /**
     * 更新指定消息内容
     * @param chatContet
     * @return
     */
    public boolean UpdataChatContet(ChatContet chatContet){
        return baseSQL.UpDataChatContent(chatContet);
    }

    /**
     * 根据聊天数据保存聊天顺序
     *
     */
    public synchronized void SaveSharedPreferences(){
        // The manager's list is cleared and refilled in chat_list order, then set back.
        List<ChatOrder> chat_order=MyApplication.my.manageSystemNetWord.getChat_order();
        if (null!=chat_list){
            chat_order.clear();
            for (ChatContet chatContet:chat_list){
                //跳过不正常的数据
                if (chatContet.getId()!=0||chatContet.getChat_for_id()!=0) {
                    ChatOrder chatOrder = new ChatOrder();
                    chatOrder.setChat_for_id(chatContet.getChat_for_id());
                    chatOrder.setRanking(chatContet.getRanking());
                    List<ChatListItem> listItems = WidgetTools.gson.fromJson(chatContet.getContent(), WidgetTools.ChatListItemType);
                    Log.e("---------", "SqlDataSave:" + WidgetTools.gson.toJson(chatContet));
                    // The last item supplies the preview text and time, so every row kept here
                    // needs a non-empty item array.
                    chatOrder.setContent(listItems.get(listItems.size() - 1).getContent());
                    chatOrder.setTimestamp(listItems.get(listItems.size() - 1).getTimestamp());
                    chat_order.add(chatOrder);
                }
            }
            MyApplication.my.manageSystemNetWord.setChat_order(chat_order);
        }
    }

    /**
     * 清空表中所有数据
     */
    public void ClearTable(){
        baseSQL.ClearTable();
    }

    public void Close(){
        baseSQL.closeDB();
    }

    public List<ChatContet> getChat_list() {
        return chat_list;
    }

    /**
     * insertNewMail adds to and removes from the list given here, so the caller's list instance is
     * changed in place.
     */
    public void setChat_list(List<ChatContet> chat_list) {
        this.chat_list = chat_list;
    }
}
