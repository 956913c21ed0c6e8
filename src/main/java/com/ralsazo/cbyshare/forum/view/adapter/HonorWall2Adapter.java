/*
 * Builds a list of award rows from a JSON array. Each row shows one award's heading and, under it,
 * one freshly inflated sub-item per entry in that award's "awardList". getView reuses the row
 * shell through a ViewHolder, but clears and rebuilds the sub-items on every bind, so nothing from
 * a previously shown award carries over. Each sub-item fills its texts and images from its own
 * JSON entry. Tapping its details area opens TopicDetialActivity with that entry's "topic_id". The
 * constructor flag decides, for the whole adapter, whether speeches, winner photos and real names
 * appear, and all images load through the shared options field.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class HonorWall2Adapter extends BaseAdapter {
    private Context context;
    private JSONArray array;
    /**
     * Fixed at construction. When false, every sub-item hides its speech text and winner photo,
     * and its real-name text is left unfilled.
     */
    private boolean displayWinnerPhoto;

    public HonorWall2Adapter(Context context, JSONArray array, boolean displayWinnerPhoto) {
        this.context = context;
        this.array = array;
        this.displayWinnerPhoto = displayWinnerPhoto;
    }

    @Override
    public int getCount() {
        // One list row per award group. The entries of an award are nested inside its row and are
        // not counted here.
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject yields null for an index out of range or an element that is not a JSON
        // object, instead of throwing.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only the first bind of a row view inflates the layout and looks up its views. Recycled
        // views get the same holder back from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.f_item_honor_wall2, null);

            viewHolder = new ViewHolder();

            viewHolder.rankingImg = (ImageView) convertView.findViewById(R.id.rankingImg);
            viewHolder.rankingInfo = (TextView) convertView.findViewById(R.id.rankingInfo);
            viewHolder.detail_layout = (LinearLayout) convertView.findViewById(R.id.detail_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject object = array.optJSONObject(position);
        String award_name = object.optString("name");
        // Joins the award name, count and description. For example, name "Gold", number "3" and
        // content "best post" give "Gold  3名  (best post)". optString turns missing keys into
        // empty text.
        viewHolder.rankingInfo.setText(award_name + "  " + object.optString("number") + "名" + "  (" + object.optString("content") + ")");

        JSONArray award_list = object.optJSONArray("awardList");
        // A missing or empty award list hides the whole detail area instead of leaving an empty
        // box.
        if (award_list != null && award_list.length() > 0) {
            viewHolder.detail_layout.setVisibility(View.VISIBLE);
            // The row may be recycled from another award, so its old sub-items are dropped before
            // the new ones are added.
            viewHolder.detail_layout.removeAllViews();
            for (int i = 0; i < award_list.length(); i++) {
                // Sub-items are inflated anew for every entry on every bind, so the visibility
                // changes made below never leak from one entry to another.
                View awardItemView = LayoutInflater.from(context).inflate(R.layout.f_item_honor_wall3, null);

                TextView title = (TextView) awardItemView.findViewById(R.id.title);
                TextView author = (TextView) awardItemView.findViewById(R.id.author);
                TextView speech_type = (TextView) awardItemView.findViewById(R.id.speech_type);

                TextView tv_pinglunshu = (TextView)awardItemView.findViewById(R.id.tv_pinglunshu);
                TextView tv_dianzanshu = (TextView)awardItemView.findViewById(R.id.tv_dianzanshu);
                TextView tv_liulanshu = (TextView)awardItemView.findViewById(R.id.tv_liulanshu);

                TextView tv_speech = (TextView) awardItemView.findViewById(R.id.tv_speech);

                ImageView iv_avatar = (ImageView) awardItemView.findViewById(R.id.iv_avatar);
                ImageView iv_winner_photo = (ImageView) awardItemView.findViewById(R.id.iv_winner_photo);

                TextView tv_realname = (TextView) awardItemView.findViewById(R.id.tv_realname);
                View line = awardItemView.findViewById(R.id.line);

                // Declared final so the click listener below captures this entry; each sub-item
                // gets its own listener.
                final JSONObject obj = award_list.optJSONObject(i);
                awardItemView.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TopicDetialActivity.class);
                        // This flag lets startActivity work even when the stored context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tid", obj.optString("topic_id"));
                        context.startActivity(intent);
                    }
                });

                title.setText(obj.optString("title"));
                String avatar = obj.optString("avatar");
                // An empty avatar URL falls back to the default avatar resource rather than
                // leaving the image blank.
                if (!TextUtils.isEmpty(avatar)) {
                    ImageLoader.getInstance().displayImage(avatar, iv_avatar, options);
                }else{
                    //设置默认头像
                    iv_avatar.setImageResource(R.mipmap.morentouxiang);
                }
                author.setText(obj.optString("nickname"));
                // optInt shows a missing or non-numeric count as 0. The empty-string prefix makes
                // the int into text, so setText does not treat it as a resource id.
                tv_pinglunshu.setText(""+obj.optInt("reply_count"));
                tv_dianzanshu.setText(""+obj.optInt("vote_count"));
                tv_liulanshu.setText(""+obj.optInt("view"));
                speech_type.setText(obj.optString("speech_type"));

                // With the flag on, the speech and winner photo are shown. They fall back to a
                // fixed placeholder message and the default avatar when their fields are empty.
                if (displayWinnerPhoto) {
                    String acceptance_speech = obj.optString("acceptance_speech");
                    if (!TextUtils.isEmpty(acceptance_speech)) {
                        tv_speech.setText(acceptance_speech);
                    } else {
                        tv_speech.setText("该作者还没有填写获奖感言哦.....");
                    }

                    String winner_photo = obj.optString("winner_photo");
                    iv_winner_photo.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(winner_photo)){
                        ImageLoader.getInstance().displayImage(winner_photo, iv_winner_photo, options);
                    }else{
                        iv_winner_photo.setImageResource(R.mipmap.morentouxiang);
                    }


                    String realname = obj.optString("winner_realName");
                    // optString returns a JSON null as the text "null", which is blanked here
                    // instead of being displayed.
                    if(realname.equals("null")){
                        tv_realname.setText("");
                    }else {
                        tv_realname.setText(realname);
                    }
                } else {
                    tv_speech.setVisibility(View.GONE);
                    iv_winner_photo.setVisibility(View.GONE);
                }

                // The divider only separates sub-items, so it is hidden under the last one. With
                // three entries, only i = 2 hides it.
                if (i+1 == award_list.length()){
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                viewHolder.detail_layout.addView(awardItemView);
            }
        } else {
            viewHolder.detail_layout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView rankingImg;
        TextView rankingInfo;

        LinearLayout detail_layout;
    }

    /**
     * Used for every avatar and winner-photo load. Images are cached in memory and on disk, scaled
     * down by powers of two and turned per their EXIF orientation. They load after a 100 ms delay
     * and fade in over 50 ms.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .delayBeforeLoading(100)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new FadeInBitmapDisplayer(50))
            .build();
}
