/*
 * Builds a .wav path for each recording category in an app folder under the external storage root,
 * and checks for or deletes those files. getFileName throws IOException when storage is not
 * mounted, the root is not a directory or the folder cannot be created, and it creates the folder
 * as a side effect. recordingExists turns those errors into false.
 */
package fendavik.dva.com.fendavik.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class RecordingFileUtil {

    /**
     * The constant's name becomes the file name; desc holds the label text.
     */
    public enum RecordingType {
        ENJOYED ("Things I enjoy doing"),
        LOOK_FORWARD ("I am looking forward to"),
        BEING_WITH ("I enjoy being with"),
        SMILE ("Create your own");

        String desc;

        RecordingType(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static String getFileName(Context context, RecordingType type) throws IOException {
        String extStorageState = Environment.getExternalStorageState();
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted.  It is " + extStorageState
                    + ".");
        }

        File path = Environment.getExternalStorageDirectory();

        if (path != null && path.isDirectory()) {
            path = new File(path, "/Android/data/" + context.getPackageName());
        } else {
            throw new IOException(
                    "Could not access external storage");
        }

        if (!path.exists()) {
            // mkdir creates only the last folder, so the parent path must already exist.
            if (!path.mkdir()) {
                throw new IOException(
                        "Could not create storage directory");
            }
        }

        // Example: SMILE gives the path ending in /Android/data/ plus the package name plus
        // /SMILE.wav.
        File myFile = new File( path, type.name() + ".wav");

        return myFile.getAbsolutePath();
    }

    /**
     * True as soon as any category's file exists; the loop stops at the first hit.
     */
    public static boolean recordingExists(Context context) {
        boolean exists = false;
        for (RecordingType type : RecordingType.values()) {
            if (recordingExists(context, type)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    public static boolean recordingExists(Context context, RecordingType type){
        boolean exists = false;
        try{
            String filename = RecordingFileUtil.getFileName(context, type);
            exists = RecordingFileUtil.fileExists(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return exists;
    }

    public static boolean fileExists(String filename){
        File file = new File(filename);
        return file.exists();
    }

    /**
     * Returns true when there is nothing to delete, and false only when an existing file could not
     * be deleted.
     */
    public static boolean deleteIfExists(String filename){
        File file = new File(filename);
        if(file.exists()){
            return file.delete();
        }
        return true;
    }
}
