/*
 * Appends timestamped lines of text to claims.log in a Logs folder on external storage, through
 * one shared instance. It does nothing when WebHelper's build type is PRODUCTION. The constructor
 * sets up the file only outside production, and each writeLog overload checks the build type
 * first, so the unset file is never written. Exceptions are logged as their stack frames, one per
 * line, through the string overload.
 */
package com.prinevel.claimsapp.Helper;

import android.os.Environment;

import com.prinevel.claimsapp.Enums.BuildType;
import com.prinevel.claimsapp.Net.WebHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger {
    private static Logger _sharedInstance;
    private File logFile;
    /**
     * Created on the first call and reused by later calls.
     */
    public static Logger sharedInstance(){
        if(_sharedInstance == null){
            _sharedInstance = new Logger();
        }
        return _sharedInstance;
    }

    public Logger(){
        // In production the constructor returns before logFile is assigned, leaving it null.
        if(WebHelper.sharedHelper.buildType == BuildType.PRODUCTION){
            return;
        }
        File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "Logs");
        file.mkdirs();
        logFile= new File(file,"claims.log");
    }

    public void writeLog(String log){
        if(WebHelper.sharedHelper.buildType == BuildType.PRODUCTION){
            return;
        }
        // true to set append to file flag
        try {
            // Opened in append mode and closed after each line, so earlier entries are kept and
            // nothing stays open between calls.
            FileWriter buf = new FileWriter(logFile, true);
            buf.write(new Date().toString() + " - " + log +"\n");
            buf.flush();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the stack frames, one per line; the exception's message and cause are left out.
     */
    public void writeLog(Exception exception){
        if(WebHelper.sharedHelper.buildType == BuildType.PRODUCTION){
            return;
        }
        StringBuilder error = new StringBuilder("");
        String newLine = System.getProperty("line.separator");
        for(StackTraceElement element : exception.getStackTrace()){
            error.append(element).append(newLine);
        }
        writeLog(error.toString());
    }
}
