/*
 * Static HTTP helpers. Each builds its connection through Open, which sets the timeouts and a
 * Cookie header when one is given, then sends a form body, a multipart body or nothing, and reads
 * the reply through ReadText. GetCookie fetches the cookie that callers then pass to the other
 * methods. Every exception is caught and logged with the method name and url before the fallback
 * value is returned.
 */
package com.ic.main.comeon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP with the server: every request carries the session cookie. A failure gives "" (or null for an
 * image), never an exception.
 */
public class ClientInternet {

    /**
     * Applied separately to connecting and to each read, so it is not a limit on the whole
     * request.
     */
    private static final int TimeOut = 10 * 1000;

    /**
     * Posts the form text to url and returns the reply text.
     */
    public static String OpearConnect(String url, String cookie, String post) {
        try {
            HttpURLConnection connection = Open(url, cookie);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // post is written as given, so the caller must form-encode it. A null post throws here
            // and the method returns "".
            out.write(post.getBytes("UTF-8"));
            out.close();
            // getInputStream throws for an error status, so a 4xx or 5xx reply also comes back as
            // "".
            return ReadText(connection);
        } catch (Exception e) {
            Log.e("ClientInternet", "OpearConnect:" + url + " " + e);
            return "";
        }
    }

    /**
     * Opens url once and returns the session cookie that the server sets, like "JSESSIONID=...".
     */
    public static String GetCookie(String url) {
        try {
            HttpURLConnection connection = Open(url, "");
            // The header is read before the body, and this first header access is what makes the
            // connection send the request.
            String cookie = connection.getHeaderField("Set-Cookie");
            // Reads the body to complete the exchange. If the status is an error this throws, and
            // the cookie is dropped in favour of "".
            ReadText(connection);
            // Keeps only the part before the first ';', so "JSESSIONID=abc; Path=/" becomes
            // "JSESSIONID=abc". No Set-Cookie header gives "".
            return cookie == null ? "" : cookie.split(";")[0];
        } catch (Exception e) {
            Log.e("ClientInternet", "GetCookie:" + url + " " + e);
            return "";
        }
    }

    public static Bitmap Getimg(String url, String cookie) {
        try {
            HttpURLConnection connection = Open(url, cookie);
            // Any status other than 200 returns null without reading the body. BitmapFactory also
            // returns null for data it cannot decode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("ClientInternet", "Getimg:" + url + " " + e);
            return null;
        }
    }

    /**
     * Uploads the bitmap as a multipart form file named name and returns the reply text, the
     * image's address.
     */
    public static String uploadImg(String url, String cookie, String name, Bitmap bitmap) {
        // The boundary changes with the millisecond clock on each call.
        String boundary = "----ComeOn" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, image);
            HttpURLConnection connection = Open(url, cookie);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            // The form field is always named "image"; name only supplies the filename part.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(image.toByteArray());
            // The closing delimiter is the boundary followed by "--", which ends the multipart
            // body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return ReadText(connection);
        } catch (Exception e) {
            Log.e("ClientInternet", "uploadImg:" + url + " " + e);
            return "";
        }
    }

    private static HttpURLConnection Open(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TimeOut);
        connection.setReadTimeout(TimeOut);
        // When the cookie is null or empty, no Cookie header is sent; GetCookie relies on this
        // when it passes "".
        if (cookie != null && cookie.length() > 0) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    private static String ReadText(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
