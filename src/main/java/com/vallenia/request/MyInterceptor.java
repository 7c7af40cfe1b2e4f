/*
 * Adds a channel query parameter and version and token headers to each outgoing request, then
 * reads the whole response body and checks it for a 401 login code. On a 401, the token is cleared
 * both in the app object and in shared preferences. The response is returned unchanged to the
 * caller.
 */
package com.vallenia.request;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.vallenia.App;
import com.vallenia.bean.BaseSocketBean;
import com.vallenia.utils.MyLogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class MyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String channel = App.getApp().getAppChannel();

        // Concatenating with an empty string turns a null channel into the text "null" instead of
        // throwing.
        HttpUrl baseUrl = url.newBuilder()
                .addQueryParameter("channel", ""+channel)
                .build();
        request = request.newBuilder()
                .addHeader("version", ""+AppUtils.getAppVersionCode())
                .addHeader("token", ""+App.getApp().getToken())
                .url(baseUrl)
                .build();
        Response response = chain.proceed(request);

        //读取response内容，检查登录状态
        ResponseBody body = response.body();
        //获取响应字符串
        BufferedSource source = body.source();
        // Loads the entire body into the source's buffer so it can be read here.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        // The body is read from a clone of this buffer, so downstream consumers still get the
        // full, unconsumed body.
        Buffer buffer = source.buffer();

        Charset UTF8 = Charset.forName("UTF-8");

        //拿到返回的字符串
        String result = buffer.clone().readString(UTF8);

        try {
            // A body that is not JSON throws here and is swallowed by the catch below, so the
            // response is still returned.
            BaseSocketBean baseSocketBean = new Gson().fromJson(result, BaseSocketBean.class);
            if(baseSocketBean!=null){
               if(baseSocketBean.getCode()==401){
                   MyLogUtils.testLog("code=="+baseSocketBean.getCode());
                   // Clearing both copies makes later requests send an empty token header, and the
                   // empty token survives an app restart.
                   App.getApp().setToken("");
                   SPUtils.getInstance().put("token","");
               }
            }
        } catch (Exception e) {  //捕获异常， 根据“跳过并继续”的原则， 捕获异常后不再重复抛出，继续执行下去
        }

        return response;
    }
}
