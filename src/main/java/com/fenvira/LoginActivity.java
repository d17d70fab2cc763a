/*
 * Login screen that pre-fills the saved user name and password, posts them to the server on a pool
 * thread, and on a usable reply opens MainTabActivity with the returned token. The click listener
 * copies both fields into name and password, which LoginServiceHandler reads when building the
 * request; its outcome goes back as a message to loginHandler. changeUI there parses result, a
 * member inherited from HttpHandler, saves the credentials through SPUtils and finishes this
 * screen so Back does not return to it.
 */
package com.fenvira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvira.Utils.SPUtils;
import com.fenvira.http.HttpHandler;
import com.fenvira.http.PostHttp;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private String name;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		PushAgent.getInstance(this).onAppStart();
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		usernameEditText.setText(SPUtils.get(this, "username", ""));
		passwordEditText.setText(SPUtils.get(this, "password", ""));
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = usernameEditText.getText().toString();
				password = passwordEditText.getText().toString();
				// Empty fields stop the request here; whitespace-only input still passes, since
				// only exact empty strings are tested.
				if ("".equals(name) || "".equals(password)) {
					Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				} else {
					LoginServiceHandler loginHandler = new LoginServiceHandler();
					fixedThreadPool.execute(loginHandler);
				}
			}
		});
		findViewById(R.id.forgetpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, Updpwd1Activity.class);
				intent.putExtra("key_username", usernameEditText.getText().toString());
				startActivity(intent);
			}
		});
	}

	class LoginServiceHandler implements Runnable {
		final String group = "2";
		String result = "";

		public void run() {
			try {
				String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=login&a=dologin";
				// Each value is URL-encoded so characters such as & or = in a password cannot
				// split the form body.
				String data = "username=" + URLEncoder.encode(name, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8")
						+ "&group=" + URLEncoder.encode(group, "UTF-8");
				result = PostHttp.RequstPostHttp(baseURL, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			message.what = 1;
			message.setData(bundle);
			loginHandler.sendMessage(message);
		}
	}

	private Handler loginHandler = new HttpHandler(LoginActivity.this) {
		protected void changeUI() {
			try {
				// Expects a JSON object whose obj member holds token; if parsing fails, the
				// exception is printed and the screen stays as it is.
				String token = new JSONObject(result).getJSONObject("obj").getString("token");
				SPUtils.put(LoginActivity.this, "username", name);
				SPUtils.put(LoginActivity.this, "password", password);
				Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
				intent.putExtra("token", token);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
