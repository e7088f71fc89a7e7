/*
 * Configures the Universal Image Loader singleton when the process starts; the other overrides
 * only call Application's own versions.
 */
package me.dekh.bhai;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the loader is set up as the application's first step.
        initImageLoader(getApplicationContext());
        super.onCreate();
    }

    public static void initImageLoader(Context context) {
        // The limits are 40 * 1024 * 1024 = 41,943,040 bytes of memory cache, 100 * 1024 * 1024 =
        // 104,857,600 bytes of disk cache, and 10 loader threads.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).memoryCacheSize( 40 * 1024 * 1024).diskCacheSize( 100 * 1024 * 1024).threadPoolSize(10).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return super.checkCallingOrSelfPermission(permission);
    }
}
