/*
 * Sends a web page or an image to WeChat through the shared BaseApplication.wxApi of the WeChat
 * Open SDK. share first checks that the WeChat app is installed. It then, on a new thread, picks
 * the page form when the caller is a WebViewActivity and the image form for any other Activity.
 * Both forms wrap a WXMediaMessage in a SendMessageToWX.Req with a time-based transaction id and
 * map scene 0 to a chat and 1 to the timeline. They pass the request to sendReq, and exceptions
 * are only printed.
 */
package com.quarinor.phicloud.browse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.activity.WebViewActivity;
import com.quarinor.phicloud.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WeChatShare {

    public static Dialog dialog;

    public static WeChatShare instance;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Creates the shared instance on the first call, and later calls return that same object.
     */
    public static WeChatShare getInstance() {
        if (instance == null) {
            instance = new WeChatShare();
        }
        return instance;
    }

    private static String buildTransaction(final String type) {
        // The transaction id is the type prefix followed by the current millisecond count, or the
        // count alone when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 根据大小压缩缩略图
     *
     * @return byte[]
     */
    public static byte[] compressThumbnail(Bitmap bitmap, int maxSize) {
        int size = maxSize;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so this first pass is lossless. Its bytes are returned
        // unchanged when they already fit within maxSize.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        // Otherwise JPEG is retried at quality 100, 90 and down to 20. The loop stops at the first
        // result within maxSize or once options reaches 10, so at most nine JPEG passes run, and
        // the last one is returned even if still larger.
        while (output.toByteArray().length > size && options != 10) {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            options -= 10;
        }
        return output.toByteArray();
    }

    /**
     * 分享网页内容
     *
     * @param webpageUrl 链接
     * @param scene      分享到哪里 SendMessageToWX.Req.WXSceneSession：朋友会话 好友和群聊
     *                   SendMessageToWX.Req.WXSceneTimeline ：朋友圈
     */
    private void shareWebpage(Activity activity, String webpageUrl, int scene) {
        try {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            // 用WXWebpageObject对象的url初始化一个WXMediaMessage对象
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "转盘抽奖，100%中奖！";// 分享标题
            msg.description = "我爱0元购，百分百送币，币币皆是。";// 分享说明

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");// transaction字段用于唯一标识一个请求
            req.message = msg;// 传入WXMediaMessage对象

            // scene 0 targets a chat session and 1 the timeline. Any other value leaves req.scene
            // at the Req default.
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (scene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            BaseApplication.wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享出去的地址URL
     *
     * @param url
     */
    public void share(final Activity activity, final String url, final int scene) {
        // When WeChat is not installed, only a toast is shown and nothing is sent.
        if (!BaseApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.showShortToastText("您还未安装微信客户端");
        } else {
            // The work runs off the calling thread because shareImage opens a network stream,
            // which Android does not allow on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof WebViewActivity) {
                        shareWebpage(activity, url, scene);
                    } else {
                        shareImage(activity, url, scene);
                    }
                }
            }).start();

        }

    }

    /**
     * 分享图片
     *
     * @param url 图片地址
     */
    public void shareImage(Activity activity, String url, int scene) {
        try {
            // The stream is closed in the finally block even if decoding throws.
            InputStream in = new URL(url).openStream();
            Bitmap bitmap;
            try {
                // decodeStream returns null for data it cannot decode. The scaling step then
                // throws, and the outer catch ends the share without sending.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            //初始化 WXImageObject 和 WXMediaMessage 对象
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            //设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            // The full-size bitmap is recycled only after the 120×120 copy exists, since
            // createScaledBitmap reads from it.
            bitmap.recycle();
            // The thumbnail is squeezed toward 32 * 1024 = 32768 bytes by compressThumbnail.
            msg.thumbData = compressThumbnail(thumbBmp, 32 * 1024);
            Log.i("fcr", "分享图片 msg.thumbData::::" + msg.thumbData.length);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //transaction用于唯一标识一个请求
            req.transaction = buildTransaction("imgshareappdata");
            req.message = msg;
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (scene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
             /*调用api接口发送数据到微信*/
            BaseApplication.wxApi.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
