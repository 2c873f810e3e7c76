/*
 * Lists regular files in the directories InitDirSearch yields, keeping only those whose bare name
 * fully matches an optional regex. Files are pulled one directory at a time: when the current
 * listing runs out, the next directory is listed. Files directly in the root are not visited,
 * because InitDirSearch never yields the root. Like InitDirSearch, it holds one element ahead.
 */
package com.welrator.util;

import java.io.File;
import java.util.Enumeration;
import java.util.regex.Pattern;

class InitFileSearch implements Enumeration {

  public static RegularFilesOnlyFilter instanceRegularFilesOnlyFilter
                                      = new RegularFilesOnlyFilter();
  
  private File _nextElement = null;
  private Pattern filePattern = null;
  protected Enumeration directories = null;
  protected Enumeration files = null;
  
  /**
   * Returns null only when both the current listing and the directory enumeration are exhausted;
   * names that do not match are skipped by looping.
   */
  private File _nextAll() {
    while (true) {
      if (this.files.hasMoreElements()) {
        // Find any files left ?
        File result = (File)files.nextElement();
        if (filePattern==null) return result;
        if ( this.filePattern.matcher(result.getName()).matches() ) {
          // File matches search criteria
          return result;
        }
      }
      else {
        if ( this.directories.hasMoreElements() ) {
          this.files = new FilesEnumeration(
               ((File)this.directories.nextElement()).listFiles(
                             instanceRegularFilesOnlyFilter )
            );
          if ( this.files == null ) {
            this.files = new FilesEnumeration(new File[]{});
          }
        }
        else {
          return null;
        }
      }
    }
  }
  
  private File _next() {
    if (filePattern==null) return this._nextAll();
    File result=null;
    while ((result=this._nextAll())!=null) {
      if ( this.filePattern.matcher(result.getName()).matches() ) {
        // File matches search criteria
        break;
      }      
    }
    return result;
  }

  protected InitFileSearch( File rootDir, Pattern _filePattern, Pattern _dirPattern) {
    this.filePattern = _filePattern;
    this.directories = new InitDirSearch( rootDir, _dirPattern );
    // An empty starting listing makes the first _nextAll call move straight on to the first
    // directory.
    this.files = new FilesEnumeration(new File[]{});
    // Find first element
    this._nextElement = this._next();
  }

  @Override
  public boolean hasMoreElements() {
    return this._nextElement != null;
  }

  @Override
  public Object nextElement() {
    File result = this._nextElement;
    if ( this._nextElement != null ) {
      this._nextElement = this._next();
    }
    return result;
  }

} // end of class InitFileSearch
