/*
 * A FileFilter that accepts a File only when it is a directory.
 */
package com.welrator.util;

import java.io.File;
import java.io.FileFilter;

class DirectoriesOnlyFilter implements FileFilter {

    protected DirectoriesOnlyFilter() {
        super();
    }

    public boolean accept(File file) {
        return file.isDirectory();
    }

}
