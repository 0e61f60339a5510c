package com.permission;

import java.util.List;

// Outcome of a permission request.
public interface AcpListener {
    void onGranted();

    /**
     * Gets only the permissions still not held. The list is never empty.
     */
    void onDenied(List<String> permissions);
}
