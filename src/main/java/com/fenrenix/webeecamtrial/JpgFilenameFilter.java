/*
 * A file filter that accepts names ending in lowercase ".jpg". The check is case-sensitive, so
 * "IMG.JPG" is rejected, and the directory is ignored.
 */
package com.fenrenix.webeecamtrial;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilenameFilter implements FilenameFilter {
    final WebeecamActivity activity;
    JpgFilenameFilter(WebeecamActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean accept(File directory, String fileName) {
        return fileName.endsWith(".jpg");
    }
}
