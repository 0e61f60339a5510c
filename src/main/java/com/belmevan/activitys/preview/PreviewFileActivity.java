/*
 * Downloads a document from a URL and hands it to another installed app for viewing. The launcher
 * starts this activity with only a URL, and initAfter passes it to openDocForUrl. That method
 * builds a path in the app's external Downloads folder, then either reuses a file already there or
 * downloads it, and opens it through openDocForFile. openDocForFile wraps the file in a content
 * URI, picks a MIME type from the extension and sends an ACTION_VIEW intent.
 */
package com.belmevan.activitys.preview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.allavex.BaseActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class PreviewFileActivity extends BaseActivity {
    private static final String KEY_FILE_URL = "fileUrl";

    /**
     * 启动文档预览页面，下载文档后交给系统应用打开
     *
     * @param fileUrl 文档网络地址
     */
    public static void toPreviewFileActivity(String fileUrl) {
        // Started from the application context, so no calling activity is needed, but a new task is.
        Intent intent = new Intent(Utils.getApp(), PreviewFileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_FILE_URL, fileUrl);
        Utils.getApp().getApplicationContext().startActivity(intent);
    }

    @Override
    protected void initAfter() {
        String fileUrl = getIntent().getStringExtra(KEY_FILE_URL);
        // A null or empty URL only shows a toast; nothing is downloaded.
        if (TextUtils.isEmpty(fileUrl)) {
            toast("暂无该文档信息");
        } else {
            openDocForUrl(fileUrl);
        }
    }

    private void openDocForFile(String filePath) {
        File doc = new File(filePath);
        if (doc.exists() && doc.isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The viewer reads the file through utilcode's file provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = UriUtils.file2Uri(doc);
            // The type is chosen by file ending; for example, report.xlsx is sent as an Excel
            // document and slides.pptx as a PowerPoint one.
            if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
                intent.setDataAndType(uriForFile, "application/msword");
            } else if (filePath.endsWith(".ppt") || filePath.endsWith(".pptx")) {
                intent.setDataAndType(uriForFile, "application/vnd.ms-powerpoint");
            } else if (filePath.endsWith(".xlsx") || filePath.endsWith(".xlsm") || filePath.endsWith(".xlsb") || filePath.endsWith(".xltx")) {
                intent.setDataAndType(uriForFile, "application/vnd.ms-excel");
            }
            // When no installed app accepts the intent, the exception is caught and a toast is
            // shown instead of crashing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                toast("没有可打开该文档的应用");
            }
        } else {
            toast("暂无该文件");
        }
    }

    private void openDocForUrl(String url) {
        FileDownloader.setup(mContext);
        // Uses the application context's folder; null means external storage is unavailable and is
        // reported after the name check.
        File docFile = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            toast("文档地址错误");
            return;
        }
        if (docFile == null) {
            toast("存储不可用,无法下载文档");
            return;
        }
        String docName;
        if (fileName.startsWith("/")) {
            docName = docFile.getAbsolutePath() + fileName;
        } else {
            docName = docFile.getAbsolutePath() + "/" + fileName;
        }
        File doc = new File(docName);
        // A file already at that path is opened directly with no download.
        if (doc.exists()) {
            openDocForFile(docName);
            return;
        }
        // Forces a fresh download to docName as a file path, with progress callbacks at most every
        // 1200 ms.
        FileDownloader
                .getImpl()
                .create(url)
                .setForceReDownload(true)
                .setPath(docName, false)
                .setCallbackProgressMinInterval(1200)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        ToastUtils.showLong("开始下载文档");

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        ToastUtils.showLong("文档下载完成");
                        String targetFilePath = task.getTargetFilePath();
                        // The completed path goes back through openDocForUrl: for
                        // /x/Download/a.docx, the last segment a.docx rebuilds the same path,
                        // which now exists, so openDocForFile opens it.
                        openDocForUrl(targetFilePath);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.showLong("文档下载失败，请重试");
                    }
                }).start();
    }
}
