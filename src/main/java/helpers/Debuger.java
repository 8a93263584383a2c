/*
 * Static logging entry points, one per log level plus file-writing variants, have empty bodies, so
 * calls return without effect. The constants name a tag, a log folder and two log file names.
 */
package helpers;

public class Debuger {

    static final String TAG_APP = "APP-LOG";
    static final boolean IS_DEVELOPMENT_MODE = false;
    static final String DIR = "AppLogs";
    public static final String ERROR_FILE = "crash log.txt";
    public static final String FILE = "log.txt";

    public static void i(final String TAG, final String msg) {
    }

    public static void d(final String TAG, final String msg) {
    }

    public static void e(final String TAG, final String msg) {
    }

    public static void v(String TAG, String msg) {
    }


    public static void writeLogToFile(String logText,String filename, boolean operationWithBadConnection){
    }

    public static void writeLogInfo(String tag, String msg) {
        }

    public static void writeLogError(String tag, String msg) {
        }


}
