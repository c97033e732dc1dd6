/*
 * Smart-life hub screen with a back button and a title; tapping the smart switch row opens
 * SmartLampActivity, the only feature wired up here.
 */
package com.calnonor.intelligent.communit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.calnonor.intelliproperty.R;

/**
 * 智能生活页面
 *
 */
public class SmartLifeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_life);

        showLeftButton();
        setTitleName("智能生活馆");

        // Each tap starts a new lamp page, which checks the binding again.
        findViewById(R.id.ll_smart_switch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SmartLifeActivity.this, SmartLampActivity.class));

            }
        });
    }
}
