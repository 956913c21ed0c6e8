/*
 * Binds a list of forum topics to list rows, one inflated row per topic, and reuses rows through a
 * holder kept in each view's tag. The constructor sets up an image loader and computes three caps
 * on image height from the screen width. getView chooses a one-, two- or three-image layout from
 * the size of the topic's image list. It also greys titles whose id is in the seen list, then
 * fills in the time, view count, vote-or-ballot count and reply count. The topic and seen lists
 * are kept as given, not copied, so changes the caller makes to them are read on the next getCount
 * or getView call.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * @ClassName: NewTopicAdapter 
 * @Description: 话题适配器
 * 
 */
public class NewTopicAdapter extends BaseAdapter{
	 
    /**
     * Also used as the inflation context; when it is null the loader stays null, the heights stay
     * 0 and every image-loading step is skipped.
     */
    private Activity context;
    private List<Topic> topics;
    /**
     * Caps on image height, fixed once at construction and left at 0 when no context was given.
     */
    int widthPx,heightOneImg,heightTwoImg,heightThreeImg;   
    /**
     * Ids of topics the user has already opened; a matching topic gets a grey title, any other a
     * black one.
     */
    private List<String> seenTopicsId;
    
    /**
     * Image loader shared by all rows; it is null without a context, so each use below checks it
     * first.
     */
    BitmapUtils bitmapUtils;
    
    public NewTopicAdapter(Activity context, List<Topic> topics,List<String> seenTopicsId) {
        this.context = context;
        this.topics = topics;
        this.seenTopicsId = seenTopicsId;
        if(context != null){
        	bitmapUtils = new BitmapUtils(context);
        	// Shown in place of any image that fails to load; the loading placeholder is set
        	// separately for each layout in getView.
        	bitmapUtils.configDefaultLoadFailedImage(R.drawable.defaultimg);
        	
        	//获取屏幕的宽度和图片高度
    		widthPx = Tools.getScreenWidth(context);
    		// With a width of 1080, integer division gives 1040*4/7 = 594 for one image, 1020*3/8
    		// = 382 for two images and 1000/4 = 250 for three or more.
    		heightOneImg = (widthPx-40)*4/7;
    		heightTwoImg = (widthPx-60)*3/8;
    		heightThreeImg = (widthPx-80)/4;
        }
    }
    
    @Override
	public int getCount() {
		// Reads the live list size, so the row count follows whatever the list holds at the moment
		// it is asked.
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so ids change when the list is reordered.
		return position;
	}

    /**
     * Caches each row's child views so findViewById runs only once per inflated row.
     */
    class viewHolder{
    	TextView tvTitle,tvAuthor,tvTupianshu,tvJing,tvZhiding,tvTime,tv_liulanshu,
    	tv_dianzanshu,tv_pinglunshu;
        RelativeLayout rlImages;			//包含3张小图
        LinearLayout llTupianshu;
        ImageView iv1,iv2,iv3,iv_dianzanshu;			//3张小图及顶数图标
        CircleImageView ivAvatar;			//头像
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        viewHolder holder = null;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // attached as the tag; otherwise the reused row's holder is read back from that tag.
        if(view==null){
            view = View.inflate(context, R.layout.f_item_topic_new, null);
            holder = new viewHolder();
            
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            holder.tvTupianshu = (TextView) view.findViewById(R.id.tvTupianshu);
            holder.tvJing = (TextView) view.findViewById(R.id.tvJing);
            holder.tvZhiding = (TextView) view.findViewById(R.id.tvZhiding);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tv_liulanshu = (TextView) view.findViewById(R.id.tv_liulanshu);
            holder.tv_dianzanshu = (TextView) view.findViewById(R.id.tv_dianzanshu);
            holder.tv_pinglunshu = (TextView) view.findViewById(R.id.tv_pinglunshu);
            
            holder.ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
            holder.rlImages = (RelativeLayout) view.findViewById(R.id.rlImages);
            holder.llTupianshu = (LinearLayout) view.findViewById(R.id.llTupianshu);
            holder.iv1 = (ImageView) view.findViewById(R.id.iv1);
            holder.iv2 = (ImageView) view.findViewById(R.id.iv2);
            holder.iv3 = (ImageView) view.findViewById(R.id.iv3);
            holder.iv_dianzanshu = (ImageView) view.findViewById(R.id.iv_dianzanshu);

            view.setTag(holder);
        }else{
            holder = (viewHolder)view.getTag();
        }
        
        Topic topic = topics.get(position);
        
