package com.pelvira.cookingclash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dranelio.game.MainActivity;
import com.dranelio.game.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;


/**
 * The program's start: runs the app under Robolectric (its Android host) with the backend
 * stand-in, launches the manifest's launcher activity, then plays the game script's part. Each
 * line of standard input is one call the game makes or one thing the host does:
 * <pre>
 * get CODE [PARAM]      MainActivity.getMsg, prints the value returned
 * post CODE [PARAM]     MainActivity.postMsg(..., true), on the UI thread
 * back                  the back key
 * link URL              opens a link, e.g. app://shortcut/report
 * push {JSON}           a pushed message: the JSON's keys are the message's extras
 * </pre>
 * Every message that reaches the game is printed as "[Game] object.method(message)".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println("[Start] failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<? extends MainActivity> controller = Host.launch();
        System.out.println("[Start] ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 3);
            String param = parts.length > 2 ? parts[2] : "";
            switch (parts[0]) {
                case "get":
                    System.out.println("[Start] " + parts[1] + " -> " + MainActivity.getMsg(parts[1], param));
                    break;
                case "post":
                    MainActivity.postMsg(parts[1], param, true);
                    break;
                case "back":
                    controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "link":
                    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
                    break;
                case "push":
                    push(new JSONObject(line.trim().substring(4).trim()));
                    break;
                default:
                    if (!line.trim().isEmpty()) {
                        System.out.println("[Start] unknown line: " + line);
                    }
            }
            Host.settle();
        }
    }

    private static void push(JSONObject message) throws Exception {
        Bundle extras = new Bundle();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extras.putString(key, message.getString(key));
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
