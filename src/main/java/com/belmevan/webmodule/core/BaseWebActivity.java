/*
 * Launches system pickers, the camera and a scanner app for the web container, and turns each
 * result into local file paths or a scan string for subclasses. Each public entry point goes
 * through launch with a request code. The camera paths first pass through withCamera, which runs
 * the action at once when CAMERA is granted or parks it in pending until
 * onRequestPermissionsResult. onActivityResult turns the result into paths, copying content uris
 * into the cache when needed, and deliver routes them to one of three overridable callbacks. A
 * missing app, a denied permission or a cancelled result still reaches a callback, with an empty
 * list or a null code.
 */
package com.belmevan.webmodule.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.allavex.BaseActivity;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// Base of the web container: picks pictures and videos, takes photos and scans codes through system intents.
public abstract class BaseWebActivity extends BaseActivity {

    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile in
     * openCamera throws.
     */
    public static final String AUTHORITY = "com.belmevan.fileprovider";
    public static final String QR_ACTION = "com.google.zxing.client.android.SCAN";
    /**
     * The codes are contiguous, so onActivityResult can reject other codes with one range check
     * from REQ_GALLERY to REQ_QR. withCamera also uses them as permission request codes.
     */
    protected static final int REQ_GALLERY = 1001, REQ_CAMERA = 1002, REQ_VIDEO = 1003, REQ_QR = 1004;

    /**
     * Output file of the capture in progress; it is kept across the camera round trip and cleared
     * once the result is read.
     */
    private File cameraFile;
    /**
     * Action waiting for the CAMERA grant, with the request code it belongs to; only one can wait
     * at a time, and a later request replaces it.
     */
    private Runnable pending;
    private int pendingReq;

    @Override
    protected void initAfter() {
    }

    protected void onImageSelectCallback(List<String> paths, boolean origin) {
    }

    protected void onVideoSelectCallback(List<String> paths) {
    }

    protected void onQrCodeCallback(String code) {
    }

    public void openGallery(int count) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        launch(i, REQ_GALLERY);
    }

    public void openCamera() {
        withCamera(REQ_CAMERA, () -> {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir gives null when external storage is unavailable, so internal
            // cache is used instead.
            if (dir == null) dir = getCacheDir();
            dir.mkdirs();
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The camera app writes through this content uri, so the file only gets bytes from a
            // capture; onActivityResult checks its length.
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, cameraFile);
            launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQ_CAMERA);
        });
    }

    // camera: record a new video instead of picking one.
    public void chooseVideo(int count, boolean camera) {
        if (camera) {
            withCamera(REQ_VIDEO, () -> launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQ_VIDEO));
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        launch(i, REQ_VIDEO);
    }

    public void scanQRCode() {
        launch(new Intent(QR_ACTION), REQ_QR);
    }

    private void withCamera(int req, Runnable action) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            action.run();
            return;
        }
        pending = action;
        pendingReq = req;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other permission results and ones arriving after the action was taken; pending
        // is cleared before running so it is never replayed.
        if (pending == null || requestCode != pendingReq) return;
        Runnable action = pending;
        pending = null;
        // On denial the page is still answered: deliver sends an empty list, or a null code, to
        // that request's callback.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) action.run();
        else deliver(requestCode, new ArrayList<>(), null);
    }

    private void launch(Intent intent, int req) {
        try {
            startActivityForResult(intent, req);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(req == REQ_QR ? "未找到扫码应用" : "未找到可用的应用");
            // No handling app: an empty result is still delivered so the page is not left waiting.
            deliver(req, new ArrayList<>(), null);
        }
    }

    private void deliver(int req, List<String> paths, String code) {
        if (req == REQ_QR) onQrCodeCallback(code);
        else if (req == REQ_VIDEO) onVideoSelectCallback(paths);
        else onImageSelectCallback(paths, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes outside the range are left to other handlers.
        if (requestCode < REQ_GALLERY || requestCode > REQ_QR) return;
        boolean ok = resultCode == RESULT_OK;
        List<String> paths = new ArrayList<>();
        if (requestCode == REQ_QR) {
            deliver(requestCode, paths, ok && data != null ? data.getStringExtra("SCAN_RESULT") : null);
            return;
        }
        if (requestCode == REQ_CAMERA) {
            // Only a non-empty file counts as a photo; cameraFile is cleared either way so a stale
            // file is not reported on a later result.
            if (ok && cameraFile != null && cameraFile.length() > 0) paths.add(cameraFile.getPath());
            cameraFile = null;
        } else if (ok && data != null) {
            // Multiple selection returns its items in ClipData; a single pick comes back in
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) addPath(paths, clip.getItemAt(i).getUri());
            } else {
                addPath(paths, data.getData());
            }
        }
        deliver(requestCode, paths, null);
    }

    private void addPath(List<String> paths, Uri uri) {
        String p = toPath(uri);
        if (p != null) paths.add(p);
    }

    // A readable file path for the uri: its DATA column if any, else a copy in the cache dir.
    protected String toPath(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String p = c.getString(0);
                // The DATA path is used only when that file is readable; otherwise the content is
                // copied below.
                if (p != null && new File(p).canRead()) return p;
            }
        } catch (Exception ignored) {
        }
        // The extension comes from the uri's mime type, e.g. image/jpeg gives jpg and a temp name
        // like pick_123.jpg; with an unknown type createTempFile uses its default .tmp suffix.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            File f = File.createTempFile("pick_", ext == null ? null : "." + ext, getCacheDir());
            try (OutputStream out = new FileOutputStream(f)) {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) out.write(b, 0, n);
            }
            return f.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
