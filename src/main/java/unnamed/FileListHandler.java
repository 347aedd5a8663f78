/*
 * SAX handler that appends a FileEntry to the caller's vector for each element named file, in any
 * case, taking its name and saveas attributes in document order.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class FileListHandler extends DefaultHandler {


    private Vector files;
    
    FileListHandler(EcrConnection2 owner, Vector entries) {
        this.files = entries;
    }
    
    @Override
    public final void startElement(String str, String str1, String element, Attributes attributes) {
        if (element.equalsIgnoreCase("file")) {
            String name = attributes.getValue("name");
            String saveAs = attributes.getValue("saveas");
            FileEntry entry = new FileEntry(name, saveAs);
            files.add(entry);
        }
    }

}
