// Stand-in for android-pdf-viewer's OnRenderListener (com.github.barteksc.pdfviewer; its pdfium can't load here).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
