/*
 * Shows one forum module's topics in a pull-to-refresh list filled page by page from a POST
 * request. For module id 1 it also shows a header with an auto-playing banner pager, two notice
 * entries, links to past activities and an honor wall, and four sort buttons. requestTopicsData is
 * the only loading path: refresh, the sort buttons and the no-data image reset the page counter p
 * to 1 before calling it, while load-more calls it with the current p. Its callback parses the
 * JSON into the topics list, which the adapter reads directly. Seen topic ids come from
 * TopicSeenSqliteHelper and are shared with the adapter, and the banner pager advances through a
 * Handler message every 8000 ms, started by play(true) and stopped by play(false).
 */
package com.ralsazo.cbyshare.forum.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.Module;
import com.ralsazo.cbyshare.forum.module.ModuleBanner;
import com.ralsazo.cbyshare.forum.module.Notice;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.module.TopicList;
import com.ralsazo.cbyshare.forum.view.activity.HonorWallActivity;
import com.ralsazo.cbyshare.forum.view.activity.NewTopic1Activity;
import com.ralsazo.cbyshare.forum.view.activity.PastActivitiesActivity;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.forum.view.adapter.ForumAutoPlayImageAdapter;
import com.ralsazo.cbyshare.forum.view.adapter.NewTopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The framework re-creates fragments through the empty constructor, which leaves activity and
 * module null; requestTopicsData and setViews check module for null, so such an instance sends no
 * request and builds no header.
 */
@SuppressLint("ValidFragment")
public class ModuleFragment extends Fragment {

	/**
	 * Pull-to-refresh and load-more list of topics; for module id 1 it also carries headView as a
	 * header row, which shifts every topic position by one.
	 */
	CustomListView lvTopicList;//列表

	private Activity activity;
	private Module module;
	/**
	 * View states passed to setVisible; they are only compared with ==, so the values just need to
	 * differ.
	 */
	private static int LOADING = 0;
	private static int NODATA = 1;
	private static int HAVEDATA = 2;

	// 数据刷新相关
	boolean isLoading = false;
	/**
	 * Becomes false after a page with no entries and is passed to stopListview, which then shows
	 * the no-more-data footer instead of the normal load-more one.
	 */
	boolean isHaveData = true;
	/**
	 * Blocks a second tap from opening another detail screen; onResume clears it when the user
	 * comes back.
	 */
	boolean isItemClicked = false;
	boolean isLoadData;
	/**
	 * Next page number to request, starting at 1. It is reset to 1 by refresh and the no-data
	 * image, and incremented only after a page that returned entries, so a failed or empty
	 * load-more asks for the same page again.
	 */
	int p = 1;
	NewTopicAdapter adapter;
	TopicSeenSqliteHelper helper;
	TopicList topicList;
	/**
	 * The same list object is handed to NewTopicAdapter, so changes made here appear once
	 * notifyDataSetChanged is called.
	 */
	List<Topic> topics = new ArrayList<Topic>();

	/**
	 * Shared with the adapter: filled from helper in onCreate and appended when a topic is opened,
	 * so the adapter can mark read topics.
	 */
	List<String> seenTopicId = new ArrayList<String>();

	/**
	 * 帖子顺序变量标志
	 */
	private int SortType;
	/**
	 * SortType 0 sends no sort condition; 1 to 4 select time, view, vote and thump. Each flag
	 * sends "up" when true and "down" when false. Flags start true and are flipped before the
	 * request, so the first tap on a sort button sends "down" and the second sends "up".
	 */
	private boolean SortTime = true;
	private boolean SortBrowse = true;
	private boolean SortEvalte = true;
	private boolean SortLike = true;

	ProgressBar bar;// 进度条
	ImageView ivNoData;//无数据

	/**
	 * 发帖按钮
	 */
	ImageView iv_newtopic;
	View headView;
	RelativeLayout rl_before_activity_linear;// 往期活动
	RelativeLayout rl_next_activity;// 本期活动
	RelativeLayout rl_rongyuqiang;// 荣誉墙
	RelativeLayout rl_huojianggongshi;// 获奖公示
	LinearLayout ll1;
	TextView tvSortTime;// 按时间排序
	TextView tvSortBrowse;// 按浏览排序
	TextView tvSortEvalute;// 按评论排序
	TextView tvSortLike;// 按点赞

	ImageView ivNotice;// 本期活动图标
	ImageView ivHuojianggongshi;// 获奖公示图标
	TextView tvNotice;// 本期活动
	TextView tvHuojianggongshi;// 获奖公示

	ForumAutoPlayImageAdapter forumAutoPlayImageAdapter;
	private ArrayList<ModuleBanner> banners = new ArrayList<ModuleBanner>();
	/**
	 * True while the pager auto-advances; handleMessage checks it before queuing the next step,
	 * and onResume restarts play only when it is false.
	 */
	private boolean isRunning = true;// 是否轮播
	private ViewPager viewPager;//轮播View

