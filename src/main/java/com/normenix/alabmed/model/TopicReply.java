/*
 * Parses topic reply lists and the result of submitting a reply. Both methods require the
 * response's success value to be 1 and otherwise throw DxyException carrying ErrorType's body and
 * code. parseTopicReplyList maps each root array element to one TopicReply, in order.
 */
package com.normenix.alabmed.model;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicReply implements Serializable {

	private static final long serialVersionUID = 7266384720018881434L;
	public String rid;
	public String id;
	public String reply;
	/**
	 * Holds replytime, or addtime when replytime reads as 0.
	 */
	public long replytime;
	public String uid;
	public String image;
	public String nickname;
	public String comment;

	public TopicReply() {
	}

	/**
	 * 从 JSON 解析回复列表
	 */
	public static List<TopicReply> parseTopicReplyList(JSONObject json) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(json, "success", 0);
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(json);
			throw new DxyException(errorType.getErrorBody(),
					errorType.getErrorCode());
		}

		List<TopicReply> replyList = new ArrayList<>();
		JSONArray array = AppUtil.getJsonArray(json, "root");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = AppUtil.getJsonObject(array, i);
			TopicReply topicReply = new TopicReply();

			topicReply.rid = AppUtil.getJsonStringValue(object, "rid");
			topicReply.id = AppUtil.getJsonStringValue(object, "id");
			topicReply.reply = AppUtil.getJsonStringValue(object, "reply");
			topicReply.replytime = AppUtil.getJsonIntegerValue(object, "replytime");
			// If both replytime and addtime read 0, the field stays 0.
			if (topicReply.replytime == 0){
				//没有 replytime 时改用 addtime
				topicReply.replytime = AppUtil.getJsonIntegerValue(object, "addtime");
			}
			topicReply.uid = AppUtil.getJsonStringValue(object, "uid");
			// The avatar comes from the uid_image key, not from image.
			topicReply.image = AppUtil.getJsonStringValue(object, "uid_image");
			topicReply.nickname = AppUtil.getJsonStringValue(object, "nickname");
			topicReply.comment = AppUtil.getJsonStringValue(object, "comment");

			replyList.add(topicReply);
		}
		return replyList;
	}

    /**
     * 提交回复结果解析
     */
    public static boolean reply(JSONObject json) throws DxyException {
        // This method either returns true or throws; it never returns false, so callers learn of
        // failure only through DxyException.
        int success = AppUtil.getJsonIntegerValue(json, "success", 0);
        if (success != 1) {
            ErrorType errorType = ErrorType.constructErrorBody(json);
            throw new DxyException(errorType.getErrorBody(),
                    errorType.getErrorCode());
        }

        return true;
    }
}
