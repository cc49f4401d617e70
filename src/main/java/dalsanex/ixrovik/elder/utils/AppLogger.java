/*
 * Writes log entries to per-type files under external storage and mirrors them to logcat. printLog
 * is the entry point. Entries whose type reaches minLogLevel are formatted by formatAndWriteLog
 * and written through writeLogFile. After that, the message reaches Android's Log at the matching
 * level only if logcatEnabled is set and tagFilter admits the category. Every setting is a public
 * static field, so changing one changes routing for the whole process.
 */
package dalsanex.ixrovik.elder.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppLogger {
    
    // 日志类型常量
    public static int FF_LOG_TYPE = 10;
    public static int DL_LOG_TYPE = 11;
    
    // 日志文件名常量
    public static String FF_LOG_FILE_NAME = "ff_ixrovik.log";
    public static String DL_LOG_FILE_NAME = "dl_ixrovik.log";
    
    // 配置变量
    public static String tagFilter;  // 按日志分类标识过滤
    public static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ixrovik/files";
    public static boolean logcatEnabled = false;  // 系统日志输出开关
    /**
     * Log.VERBOSE to Log.ERROR are 2 to 6 and the file types are 10 and 11, so at 15 none of them
     * is written to a file; lowered to 10, only the two file types are written.
     */
    public static int minLogLevel = 15;  // 写入日志文件的最低级别
    
    // 确保目录存在
    private static File ensureDirectory(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }
    
    // 获取格式化时间
    private static String formatTime(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date());
    }
    
    /**
     * 打印日志（不带日志分类标识）
     * @param logType 日志类型
     * @param tag 日志标签
     * @param logInfo 日志信息
     */
    public static void logWithoutTag(int logType, String tag, String logInfo) {
        printLog("", logType, tag, logInfo);
    }
    
    /**
     * 打印日志
     * @param logName 日志分类标识
     * @param logType 日志类型 (Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR等)
     * @param TAG 日志标签
     * @param logInfo 日志信息
     */
    public static void printLog(String logName, int logType, String TAG, String logInfo) {
        // 达到级别的日志写入文件
        if (logType >= minLogLevel) {
            // File writing happens here, before the logcat switch and the category filter, so
            // neither of those affects what lands in the file.
            formatAndWriteLog(logName, logType, TAG, logInfo);
        }
        
        // 检查系统日志输出开关
        if (!logcatEnabled) {
            return;
        }
        
        // 按日志分类标识过滤
        if (tagFilter != null && !"".equals(tagFilter.trim()) && !tagFilter.equalsIgnoreCase(logName)) {
            // A null or blank filter lets every category through; otherwise only a category equal
            // to it, ignoring case, reaches logcat.
            return;
        }
        
        // 如果TAG为空，尝试获取调用者信息
        if (TAG==null || "".equals(TAG.trim())) {
            // Without a tag, builds one from the stack frame at index 2 as class, method and line
            // number.
            StackTraceElement[] ste = new java.lang.Throwable().fillInStackTrace().getStackTrace();
            TAG = ste[2].getClassName() + "  " + ste[2].getMethodName() + "(" + ste[2].getLineNumber() + ")";
        }
        
        // 输出到系统日志
        switch (logType) {
            // Types without a case, such as the file types 10 and 11, produce no logcat output.
            case Log.VERBOSE:
                Log.v(TAG, logInfo);
                break;
                
            case Log.DEBUG:
                Log.d(TAG, logInfo);
                break;
                
            case Log.INFO:
                Log.i(TAG, logInfo);
                break;
                
            case Log.WARN:
                Log.w(TAG, logInfo);
                break;
                
            case Log.ERROR:
                Log.e(TAG, logInfo);
                break;
        }
    }
    
    /**
     * 写入日志文件
     */
    private static void writeLogFile(String logFileContent, boolean isOnData, int logType) {
        // IO failures anywhere in this block are ignored, and the entry is dropped.
        try {
            // 确保目录存在
            ensureDirectory(logDirectory);
            
            // 确定日志文件名
            String fileName = (logType == FF_LOG_TYPE) ? FF_LOG_FILE_NAME : 
                              (logType == DL_LOG_TYPE) ? DL_LOG_FILE_NAME : logDirectory;
            
            // 创建文件对象
            File file = new File(logDirectory + "/" + fileName);
            
            // With isOnData true the content is appended, and the file is created first if it is
            // missing; with false an existing file is recreated, so the content replaces it. The
            // only caller in this class passes true.
            if (!isOnData && file.exists()) {
                file.delete();
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file, isOnData);
                fos.write(logFileContent.getBytes());
                fos.close();
            }
            else if (isOnData && file.exists()) {
                FileOutputStream fos = new FileOutputStream(file, isOnData);
                fos.write(logFileContent.getBytes());
                fos.close();
            }
            else if (isOnData && !file.exists()) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file, isOnData);
                fos.write(logFileContent.getBytes());
                fos.close();
            }
        } catch (IOException e) {
        }
    }
    
    /**
     * 格式化并写入日志
     */
    private static void formatAndWriteLog(String logName, int logType, String TAG, String logInfo) {
        // 检查存储状态
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Returns without writing when external storage is not mounted; the logcat part of
        // printLog still runs.
        if (!sdCardExist) {
            return;
        }
        
        // A failure while formatting is reported through printLog under category LogWriter with a
        // null tag, so the tag is built from the stack.
        try {
            // 构建日志内容
            HashMap<Integer, String> logTypeTag = new HashMap<>();
            logTypeTag.put(Log.VERBOSE, " VERBOSE ");
            logTypeTag.put(Log.DEBUG, " DEBUG ");
            logTypeTag.put(Log.INFO, " INFO ");
            logTypeTag.put(Log.WARN, " WARN ");
            logTypeTag.put(Log.ERROR, " ERROR ");
            logTypeTag.put(FF_LOG_TYPE, " Freeflow ");
            logTypeTag.put(DL_LOG_TYPE, " PlayAndDownload ");
            
            // An ERROR entry with category app and tag Main is laid out as "app <time>  ERROR ",
            // then "Main", then the message and a blank line, each line ending in CRLF.
            String bindID = logName + " ";
            String currentTime = formatTime("yyyy-MM-dd HH:mm ss SSSS") + " ";
            String LogType = logTypeTag.get(logType) + "\r\n";
            String TagName = TAG + "\r\n";
            String errorDetail = logInfo + "\r\n\r\n";
            
            // 写入文件
            writeLogFile(bindID + currentTime + LogType + TagName + errorDetail, true, logType);
        } catch (Exception e) {
            // 在异常情况下尝试记录错误
            printLog("LogWriter", Log.ERROR, null, e.getMessage());
        }
    }
}
