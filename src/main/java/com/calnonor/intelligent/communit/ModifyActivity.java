/*
 * Edits the user's nickname, starting from the value stored in SpManager. Commit trims the text,
 * saves it back to SpManager, and returns it to the caller under "nickname" with RESULT_CODE. The
 * clear icon only empties the field.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	private EditText etNickname;
	private Button btnCommit;
	private ImageView ivClear;
	private SpManager spManager;
	/**
	 * Passed to setResult in place of RESULT_OK, so the caller must compare against this constant.
	 */
	public static final int RESULT_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		showLeftButton();
		setTitleName("昵称");
		etNickname = (EditText) findViewById(R.id.et_nickname);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		ivClear = (ImageView) findViewById(R.id.iv_clear);

		btnCommit.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		spManager = SpManager.getInstance(this);
		String nickName = spManager.getNickName();
		etNickname.setText(nickName);
		// Puts the cursor after the existing nickname.
		etNickname.setSelection(nickName.length());
	}

	public String getNickname() {
		return etNickname.getText().toString().trim();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The trimmed text is saved and returned even when empty.
			String nickname = getNickname();
			Intent intent = new Intent();
			intent.putExtra("nickname", nickname);
			spManager.setNickName(nickname); // 保存修改后的昵称
			setResult(RESULT_CODE, intent);
			finish();
			break;
		case R.id.iv_clear:
			etNickname.setText("");
			break;
		default:
			break;
		}
	}
}
