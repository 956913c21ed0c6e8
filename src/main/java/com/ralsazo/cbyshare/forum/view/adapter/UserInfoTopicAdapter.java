/*
 * Lists a user's topics, one row per Topic showing its title, time and reply count followed by a
 * fixed suffix. Rows are reused through a holder stored in the view's tag, so only a fresh inflate
 * looks up the three TextViews.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class UserInfoTopicAdapter extends BaseAdapter {

	private List<Topic> topics;
	private Context context;
	
	BitmapUtils bitmapUtils;
	
	public UserInfoTopicAdapter(Context context,List<Topic> topics) {
		this.context = context;
		this.topics = topics;
		bitmapUtils = new BitmapUtils(context);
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
		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		if (view == null) {
			view = View.inflate(context, R.layout.f_item_mywritetopic,
					null);
			viewHolder holder = new viewHolder();
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle_itemtopic);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime_itemtopic);
			holder.tvReplayCount = (TextView) view.findViewById(R.id.tvReplayCount_itemtopic);
			view.setTag(holder);
		}

		viewHolder holder = (viewHolder) view.getTag();
		Topic topic = topics.get(position);
		
		holder.tvTitle.setText(topic.getTitle());
		holder.tvTime.setText(topic.getIn_time());
		// The count is joined with a fixed suffix by string concatenation, so a count of 3 shows
		// as "3 回帖".
		holder.tvReplayCount.setText(topic.getReply_count() + " 回帖");
		
		return view;
	}

	class viewHolder {
		TextView tvReplayCount ,tvTitle, tvTime ;
	}
}
