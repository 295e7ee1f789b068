/*
 * Stores a string as Base64 text in a file under the app's external files directory, creating the
 * directory on demand, and reads it back decoded; saving empty text deletes the file instead.
 */
package com.sf.sdk.payment;

import android.text.TextUtils;

import com.sf.sdk.app.ApplicationHolder;
import com.sf.sdk.util.Base64Codec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileStorage {

    public static void save(String dir, String fileName, String text) {
        File file = getFile(dir, fileName);
        if (TextUtils.isEmpty(text)) {
            if (file.exists()) file.delete();

            return;
        }

        try {
            String encode = Base64Codec.encodeString(text);
            // FileWriter without the append flag truncates, so each save replaces the previous
            // contents.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(encode, 0, encode.length());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String read(String dir, String fileName) {
        File file = getFile(dir, fileName);
        // A missing path or a directory gives null, as does an IOException below.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        try {
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            // readLine drops line breaks, so the lines are joined with nothing between them before
            // decoding.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            return Base64Codec.decodeString(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static File getFile(String dir, String fileName) {
        File file = ApplicationHolder.getApplication().getExternalFilesDir(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(file, fileName);
    }

}
