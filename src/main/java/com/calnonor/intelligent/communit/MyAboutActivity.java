package com.calnonor.intelligent.communit;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

/** About the app: its version and what it offers. */
public class MyAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_about);
		showLeftButton();
		setTitleName(getString(R.string.mine_about));
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, versionName));
	}
}
