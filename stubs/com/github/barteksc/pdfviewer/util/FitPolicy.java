// Stand-in for android-pdf-viewer's FitPolicy (com.github.barteksc.pdfviewer; its pdfium can't load here).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy { WIDTH, HEIGHT, BOTH }
