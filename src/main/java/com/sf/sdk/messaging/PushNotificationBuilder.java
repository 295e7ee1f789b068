/*
 * Turns an incoming FCM RemoteMessage into an SFFirebaseMessage and, when the message carries a
 * notification payload, into a ready NotificationCompat.Builder. parseRemoteMessage starts the
 * image download on its own thread first, builds the display info while that runs, then waits up
 * to five seconds for the bitmap before copying the message metadata. Building resolves the
 * channel, small icon, sound, colour and tap intent, most with a fallback chain through manifest
 * meta-data, the app itself or a system default. The shared request-code counter keeps the tap
 * PendingIntents of different notifications apart.
 */
package com.sf.sdk.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FCM 推送构建辅助类
 */
public class PushNotificationBuilder {

    /**
     * Seeded from the uptime in milliseconds cast to int; for example, 90,000,000 ms of uptime
     * seeds 90,000,000, and the first code handed out is 90,000,001. Past Integer.MAX_VALUE the
     * count wraps to negative values, which still work as request codes.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger((int) SystemClock.elapsedRealtime());

    /**
     * 构建通知显示信息
     * @param notificationPayload google 发送的数据
     * @param firebasePayload firebase payload
     */
    public static SFFirebaseMessage.DisplayNotificationInfo buildDisplayInfo(Context context, RemoteMessage.Notification notificationPayload, Map<String,String> firebasePayload) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager pm = context.getPackageManager();
        Bundle metaData = PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName());

        String channelId = notificationPayload.getChannelId();
        // The channel has to be settled before the builder exists because
        // NotificationCompat.Builder takes it in its constructor; on API 26 and up this also
        // creates the channel when it is missing.
        channelId = ensureNotificationChannel(context, channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        String title = notificationPayload.getTitle();
        if(!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        String body = notificationPayload.getBody();
        if(!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            // The big-text style lets a long body expand; attachLargeIcon may later replace it
            // with a big-picture style, because the builder keeps only the last style set.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(body);
            builder.setStyle(style);
        }

        int smallIconRes = resolveSmallIcon(pm, resources, packageName,
                notificationPayload.getIcon(), metaData);
        builder.setSmallIcon(smallIconRes);

        Uri sound = resolveSound(packageName, notificationPayload.getSound(), resources);
        if(sound != null) {
            builder.setSound(sound);
        }

        builder.setContentIntent(createContentIntent(context, notificationPayload, firebasePayload));

        Integer color = resolveColor(context, notificationPayload.getColor(), metaData);
        if(color != null) {
            builder.setColor(color);
        }

        // A sticky payload keeps the notification after it is tapped, and any other payload is
        // dismissed on tap.
        builder.setAutoCancel(!notificationPayload.getSticky());
        builder.setLocalOnly(notificationPayload.getLocalOnly());
        if(notificationPayload.getTicker() != null) {
            builder.setTicker(notificationPayload.getTicker());
        }
        if(notificationPayload.getNotificationPriority() != null) {
            builder.setPriority(notificationPayload.getNotificationPriority());
        }
        if(notificationPayload.getVisibility() != null) {
            builder.setVisibility(notificationPayload.getVisibility());
        }
        if(notificationPayload.getNotificationCount() != null) {
            builder.setNumber(notificationPayload.getNotificationCount());
        }
        if(notificationPayload.getEventTime() != null) {
            builder.setShowWhen(true);
            builder.setWhen(notificationPayload.getEventTime());
        }
        if(notificationPayload.getVibrateTimings() != null) {
            builder.setVibrate(notificationPayload.getVibrateTimings());
        }

        if(notificationPayload.getLightSettings() != null) {
            int argb = notificationPayload.getLightSettings()[0];
            int onMs = notificationPayload.getLightSettings()[1];
            int offMs = notificationPayload.getLightSettings()[2];
            // setLights sets Notification.FLAG_SHOW_LIGHTS only when both the on and the off
            // durations are non-zero. The array must hold at least 3 entries.
            builder.setLights(argb, onMs, offMs);
        }

        int defaultFlags = buildDefaultFlags(notificationPayload);
        // Bit 4 is Notification.DEFAULT_LIGHTS, for which setDefaults also sets FLAG_SHOW_LIGHTS.
        builder.setDefaults(defaultFlags);

        return new SFFirebaseMessage.DisplayNotificationInfo(0, notificationPayload.getTag(), builder);
    }

    /**
     * 解析为 SDK 对应的类
     * @param context 上下文
     * @param firebaseMessage Google 接收
     * @return SDK 对应的模型
     */
    public static SFFirebaseMessage parseRemoteMessage(Context context, RemoteMessage firebaseMessage) {
        SFFirebaseMessage sfFirebaseMessage = new SFFirebaseMessage();

        // 根据数据解析构建 notification 数据 (null when the message carries no notification)
        RemoteMessage.Notification notificationPayload = firebaseMessage.getNotification();

        // A data-only message has no notification payload, so no display info is set and only the
        // metadata below is copied.
        if(notificationPayload != null) {

            // 下载图片到本地
            Uri imageUrl = notificationPayload.getImageUrl();
            // The download starts before the builder work so the two overlap. A null or malformed
            // image URL gives null and starts no thread.
            ImageDownload notificationImage = fetchImage(imageUrl);

            // 构建显示的数据
            SFFirebaseMessage.DisplayNotificationInfo displayInfo = buildDisplayInfo(context, notificationPayload, firebaseMessage.getData());
            sfFirebaseMessage.setNotificationInfo(displayInfo);

            // Runs after buildDisplayInfo so its big-picture style replaces the big-text style set
            // there. It blocks in Tasks.await for up to 5000 ms, and Tasks.await throws
            // IllegalStateException on the main thread, so parsing a message with an image must
            // happen off the main thread.
            attachLargeIcon(displayInfo.notificationBuilder, notificationImage);

        }

        sfFirebaseMessage.setSenderId(firebaseMessage.getSenderId());
        sfFirebaseMessage.setFrom(firebaseMessage.getFrom());
        sfFirebaseMessage.setCollapseKey(firebaseMessage.getCollapseKey());
        // "google.message_id", else "message_id".
        String messageId = firebaseMessage.getMessageId();

        sfFirebaseMessage.setMessageId(messageId);
        sfFirebaseMessage.setMessageType(firebaseMessage.getMessageType());

        // Stays 0 when the sent time is neither a Long nor a numeric String; an unparseable String
        // is logged and also leaves 0.
        long sentTime = 0;
        Object sentTimeExtra = firebaseMessage.getSentTime();
        if (sentTimeExtra instanceof Long) {
            sentTime = (Long) sentTimeExtra;
        } else if (sentTimeExtra instanceof String) {
            try {
                sentTime = Long.parseLong((String) sentTimeExtra);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTimeExtra);
            }
        }

        sfFirebaseMessage.setSentTime(sentTime);

        // Same fallback for the time to live: 0 unless an Integer or a numeric String comes back,
        // for example "3600" parses to 3600.
        int ttl = 0;
        Object ttlExtra = firebaseMessage.getTtl();
        if (ttlExtra instanceof Integer) {
            ttl = (Integer) ttlExtra;
        } else if (ttlExtra instanceof String) {
            try {
                ttl = Integer.parseInt((String) ttlExtra);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid TTL: " + ttlExtra);
            }
        }

        sfFirebaseMessage.setTtl(ttl);

        // "high" gives 1, "normal" gives 2, and anything else, including a missing value, gives 0.
        sfFirebaseMessage.setOriginalPriority(firebaseMessage.getOriginalPriority());

        // With no delivered priority and "priority_reduced" set to "1", the message counts as
        // normal (2).
        int priority = firebaseMessage.getPriority();

        sfFirebaseMessage.setPriority(priority);
        sfFirebaseMessage.setData(firebaseMessage.getData());

        return sfFirebaseMessage;
    }

    /**
     * Picks the channel id in the order payload channel, manifest default_notification_channel_id,
     * then package name. On API 26 and up it creates a channel at default importance, using that
     * id as both id and visible name, only when none exists yet, so an existing channel keeps its
     * settings. Below API 26 channels do not exist and the package name is returned without any
     * channel work.
     */
    @SuppressLint("VisibleForTests")
    private static String ensureNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return context.getPackageName();
        } else {
            if (TextUtils.isEmpty(channelId)) {
                channelId = PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName()).getString("com.google.firebase.messaging.default_notification_channel_id");
            }

            if (TextUtils.isEmpty(channelId)) {
                channelId = context.getPackageName();
            }

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 创建默认的 notification channel 通道
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }

            return channelId;
        }
    }

    /**
     * Tries in order the payload icon name as a drawable, then as a mipmap, the manifest
     * default_notification_icon resource, the app's own icon, and finally the platform's
     * sym_def_app_icon. getIdentifier returns 0 for an unknown name, and each candidate must also
     * pass isUsableIcon. If the application info lookup fails, the meta-data value stays and the
     * final check replaces it.
     */
    @SuppressLint("DiscouragedApi")
    private static int resolveSmallIcon(PackageManager pm, Resources resources, String packageName, String iconName, Bundle metaData) {
        int smallIconRes;

        // 优先使用指定 icon
        if (!TextUtils.isEmpty(iconName)) {
            smallIconRes = resources.getIdentifier(iconName, "drawable", packageName);
            if (smallIconRes != 0 && isUsableIcon(resources, smallIconRes)) {
                return smallIconRes;
            }

            // 如果在 drawable 获取不到，则在 mipmap 中查找
            smallIconRes = resources.getIdentifier(iconName, "mipmap", packageName);
            if (smallIconRes != 0 && isUsableIcon(resources, smallIconRes)) {
                return smallIconRes;
            }

            Logger.w("SFSDK","Icon resource " + iconName + " not found. Notification will use default icon.");
        }

        smallIconRes = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0);
        if (smallIconRes == 0 || !isUsableIcon(resources, smallIconRes)) {
            try {
                smallIconRes = PackageUtils.getApplicationInfo(pm, packageName, 0).icon;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("SFSDK","Couldn't get own application info: " + e);
            }
        }

        // 都不存在则从系统中取出默认的
        if (smallIconRes == 0 || !isUsableIcon(resources, smallIconRes)) {
            smallIconRes = android.R.drawable.sym_def_app_icon;
        }

        return smallIconRes;
    }

    /**
     * The drawable is loaded and checked only on API 26 itself, where an adaptive icon or a
     * missing resource is rejected; on every other API level any id passes.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @TargetApi(26)
    private static boolean isUsableIcon(Resources resources, int smallIconRes) {
        if (Build.VERSION.SDK_INT == 26) {
            try {
                Drawable d = resources.getDrawable(smallIconRes, (Resources.Theme)null);
                if (d instanceof AdaptiveIconDrawable) {
                    Logger.e("SFSDK", "Adaptive icons cannot be used in notifications. Ignoring icon id: " + smallIconRes);
                    return false;
                }
            } catch (Resources.NotFoundException e) {
                Logger.e("SFSDK","Couldn't find resource " + smallIconRes + ", treating it as an invalid icon");
                return false;
            }
        }

        return true;
    }

    /**
     * 从通知栏中的小图标的颜色
     */
    private static Integer resolveColor(Context context, String colorStr, Bundle metaData) {
        // A payload colour goes through Color.parseColor, which accepts forms such as "#RRGGBB",
        // "#AARRGGBB" or a name like "red". An invalid string falls through to the manifest
        // default_notification_color resource, and null means no colour is set on the builder.
        int colorRes;
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                return Color.parseColor(colorStr);
            } catch (IllegalArgumentException e) {
                Logger.w("SFSDK","Color is invalid: " + colorStr + ". Notification will use default color.");
            }
        }

        colorRes = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
        if (colorRes != 0) {
            try {
                return ContextCompat.getColor(context, colorRes);
            } catch (Resources.NotFoundException e) {
                Logger.w("SFSDK","Cannot find the color resource referenced in AndroidManifest.");
            }
        }

        return null;
    }

    /**
     * 解析发送应用的声音
     */
    @SuppressLint("DiscouragedApi")
    private static Uri resolveSound(String packageName, String sound, Resources resources) {
        if (TextUtils.isEmpty(sound)) {
            return null;
        } else {
            return !"default".equals(sound) && resources.getIdentifier(sound, "raw", packageName) != 0 ? Uri.parse("android.resource://" + packageName + "/raw/" + sound) : RingtoneManager.getDefaultUri(2);
        }
    }

    /**
     * 设置大图标
     */
    private static void attachLargeIcon(NotificationCompat.Builder builder, @Nullable ImageDownload notificationImage) {
        if (notificationImage == null) {
            return;
        } else {
            // A failed download (ExecutionException) is only logged because its thread has already
            // ended. Interruption and timeout also call close to cancel the download that may
            // still be running, and interruption restores the interrupt flag it caught.
            try {
                Bitmap image = (Bitmap)Tasks.await(Preconditions.checkNotNull(notificationImage.task), 5000L, TimeUnit.MILLISECONDS);
                // The large icon is the reduced bitmap (setLargeIcon reduces it), while the big
                // picture below keeps the full-size bitmap.
                builder.setLargeIcon(image);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(image);
                // bigLargeIcon(null) leaves out the large icon while the notification is expanded,
                // so the image is not shown twice.
                bigPictureStyle.bigLargeIcon(null);
                builder.setStyle(bigPictureStyle);
            } catch (ExecutionException e) {
                Logger.w("SFSDK","Failed to download image: " + e.getCause());
            } catch (InterruptedException e) {
                Logger.w("SFSDK","Interrupted while downloading image, showing notification without it");
                notificationImage.close();
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                Logger.w("SFSDK","Failed to download image in time, showing notification without it");
                notificationImage.close();
            }

        }
    }

    /**
     * 创建启动 pendingIntent
     */
    @Nullable
    private static PendingIntent createContentIntent(Context context, RemoteMessage.Notification notificationPayload, Map<String,String> firebasePayload) {
        // Returns null when no launch intent can be built, leaving the notification without a tap
        // action. Each data entry becomes a String extra, so {"promo":"42"} reaches the activity
        // as getStringExtra("promo") returning "42".
        Intent intent = createLaunchIntent(context.getPackageName(), context.getPackageManager(), notificationPayload);
        if (intent == null) {
            return null;
        } else {
            intent.addFlags(67108864);
            if(firebasePayload != null && !firebasePayload.isEmpty()) {
                Bundle bundle = new Bundle();
                for(Map.Entry<String, String> entry : firebasePayload.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                intent.putExtras(bundle);
            }

            // A fresh request code per call stops this PendingIntent from matching, and so
            // replacing, one made earlier for an equal intent; FLAG_ONE_SHOT lets it be sent only
            // once.
            PendingIntent pi = PendingIntent.getActivity(context, nextRequestCode(), intent, withImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
            return pi;
        }
    }

    /**
     * ORs in the 1<<26 bit; for example, FLAG_ONE_SHOT (1<<30) becomes 1<<30 | 1<<26.
     */
    private static int withImmutableFlag(int flags) {
        return flags | 67108864;
    }

    /**
     * 生成一个不重复（序列地址）的 requestCode
     * @return requestCode
     */
    private static int nextRequestCode() {
        // incrementAndGet gives each caller, on any thread, a distinct value until the counter
        // wraps after 2^32 calls.
        return requestCodeCounter.incrementAndGet();
    }

    /**
     * 开始在后台下载远程图片
     */
    private static ImageDownload fetchImage(Uri url) {
        ImageDownload notificationImage = ImageDownload.create(url == null ? null : url.toString());
        if (notificationImage != null) {
            // Each image gets its own single-thread executor; calling shutdown right after submit
            // still lets the submitted job run and then releases the thread. The job settles
            // fetchBitmapTask with the bitmap or the exception, and the future is kept so close
            // can cancel it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            TaskCompletionSource<Bitmap> fetchBitmapTask = new TaskCompletionSource<>();
            notificationImage.future = executor.submit(() -> {
                try {
                    fetchBitmapTask.setResult(notificationImage.blockingDownload());
                } catch (Exception e) {
                    fetchBitmapTask.setException(e);
                }
            });
            executor.shutdown();
            notificationImage.task = fetchBitmapTask.getTask();
        }

        return notificationImage;
    }

    /**
     * 创建启动打开 intent
     */
    private static Intent createLaunchIntent(String packageName, PackageManager pm, RemoteMessage.Notification notificationPayload) {
        Intent intent;
        // The order is: a payload click_action becomes that action limited to this package, with
        // its flags replaced by the single 0x10000000 bit; otherwise a payload link becomes a VIEW
        // intent for that Uri in this package; otherwise the package's launcher intent is used,
        // which is null when there is none.
        String clickAction = notificationPayload.getClickAction();
        if (!TextUtils.isEmpty(clickAction)) {
            intent = new Intent(clickAction);
            intent.setPackage(packageName);
            intent.setFlags(268435456);
            return intent;
        } else {
            Uri link = notificationPayload.getLink();
            if (link != null) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setPackage(packageName);
                intent.setData(link);
                return intent;
            } else {
                intent = pm.getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    Logger.w("SFSDK","No activity found to launch app");
                }

                return intent;
            }
        }
    }

    private static int buildDefaultFlags(RemoteMessage.Notification notificationPayload) {
        // Builds a bit mask where default sound adds 1, default vibration 2 and default lights 4;
        // for example, sound plus lights gives 5, and none gives 0.
        int flags = 0;
        if(notificationPayload.getDefaultSound()) {
            flags |= 1;
        }

        if(notificationPayload.getDefaultVibrateSettings()) {
            flags |= 2;
        }

        if(notificationPayload.getDefaultLightSettings()) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * A notification image downloaded on its own thread: the bitmap arrives through task, and
     * close stops the download.
     */
    private static class ImageDownload implements Closeable {
        /** Images above 1 MiB are not shown. */
        private static final int MAX_IMAGE_SIZE_BYTES = 1024 * 1024;

        private final URL url;
        /**
         * Set by fetchImage after submitting the job and read by close; while it is still null,
         * close does nothing.
         */
        private volatile Future<?> future;
        /**
         * Completes with the decoded bitmap or with the exception from blockingDownload;
         * attachLargeIcon waits on it.
         */
        private Task<Bitmap> task;

        private ImageDownload(URL url) {
            this.url = url;
        }

        /**
         * Null for an empty or malformed url.
         */
        @Nullable
        static ImageDownload create(String imageUrl) {
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            try {
                return new ImageDownload(new URL(imageUrl));
            } catch (MalformedURLException e) {
                Logger.w("SFSDK", "Not downloading image, bad URL: " + imageUrl);
                return null;
            }
        }

        Bitmap blockingDownload() throws IOException {
            // Opening the input stream sends the request. A declared Content-Length over 1,048,576
            // bytes is rejected before the body is read, while an unknown length (-1) passes and
            // is bounded by readLimited. The stream is closed before the finally block
            // disconnects.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                if (connection.getContentLength() > MAX_IMAGE_SIZE_BYTES) {
                    throw new IOException("Content-Length exceeds max size of " + MAX_IMAGE_SIZE_BYTES);
                }
                byte[] bytes = readLimited(in);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for bytes it cannot decode, such as an HTML error
                // page, and that becomes an IOException and so a failed task.
                if (bitmap == null) {
                    throw new IOException("Failed to decode image: " + url);
                }
                return bitmap;
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Reads in 8,192-byte chunks and throws once the total passes 1,048,576 bytes, so at most
         * one chunk beyond the limit is held; a body of exactly 1,048,576 bytes is accepted.
         */
        private static byte[] readLimited(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (out.size() > MAX_IMAGE_SIZE_BYTES) {
                    throw new IOException("Image exceeds max size of " + MAX_IMAGE_SIZE_BYTES);
                }
            }
            return out.toByteArray();
        }

        @Override
        public void close() {
            // cancel(true) interrupts the download thread if the job is running; a job that has
            // already finished is unaffected.
            if (future != null) {
                future.cancel(true);
            }
        }
    }
}
