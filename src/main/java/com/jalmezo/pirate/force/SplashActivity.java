/*
 * Runs the splash screen that decides how the game starts, based on upgrade information fetched as
 * JSON when the activity opens. The response is parsed into the shared upgradeInfo field, which
 * every later step reads. If the server reports a newer APK, a dialog offers to open the store,
 * open a URL or download and install the package. Otherwise the runtime setting picks the next
 * step: the online activity, MainActivity directly, or a download and unzip of the game resources
 * into preloadPath followed by MainActivity. Each path ends by starting another activity and
 * finishing this one.
 */
package com.jalmezo.pirate.force;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dh.DHSDKHelper;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.misatix.fileprovider.FileProvider8;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SplashActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView loadingTip;
    private UpgradeInfo upgradeInfo;
    /**
     * Base directory for extracted game resources; it is forwarded to the next activity as the
     * "preloadPath" extra.
     */
    private String preloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DHSDKHelper.getInstance().onCreate(this);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        loadingTip = findViewById(R.id.loadingTip);
        //设置预加载游戏存储路径
        preloadPath = getFilesDir() + "/games/";
        // The rest of the startup flow runs from this request's callbacks, because upgradeInfo
        // stays null until the response arrives.
        requestVerInfo();
    }

    /**
     * 请求版本信息接口
     */
    private void requestVerInfo() {
        FinalHttp fh = new FinalHttp();
        // A system property named "upgradeLink" overrides the built-in endpoint when set.
        fh.get(System.getProperty("upgradeLink", IConstants.UPGRADE_LINK), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Every later method reads this field, so none of them may run before this
                // assignment.
                upgradeInfo = DHJsonUtils.fromJson(json, UpgradeInfo.class);
                //检查应用版本
                if (checkAPKVer()) {
                    //检测游戏运行方式
                    verifyGameRuntime();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String message) {
                super.onFailure(t, errorNo, message);
                DHUIHelper.showConnectionFailed(SplashActivity.this, message);
            }
        });
    }

    /**
     * 检测游戏运行方式
     */
    private void verifyGameRuntime() {
        //本地存储的更新信息
        UpgradeInfo localUpgradeInfo = SPUtil.getUpgradeInfo(this);
        // The order of checks is: online goes to the online runtime, hybrid goes straight to
        // MainActivity without preloading, and any other value is treated as offline. Offline
        // skips the download only when a stored copy exists with the same gamever.
        if (upgradeInfo.getRuntime().equals(IRuntime.RT_ONLINE)) {
            //纯在线运行
            gotoPlayGame(true);
        } else if (upgradeInfo.getRuntime().equals(IRuntime.RT_HYBRID)) {
            gotoPlayGame(false);
        } else if (SPUtil.isContainUpgradeInfo(this) && localUpgradeInfo.getGamever().equals(upgradeInfo.getGamever())) {
            //离线运行：本地有更新信息且本地版本和线上版本一致，不用重新预加载
            gotoPlayGame(false);
        } else {
            //重新加载游戏
            preloadGame();
        }
    }

    /**
     * 检测APP版本
     */
    private boolean checkAPKVer() {
        int curVerCode = getVersionCode();
        // The server's apkVerCode is compared with the installed versionCode; an equal or lower
        // server value lets startup continue.
        if (upgradeInfo.getApkVerCode() > curVerCode) {
            String message = upgradeInfo.getApkUpdateContent();
            //Message Default value "Good news! There's a new version available in store. Update now."
            if (TextUtils.isEmpty(message))
                message = "Good news! There's a new version available in store. Update now.";
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("New Version Available")
                .setMessage(message)
                .setPositiveButton("UPDATE",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateApkVer();
                        }
                    });
            // With apkForceUpdate 0, both CANCEL and a back-press dismissal resume the normal flow
            // through verifyGameRuntime.
            if (upgradeInfo.getApkForceUpdate() == 0) {
                builder.setNeutralButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            verifyGameRuntime();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        verifyGameRuntime();
                    }
                });
            }
            AlertDialog alertUpgrade = builder.create();
            // With apkForceUpdate 1 the dialog cannot be dismissed, so UPDATE is the only way out.
            if (upgradeInfo.getApkForceUpdate() == 1) {
                alertUpgrade.setCanceledOnTouchOutside(false);
                alertUpgrade.setCancelable(false);
            }
            alertUpgrade.show();
            return false;
        }
        return true;
    }

    /**
     * apk版本更新
     */
    private void updateApkVer() {
        String mode = upgradeInfo.getApkUpdateMode();
        String apkLink = upgradeInfo.getApkUpdateUrl();
        // The mode string picks how the update is delivered; a mode matching none of the three
        // constants leaves the dialog action with no effect.
        if(mode.equals(IRuntime.UM_OPEN_APP_DETAIL)) {
            openAppDetailPage(apkLink);
        } else if(mode.equals(IRuntime.UM_OPEN_URL)) {
            openUrlByBrowser(apkLink);
        } else if(mode.equals(IRuntime.UM_DOWNLOAD_APK)) {
            downloadApk(apkLink);
        }
    }

    /**
     * Returns the installed package's versionCode, or 1 if the package lookup fails.
     */
    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        int versionCode = 1;
        try {
            versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 打开应用详情页
     */
    private void openAppDetailPage(String appId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The Play Store app is targeted first; if no activity resolves the market intent, the
            // same app id is opened as a web page instead.
            intent.setData(Uri.parse("market://details?id=" + appId));
            intent.setPackage("com.android.vending");
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                //使用浏览器打开应用详情页面
                openUrlByBrowser("https://play.google.com/store/apps/details?id=" + appId);
            }

        } catch (ActivityNotFoundException e) {
            errorLog(e.getLocalizedMessage());
            DHUIHelper.ShowToast(this, "Opening the app store failed:" + e.getLocalizedMessage());
        }
    }

    /**
     * 使用浏览器打开页面
     * @param url
     */
    private void openUrlByBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                DHUIHelper.ShowToast(this, "Failed to open page");
            }

        } catch (ActivityNotFoundException e) {
            errorLog("openUrlByBrowser url:" + url + ":" + e.getLocalizedMessage());
            DHUIHelper.ShowToast(this, "Failed to open page" + e.getLocalizedMessage());
        }
    }

    /**
     * 下载安装包文件
     * @param apkUrl
     */
    private void downloadApk(String apkUrl) {
        //更新进度提示
        loadingTip.setText("Game updateing, please wait...");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        //下载路径
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
        final String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/" + fileName;
        debugLog("Download apk to path:" + localPath);
        FinalHttp fh = new FinalHttp();
        // Resume is enabled. This is why a 416 response (Range Not Satisfiable) below is treated
        // as an already complete file.
        fh.download(upgradeInfo.getApkUpdateUrl(), localPath, true, new AjaxCallBack<File>() {
            //file - 下载保存的文件
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                //下载进度
                int progress = (int) (((float)current / count) * 100);
                debugLog("Downloading... " + current + "/" + count + " " + progress + "%");
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                debugLog("Download Success: " + file);
                installApk(file);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                debugLog("Download Failure: " + errorNo + "," + strMsg);

                // A 416 here means the existing local file already covers the whole download, so
                // it is installed as it is.
                if (errorNo == 416) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        installApk(file);
                    }
                } else {
                    DHUIHelper.showConnectionFailed(SplashActivity.this, strMsg + "(" + errorNo + ")");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                debugLog("Download Start");
            }
        });
    }

    /**
     * 安装安装包文件
     * @param localFile
     */
    private void installApk(File localFile) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        FileProvider8.setIntentDataAndType(this,
                install,
                "application/vnd.android.package-archive",
                localFile,
                true);
        // The splash is finished so the user does not return to it after the installer.
        startActivity(install);
        finish();
    }

    /**
     * 预加载游戏
     */
    private void preloadGame() {
        //拼接文件路径：基目录 + 链接/
        String folderPath = preloadPath + getFileDirByUrl(upgradeInfo.getGameurl());
        File folder = new File(folderPath);
        if (!folder.exists()) {
            debugLog("创建文件: " + folderPath + " " + folder.mkdirs());
        }
        downloadGame(folderPath);
    }

    /**
     * 下载游戏资源文件
     */
    private void downloadGame(String saveFolder) {
        //更新进度提示
        loadingTip.setText("Game updateing, please wait...");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        //下载文件
        downloadFile(saveFolder);
    }

    /**
     * 下载游戏资源文件
     *
     * @param saveFolder
     */
    private void downloadFile(final String saveFolder) {
        // The archive is written inside the target folder, and unzip extracts next to it by using
        // the file's parent directory.
        final String zipFile = saveFolder + "game.zip";
        FinalHttp fh = new FinalHttp();
        //定制化游戏资源压缩包下载链接
        final String codeUrl = upgradeInfo.getGamecode();
        debugLog("Code Url: " + codeUrl);
        debugLog("Zip File Path: " + zipFile);
        fh.download(codeUrl, zipFile, true, new AjaxCallBack<File>() {
            //file - 下载保存的文件
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                //下载进度
                int progress = (int) (((float)current / count) * 100);
                debugLog("Downloading... " + current + "/" + count + " " + progress + "%");
                progressBar.setProgress(progress);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                debugLog("Download Success: " + file);
                unzip(file);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The partial file is removed so that the next resumed download does not build on
                // a broken archive.
                File tempFile = new File(zipFile);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                DHUIHelper.showConnectionFailed(SplashActivity.this, strMsg);
            }
        });
    }

    /**
     * 解压安装文件
     * @param zipFile
     */
    private void unzip(File zipFile) {
        // The extraction root is the zip's own folder, which is the folder built in preloadGame.
        String basePath = zipFile.getParent() + "/";
        FileInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            ZipEntry zipEntry;
            String entryName;
            inputStream = new FileInputStream(zipFile.getAbsolutePath());
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                byte[] buffer = new byte[4096];
                entryName = zipEntry.getName();
                File file = new File(basePath + entryName);
                // Entries whose canonical path falls outside the extraction root, for example
                // through "../" segments, are skipped.
                if (!isInsideFolder(file, basePath)) {
                    continue;
                }
                if (entryName.endsWith("/")) {
                    //文件夹
                    file.mkdirs();
                } else {
                    //文件
                    File fileParent = new File(file.getParent());
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();//创建文件夹
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096);
                    try {
                        int readLen;
                        // read returns -1 at the end of the current entry rather than the whole
                        // archive, so each loop copies exactly one file.
                        while ((readLen = zipInputStream.read(buffer, 0, 4096)) != -1) {
                            bufferedOutputStream.write(buffer, 0, readLen);
                        }
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }
                }
            }
            zipInputStream.close();
            //保存版本信息
            SPUtil.saveUpgradeInfo(this, upgradeInfo);
            gotoPlayGame(false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DHUIHelper.showConnectionFailed(this, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            DHUIHelper.showConnectionFailed(this, e.getMessage());
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (zipFile != null) {
                    // The archive is deleted whether extraction succeeded or failed.
                    zipFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Comparing canonical paths resolves "." and "..". Requiring the separator after the base
     * keeps a sibling such as "games2" from matching "games".
     */
    private boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * 进入游戏
     */
    private void gotoPlayGame(final boolean online) {
        // Callers include network and unzip callbacks, so the activity switch is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if(online) {
                    intent = new Intent(SplashActivity.this, OLRuntimeActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }

                intent.putExtra("preloadPath", preloadPath);
                intent.putExtra("upgradeInfo", DHJsonUtils.toJson(upgradeInfo));
                startActivity(intent);
                // A zero transition removes the animation, so the splash hands over to the game
                // without a visible switch.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * 根据链接获取文件在本地存储的目录(使用链接地址)
     * @param fileUrl 文件链接
     * @return 链接所在目录，"://" 换为 "/"，":" 换为 "#0A"
     */
    private String getFileDirByUrl(String fileUrl) {
        String folderPath = fileUrl.substring(0, fileUrl.lastIndexOf('/') + 1);
        return folderPath.replaceFirst("://", "/").replace(":", "#0A");
    }
}
