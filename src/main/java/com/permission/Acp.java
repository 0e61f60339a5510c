/*
 * Checks which runtime permissions the context lacks and, when some are missing, asks for them
 * through the context's activity result registry before reporting to an AcpListener. request first
 * filters the options' permissions with checkPermission. If none are missing, it reports granted
 * at once. If the context cannot register for results, it reports the missing ones as denied
 * without asking. Otherwise it registers a launcher under a fresh key and launches it with the
 * missing permissions. The callback unregisters the launcher and checks those permissions again to
 * choose between onGranted and onDenied.
 */
package com.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// Runtime permissions: asks through the activity's result registry and reports granted or the refused ones.
public class Acp {
    /**
     * Gives each registration its own key, such as acp#1 and then acp#2, so two requests never
     * register under the same key.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    // The permissions of the array that are not held.
    public List<String> checkPermission(String[] permissions) {
        List<String> missing = new ArrayList<>();
        // A null array yields an empty list, which request treats as everything granted.
        if (permissions == null) return missing;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing;
    }

    public void request(AcpOptions options, final AcpListener listener) {
        final List<String> missing = checkPermission(options.getPermissions());
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (!(context instanceof ActivityResultRegistryOwner)) {
            listener.onDenied(missing);
            return;
        }
        final String[] asked = missing.toArray(new String[0]);
        // A one-slot holder lets the callback reach the launcher that register returns only after
        // the lambda has been created.
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = ((ActivityResultRegistryOwner) context).getActivityResultRegistry()
                .register("acp#" + SEQ.incrementAndGet(), new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Unregisters on the first result, so the registry entry does not outlive this
                    // request.
                    holder[0].unregister();
                    // The answer is read back from the permission state itself.
                    List<String> refused = checkPermission(asked);
                    if (refused.isEmpty()) listener.onGranted();
                    else listener.onDenied(refused);
                });
        holder[0] = launcher;
        // Launches after holder[0] is set, because the result callback reads it.
        launcher.launch(asked);
    }
}
