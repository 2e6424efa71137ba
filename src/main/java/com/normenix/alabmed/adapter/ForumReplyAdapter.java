/*
 * Binds a list of TopicReply items into rows that show the avatar, nickname, reply time, the
 * author's uid and the reply body. The body is rendered from HTML with inline images, then
 * bracketed expression codes in it are swapped for images. Tapping an avatar stores the tapped
 * view and that row's uid in the shared fields parent and to. It then opens the author's personal
 * page if the user is logged in, or offers a login prompt if not. A separate chain starts at
 * showEnsureDialog: it asks for confirmation, then opens a bottom input dialog whose send button
 * posts a notice to the uid in to and shows a toast with the outcome.
 */
package com.normenix.alabmed.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.R;
import com.normenix.alabmed.activity.LoginActivity;
import com.normenix.alabmed.activity.more.PersonalActivity;
import com.normenix.alabmed.http.HttpHelper;
import com.normenix.alabmed.model.Notice;
import com.normenix.alabmed.model.TopicReply;
import com.normenix.alabmed.util.AppUtil;
import com.normenix.alabmed.util.DateUtil;
import com.normenix.alabmed.util.DxyException;
import com.normenix.alabmed.util.ExpressionUtil;
import com.normenix.alabmed.util.ImageTagHandler;
import com.normenix.alabmed.util.image.SmartImageView;
import com.normenix.alabmed.util.urlimage.MyImageGetter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForumReplyAdapter extends BaseAdapter {
	private List<TopicReply> mList;
	private LayoutInflater inflater;
	private Context mContext;
	
	/**
	 * Created on first use and then reused; showReplyInputDialog replaces its content view on
	 * every call.
	 */
	private Dialog replyDialog;
	private View dialogView;
	private EditText inputText;
	/**
	 * Recipient uid for sendNotice; only an avatar tap in getView sets it, so sending before any
	 * tap passes null.
	 */
	private String to;
	/**
	 * Avatar view from the most recent tap, which sendListener hands to showReplyInputDialog.
	 */
	private View parent;
	
	public ForumReplyAdapter(Context context,List<TopicReply> list)
	{
		mContext=context;
		mList=list;
		inflater=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in the caller's list reference and redraws; later changes to that list show up on the
	 * next redraw.
	 */
	public  void update(List<TopicReply> list){
		mList=list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder viewHolder=null;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.topic_reply_item,null);
			
			viewHolder=new ViewHolder();
			
			viewHolder.imageView=(SmartImageView)convertView.findViewById(R.id.topic_reply_item_image);
			viewHolder.nicknameView=(TextView)convertView.findViewById(R.id.topic_reply_item_nickname);
			viewHolder.timeView=(TextView)convertView.findViewById(R.id.topic_reply_item_time);
			viewHolder.replyView=(TextView)convertView.findViewById(R.id.topic_reply_item_reply);
			viewHolder.idView=(TextView)convertView.findViewById(R.id.topic_reply_item_id);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Final copy so the avatar listener below can capture the position.
		final int pos=position;
		final TopicReply topicReply=mList.get(position);
		if(topicReply!=null){
			viewHolder.imageView.setImageUrl(topicReply.image);
			viewHolder.nicknameView.setText(topicReply.nickname);
			String time=DateUtil.getDateFormat(topicReply.replytime, "yyyy-MM-dd HH:mm");
			viewHolder.timeView.setText(time);
			// The uid is kept in a row view so the click listener can read it back from the tapped
			// row rather than from the list.
			viewHolder.idView.setText(topicReply.uid);
			
			  // Matches square brackets around zero or more lowercase letters, for example
			  // "[smile]" or "[]".
			  String pattern="\\[[a-z]*\\]";
			  Spanned spanned = Html.fromHtml(topicReply.reply,new MyImageGetter(mContext, viewHolder.replyView), new ImageTagHandler(mContext));					
		    	viewHolder.replyView.setText(spanned);
				viewHolder.replyView.setMovementMethod(LinkMovementMethod .getInstance());	
				SpannableString spannableString;
				try {
					spannableString = ExpressionUtil.getExpressionImage(mContext, spanned, pattern);
					viewHolder.replyView.setText(spannableString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}		
		}
		
        // The listener is attached on every bind, not just on inflation, so a recycled row
        // captures the position it now shows.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// As in the other reply lists, the tapped row's author is whom a private message goes to.
				parent = v;
				// Looks up the id view inside the avatar's direct parent, so the layout must keep
				// the avatar and topic_reply_item_id in the same container.
				to = ((TextView) ((View) v.getParent()).findViewById(R.id.topic_reply_item_id)).getText().toString();
				toPersonal(pos);			
			}
		});
		return convertView;
	}
	
	/**
	 * Reads the row again at tap time and passes uuid, username and userimg extras to
	 * PersonalActivity.
	 */
	private void toPersonal(int pos){
		if(MyApplication.userConfig.isLogin()){
			TopicReply topicReply=mList.get(pos);
			Intent intent=new Intent();
			intent.putExtra("uuid", topicReply.uid);
			intent.putExtra("username", topicReply.nickname);
			intent.putExtra("userimg", topicReply.image);
			intent.setClass(mContext, PersonalActivity.class);
			mContext.startActivity(intent);					
		}else{
			AlertDialog dialog = new AlertDialog.Builder(mContext)			
							.setTitle(R.string.dialog_prompt)
							.setMessage("您未登录，是否登录？")								
							.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {	
								// Cancel does nothing more; the button's default dismissal closes
								// the prompt.
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							})
							.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent=new Intent(mContext,LoginActivity.class);								
									mContext.startActivity(intent);
								}
							}).show();				
		}		
	}
	
	  /**
	   * Reacts to one button only: BUTTON_NEGATIVE opens the input dialog, and every other button
	   * falls through to default and does nothing.
	   */
	  DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {	 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// the confirm button sits in the negative slot
				case AlertDialog.BUTTON_NEGATIVE:
					showReplyInputDialog(parent);
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * Both buttons share sendListener, so the cancel label placed in the positive slot only
		 * dismisses the dialog.
		 */
		public void showEnsureDialog() {
			AlertDialog sendEnsureDialog = new AlertDialog.Builder(mContext)
					.create();
			sendEnsureDialog.setTitle(mContext.getString(R.string.send_priv_notice));
			sendEnsureDialog.setMessage(mContext.getString(R.string.send_priv_msg));

			sendEnsureDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					mContext.getString(R.string.dialog_cancel),
					sendListener);
			sendEnsureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					mContext.getString(R.string.dialog_confirm),
					sendListener);
			sendEnsureDialog.show();
		}	
		
		/**
		 * 显示信息发送框
		 */
		private void showReplyInputDialog(View parent) {
			// A new view is inflated on every call, so text typed into an earlier dialog is not
			// kept.
			dialogView = LayoutInflater.from(mContext).inflate(R.layout.reply_footer_view, null);
			if (replyDialog == null) {
				replyDialog = new Dialog(mContext, R.style.reply_input);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			replyDialog.setContentView(dialogView, lp);
			

			// Stored in a field because onClickListener reads the typed text from it when send is
			// tapped.
			inputText=(EditText) replyDialog.findViewById(R.id.reply_content);
			
			ImageView cameraView=(ImageView) replyDialog.findViewById(R.id.reply_camera);
			ImageView galleryView=(ImageView) replyDialog.findViewById(R.id.reply_gallery);
			ImageView expressionView=(ImageView)replyDialog.findViewById(R.id.reply_expression);
			TextView countsView=(TextView)replyDialog.findViewById(R.id.words_count);
			
			//隐藏表情、拍照、相册和字数统计
			expressionView.setVisibility(View.GONE);
			cameraView.setVisibility(View.GONE);
			galleryView.setVisibility(View.GONE);
			countsView.setVisibility(View.GONE);
			
			TextView cancelView=(TextView) replyDialog.findViewById(R.id.reply_cancel);
			ImageView replySend=(ImageView) replyDialog.findViewById(R.id.reply_send);
			cancelView.setOnClickListener(onClickListener);
			replySend.setOnClickListener(onClickListener);
			
			inputText.setFocusable(true);
			inputText.setFocusableInTouchMode(true);
			inputText.requestFocus();
			
		    // The keyboard request runs 300 ms later on the Timer's own thread, after show() below
		    // has already been called in this method.
		    Timer   timer   =   new   Timer();     
		    timer.schedule(new   TimerTask(){     
		      public   void   run()     
		      {     
		        InputMethodManager   inputManager   =   (InputMethodManager)inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
		        inputManager.showSoftInput(inputText,   0);
		      }     
		    },300L);    
			replyDialog.getWindow().setGravity(Gravity.BOTTOM);
			replyDialog.show();
		}
		
		/**
		 * Shared by the cancel and send views and told apart by view id.
		 */
		private View.OnClickListener onClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.reply_send:
					// Blank input shows a notice and returns early, so the dialog stays open for
					// another try.
					if(AppUtil.isEmpty(inputText.getText().toString())){
						AppUtil.showShortMessage(mContext,mContext.getString(R.string.send_comment_notice));
						return;
					}
					replyDialog.dismiss();
					// Passes "0" as both the id and the imagecount, with to as the recipient.
					sendNotice("0", to, inputText.getText().toString(), "0");					
					break;
					
				case R.id.reply_cancel:
					replyDialog.dismiss();
					break;
				}
				
			}
			
		};
		
		/**
		 * The request is asynchronous. A true result from Notice.sendNotice shows a success toast,
		 * a false result shows nothing, and a DxyException shows a failure toast with its message.
		 */
		private void sendNotice(final String id,final String to,String content,String imagecount){
			HttpHelper.getInstance().sendNotice(id, to, content, imagecount, new JsonHttpResponseHandler(){
				@Override
					public void onSuccess(JSONObject json) {
						try {
							boolean result=Notice.sendNotice(json);
							
							if(result){
								AppUtil.showShortMessage(mContext,"发送成功");
							}
						} catch (DxyException e) {
							e.printStackTrace();
							AppUtil.showShortMessage(mContext,"发送失败"+", "+e.getMessage());
						}
					}	
			});
			
		}
	
		class ViewHolder{
			SmartImageView imageView;	
			TextView nicknameView;
			TextView timeView;
			TextView replyView;
			TextView idView;

		}
		/**
		 * Loads the image URL on the calling thread and sizes the drawable to its intrinsic
		 * bounds; any exception makes it return null.
		 */
		static Html.ImageGetter imgGetter = new Html.ImageGetter() { 
			 public Drawable getDrawable(String source) { 
			  Drawable drawable; 
			  try { 
			   InputStream is = (InputStream) new URL(source).getContent();
			   drawable = Drawable.createFromStream(is, "src");  
			   drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 
			     drawable.getIntrinsicHeight()); 
			   is.close();
			  } catch (Exception e) { 
			   drawable = null; 
			  } 
			  return drawable; 
			 } 
			}; 

}
