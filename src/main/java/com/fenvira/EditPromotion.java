/*
 * Lets the user edit an existing promotion, either store-wide (type "1") or per-brand (any other
 * type), starting from a JSON string passed in the launching Intent. onCreate starts a background
 * brand-list request, binds the views, then fills the discount, gift and date fields from that
 * JSON. The confirm button checks the dates and amounts and converts them to the units the server
 * expects. It then queues either a store edit task or a brand edit task on the shared thread pool.
 * Each Runnable sends its raw reply in a Message to a matching HttpHandler, whose changeUI parses
 * it; each changeUI replaces the token field with the reply's token, so later requests send the
 * newest one.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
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
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePickerView.Type;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPromotion extends Activity {

	private OptionsPickerView pvOptions;	
	private LinearLayout backlayout,add,brandLay;
	private ImageButton btn_back;
	private TextView title,promotion,begints,endts;
	private TextView btn_ok;
	private AnimCheckBox isdiscount,isdonate;
	private EditText discount,quota,donate;
	private TimePickerView beginTime,endTime;
	private PopupWindow popupWindow;
	/**
	 * Shared by all three request Runnables and shut down in onDestroy.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	/**
	 * id, type and token come from Intent extras. status comes from the prefill JSON and is sent
	 * back unchanged by both edit requests; if prefill stops before reaching it, the empty string
	 * is sent.
	 */
	private String id,type,token,status="";
	private JSONObject dataJson;
	/**
	 * brandid and brand are filled in step by GetBrandHandler, so index i refers to the same brand
	 * in both lists; brand is the row list handed to the options picker.
	 */
	private List<String> brandid = new ArrayList<String>();
	private ArrayList<String> brand = new ArrayList<String>();
	private List<String> tmp = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_promotion);
		PushAgent.getInstance(this).onAppStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		id = this.getIntent().getStringExtra("id");
		type = this.getIntent().getStringExtra("type");
		token = this.getIntent().getStringExtra("token");
		pvOptions = new OptionsPickerView(EditPromotion.this);
		// The brand request is queued before the views are bound; its reply later reads the
		// promotion text to choose the preselected row.
		GetBrandServiceHandler getBrandServiceHandler = new GetBrandServiceHandler();
		fixedThreadPool.execute(getBrandServiceHandler);
		init();
		initView();
		// Prefill keys are read in order, so a JSONException on a missing key stops prefill there
		// and leaves the later fields at their defaults.
		String objs = this.getIntent().getStringExtra("obj");
		try {
			dataJson = new JSONObject(objs);
			// Both branches fill the same fields; the brand branch also hides the add button and
			// shows the saved brand name.
			if(type.equals("1")){
				// The server stores the discount as a fraction. 1.0, zero or negative means no
				// discount, so the checkbox stays unchecked. Otherwise the value is shown as a
				// percentage, for example 0.85 becomes 85.0.
				double dis = Double.parseDouble(dataJson.getString("discount"));
				if(dis>0&&dis!=1.0){
					dis=dis*100;
					BigDecimal b = new BigDecimal(dis);
					// Rounding to one decimal removes floating-point noise from the multiply, for
					// example 0.57*100 gives 56.99999999999999, which shows as 57.0.
					dis = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					isdiscount.setChecked(true);
					discount.setText(String.valueOf(dis));
				}
				// "-1" means no spend-and-gift offer. Any other value checks the gift box and
				// fills the threshold and gift fields.
				String quota_str = dataJson.getString("quota");
				if(!quota_str.equals("-1")){					
					isdonate.setChecked(true);
					quota.setText(quota_str);
					donate.setText(dataJson.getString("donate"));
				}
				// begints and endts are seconds, not milliseconds, hence the *1000. The pickers
				// are also set so they open on the saved dates.
				String begints_str = formatData("yyyy-MM-dd", Long.parseLong(dataJson.getString("begints")));
				String endts_str = formatData("yyyy-MM-dd", Long.parseLong(dataJson.getString("endts")));
				long b = Long.parseLong(dataJson.getString("begints"));
				long e = Long.parseLong(dataJson.getString("endts"));
				beginTime.setTime(new Date(b*1000));
				endTime.setTime(new Date(e*1000));
				begints.setText(begints_str);
				endts.setText(endts_str);
				status = dataJson.getString("status");
			}else{
				add.setVisibility(View.GONE);
				promotion.setText(dataJson.getString("brand"));
				promotion.setVisibility(View.VISIBLE);
				double dis = Double.parseDouble(dataJson.getString("discount"));
				if(dis>0&&dis!=1.0){
					dis=dis*100;
					BigDecimal b = new BigDecimal(dis);
					dis = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					isdiscount.setChecked(true);
					discount.setText(String.valueOf(dis));
				}
				String quota_str = dataJson.getString("quota");
				if(!quota_str.equals("-1")){					
					isdonate.setChecked(true);
					quota.setText(quota_str);
					donate.setText(dataJson.getString("donate"));
				}
				String begints_str = formatData("yyyy-MM-dd", Long.parseLong(dataJson.getString("begints")));
				String endts_str = formatData("yyyy-MM-dd", Long.parseLong(dataJson.getString("endts")));
				long b = Long.parseLong(dataJson.getString("begints"));
				long e = Long.parseLong(dataJson.getString("endts"));
				beginTime.setTime(new Date(b*1000));
				endTime.setTime(new Date(e*1000));
				begints.setText(begints_str);
				endts.setText(endts_str);
				status = dataJson.getString("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown refuses new tasks but lets running or queued requests finish.
		fixedThreadPool.shutdown();
	}
	/**
	 * Must run before initView and the prefill in onCreate, because both use the fields bound
	 * here.
	 */
	private void init(){
		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.cuxiaotitle);
		btn_ok = (TextView) findViewById(R.id.rightbtn);
		brandLay = (LinearLayout) findViewById(R.id.brandLay);
		add = (LinearLayout) findViewById(R.id.btn_add);
		promotion = (TextView) findViewById(R.id.promotion);
		isdiscount = (AnimCheckBox) findViewById(R.id.isdiscount);
		discount = (EditText) findViewById(R.id.discount);
		isdonate = (AnimCheckBox) findViewById(R.id.isdonate);
		quota = (EditText) findViewById(R.id.quota);
		donate = (EditText) findViewById(R.id.donate);
		begints = (TextView) findViewById(R.id.begints);
		endts = (TextView) findViewById(R.id.endts);
		
		// A date chosen here is written to begints as yyyy-MM-dd text. At submit that text is the
		// only source of the dates.
		beginTime = new TimePickerView(this, Type.YEAR_MONTH_DAY);
		beginTime.setCyclic(false);
		beginTime.setCancelable(true);
		//时间选择后回调
		beginTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");   
				begints.setText(sdf.format(date));
			}
		});
		endTime = new TimePickerView(this, Type.YEAR_MONTH_DAY);
		endTime.setCyclic(false);
		endTime.setCancelable(true);
		//时间选择后回调
		endTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");   
				endts.setText(sdf.format(date));
			}
		});
	}
	/**
	 * Sets the title by type and wires the back, confirm and date-field clicks.
	 */
	private void initView(){
		if(type.equals("1")){
			title.setText("全店促销");
			brandLay.setVisibility(View.GONE);
		}else{
			title.setText("品牌促销");
		}
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order: dates, discount, gift fields, gift amount, at least
				// one promotion type. Each failure shows a toast and sends nothing.
				String begintime = begints.getText().toString();
				String endtime = endts.getText().toString();
				//时间字符串转时间戳
				String begin = getTime(begintime);
				String end = getTime(endtime);
				if(begin==null||end==null){
					Toast.makeText(EditPromotion.this, "促销时间错误", Toast.LENGTH_SHORT).show();
					return;
				}
				int b = Integer.parseInt(begin);
				int e = Integer.parseInt(end);
				// The end must be strictly later than the begin; the same day gives 0 and is
				// rejected.
				if(e-b<=0){
					Toast.makeText(EditPromotion.this, "促销时间错误", Toast.LENGTH_SHORT).show();
				}else{
					// 1.0 is what gets sent when the discount box is unchecked, the same value
					// prefill treats as no discount.
					double discount_rate = 1.0;
					if(isdiscount.isChecked()){
						String d_str = discount.getText().toString();
						if("".equals(d_str)){
							Toast.makeText(EditPromotion.this, "折扣率不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						discount_rate = Double.parseDouble(discount.getText().toString());
						// The range is open, so 0 and 100 are rejected.
						if(0<discount_rate&&discount_rate<100){							
						}else{
							Toast.makeText(EditPromotion.this, "折扣率为0到100之间", Toast.LENGTH_SHORT).show();
							return;
						}
						// Converts the percentage back to the server's fraction, for example 85
						// becomes 0.85, rounded to two decimals.
						discount_rate=discount_rate/100;
						BigDecimal bd = new BigDecimal(discount_rate);
						discount_rate = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					}
					// With the gift box unchecked, the sentinel "-1" and an empty gift are sent.
					String quota_str = "-1";
					String donate_str = "";
					if(isdonate.isChecked()){
						quota_str = quota.getText().toString();
						donate_str = donate.getText().toString();
						if("".equals(quota_str)||"".equals(donate_str)){
							Toast.makeText(EditPromotion.this, "满赠信息不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The unchecked default -1 passes. A checked threshold must be positive, so 0
					// is rejected.
					int q = Integer.parseInt(quota_str);
					if(q>0||q==-1){
					}else{
						Toast.makeText(EditPromotion.this, "满赠金额必须大于0", Toast.LENGTH_SHORT).show();
						return;
					}
					if(isdiscount.isChecked()||isdonate.isChecked()){
						// The same type test as initView picks the store or brand endpoint.
						if(type.equals("1")){
							EditStorePromotionServiceHandler editStorePromotionServiceHandler = new EditStorePromotionServiceHandler(begin,end,discount_rate,quota_str,donate_str);
							fixedThreadPool.execute(editStorePromotionServiceHandler);
						}else{
							EditBrandPromotionServiceHandler editBrandPromotionServiceHandler = new EditBrandPromotionServiceHandler(begin,end,discount_rate,quota_str,donate_str);
							fixedThreadPool.execute(editBrandPromotionServiceHandler);
						}
					}else{
						Toast.makeText(EditPromotion.this, "至少选择一种促销", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
			}
		});
		
		begints.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beginTime.show();
			}
		});
		endts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				endTime.show();
			}
		});
	}
	private void showdatepicker(final TextView ts){
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.datepicker_popwindow, null);
	    popupWindow=new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);  
	    popupWindow.setFocusable(true);
	    popupWindow.setTouchable(true);
	    ColorDrawable dw = new ColorDrawable(0xb0000000);  
	    popupWindow.setBackgroundDrawable(dw);  
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setAnimationStyle(R.style.popuStyle);
	    popupWindow.showAtLocation(EditPromotion.this.getWindow().getDecorView(),Gravity.CENTER, 0, 0);
	    DatePicker picker = (DatePicker) view.findViewById(R.id.main_dp);
	    String date = ts.getText().toString();
	    String[] arr = date.split("\\-");
	    int year = Integer.parseInt(arr[0]);
	    int month = Integer.parseInt(arr[1]);
	    DPCManager.getInstance().setDecorBG(tmp);
	    picker.setDate(year, month);
	    picker.setDPDecor(new DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
                paint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0F, paint);
            }
        });
	    picker.setMode(DPMode.SINGLE);
	    picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
            	ts.setText(date);
            	tmp.add(date);
                popupWindow.dismiss();
            }
        });
	    view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int height = view.findViewById(R.id.main_dp).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                    	popupWindow.dismiss();  
                    }  
                }
				return true;
			}
		});
	}
	/**
	 * Returns "" for timestamp 0. Otherwise it treats the value as seconds and formats it in the
	 * device's default time zone.
	 */
	public String formatData(String dataFormat, long timeStamp) {  
	    String result = "";  
	    if(timeStamp==0){
	    	return result;
	    }else{
	    	SimpleDateFormat format = new SimpleDateFormat(dataFormat);  
	    	result = format.format(new Date(timeStamp*1000));  
	    	return result;
	    }
	    
	}  
	/**
	 * Parses the text as local midnight and keeps the first 10 digits of the epoch milliseconds,
	 * giving seconds: 1500000000000 becomes "1500000000". This holds only while the millisecond
	 * value has 13 digits.
	 */
	public String getTime(String time) {  
	    String re_time = null;  
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
	    Date d;  
	    try {  
	        d = sdf.parse(time);  
	        long l = d.getTime();  
	        String str = String.valueOf(l);  
	        re_time = str.substring(0, 10);  
	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }  
	    return re_time;  
	}  
	public  static  Date strToDate(String strDate)  {     
		SimpleDateFormat  formatter   =   new  SimpleDateFormat("yyyy-MM-dd");     
	      ParsePosition pos   =   new  ParsePosition( 0 );     
	      return  formatter.parse(strDate, pos);     
  } 
	/**
	 * Posts group and token to the brand list endpoint. If the request throws, result stays "" and
	 * is still sent, so the handler always receives a message.
	 */
	class GetBrandServiceHandler implements Runnable {
		final String group = "2";
		String result = "";
		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=brand";
				String data = "group=" +  URLEncoder.encode(group,"UTF-8")+ "&token="+ URLEncoder.encode(token,"UTF-8");		
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			GetBrandHandler.sendMessage(message);
		}
	}
	/**
	 * Parses the brand list, loads the options picker, and preselects the row whose name matches
	 * the brand shown in promotion.
	 */
	private Handler GetBrandHandler =  new HttpHandler(EditPromotion.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject responseJson = new JSONObject(result);
	    		JSONObject obj = responseJson.getJSONObject("obj");
	    		// The reply carries a new token, which replaces the field for every later request.
	    		token = obj.getString("token");
	    		JSONArray list = obj.getJSONArray("brands");
	    		String pr=promotion.getText().toString();
	    		int now = 1;
	    		for(int i=0;i<list.length();i++){
	    			JSONObject jsonObject = (JSONObject) list.opt(i);
	    			brandid.add(jsonObject.getString("id"));
	    			brand.add(jsonObject.getString("brand"));
	    			// Rows are matched by brand name; if names repeat, the last match wins.
	    			if(pr.equals(jsonObject.getString("brand"))){
	    				now = i;
	    			}
	    		}
				pvOptions.setPicker(brand);
				pvOptions.setTitle("选择品牌");
				pvOptions.setCyclic(false);
				pvOptions.setSelectOptions(now);
				// Picking a row writes that brand's name into promotion.
				pvOptions.setOnoptionsSelectListener(new OnOptionsSelectListener() {
					
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						//返回的分别是选择的位置
						String tx = brand.get(options1);						
						promotion.setText(tx);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Holds one store-wide edit request's values, captured at submit so later edits to the form do
	 * not change the request.
	 */
	class EditStorePromotionServiceHandler implements Runnable {		
		String begints="",endts="";
		double discount = 0;
		String quota = "";
		String donate = "";
		final String group = "2";
		String result = "";
		public EditStorePromotionServiceHandler(String b,String e,double dc,String q,String d) {
			begints = b;endts=e;discount=dc;quota=q;donate=d;
		}
	
		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_StorePromotion&a=edit";
				// A form-encoded body. discount is appended as Java's double text, for example
				// 0.85 or 1.0. id, status and token are read from the activity when the task runs.
				String data = "id=" + URLEncoder.encode(id,"UTF-8") + "&begints="+ URLEncoder.encode(begints,"UTF-8") +"&endts="+ URLEncoder.encode(endts,"UTF-8")+
						"&discount="+ discount+"&quota="+ URLEncoder.encode(quota,"UTF-8")+"&donate="+ URLEncoder.encode(donate,"UTF-8")+"&status="+URLEncoder.encode(status,"UTF-8")+
						"&group=" +  URLEncoder.encode(group,"UTF-8")+ "&token="+ URLEncoder.encode(token,"UTF-8");		
				result = PostHttp.RequstPostHttp(baseURL, data);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			EditStorePromotionHandler.sendMessage(message);
		}
	}
	/**
	 * The local status shadows the activity field; it is the server's result flag. "true" shows
	 * the success toast and closes the screen, and any other value shows the failure toast and
	 * keeps the form open. An empty or invalid reply throws and is caught, so nothing is shown.
	 */
	private Handler EditStorePromotionHandler =  new HttpHandler(EditPromotion.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject responseJson = new JSONObject(result);
	    		JSONObject obj = responseJson.getJSONObject("obj");
	    		token = obj.getString("token");
	    		String status = obj.getString("status");
	    		if(status.equals("true")){
	    			Toast.makeText(EditPromotion.this, "修改成功", Toast.LENGTH_SHORT).show();
	    			finish();
	    		}else{
	    			Toast.makeText(EditPromotion.this, "修改失败", Toast.LENGTH_SHORT).show();
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Matches EditStorePromotionServiceHandler except for the brand endpoint and the handler that
	 * receives the reply.
	 */
	class EditBrandPromotionServiceHandler implements Runnable {		
		String begints="",endts="";
		double discount = 0;
		String quota = "";
		String donate = "";
		final String group = "2";
		String result = "";
		public EditBrandPromotionServiceHandler(String b,String e,double dc,String q,String d) {
			begints = b;endts=e;discount=dc;quota=q;donate=d;
		}
	
		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_BrandPromotion&a=edit";
				// Builds the same body as the store edit request.
				String data = "id=" + URLEncoder.encode(id,"UTF-8") + "&begints="+ URLEncoder.encode(begints,"UTF-8") +"&endts="+ URLEncoder.encode(endts,"UTF-8")+
						"&discount="+ discount+"&quota="+ URLEncoder.encode(quota,"UTF-8")+"&donate="+ URLEncoder.encode(donate,"UTF-8")+"&status="+URLEncoder.encode(status,"UTF-8")+
						"&group=" +  URLEncoder.encode(group,"UTF-8")+ "&token="+ URLEncoder.encode(token,"UTF-8");		
				result = PostHttp.RequstPostHttp(baseURL, data);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			EditBrandPromotionHandler.sendMessage(message);
		}
	}
	/**
	 * Handles the reply the same way as EditStorePromotionHandler: success closes the screen and
	 * failure leaves the form open.
	 */
	private Handler EditBrandPromotionHandler =  new HttpHandler(EditPromotion.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject responseJson = new JSONObject(result);
	    		JSONObject obj = responseJson.getJSONObject("obj");
	    		token = obj.getString("token");
	    		String status = obj.getString("status");
	    		if(status.equals("true")){
	    			Toast.makeText(EditPromotion.this, "修改成功", Toast.LENGTH_SHORT).show();
	    			finish();
	    		}else{
	    			Toast.makeText(EditPromotion.this, "修改失败", Toast.LENGTH_SHORT).show();
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
