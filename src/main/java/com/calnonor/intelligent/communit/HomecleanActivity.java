/*
 * Shows the four home-cleaning types as tappable tiles. A tap stores the chosen type id in
 * SpManager, then opens CleandesActivity with the id and its localized name as extras, and closes
 * this menu.
 */
package com.calnonor.intelligent.communit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonor.intelligent.communit.utils.SpManager;
import com.calnonor.intelliproperty.R;

public class HomecleanActivity extends BaseActivity implements android.view.View.OnClickListener{
	private SpManager sp;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_homeclean);
		context=this;
		sp=SpManager.getInstance(context);
		initView();
	}
	private void initView(){
		showLeftButton();
		setTitleName(getResources().getString(R.string.homeclean_title));
		findViewById(R.id.ll_clean_daily).setOnClickListener(this);
		findViewById(R.id.ll_clean_depth).setOnClickListener(this);
		findViewById(R.id.ll_clean_glass).setOnClickListener(this);
		findViewById(R.id.ll_clean_newhome).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Maps each tile to a fixed type id: daily "1", depth "2", glass "3", new home "4".
		switch(v.getId()){
		case R.id.ll_clean_daily:
			startChildActivity("1", getResources().getString(R.string.daily_clean));
			break;
		case R.id.ll_clean_depth:
			startChildActivity("2", getResources().getString(R.string.depth_clean));
			break;
		case R.id.ll_clean_glass:
			startChildActivity("3", getResources().getString(R.string.glass_clean));
			break;
		case R.id.ll_clean_newhome:
			startChildActivity("4", getResources().getString(R.string.newhome_clean));
			break;
		}
		
	}
	private void startChildActivity(String typeId,String type){
		// The id is kept in SpManager as well as passed in the intent extras.
		sp.setCleanTypeId(typeId);
		Intent intent=new Intent();
		intent.putExtra("typeId", typeId);
		intent.putExtra("type", type);
		intent.setClass(context, CleandesActivity.class);
		context.startActivity(intent);
		// Finishing removes this menu from the back stack, so Back from CleandesActivity does not
		// return to it.
		finish();
	}
}
