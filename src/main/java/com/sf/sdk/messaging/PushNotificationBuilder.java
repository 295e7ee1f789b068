package com.sf.sdk.messaging;

import launcher.ActivityLauncherHolder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.e_2;
import com.google.firebase.messaging.n;
import com.google.firebase.messaging.p_2;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.util.PackageUtils;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * FCM 推送构建辅助类
 */
public class PushNotificationBuilder {

    /**
     * Seeded from elapsedRealtime (truncated to int), so codes differ between process starts.
     * incrementAndGet wraps around on overflow.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger((int) SystemClock.elapsedRealtime());

    /**
     * 构建通知显示信息
     * @param notificationPayload google 发送的数据
     * @param firebasePayload firebase payload
     */
    public static SFFirebaseMessage.DisplayNotificationInfo buildDisplayInfo(Context context, p_2 notificationPayload, Map<String,String> firebasePayload) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager pm = context.getPackageManager();
        Bundle metaData = PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName());

        String channelId = notificationPayload.i;
        // The channel id must be resolved before the builder is created, because the builder takes
        // it in its constructor.
        channelId = ensureNotificationChannel(context, channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        String title = notificationPayload.a;
        if(!TextUtils.isEmpty(title)) {
            builder.e = NotificationCompat.Builder.b(title);
        }

        String body = notificationPayload.b;
        if(!TextUtils.isEmpty(body)) {
            builder.f = NotificationCompat.Builder.b(body);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.b = NotificationCompat.Builder.b(body);
            builder.e(style);
        }

        int smallIconRes = resolveSmallIcon(pm, resources, packageName,
                notificationPayload.c, metaData);
        builder.w.icon = smallIconRes;

        Uri sound = resolveSound(packageName, notificationPayload.e, resources);
        if(sound != null) {
            builder.d(sound);
        }

        builder.g = createContentIntent(context, notificationPayload, firebasePayload);

        Integer color = resolveColor(context, notificationPayload.g, metaData);
        if(color != null) {
            builder.r = color;
        }

        builder.c(16, !notificationPayload.q);
        builder.p = notificationPayload.r;
        if(notificationPayload.k != null) {
            builder.w.tickerText = NotificationCompat.Builder.b(notificationPayload.k);
        }
        if(notificationPayload.l != null) {
            builder.j = notificationPayload.l;
        }
        if(notificationPayload.m != null) {
            builder.s = notificationPayload.m;
        }
        if(notificationPayload.n != null) {
            builder.i = notificationPayload.n;
        }
        if(notificationPayload.p != null) {
            builder.k = true;
            builder.w.when = notificationPayload.p;
        }
        if(notificationPayload.v != null) {
            builder.w.vibrate = notificationPayload.v;
        }

        if(notificationPayload.o != null) {
            int argb = notificationPayload.o[0];
            int onMs = notificationPayload.o[1];
            int offMs = notificationPayload.o[2];
            Notification notification = builder.w;
            notification.ledARGB = argb;
            notification.ledOnMS = onMs;
            notification.ledOffMS = offMs;
            boolean lightsEnabled = onMs != 0 && offMs != 0 ? true : false;
            // First clears bit 0 (Notification.FLAG_SHOW_LIGHTS), then sets it again only when
            // both the on and the off durations are non-zero. The array must hold at least 3
            // entries.
            notification.flags = notification.flags & -2 | (lightsEnabled ? 1 : 0);
        }

        int defaultFlags = buildDefaultFlags(notificationPayload);
        Notification notification = builder.w;
        notification.defaults = defaultFlags;
        // Bit 4 is Notification.DEFAULT_LIGHTS, which also needs FLAG_SHOW_LIGHTS (bit 1) to be
        // set.
        if((defaultFlags & 4) != 0) {
            notification.flags |= 1;
        }

        return new SFFirebaseMessage.DisplayNotificationInfo(0, notificationPayload.f, builder);
    }

    /**
     * 解析为 SDK 对应的类
     * @param context 上下文
     * @param firebaseMessage Google 接收
     * @return SDK 对应的模型
     */
    public static SFFirebaseMessage parseRemoteMessage(Context context, RemoteMessage firebaseMessage) {
        SFFirebaseMessage sfFirebaseMessage = new SFFirebaseMessage();

        Bundle intent = firebaseMessage.b;

        // If the message has no payload object but the bundle passes ActivityLauncherHolder.r, one
        // is built from the bundle so the display path below can run.
        if(firebaseMessage.d == null && ActivityLauncherHolder.r(intent)) {
            firebaseMessage.d = new p_2(new ActivityLauncherHolder(intent));
        }

        // 根据数据解析构建 notification 数据
        p_2 notificationPayload = firebaseMessage.d;

        if(notificationPayload != null) {

            if(notificationPayload == null && ActivityLauncherHolder.r(intent)) {
                firebaseMessage.d = new p_2(new ActivityLauncherHolder(intent));
            }

            // 下载图片到本地
            String imageUrl = firebaseMessage.d.d;
            // The image download starts before the display info is built, so it runs while the
            // builder is filled in. attachLargeIcon then waits for it.
            n notificationImage = fetchImage(imageUrl != null ? Uri.parse(imageUrl) : null);

            // 构建显示的数据
            SFFirebaseMessage.DisplayNotificationInfo displayInfo = buildDisplayInfo(context, notificationPayload, firebaseMessage.getData());
            sfFirebaseMessage.setNotificationInfo(displayInfo);

            attachLargeIcon(displayInfo.notificationBuilder, notificationImage);

        }

        sfFirebaseMessage.setSenderId(intent.getString("google.c.sender.id"));
        sfFirebaseMessage.setFrom(intent.getString("from"));
        sfFirebaseMessage.setCollapseKey(intent.getString("collapse_key"));
        String messageId = intent.getString("google.message_id");
        // Falls back to the "message_id" key when "google.message_id" is absent.
        if(messageId == null) {
            messageId = intent.getString("message_id");
        }

        sfFirebaseMessage.setMessageId(messageId);
        sfFirebaseMessage.setMessageType(intent.getString("message_type"));

        // A Long or a numeric String is accepted. A missing or unparsable value leaves 0.
        long sentTime = 0;
        Object sentTimeExtra = intent.get("google.sent_time");
        if (sentTimeExtra instanceof Long) {
            sentTime = ((Long) sentTimeExtra).longValue();
        } else if (sentTimeExtra instanceof String) {
            try {
                sentTime = Long.parseLong((String) sentTimeExtra);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTimeExtra);
            }
        }

        sfFirebaseMessage.setSentTime(sentTime);

        int ttl = 0;
        Object ttlExtra = intent.get("google.ttl");
        if (ttlExtra instanceof Integer) {
            ttl = ((Integer) ttlExtra).intValue();
        } else if (ttlExtra instanceof String) {
            try {
                ttl = Integer.parseInt((String) ttlExtra);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid TTL: " + ttlExtra);
            }
        }

        sfFirebaseMessage.setTtl(ttl);

        // The initial 2 is always overwritten: "high" gives 1, "normal" gives 2, and anything
        // else, including a missing value, gives 0.
        int originalPriority = 2;
        String priorityStr = intent.getString("google.original_priority");
        if (priorityStr == null) {
            priorityStr = intent.getString("google.priority");
        }

        if ("high".equals(priorityStr)) {
            originalPriority = 1;
        } else if ("normal".equals(priorityStr)) {
            originalPriority = 2;
        } else {
            originalPriority = 0;
        }
        sfFirebaseMessage.setOriginalPriority(originalPriority);

        int priority = 0;
        priorityStr = intent.getString("google.delivered_priority");
        if(priorityStr == null) {
            // With no delivered priority and "priority_reduced" set to "1", the message counts as
            // normal (2) and returns early. The data is still copied on this path.
            if("1".equals(intent.getString("google.priority_reduced"))) {
                priority = 2;
                sfFirebaseMessage.setPriority(priority);
                sfFirebaseMessage.setData(firebaseMessage.getData());

                return sfFirebaseMessage;
            }

            priorityStr = intent.getString("google.priority");
        }

        // Unknown or missing priority strings leave 0 here as well.
        if ("high".equals(priorityStr)) {
            priority = 1;
        } else if ("normal".equals(priorityStr)) {
            priority = 2;
        }

        sfFirebaseMessage.setPriority(priority);
        sfFirebaseMessage.setData(firebaseMessage.getData());

        return sfFirebaseMessage;
    }

    @SuppressLint("VisibleForTests")
    private static String ensureNotificationChannel(Context context, String channelId) {
        // Below API 26 there are no channels, so the package name is returned as a placeholder id.
        if (Build.VERSION.SDK_INT < 26) {
            return context.getPackageName();
        } else {
            if (TextUtils.isEmpty(channelId)) {
                channelId = e_2.a(context, channelId, PackageUtils.getMetaData(context.getPackageManager(), context.getPackageName()));
            }

            if (TextUtils.isEmpty(channelId)) {
                channelId = context.getPackageName();
            }

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 创建默认的 notification channel 通道
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(com.google.android.gms.ads.internal.util.a_2.h(channelId, channelId));
            }

            return channelId;
        }
    }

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

    @SuppressLint("UseCompatLoadingForDrawables")
    @TargetApi(26)
    private static boolean isUsableIcon(Resources resources, int smallIconRes) {
        // The check only applies on API 26, where an adaptive icon is rejected. On every other
        // version any id is accepted.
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
    private static void attachLargeIcon(NotificationCompat.Builder builder, @Nullable n notificationImage) {
        if (notificationImage == null) {
            return;
        } else {
            try {
                // Blocks the calling thread for up to 5 seconds. On timeout or interrupt the
                // notification goes out without an image.
                Bitmap image = (Bitmap)Tasks.await(Preconditions.checkNotNull(notificationImage.d), 5000L, TimeUnit.MILLISECONDS);
                IconCompat largeIcon = null;
                if (image != null) {
                    largeIcon = new IconCompat(1);
                    // The large icon is the reduced bitmap, while the big picture below keeps the
                    // full-size bitmap.
                    largeIcon.b = NotificationCompat.reduceLargeIconSize(builder.a, image);
                }
                builder.h = largeIcon;
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                IconCompat bigPicture = null;
                if (image != null) {
                    bigPicture = new IconCompat(1);
                    bigPicture.b = image;
                }
                bigPictureStyle.b = bigPicture;
                bigPictureStyle.c = null;
                bigPictureStyle.d = true;
                builder.e(bigPictureStyle);
            } catch (ExecutionException e) {
                Logger.w("SFSDK","Failed to download image: " + e.getCause());
            } catch (InterruptedException e) {
                Logger.w("SFSDK","Interrupted while downloading image, showing notification without it");
                notificationImage.close();
                // Restores the interrupt flag that was cleared when the InterruptedException was
                // thrown.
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
    private static PendingIntent createContentIntent(Context context, p_2 notificationPayload, Map<String,String> firebasePayload) {
        Intent intent = createLaunchIntent(context.getPackageName(), context.getPackageManager(), notificationPayload);
        if (intent == null) {
            return null;
        } else {
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
            intent.addFlags(67108864);
            if(firebasePayload != null && !firebasePayload.isEmpty()) {
                Bundle bundle = new Bundle();
                // Every data entry is copied into the intent extras as a String, so the launched
                // activity can read the message data.
                for(Map.Entry<String, String> entry : firebasePayload.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                intent.putExtras(bundle);
            }

            // A fresh request code per notification stops the system from matching and reusing an
            // earlier PendingIntent that has the same intent.
            PendingIntent pi = PendingIntent.getActivity(context, nextRequestCode(), intent, withImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
            return pi;
        }
    }

    private static int withImmutableFlag(int flags) {
        // 67108864 is PendingIntent.FLAG_IMMUTABLE, which must be given for activity
        // PendingIntents on API 31 and above.
        return flags | 67108864;
    }

    /**
     * 生成一个不重复（序列地址）的 requestCode
     * @return requestCode
     */
    private static int nextRequestCode() {
        return requestCodeCounter.incrementAndGet();
    }

    /**
     * 开始在后台下载远程图片
     */
    private static n fetchImage(Uri url) {
        // A null result means there is nothing to fetch, and then no thread is started. Each image
        // gets its own single-thread executor.
        n notificationImage = n.e(url == null ? null : url.toString());
        if (notificationImage != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            TaskCompletionSource fetchBitmapTask = new TaskCompletionSource<>();
            notificationImage.c = executor.submit(new com.facebook.appevents.codeless.a_2(5, notificationImage, fetchBitmapTask));
            notificationImage.d = fetchBitmapTask.getTask();
        }

        return notificationImage;
    }

    /**
     * 创建启动打开 intent
     */
    private static Intent createLaunchIntent(String packageName, PackageManager pm, p_2 notificationPayload) {
        // Order: the explicit click action, then a VIEW intent for the link, then the app's launch
        // intent. May return null, in which case the notification has no content intent.
        Intent intent;
        String clickAction = notificationPayload.h;
        if (!TextUtils.isEmpty(clickAction)) {
            intent = new Intent(clickAction);
            // Pinning the package means the intent only resolves to activities in this app.
            intent.setPackage(packageName);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(268435456);
            return intent;
        } else {
            Uri link = notificationPayload.j;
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

    /**
     * The bits 1, 2 and 4 are Notification.DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS.
     */
    private static int buildDefaultFlags(p_2 notificationPayload) {
        int flags = 0;
        if(notificationPayload.s) {
            flags |= 1;
        }

        if(notificationPayload.t) {
            flags |= 2;
        }

        if(notificationPayload.u) {
            flags |= 4;
        }
        return flags;
    }
}
