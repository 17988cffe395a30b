/*
 * Static helpers for the app's display and storage: random palette colors, compact "k" counts,
 * turning server-relative image paths into full URLs, network checks, dp/px conversion, timestamp
 * text, circular avatar bitmaps, and saving or loading the avatar file. Most methods read the
 * global MyApplication.my instance, so it must be set before they run. The avatar helpers also use
 * getUserModel(), whose phone number is part of both the stored key and the saved file name.
 * ToCircular goes through BitmapScale, which may recycle the bitmap it is given. TimeToString
 * calls GetAfterDay to choose between showing a time of day and showing a date.
 */
package com.ic.main.comeon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ic.main.comeon.config.MyApplication;
import com.ic.main.comeon.config.NameValue;
import com.ic.main.comeon.config.RemoteAdress;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;

public class Tools {
    /**
     * 生成一个随机的Color值
     *
     * @return Color
     */
    public static int GetRandomColor() {
        int color = 0;
        // Math.random() is in [0,1), so the cast gives 0 to 9 and every value hits a case below;
        // the initial 0 is never returned.
        switch ((int) (Math.random() * 10)) {
            case 0:
                color = Color.DKGRAY;
                break;
            case 1:
                color = Color.GRAY;
                break;
            case 2:
                color = Color.LTGRAY;
                break;
            case 3:
                color = Color.WHITE;
                break;
            case 4:
                color = Color.RED;
                break;
            case 5:
                color = Color.GREEN;
                break;
            case 6:
                color = Color.BLUE;
                break;
            case 7:
                color = Color.YELLOW;
                break;
            case 8:
                color = Color.CYAN;
                break;
            case 9:
                color = Color.MAGENTA;
                break;
        }
        return color;
    }

    /**
     * 将单位转化为k,比如9999 -> 9.9k
     *
     * @param num num
     * @return string {num}.k
     */
    public static String NumberToString(int num) {
        String res;
        if (num < 1000) {
            res = num + "";
        } else {
            // The remainder below 1000 supplies one truncated decimal digit, e.g. 9999 gives 9 and
            // 999, so "9.9k"; 1050 gives 1 and 50, so "1.0k". Numbers below 1000, negatives
            // included, are returned unchanged.
            int af = (int) ((num % 1000.0F));
            res = (num / 1000) + "." + (af >= 100 ? af / 100 : 0) + "k";
        }
        return res;
    }

    /**
     * 将服务器返回的相对地址，转化为绝对地址，
     * 原理是 relative "/upload/uuid.jpg" ->
     * BaseURL + "upload/uuid.jpg"
     *
     * @param adress 相对地址
     * @return 绝对地址
     */
    public static String ImageAdress(String adress) {
        String ans = RemoteAdress.BaseUrl;
        // "/upload/" is checked before "/image/", and only the text after the first marker (up to
        // any second one) is kept, e.g. "/upload/uuid.jpg" splits into "" and "uuid.jpg". A path
        // with neither marker is returned as given, without the base URL.
        if (adress.contains("/upload/")) {
            String[] parts = adress.split("/upload/");
            ans += "upload/" + parts[1];
        } else if (adress.contains("/image/")) {
            String[] parts = adress.split("/image/");
            ans += "image/" + parts[1];
        } else {
            ans = adress;
        }
        return ans;
    }

