/*
 * A name filter that picks photos or videos by extension; the match is case-sensitive.
 */
package com.fenrenix.webeecamtrial;

import java.io.File;
import java.io.FilenameFilter;

class MediaTypeFilter implements FilenameFilter {
    final WebeecamActivity activity;
    final int fileType;
    MediaTypeFilter(WebeecamActivity activity, int fileType) {
        this.activity = activity;
        this.fileType = fileType;
    }
    @Override
    public boolean accept(File directory, String fileName) {
        // 0 selects photos, anything else videos
        String extension = ".jpg";
        // Any nonzero type, such as 1 or -1, switches the test to ".mp4".
        if (fileType != 0)
            extension = ".mp4";
        return fileName.endsWith(extension);
    }
}
