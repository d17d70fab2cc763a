/*
 * Loads and edits a company description kept on a server. On creation it reads a token from the
 * launching Intent and submits a fetch task to a thread pool. That task's reply reaches GetHandler
 * on the UI thread, which fills the text field and replaces the token with the one the server
 * returned. The confirm button opens a popup whose confirm action submits an update task with the
 * field text. Its reply goes to UpdateHandler, which forwards the newest token to MainTabActivity,
 * while the back button's popup closes the screen without saving.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CompanyProfile extends Activity{
	private ImageButton btn_back;
	private TextView btn_ok;
	
	//定义EditText组件
	private EditText cpet;
	
	private PopupWindow backpw;
	private View backView;
	private PopupWindow okpw;
	private View okView;
	/**
	 * Starts as the Intent's token and is overwritten by GetHandler; the worker tasks read it when
	 * they build their request bodies.
	 */
	private String token;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_profile);
		PushAgent.getInstance(this).onAppStart();
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		//获取token
		Intent intent = getIntent();
		// The fetch and update tasks both URL-encode this value, so both depend on the Intent
		// carrying a "token" extra.
		token=intent.getStringExtra("token");
		
		init();
		listener();
		
		//得到公司介绍信息
		GetServiceHandler getServiceHandler = new GetServiceHandler();
		// The pool is a field initializer, so it already exists when onCreate runs; the fetch runs
		// off the UI thread and reports back through GetHandler.
		fixedThreadPool.execute(getServiceHandler);
	}

	private void init() {
		btn_back = (ImageButton) findViewById(R.id.cpback);
		btn_ok = (TextView) findViewById(R.id.cpok);
		cpet = (EditText) findViewById(R.id.cpet);
	}
	
	private void listener() {
		// 监听 返回 按钮，实现 返回功能
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backPopuWindow(v);
			}
		});

		// 监听 确定 按钮，实现 更改信息 功能
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				okPopuWindow(v);
			}
		});
		
		//对公司介绍限制在1000字以内
		cpet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Editable editable = cpet.getText();  
		        int len = editable.length();  
		        // Replacing the text re-enters this callback, but the new length is exactly 1000,
		        // so it does not loop; e.g. a paste reaching 1005 characters with the cursor at
		        // 1005 leaves 1000 characters.
		        if (len > 1000) {  
		            Toast.makeText(CompanyProfile.this, "公司介绍不能超过1000字", Toast.LENGTH_SHORT).show();  
		            // Reads the cursor before setText resets it, so it can be put back afterwards.
		            int selEndIndex = Selection.getSelectionEnd(editable);  
		            String str = editable.toString();  
		            //截取新字符串  
		            String newStr = str.substring(0, 1000);  
		            cpet.setText(newStr);  
		            editable = cpet.getText();  
	  
		            //新字符串的长度  
		            int newLen = editable.length();  
		            //旧光标位置超过字符串长度  
		            if (selEndIndex > newLen) {  
		                // The cursor from the example (1005) is clamped to the new end (1000),
		                // because setSelection past the end would be out of range.
		                selEndIndex = editable.length();  
		            }  
		            //设置新光标所在的位置  
		            Selection.setSelection(editable, selEndIndex); 
		        }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	// 创建backPopupWindow的PopupWindow对象
		private void backPopuWindow(View parent) {
			// Inflates the popup only once and reuses it; the click listeners below are
			// re-attached on each call, replacing the earlier ones.
			if (backpw == null) {
				backView = LayoutInflater.from(this).inflate(R.layout.popuwindow1,
						null);
				backpw = new PopupWindow(backView,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			// 更改显示内容
			TextView text = (TextView) backView.findViewById(R.id.zhang);
			text.setText("确认取消修改吗?");
			// 监听确认按钮，实现退出功能
			TextView queren = (TextView) backView.findViewById(R.id.queren);
			queren.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					backpw.dismiss();
					// Closes the screen without sending anything, discarding the edited text.
					CompanyProfile.this.finish();
				}
			});
			// 监听取消按钮，实现取消功能
			TextView quxiao = (TextView) backView.findViewById(R.id.quxiao);
			quxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					backpw.dismiss();
				}
			});
			
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);// 背景颜色全透明
			backpw.setBackgroundDrawable(cd);
			// 阴影
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the whole activity behind the popup; the dismiss listener below restores full
			// opacity.
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// 设置弹出窗体可点击
			backpw.setOutsideTouchable(false);
			backpw.setFocusable(true);
			// Centers the popup on the clicked view's parent, which the cast assumes is a View.
			backpw.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
			backpw.update();
			backpw.setOnDismissListener(new OnDismissListener() {
						// 在dismiss中恢复透明度
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
					});
		}
		private void okPopuWindow(View parent) {
			if (okpw == null) {
				okView = LayoutInflater.from(this).inflate(R.layout.popuwindow1,
						null);
				okpw = new PopupWindow(okView,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			// 更改显示内容
			TextView text = (TextView) okView.findViewById(R.id.zhang);
			text.setText("确认修改店铺介绍吗?");
			// 监听确认按钮，实现修改功能
			TextView queren = (TextView) okView.findViewById(R.id.queren);
			queren.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					okpw.dismiss();
					// Dismisses first, so the dim is cleared before any toast or network work
					// starts.
					String str= cpet.getText().toString();
					//判断输入框是否为空
					if("".equals(str))
						Toast.makeText(CompanyProfile.this, "公司介绍不能为空", Toast.LENGTH_SHORT).show();
					else {
						UpdateServiceHandler updateServiceHandler 
							= new UpdateServiceHandler(str);
						fixedThreadPool.execute(updateServiceHandler);
					}
				}
			});
			// 监听取消按钮，实现取消功能
			TextView quxiao = (TextView) okView.findViewById(R.id.quxiao);
			quxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					okpw.dismiss();
				}
			});
			
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);// 背景颜色全透明
			okpw.setBackgroundDrawable(cd);
			// 阴影
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			// 设置弹出窗体可点击
			okpw.setOutsideTouchable(false);
			okpw.setFocusable(true);
			okpw.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);
			okpw.update();
			okpw.setOnDismissListener(new OnDismissListener() {
						// 在dismiss中恢复透明度
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
					});
		}
		
		/**
		 * Up to 20 worker threads are shared by fetch and update tasks.
		 */
		ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops the pool from accepting new tasks; tasks already running still finish and post
			// to their handlers.
			fixedThreadPool.shutdown();
		}
		
		//更改信息的HttpPost方法
		private Handler UpdateHandler= new HttpHandler(this) {
			// Parses the inherited result text set from the worker's message; any parse error is
			// only printed, so the user stays on this screen with no toast.
			protected void changeUI() {
				//服务器返回的结果
				try {
					// 以下是对结果处理的程序，通常是将结果传递到一个Inent，然后显示页面返回
					JSONObject json = new JSONObject(result);
					JSONObject obj = json.getJSONObject("obj");
					// The server's reply token, not the old field value, is passed on to the next
					// screen under the same "token" key.
					String t = obj.getString("token");			
					Bundle bundle = new Bundle();
					bundle.putString("token", t);
					Toast.makeText(CompanyProfile.this, "信息更新成功", Toast.LENGTH_SHORT).show();
					//跳转
					 Intent intent = new Intent(CompanyProfile.this, MainTabActivity.class);
					 intent.putExtras(bundle);
					 startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		
		//更改公司介绍的HttpPost方法
		class UpdateServiceHandler implements Runnable {
			/**
			 * Sent as the group parameter; it matches the fetch task's value.
			 */
			final String group="2";
			//定义接受服务器返回的参数
			String result="";
			String desp="";
			
			public UpdateServiceHandler(String d) {
				this.desp=d;
			}
			
			@Override
			public void run() {
				try {
					//得到url
					String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_WholesaleInfo&a=edit";
					//获取参数
					String data = "desp="+ URLEncoder.encode(desp,"UTF-8")
							+"&group="+ URLEncoder.encode(group,"UTF-8")
							+"&token="+ URLEncoder.encode(token,"UTF-8");
					// If encoding or the request throws, result stays "", which is still sent and
					// then fails to parse in UpdateHandler.
					result=PostHttp.RequstPostHttp(baseURL, data);	
				} catch (Exception e) {
					e.printStackTrace();
					}
				
				//将Hander在UI线程中运行
				//创建一个消息
				Message message = new Message();
				//将将服务器返回值传给message
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				// Both tasks use what = 1, and each targets its own handler directly.
				message.what = 1;
				message.setData(bundle);
				//出入handler
				UpdateHandler.sendMessage(message);
			}
		}
		
		//获取公司介绍的HttpPost方法
		class GetServiceHandler implements Runnable {
			final String group="2";
			//定义接受服务器返回的参数
			String result="";
			
			public GetServiceHandler() {}
			
			@Override
			public void run() {
				try {
					//得到url
					String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_WholesaleInfo&a=getDesp";
					//获取参数
					String data ="token="+ URLEncoder.encode(token,"UTF-8")
							+"&group="+ URLEncoder.encode(group,"UTF-8");
					// Same failure path as the update task: an empty result reaches GetHandler and
					// is caught there.
					result=PostHttp.RequstPostHttp(baseURL, data);	
				} catch (Exception e) {
					e.printStackTrace();
					}
				
				//将Hander在UI线程中运行
				//创建一个消息
				Message message = new Message();
				//将将服务器返回值传给message
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				message.what = 1;
				message.setData(bundle);
				//出入handler
				GetHandler.sendMessage(message);
			}
		}
		
		//获取信息的HttpPost方法
		private Handler GetHandler= new HttpHandler(this) {
			protected void changeUI() {
				//服务器返回的结果
				try {
					JSONObject json = new JSONObject(result);
					JSONObject obj = json.getJSONObject("obj");
					String t = obj.getString("token");	
					// Saves the refreshed token so a later update task sends it instead of the
					// Intent's value.
					token=t;
					String str=obj.getString("desp");
					
					// The server may send an empty string or the literal text "null"; either puts
					// placeholder text into the field as real content.
					if("".equals(str)||str.equals("null"))
						cpet.setText("请填写公司介绍");
					else
						cpet.setText(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
}
