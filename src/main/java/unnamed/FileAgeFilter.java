package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import java.util.Vector;

/**
 * Accepts a file when its name ends with one of the extensions and it is old enough, accepting
 * each version of a file only once.
 */
final class FileAgeFilter implements FilenameFilter {

    private Vector extensions;

    private DirectoryReaderThread settings;
    
    private Map fileTimestamps;
    
    // Constructorul clasei
    FileAgeFilter(DirectoryReaderThread settings, Vector extensions, Map fileTimestamps) {

        this.settings = settings;
        this.extensions = extensions;
        this.fileTimestamps = fileTimestamps;

    }

    // Metoda care accepta sau respinge un fisier
    @Override
    public final boolean accept(File dir, String name) {

        // Numele in lower case, folosit doar la compararea extensiei
        String lowerName = name.toLowerCase();

        // Pentru fiecare extensie...
        String extension = "";
        // Extensions are compared against the lower-cased name, so they must be stored in lower
        // case to match.
        int count = extensions.size();
        for (int i = 0; i < count; i++) {

            // Ia o extensie
            extension = (String) extensions.get(i);

            // Return TRUE daca numele se termina cu extensia si fisierul este destul de vechi
            if (lowerName.endsWith(extension)) {

                // Returneaza daca au trecut mai mult de n milisecunde de la creare
                File f = new File(dir, name);
                Path file = f.toPath();
                try {
                    BasicFileAttributes attrs;
                    attrs = Files.readAttributes(file, BasicFileAttributes.class);
                    FileTime creationTime = attrs.creationTime();
                    FileTime lastModifiedTime = attrs.lastModifiedTime();

                    // Un fisier deja acceptat si nemodificat de atunci nu mai este acceptat
                    FileTime lastTimestampFromFilesystem = (FileTime) fileTimestamps.get(f.getAbsolutePath());
                    // The map holds the last modified time recorded at acceptance, keyed by
                    // absolute path; an unchanged file is skipped, a rewritten one is considered
                    // again.
                    if ( lastTimestampFromFilesystem != null ) {
                    	if ( lastModifiedTime.equals(lastTimestampFromFilesystem ) ) {
                    		return false;
                    	}
                    }
                    
                    // createdAt is the minimum age in milliseconds since creation; with createdAt
                    // 5000, a file created 3 s ago is rejected now and accepted on a later pass.
                    if (creationTime.toMillis() + settings.createdAt < System.currentTimeMillis()) {
                    	// Recorded only on acceptance, so a file that is still too young is
                    	// checked again next time.
                    	fileTimestamps.put( f.getAbsolutePath() , lastModifiedTime );
                        AppLogger.debug( this , "Accepted file : " + f.getAbsolutePath() + " creationtime : " + creationTime + " modifiedtime : " + attrs.lastModifiedTime() );
                        return true;
                    }
                    AppLogger.debug( this , "File is not old enough : " + f.getAbsolutePath() );
                    return false;
                } catch (IOException e) {
                    AppLogger.logException(this, e);
                    return false;
                }

            }
        }

        // Return-eaza rezultatul - NU
        return false;
    }
}
