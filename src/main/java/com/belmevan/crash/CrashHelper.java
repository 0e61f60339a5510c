package com.belmevan.crash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.allavex.AppManager;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * UncaughtException管理异常处理类
 */
public class CrashHelper implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "CrashHelper";
    /**
     * The path is resolved once, when the class is first loaded, so Utils.getApp() must already be
     * set up at that point; without external storage then, the app's internal files folder is used.
     */
    private static final File LOG_DIR = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    private static final String LOG_FILE_NAME = (LOG_DIR != null ? LOG_DIR : Utils.getApp().getFilesDir())
             .getPath() + "/crash/";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static volatile CrashHelper mCrashHelper = null;
    /**
     * The pattern has day precision only, so every crash on the same day shares one file name and
     * each crash is appended to that file.
     */
    private SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static CrashHelper getInstance()
    {
        if (mCrashHelper == null)
            synchronized (CrashHelper.class)
            {
                if (mCrashHelper == null)
                    mCrashHelper = new CrashHelper();
            }

        return mCrashHelper;
    }

    /**
     * The context is not used; both overloads only install this handler and keep the previous
     * default to pass crashes on to (not this handler itself, when init runs again).
     */
    public void init(Context context)
    {
        init();
    }

    public void init()
    {
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // After the log is written the crash goes on to the previous default handler, or the
        // process is ended here.
        if (handleException(e))
            return;
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(t, e);
        else
        {
            AppManager.getAppManager().AppExit();
            android.os.Process.killProcess(android.os.Process.myPid()); //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            System.exit(0);
        }
    }

    /**
     * A null throwable is treated as handled without writing anything; any other is written to the
     * log and left for the caller to pass on.
     */
    private boolean handleException(Throwable e)
    {
        if (e == null)
            return true;

        saveCrashInfo2File(e);

        return false;
    }


    /**
     * save Crashlog to sdcard
     */
    public void saveCrashInfo2File(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace already prints the "Caused by" chain, so the loop below writes each
        // cause a second time.
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        String errorTime = TimeUtils.millis2String(System.currentTimeMillis(),DATEFORMAT);
        StringBuilder sb = new StringBuilder(errorTime+"\n");
        sb.append(result).append("\n");

        try
        {
            String fileName = "yangpuzhixiao_crash_" + errorTime + ".log";
            // With storage not mounted, nothing is written and no error is logged.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File dir = new File(LOG_FILE_NAME);
                if (!dir.exists())
                    dir.mkdirs();

                // Append mode, so several crashes on the same day pile up in one file. The bytes
                // use the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(LOG_FILE_NAME + fileName, true)) {
                    fos.write(sb.toString().getBytes());
                }
            }
        }
        catch (Exception e)
        {
            // Any write failure only logs here; the crash report is lost.
            Log.e(TAG, "日志文件写入失败");
        }
    }
}
