/*
 * Shows a list of store and brand promotions, lets each one be switched on or off, edited or
 * deleted, and opens a chooser for adding a new one. Every server call is a Runnable on a shared
 * pool of 20 threads. Each call posts form data that includes the current token, then hands the
 * reply text to a matching HttpHandler whose changeUI updates the screen. Each reply carries a new
 * token that replaces the field, so the next request uses it. A list fetch fills listItem and four
 * parallel String arrays indexed by row, and drawlistview binds them to the swipe-menu list; the
 * switch, edit and delete actions look up the row's id and type in those arrays.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.fenvira.pulltorefresh.RefreshTime;
import com.fenvira.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.fenvira.swipemenulistview.SwipeMenu;
import com.fenvira.swipemenulistview.SwipeMenuCreator;
import com.fenvira.swipemenulistview.SwipeMenuItem;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion extends Activity {

	private LinearLayout backlayout;

	private ImageButton btn_back;
	private ImageButton btn_add;
	
	/**
	 * Made visible when a fetch returns an empty list, and hidden again as soon as a fetch returns
	 * any rows.
	 */
	private LinearLayout null_cuxiao;
	private TextView text_add;
	
	private PullToRefreshSwipeMenuListView mListView;
	private PullToRefreshLayout shuaxin;
	private PullToRefreshLayout loadmore;
	private Handler mHandler;

	/**
	 * ids, statuss, types and objs run in parallel: index i in each belongs to row i of listItem.
	 * All four are replaced together after a non-empty fetch.
	 */
	private String[] ids;
	private String[] statuss;
	private String[] types;
	private String[] objs;
	/**
	 * Starts from the launching Intent and is overwritten by the obj.token of every reply. Each
	 * request reads it when its Runnable runs, so a request built before the previous reply
	 * arrives still sends the older value.
	 */
	private String token;
	
	private int isfirst = 0;

	/**
	 * Every request Runnable runs here, up to 20 at once, so replies from different requests can
	 * arrive in any order.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

	/**
	 * One PopupWindow is reused; showPopupWindow gives it a new content view on each call.
	 */
	private PopupWindow popupWindow = new PopupWindow();

	/**
	 * Holds one map per row with the keys title, discount, info and time, which drawlistview binds
	 * by name to the row's text views.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	private Handler GetStorePromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			// Cleared first so rows from an earlier fetch never pile up with the new ones.
			listItem.clear();
			try {
				// A reply without obj or obj.list, including the empty result sent after a failed
				// request, throws here, and the error is only printed.
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				JSONArray list = obj.getJSONArray("list");
				if (list.length() > 0) {
					null_cuxiao.setVisibility(View.GONE);
					ArrayList<String> idsarr = new ArrayList<String>();
					ArrayList<String> statusarr = new ArrayList<String>();
					ArrayList<String> typesarr = new ArrayList<String>();
					ArrayList<String> objsarr = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonObjectSon = (JSONObject) list.opt(i);
						// Keeps the row's full JSON text so the edit screen receives the whole
						// record.
						String jssondata = String.valueOf(list.opt(i));
						objsarr.add(jssondata);
						idsarr.add(jsonObjectSon.getString("id"));

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", jsonObjectSon.getString("title"));
						
						// begints and endts are seconds; formatData turns each into a date, and a
						// timestamp of 0 gives an empty string.
						String begints = formatData("yyyy-MM-dd",Long.parseLong(jsonObjectSon.getString("begints")));
						String endts= formatData("yyyy-MM-dd",Long.parseLong(jsonObjectSon.getString("endts")));
						
						String str = jsonObjectSon.getString("discount");
						// The discount is a fraction shown in tenths: "0.85" becomes 8.5 and "0.9"
						// becomes 9.0, rounded half up to one decimal. Only the exact text "1"
						// gives an empty discount, which getView then hides.
						double dis=Double.parseDouble(str);
						dis=dis*10;
						dis=new BigDecimal(dis).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
						if("1".equals(str))
						{
							map.put("discount", "");
						}
						else
						{
							map.put("discount", dis+"折");
						}
						
						// A quota of "-1" leaves info empty. Otherwise a quota of 100 with donate
						// 10 gives 满￥100赠10.
						if (!(jsonObjectSon.getString("quota").equals("-1"))) {
							map.put("info", "满￥" + jsonObjectSon.getString("quota") + "赠" + jsonObjectSon.getString("donate"));
						} else {
							map.put("info", "");
						}
						map.put("time", begints+"至"+ endts );
						// Status and type are added in the same pass as the id, which keeps the
						// four arrays aligned with listItem.
						statusarr.add(jsonObjectSon.getString("status"));
						typesarr.add(jsonObjectSon.getString("type"));

						listItem.add(map);
					}
					// The arrays are swapped in, and the list redrawn, only after every row has
					// parsed; an exception inside the loop skips both steps.
					ids = trans(idsarr);
					statuss = trans(statusarr);
					types = trans(typesarr);
					objs = trans(objsarr);
					drawlistview();
				} else {
					// An empty list shows the placeholder and detaches the adapter; the four
					// arrays keep their previous contents.
					null_cuxiao.setVisibility(View.VISIBLE);
					mListView.setAdapter(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Open and close replies only refresh the token, because the switch was already flipped on
	 * screen before the request went out.
	 */
	private Handler OpenStorePromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Like the open reply: only the token is taken, whatever the status.
	 */
	private Handler CloseStorePromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * A successful delete refetches the whole list, so the rows and all four arrays are rebuilt
	 * from the server. On failure only a toast shows, and the row already removed in drawlistview
	 * stays gone until the next fetch.
	 */
	private Handler DeleteStorePromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {

					Toast.makeText(Promotion.this, "成功删除", Toast.LENGTH_SHORT).show();
					GetStorePromotionServiceHandler GSPSH = new GetStorePromotionServiceHandler();
					fixedThreadPool.execute(GSPSH);
				}
				else
				{
					Toast.makeText(Promotion.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Brand open reply; only the token is stored.
	 */
	private Handler OpenBrandPromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Brand close reply; only the token is stored.
	 */
	private Handler CloseBrandPromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Brand deletes also refetch through the single list request, whose rows carry either type.
	 */
	private Handler DeleteBrandPromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				token = obj.getString("token");
				if (obj.getString("status").equals("true")) {
					Toast.makeText(Promotion.this, "成功删除", Toast.LENGTH_SHORT).show();
					GetStorePromotionServiceHandler GSPSH = new GetStorePromotionServiceHandler();
					fixedThreadPool.execute(GSPSH);
				}
				else
				{
					Toast.makeText(Promotion.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_promotion);

		PushAgent.getInstance(this).onAppStart();

		// The first list request encodes this value, and URLEncoder.encode throws on null, so
		// without the extra that request sends an empty result to its handler.
		token = this.getIntent().getStringExtra("token");

		// init must run before listener, because listener sets click handlers on the views that
		// init looks up.
		init();
		listener();

		// onResume also fetches, so the first start of the screen sends two list requests.
		GetStorePromotionServiceHandler GSPSH = new GetStorePromotionServiceHandler();
		fixedThreadPool.execute(GSPSH);

	}

	private void init() {

		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		// Both the back layout and the back button close the screen.
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Promotion.this.finish();
			}
		});

		btn_back = (ImageButton) findViewById(R.id.back);
		btn_add = (ImageButton) findViewById(R.id.rightbtn);
		
		null_cuxiao=(LinearLayout)findViewById(R.id.null_cuxiao);
		text_add=(TextView)findViewById(R.id.text_add);

		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.promotion_list);

		mHandler = new Handler();
	}

	private void listener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Promotion.this.finish();
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		
		// Underlines the add link, which opens the same chooser as the header button.
		text_add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}

	/**
	 * Inflates a new chooser view each time. The store button opens AddPromotion with type "1",
	 * the brand button opens it with type "2", both pass the current token, and cancel only
	 * dismisses.
	 */
	private void showPopupWindow() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.cuxiao_popwindow, null);

		Button btn_sp = (Button) mMenuView.findViewById(R.id.btn_storepromotion);
		Button btn_bp = (Button) mMenuView.findViewById(R.id.btn_brandpromotion);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popupWindow.dismiss();
			}
		});

		btn_sp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString("token", token);
				Intent intent = new Intent(Promotion.this, AddPromotion.class);
				// If an AddPromotion is already in the task, the activities above it are cleared
				// before it is shown.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		btn_bp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				bundle.putString("token", token);
				Intent intent = new Intent(Promotion.this, AddPromotion.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		popupWindow.setContentView(mMenuView);

		// Full width and content height, with a translucent background behind the panel.
		popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable so the popup takes input, including the back key, while it is shown.
		popupWindow.setFocusable(true);

		popupWindow.setAnimationStyle(R.style.popuStyle);

		ColorDrawable dw = new ColorDrawable(0xb0000000);

		popupWindow.setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果返回true的话，touch事件将被拦截

				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				// y is relative to mMenuView. For example, with pop_layout's top at 300 px, a
				// release at y 120 lands in the dimmed area above the panel and dismisses, while a
				// release at 400 lands inside the panel and is ignored.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		// The list view supplies only the window to attach to; bottom gravity with zero offsets
		// puts the panel at the bottom edge.
		popupWindow.showAtLocation((View) findViewById(R.id.promotion_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Builds a new adapter over listItem on every fetch and wires the switches, the swipe menu and
	 * the clicks. Rows are matched to ids, types and statuss by position, so those arrays must
	 * line up with listItem whenever a row is drawn or acted on.
	 */
	private void drawlistview() {
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(Promotion.this, listItem, R.layout.promotion_item,

				new String[] { "title", "discount", "info", "time" }, new int[] { R.id.cuxiao_title, R.id.cuxiao_discount, R.id.cuxiao_info, R.id.cuxiao_time }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super.getView has already bound the four strings, so the text read back decides
				// visibility. Row views are recycled, so both branches set visibility explicitly.
				View view = super.getView(position, convertView, parent);

				TextView discount = (TextView) view.findViewById(R.id.cuxiao_discount);
				String distr = discount.getText().toString();
				if (!"".equals(distr)) {
					discount.setVisibility(View.VISIBLE);
				} else {
					discount.setVisibility(View.GONE);
				}
				TextView info = (TextView) view.findViewById(R.id.cuxiao_info);
				String infostr = info.getText().toString();
				if (!"".equals(infostr)) {
					info.setVisibility(View.VISIBLE);
				} else {
					info.setVisibility(View.GONE);
				}

				// Each getView call binds a new listener that captures this position, so a
				// recycled view always acts on the row it currently shows.
				final SwitchView cuxiao = (SwitchView) view.findViewById(R.id.btn_cuxiao);
				cuxiao.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

					@Override
					public void toggleToOn(final View view) {
						// Switching on waits 10 ms before setting the switch and sending the
						// request, while switching off does both at once. Type "1" goes to the
						// store endpoints and any other type to the brand ones.
						cuxiao.postDelayed(new Runnable() {

							@Override
							public void run() {
								cuxiao.toggleSwitch(true);
								if (types[position].equals("1")) {
									OpenStorePromotionServiceHandler OSPSH = new OpenStorePromotionServiceHandler(ids[position]);
									fixedThreadPool.execute(OSPSH);
								} else {
									OpenBrandPromotionServiceHandler OBPSH = new OpenBrandPromotionServiceHandler(ids[position]);
									fixedThreadPool.execute(OBPSH);
								}

							}
						}, 10);
					}

					@Override
					public void toggleToOff(final View view) {
						cuxiao.toggleSwitch(false);

						if (types[position].equals("1")) {
							CloseStorePromotionServiceHandler CSPSH = new CloseStorePromotionServiceHandler(ids[position]);
							fixedThreadPool.execute(CSPSH);
						} else {
							CloseBrandPromotionServiceHandler CBPSH = new CloseBrandPromotionServiceHandler(ids[position]);
							fixedThreadPool.execute(CBPSH);
						}

					}
				});
				// Status 1 shows the switch on; 0 and any other number show it off. Text that is
				// not a number makes parseInt throw out of getView.
				int status = Integer.parseInt(statuss[position]);
				switch (status) {
				case 0:
					cuxiao.toggleSwitch(false);
					break;
				case 1:
					cuxiao.toggleSwitch(true);
					break;
				default:
					cuxiao.toggleSwitch(false);
					break;
				}

				return view;
			}

		};
		mListView.setAdapter(listItemAdapter);
		// Pull-to-refresh and load-more are off, so the list changes only through fetches and
		// deletes started in code.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// Every row gets the same two items, and their order sets the index passed to
		// onMenuItemClick: 0 is edit, 1 is delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() { // step 1. create a
															// MenuCreator

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				HashMap<String, Object> map = listItem.get(position);
				switch (index) {
				case 0:

					// Edit passes the row's id, type, raw JSON and the current token. onResume
					// refetches the list when the user comes back.
					Bundle bundle = new Bundle();
					bundle.putString("id", ids[position]);
					bundle.putString("type", types[position]);
					bundle.putString("obj", objs[position]);
					bundle.putString("token", token);

					Intent intent = new Intent(Promotion.this, EditPromotion.class);
					intent.putExtras(bundle);

					startActivity(intent);
					break;
				case 1:

					// Sends the delete and removes the row at once, without waiting for the reply.
					if (types[position].equals("1")) {
						DeleteStorePromotionServiceHandler DSPSH = new DeleteStorePromotionServiceHandler(ids[position]);
						fixedThreadPool.execute(DSPSH);
					} else {
						DeleteBrandPromotionServiceHandler DBPSH = new DeleteBrandPromotionServiceHandler(ids[position]);
						fixedThreadPool.execute(DBPSH);
					}

					// The arrays keep their length after the shift, so the last slot repeats: ids
					// [a, b, c] with row 0 deleted become [b, c, c] while listItem holds two rows,
					// and positions 0 and 1 still match.
					listItem.remove(position);
					// 其后各行的 id、状态、类型随之前移
					for (String[] arr : new String[][] { ids, statuss, types, objs })
						System.arraycopy(arr, position + 1, arr, position, arr.length - position - 1);
					listItemAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});

		mListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

	}

	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * Treats timeStamp as seconds since the epoch (multiplied by 1000 for Date) and formats it in
	 * the device's default time zone, so 1700000000 becomes 1700000000000 ms. A zero timestamp
	 * returns an empty string instead of a date.
	 */
	public String formatData(String dataFormat, long timeStamp) {
		if (timeStamp == 0) {
			return "";
		}
		// A new SimpleDateFormat on every call, since that class must not be shared across
		// threads.
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);
		return format.format(new Date(timeStamp * 1000));
	}

	public String[] trans(ArrayList<String> als) {
		// Sizing the array to the list lets toArray fill it in place; an empty list gives an empty
		// array.
		String[] sa = new String[als.size()];
		als.toArray(sa);
		return sa;
	}

	public ArrayList<String> trans(String[] sa) {
		// Copies the array into a new list in the same order; an empty array gives an empty list.
		ArrayList<String> als = new ArrayList<String>(0);
		for (int i = 0; i < sa.length; i++)
			als.add(sa[i]);
		return als;
	}

	/**
	 * dp to px
	 */
	private int dp2px(int dp) {
		// 90 dp at a density of 2.0 gives 180 px. The cast drops any fraction, so 90 dp at a
		// density of 1.33 gives 119 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Runs after onCreate and again whenever the screen returns, for example back from the add or
	 * edit screen, so the list shows changes made there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GetStorePromotionServiceHandler GSPSH = new GetStorePromotionServiceHandler();
		fixedThreadPool.execute(GSPSH);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets queued requests finish but makes any later execute call throw
		// RejectedExecutionException.
		fixedThreadPool.shutdown();
	}
	/**
	 * Fetches the list: posts group and token, then always sends a message, even when the request
	 * threw. In that case result is still the empty string and parsing it in changeUI fails.
	 */
	class GetStorePromotionServiceHandler implements Runnable {
		/**
		 * group is fixed at "2" in every request Runnable here.
		 */
		final String group = "2";
		String result = "";

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion";
				String Data = "";
				Data += "group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
                //请求获取促销信息列表
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// what is 0 for every request here; the reply text travels in the bundle under the key
			// "result".
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			GetStorePromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Posts id, group and token to the store open action; the reply goes to
	 * OpenStorePromotionHandler, which stores the new token.
	 */
	class OpenStorePromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public OpenStorePromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion&a=open";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求开启一个满赠价格
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			OpenStorePromotionHandler.sendMessage(message);
		}
	}

	/**
	 * Store close action, built the same way; the reply only refreshes the token.
	 */
	class CloseStorePromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public CloseStorePromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion&a=close";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求关闭一个满赠价格
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			CloseStorePromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Store delete action; a successful reply refetches the list.
	 */
	class DeleteStorePromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public DeleteStorePromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion&a=delete";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求删除一个满赠价格
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			DeleteStorePromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Brand open action, sent when a row whose type is not "1" is switched on.
	 */
	class OpenBrandPromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public OpenBrandPromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_BrandPromotion&a=open";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求开启一个特价
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			OpenBrandPromotionHandler.sendMessage(message);
		}
	}
	
	/**
	 * Brand close action, sent when a row whose type is not "1" is switched off.
	 */
	class CloseBrandPromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public CloseBrandPromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_BrandPromotion&a=close";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求关闭一个特价
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			CloseBrandPromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Brand delete action; its reply handling matches the store delete and refetches on success.
	 */
	class DeleteBrandPromotionServiceHandler implements Runnable {
		String id = "";
		final String group = "2";
		String result = "";

		public DeleteBrandPromotionServiceHandler(String promotionId) {
			id = promotionId;
		}

		@Override
		public void run() {
			try {
				String BaseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_BrandPromotion&a=delete";
				String Data = "";
				Data += "id=" + URLEncoder.encode(id, "UTF-8");
				Data += "&group=" + URLEncoder.encode(group, "UTF-8");
				Data += "&token=" + URLEncoder.encode(token, "UTF-8");
				//请求删除一个特价
				result = PostHttp.RequstPostHttp(BaseURL, Data);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			DeleteBrandPromotionHandler.sendMessage(message);
		}
	}
}
