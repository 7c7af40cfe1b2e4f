/*
 * Static helpers for the app. They cover file names, sizes and unique paths, unzipping and reading
 * images from a zip, and turning content URIs into local files or paths. There are also screen,
 * keyboard and compound-drawable helpers, device, channel, network and installed-app checks, and
 * toast, clipboard and date utilities. Several take their Context from App.getApp(), which must
 * exist before they are called.
 */
package com.vallenia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SDCardUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vallenia.App;
import com.vallenia.BuildConfig;
import com.vallenia.manager.FilesImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MyUtils {

    //文件后缀名（不带点）；没有后缀时返回整个名字
    public static String getFileType(String fileName) {
        if (fileName == null) return "";
        // Example: "a.tar.gz" gives "gz". Without a dot, lastIndexOf returns -1, so the substring
        // starts at 0.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    //文件大小格式化
    public static String FormetFileSize(long size) {
        // Each unit is 1024 times the one before. Example: 1536 gives 1536 / 1024 = 1.5, shown as
        // "1.50KB", and 500 gives "500.00B".
        if (size <= 0) return "0B";
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) return df.format((double) size) + "B";
        if (size < 1048576) return df.format(size / 1024d) + "KB";
        if (size < 1073741824) return df.format(size / 1048576d) + "MB";
        return df.format(size / 1073741824d) + "GB";
    }

    public static long getFileSize(File file) {
        // Null or missing files count as size 0.
        return file != null && file.exists() ? file.length() : 0;
    }

    //相册目录
    public static String getSaveImagePath() {
        // The result of mkdirs is not checked. The returned path ends with "/", ready for a file
        // name to be appended.
        File dir = new File(SDCardUtils.getSDCardPathByEnvironment() + "/DCIM/Camera/");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    //同名文件存在时生成 name(1).ext 这样的新路径
    public static String getNewPath(String dir, String name) {
        // Example: if "a.pdf" and "a(1).pdf" exist, the result is "a(2).pdf". A name without a dot
        // gets "(1)" at its end.
        int dot = name.lastIndexOf(".");
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file.getPath();
    }

    //解压（7.0以上，支持GBK文件名）
    public static void unZipFiles(File zip, String outDir) throws IOException {
        // Entry names are decoded as GBK instead of the default UTF-8.
        unZip(new ZipFile(zip, Charset.forName("GBK")), outDir);
    }

    //解压（7.0以下）
    public static void upZipFile(File zip, String outDir) {
        // Failures are only logged, so the caller cannot tell whether extraction finished.
        try {
            unZip(new ZipFile(zip), outDir);
        } catch (IOException e) {
            MyLogUtils.testLog("解压失败:" + e);
        }
    }

    /**
     * Takes ownership of zipFile and closes it in the finally block, even when an entry fails.
     */
    private static void unZip(ZipFile zipFile, String outDir) throws IOException {
        File root = new File(outDir);
        try {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName());
                // An entry whose canonical path does not start with the output directory's
                // canonical path, such as one named "../x", is skipped.
                if (!out.getCanonicalPath().startsWith(root.getCanonicalPath())) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file without its
                // directory entry.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copyStream(in, os);
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    //直接读取压缩包内的图片
    public static List<Bitmap> readGuidePic(String zipPath) throws IOException {
        // Every non-directory entry is decoded in archive order, entries BitmapFactory cannot
        // decode are skipped, and all bitmaps are held in memory at once.
        List<Bitmap> list = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) continue;
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) list.add(bitmap);
                }
            }
        }
        return list;
    }

    //用其他应用打开文件
    public static void openFile(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider is declared with
        // this authority and covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FilesImageManager.getInstance().getType(file.getName()));
        // The read grant lets the receiving app open the content URI. NEW_TASK is needed when the
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyToastUtils.showToast("没有可以打开该文件的应用!");
        }
    }

    //复制到剪贴板
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) App.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        MyToastUtils.showToast("复制成功!");
    }

    //外部应用传入的文件：Android 10 以上复制到本应用目录
    public static File uriToFileApiQ(Context context, Uri uri) {
        // file: URIs are used directly; any other URI is copied into the external cache folder.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return new File(uri.getPath());
        ContentResolver resolver = context.getContentResolver();
        // The current time in milliseconds is the fallback name when the provider gives no display
        // name.
        String name = String.valueOf(System.currentTimeMillis());
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // getName() keeps only the last path element of the display name.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = new File(cursor.getString(0)).getName();
        } catch (Exception e) {
            MyLogUtils.testLog("uri name:" + e);
        }
        // A cached file with the same name is overwritten. null is returned when opening or
        // copying fails.
        File file = new File(context.getExternalCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
            return file;
        } catch (Exception e) {
            MyLogUtils.testLog("uri copy:" + e);
            return null;
        }
    }

    public static String getFilePathFromURI(Context context, Uri uri) {
        File file = uriToFileApiQ(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        // Tries the file: path first, then the media DATA column, and last copies the content
        // through getFilePathFromURI.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            MyLogUtils.testLog("uri path:" + e);
        }
        return getFilePathFromURI(context, uri);
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getApp());
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the resource is missing, and then the height is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    //是否有虚拟导航栏
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    //屏幕比例异常（平板、折叠屏等接近方形的屏幕）不做沉浸式适配
    public static boolean isPhoneScreenException() {
        DisplayMetrics dm = App.getApp().getResources().getDisplayMetrics();
        // Longer side divided by shorter side; Math.max(1, ...) avoids dividing by zero. Example:
        // 1080x2340 gives about 2.17, which is normal, while 1800x2000 gives about 1.11, which is
        // below 1.5.
        float ratio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));
        return ratio < 1.5f;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setTextDrawable(TextView view, Drawable left, Drawable right) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
    }

    //在 App.DrawableTop/Bottom/Left/Right 的位置设置图片
    public static void modifyViewDrawable(TextView view, Drawable drawable, int position) {
        // getCompoundDrawables returns left, top, right, bottom. setBounds is needed because
        // setCompoundDrawables uses each drawable's existing bounds, and any unknown position is
        // treated as right.
        Drawable[] ds = view.getCompoundDrawables();
        if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (position == App.DrawableTop) ds[1] = drawable;
        else if (position == App.DrawableBottom) ds[3] = drawable;
        else if (position == App.DrawableLeft) ds[0] = drawable;
        else ds[2] = drawable;
        view.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    //居中显示的吐丝，time 毫秒后消失
    public static void BaseSuccessToat(String message, int time) {
        Toast toast = Toast.makeText(App.getApp(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The toast is cancelled after time milliseconds. A time longer than LENGTH_LONG does not
        // keep it showing longer.
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, time);
    }

    //渠道：清单里的 UMENG_CHANNEL，没有时用打包的 flavor
    public static String getQuDao() {
        String channel = getAdId("UMENG_CHANNEL");
        // getAdId returns "" for a missing key, which selects the build flavor instead.
        return channel.length() > 0 ? channel : BuildConfig.FLAVOR;
    }

    //读取清单 meta-data 中的配置
    public static String getAdId(String key) {
        try {
            ApplicationInfo info = App.getApp().getPackageManager()
                    .getApplicationInfo(App.getApp().getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is turned into text with String.valueOf. A missing key or a
            // failed lookup gives "".
            if (info.metaData != null && info.metaData.get(key) != null) return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            MyLogUtils.testLog("meta-data:" + e);
        }
        return "";
    }

    public static String getIMEI() {
        return getImei(0);
    }

    //第二个卡槽
    public static String getIMEI2() {
        return getImei(1);
    }

    private static String getImei(int slot) {
        Context context = App.getApp();
        // Returns "" on Android 10 and later, or when READ_PHONE_STATE is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot 0 uses getDeviceId(). Other slots need API 23 for getDeviceId(slot), and
            // otherwise give "".
            String id = slot == 0 ? tm.getDeviceId() : Build.VERSION.SDK_INT >= 23 ? tm.getDeviceId(slot) : null;
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static boolean isQQClientAvailable(Context context) {
        try {
            // Checks by package name whether that app is installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWXAppInstalled() {
        IWXAPI api = App.getApp().getMsgApi();
        return api != null && api.isWXAppInstalled();
    }

    //微信版本是否支持支付
    public static boolean isWXSupport() {
        IWXAPI api = App.getApp().getMsgApi();
        // Compares the installed app's supported API level with the SDK's payment threshold; a
        // missing API object counts as unsupported.
        return api != null && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //8.0 以上是否允许安装未知来源应用
    public static boolean isHasInstallPermissionWithO() {
        // Below Android 8.0 there is no such permission, so it always returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || App.getApp().getPackageManager().canRequestPackageInstalls();
    }

    public static void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + App.getApp().getPackageName()));
        // NEW_TASK is needed because this starts an activity from the application context.
        App.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    //"yyyy-MM-dd" 转时间戳（毫秒）
    public static long dateToStamp(String date) throws ParseException {
        // Parses in the default time zone with a new formatter on each call, and throws
        // ParseException for text that does not match.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }
}
