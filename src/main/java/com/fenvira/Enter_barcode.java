/*
 * Lets the user type a barcode and, on confirm, posts it to a server endpoint on a worker thread,
 * together with a fixed group value and the token passed in by the starting intent. A JSON reply
 * whose "event" is "200" opens BarcodeAdd with the raw reply and the token. Any other event opens
 * ScannullActivity with only the token, and both outcomes finish this screen. A failure while
 * encoding, requesting or parsing shows a toast instead. The text watcher and the clear button
 * share the isNull flag to decide the clear button's visibility.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Enter_barcode extends Activity{
	
	private ImageButton back_btn;
	private EditText barcode_edit;
	private ImageButton edit_delete;
	private Button ok_btn;
	private String token;
	/**
	 * The watcher sets this to 0 whenever it hides the clear button, and only the clear button
	 * sets it back to 1.
	 */
	private int isNull = 1;
	private LinearLayout backlayout;
	/**
	 * Each confirm tap submits one lookup task; onDestroy's shutdown rejects new tasks but lets
	 * submitted ones run.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_barcode);	
		PushAgent.getInstance(this).onAppStart();
		// If the extra is absent this is null, and URLEncoder.encode then throws inside the task,
		// which ends in the error toast.
		token = this.getIntent().getStringExtra("token");
		init();
		listener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}
	
	private void init(){
		back_btn = (ImageButton) findViewById(R.id.back);
		barcode_edit = (EditText) findViewById(R.id.barcode_edit);
		backlayout = (LinearLayout) findViewById(R.id.backlayout);
		// Tapping this layout closes the screen the same way the back button does.
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Enter_barcode.this.finish();
			}
		});
		edit_delete = (ImageButton) findViewById(R.id.btn_delete);
		ok_btn = (Button) findViewById(R.id.btn_ok);
	}
	
	private void listener(){
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Enter_barcode.this.finish();
			}
		});
		
		barcode_edit.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// afterTextChanged tests the length of this saved sequence, not its own argument.
				this.temp = s;	
			}
			
			// Shows the clear button while there is text, until the field has once been emptied
			@Override
			public void afterTextChanged(Editable s) {
				// Once the else branch runs, isNull stays 0, so later typing keeps the button
				// hidden until the clear button sets it back to 1.
				if(temp.length()>0&&isNull==1){
					edit_delete.setVisibility(View.VISIBLE);
				}
				else{
					edit_delete.setVisibility(View.GONE);
					isNull = 0;
				}
			}
		});
		
		edit_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				barcode_edit.setText("");
				// setText above fires the watcher synchronously, so setting the flag after it
				// decides the state that remains.
				isNull = 1;
				edit_delete.setVisibility(View.GONE);
			}
			
		});
		  
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text is not checked and is sent as an empty barcode.
				String barcode = barcode_edit.getText().toString();
				GetBaseInfoServiceHandler getBaseInfoServiceHandler = new GetBaseInfoServiceHandler(barcode);
				fixedThreadPool.execute(getBaseInfoServiceHandler);
			}
		});
	}

	class GetBaseInfoServiceHandler implements Runnable {
		String barcode;
		final String group = "2";
		String result = "";

		public GetBaseInfoServiceHandler(String barcode) {
			super();
			this.barcode = barcode;
		}

		@Override
		public void run() {
			String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=getBaseInfo";
			try {
				// Each value is URL-encoded as UTF-8 and joined into a form body.
				String data = "barcode=" + URLEncoder.encode(barcode, "UTF-8")
						+ "&group=" + URLEncoder.encode(group, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
				JSONObject object = new JSONObject(result);
				// A reply without "event" makes getString throw, which leads to the catch below.
				if(object.getString("event").equals("200")){
					Intent intent = new Intent(Enter_barcode.this,
						BarcodeAdd.class);
					Bundle b = new Bundle();
					b.putString("result", result);
					b.putString("token", token);
					intent.putExtras(b);
				startActivity(intent);
				Enter_barcode.this.finish();
				}else{
					Intent intent = new Intent(Enter_barcode.this,
							ScannullActivity.class);
					Bundle b = new Bundle();
					b.putString("token", token);
					intent.putExtras(b);
					startActivity(intent);
					Enter_barcode.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The toast must be shown from the UI thread, so it is posted there from the
				// worker.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Enter_barcode.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				});
			}

		}
	}
}
