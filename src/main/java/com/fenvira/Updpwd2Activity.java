/*
 * Changes a signed-in user's password using the token from the launch intent. The click handler
 * validates three entries on the UI thread, and only the network post runs on the pool. Its result
 * comes back through updpwdHandler, which clears the stored password and returns to LoginActivity.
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

import com.fenvira.Utils.SPUtils;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Updpwd2Activity extends Activity{
	private ImageButton back;
	private LinearLayout backlayout;
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	private EditText newpasswordEditText;
	private EditText oldpasswordEditText;
	private EditText confirm_newpasswordEditText;
	private Button btn_update;
	private String rest;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updpwd2);
		// Reports app start to the push agent each time this screen is created.
		PushAgent.getInstance(this).onAppStart();
		Intent i = getIntent();
		// If the launch intent has no token this is null, and URLEncoder.encode then throws in the
		// worker. The catch absorbs it and an empty result is still sent to the handler.
		token = i.getStringExtra("token");
		confirm_newpasswordEditText = (EditText) this.findViewById(R.id.confirm_newpassword);
		newpasswordEditText = (EditText) this
				.findViewById(R.id.newpassword);
		backlayout = (LinearLayout) this.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		oldpasswordEditText = (EditText) this.findViewById(R.id.oldpassword);
		btn_update = (Button) this.findViewById(R.id.confirm_xg);
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String oldpsw= oldpasswordEditText.getText().toString();
				String newpsw = newpasswordEditText.getText().toString();
				String newpsw2 = confirm_newpasswordEditText.getText().toString();
				// Checks run in order, each with its own toast: all three filled, each at least
				// six characters, the new entries equal, and the new password different from the
				// old. Empty fields are tested first so a blank field gets the incomplete-form
				// message rather than the length one.
				if(!"".equals(oldpsw)&&!"".equals(newpsw)&&!"".equals(newpsw2)){
					if(oldpsw.length()>=6&&newpsw.length()>=6&&newpsw2.length()>=6){
						if(!newpsw.equals(newpsw2)){
							Toast.makeText(Updpwd2Activity.this, "新密码填写不一致", Toast.LENGTH_SHORT).show();
						}else{
							if(newpsw.equals(oldpsw)||newpsw2.equals(oldpsw)){
								Toast.makeText(Updpwd2Activity.this, "新老密码不能相同", Toast.LENGTH_SHORT).show();
							}else{
								// The passwords are handed to the Runnable's constructor, so later
								// edits to the fields do not change what is sent.
								updpwdServiceHandler updpwd=new updpwdServiceHandler(oldpsw,newpsw);
								fixedThreadPool.execute(updpwd);
							}
						}
					}else{
						Toast.makeText(Updpwd2Activity.this, "密码长度不小于6位", Toast.LENGTH_SHORT).show();	
					}
				}else{
					Toast.makeText(Updpwd2Activity.this, "密码填写不全", Toast.LENGTH_SHORT).show();
				}	
			}
		});
		
		back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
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
	class updpwdServiceHandler implements Runnable {
		String baseURL;
		String data;
		String result = "";
		/**
		 * Sent with every request, the same group value the reset screen uses.
		 */
		final String group = "2";
		String oldpwd;
		String newpwd;
		public updpwdServiceHandler(String op,String np) {
			oldpwd=op;
			newpwd=np;
		}
		public void run() {
                    try {
                         // The body holds oldPwd, newPwd, group and token, each URL-encoded as
                         // UTF-8.
                         baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale" +"&c=w_WholesaleInfo&a=updatePwd";
		 		         data = "oldPwd=" + URLEncoder.encode(oldpwd, "UTF-8")
				        + "&newPwd=" + URLEncoder.encode(newpwd, "UTF-8")
				        + "&group=" + URLEncoder.encode(group, "UTF-8")
				        +"&token="+ URLEncoder.encode(token, "UTF-8");
                        // 提交数据
                        result = PostHttp.RequstPostHttp(baseURL, data);
                        Log.e("result", result);
                    } catch (Exception e) {
	                e.printStackTrace();
                    }
                    // Sent whether or not the post succeeded; on failure, result stays the empty
                    // string.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
        			bundle.putString("result", result);
        			message.what = 1;
        			message.setData(bundle);
        			updpwdHandler.sendMessage(message);
		}
	}
	/**
	 * Receives the worker's message. What HttpHandler checks before calling changeUI is decided in
	 * that class.
	 */
	private Handler updpwdHandler = new HttpHandler(Updpwd2Activity.this) {
		protected void changeUI() {
			try{
				// Drops the value saved under key password, then opens LoginActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing LoginActivity
				// in the task. The finish call keeps Back from returning here.
				SPUtils.remove(Updpwd2Activity.this, "password");
				Intent load = new Intent(Updpwd2Activity.this,LoginActivity.class);
				load.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(load);
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
