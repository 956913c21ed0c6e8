/*
 * Binds each Reply of a topic into one list row: time, nickname, a marker when the reply's author
 * matches the topic author, the avatar, up to four attached images, an optional quoted reply with
 * up to four images of its own, and HTML content with inline images and clickable links. Rows are
 * reused through a holder kept in the view's tag, so every visibility and listener is set again on
 * each bind. Clicks first pass the login checks, then open the reply, profile, report or
 * image-viewer screens. Deleting one's own reply goes through a confirm dialog and a GET request,
 * then removes the item from the shared list and notifies the callback.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.forum.controller.HtmlImageGetter;
import com.ralsazo.cbyshare.forum.controller.HtmlImageUtils;
import com.ralsazo.cbyshare.forum.controller.MyTagHandler;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.Reply;
import com.ralsazo.cbyshare.forum.view.activity.MySelfInfoActivity;
import com.ralsazo.cbyshare.forum.view.activity.ReplayActivity;
import com.ralsazo.cbyshare.forum.view.activity.ReporytActivity;
import com.ralsazo.cbyshare.forum.view.activity.UserInfoActivity;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.ralsazo.request.HttpVolleyForumUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicDetialAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Held by reference, so the caller's list and this adapter share one list, and a removal in
	 * deleteReplay changes the caller's data too.
	 */
	private List<Reply> replies;
	private String tid;
	/**
	 * Compared with each reply's author id to decide whether the marker TextView is shown.
	 */
	private String authorId;
	private DeleteReplayCallBack deleteReplayCallBack;

	BitmapUtils bitmapUtils;

	public TopicDetialAdapter(Activity context, List<Reply> replies,
			String tid,String authorId,DeleteReplayCallBack deleteReplayCallBack) {
		this.context = context;
		this.replies = replies;
		this.tid = tid;
		this.authorId = authorId;
		this.deleteReplayCallBack = deleteReplayCallBack;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int arg0) {
		return replies.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are plain positions, so they shift when a reply above is deleted.
		return arg0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// from their tag. Each image list maps slots 0 to 3 onto image views 1 to 4.
		if (view == null) {
			view = View.inflate(context, R.layout.f_item_topicdetial, null);
			viewHolder holder = new viewHolder();
			holder.tvTime = (TextView) view
					.findViewById(R.id.tv_shijian_TopicDetial);
			holder.tvNickname = (TextView) view
					.findViewById(R.id.tvTopicDetialNickName);
			holder.tvContent = (TextView) view
					.findViewById(R.id.tvTopicDetialContent);
			holder.ivAvatar = (CircleImageView) view
					.findViewById(R.id.ivTopicDetialAvatar);
			holder.ivAvatar
					.setDefaultImageResId(R.mipmap.morentouxiang);
			holder.ivAvatar
					.setErrorImageResId(R.mipmap.morentouxiang);


			holder.tv_isLouZhu_TopicDetial = (TextView) view.findViewById(R.id.tv_isLouZhu_TopicDetial);
			holder.ivReplay = (ImageView) view.findViewById(R.id.iv_huifu_TopicDetial);
			holder.ivReport = (ImageView) view.findViewById(R.id.iv_jubao_TopicDetial);
			holder.rlQuote = (RelativeLayout) view.findViewById(R.id.rlquote_topicdetial);
			holder.tvNickName = (TextView) view.findViewById(R.id.tvReplayNickName_topicdetial);
			holder.tvQuoteContent = (TextView) view.findViewById(R.id.tvQuoteContent_topicdetial);
			
			holder.llReplay = (LinearLayout) view.findViewById(R.id.ll_replay_images);
			holder.llQuote = (LinearLayout) view.findViewById(R.id.ll_comment_images);
			holder.iv_comment_image1 = (ImageView) view.findViewById(R.id.iv_comment_image1);
			holder.iv_comment_image2 = (ImageView) view.findViewById(R.id.iv_comment_image2);
			holder.iv_comment_image3 = (ImageView) view.findViewById(R.id.iv_comment_image3);
			holder.iv_comment_image4 = (ImageView) view.findViewById(R.id.iv_comment_image4);
			holder.listCommentImages = new ArrayList<>();
			holder.listCommentImages.add(holder.iv_comment_image1);
			holder.listCommentImages.add(holder.iv_comment_image2);
			holder.listCommentImages.add(holder.iv_comment_image3);
			holder.listCommentImages.add(holder.iv_comment_image4);
			
			holder.iv_replay_image1 = (ImageView) view.findViewById(R.id.iv_replay_image1);
			holder.iv_replay_image2 = (ImageView) view.findViewById(R.id.iv_replay_image2);
			holder.iv_replay_image3 = (ImageView) view.findViewById(R.id.iv_replay_image3);
			holder.iv_replay_image4 = (ImageView) view.findViewById(R.id.iv_replay_image4);
			holder.listReplayImages = new ArrayList<>();
			holder.listReplayImages.add(holder.iv_replay_image1);
			holder.listReplayImages.add(holder.iv_replay_image2);
			holder.listReplayImages.add(holder.iv_replay_image3);
			holder.listReplayImages.add(holder.iv_replay_image4);

			view.setTag(holder);
		}

		viewHolder holder = (viewHolder) view.getTag();
		final Reply reply = replies.get(position);
		holder.tvTime.setText(reply.getIn_time());
		holder.tvNickname.setText(reply.getNickname());
		// Throws if a reply has a null author id. INVISIBLE keeps the marker's space in the layout
		// whether it shows or not.
		if(reply.getAuthor_id().equals(authorId)){
			holder.tv_isLouZhu_TopicDetial.setVisibility(View.VISIBLE);
		}else{
			holder.tv_isLouZhu_TopicDetial.setVisibility(View.INVISIBLE);
		}

		// Listeners are attached again on every bind so they capture this position's reply rather
		// than the one the recycled row showed before; request code 101 comes back to the hosting
		// activity's onActivityResult.
		holder.ivReplay.setOnClickListener(new OnClickListener() {  //点击回复
			@Override
			public void onClick(View v) {
				if(isLoginAndLogin()){
					Intent intent = new Intent(context, ReplayActivity.class);
					intent.putExtra("tid", tid);
					intent.putExtra("replyid", reply.getId());
					context.startActivityForResult(intent, 101);
				}
			}
		});

		holder.ivAvatar.setOnClickListener(new OnClickListener() {  //点击头像
			@Override
			public void onClick(View v) {
				if(isLoginAndLogin()){
					Intent intent;
					if(reply.getAuthor_id().equals(Tools.getId(context))){
						intent = new Intent(context,MySelfInfoActivity.class);
					}else{
						intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("id", reply.getAuthor_id());
					}
					context.startActivity(intent);		
				}
			}
		});
		

		
		// isLogin may show a toast while binding but never opens the login screen, unlike
		// isLoginAndLogin used in the click handlers.
		if (isLogin()&&reply.getAuthor_id().equals(Tools.getId(context))) { //若是自己的 评论
			holder.ivReport.setImageResource(R.mipmap.f_delete_replay);
		}else{										//别人的评论
			holder.ivReport.setImageResource(R.mipmap.f_report);
		}
		
		holder.ivReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLoginAndLogin()){
					
					// Delete or report is decided again at click time from the currently stored
					// id, not from the icon chosen at bind time.
					if(reply.getAuthor_id().equals(Tools.getId(context))){
						deleteReplay(position);
					}else{
						Intent intent = new Intent(context, ReporytActivity.class);
						intent.putExtra("reporteder_id", reply.getAuthor_id()); //被举报人的id
						intent.putExtra("reportTopicId", tid); //举报帖子的id
						intent.putExtra("reportReplayId", reply.getId()); //举报回复的id
						intent.putExtra("nick_name", reply.getNickname()); //被举报人的昵称
						// When the content holds images, a fixed placeholder text is sent in place
						// of the raw HTML.
						if(HtmlImageUtils.IsExistsImage(reply.getContent())){
							intent.putExtra("reported_content", "内容无法显示");  //被举报的内容
						}else{
							intent.putExtra("reported_content", reply.getContent());  //被举报的内容
						}
						context.startActivity(intent);
					}
				}	
			}
		});
		
		bitmapUtils.display(holder.ivAvatar, reply.getAvatar());
		
		holder.ivAvatar.setImageUrl(reply.getAvatar(),
				RequestManager.getImageLoader());
		
		// Shows min(size, 4) slots: with 6 urls count is 4 and all slots show; with 2 urls slots 0
		// and 1 show and slots 2 and 3 are set GONE, which clears images left over from a recycled
		// row.
		if(reply.getImageurl()!=null && reply.getImageurl().size()>0){
			holder.llReplay.setVisibility(View.VISIBLE);
			final int count;
			if(reply.getImageurl().size()>4){
				count = 4;
			}else{
				count = reply.getImageurl().size();
			}
			for(int i=0;i<4;i++){
				if(i<count){
					holder.listReplayImages.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(holder.listReplayImages.get(i), reply.getImageurl().get(i));
					final int index = i;
					holder.listReplayImages.get(i).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ViewPagerActivity.class);
							// The viewer gets every url, not only the first four shown, plus the
							// tapped slot's index as its start position.
							if(reply.getImageurl()!=null && reply.getImageurl().size()>0){
								String[] urls = new String[reply.getImageurl().size()];
								urls = reply.getImageurl().toArray(urls);
								intent.putExtra("urls", urls);
								intent.putExtra("position", index);
								context.startActivity(intent);
							}
						}
					});
				}else{
					holder.listReplayImages.get(i).setVisibility(View.GONE);
				}
			}
		}else{
			holder.llReplay.setVisibility(View.GONE);
		}
		
		
		// Same four-slot scheme as the reply images, but for images of the quoted reply.
		if(reply.getQuote_imageurl() != null && reply.getQuote_imageurl().size()>0){
			holder.llQuote.setVisibility(View.VISIBLE);
			final int count;
			if(reply.getQuote_imageurl().size()>4){
				count = 4;
			}else{
				count = reply.getQuote_imageurl().size();
			}
			for(int i=0;i<4;i++){
				if(i<count){
					holder.listCommentImages.get(i).setVisibility(View.VISIBLE);
					bitmapUtils.display(holder.listCommentImages.get(i), reply.getQuote_imageurl().get(i));
					final int index = i;
					holder.listCommentImages.get(i).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ViewPagerActivity.class);
							if(reply.getQuote_imageurl()!=null && reply.getQuote_imageurl().size()>0){
								String[] urls = new String[reply.getQuote_imageurl().size()];
								urls = reply.getQuote_imageurl().toArray(urls);
								intent.putExtra("urls", urls);
								intent.putExtra("position", index);
								context.startActivity(intent);
							}
						}
					});
				}else{
					holder.listCommentImages.get(i).setVisibility(View.GONE);
				}
			}
		}else{
			holder.llQuote.setVisibility(View.GONE);
		}
		

		// The quote block shows only when the quoted content is non-empty and not the literal text
		// "null". If stripping the HTML leaves nothing, for example content that is only images, a
		// placeholder is shown instead.
		if(!TextUtils.isEmpty(reply.getQuote_content()) && !reply.getQuote_content().equals("null")){
			holder.rlQuote.setVisibility(View.VISIBLE);	// 若有回复的对象
			holder.tvNickName.setText(reply.getQuote_author_nickname() + ":");	
			String text = HtmlImageUtils.HtmlToText(reply.getQuote_content());
			if(TextUtils.isEmpty(text)){
				holder.tvQuoteContent.setText("内容无法显示");
			}else{
				Spanned sp1 = Html.fromHtml(text, null, null);	//去除html格式
				holder.tvQuoteContent.setText(sp1);	
			}
		}else{
			holder.rlQuote.setVisibility(View.GONE);
		}
		
		
		// The content is passed through HtmlImageLinefeed, then parsed with an image getter that
		// is given the target TextView and a default drawable, plus MyTagHandler for tags Html
		// does not handle; LinkMovementMethod makes the links tappable.
		String text = HtmlImageUtils.HtmlImageLinefeed(reply.getContent());
		Drawable defaultDrawable = context.getResources().getDrawable(
				R.drawable.defaultimg);
		MyTagHandler myTagHandler = new MyTagHandler(this.context);
		Spanned sp = Html.fromHtml(text, new HtmlImageGetter(holder.tvContent,
				defaultDrawable), myTagHandler);
		holder.tvContent.setText(sp);
		holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}
	
	/**
	 * Returns true only when the app is logged in, a phone is bound, and both id and token are
	 * stored. Any other case shows a toast and returns false, and a logged-out app also opens the
	 * login screen.
	 */
	private boolean isLoginAndLogin(){
		boolean islogin = false;
		if (Tools.isAppLogin(context)) {
			if (TextUtils.isEmpty(Tools.getPhone(context))) {
				ToastUtil.showLong(context, "未绑定手机号暂时不支持圈子操作");
			} else {
				// 判断本地是否存有 id 和 token
				if (!TextUtils.isEmpty(Tools
						.getId(context))
						&& !TextUtils.isEmpty(Tools
								.getToken(context))) {
					islogin = true;
				} else {
					Toast.makeText(context, "用户未成功登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Tools.openLonginActivity(context);
		}
		return islogin;
	}
	
	/**
	 * Same checks and toasts as isLoginAndLogin, but it never opens the login screen, since it
	 * runs during binding.
	 */
	private boolean isLogin(){
		boolean islogin = false;
		if (Tools.isAppLogin(context)) {
			if (TextUtils.isEmpty(Tools.getPhone(context))) {
				ToastUtil.showLong(context, "未绑定手机号暂时不支持圈子操作");
			} else {
				// 判断本地是否存有 id 和 token
				if (!TextUtils.isEmpty(Tools
						.getId(context))
						&& !TextUtils.isEmpty(Tools
								.getToken(context))) {
					islogin = true;
				} else {
					Toast.makeText(context, "用户未成功登录",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		return islogin;
	}
	
	/**
	 * 删除自己的回复
	 * */
	private void deleteReplay(final int position){
		// position is the one captured when the row was bound. Only a response code of 200 removes
		// the item and notifies the callback; any other code or a request failure only shows a
		// toast. The progress dialog is dismissed on both paths.
		AlertDialog.Builder b = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		b.setMessage("是否删除该条评论");
		b.setNegativeButton("取消", null);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ProgressDialogUtils.showDialog(context, "删除中...", true);
				HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
				String url = "http://bbs.forum.example/share/api/reply/delete?token=" + Tools.getToken(context)
						+"&id="+replies.get(position).getId();
				httpVolleyUtils.sendGETRequest(context, url, null, new ICallBack() {
					
					@Override
					public void onSuccess(JSONObject jsonObject) {
						ProgressDialogUtils.dismssDialog();
						if(jsonObject.optInt("code") == 200){
							ToastUtil.showLong(context, "删除成功");
							replies.remove(position);
							deleteReplayCallBack.onReplayDeleted();
						}else {
							ToastUtil.showLong(context, "删除失败");
						}
					}
					
					@Override
					public void onFailure() {
						ProgressDialogUtils.dismssDialog();
						ToastUtil.showLong(context, "删除失败");
					}
				});
			}
		});
		b.create().show();
	}
	

	class viewHolder {  
		ImageView ivReport, ivReplay;
		TextView tv_isLouZhu_TopicDetial;  //是否是楼主
		RelativeLayout rlQuote;
		TextView tvReplay, tvReport, tvTime, tvNickname, tvNickName,
				tvQuoteContent, tvContent;
		CircleImageView ivAvatar; //回复的头像
		LinearLayout llReplay;
		LinearLayout llQuote;
		ImageView iv_replay_image1,iv_replay_image2,iv_replay_image3,iv_replay_image4;
		ArrayList<ImageView> listReplayImages;
		ImageView iv_comment_image1,iv_comment_image2,iv_comment_image3,iv_comment_image4;
		ArrayList<ImageView> listCommentImages;
	}
	
	//删除自己回复后的回调函数
	public interface DeleteReplayCallBack{
		/**
		 * Called once the deleted reply has been removed from the list; this adapter does not call
		 * notifyDataSetChanged itself, so the implementer has to refresh the list.
		 */
		public void onReplayDeleted();
	}
}
