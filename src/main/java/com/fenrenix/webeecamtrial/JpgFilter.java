package com.fenrenix.webeecamtrial;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilter implements FilenameFilter {
    final WebeecamActivity activity;
    JpgFilter(WebeecamActivity _activity) {
        activity = _activity;
    }
    @Override
    public boolean accept(File directory, String fileName) {
        return fileName.endsWith(".jpg");
    }
}
