/*
 * Binds a list of AwardTopic items into list rows, inflating each row once and reusing it through
 * a holder stored as the view's tag. The seen-id list passed in is shared with the caller: getView
 * reads it to grey out titles, and a row click appends to it and also records the id through the
 * helper, then opens TopicDetialActivity with the id under "tid". Titles whose good or top flag is
 * "1" get inline icons, built by Html.fromHtml with an image getter that maps each img source to a
 * drawable. Images load asynchronously only when a non-null context was given.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.AwardTopic;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 悬赏帖子适配器
 */
public class AwardTopicAdapter extends BaseAdapter {

    /**
     * Backing list, held as passed in rather than copied; getCount, getItem and getView read it
     * directly, so changes show after notifyDataSetChanged.
     */
    private List<AwardTopic> topics;
    private Context context;
    /**
     * Ids of topics the user has opened; getView greys titles found here and the row click handler
     * appends to it.
     */
    private List<String> seenTopicsId;
    /**
     * Store that keeps seen ids across sessions; written on every row click.
     */
    private TopicSeenSqliteHelper helper;

    // 异步方式显时图片时候使用
    BitmapUtils bitmapUtils;

    public AwardTopicAdapter(Context context, List<AwardTopic> topics,
                             List<String> seenTopicsId, TopicSeenSqliteHelper helper) {
        this.context = context;
        this.topics = topics;
        this.seenTopicsId = seenTopicsId;
        // Without a helper from the caller, the adapter builds its own from the context.
        if (helper == null) {
            this.helper = new TopicSeenSqliteHelper(context);
        } else {
            this.helper = helper;
        }

        // BitmapUtils is created only for a non-null context, which is why getView checks it
        // before loading an image.
        if (context != null) {
            bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.defaultimg);
        }

    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up only for a newly inflated row; recycled rows get the same
        // holder back from the tag below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.f_item_topic_award, null);
            viewHolder holder = new viewHolder();
            holder.rlCatagory = (RelativeLayout) convertView.findViewById(R.id.rlCatagory);
            holder.rlAward = (RelativeLayout) convertView.findViewById(R.id.rlAward);
            holder.rlTopicInfo = (RelativeLayout) convertView.findViewById(R.id.rlTopicInfo);

            holder.tvCatagory = (TextView) convertView.findViewById(R.id.tvCatagory);
            holder.tvAward = (TextView) convertView.findViewById(R.id.tvAward);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_itemtopic);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_liulanshu = (TextView) convertView.findViewById(R.id.tv_liulanshu);
            holder.tv_dianzanshu = (TextView) convertView.findViewById(R.id.tv_dianzanshu);
            holder.tv_pinglunshu = (TextView) convertView.findViewById(R.id.tv_pinglunshu);

            holder.iv_showDemo = (ImageView) convertView.findViewById(R.id.iv_showDemo);
            holder.iv_dianzanshu = (ImageView) convertView.findViewById(R.id.iv_dianzanshu);
            convertView.setTag(holder);
        }

        viewHolder holder = (viewHolder) convertView.getTag();
        final AwardTopic topic = topics.get(position);

        // The listener is reattached on every bind because a recycled row may still carry the
        // listener for the topic it showed before; it captures the final topic of this position.
        holder.rlTopicInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding to the in-memory list lets the title turn grey on the next bind without
                // reloading; the helper call below makes the same mark persist.
                if (seenTopicsId != null) {
                    seenTopicsId.add(topic.getId());
                }
                helper.insertSeenTopic(topic.getId());

                Intent intent = new Intent(context, TopicDetialActivity.class);
                intent.putExtra("tid", topic.getId());
                context.startActivity(intent);
            }
        });


        // 图标的匹配
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @SuppressWarnings("deprecation")
            @Override
            public Drawable getDrawable(String source) {
                Resources res = context.getResources();
                Drawable drawable = null;
                // Any source other than "jingxuan" gets the zhiding drawable; only those two
                // sources are ever put into titles below.
                if (source.equals("jingxuan")) {
                    drawable = res.getDrawable(R.drawable.jingxuan);
                } else {
                    drawable = res.getDrawable(R.drawable.zhiding);
                }
                // The bounds shrink the icon to a third and shift it 5px right: a 90x60 drawable
                // gets bounds (5,0,30,20), so it is 25 wide and 20 high.
                drawable.setBounds(5, 0, drawable.getIntrinsicWidth() / 3,
                        drawable.getIntrinsicHeight() / 3);
                return drawable;
            }
        };

        //设置悬赏
        if (TextUtils.isEmpty(topic.getCatagory())) {
            // GONE rather than INVISIBLE, so an empty or null catagory takes no space in the row.
            holder.rlCatagory.setVisibility(View.GONE);
        } else {
            holder.rlCatagory.setVisibility(View.VISIBLE);
            holder.tvCatagory.setText(topic.getCatagory());
        }

        if (TextUtils.isEmpty(topic.getAward())) {
            holder.rlAward.setVisibility(View.GONE);
        } else {
            holder.rlAward.setVisibility(View.VISIBLE);
            holder.tvAward.setText(topic.getAward());
        }

        String titleModify = topic.getTitle();
        // The top prefix is added after the good prefix, so when both flags are "1" the zhiding
        // icon comes first: title T becomes <img src="zhiding"/><img src="jingxuan"/>T.
        if ("1".equals(topic.getGood())) {
            titleModify = "<img src=\"jingxuan\"/>" + titleModify;
        }

        if ("1".equals(topic.getTop())) {
            titleModify = "<img src=\"zhiding\"/>" + titleModify;
        }

        // 设置标题, 如果非精华帖或者置顶帖就不做处理
        Spanned sp = Html.fromHtml(titleModify, imageGetter, null);
        holder.tvTitle.setText(sp);

        //判断是否是浏览过的，否则显示是不同的颜色
        if (seenTopicsId.contains(topic.getId())) {
            holder.tvTitle.setTextColor(Color.GRAY);
        } else {
            holder.tvTitle.setTextColor(Color.BLACK);
        }

        // 发帖时间
        holder.tvTime.setText(topic.getDisplay_time());

        // Concatenation turns the value into a String, so setText shows it as text; an int passed
        // alone would be taken as a resource id.
        holder.tv_liulanshu.setText(topic.getView() + "");

        // 投票数
        holder.iv_dianzanshu.setImageResource(R.mipmap.toupiao);
        holder.tv_dianzanshu.setText(topic.getBallot_count());
        holder.tv_pinglunshu.setText(topic.getReply_count() + "");

        // Images are skipped when the adapter was built with a null context.
        if (bitmapUtils != null) {
            bitmapUtils.display(holder.iv_showDemo, topic.getImage());
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class viewHolder {
        RelativeLayout rlCatagory, rlAward, rlTopicInfo;
        TextView tvCatagory, tvAward, tvTitle;

        TextView tvTime, tv_liulanshu, tv_dianzanshu, tv_pinglunshu;
        ImageView iv_showDemo;
        ImageView iv_dianzanshu;
    }
}
