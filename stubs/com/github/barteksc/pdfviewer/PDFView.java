// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer), whose pdfium can't load here: counts the pages, draws a placeholder.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int page, pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() { return pageCount; }

    static int countPages(InputStream in) throws IOException {
        byte[] buf = new byte[8192];
        StringBuilder sb = new StringBuilder();
        for (int n; (n = in.read(buf)) > 0; ) sb.append(new String(buf, 0, n, "ISO-8859-1"));
        if (sb.indexOf("%PDF") != 0) throw new IOException("Not a PDF file");
        int count = 0;
        for (Matcher m = PAGE.matcher(sb); m.find(); ) count++;
        if (count == 0) throw new IOException("No pages found");
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) return;
        float w = getWidth(), h = getHeight(), m = w * 0.05f;
        float ph = Math.min(h - 2 * m, (w - 2 * m) * 1.414f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(m, m, w - m, m + ph, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText((page + 1) + " / " + pageCount, w / 2, m + ph / 2, paint);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnRenderListener onRender;
        private OnErrorListener onError;

        Configurator(File file) { this.file = file; }

        public Configurator defaultPage(int p) { defaultPage = p; return this; }

        public Configurator enableSwipe(boolean b) { return this; }

        public Configurator enableAnnotationRendering(boolean b) { return this; }

        public Configurator enableAntialiasing(boolean b) { return this; }

        public Configurator pageFitPolicy(FitPolicy p) { return this; }

        public Configurator onLoad(OnLoadCompleteListener l) { onLoad = l; return this; }

        public Configurator onRender(OnRenderListener l) { onRender = l; return this; }

        public Configurator onError(OnErrorListener l) { onError = l; return this; }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = new FileInputStream(file)) {
                    int n = countPages(in);
                    main.post(() -> {
                        pageCount = n;
                        page = Math.max(0, Math.min(defaultPage, n - 1));
                        invalidate();
                        if (onLoad != null) onLoad.loadComplete(n);
                        if (onRender != null) onRender.onInitiallyRendered(n);
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        pageCount = 0;
                        invalidate();
                        if (onError != null) onError.onError(e);
                    });
                }
            }, "PDFView-load").start();
        }
    }
}
