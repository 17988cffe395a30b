/*
 * Runs a background thread that keeps one socket connection to the chat server and exchanges
 * JSON-encoded SocketModel objects with it, each written and read as a serialized String. run
 * connects, sends a WantLogin request, reads one reply, and then loops forever, passing each
 * decoded message to MyApplication.my.manageSystemNetWord.ReceiveFromSocket. The send methods
 * write on the same outputStream and reuse the shared model, so they can only work after run has
 * created the stream. Close sends WantQuite and sets the retry budget to zero, so the failure that
 * follows the socket closing does not start a reconnect.
 */
package com.ic.main.comeon.socket;

import com.google.gson.Gson;
import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.RemoteAdress;
import com.ic.main.comeon.model.SocketModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.sql.Timestamp;

public class ClientSocketConnect extends Thread {
    private Socket socket;
    private ObjectOutputStream outputStream;
    private ObjectInputStream inputStream;
    private String IP = RemoteAdress.SocketIP;
    private int port = RemoteAdress.SocketPost;
    /**
     * Retry budget used by run's catch block; Close sets it to 0 to stop reconnects.
     */
    private int num=3;
    private int from_userid=0;
    private Gson gson = new Gson();
    /**
     * One model is shared by every send method and only the fields each method sets change, so
     * values such as to_userid and content from an earlier send are serialized again by later
     * sends such as SendKeepSocket.
     */
    private SocketModel model;

    public ClientSocketConnect(int from_userid){
        this.from_userid=from_userid;
        model=new SocketModel();
        model.setFrom_userid(from_userid);
    }

    public void run() {
        try {
            socket = new Socket(IP, port);
            // 660000 ms is 11 minutes; a read that blocks longer throws SocketTimeoutException,
            // which reaches the catch and uses up one retry.
            socket.setSoTimeout(660000);
            // The ObjectOutputStream constructor writes the stream header, and the
            // ObjectInputStream constructor blocks until it reads the peer's header, so the output
            // side is created first.
            outputStream = new ObjectOutputStream(socket.getOutputStream());
            inputStream = createStringInputStream(socket.getInputStream());
            SocketModel loginModel=new SocketModel();
            loginModel.setCode(CodeState.WantLogin);
            loginModel.setFrom_userid(from_userid);
            outputStream.writeObject(gson.toJson(loginModel));
            outputStream.flush();
            String reply=(String)inputStream.readObject();
            SocketModel replyModel=gson.fromJson(reply,SocketModel.class);
            // Only SerLoginSucces prints a message; any other reply code still falls through to
            // the receive loop.
            if (replyModel.getCode()==CodeState.SerLoginSucces){
                System.out.println("登录成功");
            }
            // The loop ends only through an exception, such as a timeout, a closed socket, a
            // non-String object or bad JSON.
            while (true){
                String received=(String)inputStream.readObject();
                System.out.println("接收到的内容:"+received);
                SocketModel receivedModel=gson.fromJson(received,SocketModel.class);
                MyApplication.my.manageSystemNetWord.ReceiveFromSocket(receivedModel);
            }
        } catch (Exception e) {
            // Each retry closes the failed socket, calls run again on this same thread and opens a
            // fresh socket. That allows at most 3 retries per instance.
            if (num>0){
                num--;
                try {
                    if (null!=socket) socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                run();
            }
        }
    }

    /**
     * Builds an ObjectInputStream that resolves only a class descriptor named java.lang.String and
     * rejects every proxy class. A rejected class throws InvalidClassException, which sends run
     * into its retry path.
     */
    private static ObjectInputStream createStringInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in stream");
            }
        };
    }

    /**
     * 发送指定对象给指定用户
     *
     * @param CodeState
     * @param to_userid
     * @param content
     * @param time
     * @throws IOException
     */
    public void SendMail(int CodeState,int to_userid,String content,long time) throws IOException {
        model.setCode(CodeState);
        model.setTo_userid(to_userid);
        model.setContent(content);
        model.setTime(time);
        String json=gson.toJson(model);
        outputStream.writeObject(json);
        outputStream.flush();
    }

    /**
     * 发送给指定用户一个消息
     * @param to_userid
     * @param content
     * @param timestamp
     * @throws IOException
     */
    public void SendMail(int to_userid,String content,Timestamp timestamp) throws IOException {
        model.setCode(CodeState.WantSendMail);
        model.setTo_userid(to_userid);
        model.setContent(content);
        model.setTime(timestamp.getTime());
        String json=gson.toJson(model);
        outputStream.writeObject(json);
        outputStream.flush();
    }

    /**
     * 发送给指定用户一个未读消息通知
     * @param to_userid
     * @param content
     * @throws IOException
     */
    public void SendNotReadNotice(int to_userid,String content) throws IOException {
        model.setCode(CodeState.WantRemindUser);
        model.setTo_userid(to_userid);
        model.setContent(content);
        model.setTime(System.currentTimeMillis());
        String json=gson.toJson(model);
        outputStream.writeObject(json);
        outputStream.flush();
    }

    /**
     * 保持socket的连接
     * @throws IOException
     */
    public void SendKeepSocket() throws IOException {
        model.setCode(CodeState.WantKeepSocket);
        model.setTime(System.currentTimeMillis());
        String json=gson.toJson(model);
        outputStream.writeObject(json);
        outputStream.flush();
    }

    /**
     * 通知服务器退出并关闭socket连接
     */
    public void Close(){
        try {
            model.setCode(CodeState.WantQuite);
            // This must happen before the socket is closed, because closing it makes the blocked
            // read in run throw, and a non-zero num would reconnect.
            num=0;
            if (null!=outputStream){
                // The quit request is written and flushed before the streams close, so the server
                // receives it.
                outputStream.writeObject(gson.toJson(model));
                outputStream.flush();
                outputStream.close();
            }
            if (null!=inputStream){
                inputStream.close();
            }
            if (null!=socket){
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a connection for user id 2 and sleeps 4 seconds. The started thread is not a daemon,
     * so the process keeps running after main returns while that thread is alive.
     */
    public static void main(String[] args) throws InterruptedException {
        ClientSocketConnect connect=new ClientSocketConnect(2);
        connect.start();

        Thread.sleep(1000*2);
        Thread.sleep(1000*2);
    }
}
