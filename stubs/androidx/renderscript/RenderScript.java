// Stand-in for androidx.renderscript.RenderScript (support mode, not served here): a handle; Nv21Image converts in Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
