package com.drarotra.webgame;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
    public static JSONObject readJsonFromRawResource(Context context, int resourceId)
            throws IOException, JSONException {
        Resources res = context.getResources();
        InputStream inputStream = null;
        try {
            inputStream = res.openRawResource(resourceId);
            // 读取InputStream
            String jsonString = convertStreamToString(inputStream);
            return new JSONObject(jsonString);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        int length;
        while ((length = is.read(buffer)) != -1) {
            baos.write(buffer, 0, length);
        }
        return baos.toString("UTF-8");
    }
}
