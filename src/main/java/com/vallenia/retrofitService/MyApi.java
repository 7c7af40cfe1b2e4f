/*
 * Declares the backend endpoints as a Retrofit interface. Each method maps to one HTTP call whose
 * reply body is converted into the declared type and delivered through an RxJava Observable, so
 * nothing is sent until the Observable is subscribed. Relative paths resolve against BASE_URL,
 * while methods with an absolute URL in the annotation or a @Url argument reach other hosts.
 * @FormUrlEncoded methods send their @Field arguments as a form body and @GET methods send @Query
 * arguments in the URL; both leave out any argument passed as null. Instances come from ApiManage.
 */
package com.vallenia.retrofitService;

import com.vallenia.bean.BannerBean;
import com.vallenia.bean.BaseSocketBean;
import com.vallenia.bean.BuyPackBean;
import com.vallenia.bean.CheckFileResultBean;
import com.vallenia.bean.ConfigBean;
import com.vallenia.bean.DownFileInForBean;
import com.vallenia.bean.FileCountBean;
import com.vallenia.bean.FilesListBean;
import com.vallenia.bean.IconListBean;
import com.vallenia.bean.LoginBean;
import com.vallenia.bean.MyBean;
import com.vallenia.bean.OrderListBean;
import com.vallenia.bean.PackageListBean;
import com.vallenia.bean.ServiceAddressBean;
import com.vallenia.bean.SinglePackageBean;
import com.vallenia.bean.TagTitleBean;
import com.vallenia.bean.UpDataBean;
import com.vallenia.bean.UpFileBean;
import com.vallenia.bean.UpFilesBean;
import com.vallenia.bean.UpFilesOCRBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 *路由接口
 */
public interface MyApi {
    /**
     * Ends with a slash, so relative paths such as "wxapp/index/upload" are appended after "api/"
     * instead of replacing its last segment. ApiManage passes it to every service it builds.
     */
    public static final String BASE_URL = "http://wxapp.example/api/";

    //登录
    @FormUrlEncoded
    @POST("user/mobilelogin")
    Observable<LoginBean> getLoginInfor(
            @Field("mobile") String mobile,
            @Field("captcha") String captcha,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name
    );

    //微信登陆
    @FormUrlEncoded
    @POST("user/third")
    Observable<LoginBean> getWxLoginInfor(
            @Field("code") String code,
            @Field("platform") String platform,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name

    );

    /**
     * Unlike most paths here, this one has no "wxapp/" prefix, so it resolves directly under the
     * api/ segment of BASE_URL. The reply is read only as the generic BaseSocketBean.
     */
    @FormUrlEncoded
    @POST("ac/tackpart")
    Observable<BaseSocketBean> tackPart(
            @Field("scene_type") String scene_type,
            @Field("client_type") String client_type
    );

    //获取验证码
    @FormUrlEncoded
    @POST("wxapp/index/sendsms")
    Observable<BaseSocketBean> getCode(
            @Field("mobile") String mobile,
            @Field("type") String type
    );
    //绑定手机号
    @FormUrlEncoded
    @POST("wxapp/user/bind")
    Observable<BaseSocketBean> bindPhone(
            @Field("mobile") String mobile,
            @Field("code") String code
    );

    //获取版本号
    @GET("wxapp/index/version")
    Observable<UpDataBean> checkVersion(
            @Query("channel") String channel,
            @Query("vest_package_name") String vest_package_name
    );

    //获取服务器
    @GET("wxapp/index/getserver")
    Observable<ServiceAddressBean> getServiceAddress(

    );

    //获取app配置
    @GET("wxapp/index/config")
    Observable<ConfigBean> getConfig(
            @Query("client_type") String client_type
    );

    //bannner图
    @GET("wxapp/index/banner")
    Observable<BannerBean> getBanner(
            @Query("type") String type
    );

    //获取类型icon图
    @FormUrlEncoded
    @POST("wxapp/index/funcgroup")
    Observable<IconListBean> getMenuList(
            @Field("group_id") String group_id,
            @Field("flag") String flag
    );

    //创建文件记录
    @FormUrlEncoded
    @POST("wxapp/document/create")
    Observable<BaseSocketBean> createFileRecord(
            @Field("file_key") String file_key,
            @Field("file_name") String file_name,
            @Field("server") String server,
            @Field("handle_type") String handle_type,
            @Field("file_size") String file_size,
            @Field("channel") String channel,
            @Field("uuid") String uuid,
            @Field("device_model") String device_model,
            @Field("vest_package_name") String vest_package_name,
            @Field("token") String token
    );

