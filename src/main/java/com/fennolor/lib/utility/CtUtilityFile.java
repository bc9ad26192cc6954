package com.fennolor.lib.utility;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CtUtilityFile {

    /**
     * Copies the asset file named 'filePath' into outFile.
     * 
     * @param context: the caller (run-time) context
     * @param filePath: the path pointing to the asset file (from base assets folder)
     * @param outFile: For file output
     */
    public static void copyAssetToFile (Context context, String filePath, File outFile)
            throws IOException {

        AssetManager assetManager = context.getAssets ();
        try {
            // If copyStreamToFile throws, inStream is never closed because close sits inside the
            // try.
            InputStream inStream = assetManager.open (filePath);
            copyStreamToFile (inStream, outFile);
            inStream.close ();
        }
        catch (IOException ioEx) {
            CtUtilityLogger.logDebug ("CtUtilityFile", "Failed to copy file from assets: " + ioEx.getMessage ());
            // The exception is logged and rethrown, so the caller still has to handle it.
            throw ioEx;
        }
    }

    /**
     * Copies stream into the file, replacing any existing file.
     * @param inStream: the stream to read from
     * @param outFile: the destination file
     * @throws IOException
     */
    public static void copyStreamToFile (InputStream inStream, File outFile)
            throws IOException {

        // When the file already exists, its parent directory is assumed to exist too, so mkdirs
        // runs only when the file is new.
        if (outFile.exists()) {
            outFile.delete();
        }
        else {
            //Make ancestor directories
            File dirFile = new File(outFile.getParent());
            dirFile.mkdirs();
        }
        // If a read or write throws, outStream stays open; it is closed only on the normal path.
        OutputStream outStream = new FileOutputStream(outFile);
        byte[] bytes = new byte[1024];
        int count;
        while((count = inStream.read(bytes)) != -1) {
            outStream.write(bytes, 0, count);
        }
        outStream.flush();
        outStream.close();
    }
}
