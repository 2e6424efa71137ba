/*
 * Copies a database bundled as a raw resource into the app's external database directory and opens
 * it through xUtils DbUtils. getDb opens the same directory and file name that importDb writes to,
 * so the copy must happen first for provinces and cities to be readable. test shows that order: it
 * imports, loads province 1, then fetches that province's first city.
 */
package com.normenix.alabmed.db;

import com.evmero.utils.ExternalStorageUtils;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.db.domain.City;
import com.normenix.alabmed.db.domain.Province;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AreaDb {
	/**
	 * Both constants are computed once when the class loads, so MyApplication.mContext must
	 * already be set by then.
	 */
	public static final String DB_DIR = ExternalStorageUtils.getDatabaseDir(MyApplication.mContext).getAbsolutePath();
    /**
     * The file name is the raw resource's entry name, which ties the copied file to R.raw.area.
     */
    public static final String DB_NAME = MyApplication.mContext.getResources().getResourceEntryName(R.raw.area);

    public static DbUtils getDb() {
        return DbUtils.create(MyApplication.mContext, DB_DIR, DB_NAME);
    }
    
    public static int importDb() {
        // An existing file counts as imported, so a newer bundled resource never replaces a file
        // already on disk.
        if (new File(DB_DIR, DB_NAME).exists()) {
            return 0;
        }
        if (!new File(DB_DIR).exists()) {
            new File(DB_DIR).mkdirs();
        }

        InputStream inputStream = MyApplication.mContext.getResources().openRawResource(R.raw.area);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(DB_DIR, DB_NAME));
            // Copies in 8 KB chunks and writes only count bytes each pass, so a short final read,
            // say 100 bytes, adds no stale buffer data.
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
        // Reached only after an IOException was caught while opening, reading or writing.
        return -1;
    }
    
    public static void test() {
    	importDb();
    	DbUtils db = AreaDb.getDb();
    	try {
			Province p = db.findById(Province.class, 1);
			System.out.println(p);
			// citys is a lazy loader, so this runs a second query for cities whose province_id
			// equals this province's _id.
			City c = p.citys.getFirstFromDb();
			System.out.println(c);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
}
