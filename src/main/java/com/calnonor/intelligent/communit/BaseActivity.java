package com.calnonor.intelligent.communit;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;

/**
 * A screen whose layout includes the {@code header} layout: back button, title, right button,
 * add button and content link.
 */
public class BaseActivity extends Activity {

	/** Shows the back button, which finishes the screen unless the caller sets another listener. */
	public View showLeftButton() {
		View leftBtn = findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return leftBtn;
	}

	public View showRightButton() {
		View rightBtn = findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		return rightBtn;
	}

	public void setTitleName(String title) {
		((TextView) findViewById(R.id.titleTv)).setText(title);
	}

	public ImageButton getAdd() {
		ImageButton add = (ImageButton) findViewById(R.id.ib_add);
		add.setVisibility(View.VISIBLE);
		return add;
	}
}
