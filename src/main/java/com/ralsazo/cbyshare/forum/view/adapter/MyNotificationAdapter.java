/*
 * Renders notification rows whose texts, reply button and tap targets depend on the adapter-wide
 * index set through setIndex. In mode 0 a row shows parsed HTML content, and its reply button
 * opens ReplayActivity. Taps on the avatar, name, time, content and quote open
 * TopicDetialActivity. In mode 1 a row shows the plain message, and both the button and the
 * content open SendLetterActivity. The other targets open UserInfoActivity. In mode 2 a row shows
 * the sender id as its name and an optional post title, with no reply button. Rows are reused
 * through a tag-held holder, and the listeners set in getView capture the row's current
 * notification.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.HtmlImageGetter;
import com.ralsazo.cbyshare.forum.controller.HtmlImageUtils;
import com.ralsazo.cbyshare.forum.controller.MyTagHandler;
import com.ralsazo.cbyshare.forum.module.MyNotification;
import com.ralsazo.cbyshare.forum.view.activity.ReplayActivity;
import com.ralsazo.cbyshare.forum.view.activity.SendLetterActivity;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.ralsazo.cbyshare.forum.view.activity.UserInfoActivity;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;

import java.util.List;

public class MyNotificationAdapter extends BaseAdapter{

    private Activity context;
    private List<MyNotification> myNotifications;
    /**
     * Read on every bind and again whenever a MyOnClickListener is clicked. A change therefore
     * affects click handlers that are already attached at once, while the displayed texts change
     * only on the next getView.
     */
    private int index;
    public void setIndex(int index) {
        this.index = index;
    }

    public MyNotificationAdapter(Activity context, List<MyNotification> myNotifications) {
        this.context = context;
        this.myNotifications = myNotifications;
    }

    @Override
    public int getCount() {
        return myNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return myNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder = null;
        // Views are looked up only when a row is first inflated; both paths then read the holder
        // back from the tag.
        if(convertView == null){
            holder = new viewHolder();
            convertView = View.inflate(context, R.layout.f_item_notification,null);
            holder.ivAvatar = (CircleImageView)convertView.findViewById(R.id.ivImage_itemnotification);
            holder.ivRepaly = (ImageView)convertView.findViewById(R.id.ivReplay_itemnotification);
            holder.tvName = (TextView)convertView.findViewById(R.id.tvName_itemnotification);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime_itemnotification);
            holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent__itemnotification);
            holder.tvQuoteContent = (TextView)convertView.findViewById(R.id.tvQuoteContent__itemnotification);
            convertView.setTag(holder);
        }
        holder = (viewHolder)convertView.getTag();
        final MyNotification myNotification = myNotifications.get(position);
        // The placeholder and error resources are set before the URL, so a pending or failed load
        // shows the default avatar. An empty URL sets that avatar directly.
        holder.ivAvatar.setDefaultImageResId(R.mipmap.morentouxiang);
        //设置错误图片
        holder.ivAvatar.setErrorImageResId(R.mipmap.morentouxiang);
        if(!TextUtils.isEmpty(myNotification.getAvatar())){
            holder.ivAvatar.setImageUrl(myNotification.getAvatar(), RequestManager.getImageLoader());
        }else{
            holder.ivAvatar.setImageResource(R.mipmap.morentouxiang);
        }
        // Mode 2 shows the sender id instead of a nickname. Other modes cut nicknames longer than
        // 10 characters: a 12-character name keeps its first 10 characters and gains "...".
        if(index==2){
            holder.tvName.setText(myNotification.getFrom_author_id());
        }else{
            if(myNotification.getNickname().length()>10){
                holder.tvName.setText(myNotification.getNickname().subSequence(0,10)+"...");
            }else{
                holder.tvName.setText(myNotification.getNickname());
            }
        }
        holder.tvTime.setText(myNotification.getIn_time());
        // The content is parsed as HTML in every mode. The image getter loads embedded images into
        // tvContent with defaultimg as a placeholder, and MyTagHandler receives any tags that
        // Html.fromHtml does not handle itself.
        String text = HtmlImageUtils.HtmlImageLinefeed(myNotification.getContent());
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.defaultimg);
        MyTagHandler myTagHandler = new MyTagHandler(context);
        Spanned sp = Html.fromHtml(text,new HtmlImageGetter(holder.tvContent,defaultDrawable),myTagHandler);
        holder.tvContent.setText(sp);
        // LinkMovementMethod makes links in the spanned text tappable. The auto-link mask applies
        // only to text set after it, so it affects the plain message that modes 1 and 2 set next.
        holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvContent.setAutoLinkMask(Linkify.ALL);
        // Modes 1 and 2 replace the parsed HTML with the plain message; only the remaining modes
        // keep the HTML content.
        if(index==1){
            holder.tvContent.setText(myNotification.getMessage());
            holder.tvQuoteContent.setVisibility(View.GONE);
        }else if (index==2){
            holder.tvContent.setText(myNotification.getMessage());
            // In mode 2 the quote line appears only when a title exists, shown after a fixed
            // label.
            if(TextUtils.isEmpty(myNotification.getTitle())){
                holder.tvQuoteContent.setVisibility(View.GONE);
            }else{
                holder.tvQuoteContent.setVisibility(View.VISIBLE);
                holder.tvQuoteContent.setText("我的帖子: "+myNotification.getTitle());
            }
        }else{
            holder.tvQuoteContent.setVisibility(View.VISIBLE);
            // When the message equals this fixed text, the quote line shows the same parsed HTML
            // content as tvContent. Any other message shows a fixed prefix followed by the topic
            // title.
            if (myNotification.getMessage().equals("引用了你的回复")){

                String quote_content = HtmlImageUtils.HtmlImageLinefeed(myNotification.getContent());
                Drawable defaultDrawable1 = context.getResources().getDrawable(R.drawable.defaultimg);
                MyTagHandler myTagHandler1 = new MyTagHandler(context);
                Spanned sp1 = Html.fromHtml(quote_content,new HtmlImageGetter(holder.tvContent,defaultDrawable1),myTagHandler1);
                holder.tvQuoteContent.setText(sp1);
                holder.tvQuoteContent.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                holder.tvQuoteContent.setText("回复了我的帖子: "+myNotification.getTitle());
            }
        }
        // Mode 2 hides the reply button. Mode 0 points it at ReplayActivity with the topic and
        // reply ids, and mode 1 points it at SendLetterActivity with the sender id.
        if(index==2){
            holder.ivRepaly.setVisibility(View.GONE);
        }else{
            holder.ivRepaly.setVisibility(View.VISIBLE);
            if(index==0){
                holder.ivRepaly.setImageResource(R.mipmap.f_setmessage);
                holder.ivRepaly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ReplayActivity.class);
                        intent.putExtra("tid", myNotification.getTid());
                        intent.putExtra("replyid", myNotification.getRid());
                        context.startActivity(intent);
                    }
                });
            }else if (index == 1){
                holder.ivRepaly.setImageResource(R.mipmap.f_replymessage);
                holder.ivRepaly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SendLetterActivity.class);
                        intent.putExtra("from_author_id",myNotification.getFrom_author_id());
                        context.startActivity(intent);
                    }
                });
            }
        }
        // Each bind creates new listeners holding this row's notification, so a recycled view does
        // not act on the item it showed before.
        holder.ivAvatar.setOnClickListener(new MyOnClickListener(myNotification));
        holder.tvName.setOnClickListener(new MyOnClickListener(myNotification));
        holder.tvTime.setOnClickListener(new MyOnClickListener(myNotification));
        // Content taps open the topic in mode 0 and the letter screen in mode 1. Mode 2 attaches
        // nothing to the content here.
        if(index==0){
            holder.tvContent.setOnClickListener(new MyOnClickListener(myNotification));
        }else if(index==1){
            holder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,SendLetterActivity.class);
                    intent.putExtra("from_author_id",myNotification.getFrom_author_id());
                    context.startActivity(intent);
                }
            });
        }
        holder.tvQuoteContent.setOnClickListener(new MyOnClickListener(myNotification));

        return convertView;
    }
    /**
     * Picks its target from the index at click time, not at bind time. In mode 0 it opens the
     * topic by tid, in mode 1 it opens the author's user page by author id, and in any other mode
     * it does nothing.
     */
    private class  MyOnClickListener implements View.OnClickListener{
        private MyNotification myNotification;
        public MyOnClickListener(MyNotification myNotification){
            this.myNotification = myNotification;
        }
        @Override
        public void onClick(View v) {
            if(index==0){
                Intent intent = new Intent(context, TopicDetialActivity.class);
                intent.putExtra("tid", myNotification.getTid());
                context.startActivity(intent);
            }else if(index==1){
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id",myNotification.getAuthor_id());
                context.startActivity(intent);
            }
        }
    }

    class viewHolder{
        CircleImageView ivAvatar;
        ImageView ivRepaly;
        TextView tvName,tvTime,tvContent,tvQuoteContent;
    }
}
