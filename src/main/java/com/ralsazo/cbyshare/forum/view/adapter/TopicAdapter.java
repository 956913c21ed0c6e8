/*
 * Binds forum topics to compact list rows that show one preview image and a title rendered through
 * Html.fromHtml. This lets inline icons for good and top topics appear before the title text. Rows
 * are reused through a holder kept in the view tag. For each row getView builds the icon-prefixed
 * title, greys it when the topic id is in the seen list, fills in the time, view, vote-or-ballot
 * and reply counts, and hands the image URL to the loader.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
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
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * @ClassName: TopicAdapter 
 * @Description: 话题适配器
 * 
 */
public class TopicAdapter extends BaseAdapter{
    private Context context;
    private List<Topic> topics;
    private List<String> seenTopicsId;
    
    /**
     * Null when no context was passed, in which case the preview image is never requested.
     */
    BitmapUtils bitmapUtils;
    
    public TopicAdapter(Context context, List<Topic> topics,List<String> seenTopicsId) {
        this.context = context;
        this.topics = topics;
        this.seenTopicsId = seenTopicsId;
        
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
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

    /**
     * Holds the row's child views so they are looked up once per inflated row.
     */
    class viewHolder{
    	TextView tvTitle,tvTime,tv_liulanshu,tv_dianzanshu,tv_pinglunshu;
    	ImageView iv_showDemo,iv_dianzanshu;			//展示的图片
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        viewHolder holder = null;
        // Only a new row is inflated and tagged; a recycled one reuses the holder stored in its
        // tag.
        if(view==null){
            view = View.inflate(context, R.layout.f_item_topic_normal, null);
            holder = new viewHolder();
            
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle_itemtopic);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_liulanshu = (TextView) view.findViewById(R.id.tv_liulanshu);
            holder.tv_dianzanshu = (TextView) view.findViewById(R.id.tv_dianzanshu);
            holder.tv_pinglunshu = (TextView) view.findViewById(R.id.tv_pinglunshu);
            
            holder.iv_showDemo = (ImageView) view.findViewById(R.id.iv_showDemo);
            holder.iv_dianzanshu = (ImageView) view.findViewById(R.id.iv_dianzanshu);
            
            view.setTag(holder);
        }else{
            holder = (viewHolder)view.getTag();
        }
        
        Topic topic = topics.get(position);
        
		//利用html文本格式在标题前显示精选、置顶图标，Html中拼接好格式<img src=\"jingxuan\"/>
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
		    @Override
		    public Drawable getDrawable(String source) {
		        //取得资源对象
		        Resources resources = context.getResources();
		        //获取drawable资源
		        Drawable drawable;
		        // Any source other than "jingxuan" maps to the zhiding drawable, so only the two
		        // tags built below are expected in the markup.
		        if (source.equals("jingxuan")) {
		        	drawable = resources.getDrawable(R.drawable.jingxuan);
				}else {
					drawable = resources.getDrawable(R.drawable.zhiding);
				}
		        
		        // Bounds are left, top, right, bottom: for a 90x60 intrinsic drawable they become
		        // 5,0,30,20, giving a 25x20 icon offset 5 from the left edge.
		        int startPoint=5;   
	            drawable.setBounds(startPoint, 0, 
	                    drawable.getIntrinsicWidth() / 3, 
	                    drawable.getIntrinsicHeight() / 3);
		       
		        //返回drawable给textview
		        return drawable;
		    }
		};
		
        String titleModify = topic.getTitle();
        
        if (topic.getGood()==1) {
        	titleModify = "<img src=\"jingxuan\"/>"+titleModify;
		}
        // Prepended after the good tag, so when both flags are 1 the top icon comes first.
        if (topic.getTop()==1) {
        	titleModify = "<img src=\"zhiding\"/>"+titleModify;
		}
        
        //标题
        Spanned sp = Html.fromHtml(titleModify, imgGetter, null);

        // The title itself also passes through the HTML parser, so any tags or entities in it are
        // interpreted rather than shown as plain text.
        holder.tvTitle.setText(sp);
        
        // Both colours are set because a recycled row keeps the colour of its previous topic.
        if (seenTopicsId.contains(topic.getId())) {
        	holder.tvTitle.setTextColor(Color.GRAY);
		}else {
        	holder.tvTitle.setTextColor(Color.BLACK);
		}
        
        //时间
        if(TextUtils.isEmpty(topic.getDisplay_time())){
        	
        	// Used when display_time is null or empty.
        	holder.tvTime.setText(topic.getIn_time());
        	
        }else{
        	
        	holder.tvTime.setText(topic.getDisplay_time());
        }

        //浏览数
        holder.tv_liulanshu.setText(topic.getView()+"");
        //顶数或投票数
        if (topic.getActivit_id()!=null&&!TextUtils.isEmpty(topic.getSerial_number())&&!topic.getSerial_number().equalsIgnoreCase("null")) {
        	// Ballot icon and count for topics with an activity id and a serial number that is not
        	// empty and not the text "null"; vote icon and count otherwise.
        	holder.iv_dianzanshu.setImageResource(R.mipmap.toupiao);
        	holder.tv_dianzanshu.setText(topic.getBallot_count());
		} else {
			holder.iv_dianzanshu.setImageResource(R.mipmap.f_dianzan);
			holder.tv_dianzanshu.setText(topic.getVote_count()+"");
		}
        
        //评论数
        holder.tv_pinglunshu.setText(topic.getReply_count()+"");
        
        //展示的图片
        if (bitmapUtils!=null) {
        	// Requested for this topic's URL on every bind, reused rows included; a failed load
        	// shows the default image set in the constructor.
        	bitmapUtils.display(holder.iv_showDemo,topic.getImageurl());
		}
        
        return view;
    }
}
