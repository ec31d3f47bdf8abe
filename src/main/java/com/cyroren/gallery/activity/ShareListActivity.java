/*
 * Hosts a ShareFragment in the R.id.fragment container under a title bar whose back button closes
 * the activity. onCreate configures the title bar, sets the layout, then commits a replace
 * transaction.
 */
package com.cyroren.gallery.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyroren.gallery.R;
import com.cyroren.gallery.fragment.ShareFragment;
import com.cyroren.gallery.widget.BaseTitleBar;

/**
 * @Description 分享记录中心
 */
public class ShareListActivity extends BaseActivityWithTitleBar{
	private ShareFragment shareFragment;

	public static void start(Context context){
		Intent intent = new Intent(context, ShareListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("分享记录");
		getTitleBar().setLeftBtn(R.drawable.btn_back_white);
		getTitleBar().setRightBtn(0);
		getTitleBar().setTitleBarListener(new BaseTitleBar.TitleBarListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});
		setContentView(R.layout.activity_share_list);
		showShareFragment();
	}

	private void showShareFragment(){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The fragment is created only while the field is null, so a later call reuses the same
		// instance.
		if (shareFragment == null){
			shareFragment = ShareFragment.newInstance();
		}
		// replace swaps out whatever fragment already sits in the container.
		transaction.replace(R.id.fragment, shareFragment);
		transaction.commit();
	}


}
