/*
 * Adjusts share content per target platform just before sharing, appending the item's URL to the
 * text for email, short message and Sina Weibo, and leaving other platforms' parameters untouched.
 * Custom platforms are skipped outright; every other platform has its final text logged.
 */
package com.normenix.alabmed.activity.more;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;

import com.evmero.log.LogManager;
import com.evmero.utils.StringUtils;

public class NewsShareContentCustomize implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Returning here also skips the log at the end, so custom-platform shares leave no trace.
		if(platform instanceof CustomPlatform){
		return;
	}
		String platformname = platform.getName();
		if(Email.NAME.equals(platformname)){
			/**
			 * 邮件消息要加超链接
			 * */
			if(StringUtils.isNotEmpty(paramsToShare.getUrl())){
				// Email text is HTML, so the URL becomes a bold link: text "Hi" with url "u"
				// becomes "Hi<br><strong><a href='u' target='_blank'>u</a></strong>".
				paramsToShare.setText(paramsToShare.getText() + "<br><strong><a href='"+paramsToShare.getUrl()+"' target='_blank'>"+paramsToShare.getUrl()+"</a></strong>");
			}
		}else if(ShortMessage.NAME.equals(platformname)){
			/**
			 * 短信消息要加超链接
			 * */
			if(StringUtils.isNotEmpty(paramsToShare.getUrl())){
				// Plain-text channel: the raw URL goes on a new line after a CRLF.
				paramsToShare.setText(paramsToShare.getText() + "\r\n" + paramsToShare.getUrl());
			}
		}else if(SinaWeibo.NAME.equals(platformname)){
			/**
			 * 新浪微博要加超链接
			 * */
			if(StringUtils.isNotEmpty(paramsToShare.getUrl())){
				paramsToShare.setText(paramsToShare.getText() + "\r\n" + paramsToShare.getUrl());
			}
		}
		LogManager.d(paramsToShare.getText());
	}

}
