/*
 * Sets up process-wide state when the app starts: it records itself in a static field, creates the
 * network-connection checker and configures the shared ImageLoader. It also offers static
 * accessors for the saved volunteer id and token. Those accessors read the user_info preferences
 * through the static instance, so they work only after onCreate has run. The showToast overloads
 * share one Toast field, so a new message updates the existing toast instead of creating another.
 */
package com.obvovo.volunteer.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obvovo.volunteer.util.NetworkConnectionCheck;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MainApplication extends Application {

    private static MainApplication mainApplication;
    private static NetworkConnectionCheck networkConnectionCheck;
    private Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the rest of startup, so getApp and the preference getters have
        // an instance to use.
        mainApplication = this;

        //网络连接状态监听器
        networkConnectionCheck = new NetworkConnectionCheck(this);
        //本地缓存文件夹
        StorageUtils.getOwnCacheDirectory(this, "MaraTalent/Cache");
        //图片加载器
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3) //线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)     //设置图片下载和显示的工作队列排序
                .discCacheFileCount(50) //缓存的文件数量
                .writeDebugLogs()
                .build();
        // Up to 3 loader threads run at priority 3, and the newest request is served first (LIFO).
        // At most 50 files are kept in the disk cache, each named by the MD5 of its image URI.
        ImageLoader.getInstance().init(config);
    }

    public static MainApplication getApp() {
        return mainApplication;
    }

    public static NetworkConnectionCheck getNetworkConnectionCheck() {
        return networkConnectionCheck;
    }

    /**
     * Returns the empty string when nothing has been saved under volunteerId, so callers get ""
     * rather than null; getToken follows the same rule for the token key.
     */
    public static String getVolunteerId() {
        SharedPreferences userdata = mainApplication.getSharedPreferences(Constants.USER_SHAREPREFERENCE,
                Context.MODE_PRIVATE);
        return userdata.getString("volunteerId", "");
    }

    public static String getToken() {
        SharedPreferences userdata = mainApplication.getSharedPreferences(Constants.USER_SHAREPREFERENCE,
                Context.MODE_PRIVATE);
        return userdata.getString("token", "");

    }

    private void showToast(int strId, int duration) {
        // The first call creates the Toast. Later calls change the text and duration of the same
        // object and show it again.
        if (toast == null) {
            toast = Toast.makeText(MainApplication.this, strId, duration);
        } else {
            toast.setText(strId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    private void showToast(int strId) {
        if (toast == null) {
            toast = Toast.makeText(MainApplication.this, strId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(strId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void showToast(String str) {
        if (toast == null) {
            toast = Toast.makeText(MainApplication.this, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
