/*
 * Drives the PDF and document preview screens under Robolectric. open() starts PDFActivity from a
 * bare activity and follows the started intent. It then alternates main-looper runs with starting
 * any service the app has queued, so FileDownloader's download service really runs. shown() reads
 * the title and the PDFView page count as one string. The tests cover a missing and then present
 * local file, a download that a second open reuses without a new request, and a document sent to
 * an outside viewer or answered with a toast when no viewer exists.
 */
package com.belmevan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.belmevan.AppHost;
import com.belmevan.R;
import com.blankj.utilcode.util.Utils;
import com.belmevan.activitys.preview.PDFActivity;
import com.belmevan.activitys.preview.PreviewFileActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The PDF preview: a local or downloaded file shown with its page count. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    /**
     * Returns the activity as soon as it is followed, then spends forty rounds of AppHost.run(50).
     * Each round starts the next queued service intent, so a service request made partway through
     * a download is served inside the loop instead of staying pending.
     */
    static PDFActivity open(String url, String path) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PDFActivity.toPDFActivity(from, url, path);
        PDFActivity p = (PDFActivity) AppHost.follow(from);
        // Android's part: start FileDownloader's service (in the app's process) when it is asked for.
        for (int i = 0; i < 40; i++) {
            AppHost.run(50);
            Intent fd = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // A new service instance is built and created for each queued intent, and given flags
            // 0 and start id 1.
            if (fd != null) Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, fd).create().startCommand(0, 1);
        }
        return p;
    }

    /**
     * For example, this gives "report.pdf 2" for the two-page file written in localFile.
     */
    static String shown(PDFActivity p) {
        return ((TextView) p.findViewById(R.id.title_text)).getText() + " " + ((PDFView) p.findViewById(R.id.pdfView)).getPageCount();
    }

    @Test
    public void localFile() throws Exception {
        // The file does not exist yet, so the first open finds nothing and shows the missing-file
        // toast.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        open(null, f.getPath());
        assertEquals("暂无该PDF文件", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        try (FileOutputStream o = new FileOutputStream(f)) {
            // These minimal bytes hold two /Type /Page objects, which the viewer counts as 2
            // pages. ISO-8859-1 maps each character to one byte.
            o.write("%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF".getBytes("ISO-8859-1"));
        }
        // A URL is passed as well, yet the existing local file is what gets shown, so a present
        // path wins over the URL.
        assertEquals("report.pdf 2", shown(open("http://school-portal.example/x.pdf", f.getPath())));
    }

    /** A document opened from the application: handed to a viewer through the file provider, or a toast with no viewer. */
    @Test
    public void documentGoesToAViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app); // utilcode's provider does this when the app's process starts
        // An empty file named like the URL's last segment is placed in Downloads beforehand, so
        // the preview finds it there.
        File doc = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "plan.docx");
        doc.getParentFile().mkdirs();
        doc.createNewFile();
        PreviewFileActivity.toPreviewFileActivity("http://school-portal.example/app/app/mobile/upload/doc/plan.docx");
        Intent open = shadowOf(app).getNextStartedActivity();
        Intent view = shadowOf(AppHost.launch(PreviewFileActivity.class, open)).getNextStartedActivity();
        // The viewer gets a content: URI from the file provider rather than a file: path, and
        // .docx is sent as application/msword.
        assertEquals("content application/msword", view.getData().getScheme() + " " + view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With activity checking on, Robolectric throws ActivityNotFoundException when nothing
        // resolves, so the second launch takes the no-viewer path and toasts.
        shadowOf(app).checkActivities(true);
        AppHost.launch(PreviewFileActivity.class, open);
        assertEquals("没有可打开该文档的应用", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void downloadedOnceThenReused() throws Exception {
        AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://school-portal.example/app/app/mobile/upload/doc/xsgl.pdf";
        // With a null path, the file has to come from the download; it has 3 pages.
        assertEquals("xsgl.pdf 3", shown(open(url, null)));
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "xsgl.pdf").isFile());
        // The request count is taken after the first open; the second open must leave it
        // unchanged, which shows the file in Downloads is reused.
        int asked = AppHost.server.received("upload/doc/xsgl.pdf").size();
        assertEquals("xsgl.pdf 3", shown(open(url, null)));
        assertEquals(asked, AppHost.server.received("upload/doc/xsgl.pdf").size());
    }
}
