/*
 * Turns server JSON about a follow-up topic into an SmInfo and reads row counts from responses.
 * Both static parsers first require the response's success value to be 1 and otherwise throw
 * DxyException built from ErrorType, so callers get data only from successful responses. parseInfo
 * also writes paging values into the caller's PageBean as a side effect.
 */
package com.normenix.alabmed.model;

import android.util.Log;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 随访信息
 */
public class SmInfo implements Serializable {

    private static final long serialVersionUID = -6991497848087625312L;
    public String bid;
    public String tid;//话题 ID
    public String uid;//用户id
    public String uName;//用户名称
    public String uImg;//用户头像
    public String content;//随访主题内容
    public String dateline;//时间
    public String reply;//回复数

	public SmInfo() {
	}

    /**
     * 从 JSON 解析随访信息，并设置页面相应参数
     */
    public static SmInfo parseInfo(JSONObject json, PageBean page) throws DxyException {

        int success = AppUtil.getJsonIntegerValue(json, "success", 0);
        if (success != 1) {
            ErrorType errorType = ErrorType.constructErrorBody(json);
            throw new DxyException(errorType.getErrorBody(), errorType.getErrorCode());
        }
        // The PageBean is written before root is checked, so count and pageIndex change even when
        // root is absent; page must not be null, or this line throws NullPointerException.
        page.count = AppUtil.getJsonIntegerValue(json, "total");
        page.pageIndex = AppUtil.getJsonIntegerValue(json, "pageIndex");
        SmInfo smInfo = new SmInfo();
        JSONObject root = AppUtil.getJsonObject(json, "root");
        Log.e("array", String.valueOf(root));
        // Without a root object the returned SmInfo keeps every field null rather than failing.
        if (root != null) {
                smInfo.tid = AppUtil.getJsonStringValue(root, "tid");
                smInfo.bid = AppUtil.getJsonStringValue(root, "bid");
                // The JSON keys differ from the field names: uid comes from authorid, uName from
                // author and uImg from uid_image.
                smInfo.uid = AppUtil.getJsonStringValue(root, "authorid");
                smInfo.uName = AppUtil.getJsonStringValue(root, "author");
                smInfo.uImg = AppUtil.getJsonStringValue(root, "uid_image");
                smInfo.content = AppUtil.getJsonStringValue(root, "content");
                smInfo.dateline = AppUtil.getJsonStringValue(root, "dateline");
                smInfo.reply = AppUtil.getJsonStringValue(root, "reply");
        }

        return smInfo;
    }

	/**
	 * 从 JSON 解析数量
	 */
	public static int parseNum(JSONObject json) throws DxyException {

		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}

		// The count comes from the rows key, not from total as in parseInfo.
		int count = AppUtil.getJsonIntegerValue(json, "rows");
		return count;
	}

    @Override
    public String toString() {
        // bid is left out of this text.
        return "SmInfo [tid=" + tid + ", uid=" + uid + ", uName=" + uName
                + ", uImg=" + uImg + ", content=" + content + ", dateline="
                + dateline + ", reply=" + reply + "" +
                "]";
    }
}
