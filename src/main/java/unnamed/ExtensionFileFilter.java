/*
 * File chooser filter that shows directories and any file whose name ends with one of the given
 * extensions, compared without regard to case.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Typical way to filter files by using their extensions.
 * 
 */

public final class ExtensionFileFilter extends FileFilter {

    private Vector extensions;
    private String description;

    public ExtensionFileFilter(Vector extensions, String description) {
        super();
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public final boolean accept(File f) {
        if (!f.isDirectory()) {
            String filename = f.getName().toLowerCase(); 
            // Each entry must be a String. The match is a plain suffix test, so an entry such as
            // "txt" also matches "mytxt". An empty list accepts directories only.
            for ( int i=0; i<extensions.size(); i++ ) {
                if ( filename.endsWith( ((String) extensions.elementAt(i)).toLowerCase() ) ) {
                	return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final String getDescription() {
        return description + " files";
    }

}
