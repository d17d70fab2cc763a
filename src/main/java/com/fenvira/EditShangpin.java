/*
 * Lets the user edit one existing merchandise item: its business type, listing status, base-unit
 * price, extra units with ratio and price, and an optional promotion with discount, purchase limit
 * and date range. onCreate reads the item keys and token from the launching intent and binds the
 * views. It then runs two requests at once on a thread pool, one for the item detail and one for
 * the unit list. Each request posts its response to a handler whose changeUI fills the form or the
 * unit picker on the UI thread. The list isuse holds the unit names already shown as extra rows
 * and keeps duplicates out. Confirming the save validates the form, builds a prices array and an
 * optional promotion object, and posts them through a third request whose handler closes the
 * screen on success.
 */
package com.fenvira;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改商品
 * 
 */

public class EditShangpin extends Activity
{
	/**
	 * Tapping this layout opens the same exit confirmation as the back button.
	 */
	private LinearLayout backlayout;
	
	private ImageButton btn_back;
	private ImageButton addmore;
	private ImageButton addbase;

	private TextView btn_ok;
	private TextView mtype;
	private TextView begints;
	private TextView endts;
	private TextView brand;
	private TextView mname;
	private TextView barcode;
	private TextView basespec;
	private TextView spec;

	/**
	 * Price of the base unit; on save it becomes the first prices entry, with ratio 1 and isbase
	 * 1.
	 */
	private EditText baseprice;
	private EditText discount;
	private EditText limitcount;

	private ImageView bigimg;
	private ImageView smallimg;

	/**
	 * Promotion switch; only while it reports opened does the save build and send a promotion
	 * object, and cuxiao_lay is shown or hidden with it.
	 */
	private SwitchView cuxiao;
	private AnimCheckBox isdiscount;
	private AnimCheckBox islimit;
	private RadioGroup businesstype;
	private RadioGroup status;
	/**
	 * rb1, rb2 and rb3 map to business types 2, 3 and 1, in that order; rb4 and rb5 map to status
	 * 1 and 0.
	 */
	private RadioButton rb1,rb2,rb3,rb4,rb5;
	private LinearLayout cuxiao_lay;
	/**
	 * Holds one row per extra unit; each row's view id is set to that unit's numeric id, and the
	 * save reads it back as the row's unitid.
	 */
	private LinearLayout spec_lay;
	private LinearLayout loading;
	private TimePickerView beginTime;
	private TimePickerView endTime;
	private OptionsPickerView unitOptions;
	private View contentView1;
	private View contentView2;
	private View contentView3;
	/**
	 * Date-picker popup from showdatepicker; a new one is built on each call.
	 */
	private PopupWindow popupWindow;
	/**
	 * popuWindow1 to popuWindow3 share one dialog layout; each is built once, reused, and has its
	 * click listeners rebound on every show.
	 */
	private PopupWindow popuWindow1;
	private PopupWindow popuWindow2;
	private PopupWindow popuWindow3;

	/**
	 * Set only by the business-type radio listener; the detail handler checks the server's button,
	 * which fires that listener and sets this value.
	 */
	private int _businessType;
	/**
	 * Starts from the intent's "status" extra and changes through the status radio listener;
	 * parseInt throws if the extra is missing or not numeric.
	 */
	private int  _status;
	private String token;
	/**
	 * mid and _id both come from the same "mid" extra: mid is sent in the detail request and _id
	 * in the update request.
	 */
	private String mid;
	private String _type;
	private String _smallimg;
	private String _baseid;
	/**
	 * Id of the base unit, taken from the first entry of the detail response's price array.
	 */
	private String _unitid;
	private String _id;
    /**
     * Written whenever the switch changes, but the save reads cuxiao.isOpened() instead.
     */
    private boolean cuxiaoOn;

	/**
	 * unitid and unit are parallel lists from the unit response, so the picker index selects an id
	 * and a name at the same position.
	 */
	private ArrayList<String> unitid = new ArrayList<String>();
	private ArrayList<String> unit = new ArrayList<String>();
	/**
	 * Names of the units that have an extra row. The picker rejects a unit already listed here,
	 * and the delete dialog rebuilds the list from the remaining rows.
	 */
	private ArrayList<String> isuse = new ArrayList<String>();

