/*
 * A case-sensitive name filter that accepts only files ending in ".jpg", whatever directory they
 * are in.
 */
package com.fenrenix.webeecamtrial;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilter implements FilenameFilter {
    final WebeecamActivity activity;
    JpgFilter(WebeecamActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean accept(File directory, String fileName) {
        return fileName.endsWith(".jpg");
    }
}
