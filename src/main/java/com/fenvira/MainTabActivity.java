/*
 * Main screen with two content tabs, each shown in R.id.content as a fragment, plus three buttons
 * that open other screens. The token received from login is kept in a field and passed to every
 * screen opened through open. showTab creates each tab's fragment on its first selection and
 * afterwards only hides or shows it.
 */
package com.fenvira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.umeng.message.PushAgent;

/**
 * 主界面：商品、订单两个标签页，以及促销、店铺介绍、修改密码的入口
 */
public class MainTabActivity extends FragmentActivity {
	private Fragment[] fragments = new Fragment[2];
	private TextView[] tabs = new TextView[2];
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		PushAgent.getInstance(this).onAppStart();
		token = getIntent().getStringExtra("token");
		tabs[0] = (TextView) findViewById(R.id.tab_goods);
		tabs[1] = (TextView) findViewById(R.id.tab_orders);
		// index copies i because the anonymous listener needs a final value, while i itself keeps
		// changing.
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		open(R.id.tab_promotion, Promotion.class);
		open(R.id.tab_profile, CompanyProfile.class);
		open(R.id.tab_password, Updpwd2Activity.class);
		showTab(0);
	}

	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabActivity.this, screen);
				intent.putExtra("token", token);
				startActivity(intent);
			}
		});
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Other existing fragments are hidden rather than removed, so their state survives
			// switching back.
			if (fragments[i] != null && i != index) {
				ft.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		if (fragments[index] == null) {
			// Index 0 maps to FragmentPage1; any other index maps to FragmentPage2.
			fragments[index] = index == 0 ? new FragmentPage1() : new FragmentPage2();
			ft.add(R.id.content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
	}
}
