// Stand-in for android-pdf-viewer's OnErrorListener (com.github.barteksc.pdfviewer; its pdfium can't load here).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
