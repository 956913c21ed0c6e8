/*
 * Shows BoleEntity items two per list row, a left and a right card, with row p holding list
 * entries 2p and 2p+1. Tapping a card opens TopicDetialActivity with the entity id under "tid".
 * Tapping the select button of an entry whose flag is not "yes" calls xuanMa, which asks for
 * confirmation, sends a GET request with the topic id and the user id from Tools, and on a code of
 * 200 sets the entry's flag to "yes" in the adapter's list and refreshes all rows. Messages from
 * the response's "detail" or "description" fields are shown when present, fixed texts otherwise.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.BoleEntity;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class BolejiangAdapter extends BaseAdapter {

    BitmapUtils bitmapUtils;

    private Context context;
    /**
     * The adapter's list, held as passed in; xuanMa changes entries in it directly after a
     * successful request.
     */
    private ArrayList<BoleEntity> boleEntities;

    public BolejiangAdapter(Context context, ArrayList<BoleEntity> boleEntities) {
        this.context = context;
        this.boleEntities = boleEntities;
        bitmapUtils = new BitmapUtils(this.context);
    }

    @Override
    public int getCount() {
        // Rows are the entry count divided by two, rounded up: 5 entries give 2 + 1 = 3 rows, 4
        // give 2, an empty list gives 0.
        return boleEntities.size() % 2 == 0 ? boleEntities.size() / 2 : boleEntities.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        // A row has no single backing item, since it shows two entries.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Rounds position/2 up: position 0 gives 0, 1 and 2 both give 1, 3 gives 2.
        return position % 2 == 0 ? position / 2 : position / 2 + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The twelve child views of both cards are looked up once per inflated row and kept in the
        // holder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.f_item_bolejiang, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.tvTitle1 = (TextView) convertView.findViewById(R.id.tvTitle1);
            viewHolder.tvAuthor1 = (TextView) convertView.findViewById(R.id.tvAuthor1);
            viewHolder.tvXuanma1 = (TextView) convertView.findViewById(R.id.tvXuanma1);
            viewHolder.tvBeizhu1 = (TextView) convertView.findViewById(R.id.tvBeizhu1);
            viewHolder.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
            viewHolder.tvTitle2 = (TextView) convertView.findViewById(R.id.tvTitle2);
            viewHolder.tvAuthor2 = (TextView) convertView.findViewById(R.id.tvAuthor2);
            viewHolder.tvXuanma2 = (TextView) convertView.findViewById(R.id.tvXuanma2);
            viewHolder.tvBeizhu2 = (TextView) convertView.findViewById(R.id.tvBeizhu2);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        //计算单双索引项
        BoleEntity boleEntity1 = null, boleEntity2 = null;
        // Both bounds checks are needed for an odd count: with 5 entries, row 2 gets index 4 as
        // its left card while index 5 does not exist, so the right card is left null and hidden
        // below.
        if (position * 2 < boleEntities.size()) {
            boleEntity1 = boleEntities.get(position * 2);
        }
        if (position * 2 + 1 < boleEntities.size()) {
            boleEntity2 = boleEntities.get(position * 2 + 1);
        }


        //绑定第一条
        if (boleEntity1 != null) {
            viewHolder.ll1.setVisibility(View.VISIBLE);

            // A null or empty image url shows the default drawable, which also replaces any image
            // left over from a recycled row.
            if (!TextUtils.isEmpty(boleEntity1.getOne_img())) {
                bitmapUtils.display(viewHolder.iv1, boleEntity1.getOne_img());
            } else {
                viewHolder.iv1.setImageResource(R.drawable.bolejiang_default);
            }

            viewHolder.tvTitle1.setText(boleEntity1.getTitle());
            viewHolder.tvAuthor1.setText(boleEntity1.getNickname());
            viewHolder.tvBeizhu1.setText("已被" + boleEntity1.getBole_count() + "人选为黑马");

            // The flag is compared with "yes" ignoring case, so "YES" also counts as already
            // chosen; chosen entries get a grey button, others a red one.
            if (boleEntity1.getBole_flag().equalsIgnoreCase("yes")) {
                viewHolder.tvXuanma1.setText("已选");
                viewHolder.tvXuanma1.setBackgroundColor(Color.parseColor("#e0e0e0"));
            } else {
                viewHolder.tvXuanma1.setText("选马");
                viewHolder.tvXuanma1.setBackgroundColor(Color.parseColor("#a03d1b"));
            }

            // A final copy is needed so the anonymous listeners below can capture this entry.
            final BoleEntity finalBoleEntity = boleEntity1;
            viewHolder.ll1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicDetialActivity.class);
                    intent.putExtra("tid", finalBoleEntity.getId());
                    context.startActivity(intent);
                }
            });

            // Set on every bind so a recycled row does not act for its previous entry; already
            // chosen entries ignore the tap, and position*2 is the entry's index in boleEntities
            // that xuanMa updates on success.
            viewHolder.tvXuanma1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finalBoleEntity.getBole_flag().equalsIgnoreCase("yes")) {
                        xuanMa(finalBoleEntity.getId(), position*2);
                    }
                }
            });
        } else {
            // INVISIBLE keeps the card's space in the layout, unlike GONE.
            viewHolder.ll1.setVisibility(View.INVISIBLE);
        }


        //绑定第二条
        if (boleEntity2 != null) {
            viewHolder.ll2.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(boleEntity2.getOne_img())) {
                bitmapUtils.display(viewHolder.iv2, boleEntity2.getOne_img());
            } else {
                viewHolder.iv2.setImageResource(R.drawable.bolejiang_default);
            }

            viewHolder.tvTitle2.setText(boleEntity2.getTitle());
            viewHolder.tvAuthor2.setText(boleEntity2.getNickname());
            viewHolder.tvBeizhu2.setText("已被" + boleEntity2.getBole_count() + "人选为黑马");

            if (boleEntity2.getBole_flag().equalsIgnoreCase("yes")) {
                viewHolder.tvXuanma2.setText("已选");
                viewHolder.tvXuanma2.setBackgroundColor(Color.parseColor("#e0e0e0"));
            } else {
                viewHolder.tvXuanma2.setText("选马");
                viewHolder.tvXuanma2.setBackgroundColor(Color.parseColor("#a03d1b"));
            }

            // Same capture as for the left card, for the entry at index position*2+1.
            final BoleEntity finalBoleEntity1 = boleEntity2;
            viewHolder.ll2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicDetialActivity.class);
                    intent.putExtra("tid", finalBoleEntity1.getId());
                    context.startActivity(intent);
                }
            });

            viewHolder.tvXuanma2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finalBoleEntity1.getBole_flag().equalsIgnoreCase("yes")) {
                        // position*2+1 is the right card's index in boleEntities.
                        xuanMa(finalBoleEntity1.getId(), position*2+1);
                    }
                }
            });
        } else {
            // INVISIBLE keeps the empty right slot's space in the layout, unlike GONE.
            viewHolder.ll2.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * 选马
     */
    private void xuanMa(final String tid, final int position) {

        // Nothing is sent until the positive button is pressed; the negative button has no
        // listener and only closes the dialog.
        AlertDialog.Builder dilogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        dilogBuilder.setTitle("提示");
        dilogBuilder.setMessage("选择黑马需要消耗一定数量的金币，是否继续？");
        dilogBuilder.setNegativeButton("取消", null);
        dilogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                RequestParams requestParams = new RequestParams();
                requestParams.addParameter("tid", tid);
                // The server gets both the topic id and the current user's id from Tools.getId.
                requestParams.addParameter("uid", Tools.getId(context));
                // The progress dialog is shown before the request, and both the success and
                // failure callbacks dismiss it.
                ProgressDialogUtils.showDialog(context, "操作中...", true);
                String url = "http://forum.example/share/api/bole/selectHorse";
                httpVolleyUtils.sendGETRequest(context, url, requestParams, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ProgressDialogUtils.dismssDialog();
                        // optInt returns 0 for a missing "code", so a response without it goes to
                        // the error branch.
                        if (jsonObject.optInt("code") == 200) {
                            // optString returns an empty string for a missing "detail", which
                            // selects the fixed success text.
                            if (TextUtils.isEmpty(jsonObject.optString("detail"))) {
                                ToastCenterUtil.sucessShowShort(context, "选择黑马成功");
                            } else {
                                ToastCenterUtil.sucessShowShort(context, jsonObject.optString("detail"));
                            }

                            // The flag is updated locally instead of reloading the list;
                            // notifyDataSetChanged rebinds the rows, so the button shows the
                            // chosen state and its click guard ignores further taps.
                            boleEntities.get(position).setBole_flag("yes");
                            notifyDataSetChanged();

                        } else {
                            // A missing or empty "description" falls back to the fixed server
                            // error text.
                            if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                                ToastCenterUtil.errorShowShort(context, "服务器异常请稍后再试");
                            } else {
                                ToastCenterUtil.errorShowShort(context, jsonObject.optString("description"));
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Network or request failure: the progress dialog is closed and the same
                        // fixed error text is shown.
                        ProgressDialogUtils.dismssDialog();
                        ToastCenterUtil.errorShowShort(context, "服务器异常请稍后再试");
                    }
                });
            }
        });
        dilogBuilder.create().show();
    }


    /**
     * Holds the child views of both cards; fields ending in 1 belong to the left card, those
     * ending in 2 to the right.
     */
    private class ViewHolder {
        LinearLayout ll1;
        ImageView iv1;
        TextView tvTitle1;
        TextView tvAuthor1;
        TextView tvXuanma1;
        TextView tvBeizhu1;

        LinearLayout ll2;
        ImageView iv2;
        TextView tvTitle2;
        TextView tvAuthor2;
        TextView tvXuanma2;
        TextView tvBeizhu2;
    }

}
