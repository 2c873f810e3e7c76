/*
 * Passes only entries File.isFile reports as normal files, for InitFileSearch's per-directory
 * listings.
 */
package com.welrator.util;

import java.io.File;
import java.io.FileFilter;

class RegularFilesOnlyFilter implements FileFilter {
  protected RegularFilesOnlyFilter(){};
  @Override
  public boolean accept(File afile) {
    return afile.isFile();
  }
} // end of class RegularFilesOnlyFilter
