/*
 * Shows one wholesale order's details and lets the user cancel it, confirm it, or mark it shipped.
 * On create it reads the token and id from the launching intent, binds the views, and submits a
 * Runnable to the pool that posts id, group and token; the response string travels in a Message
 * bundle to DetailHandler, whose changeUI fills the screen and stores the order status in `type`.
 * The buttons open confirmation popups whose confirm action submits qxServiceHandler or
 * qrddServiceHandler, and the matching Handler shows a toast, returns the new token with a result
 * code and finishes. `type` is shared state: the detail response must have set it before the
 * second popup or qrddServiceHandler reads it. For an order in delivery a QR icon appears, and
 * tapping it renders the order id plus "confirmGood" as a QR image.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.fenvira.zxing.BitmapUtil;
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

public class DdxqActivity extends Activity {

	// 线程池
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

	private ImageButton call;
	private ScrollView scrollView;
	private Button button1, button2;
	/**
	 * token and id come from the launching intent and are sent with every request; type holds the
	 * status code from the detail response and selects the button labels, the popup text and the
	 * endpoint qrddServiceHandler posts to; qrddServiceHandler writes baseURL before each post.
	 */
	private String token, id, rest, type, baseURL;
	private LinearLayout loading, backlayout, spzk, ppzk, dpzk, ppmm, dpmm, pifashangjj;
	private ImageView qrcode, imageView, zhixian;
	private ImageButton backbutton;
	private View contentView1, contentView2, contentView3;
	private TextView name, parttotal, phone, status, ordernum, shouhuodizhi, wname, mpsave, bpsave, wpsave, bpdonate,
			wpdonate, yunfei, orderdate, finishdate, total, yuanjia;
	private PopupWindow popuWindow1, popuWindow2, popuWindow3;
	private ListView list;// 商品列表
	/**
	 * Rows keyed by Itemname, unit, price and quantity, the four keys the SimpleAdapter maps onto
	 * row TextViews.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 单品列表
	private String[] listitems;
	/**
	 * Raw list that collects the id of each detail line; trans copies it into listitems.
	 */
	private ArrayList listitemsarr = new ArrayList();
	/**
	 * Computed order total before rounding, kept from the last detail response.
	 */
	private double jieguo;
	/**
	 * Receives the message posted by DetailServiceHandler and renders the order from the inherited
	 * result string.
	 */
	private Handler DetailHandler = new HttpHandler(this) {

		protected void changeUI() {

			// Keeps the raw response text on the activity.
			rest = result;
			try {
				// Expects {"obj":{"orderDetail":{...}}}; any missing key throws a JSONException,
				// which the catch below prints, leaving every later view unfilled.
				JSONObject obj = new JSONObject(rest).getJSONObject("obj");
				// 订单详情
				JSONObject httplist = obj.getJSONObject("orderDetail");

				name.setText(httplist.getString("rec_name").toString());
				phone.setText(httplist.getString("phone").toString());
				// Stored on the field so the popups and qrddServiceHandler can choose text and
				// endpoint later.
				type = httplist.getString("status").toString();
				String payment = httplist.getString("payment").toString();
				// Status codes: "1" offers only cancel; "2" offers confirm, plus cancel when
				// payment is "2"; "3" offers cancel and ship; "4" shows the QR icon; "5"/"51" use
				// the finished icon and "6"/"61" the half-finished icon; any other code is shown
				// as cancelled.
				switch (type) {
				case "1":
					status.setText("待付款");
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.GONE);
					button1.setText("取消订单");
					// Status "1" never reads finishdate, so that key is not needed for an unpaid
					// order.
					finishdate.setText("");

					break;
				case "2":
					status.setText("待确认");
					// Payment "2" gets the extra cancel button and the cash-on-delivery suffix;
					// any other value gets the online-payment suffix.
					if (payment.equals("2")) {

						button1.setVisibility(View.VISIBLE);
						button2.setVisibility(View.VISIBLE);
						button1.setText("取消订单");
						button2.setText("确认订单");
						finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "货到付款");
					} else {
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.VISIBLE);
						button2.setText("确认订单");
						finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "线上支付");

					}

					break;
				case "3":
					status.setText("待发货");
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
					button1.setText("取消订单");
					button2.setText("确认发货");
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已确认");

					break;
				case "4":
					// The QR icon is made visible only for status "4"; otherwise it keeps its
					// layout visibility.
					qrcode.setVisibility(View.VISIBLE);
					status.setText("配送中");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已发货");

					break;
				case "5":
					status.setText("已完成");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					imageView.setBackgroundResource(R.drawable.icon_finish_red);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已完成");

					break;
				case "6":
					status.setText("部分完成");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					imageView.setBackgroundResource(R.drawable.icon_halffinish_red);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已完成");

					break;
				case "51":
					status.setText("已评论");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					imageView.setBackgroundResource(R.drawable.icon_finish_red);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已完成");

					break;
				case "61":
					status.setText("已评论");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					imageView.setBackgroundResource(R.drawable.icon_halffinish_red);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已完成");

					break;

				default:
					status.setText("已取消");
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					finishdate.setText(TimeStamp2Date(httplist.getString("finishdate").toString()) + "已取消");

					break;
				}

				// Removes every "|" from the area name and appends the street address with no
				// separator, so "A|B|" and "Road 1" give "ABRoad 1".
				shouhuodizhi.setText(httplist.getString("areaname").toString().replace("|", "")
						+ httplist.getString("address").toString());

				ordernum.setText(httplist.getString("ordernum").toString());

				orderdate.setText(TimeStamp2Date(httplist.getString("orderdate").toString()) + "下单");

				wname.setText(httplist.getString("wname").toString());
				parttotal.setText("实收:￥" + httplist.getString("parttotal").toString());

				// Original price is ordertotal plus carriage, rounded half up to two places; 100.5
				// plus 8 gives 108.5, and String.valueOf drops the trailing zero, showing "108.5".
				double ot = Double.parseDouble(httplist.getString("ordertotal"));
				double c = Double.parseDouble(httplist.getString("carriage"));
				double all = ot + c;
				double s = new BigDecimal(all).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				yuanjia.setText("(原价:￥" + String.valueOf(s) + ")");
				yunfei.setText("含运费:￥" + httplist.getString("carriage"));

				// This local shadows the mpsave field, so the TextView is reached through
				// DdxqActivity.this.
				String mpsave;

				String y = httplist.getString("carriage");
				String o = httplist.getString("ordertotal");

				// "0.00" means no discount: the row is hidden and "0" is used in the total below.
				if (httplist.getString("mpsave").toString() == null
						|| (httplist.getString("mpsave").toString()).equals("0.00")) {
					mpsave = "0";
					spzk.setVisibility(View.GONE);
				} else {
					mpsave = httplist.getString("mpsave").toString();
					DdxqActivity.this.mpsave.setText("-￥" + mpsave);
				}
				String bpsave;
				if (httplist.getString("bpsave").toString() == null
						|| (httplist.getString("bpsave").toString()).equals("0.00")) {
					ppzk.setVisibility(View.GONE);
					bpsave = "0";
				} else {
					bpsave = httplist.getString("bpsave").toString();
					DdxqActivity.this.bpsave.setText("-￥" + bpsave);
				}

				String wpsave;
				if (httplist.getString("wpsave").toString() == null
						|| (httplist.getString("wpsave").toString()).equals("0.00")) {
					wpsave = "0";
					dpzk.setVisibility(View.GONE);
				} else {
					wpsave = httplist.getString("wpsave").toString();
					DdxqActivity.this.wpsave.setText("-￥" + wpsave);
				}

				// Donation fields are shown as text; an empty string hides the row instead.
				String bpdonate;
				if (httplist.getString("bpdonate").toString() == null
						|| (httplist.getString("bpdonate").toString()).equals("")) {
					ppmm.setVisibility(View.GONE);
				} else {
					bpdonate = httplist.getString("bpdonate").toString();
					DdxqActivity.this.bpdonate.setText(bpdonate);
				}

				String wpdonate;
				if (httplist.getString("wpdonate").toString() == null
						|| (httplist.getString("wpdonate").toString()).equals("")) {
					dpmm.setVisibility(View.GONE);
				} else {
					wpdonate = httplist.getString("wpdonate").toString();
					DdxqActivity.this.wpdonate.setText(wpdonate);
				}

				// Total = ordertotal - wpsave - bpsave - mpsave + carriage; e.g. 100 - 5 - 0 - 2.5
				// + 8 = 100.5. A discount string that is not a number throws here and stops the
				// item list from loading.
				jieguo = Double.parseDouble(o) - Double.parseDouble(wpsave) - Double.parseDouble(bpsave)
						- Double.parseDouble(mpsave) + Double.parseDouble(y);
				// BigDecimal(double) takes the double's exact binary value, then rounds it half up
				// to two places.
				double result = new BigDecimal(jieguo).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				total.setText("订单总额:" + "￥" + Double.toString(result));

				// 商品项信息
				JSONArray list = httplist.getJSONArray("detail");

				// Each detail entry adds its id to listitemsarr and one display row to listItem.
				for (int i = 0; i < list.length(); i++) {

					JSONObject jsonObjectSon = (JSONObject) list.opt(i);
					listitemsarr.add(jsonObjectSon.getString("id").toString());

					// 保存一个条目的数据
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Itemname", jsonObjectSon.getString("mname").toString());

					String u = jsonObjectSon.getString("unit").toString();
					String r = jsonObjectSon.getString("ratio").toString();
					String b = jsonObjectSon.getString("baseunit").toString();
					// Same unit and base unit shows "单位:" plus the unit; otherwise unit "box",
					// ratio "12", base unit "pc" shows "box(12pc)".
					if (u.equals(b)) {
						map.put("unit", "单位:" + u);
					} else {
						map.put("unit", u + "(" + r + b + ")");
					}

					map.put("price", "￥" + jsonObjectSon.getString("price").toString());
					map.put("quantity", "*" + jsonObjectSon.getString("quantity").toString());
					listItem.add(map);
				}

				// Array of line ids built before binding the list; listadpater then attaches the
				// adapter and hides the loading layout.
				listitems = trans(listitemsarr);
				listadpater(listItem);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void changeUI1() {
			loading.setVisibility(View.GONE);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdanxiangqing);
		// Reports the app start to the Umeng push agent.
		PushAgent.getInstance(this).onAppStart();
		token = this.getIntent().getStringExtra("token");
		id = this.getIntent().getStringExtra("id");
		scrollView = (ScrollView) findViewById(R.id.scroll);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In every status where button1 is visible it reads 取消订单, so it always opens the
				// cancel popup.
				initPopuWindow1(v);
			}
		});

		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// button2 reads 确认订单 for status "2" and 确认发货 for status "3"; the popup picks its
				// text from type.
				initPopuWindow2(v);
			}
		});

		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageView = (ImageView) findViewById(R.id.imgtype);

		status = (TextView) findViewById(R.id.status);
		qrcode = (ImageView) findViewById(R.id.qrcode);
		qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qrcodepopwindow(v);
			}
		});

		yuanjia = (TextView) findViewById(R.id.yuanjia);

		name = (TextView) findViewById(R.id.name);

		parttotal = (TextView) findViewById(R.id.parttotal);

		phone = (TextView) findViewById(R.id.phone);

		loading = (LinearLayout) findViewById(R.id.loading_lay);
		mpsave = (TextView) findViewById(R.id.mpsave);
		bpsave = (TextView) findViewById(R.id.bpsave);
		wpsave = (TextView) findViewById(R.id.wpsave);
		bpdonate = (TextView) findViewById(R.id.bpdonate);
		wpdonate = (TextView) findViewById(R.id.wpdonate);

		spzk = (LinearLayout) findViewById(R.id.spzk);
		ppzk = (LinearLayout) findViewById(R.id.ppzk);
		dpzk = (LinearLayout) findViewById(R.id.dpzk);

		ppmm = (LinearLayout) findViewById(R.id.ppmm);
		dpmm = (LinearLayout) findViewById(R.id.dpmm);

		yunfei = (TextView) findViewById(R.id.yunfei);

		shouhuodizhi = (TextView) findViewById(R.id.adress);

		wname = (TextView) findViewById(R.id.wname);

		orderdate = (TextView) findViewById(R.id.orderdate);

		finishdate = (TextView) findViewById(R.id.finishdate);

		total = (TextView) findViewById(R.id.total);

		ordernum = (TextView) findViewById(R.id.ordernum);

		pifashangjj = (LinearLayout) findViewById(R.id.pifashangjj);

		// Starts the detail request on the pool so the network call stays off the main thread; the
		// reply returns through DetailHandler.
		DetailServiceHandler detailServiceHandler = new DetailServiceHandler();
		fixedThreadPool.execute(detailServiceHandler);

		backbutton = (ImageButton) findViewById(R.id.back);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list = (ListView) findViewById(R.id.pf_listview);

		call = (ImageButton) findViewById(R.id.right);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the number shown in the phone TextView, which is empty until the detail
				// response arrives.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone.getText().toString()));
				// Opens the dialer as a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pool from taking new requests; tasks already queued still run.
		fixedThreadPool.shutdown();
	}

	/**
	 * Binds the rows to R.layout.xiadan_listview, scrolls the ScrollView near its top and hides
	 * the loading overlay.
	 */
	private void listadpater(ArrayList<HashMap<String, Object>> listItem) {

		this.listItem = listItem;
		// 创建适配器
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				// ListItem的XML实现
				R.layout.xiadan_listview,
				// 动态数组与ImageItem对应的子项
				new String[] { "Itemname", "unit", "price", "quantity" },
				// 子项对应的TextView ID
				new int[] { R.id.mname, R.id.unit, R.id.price, R.id.quantity });
		// 添加并且显示
		list.setAdapter(listItemAdapter);
		scrollView.smoothScrollTo(0, 20);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Copies the list into a new array of the same size.
	 */
	public String[] trans(ArrayList<String> als) {
		String[] sa = new String[als.size()];
		als.toArray(sa);
		return sa;
	}

	/**
	 * Copies the array into a new list, keeping element order.
	 */
	public ArrayList<String> trans(String[] sa) {
		ArrayList<String> als = new ArrayList<String>(0);
		for (int i = 0; i < sa.length; i++) {
			als.add(sa[i]);
		}
		return als;
	}

	/**
	 * Posts id, group "2" and token, URL-encoded as a form body; on any exception result stays ""
	 * and the message is still sent, so DetailHandler gets a message for each run.
	 */
	class DetailServiceHandler implements Runnable {
		final String group = "2";
		String result = "";

		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=detail";

				String data = "id=" + URLEncoder.encode(id, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 1;
			message.setData(bundle);
			DetailHandler.sendMessage(message);
		}
	}

	/**
	 * Same request body as the detail request, posted to the cancel endpoint; replies go to
	 * qxHandler.
	 */
	class qxServiceHandler implements Runnable {
		final String group = "2";
		String result = "";

		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=cancel";

				String data = "id=" + URLEncoder.encode(id, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 1;
			message.setData(bundle);
			qxHandler.sendMessage(message);
		}
	}

	/**
	 * Success is signalled by obj.token not being the string "null"; the new token goes back to
	 * the caller in the "token" extra with result code 2.
	 */
	private Handler qxHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject j = obj.getJSONObject("obj");
				String t = j.getString("token").toString();
				if (!t.equals("null")) {
					Toast.makeText(DdxqActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putString("token", t);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					DdxqActivity.this.setResult(2, intent);
					// finish only schedules the close, so the dismiss on the next line still runs
					// and restores the window alpha.
					finish();
					popuWindow1.dismiss();
				} else {
					Toast.makeText(DdxqActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
					popuWindow1.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Confirms or ships depending on type, read when the task runs on the pool thread.
	 */
	class qrddServiceHandler implements Runnable {
		final String group = "2";
		String result = "";

		@Override
		public void run() {
			try {
				// Type "2" posts to the receive endpoint; any other type, in practice "3", the
				// only other status that shows button2, posts to deliver.
				if (type.equals("2")) {
					baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=receive";
				} else {
					baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_order&a=deliver";
				}

				String data = "id=" + URLEncoder.encode(id, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 1;
			message.setData(bundle);
			qrddHandler.sendMessage(message);
		}
	}

	private Handler qrddHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject obj = new JSONObject(result);
				JSONObject j = obj.getJSONObject("obj");
				String t = j.getString("token").toString();
				// A non-"null" token with type "2" is a confirmed order, result code 3; with type
				// "3" it is a shipment, result code 4.
				if (!t.equals("null") && type.equals("2")) {
					Toast.makeText(DdxqActivity.this, "确认订单成功", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putString("token", t);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					DdxqActivity.this.setResult(3, intent);
					finish();
					popuWindow2.dismiss();
				} else if (!t.equals("null") && type.equals("3")) {
					Toast.makeText(DdxqActivity.this, "确认发货成功", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putString("token", t);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					DdxqActivity.this.setResult(4, intent);
					finish();
					popuWindow2.dismiss();
				} else {
					// A "null" token with type "2" reports a failed confirm; every other remaining
					// case reports a failed shipment.
					if (t.equals("null") && type.equals("2")) {
						Toast.makeText(DdxqActivity.this, "确认订单失败", Toast.LENGTH_SHORT).show();
						popuWindow2.dismiss();
					} else {
						Toast.makeText(DdxqActivity.this, "确认发货失败", Toast.LENGTH_SHORT).show();
						popuWindow2.dismiss();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Takes seconds since the epoch, multiplies by 1000 for milliseconds and formats in the
	 * device's default time zone; "1" gives 1000 ms. A non-numeric string throws
	 * NumberFormatException.
	 */
	public String TimeStamp2Date(String timestampString) {

		Long timestamp = Long.parseLong(timestampString) * 1000;

		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timestamp));
	}

	/**
	 * Builds the cancel popup once and reuses it; the click listeners are set again on each show.
	 */
	private void initPopuWindow1(View v) {
		// 加载popyview的布局
		if (popuWindow1 == null) {
			contentView1 = LayoutInflater.from(DdxqActivity.this).inflate(R.layout.popuwindow1, null);
			popuWindow1 = new PopupWindow(contentView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		TextView queren = (TextView) contentView1.findViewById(R.id.queren);

		queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap on the confirm text submits a new cancel request to the pool.
				qxServiceHandler qxHandler = new qxServiceHandler();
				fixedThreadPool.execute(qxHandler);
			}
		});
		TextView quxiao = (TextView) contentView1.findViewById(R.id.quxiao);

		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuWindow1.dismiss();
			}
		});

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow1.setBackgroundDrawable(cd);

		// 设置Popupwindow暗效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 40% while the popup is up; the dismiss listener restores
		// full opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(false);
		// 设置默认获取焦点
		popuWindow1.setFocusable(true);
		// 以某个控件的x和y的偏移量位置开始显示窗口
		popuWindow1.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
		// 如果窗口存在，则更新
		popuWindow1.update();
		// 设置Popuwindow关闭监听
		popuWindow1.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Reuses the popuwindow1 layout; only the question text in zhang differs.
	 */
	private void initPopuWindow2(View v) {
		// 加载popyview的布局
		if (popuWindow2 == null) {
			contentView2 = LayoutInflater.from(DdxqActivity.this).inflate(R.layout.popuwindow1, null);
			popuWindow2 = new PopupWindow(contentView2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		TextView queren = (TextView) contentView2.findViewById(R.id.queren);
		TextView zhang = (TextView) contentView2.findViewById(R.id.zhang);
		// The question is chosen from type on each show: confirm order for "2", ship for any other
		// value.
		if (type.equals("2")) {
			zhang.setText("确认订单么?");
		} else {
			zhang.setText("确认发货么?");
		}

		queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap submits a new confirm or ship request; the endpoint is chosen from type
				// when the task runs.
				qrddServiceHandler qrddHandler = new qrddServiceHandler();
				fixedThreadPool.execute(qrddHandler);
			}
		});
		TextView quxiao = (TextView) contentView2.findViewById(R.id.quxiao);

		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuWindow2.dismiss();
			}
		});

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow2.setBackgroundDrawable(cd);

		// 设置Popupwindow暗效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Same 40% dimming as the cancel popup, undone by the dismiss listener.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow2.setOutsideTouchable(false);
		// 设置默认获取焦点
		popuWindow2.setFocusable(true);
		// 以某个控件的x和y的偏移量位置开始显示窗口
		popuWindow2.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
		// 如果窗口存在，则更新
		popuWindow2.update();
		// 设置Popuwindow关闭监听
		popuWindow2.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Builds the QR popup once and reuses it, but draws the QR image again on every show.
	 */
	private void qrcodepopwindow(View v) {
		if (popuWindow3 == null) {
			contentView3 = LayoutInflater.from(DdxqActivity.this).inflate(R.layout.qrcode_popwindow, null);
			popuWindow3 = new PopupWindow(contentView3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		ImageView qr = (ImageView) contentView3.findViewById(R.id.qrcode);
		Create2QR(qr);

		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow3.setBackgroundDrawable(cd);

		// 设置Popupwindow暗效果
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window while the QR popup is shown; the dismiss listener restores it.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow3.setOutsideTouchable(false);
		// 设置默认获取焦点
		popuWindow3.setFocusable(true);
		// 以某个控件的x和y的偏移量位置开始显示窗口
		popuWindow3.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
		// 如果窗口存在，则更新
		popuWindow3.update();
		// 设置Popuwindow关闭监听
		popuWindow3.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Encodes the order id followed by "confirmGood" at size 200; a null bitmap leaves the
	 * ImageView unchanged, and a WriterException is only printed.
	 */
	public void Create2QR(ImageView qr) {
		String content = id + "confirmGood";

		try {
			// 根据输入的文本生成对应的二维码并且显示出来
			Bitmap mBitmap = BitmapUtil.createQRCode(content, 200);
			if (mBitmap != null) {
				qr.setImageBitmap(mBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
