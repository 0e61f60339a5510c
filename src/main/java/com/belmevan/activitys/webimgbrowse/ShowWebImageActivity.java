/*
 * Supplies the preview pager's picture list from one comma-separated string extra instead of a
 * list extra.
 */
package com.belmevan.activitys.webimgbrowse;

import android.content.Intent;

import com.belmevan.previewimge.PreviewImageActivity;

import java.util.ArrayList;
import java.util.List;

// Pictures of a web page: extras "image_urls" (comma-separated) and "position".
public class ShowWebImageActivity extends PreviewImageActivity {

    @Override
    protected List<String> readImages(Intent intent) {
        List<String> list = new ArrayList<>();
        String urls = intent.getStringExtra("image_urls");
        if (urls != null) {
            // Pieces are trimmed and empty ones dropped, so "a, ,b," gives [a, b].
            for (String u : urls.split(",")) {
                if (!u.trim().isEmpty()) list.add(u.trim());
            }
        }
        return list;
    }
}