    /**
     * 检查网络是否可用
     *
     * @return 是否可用
     */
    public static boolean isNetworkAvailable() {
        // Reads the application-wide context, so no Context argument is needed.
        Context context = MyApplication.my;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // True is returned only when an active network exists, reports isConnected(), and is
            // also in the CONNECTED state; every other path falls through to false.
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dpValue dp
     * @return px
     */
    public static int dip2px(float dpValue) {
        final float scale = MyApplication.my.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values, e.g.
        // 15dp at density 1.5 gives 22.5 + 0.5, so 23px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param pxValue px
     * @return dp
     */
    public static int px2dip(float pxValue) {
        final float scale = MyApplication.my.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 23px at density 1.5 gives 15.33 + 0.5, so 15dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置时间显示
     */
    public static String TimeToString(Timestamp timestamp) {
        String time = "";
        if (timestamp == null)
            return time;

        Timestamp now = new Timestamp(System.currentTimeMillis());
        // one is midnight at the start of the day after the timestamp, so now.before(one) holds
        // for a timestamp from today or later. Those show "HH:mm"; older ones show "MM/dd".
        Timestamp one = GetAfterDay(1, timestamp);
        if (now.before(one)) {
            //当天
            System.out.println(timestamp);
            time += (timestamp.getHours() < 10 ? ("0" + timestamp.getHours()) : timestamp.getHours()) + ":";
            time += timestamp.getMinutes() < 10 ? ("0" + timestamp.getMinutes()) : timestamp.getMinutes();
        } else {
            //显示日期
            time += (timestamp.getMonth() + 1 < 10 ? ("0" + (timestamp.getMonth() + 1)) : (timestamp.getMonth() + 1)) + "/";
            time += timestamp.getDate() < 10 ? ("0" + timestamp.getDate()) : timestamp.getDate();
        }
        return time;
    }

    /**
     * 设置时间显示
     */
    public static String TimeToString2(Timestamp timestamp) {
        String time = "";
        if (timestamp == null)
            return time;
        // Depends on Timestamp.toString() giving "yyyy-mm-dd hh:mm:ss.fffffffff". Splitting on the
        // space and then on ":" keeps the date with "/" in place of "-", plus hours and minutes.
        String ss = timestamp + "";
        String[] timearray = ss.split(" ");
        String[] timehs = timearray[1].split(":");
        time = timearray[0].replace("-", "/") + " " + timehs[0] + ":" + timehs[1];
        return time;
    }

    /**
     * 取day天之后的时间,保留时间字段到天，其余字段为0
     *
     * @return 当天零点的时间
     */
    public static Timestamp GetAfterDay(int day, Timestamp tempS) {
        // Works on a copy, so the caller's Timestamp is not changed. setDate rolls past month ends
        // into the next month, and a negative day moves backward.
        Timestamp ts = new Timestamp(tempS.getTime());
        ts.setDate(ts.getDate() + day);
        ts.setHours(0);
        ts.setMinutes(0);
        ts.setNanos(0);
        ts.setSeconds(0);
        return ts;
    }

    //把"日期 时:分:秒"的时间格式化为"日期 时:分"
    public static String SimpleDateFormat(String date) {
        // The input needs a space followed by at least one ":"; otherwise the array indexing
        // throws ArrayIndexOutOfBoundsException.
        String[] dateTime = date.split(" ");
        String[] time = dateTime[1].split(":");
        date = dateTime[0] + " " + time[0] + ":" + time[1];
        return date;
    }

    /**
     * 制作成圆形头像,进行了缩放处理，一般调用这里就可以得到圆角头像了，图片最好压缩一下再进行变换,这样效率会更高
     */
    public static Bitmap ToCircular(Bitmap bitmap) {
        // The input may be recycled inside BitmapScale, so callers should use only the returned
        // bitmap afterwards.
        Bitmap bm = BitmapScale(bitmap);
        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();

        //正方形的边长
        int r;

        float left, top, right, bottom;
        float dst_left, dst_top, dst_right, dst_bottom;
        //
        if (bitmapWidth <= bitmapHeight) {
            //高的部分被截掉,保留上方的正方形
            left = 0;
            top = 0;
            right = bitmapWidth;
            bottom = bitmapWidth;
            r = bitmapWidth;

            dst_left = 0;
            dst_top = 0;
            dst_right = bitmapWidth;
            dst_bottom = bitmapWidth;
        } else {
            r = bitmapHeight;
            //宽的部分被截掉
            float clip = (bitmapWidth - bitmapHeight) / 2;

            left = clip;
            top = 0;
            right = bitmapWidth - clip;
            bottom = bitmapHeight;

            dst_left = 0;
            dst_top = 0;

            dst_right = bitmapHeight;
            dst_bottom = bitmapHeight;
        }
        //准备开始切圆
        Bitmap output = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        //
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        //指定绘画区域Canvas dst
        final RectF rectF = new RectF(dst);
        // Integer division, so for an odd side such as 201 the circle has radius and center 100.
        final float roundPx = r / 2;

        paint.setAntiAlias(true);
        //绘制透明背景
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        //先用Canvas画出圆形形状
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        //切出包含在圆形内,但是设定好了的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //放上原先转Bitmap 并用画笔切出圆形
        canvas.drawBitmap(bm, src, dst, paint);
        return output;
    }

    /**
     * 缩放:宽高同时减半,直到有一边不超过400
     */
    public static Bitmap BitmapScale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Both sides are halved together until either one is 400 or less, e.g. 1600x900 becomes
        // 800x450 and then 400x225.
        while (width > 400 && height > 400) {
            width /= 2;
            height /= 2;
        }

        // 设置想要的大小
        int newWidth = width;
        int newHeight = height;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / bitmap.getWidth();
        float scaleHeight = ((float) newHeight) / bitmap.getHeight();

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // 未缩放时createBitmap可能返回原图,此时不能回收
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * 将头像地址保存到缓存,避免重复加载
     */
    public static void setHeadImageToSP(String adress) {
        // The key includes the user's phone number, so each user keeps a separate stored path.
        MyApplication.my.dataSave.setData(NameValue.SaveUserHeadImage + MyApplication.my.getUserModel().getPhone_number(), adress);
    }

    /**
     * 获取头像,避免重复加载
     */
    public static Bitmap getHeadImageFromSP() {
        String pathname = MyApplication.my.dataSave.getData(NameValue.SaveUserHeadImage + MyApplication.my.getUserModel().getPhone_number());
        if (pathname != null && pathname.length() > 0) {
            // An empty or missing stored path returns null without touching the file system;
            // BitmapFactory.decodeFile also returns null when the file can't be decoded.
            return BitmapFactory.decodeFile(pathname);
        } else
            return null;
    }

    /**
     * 保存图片到本地
     */
    public static String SaveImageToLocation(Bitmap bitmap, int istou) {
        String path = "";
        try {
            File f = new File(NameValue.Save_ImagePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            // istou == 1 uses a fixed per-user name, so each save replaces the previous file;
            // other values add the current millis to get a new file each time.
            if (istou == 1) {
                path = NameValue.Save_ImagePath + MyApplication.my.getUserModel().getPhone_number() + ".jpg";
            } else {
                path = NameValue.Save_ImagePath + MyApplication.my.getUserModel().getPhone_number() + System.currentTimeMillis() + ".jpg";
            }
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure, such as a missing user model or a write error, is reported as an empty
            // path, so callers must check for "".
            path = "";
        }
        return path;
    }
}
