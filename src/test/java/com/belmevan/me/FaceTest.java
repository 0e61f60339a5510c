/*
 * Tests ScanActivity's face check against a face service run inside the test. face() routes HTTPS
 * through a local proxy port, where a daemon thread opens the CONNECT tunnel, speaks TLS with a
 * generated key and replies with a fixed msg, adding each request body to posted. open() registers
 * two cameras and brings the activity up to a created preview surface; scan() then taps start in
 * the tips dialog and feeds one synthetic frame. The cases are a pass, eight uncertain answers
 * ending in a failure dialog, leaving mid-check, leaving during the tips, and a camera that cannot
 * be opened.
 */
package com.belmevan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.DialogFragment;

import com.belmevan.AppHost;
import com.belmevan.R;
import com.belmevan.facerecognition.CircleView;
import com.belmevan.facerecognition.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The face check: a camera frame becomes a picture cropped to the circle, sent, and answered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {
    /**
     * Bodies are added by the server thread and read by the test thread, so the list is a
     * concurrent one.
     */
    static final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * The msg value in every reply. It is volatile so that a change made mid-test reaches the
     * server thread by the next request.
     */
    static volatile String answer;
    ServerSocket face;
    /**
     * HTTPS defaults saved when the test object is built and restored in out(), because face()
     * replaces them for the whole process.
     */
    final SSLSocketFactory tlsWas = HttpsURLConnection.getDefaultSSLSocketFactory();
    final HostnameVerifier hostsWas = HttpsURLConnection.getDefaultHostnameVerifier();

    @After
    public void out() throws IOException {
        // Closing the socket makes the server thread's blocked accept throw; the loop then sees
        // isClosed and ends.
        face.close();
        System.clearProperty("https.proxyHost");
        HttpsURLConnection.setDefaultSSLSocketFactory(tlsWas);
        HttpsURLConnection.setDefaultHostnameVerifier(hostsWas);
    }

    /** The face service, https and not served here: reached through a proxy tunnel, TLS on a throwaway key, answers msg. */
    void face(String msg) throws Exception {
        answer = msg;
        posted.clear();
        char[] pw = "secret".toCharArray();
        File ks = new File("target/face-test.p12");
        // The key store is generated once with the JDK's keytool and reused by later runs; waitFor
        // blocks until it has been written.
        if (!ks.exists()) new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA",
                "-dname", "CN=portal.example", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            k.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        // One context serves both ends. Its key answers the handshake on the server side, and its
        // trust manager accepts any certificate, so the app's connection accepts the generated
        // one.
        c.init(kmf.getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] a, String t) {}
            public void checkServerTrusted(X509Certificate[] a, String t) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
        // Any host name passes, since the generated certificate is not matched against a host.
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        // Port 0 takes any free loopback port, and the proxy properties then point HTTPS at it.
        ServerSocket ss = face = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + ss.getLocalPort());
        Thread t = new Thread(() -> {
            // Connections are served one at a time; an exception in one is swallowed and the loop
            // waits for the next.
            while (!ss.isClosed()) try (Socket s = ss.accept()) {
                if (!head(s.getInputStream()).startsWith("CONNECT portal.example:443 ")) continue; // not the face service
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                // The tunnelled socket is wrapped in TLS as the server side after the 200 reply.
                // With autoClose false, closing tls leaves s to be closed by the try block.
                SSLSocket tls = (SSLSocket) c.getSocketFactory().createSocket(s, null, s.getPort(), false);
                tls.setUseClientMode(false);
                // The body length is taken from Content-Length; without that header an empty body
                // is read.
                Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head(tls.getInputStream()));
                byte[] body = new byte[m.find() ? Integer.parseInt(m.group(1)) : 0];
                new DataInputStream(tls.getInputStream()).readFully(body);
                posted.add(new String(body, "UTF-8"));
                // The reply's Content-Length is the string length, which equals the byte count
                // only while the answer is ASCII.
                String r = "{\"msg\":\"" + answer + "\"}";
                tls.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + r.length() + "\r\nConnection: close\r\n\r\n" + r).getBytes());
                tls.close();
            } catch (Exception e) {
                // the next connection
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads one byte at a time up to and including the blank line that ends the headers, so the
     * body is left unread in the stream. At end of stream it returns whatever was read.
     */
    static String head(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; !b.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) b.append((char) c);
        return b.toString();
    }

    /**
     * Controller of the most recently opened activity, kept so that tests can pause and resume it.
     */
    static ActivityController<ScanActivity> ctl;

    /** The phone's part: back and front cameras, the screen (away: left and come back to while the tips show), the surface. */
    static ScanActivity open(boolean away) throws Exception {
        // Camera 0 faces back with orientation 90 and camera 1 faces front with orientation 270:
        // facing equals the id, and orientation is 90 + 180 × id.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            ci.facing = id;
            ci.orientation = 90 + 180 * id;
            ShadowCamera.addCameraInfo(id, ci);
        }
        AppHost.grantAll();
        ctl = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("userId", "1001")).setup();
        AppHost.run(300);
        // With away set, the screen is paused and resumed while the tips dialog is up.
        if (away) ctl.pause().resume();
        ScanActivity s = ctl.get();
        SurfaceView sv = s.findViewById(R.id.m_surfaceView);
        // Surface callbacks are called by hand so the activity sees its preview surface created.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        return s;
    }

    /** Then the user tapping start, one 640x480 NV21 frame, left half bright. */
    static ScanActivity scan(boolean away) throws Exception {
        ScanActivity s = open(away);
        // The front camera, id 1, is the one opened.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        DialogFragment tips = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("face");
        tips.getDialog().findViewById(R.id.start_camera_tv).performClick();
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane: 640 × 480
        // + 640 × 480 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Chroma bytes are 128, meaning no colour. Luma is 235 in columns 0–319 and 16 in columns
        // 320–639, so the left half is bright and the right half dark.
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i >= 640 * 480 ? 128 : i % 640 < 320 ? 235 : 16);
        s.onPreviewFrame(frame, null);
        return s;
    }

    @Test
    public void frameCroppedSentAndPassed() throws Exception {
        face("1");
        ScanActivity s = scan(false);
        // Gives the check up to 40 rounds of 100 ms of real time to finish the activity.
        for (int i = 0; i < 40 && !s.isFinishing(); i++) MeTest.pump(100);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("data", false));
        Map<String, String> form = new HashMap<>();
        // The body is a URL-encoded form. split("=", 2) keeps everything after the first '=' as
        // the value before decoding it.
        for (String kv : posted.get(0).split("&")) form.put(kv.split("=")[0], URLDecoder.decode(kv.split("=", 2)[1], "UTF-8"));
        assertEquals("1001", form.get("userId"));
        byte[] jpeg = Base64.decode(form.get("imgBase64"), Base64.NO_WRAP);
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Turned upright (270°: 640x480 becomes 480x640), then cut to the circle's box in the same proportions.
        CircleView cv = s.findViewById(R.id.m_circleView);
        // Worked example: the upright picture is 480 wide, so a circle whose diameter is half the
        // view's width yields a crop 240 pixels wide.
        assertEquals((int) (cv.getRadius() * 2f / cv.getWidth() * 480), b.getWidth());
        assertEquals((int) (cv.getRadius() * 2f / cv.getHeight() * 640), b.getHeight());
        // The frame's bright left half ends up at the bottom of the upright picture.
        assertTrue((b.getPixel(b.getWidth() / 2, 2) & 0xff) < 40);
        assertTrue((b.getPixel(b.getWidth() / 2, b.getHeight() - 3) & 0xff) > 200);
    }

    @Test
    public void uncertainEightTimesThenFails() throws Exception {
        face("2");
        ScanActivity s = scan(false);
        // Waits for eight uncertain answers, then 1500 ms more for the failure dialog to appear.
        for (int i = 0; i < 60 && posted.size() < 8; i++) MeTest.pump(100);
        MeTest.pump(1500);
        assertEquals(8, posted.size());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("人脸验证失败,是否继续？", shadowOf(d).getMessage().toString());
        // The negative button gives up, finishing the activity with RESULT_CANCELED.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    /** Leaving during a check: it is dropped, and back on the screen the next check runs and passes. */
    @Test
    public void pausedMidCheckChecksAgainOnReturn() throws Exception {
        face("2");
        ScanActivity s = scan(false);
        for (int i = 0; i < 60 && posted.isEmpty(); i++) MeTest.pump(100);
        // Leaves right after the first request is posted, then switches the answer to pass before
        // the next check is sent.
        ctl.pause().resume();
        answer = "1";
        for (int i = 0; i < 60 && !s.isFinishing(); i++) MeTest.pump(100);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    /** Leaving and coming back while the tips show: still one polling run, so a failure ends the checks. */
    @Test
    public void awayDuringTipsPollsOnce() throws Exception {
        face("0");
        scan(true);
        for (int i = 0; i < 60 && posted.isEmpty(); i++) MeTest.pump(100);
        // An extra 3000 ms, so a second request would be counted if another polling run had
        // started.
        MeTest.pump(3000);
        assertEquals(1, posted.size());
    }

    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The camera is busy (another app holds it): the screen stays up without a preview. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraDoesNotCrash() throws Exception {
        face("1"); // not reached; out() closes it
        assertFalse(open(false).isFinishing());
    }
}