	public ModuleFragment() {
	}

	/**
	 * Receives the host activity and the module to show; the adapter, intents and network checks
	 * all use this activity reference.
	 */
	public ModuleFragment(Activity activity, Module module) {
		this.activity = activity;
		this.module = module;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets paging and starts the first page request before any view exists; setViews later
		// reads isLoading to decide whether to show the progress bar.
		p = 1;
		isLoading = false;
		requestTopicsData();

		adapter = new NewTopicAdapter(activity, topics, seenTopicId);
		// The helper is created lazily, and its stored ids are copied into the list the adapter
		// was just given.
		if (helper == null) {
			helper = new TopicSeenSqliteHelper(getActivity());
		}
		seenTopicId.clear();
		seenTopicId.addAll(helper.getSeenTopics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base Fragment returns null here, so the layout is inflated; setViews must run before
		// setListensr because the listeners attach to the views it looks up.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (null == view) {
			view = inflater.inflate(R.layout.f_fragment_module, container,false);
		}
		setViews(view);
		setListensr(view);
		return view;
	}

	// 从Const.argu取出请求参数，匹配当前模块时直接打开发帖页面
	private void getArgus() {
		// Const.argu must hold a ';', and the text before the first ';' is compared with the
		// module's display index; for example "3;x" matches only the module whose display index is
		// 3.
		if (!TextUtils.isEmpty(Const.argu) && Const.argu.contains(";")
				&& (module.getDisplay_index() + "")
						.equals(Const.argu.split(";")[0])) {
			LogUtils.i("getArgus22", "getArgus:" + Const.argu);
			// Opening the post screen needs a login, a stored phone and a token; show_status 2
			// means the module refuses new posts, as its toast says.
			if (Tools.isAppLogin(getActivity())
					&& !TextUtils.isEmpty(Tools.getPhone(getActivity()))
					&& !TextUtils.isEmpty(Tools.getToken(getActivity()))) {
				if (module.getShow_status() == 2) {
					Toast.makeText(activity, "该模块下不允许用户发帖",
							Toast.LENGTH_SHORT).show();
				} else {
					// Const.argu is cleared only when the post screen actually opens; on any
					// refusal it stays set, and the next onResume tries again.
					Intent intent = new Intent(activity,
							NewTopic1Activity.class);
					intent.putExtra("module", module);
					intent.putExtra("ISCREATETOPIC", true);
					startActivityForResult(intent, 101);
					// 清空请求参数
					Const.argu = "";
				}
			} else {
				Toast.makeText(getActivity(), "用户未成功登录", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	@Override
	public void onResume() {
		// Cleared before anything else so that a tap works again after returning from a detail
		// screen.
		isItemClicked = false;
		super.onResume();
		getArgus();
		// Restarts the carousel that onStop paused, but only with more than one banner; the
		// !isRunning check keeps a second chain of timer messages from being queued.
		if (!isRunning && viewPager != null && banners.size() > 1) {
			play(true);
		}
	}

	private void setViews(View view) {
		// Looks up the list and the header views, attaches the adapter and picks the first visible
		// state.
		lvTopicList = (CustomListView) view.findViewById(R.id.lv_modulefragment);
		lvTopicList.setDivider(new ColorDrawable(Color.GRAY));
		lvTopicList.setPullLoadEnable(true);
		lvTopicList.setDividerHeight(1);

		// The header exists only for module id 1; for any other module its fields stay null, and
		// the null checks in setListensr skip their listeners.
		if (module != null && module.getId() == 1) {

			headView = View.inflate(getActivity(),
					R.layout.f_view_topic_image_head, null);
			rl_before_activity_linear = (RelativeLayout) headView
					.findViewById(R.id.rl_before_activity_linear);
			rl_next_activity = (RelativeLayout) headView
					.findViewById(R.id.rl_next_activity);
			ll1 = (LinearLayout) headView.findViewById(R.id.ll1);
			tvSortTime = (TextView) headView.findViewById(R.id.tv_sort_time);
			tvSortBrowse = (TextView) headView
					.findViewById(R.id.tv_sort_browse);
			tvSortEvalute = (TextView) headView
					.findViewById(R.id.tv_sort_evalute);
			tvSortLike = (TextView) headView.findViewById(R.id.tv_sort_like);
			ivNotice = (ImageView) headView.findViewById(R.id.ivNotic);
			tvNotice = (TextView) headView.findViewById(R.id.tvNotice);
			tvHuojianggongshi = (TextView) headView
					.findViewById(R.id.tvHuojianggongshi);
			ivHuojianggongshi = (ImageView) headView
					.findViewById(R.id.ivHuojianggongshi);
			// The header is added before setAdapter below, which older ListView versions require.
			lvTopicList.addHeaderView(headView);
			rl_rongyuqiang = (RelativeLayout) headView
					.findViewById(R.id.rl_rongyuqiang);
			rl_huojianggongshi = (RelativeLayout) headView
					.findViewById(R.id.rl_huojianggongshi);
		}

		lvTopicList.setAdapter(adapter);
		lvTopicList.setSelection(0);
		ivNoData = (ImageView) view.findViewById(R.id.ivNoData_modulefragment);
		iv_newtopic = (ImageView) view.findViewById(R.id.iv_newtopic);

		// INVISIBLE rather than GONE keeps the button's layout space when posting is disabled.
		if (module != null && module.getShow_status() == 2) {
			iv_newtopic.setVisibility(View.INVISIBLE);
		} else {
			iv_newtopic.setVisibility(View.VISIBLE);
		}

		bar = (ProgressBar) view.findViewById(R.id.pbLoading_modulefragment);
		// The view may be built while onCreate's request is still running or after it has
		// finished, so the state comes from isLoading and the current topics.
		if (isLoading) {
			setVisible(LOADING);
		} else {
			if (topics.size() == 0) {
				setVisible(NODATA);
			} else {
				setVisible(HAVEDATA);
			}
		}

	}

	/**
	 * Switches between the progress bar, the list and the no-data image according to the LOADING,
	 * NODATA or HAVEDATA state.
	 */
	private void setVisible(int state) {
		if (state == LOADING) {
			lvTopicList.setVisibility(View.GONE);
			ivNoData.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
		}
		if (state == NODATA) {
			// For module 1 an empty result keeps the list visible, so the header with banners,
			// notices and sort buttons stays on screen.
			if (module != null && module.getId() == 1) {
				lvTopicList.setVisibility(View.VISIBLE);
				ivNoData.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			} else {
				lvTopicList.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
			}
		}
		if (state == HAVEDATA) {
			lvTopicList.setVisibility(View.VISIBLE);
			ivNoData.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
		}
	}

	private void setListensr(View view) {
		// Opens a topic's detail screen and records the topic as seen.
		lvTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isItemClicked) {
					isItemClicked = true;
					// For module 1, position 1 is skipped and the flag is reset at once. Other
					// positions are resolved through the list's header-aware adapter, and a null
					// item opens nothing.
					if (module.getId() == 1 && position == 1) {
						isItemClicked = false;
					} else {
						Topic topic = (Topic) parent.getAdapter().getItem(
								position);
						if (topic != null) {
							// The id is added to the shared list and persisted; position - 1 is
							// sent as topicPosition and comes back through onActivityResult when
							// the result code is 301.
							seenTopicId.add(topic.getId());
							helper.insertSeenTopic(topic.getId());
							Intent intent = new Intent(activity,
									TopicDetialActivity.class);
							intent.putExtra("tid", topic.getId());
							intent.putExtra("topicPosition", position - 1);
							startActivityForResult(intent, 102);
						}
					}

				}

			}
		});
		// Pull-down reloads page 1; pulling up at the bottom requests page p.
		lvTopicList.setonListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				if (SystemUtil.isNetworkAvailable(activity)) {
					// Ends any running load-more before the page-1 reload starts.
					lvTopicList.stopLoadMore();
					refresh();
				} else {
					ToastCenterUtil.warningShowShort(activity, "当前网络不可用");
					// Without a network, both indicators stop, but load-more stays available
					// because isHaveData is passed as true.
					stopListview(false, true);
				}
			}

