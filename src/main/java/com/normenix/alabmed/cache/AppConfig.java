/*
 * Stores app-wide settings and flags in the private "app_config" preferences file, each under its
 * own key, and every setter writes through a synchronous commit. First-run and first-sync flags
 * read as true until false is stored. Hot words are serialized to a Base64 string; when none are
 * saved, or the saved list is empty, a built-in list of search terms is used instead. The two sync
 * flags flip themselves to false on the first read, so each returns true only once.
 */
package com.normenix.alabmed.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.normenix.alabmed.model.HotWords;
import com.normenix.alabmed.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
	private static final String LAST_UPDATE_TIME = "last_update_time";

	private static final String IS_FIRST_INSTALLED = "first_installed";

	/**
	 * The key carries a version suffix, so changing it makes the first-run flag read as true again
	 * on an install that stored only the old key.
	 */
	private static final String IS_FIRST_RUN = "first_run_V_1.0.1";

	private static final String IS_FIRST_SYN_FAV = "first_syn_fav";

	private static final String IS_FIRST_SYN_NEWS_FAV = "first_syn_news_fav";
	
	private static final String KEY_UPDATE_NEWS_TIME = "update_news_time";

	private static final String SMALL_IMG_MODE = "small_image_mode";

	private static final String KEY_HOT_WORDS = "hot_words";

	private static final String FONT_SIZE = "font_size";

	/**
	 * These built-in search terms are used when no hot words are stored; each becomes one HotWords
	 * entry with only its title set.
	 */
	private static final String[] hotWords = new String[] { "高灵敏度乙肝RNA", "高灵敏度丙肝DNA",
			"HPV", "耳聋基因", "免疫固定电泳", "融合基因", "EGFR基因", "ABO血型鉴定",
			"糖化血红蛋白", "微量元素", "封闭抗体", "精子DNA碎片检测", "骨髓活检", "真菌培养",
			"脑脊液", "TORCH", "BRCA1/2", "维生素D", "HCG", "抗精子抗体", "肾穿检测", "T-SPOT",
			"TCR重排", "甲功", "串联质谱", "HCV基因分型", "乙肝病毒HBV", "染色体核型分析", "风湿3项",
			"γ-干扰素释放试验" };

	/**
	 * This field is static, so every AppConfig instance shares it, and it is replaced each time an
	 * instance is constructed.
	 */
	private static List<HotWords> hotWordsList;

	private SharedPreferences innerConfig;

	public AppConfig(Context context) {
		innerConfig = context.getSharedPreferences("app_config",
				Context.MODE_PRIVATE);
		// Decodes the saved list; a null or empty result falls back to the built-in terms.
		hotWordsList = (List<HotWords>) Base64Util.stringToObject(innerConfig
				.getString(KEY_HOT_WORDS, null));
		if (hotWordsList == null || hotWordsList.size() <= 0)
			initList();
	}

	private void initList() {
		hotWordsList = new ArrayList<HotWords>();
		for (String w : hotWords) {
			HotWords word = new HotWords();
			word.title = w;
			hotWordsList.add(word);
		}

	}

	public boolean isFirstRun() {
		return innerConfig.getBoolean(IS_FIRST_RUN, true);
	}

	public void setFirstOpenApp(boolean b) {
		Editor edit = innerConfig.edit();
		edit.putBoolean(IS_FIRST_RUN, b);
		edit.commit();
	}

	// 是否为第一次安装
	public boolean isFirstInstalled() {
		return innerConfig.getBoolean(IS_FIRST_INSTALLED, true);
	}

	public void setIsFirstInstalled(boolean b) {
		Editor edit = innerConfig.edit();
		edit.putBoolean(IS_FIRST_INSTALLED, b);
		edit.commit();
	}

	public void setUpdateNewsTime(long time) {
		Editor edit = innerConfig.edit();
		edit.putLong(KEY_UPDATE_NEWS_TIME, time);
		edit.commit();
	}

	public long getLastUpdateNewsTime() {
		return innerConfig.getLong(KEY_UPDATE_NEWS_TIME, 0);
	}

	public void getDefaultHotWords() {
	}

	public void setHotWords(List<HotWords> words) {
		Editor edit = innerConfig.edit();
		edit.putString(KEY_HOT_WORDS, Base64Util.objectToString(words));
		edit.commit();
	}

	/**
	 * Decodes the stored list on each call instead of using the field, so a list saved with
	 * setHotWords shows up at once; an empty saved list yields the field's list.
	 */
	public List<HotWords> getHotWords() {
		List<HotWords> l = (List<HotWords>) Base64Util
				.stringToObject(innerConfig.getString(KEY_HOT_WORDS, null));
		if (l != null && l.size() > 0) {
			return l;
		} else {
			return hotWordsList;
		}
	}

	// 设置字体大小
	public void setFontSize(int fontSize) {
		Editor edit = innerConfig.edit();
		edit.putInt(FONT_SIZE, fontSize);
		edit.commit();
	}

	/**
	 * The argument is only the default, returned when no size has been stored.
	 */
	public int getFontSize(int fontSize) {
		return innerConfig.getInt(FONT_SIZE, fontSize);
	}

	// 设置小图模式 默认开启
	public void setSmallImageMode(boolean smallImg) {
		Editor edit = innerConfig.edit();
		edit.putBoolean(SMALL_IMG_MODE, smallImg);
		edit.commit();
	}

	public boolean getSmallImageMode() {
		return innerConfig.getBoolean(SMALL_IMG_MODE, true);
	}

	// 首次收藏同步
	public boolean isFirstSynFav() {
		// Reads and clears in one call: the first call returns true and stores false, so later
		// calls return false until setIsFirstSynFav(true) resets the flag.
		boolean is = innerConfig.getBoolean(IS_FIRST_SYN_FAV, true);
		if (is) {
			Editor edit = innerConfig.edit();
			edit.putBoolean(IS_FIRST_SYN_FAV, false);
			edit.commit();
		}
		return is;
	}

	public void setIsFirstSynFav(boolean is) {
		Editor edit = innerConfig.edit();
		edit.putBoolean(IS_FIRST_SYN_FAV, is);
		edit.commit();
	}

	// 新闻首次收藏同步
	public boolean isFirstSynNewsFav() {
		// Works the same one-shot way as isFirstSynFav, on its own key for news favorites.
		boolean is = innerConfig.getBoolean(IS_FIRST_SYN_NEWS_FAV, true);
		if (is) {
			Editor edit = innerConfig.edit();
			edit.putBoolean(IS_FIRST_SYN_NEWS_FAV, false);
			edit.commit();
		}
		return is;
	}

	public void setIsFirstSynNewsFav(boolean is) {
		Editor edit = innerConfig.edit();
		edit.putBoolean(IS_FIRST_SYN_NEWS_FAV, is);
		edit.commit();
	}

	public void setLastUpdateTime() {
		Editor edit = innerConfig.edit();
		// Stored in whole seconds, not milliseconds; for example, 1700000000999 ms becomes
		// 1700000000.
		long time = System.currentTimeMillis() / 1000;
		edit.putLong(LAST_UPDATE_TIME, time);
		edit.commit();
	}

	public long getLastUpdateTime() {
		// Falls back to a fixed constant rather than 0 when setLastUpdateTime has never run.
		return innerConfig.getLong(LAST_UPDATE_TIME, 1405297460);
	}
	
	
	
	/**
	 * Stored under a literal key that is not among the constants; getHospitalAccount returns null
	 * until an account is set.
	 */
	public void setHospitalAccount(String account){
		Editor edit = innerConfig.edit();
		edit.putString("hospitalAccount",account);
		edit.commit();

    }

    public String getHospitalAccount(){
    	return innerConfig.getString("hospitalAccount", null);
    }
    
    
}