    /**
     * Sends token, file_key and status as form fields. Like createFileRecord it targets the
     * wxapp/document paths, and it returns only BaseSocketBean.
     */
    @FormUrlEncoded
    @POST("wxapp/document/update")
    Observable<BaseSocketBean> upFileRecord(
            @Field("token") String token,
            @Field("file_key") String file_key,
            @Field("status") String status
    );

    //处理结果

    @GET
    Observable<CheckFileResultBean> checkJieGuo(
            @Url String url,
            @Query("file_key") String file_key,
            @Query("handle_type") String handle_type
    );

    @GET
    Observable<BaseSocketBean> modifyFileName(
            @Url String url,
            @Query("file_key") String file_key,
            @Query("filename") String filename
    );
    //删除文件
    @FormUrlEncoded
    @POST("wxapp/document/delete")
    Observable<BaseSocketBean> delFileKey(
            @Field("file_key") String file_key
    );

    //设置已读标记
    @FormUrlEncoded
    @POST("wxapp/document/setread")
    Observable<BaseSocketBean> setRead(
            @Field("file_key") String file_key
    );


    //新增功能icon
    @FormUrlEncoded
    @POST("wxapp/index/func")
    Observable<IconListBean> getOpenList(
            @Field("group") String group,
            @Field("flag") String flag,
            @Field("app_flag") String app_flag,
            @Field("client_type") String client_type
    );

    //活跃索引
    @FormUrlEncoded
    @POST("wxapp/index/actionlog")
    Observable<BaseSocketBean> actionlog(
            @Field("channel") String channel,
            @Field("page") String page
    );
    //文件数量
    @FormUrlEncoded
    @POST("wxapp/document/getcount")
    Observable<FileCountBean> getCount(
            @Field("uuid") String uuid,
            @Field("only_unsync") String only_unsync,
            @Field("only_free") String only_free,
            @Field("time_quick_select") String time_quick_select,
            @Field("only_effective") String only_effective
    );

    /**
     * Posts to the same wxapp/document/info path as getDownFile below, but reads the reply only as
     * BaseSocketBean, while getDownFile reads it as DownFileInForBean.
     */
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<BaseSocketBean> fileDetails(
            @Field("file_key") String file_key
    );

    /**
     * Posts file_key and the new file_name to wxapp/document/rename and reads the reply as
     * DownFileInForBean, the same type getDownFile uses.
     */
    @FormUrlEncoded
    @POST("wxapp/document/rename")
    Observable<DownFileInForBean> reName(
            @Field("file_key") String file_key,
            @Field("file_name") String file_name
    );
    /**
     * The paging, sorting and filter values are Strings, so a null one is left out of the form.
     * isread is a primitive int and is always sent; for example, 0 becomes the field isread=0.
     */
    @FormUrlEncoded
    @POST("wxapp/document")
    Observable<FilesListBean> getFileList(
            @Field("keyword") String keyword,
            @Field("page") String page,
            @Field("pagesize") String pagesize,
            @Field("orderby") String orderby,
            @Field("orderway") String orderway,
            @Field("file_type") String file_type,
            @Field("isread") int isread ,
            @Field("token") String token
    );

    /**
     * The absolute URL in the annotation replaces BASE_URL for this call. The sent names come from
     * the annotations: file_key goes out as fileId, file_name as userId and file_size as sign, the
     * same mapping getDownOCRFile uses.
     */
    @GET("http://pdfapi.example/api/File/Check")
    Observable<UpFilesOCRBean> checkJieGuoOcr(
            @Query("fileId") String file_key,
            @Query("userId") String file_name,
            @Query("sign") String file_size
    );

    //删除文件
    @FormUrlEncoded
    @POST("wxapp/document/delete")
    Observable<BaseSocketBean> delFile(
            @Field("id") String file_key
    );
    //下载文件
    @FormUrlEncoded
    @POST("wxapp/document/info")
    Observable<DownFileInForBean> getDownFile(
            @Field("file_key") String file_key
    );

