/*
 * Activity that reuses the web layout, hides its splash view, and loads the URL from the intent
 * into an AgentWeb view inside the container. The page gets a JsInterface bound to this activity
 * under the name "injectedIdp".
 */
package com.elvivio.zjt.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.js.JsInterface;
import com.just.agentweb.AgentWeb;

import android.os.Bundle;

/**
 * Shows the web page of a notification, given as the extra "notify_uri". Back closes it.
 */
public class NotifyActivity extends BaseActivity {
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        // The layout's splash overlay is not used here, so it is hidden before the page loads.
        findViewById(R.id.ll_splash).setVisibility(View.GONE);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((RelativeLayout) findViewById(R.id.container), new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(getIntent().getStringExtra("notify_uri"));
        mAgentWeb.getJsInterfaceHolder().addJavaObject("injectedIdp", new JsInterface(this));
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets AgentWeb tear down its web view; mAgentWeb is assigned in initView, so that must
        // have run first.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }
}
