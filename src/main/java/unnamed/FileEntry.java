/*
 * Holds one file element's name and saveas attribute values, either possibly null.
 */
package unnamed;

/**
 * Un fisier din list.xml
 */
final class FileEntry {

    String name;
    String saveAs;
    
    FileEntry(String name, String saveAs) {
        this.name = name;
        this.saveAs = saveAs;
    }
}
