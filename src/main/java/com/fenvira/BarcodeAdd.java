/*
 * Runs a screen that adds a wholesale listing for an existing base product, passed in as JSON in
 * the "result" extra; drawres copies its fields into the form and locks barcode, name and spec.
 * The user sets a base price, extra unit rows (ratio and price against the base unit), business
 * type, status and an optional promotion, and okPopupWindow checks all of it before building the
 * prices and promotion JSON. Network work runs as Runnables on fixedThreadPool, each doing one
 * form POST and passing the raw response in a Message to a Handler on the main thread. The unit
 * handler fills the unit pickers, so rows can only be added after that reply arrives. Each handler
 * that parses obj.token stores it back into the shared token field, so later requests send the
 * newest value.
 */
package com.fenvira;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.fenvira.Adapter.RandomString;
import com.fenvira.Bean.provinceBean;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.message.PushAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeAdd extends Activity {
	/**
	 * Shared by every request Runnable in this screen; onDestroy shuts it down, so tasks can no
	 * longer be submitted after the activity is destroyed.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	/**
	 * Request codes checked in onActivityResult to tell which image slot a gallery pick belongs
	 * to: 1 for the big image, 2 for the small one.
	 */
	private static int RESULT_BIG_IMAGE = 1;
	private static int RESULT_SMALL_IMAGE = 2;
	/**
	 * Session token from the launching intent; it is sent with every POST and is replaced by
	 * obj.token whenever a handler parses a reply.
	 */
	private String token;
	/**
	 * Base-product JSON from the launching intent; drawres reads obj.baseInfo from it.
	 */
	private String result;
	/**
	 * Set by GetQiniuTokenHandler to the whole response body of the token request; uploadimg and
	 * uploadimg_2 pass it as the upload token.
	 */
	private String qiniutoken;//七牛token
	private LinearLayout backlayout;
	private ImageButton btn_back;
	private TextView btn_ok;
	private ImageView bigimg;
	private String bigimgpath;
	private EditText mname;
	private EditText barcode;
	private EditText spec;
	private TextView brand;
	private TextView basespec;
	private EditText baseprice;
	private ImageButton addbase;
	private ImageButton addmore;
	private LinearLayout spec_lay;
	private RadioGroup businesstype;
	/**
	 * Set from the businesstype group: rb1 gives 2, rb2 gives 3, rb3 gives 1; it keeps 2 if the
	 * group is never changed.
	 */
	private int _businessType = 2;//批发商行为类型 默认2
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private ImageView smallimg;
	private String smallimgpath;
	private TextView mtype;
	private RadioGroup status;
    private RadioButton rb4;
    private RadioButton rb5;
    /**
     * Set from the status group: rb4 gives 1, rb5 gives 0.
     */
    private int _status = 1;//状态 默认1
	private SwitchView cuxiao;
	private LinearLayout cuxiao_lay;
	private AnimCheckBox isdiscount;
	private EditText discount;
	private AnimCheckBox islimit;
	private EditText limitcount;
	private TextView begints;
	private TextView endts;
	private TimePickerView beginTime;
	private TimePickerView endTime;
	private OptionsPickerView pvOptions;
    private OptionsPickerView typeOptions;
    private OptionsPickerView unitOptions;
    private OptionsPickerView baseunitOptions;
    private PopupWindow popupWindow;
    private PopupWindow popuWindow1;
    private PopupWindow popuWindow2;
    private PopupWindow popuWindow3;
	private LinearLayout loading_lay;
	private View contentView1;
	private View contentView2;
	private View contentView3;
	/**
	 * Base product id from baseInfo; it is the only product identifier the add request sends.
	 */
	private String _baseid;
    private String _brandid;
    private String _typeid;
    /**
     * Id of the base unit; drawres sets it and the base-unit picker can replace it; the submit
     * check rejects null.
     */
    private String _unitid;
    /**
     * brandid and brands are index-aligned: brandid.get(i) is the id of the name brands.get(i),
     * and the brand picker relies on this.
     */
    private ArrayList<String> brandid = new ArrayList<String>();
    private ArrayList<String> brands = new ArrayList<String>();
    /**
     * unitid and unit are index-aligned the same way, filled by GetUnitHandler in reply order.
     */
    private ArrayList<String> unitid = new ArrayList<String>();
    private ArrayList<String> unit = new ArrayList<String>();
    /**
     * Names of the units currently shown as rows in spec_lay; used to reject a duplicate unit,
     * rebuilt after a row is deleted and cleared when the base unit changes.
     */
    private ArrayList<String> isuse = new ArrayList<String>();
    /**
     * Top-level product types (parent_id 0); options2Items holds one child list per top-level
     * position, built by GetTypeHandler.
     */
    private ArrayList<provinceBean> options1Items = new ArrayList<provinceBean>();
    private ArrayList<ArrayList<provinceBean>> options2Items = new ArrayList<ArrayList<provinceBean>>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_add);
		PushAgent.getInstance(this).onAppStart();
		// Keeps the soft keyboard hidden when the screen opens, even though the form starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// If either extra is missing the value is null; for token, URLEncoder.encode then throws
		// inside each Runnable, the exception is caught and the reply stays "".
		token = this.getIntent().getStringExtra("token");
		result = this.getIntent().getStringExtra("result");
		// init must run first because drawres and listener write into the views it looks up.
		init();
		drawres();
		// Both requests are queued before listener wires the buttons; their replies arrive later
		// on the main thread through GetQiniuTokenHandler and GetUnitHandler.
		GetQiniuTokenServiceHandler getQiniuTokenServiceHandler = new GetQiniuTokenServiceHandler();
		this.fixedThreadPool.execute(getQiniuTokenServiceHandler);//获取七牛token
		GetUnitServiceHandler  getUnitServiceHandler = new GetUnitServiceHandler();
		this.fixedThreadPool.execute(getUnitServiceHandler);//获取单位信息
		listener();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown only stops new submissions; a request already running still finishes and posts
		// its Message.
		fixedThreadPool.shutdown();
	}
	/**
	 * Looks up every form view, sets the promotion switch and both checkboxes to off, and builds
	 * the pickers. The two date pickers write yyyy-MM-dd text into begints and endts.
	 */
	private void init(){
		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		// Tapping the header area closes the screen at once, unlike the back button, which asks
		// for confirmation in backPopupWindow.
		backlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BarcodeAdd.this.finish();
			}
		});
		btn_back = (ImageButton) findViewById(R.id.back);/*返回*/
        btn_ok = (TextView) findViewById(R.id.ok);
		bigimg = (ImageView) findViewById(R.id.bigimg);
		mname = (EditText) findViewById(R.id.mname);
		barcode = (EditText) findViewById(R.id.barcode);
		spec = (EditText) findViewById(R.id.spec);
		brand = (TextView) findViewById(R.id.brand);
		basespec = (TextView) findViewById(R.id.basespec);
		baseprice = (EditText) findViewById(R.id.baseprice);
		addbase = (ImageButton) findViewById(R.id.addbase);
		addmore = (ImageButton) findViewById(R.id.addspec);
		spec_lay = (LinearLayout) findViewById(R.id.spec_lay);
		businesstype = (RadioGroup) findViewById(R.id.businesstype);
		rb1 = (RadioButton) findViewById(R.id.radioButton1);
		rb2 = (RadioButton) findViewById(R.id.radioButton2);
		rb3 = (RadioButton) findViewById(R.id.radioButton3);
		smallimg = (ImageView) findViewById(R.id.smallimg);
		mtype = (TextView) findViewById(R.id.type);
		status = (RadioGroup) findViewById(R.id.isstatus);
    	rb4=(RadioButton) findViewById(R.id.radioButton4);
    	rb5=(RadioButton) findViewById(R.id.radioButton5);
    	cuxiao = (SwitchView) findViewById(R.id.cuxiao);
    	cuxiao.setOpened(false);
    	cuxiao_lay = (LinearLayout) findViewById(R.id.cuxiao_lay);
    	isdiscount = (AnimCheckBox) findViewById(R.id.isdiscount);
    	isdiscount.setChecked(false);
    	discount = (EditText) findViewById(R.id.discount);
    	islimit = (AnimCheckBox) findViewById(R.id.islimit);
    	islimit.setChecked(false);
    	limitcount = (EditText) findViewById(R.id.limitcount);
    	begints = (TextView) findViewById(R.id.begints);
    	endts = (TextView) findViewById(R.id.endts);
        // pvOptions, typeOptions, unitOptions and baseunitOptions stay empty until the matching
        // handler calls setPicker on them.
        pvOptions = new OptionsPickerView<String>(this);//选项选择器
        typeOptions = new OptionsPickerView<>(this);//选项选择器
        unitOptions = new OptionsPickerView<String>(this);//选项选择器
        baseunitOptions = new OptionsPickerView<String>(this);//选项选择器
        //时间选择器 ，自定义时间
        beginTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //时间选择器
        beginTime.setTime(new Date());
        beginTime.setCyclic(false);
        beginTime.setCancelable(true);
        //时时间选择后回调
        beginTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Must stay yyyy-MM-dd because getTime parses begints and endts with the same
				// pattern when the form is submitted.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				begints.setText(formatter.format(date));
			}
        });
        endTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //时间选择器
        endTime.setTime(new Date());
        endTime.setCyclic(false);
        endTime.setCancelable(true);
        //时时间选择后回调
        endTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				endts.setText(formatter.format(date));
			}
        });
	}
	/**
	 * Fills the form from obj.baseInfo in the result extra. If a key is missing, getString throws
	 * JSONException: the fields before that key are already set and the rest keep their layout
	 * defaults.
	 */
	private void drawres(){
		try {
			JSONObject object = new JSONObject(result);
			JSONObject baseInfo = object.getJSONObject("obj").getJSONObject("baseInfo");
			this._baseid = baseInfo.getString("id");//基础商品ID
			barcode.setText(baseInfo.getString("barcode"));//条码
			// Barcode, name and spec come from the base product and are made read-only; only
			// price, units, type flags and promotion are edited here.
			barcode.setFocusable(false);
			// Preset ids mean the brand, type and unit null checks at submit already pass unless a
			// reply is missing these keys.
			this._brandid = baseInfo.getString("brandid");
			mname.setText(baseInfo.getString("name"));//名称
			mname.setFocusable(false);
			spec.setText(baseInfo.getString("spec"));//规格
			spec.setFocusable(false);
			this._unitid = baseInfo.getString("unitid");//单位id
			this._typeid = baseInfo.getString("typeid");
			smallimgpath = baseInfo.getString("smallimg");//小图
			ImageLoader.getInstances().displayImage(smallimgpath, smallimg);
			bigimgpath = baseInfo.getString("bigimg");//大图
			ImageLoader.getInstances().displayImage(bigimgpath, bigimg);
			basespec.setText(baseInfo.getString("unit"));//基础单位
			// "0.0" is the exact text the submit check treats as no price, so the user must type a
			// real base price before saving.
			baseprice.setText("0.0");//基础单价
			addbase.setAlpha(0.5f);//添加基础单位
			brand.setText(baseInfo.getString("brand"));//品牌
			mtype.setText(baseInfo.getString("type"));//商品类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wires the buttons, radio groups, promotion switch and date fields, and sets both date fields
	 * to today's date.
	 */
	private void listener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backPopupWindow(v);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okPopupWindow(v);
			}
		});
		addmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unit rows are measured against the base unit, so the unit picker only opens once
				// basespec has text.
				if (basespec.getText().toString().equals("")) {
					Toast.makeText(BarcodeAdd.this, "基本单位缺失", Toast.LENGTH_LONG).show();
				} else {
					unitOptions.show();
				}
			}
		});
		businesstype.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to the business type code sent as businessType.
						if(checkedId == rb1.getId()) {
							_businessType = 2;
						} else if(checkedId == rb2.getId()) {
							_businessType = 3;
						} else if(checkedId == rb3.getId()) {
							_businessType = 1;
						}
					}
				});
        status.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(checkedId == rb4.getId()) {
                            _status = 1;
                        } else if(checkedId == rb5.getId()) {
                            _status = 0;
                        }
                    }
                });
        //切换开关状态监听事件
        cuxiao.setOnStateChangedListener(new SwitchView.OnStateChangedListener(){
            @Override
            public void toggleToOn(View view) {
                //当开关打开时执行的操作
                cuxiao.postDelayed(new Runnable() {
                    public void run() {
                        //切换开关状态为打开
                        cuxiao.toggleSwitch(true);
                        cuxiao_lay.setVisibility(View.VISIBLE);
                    }
                }, 10);
            }
            @Override
            public void toggleToOff(View view) {
                //当开关关闭时执行的操作
                cuxiao.toggleSwitch(false);
                cuxiao_lay.setVisibility(View.GONE);
            }
        });
        // Begin and end both start as today; since submit requires end to be strictly later than
        // begin, the user must move one of them before a promotion passes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String bt = formatter.format(curDate);
        begints.setText(bt);
        endts.setText(bt);
        begints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				beginTime.show();
            }
        });
        endts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				endTime.show();
            }
        });
	}
	/**
	 * Uploads the file at bigimgpath to Qiniu with qiniutoken, under a key built from the current
	 * time and a RandomString; the callback only logs key, response info and JSON.
	 */
	public void uploadimg(){
		UploadManager uploadManager = new UploadManager();
		String data = bigimgpath;
		RandomString randomString = new RandomString();
	    // hh is the 12-hour field and the slashes become part of the key, so the key looks like a
	    // path; the RandomString is joined in through its toString.
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhh/mm/ss");
		String key = sDateFormat.format(new Date())+randomString;
		String token = qiniutoken;
		uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
	}
	/**
	 * Same upload as uploadimg, but for the file at smallimgpath.
	 */
	public void uploadimg_2(){
		UploadManager uploadManager = new UploadManager();
		String data = smallimgpath;
		RandomString randomString = new RandomString();
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhh/mm/ss");
		String key = sDateFormat.format(new Date())+randomString;
		String token = qiniutoken;
		uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for a successful pick with data; a cancelled pick leaves the current path and
		// image unchanged.
		if(requestCode==RESULT_BIG_IMAGE&&resultCode== Activity.RESULT_OK&&data!=null)
		{
		    Uri selectedImage = data.getData();
		    // Asks the media store for the DATA column, which holds the file path of the picked
		    // image, so the path can go to the uploader and BitmapFactory.
		    String[] filePathColumn = {MediaStore.Images.Media.DATA};
		    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);//查询用户选择的图片
		    // The return value of moveToFirst is not checked; with an empty cursor, getString on
		    // the next lines would fail.
		    cursor.moveToFirst();
		    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    String picturePath = cursor.getString(columnIndex);  // 再从游标中获取索引对应的值，这个就是图片的真实文件路径
		    bigimgpath=picturePath;
		    Log.e("imgpath", bigimgpath);
		    cursor.close();
		    ImageView imageView = (ImageView) findViewById(R.id.bigimg);
		    // The big image is decoded at full size from the file, while the small one below goes
		    // through ImageLoader.
		    imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}
		if(requestCode==RESULT_SMALL_IMAGE&&resultCode== Activity.RESULT_OK&&data!=null)
		{
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);//查询用户选择的图片
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);  // 再从游标中获取索引对应的值，这个就是图片的真实文件路径
			smallimgpath=picturePath;
			Log.e("imgpath_2", smallimgpath);
			cursor.close();
			ImageView imageView = (ImageView) findViewById(R.id.smallimg);
			ImageLoader.getInstances().displayImage(smallimgpath, imageView);
		}
	}
	/**
	 * 显示删除确认窗口
	 */
	private void initPopuWindow1(final View parent) {
		if(popuWindow1 == null){
			contentView1 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow1 = new PopupWindow(contentView1,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView1.findViewById(R.id.queren);
	    TextView hint = (TextView) contentView1.findViewById(R.id.zhang);
	    hint.setText("确定删除该规格吗?");
	    queren.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// After removing the row, isuse is rebuilt from the spec text of the rows that
				// remain, so the deleted unit can be picked again.
				spec_lay.removeView(parent);
				popuWindow1.dismiss();
				isuse.clear();
				for(int i = 0;i<spec_lay.getChildCount();i++){
					TextView thisunit = (TextView) spec_lay.getChildAt(i).findViewById(R.id.spec);
					String tx = thisunit.getText().toString();
					isuse.add(tx);
				}
			}
	    	
	    });
	    TextView quxiao = (TextView) contentView1.findViewById(R.id.quxiao);
	    quxiao.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				popuWindow1.dismiss();
			}
	    	
	    });
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow1.setBackgroundDrawable(cd);
	    //设置背景昏暗度
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    // Dims the whole activity window while the popup is open; the dismiss listener below sets
	    // alpha back to 1.
	    lp.alpha = 0.4f;
	    getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(false);
		popuWindow1.setFocusable(true);
		// Shown centred over the row's parent, which is spec_lay when called for a unit row.
		popuWindow1.showAtLocation((View) parent.getParent(), Gravity.CENTER,0, 0);
		popuWindow1.update();
		//PopuWindow消失监听方法
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失后恢复透明度
		    @Override
		    public void onDismiss() {
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
		    }
		});
    }
	/**
	 * Back confirmation, using the same popup layout and lazy reuse as initPopuWindow1; confirm
	 * finishes the activity.
	 */
	private void backPopupWindow(final View parent){
		if(popuWindow2 == null){
			contentView2 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow2 = new PopupWindow(contentView2,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView2.findViewById(R.id.queren);
	    TextView hint = (TextView) contentView2.findViewById(R.id.zhang);
	    hint.setText("确定退出吗?");
	    queren.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				BarcodeAdd.this.finish();
				popuWindow2.dismiss();
			}
	    	
	    });
	    TextView quxiao = (TextView) contentView2.findViewById(R.id.quxiao);
	    quxiao.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				popuWindow2.dismiss();
			}
	    	
	    });
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow2.setBackgroundDrawable(cd);
	    //设置背景昏暗度
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = 0.4f;
	    getWindow().setAttributes(lp);
		popuWindow2.setOutsideTouchable(false);
		popuWindow2.setFocusable(true);
		popuWindow2.showAtLocation((View) parent.getParent(), Gravity.CENTER,0, 0);
		popuWindow2.update();
		//PopuWindow消失监听方法
		popuWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失后恢复透明度
		    @Override
		    public void onDismiss() {
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
		    }
		});
    }
	/**
	 * Submit confirmation. Confirm runs the checks in order and stops at the first failure with a
	 * toast that also closes the popup; on success it builds prices and promotion JSON and queues
	 * AddShangpinServiceHandler.
	 */
	private void okPopupWindow(final View parent){
		if(popuWindow3 == null){
			contentView3 = LayoutInflater.from(this).inflate(R.layout.popuwindow1, null);
			popuWindow3 = new PopupWindow(contentView3,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		TextView queren = (TextView) contentView3.findViewById(R.id.queren);
	    TextView hint = (TextView) contentView3.findViewById(R.id.zhang);
	    hint.setText("确定添加商品吗?");
	    queren.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String _barcode=barcode.getText().toString();
				String name=mname.getText().toString();
				String _spec=spec.getText().toString();
				// "".equals is false for null, so a null image path passes these checks; only an
				// empty string is rejected.
				if("".equals(bigimgpath)){
					Toast.makeText(BarcodeAdd.this,"请上传商品大图", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if("".equals(name)){
					Toast.makeText(BarcodeAdd.this,"请输入商品名称", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if("".equals(_spec)){
					Toast.makeText(BarcodeAdd.this,"请输入商品规格", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if("".equals(_barcode)){
					Toast.makeText(BarcodeAdd.this,"请输入商品条形码", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if(_brandid == null){
					Toast.makeText(BarcodeAdd.this,"请选择商品品牌", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if("".equals(smallimgpath)){
					Toast.makeText(BarcodeAdd.this,"请上传商品小图", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if(_typeid == null){
					Toast.makeText(BarcodeAdd.this,"请选择商品所属类型", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else if(_unitid == null){
					Toast.makeText(BarcodeAdd.this,"请选择该商品的基本单位", Toast.LENGTH_SHORT).show();
					popuWindow3.dismiss();
				}else{
					String _baseprice = baseprice.getText().toString();
					// Only the literal texts "" and "0.0" are rejected; for example "0" passes
					// here and is then sent as price 0.0.
					if("".equals(_baseprice)||_baseprice.equals("0.0")){
						Toast.makeText(BarcodeAdd.this,"基础单价不能为空", Toast.LENGTH_SHORT).show();
						popuWindow3.dismiss();
					}else{
						// At least one extra unit row is required in addition to the base unit.
						if(spec_lay.getChildCount()<1){
							Toast.makeText(BarcodeAdd.this,"请至少添加一种规格", Toast.LENGTH_SHORT).show();
							popuWindow3.dismiss();
						}else{
							// Each prices entry has unitid, ratio, price and isbase; the base unit
							// comes first with ratio 1 and isbase 1.
							JSONArray _prices = new JSONArray();//单位设置
                        	JSONObject base = null;
							try {
						        base = new JSONObject();
								base.put("unitid", _unitid);
		                        base.put("ratio", 1);//基础单位转换比例为1
		                        base.put("price", Double.parseDouble(_baseprice));
		                        base.put("isbase", 1);//isbase 1是基础单位 0是非基础单位
		                        _prices.put(base);
		                        /*以上是基础单位*/
		    					for(int i=0;i<spec_lay.getChildCount();i++){
		    						JSONObject obj = new JSONObject();//JOSN结构体
									View view = spec_lay.getChildAt(i);
		    						// The row id was set to the numeric unit id when the row was
		    						// created in GetUnitHandler, so the id doubles as the unitid
		    						// value.
		    						int thisunitid = view.getId();
		    						EditText thisratio = (EditText) view.findViewById(R.id.ratio);
		    						EditText thisprice = (EditText) view.findViewById(R.id.price);
		    						TextView view1 = (TextView) view.findViewById(R.id.basespec);
		    						TextView view2 = (TextView) view.findViewById(R.id.spec);
		    						String ratio = thisratio.getText().toString();
		    						String price = thisprice.getText().toString();
		    						// An empty ratio or price in any row stops the whole submit;
		    						// rows already added to _prices are discarded with it.
		    						if("".equals(ratio)||"".equals(price)){
		    							Toast.makeText(BarcodeAdd.this,"参数缺失", Toast.LENGTH_SHORT).show();
			    						popuWindow3.dismiss();
			    						return;
		    						}else{
		    							// Ratio must parse as a positive int and price as a
		    							// positive double. "1.5" as a ratio throws
		    							// NumberFormatException, which the catch below reports as
		    							// 参数错误; ratio "12" with price "30" adds {unitid, ratio
		    							// "12", price 30.0, isbase 0}.
		    							if(Integer.parseInt(ratio)>0&&Double.parseDouble(price)>0){//数据有效性检测
				    						obj.put("unitid", thisunitid);
				    						// The row ratio is stored as the text string, while
				    						// the base entry's ratio is the number 1.
				    						obj.put("ratio", ratio);
				    						obj.put("price", Double.parseDouble(price));
				    						obj.put("isbase", 0);
				    						_prices.put(obj);
		    							}else{
		    								Toast.makeText(BarcodeAdd.this,"参数错误", Toast.LENGTH_SHORT).show();
				    						popuWindow3.dismiss();
				    						return;
		    							}
		    						}
		    					}
							} catch (Exception e1) {
								e1.printStackTrace();
								Toast.makeText(BarcodeAdd.this,"参数错误", Toast.LENGTH_SHORT).show();
								popuWindow3.dismiss();
								return;
							}
	    					// Stays a JSON object only when the promotion switch is on; otherwise
	    					// it is set to null and the request leaves out the promotion field.
	    					JSONObject _promotion = new JSONObject();
	    					try {
	    						if(cuxiao.isOpened()){
	    							if(isdiscount.isChecked()){
	    								// Empty or non-numeric discount text throws here and
	    								// reaches the catch below as 参数错误.
	    								double _discount = Double.parseDouble(discount.getText().toString());
	    								if(0<_discount&&_discount<100){
	    									// The percentage entered becomes a fraction: 85 gives
	    									// 0.85; both 0 and 100 are rejected by the strict
	    									// bounds.
	    									_discount = _discount/100;//转换为百分比
	    									_promotion.put("discount", _discount);
	    								}else{
		    								Toast.makeText(BarcodeAdd.this,"折扣率为0到100之间", Toast.LENGTH_SHORT).show();
				    						popuWindow3.dismiss();
				    						return;
	    								}
	    							}else{
	    								// Without a discount the string "1" is sent, meaning full
	    								// price.
	    								_promotion.put("discount", "1");
	    							}
	    							if(islimit.isChecked()){
	    								// The limit text is sent unparsed and unchecked; 0 is sent
	    								// when there is no limit.
	    								_promotion.put("limitcount", limitcount.getText().toString());
	    							}else{
	    								_promotion.put("limitcount", 0);//不限制
	    							}
	    							// With the switch on, at least one of discount or limit must
	    							// be ticked, and only then are the dates checked.
	    							if(isdiscount.isChecked() || islimit.isChecked()){
	    								String begintime = begints.getText().toString();
	    								String endtime = endts.getText().toString();
	    								// getTime returns epoch seconds as text, or null if
	    								// parsing fails; a null then makes parseInt throw and the
	    								// catch reports 参数错误.
	    								String begin = getTime(begintime);
	    								String end = getTime(endtime);
	    								int b = Integer.parseInt(begin);
	    								int e = Integer.parseInt(end);
	    								// End must be strictly later than begin, so the same day
	    								// for both is rejected as a time error.
	    								if(e>b){
											_promotion.put("begints", begin);
			    							_promotion.put("endts", end);
			    							_promotion.put("status", 1);//启用状态正常
	    								}else{
			    							Toast.makeText(BarcodeAdd.this,"促销时间错误", Toast.LENGTH_SHORT).show();
			    							popuWindow3.dismiss();
			    							return;
	    								}
	    							}else{
		    							Toast.makeText(BarcodeAdd.this,"请至少选择一种促销方式", Toast.LENGTH_SHORT).show();
		    							popuWindow3.dismiss();
		    							return;
	    							}
	    						}else{
	        						_promotion = null;
	        					}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(BarcodeAdd.this,"参数错误", Toast.LENGTH_SHORT).show();
								popuWindow3.dismiss();
								return;
							}
							// Values are captured now; the Runnable reads _baseid and token from
							// the activity when it runs.
							AddShangpinServiceHandler addShangpinServiceHandler = new AddShangpinServiceHandler(_barcode,_brandid,name,_spec,_unitid,_typeid,smallimgpath,bigimgpath,_businessType, _status, _prices, _promotion);
							fixedThreadPool.execute(addShangpinServiceHandler);
						}
					}
				}
			}
	    	
	    });
	    TextView quxiao = (TextView) contentView3.findViewById(R.id.quxiao);
	    quxiao.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				popuWindow3.dismiss();
			}
	    	
	    });
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popuWindow3.setBackgroundDrawable(cd);
	    //设置背景昏暗度
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = 0.4f;
	    getWindow().setAttributes(lp);
		popuWindow3.setOutsideTouchable(false);
		popuWindow3.setFocusable(true);
		popuWindow3.showAtLocation((View) parent.getParent(), Gravity.CENTER,0, 0);
		popuWindow3.update();
		//PopuWindow消失监听方法
		popuWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失后恢复透明度
		    @Override
		    public void onDismiss() {
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
		    }
		});
    }
	/**
	 * Shows a full-screen date picker popup, set to the current year and month, that writes the
	 * picked date into the given TextView and closes.
	 */
	private void showdatepicker(final TextView ts){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
        final View view=inflater.inflate(R.layout.datepicker_popwindow, null); 
        popupWindow=new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true); 
        popupWindow.setTouchable(true); //设置PopupWindow可触摸
        ColorDrawable dw = new ColorDrawable(0xB0000000); 
        popupWindow.setBackgroundDrawable(dw); 
        popupWindow.setOutsideTouchable(true); //设置非PopupWindow区域可触摸
        popupWindow.setAnimationStyle(R.style.popuStyle); 
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0); 
        
        final DatePicker picker = (DatePicker) view.findViewById(R.id.main_dp);
        // Time.month counts from 0, so 1 is added before passing the month to the picker.
        Time time = new Time("GMT+8");
        time.setToNow();
        int year=time.year;
        int month=time.month+1;
        picker.setDate(year,month);
        picker.setMode(DPMode.SINGLE); 
        picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
            	ts.setText(date);
            	popupWindow.dismiss();
            } 
        });
        // On ACTION_UP, a touch above the picker's top edge closes the popup; the listener returns
        // true, so the touch never passes on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override 
            public boolean onTouch(View v, MotionEvent event) { 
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
	 * timeStamp is in seconds and is multiplied by 1000 for Date; 0 gives "" instead of a
	 * formatted date.
	 */
	public String formatData(String dataFormat, long timeStamp) {  
		if (timeStamp == 0) {  
			return "";  
		}  
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);  
		return format.format(new Date(timeStamp * 1000));  
	}
	/**
	 * Parses yyyy-MM-dd in the default time zone and keeps the first 10 digits of the millisecond
	 * value, which for a 13-digit value equals dividing by 1000: 1234567890123 becomes
	 * "1234567890". Returns null if parsing fails.
	 */
	public String getTime(String time){
		String re_time=null;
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
	@SuppressLint("HandlerLeak")
	private Handler GetQiniuTokenHandler = new Handler(){
		public void handleMessage(Message msg) {
			qiniutoken = msg.getData().getString("result");
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler GetBrandHandler = new HttpHandler(BarcodeAdd.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject obj = object.getJSONObject("obj");
				token = obj.getString("token");
				// Entries are appended without clearing the lists first, so a second reply would
				// add them again.
				JSONArray list = obj.getJSONArray("brands");/*获取到json*/
				String pr = brand.getText().toString();
				int now=0;
				for(int i = 0;i<list.length();i++){
					JSONObject jsonObject = (JSONObject) list.opt(i);
					brandid.add(jsonObject.getString("id"));
					brands.add(jsonObject.getString("brand"));
					if(pr.equals(jsonObject.getString("brand"))){
						now=i;
					}
				}
				pvOptions.setPicker(brands);
				pvOptions.setTitle("选择品牌");
				pvOptions.setCyclic(false);//是否循环
				pvOptions.setSelectOptions(now); //设置默认选中的项目
				//监听确定选择按钮
				pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						//返回的分别是三个级别的选中位置
						_brandid = brandid.get(options1);
						String tx = brands.get(options1);
						brand.setText(tx);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler GetUnitHandler = new HttpHandler(BarcodeAdd.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject obj = object.getJSONObject("obj");
				token = obj.getString("token");
				JSONArray list = obj.getJSONArray("units");/*获取到json*/
				for(int i = 0;i<list.length();i++){
					JSONObject jsonObject = (JSONObject) list.opt(i);
					unitid.add(jsonObject.getString("id"));
					unit.add(jsonObject.getString("unit"));
				}
				unitOptions.setPicker(unit);
				unitOptions.setTitle("选择单位");
				unitOptions.setCyclic(false);//是否循环
				unitOptions.setSelectOptions(0); //设置默认选中的项目
				//监听确定选择按钮
				unitOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						//返回的分别是三个级别的选中位置
						String _unitid = unitid.get(options1);//规格单位，不改基本单位
						final String tx = unit.get(options1);
						boolean flag=false;
						// Duplicates are found by unit name against isuse; a repeat only shows
						// 单位重复 and adds no row.
						for(int i=0;i<isuse.size();i++){
							if(isuse.get(i).equals(tx)){
								flag = true;
								break;
							}
						}
						if(flag){
							Toast.makeText(BarcodeAdd.this,"单位重复",Toast.LENGTH_LONG).show();
						}else{
							isuse.add(tx);
							final View view =  LayoutInflater.from(BarcodeAdd.this).inflate(R.layout.spec_more_item, null);
							final EditText ratio = (EditText) view.findViewById(R.id.ratio);
							final EditText price = (EditText) view.findViewById(R.id.price);
							TextView _basespec = (TextView) view.findViewById(R.id.basespec);
							TextView _spec = (TextView) view.findViewById(R.id.spec);
							ImageButton del = (ImageButton) view.findViewById(R.id.delete);
							del.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									initPopuWindow1(view);
								}
							});
							// Each row shows the current base unit name next to the picked unit,
							// since its ratio is counted in base units.
							_basespec.setText(basespec.getText().toString());
							_spec.setText(tx);
							// The numeric unit id becomes the view id, which okPopupWindow reads
							// back as the row's unitid.
							view.setId(Integer.parseInt(_unitid));
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tapping a row makes its ratio and price fields clickable and
									// focusable; the focus listeners set here do nothing.
									ratio.setClickable(true);
									ratio.setFocusable(true);
									price.setClickable(true);
									price.setFocusable(true);
									ratio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
										@Override
										public void onFocusChange(View v, boolean hasFocus) {
									
										 }
									});
									price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
										@Override
										public void onFocusChange(View v, boolean hasFocus) {
									
										}
									});
								}
							});
							spec_lay.addView(view);
						}
					}
                });
				baseunitOptions.setPicker(unit);
				baseunitOptions.setTitle("选择单位");
				baseunitOptions.setCyclic(false);//是否循环
				baseunitOptions.setSelectOptions(0); //设置默认选中的项目
				//监听确定选择按钮
				baseunitOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        //返回的分别是三个级别的选中位置
						_unitid = unitid.get(options1);
						String tx = unit.get(options1);
						if("".equals(basespec.getText().toString())){
							basespec.setText(tx);//单位
							baseprice.setFocusable(true);
						}else{
							basespec.setText(tx);//单位
							baseprice.setFocusable(true);
							// When a base unit was already set, every extra row and its isuse name
							// is dropped, because each row was built against the old base unit.
							isuse.clear();
							spec_lay.removeAllViews();
						}
                    }
                });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler GetTypeHandler = new HttpHandler(BarcodeAdd.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject obj = object.getJSONObject("obj");
				token = obj.getString("token");
				JSONArray list = obj.getJSONArray("types");/*获取到json*/
				ArrayList<provinceBean> options2Item1 = new ArrayList<provinceBean>();
				ArrayList<provinceBean> options2Item2 = new ArrayList<provinceBean>();
				ArrayList<provinceBean> options2Item3 = new ArrayList<provinceBean>();
				ArrayList<provinceBean> options2Item4 = new ArrayList<provinceBean>();
				ArrayList<provinceBean> options2Item5 = new ArrayList<provinceBean>();
				for(int i = 0;i<list.length();i++){
					JSONObject listson = (JSONObject) list.opt(i);
					String typeid = listson.getString("id");
					String type = listson.getString("type");
					int parentid = Integer.parseInt(listson.getString("parent_id"));
					switch (parentid){
						case 0:
								options1Items.add(new provinceBean(type,typeid));
							break;
						case 1:
							options2Item1.add(new provinceBean(type,typeid));
							break;
						case 2:
							options2Item2.add(new provinceBean(type,typeid));
								break;
						case 3:
							options2Item3.add(new provinceBean(type,typeid));
								break;
						case 4:
							options2Item4.add(new provinceBean(type,typeid));
								break;
						case 5:
							options2Item5.add(new provinceBean(type,typeid));
								break;
						default:
							break;
					}
				}
				// Child lists are added in parent_id order, so the top-level item at position i
				// uses the list for parent_id i+1; this only lines up when top-level entries
				// arrive in that order.
				options2Items.add(options2Item1);
				options2Items.add(options2Item2);
				options2Items.add(options2Item3);
				options2Items.add(options2Item4);
				options2Items.add(options2Item5);
				typeOptions.setPicker(options1Items, options2Items,true);
				typeOptions.setTitle("选择商品类型");
				typeOptions.setCyclic(false, true, false);
				typeOptions.setSelectOptions(0); //设置默认选中的项目
				//监听确定选择按钮
				typeOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						//返回的分别是三个级别的选中位置
						_typeid = options2Items.get(options1).get(option2).getPcode();
						String tx = options1Items.get(options1).getPickerViewText()
								+ "|" +
								options2Items.get(options1).get(option2).getPickerViewText();
						mtype.setText(tx);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler AddHandler = new HttpHandler(BarcodeAdd.this) {
		@Override
		protected void changeUI() {
			try {
				JSONObject object = new JSONObject(result);
				JSONObject obj = object.getJSONObject("obj");
				token = obj.getString("token");
				Toast.makeText(BarcodeAdd.this, "商品添加成功",Toast.LENGTH_SHORT).show();
				BarcodeAdd.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * POSTs group=2 and the token to the Qiniu token action. A Message is always sent, so after an
	 * exception the handler receives the empty string.
	 */
	class GetQiniuTokenServiceHandler implements Runnable{
		final String group = "2";
		String result = "";
		public GetQiniuTokenServiceHandler(){
		}
		@Override
		public void run() {	
			try{
				String baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=qiniu&a=getToken";
				String data = "group=" + URLEncoder.encode(group, "UTF-8")+"&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL,data);
			}catch (Exception e) {
				e.printStackTrace();
			}
			//消息通知主界面
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			// what is set to 1 here, but GetQiniuTokenHandler reads only the bundle.
			message.what = 1;
			message.setData(bundle);
			BarcodeAdd.this.GetQiniuTokenHandler.sendMessage(message);
			}
	}
	/**
	 * POSTs group and token to the brand action and passes the raw reply to GetBrandHandler, even
	 * when the request threw.
	 */
	class GetBrandServiceHandler implements Runnable{
		final String group = "2";
		String result = "";
		public GetBrandServiceHandler(){
		}
		@Override
		public void run() {	
			try{
				String baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=brand";
				String data = "group=" + URLEncoder.encode(group, "UTF-8")+"&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL,data);
			}catch (Exception e) {
				e.printStackTrace();
			}
			//消息通知主界面
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			BarcodeAdd.this.GetBrandHandler.sendMessage(message);
		}
	}
	/**
	 * POSTs group and token to the unit action and passes the raw reply to GetUnitHandler, even
	 * when the request threw.
	 */
	class GetUnitServiceHandler implements Runnable{
		final String group = "2";
		String result = "";
		public GetUnitServiceHandler(){
		}
		@Override
		public void run() {	
			try{
				String baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=unit";
				String data = "group=" + URLEncoder.encode(group, "UTF-8")+"&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL,data);
			}catch (Exception e) {
				e.printStackTrace();
			}
			//消息通知主界面
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			BarcodeAdd.this.GetUnitHandler.sendMessage(message);
		}
	}
	/**
	 * POSTs group and token to the type action and passes the raw reply to GetTypeHandler, even
	 * when the request threw.
	 */
	class GetTypeServiceHandler implements Runnable{
		final String group = "2";
		String result = "";
		public GetTypeServiceHandler(){
		}
		@Override
		public void run() {	
			try{
				String baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=type";
				String data = "group=" + URLEncoder.encode(group, "UTF-8")+"&token=" + URLEncoder.encode(token, "UTF-8");
				result=PostHttp.RequstPostHttp(baseURL,data);
			}catch (Exception e) {
				e.printStackTrace();
			}
			//消息通知主界面
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			BarcodeAdd.this.GetTypeHandler.sendMessage(message);
		}
	}
	/**
	 * Holds the values checked in okPopupWindow and, on a pool thread, POSTs the add request.
	 */
	class AddShangpinServiceHandler implements Runnable{
        final String group = "2";
        String result = "";
        String barcode;
        String brandid;
        String name;
        String spec;
        String unitid;
        String typeid;
        String smallimg;
        String bigimg;
        int businessType;
        int status;
        JSONArray prices;
        JSONObject promotion;
		public AddShangpinServiceHandler(String br,String bid,String n,String s,String uid,String tid,String sp,String bp,int bt,int ss,JSONArray p,JSONObject pr){
			barcode=br;
			brandid=bid;
			name=n;
			spec=s;
			unitid=uid;
			typeid=tid;
			smallimg=sp;
			bigimg=bp;
            businessType=bt;
            status=ss;
            prices=p;
            promotion=pr;
		}
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// The body carries baseid, businessType, status, URL-encoded prices JSON, promotion
			// JSON when present, group and token.
			try{
				String baseURL="https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=addByBarcode";
				String data;
                // A null promotion means the switch was off, so the promotion parameter is left
                // out entirely rather than sent empty.
                if(promotion!=null){
                    data = "baseid=" + URLEncoder.encode(_baseid,"UTF-8")
                            +"&businessType="+businessType
                            +"&status="+status
                            +"&prices="+URLEncoder.encode(prices.toString(),"UTF-8")
                            +"&promotion="+URLEncoder.encode(promotion.toString(),"UTF-8")
                            +"&group=" + URLEncoder.encode(group, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8");
                }else{
                    data = "baseid=" + URLEncoder.encode(_baseid,"UTF-8")
                            +"&businessType="+businessType
                            +"&status="+status
                            +"&prices="+URLEncoder.encode(prices.toString(),"UTF-8")
                            +"&group=" + URLEncoder.encode(group, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8");
                }
				result=PostHttp.RequstPostHttp(baseURL,data);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The Message is sent even after an exception, with result still "", so AddHandler
			// runs for failed requests as well.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 0;
			message.setData(bundle);
			BarcodeAdd.this.AddHandler.sendMessage(message);
		}
	}
}
