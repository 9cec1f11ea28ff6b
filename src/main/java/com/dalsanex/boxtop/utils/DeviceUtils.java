/*
 * Reads device facts, such as name, OS version, app version and SIM country, and manages the one
 * video cache directory kept in the static cacheDir field. createDirectoryToFiles sets that
 * directory, or null when external storage is not mounted, and the video lookup, delete and
 * free-space methods all work inside it. Cached videos are named "<title>-<artist>.mp4". Lookups
 * compare names ignoring case.
 */
package com.dalsanex.boxtop.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.model.BaseVideo;

import java.io.File;

public class DeviceUtils {

    /**
     * Shared by every method of the class. It stays null until createDirectoryToFiles finds
     * external storage mounted.
     */
    private static File cacheDir;

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("NewApi")
    public static void compatExecuteOnExecutor(AsyncTask<Bundle, Void, LoaderResponse> loader, Bundle... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            loader.execute(params);
        }
    }

    /**
     * Falls back to "0.0.0" if the package lookup throws.
     */
    public static String getApplicationVersion() {
        String version = "0.0.0";
        try {
            Context context = BoxTop100App.getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static void createDirectoryToFiles() {
        // The directory is reset first, so an unmounted card leaves it null instead of holding an
        // earlier value.
        setCacheDir(null);
        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            setCacheDir(new File(Environment.getExternalStorageDirectory(), "boxtop/cache"));
        }

        if (getCacheDir() != null) {
            if (!getCacheDir().exists()) {
                getCacheDir().mkdirs();
            }
        }
    }

    public static String getSimCode() {
        TelephonyManager tel = (TelephonyManager) BoxTop100App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCode = tel.getSimCountryIso();
        // TextUtils.isEmpty covers both null and "", and either case falls back to "us".
        if (TextUtils.isEmpty(simCode)) {
            simCode = "us";
        }

        return simCode;
    }

    public static boolean isEnoughStroage() {
        // Needs a non-null cacheDir, so createDirectoryToFiles must have run with storage mounted.
        StatFs stat = new StatFs(getCacheDir().getPath());
        int availableBlocks = stat.getAvailableBlocks();
        int blockSize = stat.getBlockSize();
        // The casts to long keep the product from overflowing int. For example, 51,200 blocks ×
        // 4096 bytes = 209,715,200 bytes, which is 200 MB, above the 100 MB MIN_STORAGE, so the
        // method returns true.
        long megAvailable = ((long) availableBlocks * (long) blockSize) / (1024 * 1024);
        return megAvailable > Constants.MIN_STORAGE;
    }

    public static boolean isMediaMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getVideoFromDirectory(BaseVideo video) {
        String path = null;
        // A video titled "Song" by "Band" is looked up as "Song-Band.mp4".
        String longFileName = video.getTitle() + "-" + video.getArtist() + ".mp4";
        File[] files = getCacheDir().listFiles();
        // listFiles returns null if the directory is missing or unreadable, and then no path is
        // found. With several matches, the last one wins.
        if (files == null) {
            return path;
        }
        for (File file : files) {
            if (file.getName().equalsIgnoreCase(longFileName)) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public static boolean isVideoOfflineMode(BaseVideo video) {
        if(video == null)
            return false;
        boolean result = false;
        String longFileName = video.getTitle() + "-" + video.getArtist() + ".mp4";
        // No directory (storage not mounted at start), a missing or an unreadable one holds no
        // offline video.
        if (getCacheDir() != null && getCacheDir().exists()) {
            File[] files = getCacheDir().listFiles();
            if (files == null) {
                return result;
            }
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(longFileName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * fileName must be the full file name, including ".mp4".
     */
    public static boolean isVideoOfflineMode(String fileName) {
        boolean result = false;
        // Unlike getVideoFromDirectory, this checks for a null cacheDir and returns false.
        File[] files = getCacheDir() == null ? null : getCacheDir().listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.getName().equalsIgnoreCase(fileName)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean deleteFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            // path is resolved relative to the cache directory. Empty paths and missing files
            // return false.
            File file = new File(getCacheDir(), path);
            if (file.exists()) {
                result = file.delete();
                Logger.d("DeviceUtils", String.format("delete file from path: %s, result: %s ", path, String.valueOf(result)));
            }

        }
        return result;
    }

    public static boolean deleteVideoFromDirectory(BaseVideo video) {
        String longFileName = video.getTitle() + "-" + video.getArtist() + ".mp4";
        return deleteFile(longFileName);
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static void setCacheDir(File cacheDir) {
        DeviceUtils.cacheDir = cacheDir;
    }
}
