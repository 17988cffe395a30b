/*
 * Acts as a second client of ComeOnServer. It creates a user directly on the server object and
 * logs in over HTTP with its own session cookie. It then opens the chat socket and sends code
 * 1001, and the constructor returns only after the 2001 reply arrives. A daemon thread parses each
 * incoming JSON string into a SocketModel and queues it for await. Calling close ends the socket,
 * which ends the reader through its exception.
 */
package com.ic.main.comeon;

import com.ic.main.comeon.model.SocketModel;
import com.ic.main.comeon.utils.ClientInternet;
import com.ic.main.comeon.utils.WidgetTools;

import comeon.server.ComeOnServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second user of the stand-in server: its own HTTP session (through ClientInternet) and its socket,
 * spoken as the app's ClientSocketConnect speaks it.
 */
class OtherUser {
    final ComeOnServer.User user;
    private final String cookie;
    private final int id;
    private final Socket socket;
    private final ObjectOutputStream out;
    private final BlockingQueue<SocketModel> received = new LinkedBlockingQueue<>();
    private final String base;

    OtherUser(ComeOnServer server, String phone, String nickName) throws IOException {
        user = server.addUser(phone, "secret1", nickName, "女");
        id = user.id;
        base = server.baseUrl();
        // The cookie comes from the server's base path. Login must send that same cookie so the
        // server binds this session to the user.
        cookie = ClientInternet.GetCookie(base);
        post("User/LR_Login", "user.phone_number=" + phone + "&user.password=secret1");
        socket = new Socket("127.0.0.1", server.socketPort());
        out = new ObjectOutputStream(socket.getOutputStream());
        // The input stream is built after the output one. Its constructor waits for the server's
        // stream header, which the server flushes as soon as it accepts the connection.
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    received.add(WidgetTools.gson.fromJson((String) in.readObject(), SocketModel.class));
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Code 1001 registers this id as online on the server. Waiting for 2001 ensures later
        // messages can be routed here.
        send(1001, 0, "");
        await(2001);
    }

    String post(String path, String form) {
        return ClientInternet.OpearConnect(base + path, cookie, form);
    }

    void send(int code, int to, String content) throws IOException {
        SocketModel model = new SocketModel();
        model.setCode(code);
        model.setFrom_userid(id);
        model.setTo_userid(to);
        model.setContent(content);
        model.setTime(System.currentTimeMillis());
        out.writeObject(WidgetTools.gson.toJson(model));
        out.flush();
    }

    /**
     * Polls every 100 ms for up to 20 seconds. Messages with other codes are taken off the queue
     * and lost, so a later await cannot see them.
     */
    SocketModel await(int code) {
        try {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                SocketModel model = received.poll(100, TimeUnit.MILLISECONDS);
                if (model != null && model.getCode() == code) {
                    return model;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no socket message " + code + " for user " + id);
    }

    void close() throws IOException {
        socket.close();
    }
}
