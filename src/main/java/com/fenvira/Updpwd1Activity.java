/*
 * Sets a new password for the account named by the key_username extra. The confirm button
 * validates the two entries, a pool thread posts the form, and the handler shows a toast and opens
 * LoginActivity. The worker reads the activity's name and password fields, so it sends the values
 * stored by the most recent click.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Updpwd1Activity extends Activity{
	private ImageButton backbutton;
	private LinearLayout backlayout;
	/**
	 * Up to 20 worker threads. shutdown in onDestroy refuses new tasks but lets submitted posts
	 * finish.
	 */
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	private EditText newpasswordEditText;
	private EditText confirm_newpasswordEditText;
	private Button confirm_xgButton;
	private String name;
	private String password;
	private String confirm_password;
	private String rest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updpwd1);
		newpasswordEditText = (EditText) this
				.findViewById(R.id.newpassword);
		confirm_newpasswordEditText =  (EditText) this.findViewById(R.id.confirm_newpassword);
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		name = bundle.getString("key_username");
		confirm_xgButton = (Button) this.findViewById(R.id.confirm_xg);
		confirm_xgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				password = newpasswordEditText.getText().toString();
				confirm_password = confirm_newpasswordEditText.getText().toString();
				// Both entries need at least six characters before they are compared, so a short
				// entry shows the length toast even when both match.
				if((password.length()>=6)&&(confirm_password.length()>=6)){
					if(!password.equals(confirm_password)){
						Toast.makeText(Updpwd1Activity.this, "两次密码不一致",
								Toast.LENGTH_SHORT).show();
					}else{
						// Each valid click submits its own request to the pool.
						FindPwdServiceHandler findPwdServiceHandler = new FindPwdServiceHandler();
						fixedThreadPool.execute(findPwdServiceHandler);	
					}
				}else{
					Toast.makeText(Updpwd1Activity.this, "密码长度不小于6位",
							Toast.LENGTH_SHORT).show();
				}
				

			}
		});

		backbutton = (ImageButton) this.findViewById(R.id.back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backlayout = (LinearLayout) this.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}
	
	class FindPwdServiceHandler implements Runnable {
		String baseURL;
		String data;
		String result = "";
		public FindPwdServiceHandler() {
		}
		public void run() {
            try {
                 // The body is form data holding username, password and a fixed group of 2, each
                 // URL-encoded as UTF-8.
                 baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale" + "&c=login&a=dofindpwd";
				 data = "username=" + URLEncoder.encode(name, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8")
						+"&group="+ URLEncoder.encode("2", "UTF-8");
				 // 提交数据
				 result = PostHttp.RequstPostHttp(baseURL, data);
				 Log.e("result", result);
			            } catch (Exception e) {
	                e.printStackTrace();
            }
            // The message is sent even when the post threw, with result left as the empty string,
            // so the handler always receives a what=1 message.
            Message message = new Message();
            Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 1;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	/**
	 * Receives the worker's message. What happens before changeUI runs is decided inside
	 * HttpHandler.
	 */
	private Handler handler = new HttpHandler(Updpwd1Activity.this) {
		
		// The result read here is not the Runnable's field of that name, which is out of scope in
		// this anonymous class. LoginActivity is started without finishing this activity.
		protected void changeUI() {
			rest =result;
			Toast.makeText(Updpwd1Activity.this, "修改密码成功",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Updpwd1Activity.this, LoginActivity.class);
			startActivity(intent);
		}
	};
}
