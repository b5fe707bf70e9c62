package utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http extends Thread{

    public static final String CHARSET = "UTF-8";
    private String url;
    private String param;
    private IHttp iHttp;
    private Handler handler=new Handler();
    private static boolean POST=true;

    public interface IHttp {
        void onHttp(String data);
    }

    public Http(String url, String param, IHttp iHttp) {
        this.url=url;
        this.param=param;
        this.iHttp=iHttp;
        start();
    }

    protected HttpURLConnection createConnection(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    protected BufferedReader inputBuffer(InputStream input) throws Exception {
        return new BufferedReader(new InputStreamReader(input, CHARSET));
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            String url = this.url;
            if (!POST && param!=null) url+="?"+param;
            URL open = new URL(url);
            connection = createConnection(open);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod(POST?"POST":"GET");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            PrintWriter print = new PrintWriter(connection.getOutputStream());
            if (POST && param!=null) {
                print.print(new String(param.getBytes(),CHARSET));
            }
            print.flush();
            print.close();
            InputStream input;
            try {
                input = connection.getInputStream();
            } catch (IOException e) {
                input = connection.getErrorStream();
            }
            final BufferedReader reader = inputBuffer(input);
            String data = "";
            String line;
            while ((line = reader.readLine()) != null) {
                data += line;
            }
            result(data);
            reader.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            result("{}");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void result(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                iHttp.onHttp(result);
            }
        });
    }

}
