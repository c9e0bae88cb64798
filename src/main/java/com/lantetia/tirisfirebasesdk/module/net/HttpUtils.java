/*
 * Runs HTTP GET and POST requests off the UI thread through one lazily created shared instance,
 * and reports each outcome to a ResponseCall on the main thread. Each send method builds an
 * AsyncTask whose background step opens an HttpURLConnection and reads a 200 body into one string.
 * Any other status or any exception goes to the listener's error through a main-looper Handler.
 * onPostExecute then hands the string, which may be null, to process. process deserializes it with
 * Gson into the type argument that the listener's class declares for its interface, and routes a
 * BaseBean by its code.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    /**
     * Holds the single instance; it stays null until getInstances first runs.
     */
    static HttpUtils httpUtils = null;

    public static HttpUtils getInstances() {
        // The second null check inside the lock means that two threads racing on the first call
        // still create only one instance.
        if (httpUtils == null) synchronized (HttpUtils.class) {
            if (httpUtils == null) httpUtils = new HttpUtils();
        }
        return httpUtils;

    }


    /**
     * Private, so instances come only from getInstances.
     */
    private HttpUtils() {

    }


    /**
     * The body argument is passed to the task but the GET request never uses it; only params[0],
     * the URL, is read.
     */
    public HttpUtils sendGet(String uri, String body, ResponseCall responseCall) {
        // params arrive in the order given to execute below: params[0] is the URL and params[1] is
        // the body.
        AsyncTask asyncTask = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                HttpURLConnection urlcon = null;
                InputStream in = null;
                String uri = params[0].toString();
                try {
                    // A malformed URL throws here and ends up in the catch below with code 8888.
                    URL url = new URL(params[0].toString());
                    urlcon = (HttpURLConnection) url.openConnection();
                    urlcon.setRequestMethod("GET");
                    urlcon.setDoOutput(false);
                    urlcon.setDoInput(true);
                    urlcon.setUseCaches(false);
                    urlcon.setRequestProperty("accept", "*/*");
                    urlcon.setRequestProperty("Connection", "Keep-Alive");
                    urlcon.setRequestProperty("Charset", "UTF-8");
                    urlcon.setRequestProperty("BrokerID", URLEncoder.encode("MFTST0", "utf-8"));
                    urlcon.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlcon.setRequestProperty("accept", "application/json");
                    urlcon.connect();
                    // getResponseCode waits for the response status, and only 200 counts as
                    // success; for example, 201 or 204 takes the error branch.
                    if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = urlcon.getInputStream();
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuffer bs = new StringBuffer();
                        String line = null;
                        // readLine drops line terminators, so a body that spans several lines is
                        // joined into one string with no newlines.
                        while ((line = buffer.readLine()) != null) {
                            bs.append(line);
                        }
                        result = bs.toString();
                        GCLogger.debug("[请求成功][地址：" + uri + "][Response：" + result + "]");
                    } else {
                        // error is posted to the UI thread, and onPostExecute later calls process
                        // with null, which dispatches nothing.
                        postError(responseCall, urlcon.getResponseCode(), urlcon.getResponseCode() + "" + urlcon.getResponseMessage());
                        GCLogger.debug("[请求异常][地址：" + uri + "][ResponseCode：" + urlcon.getResponseCode() + "][ResponseMessage：" + urlcon.getResponseMessage() + "]");
                    }

                } catch (Exception e) {
                    // Every exception here, including an I/O or URL failure, is reported with code
                    // 8888, and its message may be null.
                    postError(responseCall, 8888, e.getMessage());
                    GCLogger.debug("[请求异常][地址：" + uri + "][错误信息：" + e.getMessage() + "]");
                } finally {

                    try {
                        if (null != in) in.close();
                    } catch (Exception e) {
                        postError(responseCall, 8888, e.getMessage());
                        GCLogger.debug("[关闭流异常][错误信息：" + e.getMessage() + "]");
                    }
                }

                // Stays null unless a 200 body was read.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so process and the listener's call or
                // error also run there.
                process(result, responseCall);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        };

        // Returns before the request completes; the result arrives only through responseCall.
        asyncTask.execute(uri, body);
        return this;
    }


    /**
     * Sends body as the raw request entity, returns at once, and reports through responseCall on
     * the main thread, as sendGet does.
     */
    public HttpUtils sendPost(String uri, String body, ResponseCall responseCall) {
        AsyncTask asyncTask = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                HttpURLConnection urlcon = null;
                InputStream in = null;
                String uri = params[0].toString();
                // Throws NullPointerException outside the try when body is null, which crashes
                // the task before any request.
                String con = params[1].toString();
                GCLogger.debug("[地址：" + uri + "][request：" + con + "]");
                try {
                    URL url = new URL(params[0].toString());
                    urlcon = (HttpURLConnection) url.openConnection();
                    urlcon.setRequestMethod("POST");
                    urlcon.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    urlcon.setRequestProperty("Connection", "Keep-Alive");
                    urlcon.setRequestProperty("Charset", "UTF-8");
                    // The length is computed from the same getBytes result that is written below,
                    // so the header matches the number of bytes sent.
                    urlcon.setRequestProperty("Content-Length", String.valueOf(con.getBytes().length));
                    urlcon.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlcon.setRequestProperty("accept", "application/json");
                    urlcon.setDoOutput(true);
                    urlcon.setDoInput(true);
                    urlcon.connect();
                    // The body must be written before getResponseCode is read, because reading the
                    // status sends the request.
                    DataOutputStream out = new DataOutputStream(urlcon.getOutputStream());
                    out.write(con.getBytes());
                    out.close();
                    out.flush();
                    // As in sendGet, any status other than 200 goes to error with the status code,
                    // and result stays null.
                    if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = urlcon.getInputStream();
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuffer bs = new StringBuffer();
                        String line = null;
                        while ((line = buffer.readLine()) != null) {
                            bs.append(line);
                        }
                        result = bs.toString();
                        GCLogger.debug("[请求成功][地址：" + uri + "][Response：" + result + "]");
                    } else {
                        postError(responseCall, urlcon.getResponseCode(), urlcon.getResponseCode() + "" + urlcon.getResponseMessage());
                        GCLogger.debug("[请求异常][地址：" + uri + "][ResponseCode：" + urlcon.getResponseCode() + "][ResponseMessage：" + urlcon.getResponseMessage() + "]");
                    }

                } catch (Exception e) {
                    postError(responseCall, 8888, e.getMessage());
                    GCLogger.debug("[请求异常][地址：" + uri + "][错误信息：" + e.getMessage() + "]");
                } finally {
                    try {
                        if (null != in) in.close();
                    } catch (Exception e) {
                        postError(responseCall, 8888, e.getMessage());
                        GCLogger.debug("[关闭流异常][错误信息：" + e.getMessage() + "]");
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                process(result, responseCall);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        };

        asyncTask.execute(uri, body);

        return this;
    }


    // Parses the response into the listener's generic type and dispatches on its code
    private <T> void process(String content, ResponseCall<T> processResponseListener) {
        // StringConverter is registered for String, so every String field of the parsed bean goes
        // through it.
        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(String.class, new StringConverter())
                    .create();
            // For an anonymous new ResponseCall<LoginBean>(){}, this yields
            // ResponseCall<LoginBean>, and LoginBean becomes the Gson target. A listener whose
            // interface is raw makes the cast below throw ClassCastException, which is reported as
            // 8888.
            Type ty[] = processResponseListener.getClass().getGenericInterfaces();
            for (Type t : ty) {
                for (Type t2 : ((ParameterizedType) t).getActualTypeArguments()) {
                    // Gson returns null for null content, so a failed request reaches no listener
                    // method from here.
                    T response = gson.fromJson(content, t2);
                    // A response that is not a BaseBean is parsed but never passed to the
                    // listener.
                    if (response instanceof BaseBean) {
                        BaseBean baseBean = (BaseBean) response;
                        // Code 0 means success; any other code, for example 401, goes to error
                        // with the bean's msg.
                        switch (baseBean.getCode()) {
                            case 0:
                                processResponseListener.call(response);
                                break;
                            default:
                                processResponseListener.error(baseBean.getCode(), baseBean.getMsg());
                                break;
                        }
                    }
                    // Returns after the first type argument of the first interface, so no other
                    // argument is tried.
                    return;


                }
            }

        } catch (Exception e) {
            GCLogger.debug("异常" + e.getMessage());
            e.printStackTrace();
            // Malformed JSON also lands here and reaches the listener as error 8888.
            processResponseListener.error(8888, e.getMessage());
        }
    }

    // Errors found on the background thread reach the listener on the UI thread, as results do
    private void postError(final ResponseCall responseCall, final int code, final String message) {
        // Posting to the main looper works from any thread, including the AsyncTask's background
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                responseCall.error(code, message);
            }
        });
    }


}
