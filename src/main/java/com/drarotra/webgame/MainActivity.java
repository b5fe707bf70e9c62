package com.drarotra.webgame;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String url = "";
    private String gameid = "";
    private String agentid = "";
    private WebView myWebView;
    private XwWebViewClient xwWebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        JSONObject jsonObject = null;
        try {
            jsonObject = JsonReader.readJsonFromRawResource(this, R.raw.xlwebgameurl);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonChecker.checkUrlExistence(this);
        xwWebViewClient = new XwWebViewClient(this, jsonObject);

        try {
            JSONObject gameConfig = JsonReader.readJsonFromRawResource(this, R.raw.drarotra);
            url = gameConfig.getString("gameurl");
            gameid = gameConfig.getString("gameid");
            agentid = gameConfig.getString("agentid");
            Log.d("dgm", "drarotra.json url: " + url);
            Log.d("dgm", "drarotra.json gameid: " + gameid);
            Log.d("dgm", "drarotra.json agentid: " + agentid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkTask networkTask = new NetworkTask();
        networkTask.execute();

        myWebView = findViewById(R.id.webView);
        myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        myWebView.getSettings().setUserAgentString("User-Agent:Android");//设置User-Agent
        myWebView.getSettings().setJavaScriptEnabled(true);//设置启用js
        myWebView.getSettings().setDomStorageEnabled(true);//启用对DOM storage API的支持(解决web不能存储localStorage的问题)
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置JS可以直接打开新窗口
        myWebView.getSettings().setDatabaseEnabled(true);//启用数据库存储API
        myWebView.getSettings().setSavePassword(true);//设置WebView是否保存密码
        myWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        myWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        myWebView.setWebViewClient(xwWebViewClient);
        myWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        myWebView.getSettings().setAllowFileAccess(true);//启用或禁止WebView访问文件数据
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setAppCacheEnabled(true);//开启application Cache功能
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        myWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
        }
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    private class NetworkTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // 执行耗时的网络请求操作
            String urlStr = "https://api.example/game/speed?app_id=" + gameid + "&agent_id="+ agentid + "&format=json";
            OkHttpClient client = new OkHttpClient();
            try {
                Request request = new Request.Builder()
                        .url(urlStr)
                        .build();
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()){
                    ResponseBody body = response.body();
                    return Objects.requireNonNull(body).string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != "") {
                // 网络请求完成后，返回主线程执行更新UI或其他操作
                Log.d("dgm", "url result : " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    boolean status = data.getBoolean("speed_status"); // 注意使用的是getBoolean

                    if (status) {
                        XwWebViewClient.btimerhook = true;
                    }
                } catch (JSONException e) {
                    // 忽略JSON解析错误
                }
            }

            myWebView.loadUrl(url);
        }
    }

}
