/*
 * Runs the camera screen: each button and the return image call this activity's click handler,
 * which passes the action to the CameraContainer in the layout, and the seek bar sets the zoom.
 * Saved pictures come back through onTakePictureEnd, and a recording still running is stopped when
 * the screen is destroyed.
 */
package com.alberen.fishing.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alberen.fishing.BaseActivity;
import com.alberen.fishing.R;

import java.io.File;

import org.lk.camera.camera.view.CameraContainer;
import org.lk.camera.camera.view.CameraView;

/**
 * 相机界面
 * 
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
		CameraContainer.TakePictureListener, SeekBar.OnSeekBarChangeListener {
	private CameraContainer container;
	private ImageView camera_return;
	private Button bt_flash, bt_switch, bt_take;
	private ToggleButton bt_record;
	private SeekBar seek_zoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		container = (CameraContainer)generateFindViewById(R.id.container);
		camera_return = (ImageView)generateFindViewById(R.id.camera_return);
		bt_flash = (Button)generateFindViewById(R.id.bt_flash);
		bt_switch = (Button)generateFindViewById(R.id.bt_switch);
		bt_take = (Button)generateFindViewById(R.id.bt_take);
		bt_record = (ToggleButton)generateFindViewById(R.id.bt_record);
		seek_zoom = (SeekBar)generateFindViewById(R.id.seek_zoom);

		camera_return.setOnClickListener(this);
		bt_flash.setOnClickListener(this);
		bt_switch.setOnClickListener(this);
		bt_take.setOnClickListener(this);
		bt_record.setOnClickListener(this);
		seek_zoom.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == bt_take){
			// With a null callback the container saves the JPEG itself and reports the file to
			// onTakePictureEnd below.
			container.takePicture(null, this);
		}else if(v == bt_flash){
			// Steps through the modes; one the camera lacks is skipped by the next click.
			CameraView.FlashMode[] modes = CameraView.FlashMode.values();
			// Moves to the next enum constant and wraps around: OFF (ordinal 1) goes to AUTO (2),
			// and AUTO goes to ON (0). The label then reads the mode back from the container, so
			// it shows the mode that was actually kept.
			container.setFlashMode(modes[(container.getFlashMode().ordinal() + 1) % modes.length]);
			bt_flash.setText(getString(R.string.flash) + ":" + container.getFlashMode());
		}else if(v == bt_switch){
			container.switchCamera();
		}else if(v == bt_record){
			if(bt_record.isChecked()){
				// The toggle has already flipped to checked, and it goes back to unchecked when
				// startRecord returns false, as it does when no camera is open or the recorder
				// cannot start.
				bt_record.setChecked(container.startRecord());
			}else{
				container.stopRecord();
			}
		}else if(v == camera_return){
			finish();
		}
	}

	@Override
	public void onTakePictureEnd(File file) {
		// A null file means the JPEG could not be written, so no message is shown.
		if(file != null){
			Toast.makeText(this, "已保存：" + file.getPath(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Multiplying before dividing keeps precision: with a bar max of 100, a camera max of 30 and
	 * progress 50, the zoom is 50*30/100 = 15, where dividing first would give 0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar runs 0 to its max; the zoom 0 to the camera's max zoom.
		container.setZoom(progress * container.getMaxZoom() / seekBar.getMax());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		// A recording still running ends with the screen.
		container.stopRecord();
		super.onDestroy();
	}
}
