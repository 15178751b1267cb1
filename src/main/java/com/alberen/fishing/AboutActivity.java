/*
 * Shows the about screen from its layout and closes it when the return image is tapped, the only
 * view given a click listener here.
 */
package com.alberen.fishing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView bt_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		bt_return =(ImageView)generateFindViewById(R.id.about_return);
		bt_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == bt_return){
			finish();
		}
	}

}
