/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the package and
 * launches the system installer. The constructor posts type=2 to HandlerCode.updateApp, and a
 * success reply whose first list entry has a higher versioncode than the installed one opens
 * showUpdateDialog. Confirming there creates the ProgressDialog pd and then calls getRemoteApk,
 * whose background thread writes the file to apkSavePath, updates pd and posts DOWN_APK_OK to
 * handler. The handler runs installApk on the thread that built this object, reading the
 * apkSavePath set by the download thread.
 */
package com.prisaria.zydshoper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.UpdateApp;
import com.prisaria.zydshoper.net.OkHttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    public static final int askUpdate = 1;// 登陆提示更新
    public static final int mineClick = 2;//手动点击更新
    public static final int mineDisplay = 3;//点我显示新版本更新提醒

    public int entry;//进入方式

    public interface OnCheckVersionFinishListener {
        void setOnCheckVersionFinish(boolean code);
    }

    public Activity activity = null;//获得哪个界面的context来显示dialog
    public OnCheckVersionFinishListener onCheckVersionFinish;
    public boolean canShowDialog = true;
    private static String TAG = "UpdateManager";

    /**
     * Installed version code; the server's versioncode must be strictly greater to trigger the
     * dialog.
     */
    private int appVersionCode;//当前应用版本号
    private long currentTime;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public UpdateManager(final Activity context, int entry, OnCheckVersionFinishListener onVersionFinishListener) {
        this.entry = entry;
        activity = context;
        this.onCheckVersionFinish = onVersionFinishListener;
        currentTime = System.currentTimeMillis();
        // 获取当前软件的版本号
        appVersionCode = AppUtil.getVersion(context);
        Log.i("sss", "版本：" + AppUtil.getVersion(context));

        // With no connected active network the check is skipped and nothing is shown.
        if (isConnected()) {
            OkHttpManager.Param[] params = {new OkHttpManager.Param("type", "2"),};
            Log.i("dove", "版本更新--" + HandlerCode.updateApp);
            OkHttpManager.getInstance().postNet(HandlerCode.updateApp, new OkHttpManager.ResultCallback() {
                @Override
                public void onFailed(Request request, Exception e) {
                    Log.i("dove", "app-版本更新信息失败");
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("dove", "更新版本-" + response);
                    try {
                        Gson gson = new Gson();
                        Result result = gson.fromJson(response, Result.class);
                        if (result != null) {
                            // An error of 0 means a usable update record, 1 carries a message read
                            // through ErrorResult, and any other value is only logged.
                            if (result.getError() == 0) {
                                UpdateApp ua = gson.fromJson(response, UpdateApp.class);
                                // Only the first list entry is consulted; an empty list or a
                                // non-numeric versioncode throws and lands in the catch below, so
                                // no dialog appears.
                                int uaVsion = Integer.parseInt(ua.getList().get(0).getVersioncode());
                                Log.i("dove", "版本判断-" + uaVsion + "-" + appVersionCode);
                                // For example, server code 12 against installed 11 shows the
                                // dialog, while 11 against 11 does nothing.
                                if (uaVsion > appVersionCode) {
                                    //弹出版本更新对话框
                                    showUpdateDialog(ua);
                                }
                            } else if (result.getError() == 1) {
                                ErrorResult er = gson.fromJson(response, ErrorResult.class);
                                Log.i("dove", "版本更新失败--" + er.getMsg());
                            } else {
                                Log.i("dove", "版本更新失败--");
                            }
                        } else {
                            Log.i("dove", "2版本更新请求数据解析异常");
                        }
                    } catch (Exception e) {
                        Log.i("dove", "版本更新解析异常");
                        e.printStackTrace();
                    }
                }
            }, params);
        }
    }

    /**
     * 安装新版本应用
     */
    protected void installApk() {
        Log.i("dove", "安装应用----");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Log.i("dove", "更新安装-" + Build.VERSION.SDK_INT + "-23");
        // M is API 23, so API 24 and above give the installer a content URI from the FileProvider
        // whose authority is the package name plus ".provider"; older versions get a plain file
        // URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri fileURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apkSavePath);
            intent.setDataAndType(fileURI, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkSavePath), "application/vnd.android.package-archive");
        }
        // setFlags replaces all flags, so it must come before addFlags or the read grant would be
        // wiped; the grant lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        // After the package is handed to the installer, the activity is finished and the whole
        // process is ended at once.
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private ProgressDialog pd;

    protected static final int DOWN_APK_OK = 2;
    /**
     * Built with the no-argument constructor, it binds to the Looper of the thread creating this
     * UpdateManager, so the download thread's message runs installApk there rather than on the
     * worker.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_APK_OK:
                    installApk();
                    break;
            }
        }
    };

    public void showUpdateDialog(UpdateApp updateApp) {
        View parentView = View.inflate(activity, R.layout.item_alert_update_backup, null);
        // 更新提示对话框
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false).create();
        dialog.setView(parentView);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Full width and a third of the display height, e.g. 640 px on a 1920 px tall screen; the
        // attributes are applied after show().
        params.height = display.getHeight() / 3;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);

        //更新对话框内容
        TextView tvTitle = (TextView) parentView.findViewById(R.id.tvTitle);
        tvTitle.setText("版本更新");
        RelativeLayout rl_pop_root = (RelativeLayout) parentView.findViewById(R.id.rl_pop_root);
        TextView tvNewServerCode = (TextView) parentView.findViewById(R.id.tvNewServerCode);
        tvNewServerCode.setText(updateApp.getList().get(0).getLoginfo());

        TextView tv_UpdateYes = (TextView) parentView.findViewById(R.id.tv_UpdateYes);
        tv_UpdateYes.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // pd must exist before getRemoteApk starts because the download thread
                        // calls pd.setMax and pd.setProgress without a null check.
                        pd = new ProgressDialog(activity);
                        pd.setCancelable(true);
                        pd.setCanceledOnTouchOutside(false);
                        // 设置ProgressDialog 的进度条风格
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                                 KeyEvent keyEvent) {
                                // Returning false leaves every key, including back, to the
                                // dialog's default handling, which with setCancelable(true) can
                                // close it.
                                return false;
                            }
                        });
                        // 设置ProgressDialog 的显示信息
                        pd.setProgressNumberFormat("%1d kb/%2d kb");
                        pd.show();

                        getRemoteApk(updateApp.getList().get(0).getDownpath());
                        dialog.dismiss();
                    }

                });

        // The empty listener makes the root view clickable so taps on it are consumed rather than
        // passed on.
        rl_pop_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * 网络是否可用
     *
     * @return
     */
    private boolean isConnected() {
        ConnectivityManager conn = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private File apkSavePath;

    /**
     * 获取apk文件
     *
     * @param url apk文件地址
     */
    protected void getRemoteApk(final String url) {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                String apkPath = url;
                // The file name is everything after the last slash, so a path ending in
                // /dir/shop.apk saves as shop.apk in the app's external files directory; with no
                // slash, lastIndexOf gives -1 and the whole string is used.
                int lastIndexOf = apkPath.lastIndexOf("/");
                String apkName = apkPath.substring(lastIndexOf + 1);
                apkSavePath = new File(activity.getExternalFilesDir(null), apkName);
                try {
                    URL url1 = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url1
                            .openConnection();
                    // Both connect and read time out after 6000 ms.
                    conn.setConnectTimeout(6 * 1000);
                    conn.setReadTimeout(6 * 1000);
                    conn.connect();
                    // 读取服务器资源
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        // Content length becomes kilobytes by integer division: 5,242,880 bytes
                        // gives a max of 5120, and an unknown length of -1 gives 0.
                        pd.setMax(conn.getContentLength() / 1024);
                        fos = new FileOutputStream(apkSavePath);
                        byte[] b = new byte[1024];
                        int len = 0;
                        int count = 0;
                        while ((len = inputStream.read(b)) != -1) {
                            fos.write(b, 0, len);
                            count += len;
                            // Progress is cumulative bytes divided by 1024, so after 3,000 bytes
                            // it shows 2.
                            pd.setProgress(count / 1024);
                        }
                        // Install is signalled only after the read loop reaches end of stream; the
                        // streams are closed afterwards in finally.
                        pd.dismiss();
                        handler.sendEmptyMessage(DOWN_APK_OK);
                    } else {
                        // Any status other than 200 is turned into an exception so it shares the
                        // failure path below.
                        throw new Exception("下载失败:" + conn.getResponseCode());
                    }
                } catch (Exception e) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // On any failure the partial file is removed and a tip is shown through
                    // runOnUiThread, since this worker thread must not touch views directly.
                    apkSavePath.delete();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            System.out.println("升级失败");
                            Tip.showTip(activity, "升级失败");
                        }

                    });
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }
}
