package jobs.files;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.vallenia.App;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.retrofitService.ApiManage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.server.AppServer;
import support.Ui;

/** The phone the files area's tests start from: the app installed, its start page passed, signed in or not. */
final class Phone {
    /**
     * Each sign-in takes the next number (13800001000, 13800001001, ...), so every call in a run
     * makes a new user.
     */
    private static int mobiles = 1000;

    private Phone() {
    }

    /** The server up, the permissions granted, what the start page sets (paths, agreement), and the user's token. */
    static void prepare(String token) throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        App.savepaht = "zhuanzhuandashi";
        // With savepaht fixed, the download folder is <external storage>/zhuanzhuandashi/down/. It
        // is created so tests can write into it.
        App.APP_DOWN_PATH = Environment.getExternalStorageDirectory() + "/" + App.savepaht + "/down/";
        new File(App.APP_DOWN_PATH).mkdirs();
        // Emptied so that files left by an earlier test don't change the counts a test asserts.
        for (String dir : new String[]{App.WEIXIN_DOWN_PATH2, App.QQ_DOWN_PAHT2, App.DINGDING_DOWN_PATH}) clean(new File(dir));
        forgetFileProviderRoots();
        SPUtils.getInstance().put("isXieYi", true);
        SPUtils.getInstance().put("token", token);
        App.getApp().setToken(token);
    }

    /** MainActivity on its first tab, as the start page opens it (after prepare), for the user of this token. */
    static MainActivity main(String token) {
        // Set again in both places so the screen sees this token even if it differs from the one
        // given to prepare.
        SPUtils.getInstance().put("token", token);
        App.getApp().setToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return main;
    }

    /** A new user signed in through the server with an SMS code, as the sign-in dialog does; returns the token. */
    static String signIn() {
        // Started here too, because tests sign in before calling prepare.
        AppServer.start();
        String mobile = "1380000" + (mobiles++);
        // A code must be requested first, and the server then gives the one it sent. blockingFirst
        // makes both calls synchronous.
        ApiManage.getApi().getCode(mobile, "login").blockingFirst();
        return ApiManage.getApi().getLoginInfor(mobile, AppServer.codeFor(mobile), "", "").blockingFirst()
                .getData().getUserInfo().getToken();
    }

    /** A file in the app's download folder. */
    static File down(String name) {
        return new File(App.APP_DOWN_PATH, name);
    }

    static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A zip of the given entries (name, bytes, name, bytes...). */
    static File zip(File file, Object... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in pairs. An odd count throws at entries[i + 1], and a wrong type
            // throws ClassCastException.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return file;
    }

    /** A small PNG picture. */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new 8x8 RGB image is all black.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** FileProvider keeps the roots it read (the external storage of the test that first asked) for the process. */
    private static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // A private static field, reached by reflection. After clear() nothing cached is left.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static void clean(File dir) {
        File[] files = dir.listFiles();
        // A missing folder lists as null and is skipped. Children are removed first so each folder
        // is empty when deleted, and the folder passed in stays.
        if (files != null) for (File f : files) {
            if (f.isDirectory()) clean(f);
            f.delete();
        }
    }
}
