/*
 * Thread that deletes its file if it still exists when run; PidLock registers it as a JVM shutdown
 * hook for the PID file.
 */
package unnamed;

import java.io.File;

final class PidFileDeleter extends Thread {

    private File file;

    PidFileDeleter(File file){
        super();
        this.file = file;
    }
    @Override
    public final void run(){
        if(this.file.exists())
            this.file.delete();
    }
}
