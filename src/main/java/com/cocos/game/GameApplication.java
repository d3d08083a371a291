/*
 * Application entry point that, in the normal process, publishes itself as Instance, forwards
 * startup to the SDK adapter and clears downloaded remote assets after an app upgrade.
 * clearLocalRemoteAsset compares the installed version code with the one saved in
 * SharedPreferences and deletes the sg-remote-asset folders under the files directory when the
 * code has grown, then saves the current code. getWritablePath reads Instance, so Instance is set
 * before that step runs.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.SDKAdapter.Interface;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.File;

public class GameApplication  extends Application {
    public static GameApplication Instance = null;

    @Override
    public void onCreate() {

        super.onCreate();

        // The restart process that ProcessPhoenix creates skips initialization, so Instance stays
        // null there.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return;//ProcessPhoenix 重启进程中不做初始化
        }

        Instance = this;

        initSDK();

        Interface.onApplicationCreate(this);

        clearLocalRemoteAsset();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Interface.onApplicationAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
    public void initSDK() {

    }
    public void clearLocalRemoteAsset(){
        try {
            long curAppVersionCode = 0 ;
            String pkgName = Instance.getPackageName();
            PackageInfo packInfo = Instance.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
            // 28(Android 9)及以上用 getLongVersionCode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                curAppVersionCode = packInfo.getLongVersionCode();
                System.out.println("curAppVersionCode:: " + curAppVersionCode);
            }else{
                curAppVersionCode = packInfo.versionCode;
                System.out.println("curAppVersionCode:: " + curAppVersionCode);
            }
            SharedPreferences sp = getSharedPreferences("appVersionInfo",MODE_PRIVATE);
            // The default of -1 is returned when nothing is saved yet, so a first launch with a
            // positive version code always clears the asset folders.
            long lastCheckAppVersionCode = sp.getLong("appVersion",-1);

            // For example, a saved 12 and an installed 13 clear both folders, while equal codes or
            // a lower installed code keep them.
            if(lastCheckAppVersionCode< curAppVersionCode){//应用版本号增加

                String curAppPath = getWritablePath();

                //删除本地老资源
                String filePath = curAppPath+"/sg-remote-asset";
                deleteDirWithFile(new File(filePath));
                System.out.println( "版本号更新，清除本地老资源  "+filePath);

                filePath = curAppPath+"/sg-remote-asset_temp";
                deleteDirWithFile(new File(filePath));
                System.out.println( "版本号更新，清除本地热更临时资源  "+filePath);

            }

            // The code is saved on every run, even after a downgrade, so the next comparison is
            // made against the version now installed.
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putLong("appVersion",curAppVersionCode);
            spEdit.apply();
        } catch (Exception e) {
            // Any failure in the check relaunches AppActivity and ends this process.
            restartApp(getApplicationContext());
            e.printStackTrace();
        }
    }

    public  String getWritablePath() {
        return GameApplication.Instance.getApplicationContext().getFilesDir().toString();
    }
    public void  deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file);
            // 递归的方式删除文件夹
        }
        // Deleting the directory works only after the loop has emptied it, because File.delete
        // does not remove a non-empty folder.
        dir.delete();// 删除目录本身
    }
    public void restartApp(Context context) {
        final Intent intent = new Intent(context, AppActivity.class);
        // AppActivity starts as a fresh task with the old activity stack cleared, then System.exit
        // ends the current process.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        System.exit(0);
    }
}