	/**
	 * Runs the three network requests off the UI thread; each request posts its result back
	 * through its own handler.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_shangpin);
		
		PushAgent.getInstance(this).onAppStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.mid = getIntent().getStringExtra("mid");
		this._id = getIntent().getStringExtra("mid");
		this.loading=(LinearLayout)this.findViewById(R.id.loading_lay);
		this._baseid=getIntent().getStringExtra("mbid");
		this.token = getIntent().getStringExtra("token");
		this._smallimg = getIntent().getStringExtra("simg");
		
		// Integer.parseInt throws here if the intent has no "status" extra, before any view is
		// bound.
		this._status=Integer.parseInt(getIntent().getStringExtra("status"));
		this._type = getIntent().getStringExtra("type");
		// init must run before the requests start, because their handlers write into views and
		// into unitOptions.
		this.init();
		MerchandiseDetailServiceHandler merchandiseDetailServiceHandler = new MerchandiseDetailServiceHandler();
		// The detail and unit requests run concurrently, so either response may arrive first; the
		// unit response also replaces token.
		fixedThreadPool.execute(merchandiseDetailServiceHandler);
		GetUnitServiceHandler getUnitServiceHandler = new GetUnitServiceHandler();
		fixedThreadPool.execute(getUnitServiceHandler);
		this.listener();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// shutdown only stops new tasks; requests already running still finish and post to their
		// handlers.
		fixedThreadPool.shutdown();
	}

	private void init()
	{
		this.backlayout=(LinearLayout)this.findViewById(R.id.backlayout);
		this.btn_back = (ImageButton) findViewById(R.id.back);
		this.btn_ok = (TextView) findViewById(R.id.ok);
		this.bigimg = (ImageView) findViewById(R.id.bigimg);
		this.mname = (TextView) findViewById(R.id.mname);
		this.barcode = (TextView) findViewById(R.id.barcode);
		this.spec = (TextView) findViewById(R.id.spec);
		this.brand = (TextView) findViewById(R.id.brand);
		this.basespec = (TextView) findViewById(R.id.basespec);
		this.baseprice = (EditText) findViewById(R.id.baseprice);
		this.addbase = (ImageButton) findViewById(R.id.addbase);
		this.addmore = (ImageButton) findViewById(R.id.addspec);
		this.spec_lay = (LinearLayout) findViewById(R.id.spec_lay);
		this.businesstype = (RadioGroup) findViewById(R.id.businesstype);
		this.rb1=(RadioButton) findViewById(R.id.radioButton1);
		this.rb2=(RadioButton) findViewById(R.id.radioButton2);
		this.rb3=(RadioButton) findViewById(R.id.radioButton3);
		this.smallimg = (ImageView) findViewById(R.id.smallimg);
		this.mtype = (TextView) findViewById(R.id.type);
		this.status = (RadioGroup) findViewById(R.id.isstatus);
		this.rb4=(RadioButton) findViewById(R.id.radioButton4);
		this.rb5=(RadioButton) findViewById(R.id.radioButton5);
		this.cuxiao = (SwitchView) findViewById(R.id.cuxiao);
		this.cuxiao_lay = (LinearLayout) findViewById(R.id.cuxiao_lay);
		this.isdiscount = (AnimCheckBox) findViewById(R.id.isdiscount);
		this.isdiscount.setChecked(false);
		this.discount = (EditText) findViewById(R.id.discount);
		this.islimit = (AnimCheckBox) findViewById(R.id.islimit);
		this.islimit.setChecked(false);
		this.limitcount = (EditText) findViewById(R.id.limitcount);
		this.begints = (TextView) findViewById(R.id.begints);
		this.endts = (TextView) findViewById(R.id.endts);
		// Created empty; its choices are set only when the unit response arrives.
		this.unitOptions = new OptionsPickerView(this);

		// Both date pickers open on today's date until the detail response sets the promotion's
		// own dates.
		beginTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		beginTime.setTime(new Date());
		beginTime.setCyclic(false);
		beginTime.setCancelable(true);
		beginTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener()
		{
			@Override
			public void onTimeSelect(Date date)
			{
				// The yyyy-MM-dd text written here is the format getTime parses back when the form
				// is saved.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				begints.setText(formatter.format(date));
			}
		});

		endTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		endTime.setTime(new Date());
		endTime.setCyclic(false);
		endTime.setCancelable(true);
		endTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener()
		{
			@Override
			public void onTimeSelect(Date date)
			{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				endts.setText(formatter.format(date));
			}
		});
	}

	private void listener()
	{
		this.btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backPopupWindow(v);
			}
		});
		this.backlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				backPopupWindow(view);
			}
	    });
		this.btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				okPopupWindow(v);
			}
		});
		this.addmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// An extra row copies the base unit's text, which the detail response fills in, so
				// adding is refused until that text is present.
				if (basespec.getText().toString().equals(""))
				{
					Toast.makeText(EditShangpin.this, "基本单位缺失", Toast.LENGTH_LONG).show();
				}
				else
				{
			        unitOptions.show();          
				}
			}
		});
		// The same number-to-button mapping appears in reverse in the detail handler's
		// businessType switch; keep the two in step.
		this.businesstype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if(checkedId==rb1.getId())
				{
					_businessType=2;
				}
				else if (checkedId==rb2.getId())
				{
					_businessType=3;
				}
				else if (checkedId==rb3.getId())
				{
					_businessType=1;
				}
			}
		});
		this.status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if(checkedId==rb4.getId())
				{
					_status=1;
				}
				else if(checkedId==rb5.getId())
				{
					_status=0;
				}
			}
		});
		this.cuxiao.setOnStateChangedListener(new SwitchView.OnStateChangedListener(){
			@Override
			public void toggleToOn(View view)
			{
							// Turning on commits the switch and shows the promotion fields in a
							// task posted 10 ms later on the switch's queue, while turning off
							// applies at once.
							cuxiao.postDelayed(new Runnable(){
								@Override
								public void run()
								{
									cuxiao.toggleSwitch(true);
									cuxiaoOn=true;
									cuxiao_lay.setVisibility(View.VISIBLE);
								}
							}, 10);
			}

			@Override
			public void toggleToOff(View view)
			{
							cuxiao.toggleSwitch(false);
							cuxiaoOn=false;
							cuxiao_lay.setVisibility(View.INVISIBLE);
			}
		});
		// Both dates default to today; saving with the promotion on and unchanged dates fails the
		// end-after-begin check.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String bt = formatter.format(curDate);
		this.begints.setText(bt);
		this.endts.setText(bt);
		this.begints.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				beginTime.show();
			}
		});
		this.endts.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				endTime.show();
			}
		});
	}
	
	/**
	 * Asks the user to confirm removing the given extra-unit row; parent is that row, and its
	 * parent (spec_lay) anchors the dialog.
	 */
	private void initPopuWindow1(final View parent)
	{
		if (this.popuWindow1 == null) {
			contentView1 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow1 = new PopupWindow(contentView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView1.findViewById(R.id.queren);
		TextView tishi = (TextView) contentView1.findViewById(R.id.zhang);
		tishi.setText("确定删除该规格吗?");
		queren.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// After the row is removed, isuse is rebuilt from each remaining row's unit text,
				// so the removed unit can be picked again.
				spec_lay.removeView(parent);
				popuWindow1.dismiss();
				isuse.clear();
				for(int i=0;i<spec_lay.getChildCount();i++){
					View view1=spec_lay.getChildAt(i);
					TextView thisunit=(TextView)view1.findViewById(R.id.spec);
					String tx=thisunit.getText().toString();
					isuse.add(tx);     
			   }
				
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
		// A transparent background is set, and the activity window is dimmed to alpha 0.4; the
		// dismiss listener sets alpha back to 1.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow1.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(false);
		popuWindow1.setFocusable(true);
		popuWindow1.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
		popuWindow1.update();
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	/**
	 * Exit confirmation. parent is not used for placement because the dialog centres on the decor
	 * view, so callers may pass a view that is still null.
	 */
	private void backPopupWindow(final View parent)
	{
		if (this.popuWindow2 == null) {
			contentView2 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow2 = new PopupWindow(contentView2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView2.findViewById(R.id.queren);
		TextView tishi = (TextView) contentView2.findViewById(R.id.zhang);
		tishi.setText("确定退出吗?");
		queren.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// finish is called first and the dialog is then dismissed, which runs the listener
				// that restores the window alpha.
				finish();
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
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow2.setOutsideTouchable(false);
		popuWindow2.setFocusable(true);
		popuWindow2.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popuWindow2.update();
		popuWindow2.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	/**
	 * Save confirmation. On confirm, the checks run in order: base price present, at least one
	 * extra row, each row complete, then the promotion fields. The first failure shows a toast,
	 * dismisses the dialog and sends nothing.
	 */
	private void okPopupWindow(final View parent)
	{
		if (this.popuWindow3 == null) {
			contentView3 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow3 = new PopupWindow(contentView3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView3.findViewById(R.id.queren);
		TextView tishi = (TextView) contentView3.findViewById(R.id.zhang);
		tishi.setText("确定修改商品吗?");
		queren.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String _baseprice=baseprice.getText().toString();
				
				if("".equals(_baseprice)){
					Toast.makeText(EditShangpin.this, "基础单价不能为空", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
					}
				else if (spec_lay.getChildCount()<1)
				{
					Toast.makeText(EditShangpin.this, "请至少添加一种规格", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}
					
				else
				{
					// Prices go base entry first, then one entry per row in layout order. Example:
					// base price "12.5" gives {unitid:_unitid, ratio:1, price:12.5, isbase:1}; a
					// row with view id 7, ratio "24" and price "280" gives {unitid:7, ratio:"24",
					// price:280.0, isbase:0}. Ratio stays a string, price becomes a double.
					JSONArray _prices=new JSONArray();	
		    	   try  {
		    	   JSONObject base=new JSONObject();
		    	   base.put("unitid",_unitid);
		    	   base.put("ratio", 1);
		    	   base.put("price", Double.parseDouble(_baseprice));
		    	   base.put("isbase", 1);
		    	   _prices.put(base);
		    	   for(int i=0;i<spec_lay.getChildCount();i++){
		    		    JSONObject obj = new JSONObject();
		    		    View view=spec_lay.getChildAt(i);
		    		    int thisunitid=view.getId();
		    			EditText thisratio=(EditText)view.findViewById(R.id.ratio);
			    	    EditText thisprice=(EditText)view.findViewById(R.id.price);
			    	    TextView view1=(TextView)view.findViewById(R.id.basespec);
			    		TextView view2=(TextView)view.findViewById(R.id.spec);
			    		String ratio=thisratio.getText().toString();
			    		String price=thisprice.getText().toString();
			    		// One row missing its ratio or its price aborts the whole save, even after
			    		// earlier rows were added.
			    		if("".equals(ratio)||"".equals(price))
			    		{
			    			Toast.makeText(EditShangpin.this, "参数缺失", Toast.LENGTH_SHORT).show();
			    			popuWindow3.dismiss();
			    			return;
			    		}
			    		    obj.put("unitid", thisunitid);
			    			obj.put("ratio", ratio);
			    			obj.put("price", Double.parseDouble(price));
			    			obj.put("isbase", 0);
			    			_prices.put(obj);
		    	   }  	   
		    	   } catch (Exception e) {
		   			e.printStackTrace();
		   			Toast.makeText(EditShangpin.this, "参数错误", Toast.LENGTH_SHORT).show();
		   			popuWindow3.dismiss();
		   			return;
		   		}
		    	   
		    	   // When the switch is off, this object is replaced by null, and the update
		    	   // request then leaves out the promotion parameter.
		    	   JSONObject _promotion=new JSONObject();
		    	   try{
		    		   if (cuxiao.isOpened())
		   		    {
		   			   if(isdiscount.isChecked())
		   			   {
		   				  // The discount is typed as a percentage and must lie strictly between 0
		   				  // and 100; for example 85 is sent as 0.85. Exactly 0 or 100 is rejected,
		   				  // and an empty box throws and is caught below.
		   				  double _discount = Double.parseDouble(discount.getText().toString());
		   				  if((0.0<_discount)&&(_discount<100.0))
		   				  {
		   					 _discount=_discount/100.0;
		   					 _promotion.put("discount",_discount);  
		   				  }
		   				  else
		   				  {
		   					Toast.makeText(EditShangpin.this, "折扣率为0到100之间", Toast.LENGTH_SHORT).show();
		   					popuWindow3.dismiss();
		   					return;
		   				  } 
		   			   }
		   			   else
		   			   {
		   				 // The string "1" stands for no discount; the detail handler reads "1" the
		   				 // same way and leaves the discount box unchecked.
		   				 _promotion.put("discount","1"); 
		   			   }
		   			   // A checked limit sends the box's text as a string; an unchecked limit
		   			   // sends the number 0.
		   			   if(islimit.isChecked())
		   			   {
		   				   _promotion.put("limitcount",limitcount.getText().toString());
		   			   }
		   			   else
		   			   {
		   				  _promotion.put("limitcount",0);
		   			   }
		   			   // This check runs after both keys are set, so a promotion with neither
		   			   // option chosen is rejected here.
		   			   if(!isdiscount.isChecked()&&!islimit.isChecked()) 
		   			   {
		   				  Toast.makeText(EditShangpin.this,"请至少选择一种促销方式", Toast.LENGTH_SHORT).show();
		   				  popuWindow3.dismiss();
		   				  return;
		   			   }
		   			  String begintime=begints.getText().toString();
		   			  String endtime=endts.getText().toString();
		   			  // getTime turns each yyyy-MM-dd text into a seconds string; equal dates give
		   			  // equal values, so the end date must be a later day. A date that fails to
		   			  // parse gives null, parseInt throws, and the catch below handles it.
		   			  String begin=getTime(begintime);
		   			  String end=getTime(endtime);
		   			  int b=Integer.parseInt(begin);
		   			  int e=Integer.parseInt(end);
		   			  if(e<=b)
		   			  {
		   				Toast.makeText(EditShangpin.this, "促销时间错误", Toast.LENGTH_SHORT).show();
		   				popuWindow3.dismiss();
		   				return;
		   			  }
		   			_promotion.put("begints", begin);
		   			_promotion.put("endts", end);
		   			// status 1 is sent with every promotion built here.
		   			_promotion.put("status",1); 
		   		}
		   		else
		   		{
		   			_promotion=null;	
		   		}
		    	   }catch(Exception e){
		    		   e.printStackTrace();
		    		   Toast.makeText(EditShangpin.this, "参数错误", Toast.LENGTH_SHORT).show();
		    		   popuWindow3.dismiss();
		    		   return;
		    	   }
		    	   
		    	// The runnable gets copies of the ids and of the current radio selections; the
		    	// dialog closes right away, and the result arrives later through UpdateHandler.
		    	UpdateShangpinServiceHandler USSH=new  UpdateShangpinServiceHandler(_id,_baseid,_businessType,_status,_prices,_promotion);
		    	fixedThreadPool.execute(USSH);
		    	popuWindow3.dismiss(); 
				}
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
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuWindow3.setOutsideTouchable(false);
		popuWindow3.setFocusable(true);
		// Centred on the parent of the tapped view.
		popuWindow3.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
		popuWindow3.update();
		popuWindow3.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}
	/**
	 * Shows a full-screen date picker for the current month and writes the picked date string into
	 * ts, then closes.
	 */
	private void showdatepicker(final TextView ts)
	{
		LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = mLayoutInflater.inflate(R.layout.datepicker_popwindow,null);
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);			
	    popupWindow.setAnimationStyle(R.style.popuStyle);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		DatePicker picker = (DatePicker) view.findViewById(R.id.main_dp);
		// The calendar month comes from a Time set to now in zone GMT+8; Time.month counts from 0,
		// so 1 is added for the picker.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int month = time.month + 1;
		picker.setDate(year, month);
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener()
		{
			@Override
			public void onDatePicked(String date)
			{
				ts.setText(date);
				popupWindow.dismiss();	
			}
		});
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On finger up, a touch above the picker's top edge closes the popup; returning
				// true consumes every touch on the backdrop.
				int height = view.findViewById(R.id.main_dp).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});		
	}
	/**
	 * timeStamp is in seconds and is multiplied by 1000 for Date, so 1500 becomes 1,500,000 ms; 0
	 * returns an empty string instead of a date.
	 */
	public String formatData(String dataFormat, long timeStamp){
		if (timeStamp == 0) {
		return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
		return sdf.format(new Date(timeStamp * 1000));
		}
	 
	/**
	 * Parses yyyy-MM-dd as midnight in the default time zone and keeps the first 10 digits of the
	 * millisecond value. For a 13-digit value this equals whole seconds; for example 1500000000000
	 * becomes "1500000000". It returns null when parsing fails.
	 */
	public String getTime(String time){
		 String re_time = null;
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Date d ;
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
	/**
	 * The two trans overloads copy between a list and an array in the same order; an empty input
	 * gives an empty output.
	 */
	public String[] trans(ArrayList<String> als) { 
		      String[] sa = new String[als.size()]; 
		       als.toArray(sa); 
		       return sa; 
		 } 
	public ArrayList<String> trans(String[] sa) { 
		   ArrayList<String> als = new ArrayList<String>(0); 
		       for(int i = 0; i < sa.length; i++) { 
		         als.add(sa[i]); 
		       } 
		       return als; 
		  }
	
    /**
     * Runs on the UI thread with the detail response held in result. A failure at any step is only
     * printed, which leaves the loading overlay visible.
     */
    private Handler MerchandiseDetailHandler = new HttpHandler(this)
    {
		@Override
		protected void changeUI()
		{
			try
			{
				JSONObject jObject = new JSONObject(result);
				JSONObject obj = jObject.getJSONObject("obj");
				barcode.setText(obj.getString("barcode"));
				brand.setText(obj.getString("brand"));
				mname.setText(obj.getString("mname"));
				spec.setText(obj.getString("spec"));
				ImageLoader.getInstances().displayImage(obj.getString("bigimg"), bigimg);
				ImageLoader.getInstances().displayImage(_smallimg,smallimg);
				mtype.setText(_type);
				// Listing status is taken from the intent, not from the response; businessType
				// below comes from the response.
				switch(_status)
				{
				case 0:
					rb5.setChecked(true);
					break;
				case 1:
					rb4.setChecked(true);
					break;
				}
                int businessType=Integer.parseInt(obj.getString("businessType"));
                switch(businessType)
                {
                case 1:
                	rb3.setChecked(true);
                	break;
                case 2:
    				rb1.setChecked(true);
    				break;
    			case 3:
    				rb2.setChecked(true);
    				break;
                }
				JSONArray prices = obj.getJSONArray("price");
				// The first price entry is treated as the base unit. Its unit id is kept for the
				// save, and the add-base button is dimmed.
				JSONObject base=prices.getJSONObject(0);
				addbase.setAlpha(.5f);
			    _unitid=base.getString("unitid");
				basespec.setText(base.getString("unit"));
				baseprice.setText(base.getString("price"));
				// Each further price entry becomes an extra row, with its view id set to the unit
				// id and its name added to isuse so the picker will not add it twice.
				for (int i = 1; i < prices.length(); i++)
				{
					JSONObject moreprice=(JSONObject)prices.opt(i);
					LayoutInflater inflater=LayoutInflater.from(EditShangpin.this);
					final View view=inflater.inflate(R.layout.spec_more_item, null);
					final EditText ratio = (EditText) view.findViewById(R.id.ratio);
					final EditText price = (EditText) view.findViewById(R.id.price);
					final TextView _basespec=(TextView) view.findViewById(R.id.basespec);
					final TextView _spec = (TextView) view.findViewById(R.id.spec);
					final ImageButton del = (ImageButton) view.findViewById(R.id.delete);
					
					_basespec.setText(basespec.getText().toString());
					_spec.setText(moreprice.getString("unit"));
                    isuse.add(moreprice.getString("unit"));
					ratio.setText(moreprice.getString("ratio"));
					price.setText(moreprice.getString("price"));					
					view.setId(Integer.parseInt(moreprice.getString("unitid")));
					// Tapping a loaded row makes its ratio and price boxes clickable and
					// focusable; the focus listeners attached here do nothing.
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ratio.setClickable(true);
							ratio.setFocusable(true);
							price.setClickable(true);
							price.setFocusable(true);
							ratio.setOnFocusChangeListener(new View.OnFocusChangeListener(){
								     @Override
										public void onFocusChange(View v, boolean hasFocus) {
								    }
							});
							price.setOnFocusChangeListener(new View.OnFocusChangeListener(){
     						       @Override
								public void onFocusChange(View v, boolean hasFocus) {
							   }
						});
					   }
					});
					del.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							
							initPopuWindow1(view);
						}
					});
					spec_lay.addView(view);
				}
				// org.json's getString returns the text "null" for a JSON null, which is how a
				// missing promotion shows up here.
				String mpstr=obj.getString("merchandisePromotion");
				if(!("null".equals(mpstr))){
				JSONObject mp=obj.getJSONObject("merchandisePromotion");
				String _discount = mp.getString("discount");
				if("1".equals(_discount))
				{
			    }
				else
				{
					
				    // A stored fraction is shown as a percentage rounded half-up to one decimal;
				    // for example 0.85 × 100 gives 85.00000000000001 in double arithmetic, which
				    // rounds to 85.0.
				    double dis=Double.parseDouble(_discount);
					dis = dis * 100;
					double _d1 = new BigDecimal(dis).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					isdiscount.setChecked(true);
				    discount.setText(String.valueOf(_d1));
				}
				String _limitcount = mp.getString("limitcount");
				// A limit of "0" means no limit, matching the 0 the save sends when the box is
				// unchecked.
				if(_limitcount.equals("0"))
				{
				    islimit.setChecked(false);
				}
				else
				{
					islimit.setChecked(true);
				    limitcount.setText(_limitcount);
				}
				// begints and endts are second-based timestamps: formatData fills the date texts,
				// and the same values times 1000 preset the pickers.
				String _begints=formatData("yyyy-MM-dd",Long.parseLong(mp.getString("begints")));
				String _endts = formatData("yyyy-MM-dd",Long.parseLong(mp.getString("endts")));
				long b=Long.parseLong(mp.getString("begints"));
				long e=Long.parseLong(mp.getString("endts"));
				beginTime.setTime(new Date(b*1000));
				endTime.setTime(new Date(e*1000));
				begints.setText(_begints);
				endts.setText(_endts);
				// With a promotion present, the switch and its fields are turned on directly, not
				// through the delayed path in the switch listener.
				cuxiao.toggleSwitch(true);
				cuxiao_lay.setVisibility(View.VISIBLE);
				cuxiaoOn=true;
				}
				loading.setVisibility(View.INVISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Fills the unit picker from the unit response and replaces token with the one it returns; the
	 * lists are appended to, never cleared.
	 */
	private Handler GetUnitHandler = new HttpHandler(this)
	{
		@Override
		protected void changeUI()
		{
			try
			{
				JSONObject jObject = new JSONObject(result);
				JSONObject obj = jObject.getJSONObject("obj");
				token = obj.getString("token");
				JSONArray list = obj.getJSONArray("units");
				for (int i = 0; i < list.length(); i++)
				{
					JSONObject jsonObject = (JSONObject) list.opt(i);
					unitid.add(jsonObject.getString("id"));
					unit.add(jsonObject.getString("unit"));
				}
				unitOptions.setPicker(unit);       
				unitOptions.setTitle("选择单位");      
				unitOptions.setCyclic(false);      
				unitOptions.setSelectOptions(0);      
				unitOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,int options3) {
						// Duplicates are found by comparing unit names with isuse, not unit ids.
						final String thisunitid=unitid.get(options1);
						String tx = unit.get(options1);
						boolean flag = false;
						for (int i=0; i<isuse.size(); i++)
						{
							if (isuse.get(i).equals(tx))
							{
								flag = true;
								break;
							}
						}
						if (flag)
						{
							Toast.makeText(EditShangpin.this, "单位重复", Toast.LENGTH_LONG).show();
						}
						else
						{
							// A new row starts with empty ratio and price boxes, which the save
							// requires before it will send anything.
							isuse.add(tx);
							LayoutInflater mLayoutInflater = LayoutInflater.from(EditShangpin.this);
							final View view = mLayoutInflater.inflate(R.layout.spec_more_item, null);
							final EditText ratio = (EditText) view.findViewById(R.id.ratio);
							final EditText price = (EditText) view.findViewById(R.id.price);
							final TextView _basespec=(TextView) view.findViewById(R.id.basespec);
							final TextView _spec = (TextView) view.findViewById(R.id.spec);
							final ImageButton del = (ImageButton) view.findViewById(R.id.delete);
							del.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v)
								{
									
									initPopuWindow1(view);
								}
							});
							_basespec.setText(basespec.getText().toString());
							_spec.setText(tx);							
							// The row's view id holds the chosen unit id; parseInt throws if the
							// id is not numeric, and the catch below only prints it.
							view.setId(Integer.parseInt(thisunitid));
							spec_lay.addView(view);
							
							}
						   }
					});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * A response that parses, including its token, shows the success toast and closes the screen;
	 * any parse failure, including an empty result after a failed request, is only printed and the
	 * form stays open.
	 */
	private Handler UpdateHandler = new HttpHandler(this)
	{
		@Override
		protected void changeUI()
		{
			try
			{
				JSONObject jObject = new JSONObject(result);
				JSONObject obj = jObject.getJSONObject("obj");
				token = obj.getString("token");
				Toast.makeText(EditShangpin.this,"商品更新成功",Toast.LENGTH_SHORT).show();
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts the item id, the fixed group "2" and the token for the item detail; on failure result
	 * stays "", and that is still sent to the handler.
	 */
	class MerchandiseDetailServiceHandler implements Runnable
	{
		private final String group = "2";
		private String result = "";

		@Override
		public void run()
		{
			try
			{
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=detail";
				String data = "mid=" + URLEncoder.encode(mid, "UTF-8") + "&group=" + URLEncoder.encode(group, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			MerchandiseDetailHandler.sendMessage(message);
		}
	}

	/**
	 * Posts group and token to fetch the selectable units; like the detail request, it sends its
	 * result, empty on failure, to the handler.
	 */
	class GetUnitServiceHandler implements Runnable {
		private final String group = "2";
		private String result = "";

		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=unit";
				String data = "group="+ URLEncoder.encode(group, "UTF-8") +"&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			GetUnitHandler.sendMessage(message);
		}
	}
	
	/**
	 * Holds the values captured when the save was confirmed, so later edits to the form do not
	 * change this request.
	 */
	class UpdateShangpinServiceHandler implements Runnable {
		private final String group = "2";
		private String result = "";
		JSONArray prices=new JSONArray();
		JSONObject promotion=new JSONObject();
		String id;
		String baseid;
		int businessType;
		int status;

		public UpdateShangpinServiceHandler(String id, String bid, int btype, int s,JSONArray p,JSONObject pr) {
	        this.id=id;
			this.baseid=bid;
			this.businessType=btype;
			this.status=s;
			this.prices=p;
			this.promotion=pr;
		}

		@Override
		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=update";
		        String data="";
		        // The promotion parameter is included only when a promotion object was built;
		        // businessType and status are appended as plain numbers, and the other values are
		        // URL-encoded.
		        if (this.promotion != null)
		        {
		          data="id="+URLEncoder.encode(id, "UTF-8")+"&baseid="+ URLEncoder.encode(baseid, "UTF-8")+"&businessType="+businessType+"&status="+status+"&prices="+URLEncoder.encode(prices.toString(), "UTF-8")+"&promotion="+URLEncoder.encode(promotion.toString(), "UTF-8")+"&group="+ URLEncoder.encode(group, "UTF-8") +"&token=" + URLEncoder.encode(token, "UTF-8");  
		        }
		        else
		        {
		          data="id="+URLEncoder.encode(id, "UTF-8")+"&baseid="+ URLEncoder.encode(baseid, "UTF-8")+"&businessType="+businessType+"&status="+status+"&prices="+URLEncoder.encode(prices.toString(), "UTF-8")+"&group="+ URLEncoder.encode(group, "UTF-8") +"&token=" + URLEncoder.encode(token, "UTF-8");  
		        }		
		        result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			UpdateHandler.sendMessage(message);
		}
	}

	

		/**
		 * The back key opens the exit confirmation instead of closing the screen here.
		 * contentView2 is passed as parent and may be null on the first press, which
		 * backPopupWindow does not use for placement.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		      backPopupWindow(contentView2);
		  }
		  return false;
		 }


}
