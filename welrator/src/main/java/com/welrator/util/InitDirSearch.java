/*
 * Enumerates directories beneath a root depth-first, each before its own subdirectories,
 * optionally keeping only those whose absolute path fully matches a regex. A stack holds the
 * parent enumerations so that an exhausted level resumes where it left off. One element is always
 * looked up ahead, so hasMoreElements can answer without advancing. The root itself is never
 * returned.
 */
package com.welrator.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Stack;
import java.util.regex.Pattern;

class InitDirSearch implements Enumeration {
  public static DirectoriesOnlyFilter instanceDirectoriesOnlyFilter
                                      = new DirectoriesOnlyFilter();
  
  private File _nextElement;
  private Pattern pattern;
  protected Stack dirTree;
  protected Enumeration currentDir;

  /**
   * Takes the next entry at the current level; File.listFiles returns null for a non-directory,
   * which ends the step with that entry. A directory with subdirectories pushes the current level
   * and descends. An exhausted level pops its parent, and null is returned once the stack is
   * empty.
   */
  private File _nextAll() {
    File result = null;
    for (;;) {
      if (currentDir.hasMoreElements()) {
        result = (File)this.currentDir.nextElement();
        File [] files = result.listFiles( instanceDirectoriesOnlyFilter );
        if (files==null) {
          // Not directory
          break;
        }
        // Directory
        Enumeration subfolders = new FilesEnumeration(files);
        if ( subfolders.hasMoreElements() ) {
          // Push current directory
          this.dirTree.push( currentDir );
          currentDir = subfolders;
        }
        break;
      }
      else if ( this.dirTree.empty() ) {
        break;
      }
      currentDir = (Enumeration)this.dirTree.pop();
    }
    return result;
  }

  private File _next() {
    if (pattern==null) return this._nextAll();
    File result;
    while ( (result=this._nextAll())!=null ) {
      if (pattern.matcher(result.getAbsolutePath()).matches()) break;
    }
    return result;
  }

  protected InitDirSearch( File rootDir, Pattern _dirPattern ) {
    dirTree = new Stack();
    pattern = _dirPattern;
    Enumeration rootDirFiles = new FilesEnumeration(rootDir.listFiles( instanceDirectoriesOnlyFilter ));
    currentDir = rootDirFiles;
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


} // end of class InitDirSearch
