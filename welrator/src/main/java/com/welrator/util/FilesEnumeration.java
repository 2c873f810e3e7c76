/*
 * Enumerates a File array in order, treating a null array as empty. Once every entry has been
 * returned, nextElement returns null instead of throwing.
 */
package com.welrator.util;

import java.io.File;
import java.util.Enumeration;

class FilesEnumeration implements Enumeration {

    protected int position;
    protected File[] files;

    protected FilesEnumeration(File[] _files) {
        if (_files == null) {
            files = new File[0];
        } else {
            files = _files;
        }
        position = 0;
    }

    public boolean hasMoreElements() {
        return position < files.length;
    }

    public Object nextElement() {
        if (!hasMoreElements())
            return null;
        // Post-increment returns the current entry and then advances past it.
        return files[position++];
    }

}