			@Override
			public void onLoadMore() {
				if (SystemUtil.isNetworkAvailable(activity)) {
					requestTopicsData();
				} else {
					ToastCenterUtil.warningShowShort(activity, "当前网络不可用");
					stopListview(false, true);
				}
			}
		});
		// Runs its checks in order: login, then phone, then token, then show_status. Each failing
		// check gives its own response, and a user who is not logged in is sent to the login
		// screen.
		iv_newtopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Tools.isAppLogin(getActivity())) {
					if (TextUtils.isEmpty(Tools.getPhone(getActivity()))) {
						ToastUtil.showLong(getActivity(), "请绑定手机号");
						// 切换到绑定手机
						Tools.openBindPhoneActivity(getActivity());
					} else if (TextUtils.isEmpty(Tools.getToken(getActivity()))) {
						Toast.makeText(getActivity(), "用户未成功登录",
								Toast.LENGTH_SHORT).show();
					} else {
						if (module.getShow_status() == 2) {
							Toast.makeText(activity, "该模块下不允许用户发帖",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(activity,
									NewTopic1Activity.class);
							intent.putExtra("module", module);
							intent.putExtra("ISCREATETOPIC", true);
							startActivityForResult(intent, 101);
						}
					}
				} else {

					Tools.openLonginActivity(getActivity());
				}

			}
		});

		// Tapping the no-data image reloads from page 1.
		ivNoData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				p = 1;
				requestTopicsData();
			}
		});

		// 往期活动
		if (rl_before_activity_linear != null) {
			// These header targets exist only for module 1, which is why each listener is guarded
			// by a null check.
			rl_before_activity_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(),
							PastActivitiesActivity.class));

				}
			});
		}
		// 本期活动
		if (rl_next_activity != null) {
			rl_next_activity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Uses notice1 from the last successful response; until one has arrived with
					// an openurl, the tap does nothing.
					if (topicList != null && topicList.getNotice1() != null
							&& !TextUtils.isEmpty(topicList.getNotice1().getOpenurl())) {
						Intent intent = new Intent(getActivity(),
								WebviewShowActivity.class);
						intent.putExtra("ShowLink", topicList.getNotice1().getOpenurl());
						intent.putExtra("Title", topicList.getNotice1().getTitle());
						intent.putExtra("shareUrl", topicList.getNotice1().getShareurl());
						startActivity(intent);
					}
				

				}
			});
		}
		// 获奖公示
		if (rl_huojianggongshi != null) {
			// Same as the entry above, but for the notice field of the last response.
			rl_huojianggongshi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (topicList != null && topicList.getNotice() != null
							&& !TextUtils.isEmpty(topicList.getNotice().getOpenurl())) {
						Intent intent = new Intent(getActivity(),
								WebviewShowActivity.class);
						intent.putExtra("ShowLink", topicList.getNotice().getOpenurl());
						intent.putExtra("Title", topicList.getNotice().getTitle());
						intent.putExtra("shareUrl", topicList.getNotice().getShareurl());
						startActivity(intent);
					}
							

				}
			});
		}
		// 荣誉墙
		if (rl_rongyuqiang != null) {
			rl_rongyuqiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(),
							HonorWallActivity.class));
				}
			});
		}
		// Each sort button sets SortType, flips its own direction flag, shows a progress dialog
		// and reloads page 1; the request callbacks dismiss the dialog.
		if (tvSortTime != null) {
			tvSortTime.setOnClickListener(new View.OnClickListener() {;

				@Override
				public void onClick(View v) {
					SortType = 1;
					SortTime = !SortTime;
					ProgressDialogUtils.showDialog(getActivity(), "正在获取数据...",
							true);
					refresh();
				}
			});
		}

		if (tvSortBrowse != null) {
			tvSortBrowse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SortType = 2;
					SortBrowse = !SortBrowse;
					ProgressDialogUtils.showDialog(getActivity(), "正在获取数据...",
							true);
					refresh();
				}
			});
		}
		if (tvSortEvalute != null) {
			tvSortEvalute.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SortType = 3;
					SortEvalte = !SortEvalte;
					ProgressDialogUtils.showDialog(getActivity(), "正在获取数据...",
							true);
					refresh();
				}
			});
		}
		if (tvSortLike != null) {
			tvSortLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SortType = 4;
					SortLike = !SortLike;
					ProgressDialogUtils.showDialog(getActivity(), "正在获取数据...",
							true);
					refresh();
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 101 is the post screen; result code 200 from it reloads page 1 so the new
		// topic appears.
		if (requestCode == 101 && resultCode == 200) {
			refresh();
		}
		// Request code 102 is the detail screen; redrawing shows the seen mark added when the
		// topic was clicked.
		if (requestCode == 102) {
			adapter.notifyDataSetChanged();
		}
		// Result code 301 removes a topic at the returned topicPosition. For module 1, a click at
		// list position 5 sends 4, and index 3 is removed. For other modules the same click sends
		// 4, and index 4 is removed.
		if (resultCode == 301) {
			int position = data.getIntExtra("topicPosition", 0);
			if (topics.size() > 0 && position <= topics.size()) {
				if (position > 0 && module.getId() == 1) {
					topics.remove(position - 1);
				} else {
					topics.remove(position);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onStop() {
		// Stops the banner timer while the screen is not visible; onResume starts it again.
		super.onStop();
		play(false);
	}

	private void requestTopicsData() {
		// Only one request runs at a time. A call made while isLoading is true is dropped; if it
		// reset the page, the running request's answer is discarded and the new page is requested
		// instead. The flag is cleared only in the success and failure
		// callbacks.
		if (!isLoading && module != null) {
			isLoading = true;
			if (module != null) {
				HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
				RequestParams params = new RequestParams();
				// p and tab are always sent; condition and order only after a sort button has been
				// tapped. For example, SortType 2 with SortBrowse false sends condition=view and
				// order=down.
				params.addParameter("p", p + "");
				params.addParameter("tab", module.getTab() + "");
				if (SortType != 0) {
					if (SortType == 1) {// 时间排序
						params.addParameter("condition", "time");
						if (SortTime) {
							params.addParameter("order", "up");// 正序
						} else {
							params.addParameter("order", "down");// 逆序
						}
					} else if (SortType == 2) {// 浏览排序
						params.addParameter("condition", "view");
						if (SortBrowse) {
							params.addParameter("order", "up");// 正序
						} else {
							params.addParameter("order", "down");// 逆序
						}
					} else if (SortType == 3) {// 评论排序
						params.addParameter("condition", "vote");
						if (SortEvalte) {
							params.addParameter("order", "up");// 正序
						} else {
							params.addParameter("order", "down");// 逆序
						}
					} else if (SortType == 4) {// 点赞排序
						params.addParameter("condition", "thump");
						if (SortLike) {
							params.addParameter("order", "up");// 正序
						} else {
							params.addParameter("order", "down");// 逆序
						}
					}
				}

				// Records the page this request was made for, so the callbacks can tell whether p
				// was reset while the request was running.
				final int requestPage = p;
				httpVolleyUtils.sendPostRequest(getActivity(),
						"http://forum.example/share/api/index/allBBS", params, new ICallBack() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								// If the fragment is detached, only the dialog and the loading
								// flag are reset, and no views are touched.
								if (getActivity() == null) {
									ProgressDialogUtils.dismssDialog();
									isLoading = false;
									return;
								}
								if (requestPage != p) {
									isLoading = false;
									requestTopicsData();
									return;
								}
								ProgressDialogUtils.dismssDialog();
								// The sort header is redrawn from SortType here. With SortType 0
								// no branch runs, so modules without the header never touch its
								// null text views.
								paixubiaozhiChange();
								JSONObject jsonData;
								JSONObject jsonDetial;
								// topicList is rebuilt on every response, and the notice click
								// handlers read it later.
								topicList = new TopicList();
								jsonDetial = jsonObject.optJSONObject("detail");

								if (module.getId() == 1) {
									// 轮播信息
									JSONArray bannerArray = jsonDetial
											.optJSONArray("bannar");
									// Banners are replaced only when the response carries a
									// non-empty array; otherwise the previous banners are kept and
									// shown again below.
									if (bannerArray != null
											&& bannerArray.length() > 0) {
										banners.clear();
										for (int i = 0; i < bannerArray.length(); i++) {
											ModuleBanner banner = new ModuleBanner();
											JSONObject bannerJson = bannerArray
													.optJSONObject(i);
											banner.setImageUrl(bannerJson
													.optString("imageUrl"));
											banner.setShow(bannerJson
													.optString("show"));
											banner.setTheme(bannerJson
													.optString("theme"));
											banner.setShareUrl(bannerJson
													.optString("shareUrl"));
											banner.setId(bannerJson
													.optString("id"));
											banner.setUrl(bannerJson
													.optString("url"));
											// Every banner of type "activity" overwrites
											// Const.activityid, so with several such banners the
											// last one in the array wins.
											if (!TextUtils.isEmpty(bannerJson
													.optString("type"))
													&& "activity"
															.equals(bannerJson
																	.optString("type"))) {
												// 设置活动需要使用到的id信息
												Const.activityid = bannerJson
														.optString("id");
											}
											banners.add(banner);
										}
										topicList.setBanners(banners);
									}

									// 获奖公示
									Notice notice = new Notice();
									JSONObject noticeJson = jsonDetial
											.optJSONObject("notice");
									if (noticeJson != null) {
										notice.setOpenurl(noticeJson
												.optString("openurl"));
										notice.setIconurl(noticeJson
												.optString("iconurl"));
										notice.setShareurl(noticeJson
												.optString("shareurl"));
										notice.setTitle(noticeJson
												.optString("title"));
									}
									topicList.setNotice(notice);
									// 本期活动
									Notice notice1 = new Notice();
									JSONObject notice1Json = jsonDetial
											.optJSONObject("notice1");
									if (notice1Json != null) {
										notice1.setOpenurl(notice1Json
												.optString("openurl"));
										notice1.setIconurl(notice1Json
												.optString("iconurl"));
										notice1.setShareurl(notice1Json
												.optString("shareurl"));
										notice1.setTitle(notice1Json
												.optString("title"));
									}
									topicList.setNotice1(notice1);
								}

								// A missing page object is treated as an empty one, so the opt
								// calls return false, 0 or a null list instead of failing.
								jsonData = jsonDetial.optJSONObject("page");
								if (jsonData == null) {
									jsonData = new JSONObject();
								}
								topicList.setFirstPage(jsonData
										.optBoolean("lastPage"));
								topicList.setPageSize(jsonData
										.optInt("pageSize"));
								topicList.setPageNumber(jsonData
										.optInt("pageNumber"));
								topicList.setFirstPage(jsonData
										.optBoolean("firstPage"));
								topicList.setTotalRow(jsonData
										.optInt("totalRow"));
								topicList.setTotalPage(jsonData
										.optInt("totalPage"));
								JSONArray jsonArray = jsonData
										.optJSONArray("list");
								// Page 1 replaces the list and later pages append to it.
								if (p == 1) {
									topics.clear();
								}
								// Only entries with show_status 1 are added, but the emptiness
								// test below uses the raw array length, so a page made only of
								// hidden entries still advances p.
								for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.optJSONObject(i);
									// 该帖子不显示时不添加到列表中
									if (object.optInt("show_status") == 1) {
										Topic topic = new Topic();
										topic.setIn_time(object
												.optString("in_time"));
										topic.setOriginal_url(object
												.optString("original_url"));
										topic.setNickname(object
												.optString("nickname"));
										topic.setReply_count(object
												.optInt("reply_count"));
										topic.setTab(object.optString("tab"));
										topic.setGood(object.optInt("good"));
										topic.setSectionName(object
												.optString("sectionName"));
										topic.setAvatar(object
												.optString("avatar"));
										topic.setId(object.optString("id"));
										topic.setTitle(object.optString("title"));
										topic.setReposted(object
												.optInt("reposted"));
										topic.setS_id(object.optInt("s_id"));
										topic.setAuthor_id(object
												.optString("author_id"));
										topic.setView(object.optInt("view"));

										topic.setImageurl(object
												.optString("image"));

										topic.setModify_time(object
												.optString("modify_time"));
										topic.setShow_status(object
												.optInt("show_status"));
										// 是否置顶
										topic.setTop(object.optInt("top"));
										// 帖子评论数目
										topic.setVote_count(object
												.optInt("vote_count"));
										// 发帖时间
										topic.setDisplay_time(object
												.optString("display_time"));
										// 添加开启的活动ID信息
										topic.setActivit_id(object
												.optString("activit_id"));
										// 帖子序号
										topic.setSerial_number(object
												.optString("serial_number"));
										// 票数的总数量
										if (TextUtils.isEmpty(object
												.optString("ballot_count"))) {
											// A missing or empty ballot_count is stored as "0".
											topic.setBallot_count("0");
										} else {
											topic.setBallot_count(object
													.optString("ballot_count"));
										}
										// imageList stays null when the array is absent or empty,
										// so the adapter gets null rather than an empty list.
										ArrayList<String> imageList = null;
										JSONArray imageListArray = object
												.optJSONArray("imageList");
										if (imageListArray != null
												&& imageListArray.length() > 0) {
											imageList = new ArrayList<String>();
											for (int j = 0; j < imageListArray
													.length(); j++) {
												imageList
														.add(imageListArray
																.optString(j));
											}
										}
										topic.setImageList(imageList);
										topics.add(topic);
									}
								}

								topicList.setList(topics);
								// Refreshes the module-1 header: the banner area, then each notice
								// entry, shown only when its title is not empty.
								if (module.getId() == 1) {
									// 轮播、本期活动和获奖公示
									if (banners != null && banners.size() > 0) {
										showBanners();
									} else {
										headView.findViewById(R.id.rlBanners)
												.setVisibility(View.GONE);
									}
									if (topicList.getNotice1() != null
											&& !TextUtils.isEmpty(topicList
													.getNotice1().getTitle())) {
										rl_next_activity
												.setVisibility(View.VISIBLE);
										// Titles longer than 4 characters are cut, so "ABCDEF"
										// becomes "ABCD...".
										if (topicList.getNotice1().getTitle()
												.length() > 4) {
											tvNotice.setText(topicList
													.getNotice1().getTitle()
													.substring(0, 4)
													+ "...");
										} else {
											tvNotice.setText(topicList
													.getNotice1().getTitle());
										}
										if (!TextUtils.isEmpty(topicList
												.getNotice1().getIconurl())) {
											// The icon is loaded from its URL into the header
											// image only when an icon URL is present.
											BitmapUtils bitmapUtils = new BitmapUtils(
													getActivity());
											// 加载网络图片
											bitmapUtils.display(ivNotice,
													topicList.getNotice1()
															.getIconurl());
										}
										
									}else {
										rl_next_activity
										.setVisibility(View.GONE);
									}
									if (topicList.getNotice() != null
											&& !TextUtils.isEmpty(topicList
													.getNotice().getTitle())) {
										rl_huojianggongshi
												.setVisibility(View.VISIBLE);
										if (topicList.getNotice().getTitle()
												.length() > 4) {
											tvHuojianggongshi.setText(topicList
													.getNotice().getTitle()
													.substring(0, 4)
													+ "...");
										} else {
											tvHuojianggongshi.setText(topicList
													.getNotice().getTitle());
										}
										if (!TextUtils.isEmpty(topicList
												.getNotice().getIconurl())) {
											BitmapUtils bitmapUtils = new BitmapUtils(
													getActivity());
											// 加载网络图片
											bitmapUtils.display(ivHuojianggongshi,
													topicList.getNotice()
															.getIconurl());
										}
										
									}else {
										rl_huojianggongshi
										.setVisibility(View.GONE);
									}
								}

								// An empty page shows the no-data state on page 1, turns the
								// footer into no-more-data and leaves p unchanged. A non-empty
								// page increments p, so the next load-more asks for the following
								// page.
								if (jsonArray == null
										|| jsonArray.length() == 0) {
									isLoadData = false;
									if (p == 1) {
										adapter.notifyDataSetChanged();
										setVisible(NODATA);
									}
									isHaveData = false;
								} else {
									isLoadData = true;
									lvTopicList.setVisibility(View.VISIBLE);
									ivNoData.setVisibility(View.GONE);
									isHaveData = true;
									adapter.notifyDataSetChanged();
									p++;
									setVisible(HAVEDATA);
								}

								// Ends both list indicators; isLoading is cleared last so that no
								// new request starts while the views are being updated.
								stopListview(true, isHaveData);
								isLoading = false;
							}

							@Override
							public void onFailure() {
								// If p changed while the request was running and the fragment is
								// still attached, the request restarts for the new page instead of
								// reporting a failure.
								if (requestPage != p && getActivity() != null) {
									isLoading = false;
									requestTopicsData();
									return;
								}
								ProgressDialogUtils.dismssDialog();
								stopListview(false, true);
								isLoading = false;
								// A failed first page shows the no-data state, where tapping the
								// image retries; a failed later page leaves the list as it is.
								if (p == 1) {
									setVisible(NODATA);
								}

							}
						});
			}
		}

	}

	/**
	 * Reloads from page 1 with the current sort settings; the answer replaces the whole list.
	 */
	public void refresh() {
		p = 1;
		requestTopicsData();
	}

	/**
	 * isSucess goes to the refresh header, the refresh time is stamped, and isHaveData picks the
	 * normal or the no-more-data footer.
	 */
	private void stopListview(boolean isSucess, boolean isHaveData) {
		lvTopicList.stopRefresh(isSucess);
		lvTopicList.setRefreshTime(Tools.getCurrentTime());
		if (isHaveData) {
			lvTopicList.stopLoadMore();
		} else {
			lvTopicList.stopLoadMoreNoData();
		}
	}

	/**
	 * 帖子标志图片变换
	 */
	private void paixubiaozhiChange() {
		// setCompoundDrawables draws with the drawable's own bounds, which are empty for a freshly
		// loaded resource, so each drawable is given its minimum size first.
		Drawable drawableWeixuan = getActivity().getResources().getDrawable(
				R.mipmap.paixu_weixuan);
		drawableWeixuan.setBounds(0, 0, drawableWeixuan.getMinimumWidth(),
				drawableWeixuan.getMinimumHeight());

		Drawable drawableShang = getActivity().getResources().getDrawable(
				R.mipmap.paixu_shang);
		drawableShang.setBounds(0, 0, drawableShang.getMinimumWidth(),
				drawableShang.getMinimumHeight());

		Drawable drawableXia = getActivity().getResources().getDrawable(
				R.mipmap.paixu_xia);
		drawableXia.setBounds(0, 0, drawableXia.getMinimumWidth(),
				drawableXia.getMinimumHeight());

		// The active button gets the main color and drawableShang when its flag is true (order
		// up), or drawableXia otherwise; the other three become gray with drawableWeixuan.
		if (SortType == 1) {
			tvSortTime.setTextColor(getResources().getColor(R.color.maincolor));
			if (SortTime) {
				tvSortTime.setCompoundDrawables(null, null, drawableShang,
						null);
			} else {
				tvSortTime.setCompoundDrawables(null, null, drawableXia, null);
			}

			tvSortBrowse.setTextColor(Color.parseColor("#666666"));
			tvSortBrowse.setCompoundDrawables(null, null, drawableWeixuan,
					null);

			tvSortEvalute.setTextColor(Color.parseColor("#666666"));
			tvSortEvalute.setCompoundDrawables(null, null, drawableWeixuan,
					null);

			tvSortLike.setTextColor(Color.parseColor("#666666"));
			tvSortLike
					.setCompoundDrawables(null, null, drawableWeixuan, null);
		} else if (SortType == 2) {
			tvSortBrowse.setTextColor(getResources()
					.getColor(R.color.maincolor));
			if (SortBrowse) {
				tvSortBrowse.setCompoundDrawables(null, null, drawableShang,
						null);
			} else {
				tvSortBrowse.setCompoundDrawables(null, null, drawableXia, null);
			}

			tvSortTime.setTextColor(Color.parseColor("#666666"));
			tvSortTime.setCompoundDrawables(null, null, drawableWeixuan, null);

			tvSortEvalute.setTextColor(Color.parseColor("#666666"));
			tvSortEvalute.setCompoundDrawables(null, null, drawableWeixuan,
					null);

			tvSortLike.setTextColor(Color.parseColor("#666666"));
			tvSortLike
					.setCompoundDrawables(null, null, drawableWeixuan, null);

		} else if (SortType == 3) {
			tvSortEvalute.setTextColor(getResources().getColor(
					R.color.maincolor));
			if (SortEvalte) {
				tvSortEvalute.setCompoundDrawables(null, null, drawableShang,
						null);
			} else {
				tvSortEvalute.setCompoundDrawables(null, null, drawableXia,
						null);
			}
			tvSortTime.setTextColor(Color.parseColor("#666666"));
			tvSortTime.setCompoundDrawables(null, null, drawableWeixuan, null);

			tvSortBrowse.setTextColor(Color.parseColor("#666666"));
			tvSortBrowse.setCompoundDrawables(null, null, drawableWeixuan,
					null);

			tvSortLike.setTextColor(Color.parseColor("#666666"));
			tvSortLike
					.setCompoundDrawables(null, null, drawableWeixuan, null);

		} else if (SortType == 4) {
			tvSortLike.setTextColor(getResources().getColor(R.color.maincolor));
			if (SortLike) {
				tvSortLike
						.setCompoundDrawables(null, null, drawableShang, null);
			} else {
				tvSortLike.setCompoundDrawables(null, null, drawableXia, null);

			}
			tvSortTime.setTextColor(Color.parseColor("#666666"));
			tvSortTime.setCompoundDrawables(null, null, drawableWeixuan, null);

			tvSortBrowse.setTextColor(Color.parseColor("#666666"));
			tvSortBrowse.setCompoundDrawables(null, null, drawableWeixuan,
					null);

			tvSortEvalute.setTextColor(Color.parseColor("#666666"));
			tvSortEvalute.setCompoundDrawables(null, null, drawableWeixuan,
					null);
		}
	}

	/**
	 * Shows the banner area and builds the pager adapter, the dots and the page listener from the
	 * current banners.
	 */
	private void showBanners() {
		headView.findViewById(R.id.rlBanners).setVisibility(View.VISIBLE);
		viewPager = (ViewPager) headView.findViewById(R.id.imagePager);
		forumAutoPlayImageAdapter = new ForumAutoPlayImageAdapter(
				getActivity(), banners);
		// A touch on a banner pauses or restarts auto-play through play.
		forumAutoPlayImageAdapter
				.setOnTouchListener(new ForumAutoPlayImageAdapter.onTouchListener() {
					@Override
					public void onTouch(boolean isStart) {
						play(isStart);
					}
				});

		// With a single banner the pager gets no adapter, and no dots, timer or listener are set
		// up.
		if (banners.size() > 1) {
			viewPager.setAdapter(forumAutoPlayImageAdapter);
			forumAutoPlayImageAdapter.notifyDataSetChanged();
			final LinearLayout guide = (LinearLayout) headView
					.findViewById(R.id.imageGroup);
			// Dots are rebuilt on every response, one per banner: a red one first and gray ones
			// after it, all sharing the same layout params.
			guide.removeAllViews();
			ImageView imageView = new ImageView(guide.getContext());
			imageView.setImageResource(R.drawable.redpoint);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			guide.addView(imageView);
			for (int i = 1; i < banners.size(); i++) {
				ImageView imageView2 = new ImageView(guide.getContext());
				imageView2.setImageResource(R.drawable.graypoint);
				imageView2.setLayoutParams(layoutParams);
				guide.addView(imageView2);
			}
			// Pending timer messages are removed before play(true), so repeated responses do not
			// stack timers that would advance the pager faster.
			handler.removeMessages(0);
			play(true);
			// Old listeners are cleared so that each refresh leaves exactly one listener on the
			// pager.
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Index of the dot currently drawn red.
				private int oldPosition = 0;

				@Override
				public void onPageSelected(int newPosition) {
					try {
						// The page index maps to a dot through newPosition % size. With 3 dots,
						// page 7 lights dot 1 and grays the previously red dot.
						int size = guide.getChildCount();

						((ImageView) guide.getChildAt(oldPosition))
								.setImageResource(R.drawable.graypoint);
						((ImageView) guide.getChildAt(newPosition % size))
								.setImageResource(R.drawable.redpoint);
						oldPosition = newPosition % size;

						// 滑到两端时跳回起始位置，保持循环轮播
						if (size * 100 * 2 - newPosition == size
								|| newPosition == 0) {
							viewPager.setCurrentItem(size);
						}
					} catch (Exception e) {
						LogUtils.i("Exception", e.toString());
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Dragging pauses auto-play, and auto-play resumes when the pager settles, but
					// only if it was paused.
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						play(false);
					} else if (state == ViewPager.SCROLL_STATE_IDLE
							&& !isRunning) {
						play(true);
					}
				}
			});
			// Starting at page banners.size() lights dot 0, matching the red first dot, and leaves
			// room to swipe backwards.
			viewPager.setCurrentItem(banners.size());
		}

	}

	/**
	 * Sets isRunning and either queues the next advance 8000 ms ahead or drops the pending one.
	 */
	private void play(boolean isPlay) {
		isRunning = isPlay;
		if (isRunning) {
			handler.sendEmptyMessageDelayed(0, 8000);
		} else {
			handler.removeMessages(0);
		}
	}

	/**
	 * Each message moves the pager forward by one page and queues the next one 8000 ms later, for
	 * as long as isRunning holds and the pager exists; play(false) removes the pending message,
	 * which ends the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning && viewPager != null) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(0, 8000);
			}
		}
	};

}
