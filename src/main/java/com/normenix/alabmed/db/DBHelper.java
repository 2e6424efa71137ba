/*
 * Manages the app's main local database: importDb copies a bundled raw resource into the external
 * database directory once, getDb opens that file through xUtils DbUtils, and initDb stores a
 * release-notes SystemNotification in it. getDb and initDb use the same directory and name that
 * importDb writes to, so the copy has to come first for them to see the bundled data.
 */
package com.normenix.alabmed.db;

import com.evmero.utils.ExternalStorageUtils;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.db.domain.SystemNotification;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DBHelper {
	/**
	 * Evaluated when the class loads, so MyApplication.mContext must be set before DBHelper is
	 * first used.
	 */
	public static final String DB_DIR = ExternalStorageUtils.getDatabaseDir(MyApplication.mContext).getAbsolutePath();
    public static final String DB_NAME = MyApplication.mContext.getResources().getResourceEntryName(R.raw.normenix);

    public static DbUtils getDb() {
        // Passes version 0 and no upgrade listener, so DbUtils is given no migration to run.
        return DbUtils.create(MyApplication.mContext, DB_DIR, DB_NAME, 0, null);
    }
    
    public static int importDb() {
        // Returns 0 without copying when the file exists, so the bundled normenix database is
        // copied only once.
        if (new File(DB_DIR, DB_NAME).exists()) {
            return 0;
        }
        if (!new File(DB_DIR).exists()) {
            new File(DB_DIR).mkdirs();
        }

        InputStream inputStream = MyApplication.mContext.getResources().openRawResource(R.raw.normenix);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(DB_DIR, DB_NAME));
            // Writes only the count bytes read each pass, so the final partial 8 KB chunk is
            // copied exactly.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return 0;
        } catch (IOException ex) {
            ex.printStackTrace();
            // a partial copy would count as imported from now on
            new File(DB_DIR, DB_NAME).delete();
        } finally {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only when an IOException was caught, after deleting the half-written file has
        // already been attempted.
        return -1;
    }
    
    /**
     * Saves one notification with a fixed Chinese title and numbered content lines, stamped with
     * the current time. A DbException is only printed, so the method returns 0 whether or not the
     * row was saved.
     */
    public static int initDb() {
    	DbUtils db = DBHelper.getDb();
    	SystemNotification sn = new SystemNotification();
    	sn.setTitle("检医通3.0更新说明");
    	sn.setContent("1、优化注册流程，由原来邮箱验证改成手机短信验证，使用户更方便快捷的注册；\n2、新增查报告功能，让专业用户直接在移动端查询医院检验报告；\n" +
    			"3、资讯分栏目，方便用户快速找到关注的领域；\n4、资讯详情添加分享功能，可以把优质内容快速分享给好友。");
    	sn.setNotifyTime(new Date());
    	try {
			db.save(sn);
		} catch (DbException e) {
			e.printStackTrace();
		}
    	return 0;
    }
}
