package com.drarotra.webgame;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonChecker {
    public static boolean isUrlExists(JSONObject jsonObject, String url) throws JSONException {
        JSONArray gameUrls = jsonObject.getJSONArray("gameurl");
        for (int i = 0; i < gameUrls.length(); i++) {
            if (gameUrls.getString(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    public static void checkUrlExistence(Context context) {
        try {
            JSONObject jsonObject = JsonReader.readJsonFromRawResource(context, R.raw.xlwebgameurl);
            String urlToCheck = "https://app.example/login.php";
            boolean exists = isUrlExists(jsonObject, urlToCheck);
            Log.d("UrlCheck", "URL存在性: " + exists);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e("UrlCheck", "JSON解析错误: " + e.getMessage());
        }
    }
}
