/*
 * Maps integer error codes to ErrorType objects, each holding a user-facing message and optional
 * extra text. A static table, filled once when the class loads, backs all lookups. For a code that
 * is not in the table, getErrorType falls back to the -1 entry and getErrorBody returns an empty
 * string. constructErrorBody builds an ErrorType from a JSON response.
 */
package com.normenix.alabmed.util;

import java.util.HashMap;

import org.json.JSONObject;

public class ErrorType {
	/**
	 * These are public mutable statics, and their values equal the 1000 and 1001 keys in the table
	 * below.
	 */
	public static Integer NETWORK_ERROR=1000;
	public static Integer NETWORK_REQUEST_ERROR=1001;
	private Integer errorCode;
	private String errorBody;
	private String ext;
	/**
	 * The entries are shared instances, so calling a setter on an entry returned by getErrorType
	 * changes it for every later lookup.
	 */
	static HashMap<Integer, ErrorType> allErrorTypes = new HashMap<Integer, ErrorType>();
	
	static
	{
		allErrorTypes.put(-1, new ErrorType(-1,"网络错误，请稍后再试"));  
		allErrorTypes.put(0, new ErrorType(0,"成功"));
		allErrorTypes.put(1, new ErrorType(1,"未知错误"));
		allErrorTypes.put(49, new ErrorType(49,"暂无数据"));		
		allErrorTypes.put(100, new ErrorType(100,"未登录"));
		allErrorTypes.put(101, new ErrorType(101,"没有权限"));
		allErrorTypes.put(102, new ErrorType(102,"用户不存在"));
		allErrorTypes.put(103, new ErrorType(103,"无法对自己进行操作"));
		allErrorTypes.put(200, new ErrorType(200,"内容包含敏感信息"));
		allErrorTypes.put(201, new ErrorType(201,"当天的短消息配额已用完"));
		allErrorTypes.put(202, new ErrorType(202,"当前用户不能群发短消息"));
		allErrorTypes.put(301, new ErrorType(301,"新用户注册禁言期内不能发帖"));
		allErrorTypes.put(302, new ErrorType(302,"发新帖失败"));
		allErrorTypes.put(303, new ErrorType(303,"发帖过快"));
		allErrorTypes.put(304, new ErrorType(304,"重复发帖"));
		allErrorTypes.put(305, new ErrorType(305,"当天的发帖配额已用完"));
		allErrorTypes.put(306, new ErrorType(306,"版面不存在"));
		allErrorTypes.put(307, new ErrorType(307,"标题太长"));
		allErrorTypes.put(308, new ErrorType(308,"标题为空"));
		allErrorTypes.put(309, new ErrorType(309,"标题太短"));
		allErrorTypes.put(310, new ErrorType(310,"正文太短"));
		allErrorTypes.put(311, new ErrorType(311,"邮箱格式不正确"));
		allErrorTypes.put(312, new ErrorType(312,"请求失败"));
		allErrorTypes.put(313, new ErrorType(313,"帖子不存在"));
		allErrorTypes.put(314, new ErrorType(314,"帖子已收藏"));
		allErrorTypes.put(315, new ErrorType(315,"收藏数量超过限制"));
		allErrorTypes.put(316, new ErrorType(316,"帖子被锁定，投票失败"));
		allErrorTypes.put(317, new ErrorType(317,"投票失败"));
		allErrorTypes.put(318, new ErrorType(318,"你已投票"));
		
		allErrorTypes.put(404, new ErrorType(404,"资源不存在"));

		allErrorTypes.put(1000, new ErrorType(1000,"网络异常，请检测网络配置"));
		allErrorTypes.put(1001, new ErrorType(1001,"网络异常，请稍后再试"));
	}
	public ErrorType(int error_code,String error_body,String error_ext)
	{
		setErrorCode(error_code);
		setErrorBody(error_body);
		setExt(error_ext);
	}
	public ErrorType(int error_code,String error_body)
	{
		setErrorCode(error_code);
		setErrorBody(error_body);
	}
	/**
	 * The message comes from the table, and an unknown code gets an empty body rather than null:
	 * new ErrorType(7) has body "" and a null ext.
	 */
	public ErrorType(int error_code)
	{
		setErrorCode(error_code);
		setErrorBody(getErrorBody(error_code));
	}
	/**
	 * When success reads 0, the response's own errorCode and errorMsg are used, so {success:0,
	 * errorCode:304, errorMsg:m} yields code 304 with message m. Any other success value gives
	 * code -1 with the table's -1 message.
	 */
	public static ErrorType constructErrorBody(JSONObject json){
		int success=AppUtil.getJsonIntegerValue(json, "success");
		if(success==0){
			int errorCode = AppUtil.getJsonIntegerValue(json, "errorCode");
			String errorBody = AppUtil.getJsonStringValue(json, "errorMsg");
			return new ErrorType(errorCode, errorBody);
		} else {
			return new ErrorType(-1);
		}
	}

	/**
	 * Returns the table's own instance, not a copy. Code 999 is absent, so it yields the -1 entry.
	 */
	public static ErrorType getErrorType(int errorcode)
	{
		ErrorType error = allErrorTypes.get(errorcode);
		if(error==null){
			error = allErrorTypes.get(-1);
		}
		return error;
	}
	
	public static String getErrorBody(int error)
	{
		ErrorType errorType = allErrorTypes.get(error);
		return errorType != null ? errorType.getErrorBody() : "";
	}
	public Integer getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorBody() {
		return errorBody;
	}
	public void setErrorBody(String errorBody) {
		this.errorBody = errorBody;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	
}
