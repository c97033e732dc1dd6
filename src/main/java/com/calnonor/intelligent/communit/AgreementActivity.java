package com.calnonor.intelligent.communit;

import android.os.Bundle;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The user agreement that registration asks the user to accept. */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		showLeftButton();
		setTitleName(getString(R.string.title_agreement));
		try {
			InputStream is = getAssets().open("service_regulations.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			is.close();
			((TextView) findViewById(R.id.agreement_content)).setText(out.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
