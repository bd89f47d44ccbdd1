/*
 * Static helpers for updating the app and opening store pages. checkAppVersion asks the Pgyer SDK
 * whether a newer build exists. When one does, it shows a dialog whose only button calls
 * switchAppUpdateStore, which opens a fixed download page. The other helpers work on their own:
 * one reads this package's version code, one checks whether a package is installed by scanning the
 * installed-package list, and one opens a market details page, optionally limited to one store
 * app.
 */
package com.prisaria.zydshoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pgyer.pgyersdk.PgyerSDKManager;
import com.pgyer.pgyersdk.callback.CheckoutCallBack;
import com.pgyer.pgyersdk.model.CheckSoftModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:更新工具类
 */
public class Util {

    /**
     * 判断是否有新的版本
     */
    public static void checkAppVersion(final Context context, Activity mActivity) {
        // Only mActivity is passed to the SDK check; context is what builds the dialog and later
        // starts the download page.
        PgyerSDKManager.checkVersionUpdate(mActivity,
                new CheckoutCallBack() {
                    @Override
                    public void onNewVersionExist(CheckSoftModel appBean) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        // Back and outside taps cannot close the dialog, so the update button is
                        // its only action.
                        dialog.setCancelable(false);
                        dialog.setTitle("有新版本更新");
                        // The dialog body is the update description that the SDK returns for the
                        // new build.
                        dialog.setMessage(appBean.getBuildUpdateDescription());
                        dialog.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchAppUpdateStore(context);
                            }
                        });
                        dialog.show();
                    }

                    // Both "no newer version" and a failed check are ignored, so the user sees
                    // nothing in either case.
                    @Override
                    public void onNonentityVersionExist(String message) {
                    }

                    @Override
                    public void onFail(String message) {
                    }
                }
        );
    }

    /**
     * 获取程序的版本号
     */
    public static int getPackageVersionCode(Context ctx) {
        // The method returns 0 if the package manager cannot find this app's own package name.
        int versionCode = 0;

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 跳转到更新下载页
     *
     * @param mContext
     */
    public static void switchAppUpdateStore(Context mContext) {
        // The page is opened with ACTION_VIEW and no NEW_TASK flag, unlike launchAppDetail, so it
        // starts in the caller's task.
        Uri uri = Uri.parse("https://www.pgyer.com/4Dbo");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    public static boolean isAvilible(Context context, String packageName) {//传入对应的包名就可以了
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        // Flags 0 request only basic package info. A null list gives false, and the final lookup
        // is an exact, case-sensitive name match.
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();//用于装载包名的列表
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pf = pinfo.get(i).packageName;//获取应用程序的包名
                pName.add(pf);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 到应用商店应用详情
     *
     * @param appPkg
     * @param marketPkg
     */
    public static void launchAppDetail(Context mContext, String appPkg, String marketPkg) {
        try {
            // A null or empty appPkg returns without opening anything.
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty marketPkg, the system picks any app that handles market links.
            // Otherwise only that store app is targeted, and if it is absent the exception is
            // caught and printed.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }

            // NEW_TASK lets this start from a non-Activity context such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
