/*
 * Wraps one SQLite database holding the ChatContet table, whose columns are id, chat_for_id,
 * content and ranking. Each row stores a block of one chat partner's messages, identified by the
 * pair chat_for_id and ranking. Only the Context constructor opens db, so the query methods work
 * only on instances built with that constructor. insertChatContet reports the new autoincrement id
 * by reading the rows back through SelectForid.
 */
package com.ic.main.comeon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ic.main.comeon.model.ChatContet;

import java.util.ArrayList;
import java.util.List;

public class BaseSQL extends SQLiteOpenHelper {
    /**
     * 数据库名字
     */
    private static final String DATABASE_NAME="ComeOn.db";
    /**
     * 数据库版本
     */
    private static final  int DATABASE_VERSION=1;

    /**
     * chatContet表名字
     */
    public static final String TABLE_NAME="ChatContet";

    /**
     * Set only by the single-argument constructor; it stays null with the four-argument one.
     */
    private SQLiteDatabase db;

    public BaseSQL(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BaseSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The first call creates the database file and runs onCreate.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //id为数据id，chat_for_id为这串数据当前所储存的是那个人的信息，content指储存的数据内容，ranking为第几个表储存的
        String DATABASE_CREATE_SQL="create table "+TABLE_NAME+
                "(id integer not null primary key autoincrement,"+
                "chat_for_id integer,"+
                "content text,"+
                "ranking integer"+
                ")";
        db.execSQL(DATABASE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DATABASE_UPDATE_SQL="DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(DATABASE_UPDATE_SQL);
        // An upgrade drops the table and recreates it empty, so all stored chat rows are lost when
        // DATABASE_VERSION rises.
        onCreate(db);
    }

    /**
     * 插入一条数据，返回新数据的id
     */
    public int insertChatContet(ChatContet chatContet){
        // The null in the id position makes SQLite assign the next autoincrement id; the values
        // follow the column order chat_for_id, content, ranking.
        String sql="INSERT INTO ChatContet " +
                "VALUES(null,?, ?,?)";
        db.execSQL(sql, new Object[]{chatContet.getChat_for_id(),chatContet.getContent(),chatContet.getRanking()});
        // execSQL returns nothing, so the id is found by reading back this chat's rows and
        // matching on ranking. The first row with that ranking wins, and 0 is returned when none
        // match.
        List<ChatContet> list=SelectForid(chatContet.getChat_for_id());
        ChatContet contet=null;
        for (ChatContet chatContet1:list){
            if (chatContet1.getRanking()==chatContet.getRanking()){
                contet=chatContet1;
                break;
            }
        }
        return null!=contet?contet.getId():0;
    }


    public List<ChatContet> SelectForid(int chat_for_id){
        String sql="SELECT * FROM ChatContet where chat_for_id="+chat_for_id;
        Cursor c= db.rawQuery(sql,null);
        List<ChatContet> list=new ArrayList<>();
        while(c.moveToNext()){
            ChatContet chatContet=new ChatContet();
            chatContet.setChat_for_id(c.getInt(c.getColumnIndex("chat_for_id")));
            chatContet.setContent(c.getString(c.getColumnIndex("content")));
            chatContet.setId(c.getInt(c.getColumnIndex("id")));
            chatContet.setRanking(c.getInt(c.getColumnIndex("ranking")));
            list.add(chatContet);
        }
        c.close();
        return list;
    }

    /**
     * Returns the last row that matches. When no row matches it returns a new empty ChatContet,
     * not null, with id 0 and chat_for_id 0.
     */
    public ChatContet SelectForid(int chat_for_id,int ranking){
        String sql="SELECT * FROM ChatContet where chat_for_id="+chat_for_id+" and ranking="+ranking;
        Cursor c= db.rawQuery(sql,null);
        ChatContet chatContet=new ChatContet();
        while(c.moveToNext()){
            chatContet=new ChatContet();
            chatContet.setChat_for_id(c.getInt(c.getColumnIndex("chat_for_id")));
            chatContet.setContent(c.getString(c.getColumnIndex("content")));
            chatContet.setId(c.getInt(c.getColumnIndex("id")));
            chatContet.setRanking(c.getInt(c.getColumnIndex("ranking")));
        }
        c.close();
        return chatContet;
    }

    public boolean UpDataChatContent(ChatContet chatContet){
        try{
            ContentValues values = new ContentValues();
            values.put("id", chatContet.getId());
            values.put("chat_for_id", chatContet.getChat_for_id());
            values.put("content", chatContet.getContent());
            values.put("ranking", chatContet.getRanking());
            // The row is matched by id and the count of updated rows is ignored, so true comes
            // back even when no row had that id; false comes back only when an exception is
            // thrown.
            db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(chatContet.getId())});
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 清空表中所有数据
     */
    public void ClearTable(){
        // DELETE removes every row but keeps the table, and the AUTOINCREMENT counter is not
        // reset.
        db.execSQL("DELETE FROM ChatContet;");
    }

    public void closeDB(){
        db.close();
    }
}
