/*
 * Shows a satellite legend popup whose constellation rows are revealed according to the connected
 * device type and whether the TRS option is installed. On PROMARK700 only the rows already visible
 * in the layout appear; on other devices Galileo, BeiDou, QZSS and RTX rows are shown, SP80 then
 * hides RTX and TRS, and IRNSS is added for every device except SP60 and MB2.
 */
package com.renveren.android.space.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;

/**
 * This shows the Satellite Information.
 *
 */
public class SatelliteInfoActivity extends Activity {
	
	private ImageButton imageBtnClose = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.satellite_info_ext);
		this.setFinishOnTouchOutside(true);
		imageBtnClose = (ImageButton) findViewById(R.id.ib_close_satellite_info);
		
		int deviceType = SpaceApplication.INSTANCE.getDeviceType();
		boolean istereasat = SpaceApplication.INSTANCE.getStatusInstallTeriasat();
		
		if(deviceType != Constants.DEVICE_PROMARK700) {
			findViewById(R.id.rl_galileo_used_unused).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_beidou_used_unused).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_qzss_used_unused).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_rtx_used_unused).setVisibility(View.VISIBLE);
			// This check comes after the RTX row is made visible, so SP80 ends with it hidden
			// again; for other devices TRS appears only when installed.
			if(deviceType == Constants.DEVICE_SP80) {
				findViewById(R.id.rl_rtx_used_unused).setVisibility(View.GONE);
				findViewById(R.id.rl_teriasat_used_unused).setVisibility(View.GONE);
			} else  if(istereasat) {
				findViewById(R.id.rl_teriasat_used_unused).setVisibility(View.VISIBLE);
			}
			if(deviceType != Constants.DEVICE_SP60 && deviceType != Constants.DEVICE_MB2) {
				findViewById(R.id.rl_irnss_used_unused).setVisibility(View.VISIBLE);
			}
		} 
		
		imageBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
}
