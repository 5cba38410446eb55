/*
 * Shows the first-start guide screen. Tapping its "to home" text ends the first-start state, opens
 * HomeActivity and finishes the guide.
 */
package com.fenrenix.demo8.ui.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.library.util.PreferencesUtil;

public class GuideActivity extends BaseActivity {

	private TextView tv_tohome;// 到首页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_left_click);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guide);
	}

	@Override
	protected void initHeader() {

	}

	@Override
	protected void initWidget() {
		tv_tohome = (TextView) findViewById(R.id.tv_tohome);
	}

	@Override
	protected void setWidgetState() {
		tv_tohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores false under the same key that SplashAct reads with a default of true, so
				// every later start skips the guide and goes straight home.
				PreferencesUtil.putPreferences(Demo8Cfg.KEY_ISFIRST_START, false);

				Intent intent = new Intent(GuideActivity.this,
						HomeActivity.class);
				startActivity(intent);
				// Finishing here keeps the guide out of the back stack, so pressing back on the
				// home screen cannot return to it.
				GuideActivity.this.finish();

			}
		});

	}

}