    /**
     * Returns the raw ResponseBody rather than a bean, so no converter parses the download and the
     * caller reads and closes the stream itself.
     */
    @GET("http://pdfapi.example/api/File/Download")
    Observable<ResponseBody> getDownOCRFile(
            @Query("fileId") String file_key,
            @Query("userId") String file_name,
            @Query("sign") String file_size
    );

    //订单列表
    @FormUrlEncoded
    @POST("wxapp/order")
    Observable<OrderListBean> getOrderList(
            @Field("page") String page,
            @Field("pagesize") String pagesize
    );

    //单个套餐
    @FormUrlEncoded
    @POST("wxapp/index/package_single")
    Observable<SinglePackageBean> getSinglePackage(
            @Field("token") String token,
            @Field("vest_package_name") String vest_package_name
    );

    //套餐列表
    @FormUrlEncoded
    @POST("wxapp/index/package")
    Observable<PackageListBean> getPackageList(
            @Field("token") String token,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name
    );


    //上传文件
    @Multipart
    @POST("wxapp/index/upload")
    Observable<UpFileBean> upFile(@Part  MultipartBody.Part file);

    //上传文件2
    @POST()
    Observable<UpFilesBean> upFile2(@Body RequestBody body, @Url String urlStr, @Header("Referer") String referer);
    //上传文件3
    @POST("http://pdfapi.example/api/File/Upload")
    Observable<UpFilesOCRBean> upFile3(@Body RequestBody body);
    //载入启动页面图片
    @GET("wxapp/index/startup")
    Observable<BannerBean> getStartImage(

    );
    //我的详情接口
    @FormUrlEncoded
    @POST("wxapp/my")
    Observable<MyBean> getMy(
            @Field("token") String token
    );
    //帮助分类
    @GET("wxapp/help/category")
    Observable<TagTitleBean> getTagTitle(

    );

    //根据分类id获取列表
    @GET("wxapp/help/lists")
    Observable<TagTitleBean> getTagList(
            @Query("cid") String cid
    );


    /**
     * Sends content, contact, images, type, device model and token as form fields to
     * wxapp/user/feedback; images is a single String field.
     */
    @FormUrlEncoded
    @POST("wxapp/user/feedback")
    Observable<BaseSocketBean> feedback(
            @Field("content") String content,
            @Field("contact") String contact,
            @Field("images") String images,
            @Field("type") String type,
            @Field("device_model") String device_model,//手机型号
            @Field("token") String token
    );

    //同步退出
    @FormUrlEncoded
    @POST("wxapp/document/syncunlogin")
    Observable<BaseSocketBean> syncunLogin(
            @Field("uuid") String uuid
    );



    /**
     * Posts the token and a remark to wxapp/user/logoff, with the token passed by the caller as a
     * form field.
     */
    @FormUrlEncoded
    @POST("wxapp/user/logoff")
    Observable<BaseSocketBean> logOff(
            @Field("token") String token,
            @Field("remark") String remark
    );

    /**
     * The absolute annotation URL sends this form to an external host instead of BASE_URL. All
     * seven values, including conv_time and signature, are passed in by the caller as Strings.
     */
    @FormUrlEncoded
    @POST("http://ad.oceanengine.com/track/activate/")
    Observable<BaseSocketBean> upTouTiao(
            @Field("callback") String callback,
            @Field("muid") String muid,
            @Field("os") String os,
            @Field("source") String source,
            @Field("conv_time") String conv_time,
            @Field("event_type") String event_type,
            @Field("signature") String signature

    );

    /**
     * Creates an order from package_id and num plus paytype, channel, package name, device model
     * and token, and reads the reply as BuyPackBean. num is a String, so a count such as 2 is sent
     * as the text "2".
     */
    @FormUrlEncoded
    @POST("wxapp/order/create")
    Observable<BuyPackBean> buyPack(
            @Field("package_id") String package_id,
            @Field("num") String num,
            @Field("paytype") String paytype,
            @Field("channel") String channel,
            @Field("vest_package_name") String vest_package_name,
            @Field("device_model") String device_model,
            @Field("token") String token
    );

    /**
     * Posts version, phone model, the request data and the error data as four form fields to
     * wxapp/index/errorreport; any null value is left out of the form.
     */
    @FormUrlEncoded
    @POST("wxapp/index/errorreport")
    Observable<BaseSocketBean> upErrorLog(             //报错上传
            @Field("version") String version,
            @Field("phone_model") String phone_model,
            @Field("request_data") String request_data,
            @Field("error_data") String error_data

    );


}
