/*
 * Hosts the main screen: the pressure fragment fills the content area on creation, and the
 * user_setting image toggles a settings fragment in a separate frame. isMenuShow records whether
 * that settings fragment is in the frame, and both the toggle and onSelected keep it in step with
 * the transactions they commit. Before the settings fragment is shown it is handed the pressure
 * fragment's current location and pressure, so it opens with the latest values. The camera image
 * starts CameraActivity.
 */
package com.alberen.fishing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alberen.fishing.barometer.fragment.PressureFragment;
import com.alberen.fishing.barometer.fragment.SettingFragment;
import com.alberen.fishing.camera.CameraActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener, SettingFragment.OnSelectListener {
	private ImageView user_setting;
	private ImageView camera;
	private RelativeLayout layout;
	private FrameLayout frameLayout;
	
	private PressureFragment fragment;
	private SettingFragment sFragment;
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * Must match whether sFragment is in fm_setting; if they drift apart, the next tap adds or
	 * removes the fragment the wrong way round.
	 */
	private boolean isMenuShow = false;//显示菜单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		user_setting = (ImageView)generateFindViewById(R.id.user_setting);
		camera = (ImageView)generateFindViewById(R.id.camera);
		layout = (RelativeLayout)generateFindViewById(R.id.layout_content);
		frameLayout = (FrameLayout)generateFindViewById(R.id.fm_setting);
		fragment = PressureFragment.newInstance();
		sFragment = SettingFragment.newInstance();

		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.layout_content, fragment);
		fragmentTransaction.commit();
		
		user_setting.setOnClickListener(this);
		camera.setOnClickListener(this);
		sFragment.setOnSelectListener(this);
	}


	@Override
	public void onClick(View v) {
		if(user_setting == v){
			if(!isMenuShow){
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.message_enter_anim,R.anim.message_exit_anim);  
				fragmentTransaction.replace(R.id.fm_setting, sFragment);
				// Copied at every opening rather than once, so the menu shows the values current
				// at the moment of the tap.
				sFragment.setLocation(fragment.getLocation());
				sFragment.setPres(fragment.getPres());
				fragmentTransaction.commit();
				isMenuShow = true;
			}else{
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(sFragment);
				fragmentTransaction.commit();
				isMenuShow = false;
			}
		}else if(camera == v){
			startActivity(new Intent(this,CameraActivity.class));
		}
	}
	/**
	 * Called back by the settings fragment after a choice; it closes the menu exactly as a second
	 * tap would, so the next tap reopens it.
	 */
	@Override
	public void onSelected() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.remove(sFragment);
		fragmentTransaction.commit();
		isMenuShow = false;
	}

}
