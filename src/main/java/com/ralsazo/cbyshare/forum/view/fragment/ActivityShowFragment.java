/*
 * Builds the forum tab screen. onCreateView wires the views and calls requestModules, whose GET
 * answer is parsed into Module objects, stored in the static modules list and turned by
 * showModules into a row of tab labels and a ViewPager of ModuleFragment pages held in pages. Taps
 * and swipes stay in step: each label's tag holds its page index for onClick, and the page
 * listener recolors the labels through lightTab. selectArguTab runs once the pages exist and again
 * on every resume or unhide, so a pending Const.argu request switches pages after the data has
 * arrived.
 */
package com.ralsazo.cbyshare.forum.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.Module;
import com.ralsazo.cbyshare.forum.view.activity.MySelfInfoActivity;
import com.ralsazo.cbyshare.forum.view.activity.SearchTopicActivity;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子: the forum tab of MainActivity. It loads the forum modules into {@link #modules} (also read
 * by the topic editors' module picker) and shows one ModuleFragment per module as tabs, plus
 * topic search and "my forum".
 */
public class ActivityShowFragment extends Fragment implements View.OnClickListener {

	/**
	 * The forum modules in display order, null until the first answer.
	 */
	public static List<Module> modules;

	private LinearLayout tabs;
	private ViewPager viewPager;
	private TextView tvLoadFailed;
	/**
	 * Filled only by showModules, so an empty list means no page has been built yet; onFailure and
	 * selectArguTab both test this.
	 */
	private final List<ModuleFragment> pages = new ArrayList<ModuleFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_fragment_activity_show, container, false);
		tabs = (LinearLayout) view.findViewById(R.id.ll_module_tabs);
		viewPager = (ViewPager) view.findViewById(R.id.vp_modules);
		tvLoadFailed = (TextView) view.findViewById(R.id.tv_load_failed);
		tvLoadFailed.setOnClickListener(this);
		view.findViewById(R.id.tv_search_forum).setOnClickListener(this);
		view.findViewById(R.id.tv_my_forum).setOnClickListener(this);
		// Keeps the label colors in step when the user swipes instead of tapping a label.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lightTab(position);
			}
		});
		requestModules();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_search_forum) {
			startActivity(new Intent(getActivity(), SearchTopicActivity.class));
		} else if (v.getId() == R.id.tv_my_forum) {
			if (Tools.isAppLogin(getActivity())) {
				startActivity(new Intent(getActivity(), MySelfInfoActivity.class));
			} else {
				Tools.openLonginActivity(getActivity());
			}
		} else if (v.getId() == R.id.tv_load_failed) {
			requestModules();
		} else {
			// Any other click is a tab label, whose Integer tag set in showModules is its page
			// index; tapping the third label (tag 2) shows page 2.
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		selectArguTab();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			selectArguTab();
		}
	}

	private void requestModules() {
		// Hides the retry text before every request, so after a retry tap it stays hidden until
		// the answer comes.
		tvLoadFailed.setVisibility(View.GONE);
		new HttpVolleyForumUtils().sendGETRequest(getActivity(), Const.MAINADDRESS + "index/allSection", null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray array = jsonObject.optJSONArray("detail");
				// A code other than 200, a missing detail array or a detached fragment all go down
				// the failure path, so showModules never runs once the fragment is detached.
				if (jsonObject.optInt("code") != 200 || array == null || !isAdded()) {
					onFailure();
					return;
				}
				List<Module> list = new ArrayList<Module>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					Module module = new Module();
					// Missing keys fall back to 0 from optInt and to an empty string from
					// optString.
					module.setId(item.optInt("id"));
					module.setName(item.optString("name"));
					module.setTab(item.optInt("tab"));
					module.setShow_status(item.optInt("show_status"));
					module.setDisplay_index(item.optInt("display_index"));
					list.add(module);
				}
				// The shared list is replaced only after the whole array is parsed, so readers
				// never see a half-built list.
				modules = list;
				showModules();
			}

			@Override
			public void onFailure() {
				// Shows the retry text only when no page exists, so a failed reload leaves the
				// pages already on screen in place.
				if (tvLoadFailed != null && pages.isEmpty()) {
					tvLoadFailed.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * One tab and one ModuleFragment page per module.
	 */
	private void showModules() {
		// Clears the old pages and labels so that a second successful load rebuilds them instead
		// of adding duplicates.
		pages.clear();
		tabs.removeAllViews();
		for (int i = 0; i < modules.size(); i++) {
			pages.add(new ModuleFragment(getActivity(), modules.get(i)));
			TextView tab = new TextView(getActivity());
			tab.setText(modules.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(30, 0, 30, 0);
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}
		});
		// The new adapter starts at page 0, so that label is lit here.
		lightTab(0);
		selectArguTab();
	}

	private void lightTab(int position) {
		// Colors the selected label orange and every other label gray; a position outside the
		// range leaves all of them gray.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#ff8000") : Color.parseColor("#666666"));
		}
	}

	/**
	 * Const.argu ("displayIndex;...") asks for the module of that display index; its
	 * ModuleFragment then opens the new-topic screen and clears the request.
	 */
	private void selectArguTab() {
		// Returns early until modules and pages exist and argu holds a semicolon; with argu
		// "3;..." the module whose display index is 3 is chosen.
		if (modules == null || viewPager == null || pages.isEmpty() || TextUtils.isEmpty(Const.argu) || !Const.argu.contains(";")) {
			return;
		}
		for (int i = 0; i < modules.size(); i++) {
			// Compares the text before the first semicolon with the display index as text; when no
			// module matches, the current page stays.
			if ((modules.get(i).getDisplay_index() + "").equals(Const.argu.split(";")[0])) {
				viewPager.setCurrentItem(i);
				return;
			}
		}
	}
}
