package com.drarotra.webgame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class XwWebViewClient extends WebViewClient {

    public static boolean btimerhook = false;
    private Context context;
    private JSONObject jsonObject = null;

    XwWebViewClient(Context context, JSONObject jsonObject) {
        this.context = context;
        this.jsonObject = jsonObject;
    }

    private String loadStrFromAssets(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = context.getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static boolean containsGameUrl(JSONObject jsonObject, String urlToCheck) {
        try {
            JSONArray gameUrls = jsonObject.getJSONArray("gameurl");
            for (int i = 0; i < gameUrls.length(); i++) {
                if (urlToCheck.contains(gameUrls.getString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String request_url = request.getUrl().toString();
        if (btimerhook == true && "GET".equals(request.getMethod()) && containsGameUrl(jsonObject, request_url)) {
            Log.e("dgm", "http into:" + request_url);
            String responsestr = "";
            OkHttpClient client = new OkHttpClient();
            try {
                Request.Builder request_http = new Request.Builder()
                        .url(request_url)
                        .headers(Headers.of(request.getRequestHeaders()));
                String cookie = CookieManager.getInstance().getCookie(request_url);
                if (cookie != null) {
                    request_http.header("Cookie", cookie);
                }
                Response response = client.newCall(request_http.build()).execute();
                for (String setCookie : response.headers("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(request_url, setCookie);
                }
                if(response.isSuccessful()){
                    ResponseBody body = response.body();
                    responsestr = Objects.requireNonNull(body).string();
                    int index = responsestr.indexOf("</body>");
                    if (index > 0) {
                        String beginstr = responsestr.substring(0, index);
                        String addstr = loadStrFromAssets("xlspeed.js");
                        String endstr = responsestr.substring(index);
                        responsestr = beginstr + addstr + endstr;
                    } else {
                        Log.e("dgm","webspeed no head:" + request_url);
                        return super.shouldInterceptRequest(view, request);
                    }
                    return new WebResourceResponse("text/html", "utf-8",
                            new ByteArrayInputStream(responsestr.getBytes()));
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                return super.shouldInterceptRequest(view, request);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("dgm", "shouldOverrideUrlLoading:" + url);

        if (url.startsWith("openinbrowser://")) {
            return true;
        }
        if (url.startsWith("alipays://")
                || url.startsWith("alipay://")
                || url.startsWith("weixin://")
                || url.startsWith("weixins://")
                || url.startsWith("mailto:")
                || url.startsWith("tel:")) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // 打开内置浏览器
            view.loadUrl(url);
            return true;
        }

        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
