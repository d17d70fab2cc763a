/*
 * Displays orders in seven swipeable status tabs: all, awaiting payment, awaiting confirmation,
 * awaiting shipment, in delivery, finished and cancelled. Each tab has a pull-to-refresh list
 * backed by paged POST requests. Creating a page, selecting a tab, refreshing or loading more
 * sends a Runnable to a thread pool. The Runnable posts the shared currentpage and token, then
 * hands the raw response in a Message to the matching HttpHandler. That handler's changeUI parses
 * the JSON, appends row maps and image URLs to the tab's parallel lists, and rebuilds the tab's
 * SimpleAdapter. Row buttons open confirmation popups whose cancel, confirm and deliver requests
 * refresh the affected tab when they succeed.
 */
package com.fenvira;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvira.SlidingTabs.SlidingTabLayout;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding the tab pager, one list, empty view and pull layout per tab, and all request
 * and response plumbing. Tab index (0 to 6) is the key that ties every per-tab list, status
 * string, Runnable, Handler and adapter method together.
 */
public class FragmentPage2 extends Fragment
	{
		/**
		 * Inflated once and reused, so the pager, listeners and loaded rows survive when the
		 * fragment's view is recreated.
		 */
		private View rootView;
		/**
		 * Read from the hosting activity's intent and sent, URL-encoded, with every request and to
		 * the details screen; a null here makes URLEncoder.encode throw inside each Runnable.
		 */
		private String token;

		/**
		 * Id of the row whose cancel button was last pressed in the all tab; it is passed straight
		 * to the cancel popup.
		 */
		private String wid_all;
		/**
		 * Content views for the three confirmation popups. Each is inflated the first time its
		 * popup is shown and reused after that.
		 */
		private View contentView1;
		private View contentView2;
		private View contentView3;
		/**
		 * Cancel-order popup, created lazily by initPopuWindow1 and shared by the all,
		 * awaiting-payment, awaiting-confirmation and awaiting-shipment tabs.
		 */
		private PopupWindow popuWindow1;
		/**
		 * Ship-order popup, created lazily by initPopuWindow_qrsh.
		 */
		private PopupWindow popuWindow2;
		/**
		 * Confirm-order popup, created lazily by initPopuWindow_ddqr.
		 */
		private PopupWindow popuWindow3;

		/**
		 * Pull layout that triggered the latest pull-to-refresh, kept so the delayed handler can
		 * call refreshFinish on it.
		 */
		private PullToRefreshLayout shuaxin;

		/**
		 * Ids of the rows whose cancel button was last pressed in the awaiting-payment and
		 * awaiting-confirmation tabs.
		 */
		private String wid_dfk;
		private String wid_dqr;

		/**
		 * Adapter of the awaiting-payment tab; it is kept in a field, while the other tabs only
		 * keep theirs in a local.
		 */
		private SimpleAdapter listItemAdapter1;

		private String isFirst = "1";

		/**
		 * Image URLs, one per row, in the same order as the matching listItem_* list; getView
		 * reads data_x.get(position), so each pair must grow and clear together or rows get the
		 * wrong image or an IndexOutOfBoundsException.
		 */
		private List<String> data_wc = new ArrayList<String>();
		private List<String> data_xq = new ArrayList<String>();
		private List<String> data_all = new ArrayList<String>();
		private List<String> data_dqr = new ArrayList<String>();
		private List<String> data_dfk = new ArrayList<String>();
		private List<String> data_psz = new ArrayList<String>();
		private List<String> data_dfh = new ArrayList<String>();

		/**
		 * Per-page views indexed by tab position. They are filled in the order instantiateItem
		 * runs, and every list.get(n), list_kong.get(n) and list_ptrl.get(n) assumes that order
		 * matches the page positions.
		 */
		private ArrayList<ListView> list = new ArrayList<ListView>();
		private ArrayList<RelativeLayout> list_kong = new ArrayList<RelativeLayout>();
		private ArrayList<PullToRefreshLayout> list_ptrl = new ArrayList<PullToRefreshLayout>();

		/**
		 * Up to 20 request Runnables run at once; responses come back through the Handlers, so
		 * several requests for one tab can be in flight and each appends its rows when it arrives.
		 */
		ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

		/**
		 * Row data for each tab. Each map holds the keys bound by the adapters (status, Itemname,
		 * rec_name, Itemdiyu, Itemphone, orderdate, finishdate, total, button1, button2, id).
		 */
		ArrayList<HashMap<String, Object>> listItem_all = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_dfk = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_dqr = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_dfh = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_psz = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_wc = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItem_xq = new ArrayList<HashMap<String, Object>>();

		/**
		 * Pull layout of the latest load-more gesture; the response handlers call loadmoreFinish
		 * on it, so it must be set before any page after the first is requested.
		 */
		private PullToRefreshLayout loadmore;

		/**
		 * Declared but not read or written anywhere in this class.
		 */
		private TextView textview_load;

		/**
		 * Single page counter shared by all seven tabs. It is reset to 1 on tab switch, refresh,
		 * successful action or returning from details, and incremented only by load-more. The
		 * Runnables read it when they run, not when they are created.
		 */
		private int currentpage = 1;
		/**
		 * Selected page index as a string ("0" to "6"); the refresh, load-more and action handlers
		 * switch on it to pick which tab's state to reset and which request to send.
		 */
		private String tabid = "0";

		/**
		 * Per-tab mode deciding what an empty response means. "0" is an initial load or
		 * pull-to-refresh and shows the empty view. "1" means a page is already loaded, so
		 * load-more reports no more data. "3" is the refresh button and shows a toast. Each
		 * handler sets its tab back to "1" after loading rows.
		 */
		private String allstatus = "0";
		private String dfkstatus = "0";
		private String dqrstatus = "0";
		private String dfhstatus = "0";
		private String pszstatus = "0";
		private String wcstatus = "0";
		private String xqstatus = "0";

		/**
		 * Builds the view tree only on the first call; later calls return the cached rootView with
		 * its pages and data intact.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			{

				if (rootView == null)
					{
						rootView = inflater.inflate(R.layout.fragment_2, null);

						// Must be set before initView, because creating the pages starts requests
						// that encode the token.
						token = getActivity().getIntent().getStringExtra("token");

						mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

						mSlidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

						initView();
					}

			// A cached rootView may still be attached to the container of a previous view;
			// detaching it avoids the "child already has a parent" error when the framework adds
			// it again.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

				return rootView;

			}

		/**
		 * Tab strip and pager found in onCreateView; both must be set before initView runs.
		 */
		private SlidingTabLayout mSlidingTabLayout;
		private ViewPager mViewPager;
		/**
		 * Titles for the seven pages. The array index equals the page position, tabid and the list
		 * index used throughout.
		 */
		private String[] mTextviewArray = {"全部", "待付款", "待确认", "待发货", "配送中", "已完成", "已取消"};

		/**
		 * Configures the tab strip, attaches the pager adapter and installs the tab-switch
		 * listener that reloads a tab from page 1 each time it is selected.
		 */
		private void initView()
			{

				// With seven pages and a limit of seven, every page stays instantiated, so each
				// page's views, and their slots in list, list_kong and list_ptrl, are created once
				// and kept.
				mViewPager.setOffscreenPageLimit(7);
				mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
				Resources res = getResources();

				mSlidingTabLayout.setSelectedIndicatorColors(res.getColor(R.color.tab_indicator_color));
				mSlidingTabLayout.setDistributeEvenly(true);

				// Setting the adapter instantiates the pages, and each new page fires its first
				// request; the tab strip is bound to the pager afterwards.
				mViewPager.setAdapter(new MainTabs());
				mSlidingTabLayout.setViewPager(mViewPager);

				if (mSlidingTabLayout != null)
					{
						// The listener goes on the tab strip rather than on the pager directly,
						// and only its onPageSelected does any work.
						mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
								{
								}

							@Override
							public void onPageSelected(int position)
								{
									tabid = String.valueOf(position);
									// Detaching the adapter first stops the ListView from calling
									// getView with positions into lists that are about to be
									// cleared.
									list.get(position).setAdapter(null);

									if (tabid.equals("0"))
										{
											listItem_all.clear();
											data_all.clear();
											currentpage = 1;
											allstatus = "0";
											// This local is the Runnable and shadows the Handler
											// field of the same name only inside this block; the
											// Runnable itself posts to the field.
											AllServiceHandler AllHandler = new AllServiceHandler();
											fixedThreadPool.execute(AllHandler);
										}

									if (tabid.equals("1"))
										{
											currentpage = 1;
											dfkstatus = "0";
											data_dfk.clear();
											listItem_dfk.clear();
											DfkServiceHandler DfkHandler = new DfkServiceHandler();
											fixedThreadPool.execute(DfkHandler);
										}
									if (tabid.equals("2"))
										{
											currentpage = 1;
											dqrstatus = "0";
											data_dqr.clear();
											listItem_dqr.clear();
											DqrServiceHandler DqrHandler = new DqrServiceHandler();
											fixedThreadPool.execute(DqrHandler);
										}
									if (tabid.equals("3"))
										{
											dfhstatus = "0";
											currentpage = 1;
											data_dfh.clear();
											listItem_dfh.clear();
											DfhServiceHandler DfhHandler = new DfhServiceHandler();
											fixedThreadPool.execute(DfhHandler);
										}
									if (tabid.equals("4"))
										{
											currentpage = 1;
											pszstatus = "0";
											data_psz.clear();
											listItem_psz.clear();
											PszServiceHandler PszHandler = new PszServiceHandler();
											fixedThreadPool.execute(PszHandler);
										}
									if (tabid.equals("5"))
										{
											currentpage = 1;
											wcstatus = "0";
											data_wc.clear();
											listItem_wc.clear();
											WcServiceHandler WcHandler = new WcServiceHandler();
											fixedThreadPool.execute(WcHandler);
										}

									if (tabid.equals("6"))
										{
											currentpage = 1;
											xqstatus = "0";
											data_xq.clear();
											listItem_xq.clear();
											XqServiceHandler XqHandler = new XqServiceHandler();
											fixedThreadPool.execute(XqHandler);
										}

								}

							@Override
							public void onPageScrollStateChanged(int state)
								{
								}
						});
					}

			}

		/**
		 * Pager adapter that inflates one list page per tab, wires its refresh button and pull
		 * gestures, records its views by position, and fires the page's first request.
		 */
		class MainTabs extends PagerAdapter
			{

				@Override
				public int getCount()
					{
						// Fixed page count matching the seven titles and the seven per-tab lists.
						return 7;
					}

				@Override
				public int getItemPosition(Object object)
					{

						// Reports every page as changed, so a notifyDataSetChanged call makes the
						// pager destroy and recreate all pages.
						return POSITION_NONE;
					}

				@Override
				public boolean isViewFromObject(View view, Object o)
					{
						// Pages are the inflated views themselves, so identity comparison is
						// enough.
						return o == view;
					}

				/**
				 * Position must be 0 to 6 or the array lookup throws.
				 */
				@Override
				public CharSequence getPageTitle(int position)
					{
						return mTextviewArray[position];
					}

				//创建
				@Override
				public Object instantiateItem(ViewGroup container, int position)
					{

						//第一个进入默认执行一次
						final String s = "wid" + position;

						// Inflated with attachToRoot false because the view is added to the
						// container explicitly further down.
						View view = getActivity().getLayoutInflater().inflate(R.layout.pager_item, container, false);

						final ListView tmpList = (ListView) view.findViewById(R.id.ddListView);
						final RelativeLayout tmprelativeLayout = (RelativeLayout) view.findViewById(R.id.kong);

						// Refresh button shown in the empty layout. It reloads the current tab in
						// mode "3", so an empty reply shows a toast instead of switching back to
						// the empty view.
						Button refresh = (Button) view.findViewById(R.id.refresh);
						refresh.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View view)
								{

									currentpage = 1;
									// Uses tabid, not this page's position; the button acts on the
									// selected tab, which is the only one whose empty layout is
									// visible.
									list.get(Integer.parseInt(tabid)).setAdapter(null);

									switch (tabid)
										{

											case "0":

												listItem_all.clear();
												data_all.clear();
												allstatus = "3";
												AllServiceHandler AllHandler = new AllServiceHandler();
												fixedThreadPool.execute(AllHandler);

												break;

											case "1":

												listItem_dfk.clear();
												data_dfk.clear();
												dfkstatus = "3";
												DfkServiceHandler DfkHandler = new DfkServiceHandler();
												fixedThreadPool.execute(DfkHandler);

												break;

											case "2":

												listItem_dqr.clear();
												data_dqr.clear();
												dqrstatus = "3";
												DqrServiceHandler DqrHandler = new DqrServiceHandler();
												fixedThreadPool.execute(DqrHandler);
												break;

											case "3":
												listItem_dfh.clear();
												data_dfh.clear();
												dfhstatus = "3";
												DfhServiceHandler DfhHandler = new DfhServiceHandler();
												fixedThreadPool.execute(DfhHandler);
												break;

											case "4":
												pszstatus = "3";
												listItem_psz.clear();
												data_psz.clear();
												PszServiceHandler PszHandler = new PszServiceHandler();
												fixedThreadPool.execute(PszHandler);
												break;

											case "5":
												wcstatus = "3";
												listItem_wc.clear();
												data_wc.clear();
												WcServiceHandler WcHandler = new WcServiceHandler();
												fixedThreadPool.execute(WcHandler);
												break;

											// Any tabid other than "0" to "5", in practice "6",
											// reloads the cancelled tab.
											default:
												xqstatus = "3";
												listItem_xq.clear();
												data_xq.clear();
												XqServiceHandler XqHandler = new XqServiceHandler();
												fixedThreadPool.execute(XqHandler);
												break;
										}

								}
						});

						// Pull layout wrapping this page's list; its refresh and load-more
						// callbacks both work on the selected tab.
						final PullToRefreshLayout tmpptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
						// listener
						tmpptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
						{

							@Override
							public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
								{
									new Handler()
									{
										@Override
										public void handleMessage(Message msg)
											{
												currentpage = 1;
												// Stored so other code can reach the layout that
												// started this refresh.
												shuaxin = pullToRefreshLayout;
												list.get(Integer.parseInt(tabid)).setAdapter(null);
												switch (tabid)
													{

														case "0":

															allstatus = "0";
															listItem_all.clear();
															data_all.clear();
															AllServiceHandler AllHandler = new AllServiceHandler();
															fixedThreadPool.execute(AllHandler);

															break;

														case "1":

															dfkstatus = "0";
															listItem_dfk.clear();
															data_dfk.clear();
															DfkServiceHandler DfkHandler = new DfkServiceHandler();
															fixedThreadPool.execute(DfkHandler);

															break;

														case "2":

															dqrstatus = "0";
															listItem_dqr.clear();
															data_dqr.clear();
															DqrServiceHandler DqrHandler = new DqrServiceHandler();
															fixedThreadPool.execute(DqrHandler);
															break;

														case "3":
															dfhstatus = "0";
															listItem_dfh.clear();
															data_dfh.clear();
															DfhServiceHandler DfhHandler = new DfhServiceHandler();
															fixedThreadPool.execute(DfhHandler);
															break;

														case "4":
															pszstatus = "0";
															listItem_psz.clear();
															data_psz.clear();
															PszServiceHandler PszHandler = new PszServiceHandler();
															fixedThreadPool.execute(PszHandler);
															break;

														case "5":
															wcstatus = "0";
															listItem_wc.clear();
															data_wc.clear();
															WcServiceHandler WcHandler = new WcServiceHandler();
															fixedThreadPool.execute(WcHandler);
															break;

														default:
															xqstatus = "0";
															listItem_xq.clear();
															data_xq.clear();
															XqServiceHandler XqHandler = new XqServiceHandler();
															fixedThreadPool.execute(XqHandler);
															break;
													}
												// Ends the refresh animation right after the request
												// is queued, without waiting for the response.
												shuaxin.refreshFinish(0);
											}
									}.sendEmptyMessageDelayed(0, 500);
								}

							@Override
							public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
								{

									new Handler()
									{
										@Override
										public void handleMessage(Message msg)
											{
												// Must be stored before the request so the response
												// handler can finish this gesture.
												loadmore = pullToRefreshLayout;

												// Shared across tabs: for example, two load-mores on
												// tab 1 take currentpage from 1 to 3, and the next
												// request on any tab uses 3 until something resets
												// it.
												currentpage = currentpage + 1;

												switch (tabid)
													{

														case "0":
															AllServiceHandler AllHandler = new AllServiceHandler();
															fixedThreadPool.execute(AllHandler);

															break;

														case "1":

															DfkServiceHandler DfkHandler = new DfkServiceHandler();
															fixedThreadPool.execute(DfkHandler);

															break;

														case "2":
															DqrServiceHandler DqrHandler = new DqrServiceHandler();
															fixedThreadPool.execute(DqrHandler);
															break;

														case "3":

															DfhServiceHandler DfhHandler = new DfhServiceHandler();
															fixedThreadPool.execute(DfhHandler);
															break;

														case "4":

															PszServiceHandler PszHandler = new PszServiceHandler();
															fixedThreadPool.execute(PszHandler);
															break;

														case "5":

															WcServiceHandler WcHandler = new WcServiceHandler();
															fixedThreadPool.execute(WcHandler);
															break;

														default:

															XqServiceHandler XqHandler = new XqServiceHandler();
															fixedThreadPool.execute(XqHandler);
															break;
													}
											}
									}.sendEmptyMessageDelayed(0, 500);
								}
						});

						// Appended in instantiation order; later code looks these up by tab index,
						// so that order has to match the page positions.
						list.add(tmpList);

						list_kong.add(tmprelativeLayout);

						list_ptrl.add(tmpptrl);

					// Each page sends its tab's first request once, when it is created, using the
					// current currentpage and that tab's mode, which starts at "0".
					if (s.equals("wid0"))
						{

							AllServiceHandler AllHandler = new AllServiceHandler();
							fixedThreadPool.execute(AllHandler);
						}

					if (s.equals("wid1"))
						{
							DfkServiceHandler DfkHandler = new DfkServiceHandler();
							fixedThreadPool.execute(DfkHandler);

						}

					if (s.equals("wid2"))
						{

							DqrServiceHandler DqrHandler = new DqrServiceHandler();
							fixedThreadPool.execute(DqrHandler);

						}

					if (s.equals("wid3"))
						{

							DfhServiceHandler DfhHandler = new DfhServiceHandler();
							fixedThreadPool.execute(DfhHandler);

						}

					if (s.equals("wid4"))
						{

							PszServiceHandler PszHandler = new PszServiceHandler();
							fixedThreadPool.execute(PszHandler);

						}

					if (s.equals("wid5"))
						{

							WcServiceHandler WcHandler = new WcServiceHandler();
							fixedThreadPool.execute(WcHandler);

						}

					if (s.equals("wid6"))
						{

							XqServiceHandler XqHandler = new XqServiceHandler();
							fixedThreadPool.execute(XqHandler);

						}

						// The view must be added to the container before it is returned, because
						// isViewFromObject compares the returned object with the child view.
						container.addView(view);
						views.put(position, view);

						return view;

					}

				//销毁
				@Override
				public void destroyItem(ViewGroup container, int position, Object object)
					{
						// Removes the page view and drops it from the position map; the entries in
						// list, list_kong and list_ptrl stay.
						container.removeView((View) object);
						views.remove(position);

					}

				/**
				 * Page views keyed by position, kept in sync by instantiateItem and destroyItem.
				 */
				SparseArray<View> views = new SparseArray<View>();

				public void notifyDataSetChanged()
					{
						for (int i = 0; i < views.size(); i++)
							{
								int position = views.keyAt(i);
								View view = views.get(position);

							}
						super.notifyDataSetChanged();
					}

			}

		/**
		 * Handles responses to the all-orders request. It maps each order's numeric status code to
		 * a label, a timestamp line and action buttons, then rebuilds tab 0's adapter. The
		 * inherited result field holds the raw response text.
		 */
		private Handler AllHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{

						try
							{

								// Expects an object whose "obj" member holds a "list" array; a
								// missing key or non-JSON text throws and ends in the catch below.
								JSONObject json = new JSONObject(result);

								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && allstatus.equals("1"))
									{

										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && allstatus.equals("0"))
									{

										list_ptrl.get(0).setVisibility(View.GONE);
										list_kong.get(0).setVisibility(View.VISIBLE);

									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && allstatus.equals("3"))
									{

										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										// Visibility is toggled inside the loop, so it only
										// changes when at least one row arrived.
										for (int i = 0; i < httplist.length(); i++)
											{
												list_ptrl.get(0).setVisibility(View.VISIBLE);
												list_kong.get(0).setVisibility(View.GONE);
												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();

												// Added before the map so the image list and row
												// list stay index-aligned; if a later getString
												// throws, data_all ends up one longer than
												// listItem_all.
												data_all.add(jsonObjectSon.getString("headimg"));
												map.put("id", jsonObjectSon.getString("id").toString());
												final String payment = jsonObjectSon.getString("payment");
												String status = jsonObjectSon.getString("status");

												// Status code picks the label and the suffix after
												// the formatted finish time. For example, status "2"
												// with payment "0" gives the awaiting-confirmation
												// label and a cash-on-delivery suffix; "51" and "61"
												// share the reviewed label; any other code,
												// including "7", falls to cancelled.
												switch (status)
													{

														case "1":

															map.put("status", "待付款");
															map.put("finishdate", "");
															break;
														case "2":

															map.put("status", "待确认");
															// Payment "1" is treated as paid online; any other
															// value is shown as cash on delivery.
															if (payment.equals("1"))
																{
																	map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "线上支付");
																}
															else
																{
																	map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "货到付款");
																}

															break;

														case "3":

															map.put("status", "待发货");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已确认");
															break;

														case "4":

															map.put("status", "配送中");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已发货");
															break;

														case "5":

															map.put("status", "已完成");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已完成");
															break;

														case "6":

															map.put("status", "部分完成");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已完成");
															break;

														case "51":

															map.put("status", "已评论");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已完成");
															break;

														case "61":

															map.put("status", "已评论");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已完成");
															break;

														default:
															map.put("status", "已取消");
															map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已取消");

															break;
													}

												map.put("Itemname", jsonObjectSon.getString("name"));
												map.put("rec_name", jsonObjectSon.getString("rec_name"));
												// Area name with every "|" removed, followed by the
												// address; for example "A|B" and "C" give "ABC".
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone"));

												String type = jsonObjectSon.getString("status");

												// button1 holds a drawable resource id as an Integer
												// for statuses "2" and "3", and an empty string
												// otherwise. SimpleAdapter binds an Integer to an
												// ImageView as an image resource, and the click
												// handlers later compare these values as strings.
												switch (type)
													{
														case "2":
															map.put("button1", R.drawable.btn_dingdanqueren);
															break;
														case "3":
															map.put("button1", R.drawable.btn_querenfahuo);
															break;
														default:
															map.put("button1", "");
															break;
													}

												// Cancel is offered for status "1", for "3", and for
												// "2" unless it was paid online. Statuses 5 and 6
												// show one review image, 51 and 61 another, and "7"
												// a closed image.
												switch (status)
													{
														case "1":
															map.put("button2", R.drawable.btn_quxiao);
															break;
														case "2":
															if (payment.equals("1"))
																{
																	map.put("button2", "");
																}
															else
																{

																	map.put("button2", R.drawable.btn_quxiao);
																}

															break;
														case "3":
															map.put("button2", R.drawable.btn_quxiao);
															break;
														case "5":
															map.put("button2", R.drawable.btn_yipinglun);
															break;
														case "6":
															map.put("button2", R.drawable.btn_yipinglun);
															break;
														case "61":
															map.put("button2", R.drawable.btn_yipinglun1);
															break;
														case "51":
															map.put("button2", R.drawable.btn_yipinglun1);
															break;
														case "7":
															map.put("button2", R.drawable.btn_jiaoyioff);
															break;
														default:
															map.put("button2", "");
															break;
													}

												map.put("total", jsonObjectSon.getString("total"));
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												listItem_all.add(map);

											}

										// Rebuilds and reattaches a fresh adapter over the whole
										// accumulated list instead of notifying the old one.
										listadpater(listItem_all);
										// Any later empty page on this tab is now treated as the
										// end of load-more.
										allstatus = "1";
										// Page 1 is never a load-more gesture, so there is nothing
										// to finish; on later pages loadmoreFinish(0) reports
										// success to the gesture stored in loadmore.
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
					}
			};

		/**
		 * Handles awaiting-payment responses for tab 1. Every row gets the same label, only the
		 * cancel button and an empty finish time, since the request already filtered by status.
		 */
		private Handler DfkHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{

						try
							{

								JSONObject json = new JSONObject(result);

								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");
								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && dfkstatus.equals("1"))
									{
										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && dfkstatus.equals("0"))
									{
										// No rows on an initial or pull load: hide the list's pull
										// layout and show the empty layout holding the refresh
										// button.
										list_ptrl.get(1).setVisibility(View.GONE);
										list_kong.get(1).setVisibility(View.VISIBLE);
									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && dfkstatus.equals("3"))
									{
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{

												list_ptrl.get(1).setVisibility(View.VISIBLE);
												list_kong.get(1).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_dfk.add(jsonObjectSon.getString("headimg"));
												map.put("status", "待付款");
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("button2", R.drawable.btn_quxiao);
												map.put("button1", "");
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												map.put("finishdate", "");
												listItem_dfk.add(map);
											}

										// Reassigns listItem_dfk to the same list and rebuilds the
										// adapter over all rows collected so far.
										listadpater_dfk(listItem_dfk);
										dfkstatus = "1";
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles the cancel-order response. Success is judged by obj.token not being the literal
		 * text "null". On success the current tab is reset to page 1 and refreshed.
		 */
		private Handler qxHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								String t = json.getJSONObject("obj").getString("token").toString();
								if (!t.equals("null"))
									{
										Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();

										currentpage = 1;

										// Only tabs 0 to 3 show a cancel button, so only those are
										// refreshed; for any other tabid nothing reloads after the
										// success toast.
										switch (tabid)
											{
												case "0":

													allstatus = "0";

													listItem_all.clear();
													data_all.clear();

													// Rows are cleared before the tab's pull layout is
													// asked to refresh, so the refresh starts from an
													// empty tab in mode "0".
													list_ptrl.get(0).autoRefresh();
													break;

												case "1":

													dfkstatus = "0";

													listItem_dfk.clear();
													data_dfk.clear();

													list_ptrl.get(1).autoRefresh();
													break;

												case "2":
													dqrstatus = "0";

													listItem_dqr.clear();
													data_dqr.clear();

													list_ptrl.get(2).autoRefresh();
													break;

												case "3":
													dfhstatus = "0";

													listItem_dfh.clear();
													data_dfh.clear();

													list_ptrl.get(3).autoRefresh();
													break;
											}

									}
								else
									{
										Toast.makeText(getActivity(), "取消订单失败", Toast.LENGTH_SHORT).show();
									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles awaiting-confirmation responses for tab 2. Every row gets both the cancel and
		 * confirm buttons, and a finish-time line whose suffix depends on the payment field.
		 */
		private Handler DqrHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && dqrstatus.equals("1"))
									{
										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && dqrstatus.equals("0"))
									{
										list_ptrl.get(2).setVisibility(View.GONE);
										list_kong.get(2).setVisibility(View.VISIBLE);
									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && dqrstatus.equals("3"))
									{
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{
												list_ptrl.get(2).setVisibility(View.VISIBLE);
												list_kong.get(2).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_dqr.add(jsonObjectSon.getString("headimg"));
												map.put("status", "待确认");
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("button2", R.drawable.btn_quxiao);
												map.put("button1", R.drawable.btn_dingdanqueren);
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												// Same payment rule as the all tab: "1" is online,
												// anything else is cash on delivery.
												if (jsonObjectSon.getString("payment").toString().equals("1"))
													{
														map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "线上支付");
													}
												else
													{
														map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "货到付款");
													}
												listItem_dqr.add(map);

											}

										listadpater_dqr(listItem_dqr);

										dqrstatus = "1";
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles awaiting-shipment responses for tab 3. Rows get cancel and ship buttons and a
		 * confirmed-time line.
		 */
		private Handler DfhHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && dfhstatus.equals("1"))
									{
										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && dfhstatus.equals("0"))
									{
										list_ptrl.get(3).setVisibility(View.GONE);
										list_kong.get(3).setVisibility(View.VISIBLE);
									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && dfhstatus.equals("3"))
									{
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{
												list_ptrl.get(3).setVisibility(View.VISIBLE);
												list_kong.get(3).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_dfh.add(jsonObjectSon.getString("headimg"));
												map.put("status", "待发货");
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("button2", R.drawable.btn_quxiao);
												map.put("button1", R.drawable.btn_querenfahuo);
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已确认");
												listItem_dfh.add(map);

											}

										// Setting the mode before or after rebuilding the adapter
										// makes no difference, since the adapter doesn't read it.
										dfhstatus = "1";

										listadpater_dfh(listItem_dfh);
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles in-delivery responses for tab 4. Both button keys are empty, and this tab's
		 * adapter attaches no button listeners.
		 */
		private Handler PszHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{

								JSONObject json = new JSONObject(result);
								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && pszstatus.equals("1"))
									{
										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && pszstatus.equals("0"))
									{
										list_ptrl.get(4).setVisibility(View.GONE);
										list_kong.get(4).setVisibility(View.VISIBLE);
									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && pszstatus.equals("3"))
									{
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{
												list_ptrl.get(4).setVisibility(View.VISIBLE);
												list_kong.get(4).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_psz.add(jsonObjectSon.getString("headimg"));
												map.put("status", "配送中");
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("button2", "");
												map.put("button1", "");
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已发货");
												listItem_psz.add(map);

											}

										pszstatus = "1";
										listadpater_psz(listItem_psz);
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles the ship-order response. On success it refreshes tab 0 if that is current,
		 * otherwise tab 3. The ship button only exists in those two tabs.
		 */
		private Handler QrshHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								String t = json.getJSONObject("obj").getString("token").toString();
								if (!t.equals("null"))
									{
										Toast.makeText(getActivity(), "确认发货成功", Toast.LENGTH_SHORT).show();

										currentpage = 1;

										switch (tabid)
											{
												case "0":

													allstatus = "0";

													listItem_all.clear();
													data_all.clear();

													list_ptrl.get(0).autoRefresh();
													break;

												// Covers every tabid other than "0", so shipping
												// from tab 3 reloads tab 3.
												default:

													dfhstatus = "0";

													listItem_dfh.clear();
													data_dfh.clear();

													list_ptrl.get(3).autoRefresh();
													break;

											}

									}
								else
									{
										Toast.makeText(getActivity(), "确认发货失败", Toast.LENGTH_SHORT).show();
									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles the confirm-order response. On success it clears both the awaiting-confirmation
		 * and the all rows, because the order appears in both. Only the current tab (0, or else 2)
		 * is asked to refresh.
		 */
		private Handler QrddHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{

								JSONObject json = new JSONObject(result);
								String t = json.getJSONObject("obj").getString("token").toString();
								if (!t.equals("null"))
									{
										Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();

										currentpage = 1;
										listItem_dqr.clear();
										data_dqr.clear();

										listItem_all.clear();
										data_all.clear();

										dqrstatus = "0";
										allstatus = "0";

										if (tabid.equals("0"))
											{

												list_ptrl.get(0).autoRefresh();
											}
										else
											{

												list_ptrl.get(2).autoRefresh();

											}

									}
								else
									{
										Toast.makeText(getActivity(), "确认订单失败", Toast.LENGTH_SHORT).show();
									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles finished-order responses for tab 5. The label and review button come from the
		 * order's own status code, because this request asks for four codes at once.
		 */
		private Handler WcHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && wcstatus.equals("1"))
									{

										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && wcstatus.equals("0"))
									{

										list_ptrl.get(5).setVisibility(View.GONE);
										list_kong.get(5).setVisibility(View.VISIBLE);

									}

								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && wcstatus.equals("3"))
									{

										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{
												list_ptrl.get(5).setVisibility(View.VISIBLE);
												list_kong.get(5).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_wc.add(jsonObjectSon.getString("headimg"));

												String status_wc = jsonObjectSon.getString("status").toString();
												// Codes 5 and 6 map to finished and partly finished;
												// 51 and 61 both map to reviewed; any other code
												// leaves the label empty.
												switch (status_wc)
													{
														case "5":
															map.put("status", "已完成");
															break;
														case "6":
															map.put("status", "部分完成");
															break;
														case "51":
															map.put("status", "已评论");
															break;
														case "61":
															map.put("status", "已评论");

															break;
														default:
															map.put("status", "");
															break;
													}
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("button1", "");

												// Review image by code. In the default branch
												// button2 is never put, so SimpleAdapter finds no
												// value for that view.
												switch (status_wc)
													{
														case "5":
															map.put("button2", R.drawable.btn_yipinglun);
															break;
														case "6":
															map.put("button2", R.drawable.btn_yipinglun);
															break;
														case "51":
															map.put("button2", R.drawable.btn_yipinglun1);
															break;
														case "61":
															map.put("button2", R.drawable.btn_yipinglun1);
															break;
														default:
															map.put("status", "");
															break;
													}
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已完成");
												listItem_wc.add(map);

											}

										wcstatus = "1";

										listadpater_wc(listItem_wc);
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Handles cancelled-order responses for tab 6. Every row gets the cancelled label, the
		 * closed image on button2 and a cancelled-time line.
		 */
		private Handler XqHandler = new HttpHandler(getActivity())
			{

				@Override
				protected void changeUI()
					{
						try
							{
								JSONObject json = new JSONObject(result);
								JSONArray httplist = json.getJSONObject("obj").getJSONArray("list");

								// 判断有没有数据 加载更多

								if (httplist.length() < 1 && xqstatus.equals("1"))
									{

										loadmore.loadmoreFinish(1);
									}

								// 判断有没有数据 初始化

								else if (httplist.length() < 1 && xqstatus.equals("0"))
									{

										list_ptrl.get(6).setVisibility(View.GONE);
										list_kong.get(6).setVisibility(View.VISIBLE);

									}


								// 判断有没有数据 刷新
								else if (httplist.length() < 1 && xqstatus.equals("3"))
									{

										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}

								else
									{

										for (int i = 0; i < httplist.length(); i++)
											{

												list_ptrl.get(6).setVisibility(View.VISIBLE);
												list_kong.get(6).setVisibility(View.GONE);

												JSONObject jsonObjectSon = (JSONObject) httplist.opt(i);
												HashMap<String, Object> map = new HashMap<String, Object>();
												data_xq.add(jsonObjectSon.getString("headimg"));

												map.put("status", "已取消");
												map.put("id", jsonObjectSon.getString("id").toString());
												map.put("Itemname", jsonObjectSon.getString("name").toString());
												map.put("rec_name", jsonObjectSon.getString("rec_name").toString());
												map.put("Itemdiyu", jsonObjectSon.getString("areaname").toString().replace("|", "") + jsonObjectSon.getString("address").toString());
												map.put("Itemphone", jsonObjectSon.getString("phone").toString());
												map.put("button2", R.drawable.btn_jiaoyioff);
												map.put("button1", "");
												map.put("total", jsonObjectSon.getString("total").toString());
												map.put("orderdate", getStrTime(jsonObjectSon.getString("orderdate")) + "下单");
												map.put("finishdate", getStrTime(jsonObjectSon.getString("finishdate")) + "已取消");

												listItem_xq.add(map);

											}

										listadpater_xq(listItem_xq);

										xqstatus = "1";
										if (currentpage != 1)
											{
												loadmore.loadmoreFinish(0);
											}

									}

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

					}
			};

		/**
		 * Converts a Unix time in seconds to "MM/dd HH:mm" in the device's default time zone and
		 * locale. For example, "90" becomes 90000 ms before formatting. A non-numeric or null
		 * input throws NumberFormatException, which the calling handler's catch absorbs, dropping
		 * the whole response.
		 */
		public static String getStrTime(String cc_time)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");

				long lcc_time = Long.valueOf(cc_time);
				return sdf.format(new Date(lcc_time * 1000L));

			}

		/**
		 * Binds tab 0. The eleven keys map by position to the eleven view ids in the row layout,
		 * so both arrays must stay the same length and order. The button click handlers and the
		 * row click handler read listItem_all at click time, not a snapshot.
		 */
		private void listadpater(ArrayList<HashMap<String, Object>> listItem)
			{

				listItem_all = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					// Lets SimpleAdapter bind the text and button images first, then loads the row
					// image and reattaches the button listeners on every call, so a recycled view
					// acts on its current position.
					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							// Index-aligned with listItem_all; if data_all is shorter, this
							// throws.
							String url = data_all.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							ImageView button2 = (ImageView) view.findViewById(R.id.button2);

							button2.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
									{
										// String.valueOf turns the stored Integer or empty string
										// into text, so comparing with the resource id's text
										// tells which button image this row shows.
										String type = String.valueOf(listItem_all.get(position).get("button2"));
										if (type.equals(String.valueOf(R.drawable.btn_quxiao)))
											{
												wid_all = String.valueOf(listItem_all.get(position).get("id"));

												initPopuWindow1(v, wid_all);

											}
										else
											{
												// For any other image, such as a review image, the
												// click only re-enables the button; nothing else
												// happens.
												ImageView button = (ImageView) view.findViewById(R.id.button2);
												button.setEnabled(true);

											}

									}

							});

							ImageView button1 = (ImageView) view.findViewById(R.id.button1);
							button1.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
									{

										// Confirm image opens the confirm-order popup, ship image
										// opens the ship popup, and rows with no button1 image do
										// nothing but re-enable the view.
										if (String.valueOf(listItem_all.get(position).get("button1")).equals(String.valueOf(R.drawable.btn_dingdanqueren)))
											{
												String id1 = String.valueOf(listItem_all.get(position).get("id"));

												initPopuWindow_ddqr(v, id1);

											}
										else if (String.valueOf(listItem_all.get(position).get("button1")).equals(String.valueOf(R.drawable.btn_querenfahuo)))
											{
												String id = String.valueOf(listItem_all.get(position).get("id"));

												initPopuWindow_qrsh(v, id);

											}
										else
											{
												ImageView button = (ImageView) view.findViewById(R.id.button1);

												button.setEnabled(true);

											}

									}

							});

							return view;
						}
				};

				// Each call installs a new adapter, so the list shows the full accumulated rows
				// again.
				list.get(0).setAdapter(listItemAdapter);

				list.get(0).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							String type = String.valueOf(listItem_all.get(position).get("status"));
							if (type.equals("待付款"))
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);
									//需要返回值
									startActivityForResult(intent, 0);


								}
							else if (type.equals("待确认"))
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);

									startActivityForResult(intent, 0);

								}
							else if (type.equals("待发货"))
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);

									startActivityForResult(intent, 0);

								}
							else if (type.equals("配送中"))
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);

									startActivity(intent);

								}
							else if (type.equals("已取消"))
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);

									startActivity(intent);
								}

							else
								{
									Bundle bundle = new Bundle();
									bundle.putString("id", String.valueOf(listItem_all.get(position).get("id")));
									bundle.putString("token", token);
									Intent intent = new Intent(getActivity(), DdxqActivity.class);
									intent.putExtras(bundle);

									startActivity(intent);
								}
						}

				});
			}

		/**
		 * Same seconds-to-milliseconds scaling as getStrTime but with the full "yyyy/MM/dd
		 * HH:mm:ss" pattern; a non-numeric string throws NumberFormatException to the caller.
		 */
		public String TimeStamp2Date(String timestampString)
			{
				Long timestamp = Long.parseLong(timestampString) * 1000;
				return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timestamp));
			}

		//list转array
		public String[] trans(ArrayList<String> als)
			{
				// Passing an array of exactly the right size lets toArray fill it in place and
				// return it.
				String[] sa = new String[als.size()];
				als.toArray(sa);
				return sa;
			}

		//array转list
		public ArrayList<String> trans(String[] sa)
			{
				// Copies elements in order into a list that starts with capacity 0; a null array
				// throws NullPointerException.
				ArrayList<String> als = new ArrayList<String>(0);
				for (int i = 0; i < sa.length; i++)
					{
						als.add(sa[i]);
					}

				return als;
			}

		/**
		 * Binds tab 1. The only row action is the cancel button, and opening details uses request
		 * code 1 so a result can refresh this tab.
		 */
		private void listadpater_dfk(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_dfk = listItem;

				listItemAdapter1 = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					// Loads the row image from data_dfk at the same position and reattaches the
					// cancel listener on every bind.
					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_dfk.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							ImageView qx = (ImageView) view.findViewById(R.id.button2);

							LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout);

							// Guards against a row layout that lacks the button2 view.
							if (qx != null)
								{
									qx.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
											{
												wid_dfk = String.valueOf(listItem_dfk.get(position).get("id"));

												initPopuWindow1(v, wid_dfk);

											}
									});
								}

							return view;
						}
				};

				list.get(1).setAdapter(listItemAdapter1);

				// Passes the row id and token to details with request code 1; onActivityResult
				// refreshes tab 1 only for result code 2.
				list.get(1).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_dfk.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);
							//需要返回值
							startActivityForResult(intent, 1);

						}

				});
			}

		/**
		 * Binds tab 2 with both cancel and confirm actions; opening details uses request code 2.
		 */
		private void listadpater_dqr(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_dqr = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_dqr.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout);

							ImageView qx = (ImageView) view.findViewById(R.id.button2);

							ImageView qr = (ImageView) view.findViewById(R.id.button1);

							if (qx != null)
								{
									qx.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
											{
												wid_dqr = String.valueOf(listItem_dqr.get(position).get("id"));

												initPopuWindow1(v, wid_dqr);
											}
									});

								}

							// Confirm button, wired whenever the view exists; every row in this
							// tab carries the confirm image.
							if (qr != null)
								{
									qr.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
											{
												String id = String.valueOf(listItem_dqr.get(position).get("id"));

												initPopuWindow_ddqr(v, id);
											}
									});
								}

							return view;
						}
				};

				list.get(2).setAdapter(listItemAdapter);

				list.get(2).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_dqr.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);
							//需要返回值
							startActivityForResult(intent, 2);
						}

				});
			}

		/**
		 * Binds tab 3 with cancel and ship actions; opening details uses request code 3.
		 */
		private void listadpater_dfh(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_dfh = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_dfh.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							ImageView qx = (ImageView) view.findViewById(R.id.button2);
							ImageView qr = (ImageView) view.findViewById(R.id.button1);

							LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout);

							if (qx != null)
								{
									qx.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
											{
												String id = String.valueOf(listItem_dfh.get(position).get("id"));

												initPopuWindow1(v, id);

											}
									});
								}

							if (qr != null)
								{
									qr.setOnClickListener(new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
											{
												// The id is read at click time, so it reflects the
												// list's contents when the user taps, not when the
												// row was bound.
												String id = String.valueOf(listItem_dfh.get(position).get("id"));

												initPopuWindow_qrsh(v, id);

											}
									});
								}

							return view;
						}
				};

				list.get(3).setAdapter(listItemAdapter);

				list.get(3).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_dfh.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);
							//需要返回值
							startActivityForResult(intent, 3);
						}

				});
			}

		/**
		 * Binds tab 4 with row images only; no button listeners, and details open without a
		 * result.
		 */
		private void listadpater_psz(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_psz = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_psz.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							return view;
						}
				};

				list.get(4).setAdapter(listItemAdapter);

				list.get(4).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_psz.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);
							//不需要返回值
							startActivity(intent);
						}

				});
			}

		/**
		 * Shows the cancel confirmation for order id s. The popup is built once, but both
		 * listeners are replaced on every call, so confirming always cancels the most recently
		 * chosen order. The window is dimmed to alpha 0.4 while shown and restored to 1 on
		 * dismiss.
		 */
		private void initPopuWindow1(View parent, final String s)
			{
				if (popuWindow1 == null)
					{
						contentView1 = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow1, null);
						popuWindow1 = new PopupWindow(contentView1, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}

				TextView queren = (TextView) contentView1.findViewById(R.id.queren);
				queren.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							// Posts the cancel request off the main thread; qxHandler receives the
							// reply and refreshes the current tab on success.
							qxServiceHandler qxHandler = new qxServiceHandler(s);
							fixedThreadPool.execute(qxHandler);
							popuWindow1.dismiss();
						}
				});

				TextView quxiao = (TextView) contentView1.findViewById(R.id.quxiao);
				quxiao.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							popuWindow1.dismiss();
						}
				});

				// A background drawable is set on the popup, here a transparent one.
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				popuWindow1.setBackgroundDrawable(cd);

				//显示PopupWindow
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				// Dimming changes the activity's own window attributes, so the dismiss listener
				// must restore alpha or the screen stays dimmed.
				lp.alpha = 0.4f;
				getActivity().getWindow().setAttributes(lp);

				popuWindow1.setOutsideTouchable(false);
				popuWindow1.setFocusable(true);
				// Anchored on the clicked view's parent and centred; the anchor only supplies the
				// window to show in.
				popuWindow1.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
				popuWindow1.update();

				//消失关闭蒙版
				popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override
					public void onDismiss()
						{
							WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);

						}
				});

			}

		/**
		 * Same flow as initPopuWindow1 with its own popup instance, a confirm-order prompt, and a
		 * confirm request answered by QrddHandler.
		 */
		private void initPopuWindow_ddqr(View parent, final String s)
			{
				if (popuWindow3 == null)
					{

						contentView3 = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow1, null);
						popuWindow3 = new PopupWindow(contentView3, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}

				TextView queren = (TextView) contentView3.findViewById(R.id.queren);

				TextView text = (TextView) contentView3.findViewById(R.id.zhang);

				// The prompt text is set on every call because this popup reuses the shared popup
				// layout.
				text.setText("确认订单么？");

				queren.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							QrddServiceHandler qrHandler = new QrddServiceHandler(s);
							fixedThreadPool.execute(qrHandler);
							popuWindow3.dismiss();
						}
				});

				TextView quxiao = (TextView) contentView3.findViewById(R.id.quxiao);
				quxiao.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							popuWindow3.dismiss();
						}
				});

				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				popuWindow3.setBackgroundDrawable(cd);

				//显示PopupWindow
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 0.4f;
				getActivity().getWindow().setAttributes(lp);

				popuWindow3.setOutsideTouchable(false);
				popuWindow3.setFocusable(true);
				popuWindow3.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
				popuWindow3.update();

				//消失关闭蒙版
				popuWindow3.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override
					public void onDismiss()
						{
							WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);

						}
				});

			}

		/**
		 * Same flow with a third popup instance, a ship prompt, and a request whose reply goes to
		 * QrshHandler.
		 */
		private void initPopuWindow_qrsh(View parent, final String s)
			{
				if (popuWindow2 == null)
					{

						contentView2 = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow1, null);
						popuWindow2 = new PopupWindow(contentView2, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}

				TextView text = (TextView) contentView2.findViewById(R.id.zhang);
				text.setText("确认发货么？");

				TextView queren = (TextView) contentView2.findViewById(R.id.queren);
				queren.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							QrServiceHandler QrHandler = new QrServiceHandler(s);
							fixedThreadPool.execute(QrHandler);
							popuWindow2.dismiss();
						}
				});

				TextView quxiao = (TextView) contentView2.findViewById(R.id.quxiao);
				quxiao.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
						{
							popuWindow2.dismiss();
						}
				});

				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				popuWindow2.setBackgroundDrawable(cd);

				//显示PopupWindow
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 0.4f;
				getActivity().getWindow().setAttributes(lp);

				popuWindow2.setOutsideTouchable(false);
				popuWindow2.setFocusable(true);
				popuWindow2.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
				popuWindow2.update();

				//消失关闭蒙版
				popuWindow2.setOnDismissListener(new PopupWindow.OnDismissListener()
				{

					@Override
					public void onDismiss()
						{
							WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);

						}
				});

			}

		/**
		 * Binds tab 5 with row images only. The button2 view is looked up but given no listener,
		 * and details open without a result.
		 */
		private void listadpater_wc(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_wc = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_wc.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							ImageView view1 = (ImageView) view.findViewById(R.id.button2);

							return view;
						}
				};

				list.get(5).setAdapter(listItemAdapter);

				list.get(5).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_wc.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);
							//不需要返回值
							startActivity(intent);

						}

				});
			}

		/**
		 * Binds tab 6 with row images only; details open without a result.
		 */
		private void listadpater_xq(ArrayList<HashMap<String, Object>> listItem)
			{
				listItem_xq = listItem;
				SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.dingdanitem,
						new String[]{"status", "Itemname", "rec_name", "Itemdiyu", "Itemphone", "orderdate", "finishdate", "total", "button1", "button2", "id"}, new int[]{R.id.status, R.id.dianpuming, R.id.name, R.id.diyu, R.id.phone, R.id.orderdate, R.id.finishdate, R.id.text, R.id.button1, R.id.button2, R.id.id})
				{

					public View getView(final int position, View convertView, ViewGroup parent)
						{

							View view = super.getView(position, convertView, parent);

							ImageView imageview = (ImageView) view.findViewById(R.id.dianzhao);

							String url = data_xq.get(position).toString();

							ImageLoader.getInstances().displayImage(url, imageview);

							return view;
						}
				};

				list.get(6).setAdapter(listItemAdapter);

				list.get(6).setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(listItem_xq.get(position).get("id")));
							bundle.putString("token", token);
							Intent intent = new Intent(getActivity(), DdxqActivity.class);
							intent.putExtras(bundle);

							startActivity(intent);

						}

				});
			}

		/**
		 * The request code is the tab the details screen was opened from. Certain result codes
		 * reset that tab to page 1 in mode "0" and ask its pull layout to refresh. For example,
		 * request code 2 with result 3 refreshes tab 2, while request code 1 with result 3 does
		 * nothing.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				// 详情页返回后刷新对应列表

				super.onActivityResult(requestCode, resultCode, data);
				// Tab 0 reacts to result codes 2, 3 and 4; rows are not cleared here, unlike in
				// the action handlers.
				if ((requestCode == 0 && resultCode == 2) || (requestCode == 0 && resultCode == 3) || (requestCode == 0 && resultCode == 4))
					{

						currentpage = 1;
						allstatus = "0";

						list_ptrl.get(0).autoRefresh();

					}
				else if (requestCode == 1 && resultCode == 2)
					{
						currentpage = 1;
						dfkstatus = "0";
						list_ptrl.get(1).autoRefresh();

					}
				else if ((requestCode == 2 && resultCode == 2) || (requestCode == 2 && resultCode == 3))
					{
						currentpage = 1;
						dqrstatus = "0";
						list_ptrl.get(2).autoRefresh();

					}
				else if ((requestCode == 3 && resultCode == 2) || (requestCode == 3 && resultCode == 4))
					{
						currentpage = 1;
						dfhstatus = "0";
						list_ptrl.get(3).autoRefresh();

					}
			}

		/**
		 * Requests one page of cancelled orders, with status filter "7" and 10 rows per page. It
		 * reads currentpage and token when it runs, so a reset that happens before it starts
		 * changes the page it asks for.
		 */
		class XqServiceHandler implements Runnable
			{
				String group = "2";
				String type = "7";
				String result = "";
				String pagesize = "10";

				public XqServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{

								// List endpoint shared by the list Runnables; only the type
								// parameter changes between tabs.
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								// Form body with each value URL-encoded. For example, page 2 gives
								// "currentpage=2&pagesize=10&type=7&group=2&token=..." followed by
								// the encoded token.
								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								// The response body replaces the empty default; if the request
								// throws, result stays "", and parsing it in the handler throws
								// JSONException, so nothing changes on screen.
								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						// Handlers in this class ignore what, and the text travels under the
						// "result" key of the Message's Bundle.
						message.what = 1;
						message.setData(bundle);
						// Hands the response to the main-thread handler for this tab; the Runnable
						// runs on a pool thread and must not touch views itself.
						XqHandler.sendMessage(message);

					}
			}

		/**
		 * Requests one page of finished orders; one request covers four status codes.
		 */
		class WcServiceHandler implements Runnable
			{
				String group = "2";
				/**
				 * URLEncoder turns each "|" into "%7C", so the body carries
				 * "type=5%7C6%7C51%7C61".
				 */
				String type = "5|6|51|61";
				String result = "";
				String pagesize = "10";

				public WcServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{

								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);


							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						WcHandler.sendMessage(message);

					}
			}

		/**
		 * Sends the confirm-order action for one order id, with no paging, and passes the reply to
		 * QrddHandler.
		 */
		class QrddServiceHandler implements Runnable
			{
				final String group = "2";

				String result = "";
				String orderid = "";

				public QrddServiceHandler(String id)
					{
						orderid = id;
					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=receive";

								String data = "id=" + URLEncoder.encode(orderid, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						QrddHandler.sendMessage(message);
					}
			}

		/**
		 * Sends the ship action for one order id and passes the reply to QrshHandler.
		 */
		class QrServiceHandler implements Runnable
			{
				final String group = "2";

				String result = "";
				String orderid = "";

				public QrServiceHandler(String id)
					{
						orderid = id;
					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=deliver";

								String data = "id=" + URLEncoder.encode(orderid, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						QrshHandler.sendMessage(message);
					}
			}

		/**
		 * Requests one page of in-delivery orders, status filter "4".
		 */
		class PszServiceHandler implements Runnable
			{
				String group = "2";
				String type = "4";
				String result = "";
				String pagesize = "10";

				public PszServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{

								e.printStackTrace();
							}
						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						PszHandler.sendMessage(message);

					}
			}

		/**
		 * Requests one page of awaiting-shipment orders, status filter "3". Page size is written
		 * inline as "10" instead of being held in a field.
		 */
		class DfhServiceHandler implements Runnable
			{
				String group = "2";
				String type = "3";
				String result = "";

				public DfhServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode("10", "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{

								e.printStackTrace();
							}
						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						DfhHandler.sendMessage(message);

					}
			}

		/**
		 * Requests one page of awaiting-confirmation orders, status filter "2".
		 */
		class DqrServiceHandler implements Runnable
			{
				String group = "2";
				String type = "2";
				String result = "";
				String pagesize = "10";

				public DqrServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}
						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						DqrHandler.sendMessage(message);

					}
			}

		/**
		 * Sends the cancel action for one order id and passes the reply to qxHandler.
		 */
		class qxServiceHandler implements Runnable
			{
				final String group = "2";
				String result = "";
				String orderid = "";

				public qxServiceHandler(String id)
					{
						orderid = id;
					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=cancel";
								String data = "id=" + URLEncoder.encode(orderid, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
								result = PostHttp.RequstPostHttp(baseURL, data);
							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						qxHandler.sendMessage(message);
					}
			}

		/**
		 * Requests one page of awaiting-payment orders, status filter "1".
		 */
		class DfkServiceHandler implements Runnable
			{
				String group = "2";
				String type = "1";
				String result = "";
				String pagesize = "10";

				public DfkServiceHandler()
					{

					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						DfkHandler.sendMessage(message);

					}
			}

		/**
		 * Requests one page of all orders with type "0"; its handler maps each row's own status
		 * code to a label and buttons.
		 */
		class AllServiceHandler implements Runnable
			{
				String group = "2";
				String type = "0";
				String result = "";
				String pagesize = "10";

				public AllServiceHandler()
					{
					}

				@Override
				public void run()
					{
						try
							{
								String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order";

								String data = "currentpage=" + URLEncoder.encode(String.valueOf(currentpage), "UTF-8") + "&pagesize=" + URLEncoder.encode(pagesize, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");

								result = PostHttp.RequstPostHttp(baseURL, data);

							}
						catch (Exception e)
							{
								e.printStackTrace();
							}

						//子线程
						Message message = new Message();
						//用Bundle携带数据
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.what = 1;
						message.setData(bundle);
						AllHandler.sendMessage(message);

					}
			}

	}
