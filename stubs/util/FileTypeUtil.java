package util;

/**
 * Stand-in for the OTA updater's util.FileTypeUtil: a file's type is its name's suffix after the
 * last dot (a name without a dot is its own type).
 */
public class FileTypeUtil {

    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = new java.io.File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
