/*
 * Checks that CrashHelper, installed by the time a test starts, writes each uncaught exception and
 * its cause to a crash log named after the current day. It also checks that the exception is still
 * passed to the handler that was the default when init ran. Each crash runs on its own thread and
 * is joined, so the handler has finished before anything is asserted.
 */
package com.belmevan.launch;

import static org.junit.Assert.*;

import android.os.Environment;

import com.belmevan.crash.CrashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private static void crash(String msg) throws Exception {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(msg, new IOException("cause of " + msg));
        });
        t.start();
        // The uncaught handler runs on the dying thread itself, so join waits until it has written
        // the log and passed the exception on.
        t.join();
    }

    @Test
    public void uncaughtExceptionsGoToTheDaysLogFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHelper);
        List<String> passedOn = new ArrayList<>();
        // the system's handler, which ends the process, as the one CrashHelper finds at init
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e.getMessage()));
        CrashHelper.getInstance().init();
        crash("first");
        crash("second");
        assertEquals(List.of("first", "second"), passedOn);
        // The folder is fixed when CrashHelper first loads: the external files of the JVM's first app.
        Field f = CrashHelper.class.getDeclaredField("LOG_FILE_NAME");
        f.setAccessible(true);
        String dir = (String) f.get(null);
        assertTrue(dir, dir.endsWith("/" + Environment.DIRECTORY_DOCUMENTS + "/crash/"));
        // The file name is built from today's date in yyyy-MM-dd format, the same date format the
        // log is looked up by.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String log = new String(Files.readAllBytes(new File(dir, "yangpuzhixiao_crash_" + day + ".log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: first"));
        assertTrue(log.contains("IOException: cause of first"));
        assertTrue(log.contains("IllegalStateException: second"));
    }
}
