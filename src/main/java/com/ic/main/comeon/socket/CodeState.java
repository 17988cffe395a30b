/*
 * Holds the integer message codes carried in the SocketModel code field. The 1001 to 1007 codes
 * are client requests and 2001 to 2007 are server messages; each server code equals its matching
 * request code plus 1000, for example WantLogin 1001 pairs with SerLoginSucces 2001.
 */
package com.ic.main.comeon.socket;

public class CodeState {

    /**
     * 有人请求登录socket服务器
     */
    public final static int WantLogin=1001;

    /**
     * 有人请求退出socket服务器
     */
    public final static int WantQuite=1002;

    /**
     * 有人给人发邮件
     */
    public final static int WantSendMail=1003;

    /**
     * 提醒用户指定消息已读
     */
    public final static int WantRemindUser=1004;

    /**
     * 保持连接的请求
     */
    public final static int WantKeepSocket=1005;

    /**
     * 想要匹配游戏
     */
    public final static int WantMatchingGame=1006;

    /**
     * 取消匹配
     */
    public final static int WantCancleMatching=1007;



    /**
     * 服务器回复登录成功
     */
    public final static int SerLoginSucces=2001;

    /**
     * 服务器回复推出成功
     */
    public final static int SerQuiteSucces=2002;

    /**
     * 服务器发过来的邮件消息
     */
    public final static int SerFromMail=2003;

    /**
     * 服务器通知用户有未读消息
     */
    public final static int SerRemindUser=2004;

    /**
     * 确认socket连接是活的
     */
    public final static int SerKeepSocket=2005;

    /**
     * 确认匹配游戏信息
     */
    public final static int SerMatchingGame=2006;
    /**
     * 取消匹配
     */
    public final static int SerCancleMatching=2007;
}
