/*
 * Holds app-wide constants: the debug switch that Demo8 reads, preference keys, fixed strings and
 * two storage directories. FILE_HOME is dot-prefixed and so hidden, while SAVE_HOME is visible;
 * both are built from the external storage root when the class loads.
 */
package com.fenrenix.demo8;

import android.os.Environment;

/**
 * 
 * 文件配置类
 */
public class Demo8Cfg {

    // 是否是debug模式
    public static final boolean IS_ON_DEBUG = true;

    public static final String WEB_URL = "web_url";
    // ****************************数据

    public static final String USER_FEEDBACK_URL = "http://mikecrm.com/f.php?t=ZIMOMj";

    public static final String OS = "android";

    /**
     * Preference key under which Demo8 saves the push id.
     */
    public static final String PUSHID = "pushId";

    // **********************************SP****
    public static final String SPLASH_DATA = "splash_data";
    public static final String KEY_ISFIRST_START = "key_isfirst_start";

    // ****************************************文件
    public static final String FILE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.demo8/";

    /** sdcard */
    public static final String SAVE_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/demo8/";
}
