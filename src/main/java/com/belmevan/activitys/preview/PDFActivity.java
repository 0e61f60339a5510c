/*
 * Previews a PDF given as a local path or a network URL. toPDFActivity packs both into the intent,
 * turning missing values into empty strings, and initAfter prefers the local path and falls back
 * to the URL, titling the screen with the last path segment. A URL is downloaded into the app's
 * external Downloads folder, or reused if already there, and then passed to openPDFForFile, which
 * renders it with PDFView. Load, render and error events are routed back to this activity.
 */
package com.belmevan.activitys.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.allavex.BaseActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.belmevan.R;
import com.belmevan.ui.buttom.ButtonRectangle;

import java.io.File;

@ContentView(R.layout.activity_pdf)
public class PDFActivity extends BaseActivity implements OnRenderListener, OnLoadCompleteListener, OnErrorListener {
    private static final String TAG = "PDFActivity";
    private static final String PDF_FILE_PATH = "pdf_file_path";
    private static final String PDF_URL = "pdf_url";


    /**
     * 启动PDF预览页面，在PDFActivity内部自动判断是否可以正常预览
     *
     * @param context     上下文
     * @param pdfURL      PDF文件网络地址
     * @param pdfFilePath PDF文件本地地址
     */
    public static void toPDFActivity(Context context, String pdfURL, String pdfFilePath) {
        // TextUtils.isEmpty counts null and "" alike, so the launch fails only when neither source
        // is given; one of the two is enough.
        if (TextUtils.isEmpty(pdfURL) && TextUtils.isEmpty(pdfFilePath)) {
            throw new NullPointerException("PDF文件网络地址和本地地址不能同时为空");
        }
        Intent intent = new Intent(context, PDFActivity.class);
        // Absent values are stored as empty strings, which initAfter's isEmpty checks treat the
        // same as missing.
        if (TextUtils.isEmpty(pdfFilePath)) {
            intent.putExtra(PDF_FILE_PATH, "");
        } else {
            intent.putExtra(PDF_FILE_PATH, pdfFilePath);
        }

        if (TextUtils.isEmpty(pdfURL)) {
            intent.putExtra(PDF_URL, "");
        } else {
            intent.putExtra(PDF_URL, pdfURL);
        }
        context.startActivity(intent);
    }

    @ViewInject(R.id.pdfView)
    PDFView pdfView;

    @ViewInject(R.id.title_text)
    TextView titleText;

    @ViewInject(R.id.title_back)
    ButtonRectangle back;

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void initAfter() {
        setScreen(findViewById(R.id.title_bar));
        back.setOnClickListener(v -> finish(true));
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String pdfFilePath = intent.getStringExtra(PDF_FILE_PATH);
        // The local path wins whenever it is non-empty, even if the file is gone; the URL is then
        // never tried, and openPDFForFile shows a toast instead.
        if (!TextUtils.isEmpty(pdfFilePath)) {
            Uri uri = Uri.parse(pdfFilePath);
            // For a path such as /sdcard/docs/report.pdf, the last segment report.pdf becomes the
            // title.
            titleText.setText(uri.getLastPathSegment());
            openPDFForFile(pdfFilePath);
        } else {
            String url = intent.getStringExtra(PDF_URL);
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                titleText.setText(uri.getLastPathSegment());
                openPDFForUrl(url);
            }
        }
    }

    private void openPDFForFile(String filePath) {
        File file = new File(filePath);
        // Only an existing regular file is loaded; a directory or a missing path gets a toast.
        if (file.exists() && file.isFile()) {
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .onError(PDFActivity.this)
                    .onRender(PDFActivity.this)
                    .enableAnnotationRendering(true)
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .enableAntialiasing(true)
                    .onLoad(PDFActivity.this)
                    .load();
        } else {
            toast("暂无该PDF文件");
        }

    }

    private void openPDFForUrl(String url) {
        FileDownloader.setup(mContext);
        // This is null when external storage is unavailable; the check waits until after the file
        // name is validated.
        File pdfFile = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            toast("PDF地址错误");
            return;
        }
        if (pdfFile == null) {
            toast("存储不可用,无法下载PDF");
            return;
        }
        String pdfName;
        // Joins folder and name with exactly one slash: folder /x/Download and name a.pdf give
        // /x/Download/a.pdf.
        if (fileName.startsWith("/")) {
            pdfName = pdfFile.getAbsolutePath() + fileName;
        } else {
            pdfName = pdfFile.getAbsolutePath() + "/" + fileName;
        }
        File pdf = new File(pdfName);
        // A file already at that path is opened directly without downloading again.
        if (pdf.exists()) {
            openPDFForFile(pdfName);
            return;
        }
        // setPath with false treats pdfName as the target file rather than a folder, and progress
        // callbacks are spaced at least 1200 ms apart.
        FileDownloader
                .getImpl()
                .create(url)
                .setForceReDownload(true)
                .setPath(pdfName, false)
                .setCallbackProgressMinInterval(1200)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        ToastUtils.showLong("开始下载PDF文件");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        ToastUtils.showLong("PDF文件下载完成");
                        // The task's target path is pdfName, so the newly written file is opened
                        // the same way as a cached one.
                        String targetFilePath = task.getTargetFilePath();
                        openPDFForFile(targetFilePath);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.showLong("PDF文件下载失败，请重试");
                    }
                }).start();
    }

    /**
     * The PDFView callbacks below are registered in openPDFForFile but do nothing, so load, render
     * and error events have no visible effect.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void requestPermissionSuccess() {


    }

    @Override
    public void onInitiallyRendered(int nbPages) {

    }

    @Override
    public void onError(Throwable t) {

    }
}
