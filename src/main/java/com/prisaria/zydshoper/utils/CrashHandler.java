/*
 * An uncaught-exception handler that turns a crash into a CrashDialog screen and then ends the
 * app. getInstance stores the context and whatever handler was the default at that moment.
 * uncaughtException has handlerException store the stack trace text in the error field; unless it
 * falls back to the previous handler, it then launches CrashDialog with that text, calls App's
 * exit and kills the process.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.prisaria.zydshoper.activity.CrashDialog;
import com.prisaria.zydshoper.application.App;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private String error;

    private static CrashHandler ourInstance = new CrashHandler();
    private static Context mContext;

    /**
     * Captures the current default handler on every call, so calling it before this instance is
     * installed keeps the platform handler as the fallback.
     */
    public static CrashHandler getInstance(Context mContext) {
        CrashHandler.mContext = mContext;
        CrashHandler.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        return ourInstance;
    }

    private CrashHandler() {

    }

    private static Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The fallback runs only when a previous handler exists and handlerException returns
        // false, which happens only for a null throwable.
        if (mDefaultHandler != null && !handlerException(ex)) {
            Log.i("shoper", "1系统异常");
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Log.i("shoper", "2系统异常");
            Intent intent = new Intent(mContext, CrashDialog.class);
            intent.putExtra("error", error);
            // NEW_TASK is needed because mContext may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            App.initApplication().exit();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Starts a thread that prepares a Looper and blocks in loop(), then stores the formatted trace
     * in error before returning true, so uncaughtException reads a filled value.
     */
    protected boolean handlerException(Throwable ex) {
        Log.i("shoper", "DRCrashHandler is handling Exception! ");
        if (ex == null) {
            return false;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("shoper", "0-1系统异常");
                    Looper.prepare();
                    Looper.loop();
                }
            }).start();
            error = saveLogAndCrash(ex);
            return true;
        }

    }

    protected String saveLogAndCrash(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Each cause is printed again as its own trace after the top-level one.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append("[Excetpion: ]\n");
        sb.append(result);
        Log.i("shoper", "异常日志"+result);
        return result;
    }
    private void upDateService(String errorResult){
    }
}