        //头像
        holder.ivAvatar.setImageUrl(topic.getAvatar(), RequestManager.getImageLoader());
        //名称
        holder.tvAuthor.setText(topic.getNickname());
        //标题
        holder.tvTitle.setText(topic.getTitle());
        // Both colours are set explicitly because a recycled row may still carry the colour of the
        // topic it showed before.
        if (seenTopicsId.contains(topic.getId())) {
        	holder.tvTitle.setTextColor(Color.GRAY);
		}else {
        	holder.tvTitle.setTextColor(Color.BLACK);
		}
        //图片列表
        if (topic.getImageList()!=null&&topic.getImageList().size()>0) {
        	holder.rlImages.setVisibility(View.VISIBLE);
        	if (topic.getImageList().size()==1) {
        		holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.GONE);
				holder.iv3.setVisibility(View.GONE);
				
				holder.iv1.setMaxHeight(heightOneImg);
		        if (bitmapUtils!=null) {
		        	// The loading placeholder is a loader-wide setting, so it is set again before
		        	// each display: the small one for one or two images, the big one for three or
		        	// more.
		        	bitmapUtils.configDefaultLoadingImage(R.mipmap.topic_adapter_default_small);
		        	bitmapUtils.display(holder.iv1,topic.getImageList().get(0));
				}
		        	
            } else if (topic.getImageList().size()==2) {
            	holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.GONE);

				holder.iv1.setMaxHeight(heightTwoImg);
				holder.iv2.setMaxHeight(heightTwoImg);

		        if (bitmapUtils!=null) {
		        	bitmapUtils.configDefaultLoadingImage(R.mipmap.topic_adapter_default_small);
		        	bitmapUtils.display(holder.iv1,topic.getImageList().get(0));
		        	bitmapUtils.display(holder.iv2,topic.getImageList().get(1));
				}
		        	
            } else if (topic.getImageList().size()==3) {
            	holder.llTupianshu.setVisibility(View.GONE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				
				holder.iv1.setMaxHeight(heightThreeImg);
				holder.iv2.setMaxHeight(heightThreeImg);
				holder.iv3.setMaxHeight(heightThreeImg);

		        if (bitmapUtils!=null) {
		        	bitmapUtils.configDefaultLoadingImage(R.mipmap.topic_adapter_default_big);
		        	bitmapUtils.display(holder.iv1,topic.getImageList().get(0));
		        	bitmapUtils.display(holder.iv2,topic.getImageList().get(1));
		        	bitmapUtils.display(holder.iv3,topic.getImageList().get(2));
				}
		        	
            } else {
            	// Four or more images: only the first three are shown, and the badge shows the
            	// full count, e.g. 7 for a seven-image list.
            	holder.llTupianshu.setVisibility(View.VISIBLE);
				holder.iv1.setVisibility(View.VISIBLE);
				holder.iv2.setVisibility(View.VISIBLE);
				holder.iv3.setVisibility(View.VISIBLE);
				
				holder.iv1.setMaxHeight(heightThreeImg);
				holder.iv2.setMaxHeight(heightThreeImg);
				holder.iv3.setMaxHeight(heightThreeImg);

		        if (bitmapUtils!=null) {
		        	bitmapUtils.configDefaultLoadingImage(R.mipmap.topic_adapter_default_big);
		        	bitmapUtils.display(holder.iv1,topic.getImageList().get(0));
		        	bitmapUtils.display(holder.iv2,topic.getImageList().get(1));
		        	bitmapUtils.display(holder.iv3,topic.getImageList().get(2));
				}
		        	
				holder.tvTupianshu.setText(topic.getImageList().size()+"");
            }
        }else{
        	// A null or empty image list hides the whole image area, badge included.
        	holder.rlImages.setVisibility(View.GONE);
        }
        
        //精
        if (topic.getGood()==1) {
        	holder.tvJing.setVisibility(View.VISIBLE);
		}else {
			holder.tvJing.setVisibility(View.GONE);
		}
        //置顶
        if (topic.getTop()==1) {
        	holder.tvZhiding.setVisibility(View.VISIBLE);
		}else {
			holder.tvZhiding.setVisibility(View.GONE);
		}
        //时间
        if(TextUtils.isEmpty(topic.getDisplay_time())){
        	
        	// Falls back to in_time when display_time is null or empty.
        	holder.tvTime.setText(topic.getIn_time());
        	
        }else{
        	
        	holder.tvTime.setText(topic.getDisplay_time());
        }

        //浏览数
        holder.tv_liulanshu.setText(topic.getView()+"");
        //顶数或投票数
        if (topic.getActivit_id()!=null&&!TextUtils.isEmpty(topic.getSerial_number())&&!topic.getSerial_number().equalsIgnoreCase("null")) {
        	// Reached only when the topic has an activity id and a serial number that is neither
        	// empty nor the text "null" in any case; such topics show the ballot icon and ballot
        	// count, all others the vote icon and vote count.
        	holder.iv_dianzanshu.setImageResource(R.mipmap.toupiao);
        	holder.tv_dianzanshu.setText(topic.getBallot_count());
		} else {
			holder.iv_dianzanshu.setImageResource(R.mipmap.f_dianzan);
			holder.tv_dianzanshu.setText(topic.getVote_count()+"");
		}
        
        //评论数
        holder.tv_pinglunshu.setText(topic.getReply_count()+"");

        // The same row view is returned whether it was inflated or reused.
        return view;
    }
    
}
