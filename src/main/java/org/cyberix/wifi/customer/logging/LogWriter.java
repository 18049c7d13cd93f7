/*
 * Appends text lines to a fixed file through an eagerly created singleton. The constructor creates
 * the parent directory and opens the file. If that fails, or if any later write fails, the stream
 * is dropped and debug silently does nothing from then on.
 */
package org.cyberix.wifi.customer.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LogWriter {
    private static final String LOG_FILE_PATH = "/var/LOG/cyberix-wifi-cab/wc_log.txt";
    private FileOutputStream logFile;
    private static LogWriter instance = new LogWriter();

    public static LogWriter getInstance() {
        return instance;
    }

    private LogWriter() {
        try {
            final File file = new File( LOG_FILE_PATH );
            final boolean mkdirs = file.getParentFile().mkdirs();
            // mkdirs() returns false when the directory already exists
            if( !mkdirs && !file.getParentFile().isDirectory() ) {
                throw new IOException( "Failed to create dir for " + file );
            }
            // Passing false truncates the file each time the class is loaded, instead of appending
            // to it.
            this.logFile = new FileOutputStream( file, false );
        } catch( IOException e ) {
            this.logFile = null;
        }
    }

    public void debug( String log ) {
        if( this.logFile == null || log == null ){
            return;
        }
        try {
            this.logFile.write( log.getBytes( "UTF-8" ) );
            this.logFile.write( '\n' );
            this.logFile.flush();
        } catch( IOException e ) {
            this.logFile = null;
        }
    }
}
