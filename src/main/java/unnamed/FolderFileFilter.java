/*
 * File chooser filter that accepts only directories, so regular files are hidden and the chooser
 * lists folders.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders only.
 *
 */

public final class FolderFileFilter extends FileFilter {

    @Override
    public final boolean accept(File f) {
        if (!f.isDirectory()) return false; 
		return true;
    }

    @Override
    public final String getDescription() {
        return "Folders";
    }

}
