/*
 * Lets the user create a store-wide or brand promotion. Creation starts a background brand-list
 * fetch. The user picks a brand and begin and end days, and confirm checks the discount and
 * quota/donate fields before posting the promotion from a pool thread. Each Runnable sends its raw
 * response as a Message to a matching HttpHandler, whose changeUI updates the UI and replaces the
 * shared token with the one the server returned, so later requests carry the newest token. The
 * intent extra type selects the mode: "1" means store-wide and hides the brand row.
 */
package com.fenvira;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPromotion extends Activity{
	/**
	 * Runs the brand fetch and both add requests off the main thread; onDestroy shuts it down.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	private ImageButton btn_back;
	private LinearLayout backlayout;
	private TextView title;
	private TextView btn_ok;
	private LinearLayout brandLay;
	private LinearLayout add;
	private TextView promotion;
	private AnimCheckBox isdiscount;
	private AnimCheckBox isdonate;
	private EditText discount;
	private EditText quota;
	private EditText donate;
	private PopupWindow popupWindow;
	
	private TextView begints;
	private TextView endts;
	/**
	 * Intent extra where "1" selects store-wide mode and any other value brand mode; it is read
	 * with equals, so it must be present.
	 */
	private String type;
	
	private OptionsPickerView pvOptions;
	private TimePickerView beginTime;
	private TimePickerView endTime;
	/**
	 * Sent with every request and replaced by each reply's obj.token, so requests run one after
	 * another carry the newest value.
	 */
	private String token;
	/**
	 * Filled in step with brand from the same brands array, so an index chosen in pvOptions maps a
	 * name to its id.
	 */
	private ArrayList<String> brandid=new ArrayList<String>();
	/**
	 * Id of the chosen brand; empty means none is picked yet, which confirm rejects in brand mode.
	 */
	private String _brandid="";
	private ArrayList<String> brand=new ArrayList<String>();
	/**
	 * Dates picked in showdatepicker, handed to DPCManager as decor dates so the calendar marks
	 * them.
	 */
	private List<String> tmp = new ArrayList<String>();
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_add_promotion);
		    PushAgent.getInstance(this).onAppStart();    
		    type=getIntent().getStringExtra("type");
		    token=getIntent().getStringExtra("token");
		    pvOptions = new OptionsPickerView(this);
		    // The brand request is queued before init runs; its reply goes through
		    // GetBrandHandler, which configures the pvOptions created just above.
		    GetBrandServiceHandler getBrandServiceHandler = new GetBrandServiceHandler();
	    	this.fixedThreadPool.execute(getBrandServiceHandler);
		    // init must come before initView, which attaches listeners to the views and pickers
		    // that init looks up.
		    init();
		    initView();
	 }
	 @Override
	 protected void onDestroy() {
		    super.onDestroy();
		    fixedThreadPool.shutdown();
	 }
	 private void init(){
		 	btn_back=(ImageButton)findViewById(R.id.back);
	    	backlayout=(LinearLayout)findViewById(R.id.backlayout);
	    	backlayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}   	
	    	 });
	    	title=(TextView)findViewById(R.id.cuxiaotitle);
	    	btn_ok=(TextView)findViewById(R.id.rightbtn);
	    	brandLay=(LinearLayout)findViewById(R.id.brandLay);
	    	add=(LinearLayout)findViewById(R.id.btn_add);
	    	promotion=(TextView)findViewById(R.id.promotion);
	    	isdiscount=(AnimCheckBox)findViewById(R.id.isdiscount);
	    	isdiscount.setChecked(false);
	    	discount=(EditText)findViewById(R.id.discount);
	    	isdonate=(AnimCheckBox)findViewById(R.id.isdonate);
	    	isdonate.setChecked(false);
	    	quota=(EditText)findViewById(R.id.quota);
	    	donate=(EditText)findViewById(R.id.donate);
	    	begints=(TextView)findViewById(R.id.begints);
	    	endts=(TextView)findViewById(R.id.endts);
	    	// Day-only picker whose callback writes yyyy-MM-dd text, the format getTime parses
	    	// back on confirm.
	    	beginTime=new TimePickerView(this,TimePickerView.Type.YEAR_MONTH_DAY);
	    	beginTime.setTime(new Date());
	    	beginTime.setCyclic(false);
	    	beginTime.setCancelable(true);
	    	//时间选择后回调
	    	beginTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					begints.setText(formatter.format(date));
				}
			});
	    	
	    	endTime=new TimePickerView(this,TimePickerView.Type.YEAR_MONTH_DAY);
	    	endTime.setTime(new Date());
	    	endTime.setCyclic(false);
	    	endTime.setCancelable(true);
	    	//时间选择后回调
	    	endTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					endts.setText(formatter.format(date));
				}
			});
	 }
	 private void initView(){
		 if(type.equals("1")){
			 title.setText("全店促销");
			 brandLay.setVisibility(View.GONE);
		 }else{
			 title.setText("品牌促销");
		 }
		 btn_back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}   	
	    });
		 btn_ok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Both labels hold yyyy-MM-dd text; getTime turns each into epoch seconds as a
					// string, which is sent to the server unchanged.
					String begintime=begints.getText().toString();
					String endtime=endts.getText().toString();
					String begin=getTime(begintime);
					String end=getTime(endtime);
					int b=Integer.parseInt(begin);
					int e=Integer.parseInt(end);
					// The end must be strictly later than the begin; the same day twice gives 0
					// and is rejected.
					if(e-b<=0){
						Toast.makeText(AddPromotion.this, "促销时间错误", Toast.LENGTH_SHORT).show();
					}else{
						// 1.0 stands for no discount when the discount box is unchecked.
						double _discount=1.0;
						if(isdiscount.isChecked()){
							String str=discount.getText().toString();
							if("".equals(str)){
								Toast.makeText(AddPromotion.this, "折扣率不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
							_discount=Double.parseDouble(discount.getText().toString());
							// The rate is entered as a percentage, so 85 becomes 0.85; 0, 100 and
							// anything outside that range are rejected.
							if(( (0<_discount) && ( _discount<100))){
								_discount=_discount/100;
							}
							else{
								Toast.makeText(AddPromotion.this, "折扣率为0到100之间", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						// -1 marks no gift offer and passes the check below, while an entered
						// amount of 0 or less is refused.
						String _quota="-1";
						String _donate="";
						if(isdonate.isChecked()){
							_quota=quota.getText().toString();
							_donate=donate.getText().toString();
							if("".equals(_quota) || "".equals(_donate)){
								Toast.makeText(AddPromotion.this, "满赠信息不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Reached whether or not the gift box is checked, so with it unchecked q
						// is -1.
						int q=Integer.parseInt(_quota);
						if((q<=0)&&(q!=-1)){
							Toast.makeText(AddPromotion.this, "满赠金额必须大于0", Toast.LENGTH_SHORT).show();
						}else{
							// Because of the check order, a bad time, discount or gift amount is
							// reported before the none-selected message.
							if((!isdiscount.isChecked())&&(!isdonate.isChecked())){
								Toast.makeText(AddPromotion.this, "至少选择一种促销", Toast.LENGTH_SHORT).show();
							}else{
								// Store mode posts without a brand id; brand mode first requires
								// one chosen through pvOptions.
								if(type.equals("1")){
									AddStorePromotionServiceHandler addStorePromotionServiceHandler
									=new AddStorePromotionServiceHandler(begin,end,_discount,_quota,_donate);
									fixedThreadPool.execute(addStorePromotionServiceHandler);
								}else{
									if("".equals(_brandid)){
										Toast.makeText(AddPromotion.this, "请选择品牌", Toast.LENGTH_SHORT).show();
									}else{
										AddBrandPromotionServiceHandler addBrandPromotionServiceHandler
										=new AddBrandPromotionServiceHandler(_brandid,begin,end,_discount,_quota,_donate);
										fixedThreadPool.execute(addBrandPromotionServiceHandler);
									}
								}
							}
						}
						
					}
				}   	
	    });
		 // Both the add button and the chosen brand label open the same picker, so the brand can
		 // be changed after it is chosen.
		 add.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					pvOptions.show();
				}
			});
		 promotion.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					pvOptions.show();
				}
			});
		 // Both labels start at today, so confirming unchanged fails the end-after-begin check
		 // until the end day is moved.
		 SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd");
		 Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间 
		 String bt=formatter.format(curDate);
		 begints.setText(bt);
		 begints.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					beginTime.show();
				}
			});
		 endts.setText(bt);
		 endts.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					endTime.show();
				}
			});
	 }
	 /**
	  * Alternative day chooser in a full-screen popup. The dates in tmp are registered as decor
	  * dates before the month is set, and the DPDecor draws each one with a red circle. A picked
	  * date fills ts, is added to tmp and closes the popup.
	  */
	 private void showdatepicker(final  TextView ts){
		
		 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        final View myview = inflater.inflate(R.layout.datepicker_popwindow, null);
	        popupWindow = new PopupWindow(myview,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        popupWindow.setFocusable(true);
	        popupWindow.setTouchable(true);
	        ColorDrawable dw = new ColorDrawable(0xb0000000);
	        popupWindow.setBackgroundDrawable(dw);
	        popupWindow.setOutsideTouchable(true);
	        //设置window出现的动画
	        popupWindow.setAnimationStyle(R.style.popuStyle);
	        popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
	        DatePicker picker = (DatePicker) myview.findViewById(R.id.main_dp);
	        // The shown month is taken in GMT+8; Time.month is zero-based, hence the +1.
	        Time t = new Time("GMT+8"); 
	        t.setToNow(); // 取得系统时间。
	        int year =t.year;
	        int month = t.month + 1;
	        DPCManager.getInstance().setDecorBG(tmp);//标记日期
	        picker.setDate(year, month);
	        /**设置Decor回调*/
	        picker.setDPDecor(new DPDecor() {
	          @Override
	          public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
	            paint.setColor(Color.RED);
	            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0F, paint);
	          }
	        });
	        picker.setMode(DPMode.SINGLE);//或者MULTIPLE
	        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
	          @Override
	          public void onDatePicked(String date) {
	        	 ts.setText(date);
	        	 tmp.add(date);
	        	 popupWindow.dismiss();
	          }
	        });
	        // A touch released above the calendar's top edge dismisses the popup; returning true
	        // consumes every touch on the backdrop.
	        myview.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int height =myview.findViewById(R.id.main_dp).getTop();
						int y=(int) event.getY();
						if(event.getAction()==MotionEvent.ACTION_UP){
							if(y < height){
								popupWindow.dismiss();
							}
						}
						return true;
					}
				});
	 }
	 /**
	  * Turns a timestamp in seconds into text by scaling to milliseconds; 0 yields an empty string
	  * rather than the epoch.
	  */
	 public String formatData(String dataFormat, long timeStamp) {
  		String dateStr = "";
  		if (timeStamp == 0) {
  			dateStr = "";
  		} else {
  			SimpleDateFormat format = new SimpleDateFormat(dataFormat);
  			dateStr = format.format(new Date(timeStamp * 1000L));
  		}
  		return dateStr;
  	}
	/**
	 * Parses yyyy-MM-dd in the default time zone and keeps the first ten digits of the millisecond
	 * value, which for a 13-digit value are the whole seconds, e.g. 1234567890123 gives
	 * 1234567890. A parse failure is logged and null is returned.
	 */
	public String getTime(String time){
		    String re_time = null;
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    //可以方便地修改日期格式
		    try {
		     Date d=sdf.parse(time);
		     long l=d.getTime();
		     re_time=String.valueOf(l).substring(0, 10);
		    } catch(ParseException e) {
		       e.printStackTrace();
		    }
		    return re_time;
	
    }
	/**
	 * Runs on the main thread after GetBrandServiceHandler posts, with result being the inherited
	 * response text. Reads obj.token and obj.brands, fills the parallel lists and preselects the
	 * entry whose name equals the label text, else index 0.
	 */
	private Handler GetBrandHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject obj=json.getJSONObject("obj");
				token=obj.getString("token");
				JSONArray list =obj.getJSONArray("brands");
					JSONObject jsonObject =null;
					String pr=promotion.getText().toString();
					int now=0; 
					for (int i = 0; i < list.length(); i++) {
							jsonObject = (JSONObject) list.opt(i);
							brandid.add(jsonObject.getString("id"));
							brand.add(jsonObject.getString("brand"));
							if(pr.equals(jsonObject.getString("brand"))){
								now=i;
							}
					}
					pvOptions.setPicker(brand); 
					pvOptions.setTitle("选择品牌");
					pvOptions.setCyclic(false);
					pvOptions.setSelectOptions(now);
					// Choosing an index stores the matching id and shows the name in place of the
					// add button.
					pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2,int options3) {
							_brandid=brandid.get(options1);
							String tx=brand.get(options1);
							promotion.setText(tx);
							add.setVisibility(View.GONE);
							promotion.setVisibility(View.VISIBLE);
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Posts the group and current token to the brand endpoint; the outer token is read when run
	 * executes, not when the Runnable is built.
	 */
	class GetBrandServiceHandler implements Runnable {
		final String group ="2";
		String baseURL="";
		String data="";
		String result="";
		public GetBrandServiceHandler(){
		}
		public void run() {
			try {
				baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=brand";
				data = "group=" + URLEncoder.encode(group, "UTF-8") +
	            "&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 这里通过Message的方式告诉主线程执行修改UI的操作
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			GetBrandHandler.sendMessage(message);
		}
	}
	/**
	 * Holds the values checked at confirm time; discount is sent as an unencoded decimal, the rest
	 * URL-encoded, with status fixed at 0.
	 */
	class AddStorePromotionServiceHandler implements Runnable {
		String begints="";
		String endts="";
		double discount=0;
		String quota="";
		String donate="";
		String status="0";
		final String group ="2";
		String baseURL="";
		String data="";
		String result="";
		public AddStorePromotionServiceHandler(String b,String e,double dc,String q,String d){
			begints=b;
			endts=e;
			discount=dc;
			quota=q;
			donate=d;
		}
		public void run() {
			try {
				baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion&a=add";
				data = 
			            "begints=" + URLEncoder.encode(begints, "UTF-8") +
			            "&endts=" + URLEncoder.encode(endts, "UTF-8") +
			            "&discount=" + discount +
			            "&quota=" + URLEncoder.encode(quota, "UTF-8") +
			            "&donate=" + URLEncoder.encode(donate, "UTF-8") +
			            "&status=" + URLEncoder.encode(status, "UTF-8") +
			            "&group=" + URLEncoder.encode(group, "UTF-8") +
			            "&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 这里通过Message的方式告诉主线程执行修改UI的操作
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			AddStorePromotionHandler.sendMessage(message);
		}
	}
	/**
	 * When the reply has obj.token, it stores the new token, reports success and closes the
	 * screen; a reply without it is only logged and the screen stays open.
	 */
	private Handler AddStorePromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject obj=json.getJSONObject("obj");
				token=obj.getString("token");
				Toast.makeText(AddPromotion.this, "添加成功",Toast.LENGTH_SHORT).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Works like AddStorePromotionServiceHandler, but sends the chosen brand id as bid to the
	 * brand endpoint.
	 */
	class AddBrandPromotionServiceHandler implements Runnable {
		String brandid="";
		String begints="";
		String endts="";
		double discount=0;
		String quota="";
		String donate="";
		String status="0";
		final String group ="2";
		String baseURL="";
		String data="";
		String result="";
		public AddBrandPromotionServiceHandler(String bid,String b,String e,double dc,String q,String d){
			brandid=bid;
			begints=b;
			endts=e;
			discount=dc;
			quota=q;
			donate=d;
		}
		public void run() {
			try {
				baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_BrandPromotion&a=add";
				data = "bid=" + URLEncoder.encode(brandid, "UTF-8") +
			            "&begints=" + URLEncoder.encode(begints, "UTF-8") +
			            "&endts=" + URLEncoder.encode(endts, "UTF-8") +
			            "&discount=" + discount +
			            "&quota=" + URLEncoder.encode(quota, "UTF-8") +
			            "&donate=" + URLEncoder.encode(donate, "UTF-8") +
			            "&status=" + URLEncoder.encode(status, "UTF-8") +
			            "&group=" + URLEncoder.encode(group, "UTF-8") +
			            "&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 这里通过Message的方式告诉主线程执行修改UI的操作
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			AddBrandPromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Mirrors AddStorePromotionHandler for brand promotions.
	 */
	private Handler AddBrandPromotionHandler = new HttpHandler(this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject obj=json.getJSONObject("obj");
				token=obj.getString("token");
				Toast.makeText(AddPromotion.this, "添加成功",Toast.LENGTH_SHORT).show();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
