/*
 * Sends asynchronous HTTP requests through one OkHttpClient shared with App: a GET with parameters
 * appended to the URL, a POST with a URL-encoded form, and multipart POSTs carrying one or several
 * files. Each method prefixes the caller's path with the same fixed base API URL and passes the
 * call to enqueue. Results therefore arrive in the caller's Callback on OkHttp's threads, not on
 * the calling thread. Apart from the client, the methods share no state.
 */
package com.vallenia.utils;

import com.vallenia.App;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyOkhttp {
    /**
     * 创建OkHttpClient对象
     */
    private static OkHttpClient okHttpClient = App.getApp().getOkhttp();

    public static void getOkHttp(String url, Map<String, Object> params, Callback callback) {

        String baseUrl = "http://api.example/api/" + url;
        StringBuffer param = new StringBuffer();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each entry is appended as "&key=value" using toString, with no encoding, in the
                // map's iteration order. For example, path "user" with {id=5} gives the base URL
                // followed by "user&id=5".
                param.append("&");
                param.append(entry.getKey() + "=" + entry.getValue());
            }
        }

        String urlNameString = "";
        String newUrlName = "";
        if (param.toString() != null) {
            urlNameString = param.toString();
            newUrlName = baseUrl + urlNameString;//设置新的url
        }
        // The URL is baseUrl followed by the collected parameter text, which adds nothing when
        // there are no params.
        Request request = new Request.Builder()
                .get()
                .url(urlNameString == "" ? baseUrl : newUrlName)
                .build();
        // enqueue returns at once. Success or failure is reported only through the callback.
        okHttpClient.newCall(request).enqueue(callback);
    }

    public static void postOkhttp(String url, Map<String, Object> params, Callback callback) {
        String murl = "http://api.example/api/" + url;
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            Set<String> strings = params.keySet();
            Iterator<String> iterator = strings.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Concatenating with "" turns every value into text, so a null value is sent as
                // "null".
                formBuilder.add(key, params.get(key) + "");
            }
            //发送post请求
            RequestBody requestBody1 = formBuilder.build();

            Request request = new Request.Builder()
                    .url(murl)
                    .post(requestBody1)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            // With no params, the same POST is sent with an empty form body.
            RequestBody requestBody1 = formBuilder.build();
            Request request = new Request.Builder()
                    .url(murl)
                    .post(requestBody1)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        }
    }


    /**
     * OkHttp上传文件
     *
     * @param url       接口
     * @param params    正常参数
     * @param fileName  key 文件参数类型
     * @param imagePath 文件的地址path
     */
    public static void postFileOkhttp(String url, Map<String, String> params, String fileName, String imagePath, Callback callback) {
        // Uploads one file as a form part under the field name fileName, after any plain params.
        // The part's filename is the file's full path, and its type is always image/png, whatever
        // the file contains. The two branches differ only in whether params are added.
        String requestUrl = "http://api.example/api/" + url;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> strings = params.keySet();
            Iterator<String> iterator = strings.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addFormDataPart(key, params.get(key));
            }
            // Creating the File does not read it. OkHttp reads the contents when it writes the
            // body, so a missing file is reported through the callback.
            File file = new File(imagePath);
            builder.addFormDataPart(fileName, file.getPath(), RequestBody.create(MediaType.parse("image/png"), file));

            RequestBody multiBody = builder.build();
            Request request = new Request.Builder()
                    .post(multiBody)
                    .url(requestUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            File file = new File(imagePath);
            builder.addFormDataPart(fileName, file.getPath(), RequestBody.create(MediaType.parse("image/png"), file));

            RequestBody multiBody = builder.build();
            Request request = new Request.Builder()
                    .post(multiBody)
                    .url(requestUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        }
    }

    /**
     * Like postFileOkhttp, but takes a list of paths and adds one part per path, all under the
     * same field name. A null list adds no file parts, leaving only the params.
     */
    public static void postFileOkhttp2(String url, Map<String, String> params, String fileName, List<String> imagePath, Callback callback) {
        String requestUrl = "http://api.example/api/" + url;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            Set<String> strings = params.keySet();
            Iterator<String> iterator = strings.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addFormDataPart(key, params.get(key));
            }
            if (imagePath != null) {
                for (int i = 0; i < imagePath.size(); i++) {
                    File file = new File(imagePath.get(i));
                    // Here the filename is only the last path segment. For example,
                    // ["/a/x.png","/b/y.jpg"] with fileName "imgs" gives two parts named imgs with
                    // filenames x.png and y.jpg, both typed image/png.
                    builder.addFormDataPart(fileName, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));

                }

            }
            RequestBody multiBody = builder.build();
            Request request = new Request.Builder()
                    .post(multiBody)
                    .url(requestUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        } else {
            if (imagePath != null) {
                for (int i = 0; i < imagePath.size(); i++) {
                    File file = new File(imagePath.get(i));
                    builder.addFormDataPart(fileName, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));

                }
            }
            RequestBody multiBody = builder.build();
            Request request = new Request.Builder()
                    .post(multiBody)
                    .url(requestUrl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        }
    }
}
