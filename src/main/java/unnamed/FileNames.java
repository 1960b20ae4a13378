/*
 * Extracts the file name from a slash-separated path, and builds the path of an "azan" folder
 * inside the app's data directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class FileNames {
    public static String fileNameFromPath(String path) {
        // When the path has no "/", lastIndexOf returns -1 and the whole path is returned;
        // "a/b.mp3" gives "b.mp3".
        int posFilename = path.lastIndexOf("/");
        int lenPath = path.length();

        String filename = "";
        try {
            filename = path.substring(posFilename + 1, lenPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filename;
    }

    public static String azanDirectory(Context context) {
        return context.getApplicationInfo().dataDir + File.separator +"azan" + File.separator;
    }
}
