/*
 * Wraps a response's "data" string after confirming "success" equals 1; any other value is raised
 * as a DxyException built from ErrorType.
 */
package com.normenix.alabmed.model;

import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ErrorType;

import java.io.Serializable;

import org.json.JSONObject;

public class MsgState  implements Serializable{
	private static final long serialVersionUID = 4165313627583452305L;
	public String msgState;

	/**
	 * 请求成功解析
	 * @param sms
	 * @return
	 * @throws DxyException
	 */
	public static MsgState parse(JSONObject sms) throws DxyException {
		int success = AppUtil.getJsonIntegerValue(sms, "success", 0);
		
		if (success != 1) {
			ErrorType errorType = ErrorType.constructErrorBody(sms);
			throw new DxyException(errorType.getErrorBody(),errorType.getErrorCode());
		}

		MsgState msg = new MsgState();
		// "data" is read as a string whatever its JSON type.
		msg.msgState = AppUtil.getJsonStringValue(sms, "data");
		
		return msg;
	}
	
}
