// Stand-in for easyrs Nv21Image (io.github.silvaren.easyrs, not served here): NV21 to ARGB_8888 converted in Java.
package io.github.silvaren.easyrs.tools;

import android.graphics.Bitmap;

import androidx.renderscript.RenderScript;

public class Nv21Image {
    /**
     * The rs argument is ignored here, while the library converts through RenderScript's
     * YUV-to-RGB intrinsic.
     */
    public static Bitmap nv21ToBitmap(RenderScript rs, byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            int uv = frame + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int k = uv + (i & ~1);
                int v = (nv21[k] & 0xff) - 128;
                int u = (nv21[k + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v), g = clamp(y - 833 * v - 400 * u), b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : Math.min(x, 262143);
    }
}
