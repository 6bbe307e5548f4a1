/*
 * Shows a popup with the connected receiver's details, taken from the launching intent's string
 * and boolean extras and from stored preferences. onCreate builds the views and registers this
 * activity with the antenna receiver so that later status changes arrive through onAntennaStatus;
 * the inherited onPause clears that registration again. Each onResume refills every label from the
 * same intent, so the values shown are those the activity was started with, apart from live
 * connection-state and subscription updates.
 */
package com.renveren.android.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.receiver.AntennaReceiver;

/**
 * This shows the Receiver Information.
 *
 */
public class ReceiverInfoActivity extends ReceiverBaseActivity {
	
	private static final String TAG = "ReceiverInfoActivity";

	private ImageButton imageBtnClose = null;
	private TextView txtReceiverType = null;
	private TextView txtSerialNo = null;
	private TextView txtStatus = null;
	private TextView txtTitleStatus = null;
	private TextView txtSubscription = null;
	private TextView txtMslVersion = null;
	private TextView txtRtkOption = null;
	private TextView txtRtxOption = null;
	private SpaceApplication spaceApplication = null;
	private TextView mTrsSerialNo = null;
	private TextView mTrsSubscription = null;
	/**
	 * Set once in initViews from the stored preference; it gates every write to the two TRS
	 * labels, whose rows are only made visible when it is true.
	 */
	private boolean mInstalledTrs = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_info_popup);
		this.setFinishOnTouchOutside(true);
		// The application instance is then used unconditionally below, so this screen assumes it
		// has already been created.
		if( SpaceApplication.INSTANCE != null) spaceApplication = SpaceApplication.INSTANCE;
		initViews();
		// Routes antenna status callbacks to this activity while it is open; the inherited onPause
		// sets the receiver's activity back to null.
		spaceApplication.getAntennaReceiver().setBaseActivity(this);
		
		imageBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateReceiverInfo();
	}
	
	private void initViews() {
		txtReceiverType = (TextView) findViewById(R.id.tv_receiver);
		// Only this device type shows the serial-number row, so on every other device txtSerialNo
		// stays null and every later write to it checks for null first.
		if(SpaceApplication.INSTANCE.getDeviceType() == Constants.DEVICE_PROMARK700) {
			txtSerialNo = (TextView) findViewById(R.id.tv_serial_no);
			txtSerialNo.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_receiver_serial_no).setVisibility(View.VISIBLE);
			findViewById(R.id.view_divider2).setVisibility(View.VISIBLE);
		}
		txtStatus = (TextView) findViewById(R.id.tv_status);
		txtTitleStatus = (TextView) findViewById(R.id.tv_receiver_status);
		txtSubscription = (TextView) findViewById(R.id.tv_subscription);
		txtMslVersion = (TextView) findViewById(R.id.tv_msl_version);
		txtRtkOption = (TextView) findViewById(R.id.tv_rtk_option);
		txtRtxOption = (TextView) findViewById(R.id.tv_rtx_option);
		imageBtnClose = (ImageButton) findViewById(R.id.ib_cancel);
		mTrsSerialNo = (TextView) findViewById(R.id.tv_trs_version);
		mTrsSubscription = (TextView) findViewById(R.id.tv_trs_subscription);
		mInstalledTrs = PreferenceStore.getStatusInstallTeriasat(this);
		if (mInstalledTrs) {
			findViewById(R.id.rl_receiver_trs_version).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_receiver_trs_subscription).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Function will update the Receiver's Status and Information.
	 */
	public void updateReceiverInfo() {
		txtReceiverType.setText(PreferenceStore.getLastConnectedDeviceName(this));
		Intent intent = getIntent();
		String mslVersion = intent.getStringExtra("msl_version");
		String serialNo = intent.getStringExtra("serial_no");
		String rtkOption = intent.getStringExtra("rtk_option");
		String rtxOption = intent.getStringExtra("rtx_option");
		String rtxSubscrib = intent.getStringExtra("rtx_subsciption");
		String rtkSubscrib = intent.getStringExtra("rtk_subsciption");
		boolean receiverStatus = intent.getBooleanExtra("receiver_status", false);
		
		// Connection type 1 selects the GNSS connection title; any other stored value falls back
		// to the Bluetooth title.
		if(PreferenceStore.getLastConnectionType(this) == 1) 
			txtTitleStatus.setText(getString(R.string.gnss_connection_status));
		else
			txtTitleStatus.setText(getString(R.string.bluetooth_status));
		
		String trsSerialNo = intent.getStringExtra("trs_version");
		String trsSubscrib = intent.getStringExtra("trs_subsciption");
		
		// The connected flag defaults to false when the extra is absent, which takes the branch
		// that fills every field with a dash.
		if(receiverStatus) {
			if(txtSerialNo != null) {
				if (!TextUtils.isEmpty(serialNo)) {
					txtSerialNo.setText(serialNo);
				} else {
					txtSerialNo.setText(getString(R.string.symbol_dash));
				}
			}
			if (!TextUtils.isEmpty(mslVersion)) {
				txtMslVersion.setText(mslVersion);
			} else {
				txtMslVersion.setText(getString(R.string.symbol_dash));
			}
			txtStatus.setText(getString(R.string.receiver_connected));
			if (!TextUtils.isEmpty(rtkOption)) {
				// The numeric option becomes a readable mode, and a non-empty subscription text is
				// appended after two spaces, so option "3" with subscription "X" shows the 30/30
				// mode string, two spaces, then "X".
				String rtkid = getRtkModeDesc(rtkOption);
				if(!rtkSubscrib.isEmpty()) {
					rtkid += "  "+rtkSubscrib;
				}
				txtRtkOption.setText(rtkid);
			} else {
				txtRtkOption.setText(getString(R.string.symbol_dash));
			}	
			
			String rtxId = getRtxOptionDesc(rtxOption);
			txtRtxOption.setText(rtxId);
			// The subscription label is computed separately because it also depends on the
			// application's RTX status and is recomputed on antenna status 9.
			upateSubscribtion(rtxSubscrib);
			
			if(mInstalledTrs) {
				mTrsSerialNo.setText(trsSerialNo);
				// An empty TRS subscription shows the no-licence text; otherwise the expiry text
				// is prefixed with the "valid until" string.
				String trsOption = trsSubscrib.isEmpty() ? getString(R.string.no_valid_license) : getString(R.string.valid_until) + trsSubscrib;
				mTrsSubscription.setText(trsOption);
			}
			 
		} else {
			txtStatus.setText(getString(R.string.receiver_disconnected));
			txtMslVersion.setText(getString(R.string.symbol_dash));
			if(txtSerialNo != null) {
				txtSerialNo.setText(getString(R.string.symbol_dash));
			}
			txtReceiverType.setText(getString(R.string.symbol_dash));
			txtSubscription.setText(getString(R.string.symbol_dash));
			txtRtkOption.setText(getString(R.string.symbol_dash));
			if(mInstalledTrs) {
				mTrsSerialNo.setText(getString(R.string.symbol_dash));
				mTrsSubscription.setText(getString(R.string.symbol_dash));
			}
		}
	}
	
	protected void upateSubscribtion(String rtxSubscrib) {
		// Status 1 from the application marks the RTX subscription as expired and takes priority
		// over any date passed in.
		if(spaceApplication.getRtxSubscribStatus() == 1) {
			Log.i(TAG, "RTX Subscribtion Expires updating UI");
			txtSubscription.setText(getString(R.string.expired));
		} else {
			if(!TextUtils.isEmpty(rtxSubscrib)) {
				txtSubscription.setText(getString(R.string.valid_until) + rtxSubscrib);
			} else {
				// With no date given, the RTX option extra decides: -1 means no valid
				// subscription, any other number means permanent; the extra must be a numeric
				// string for parseInt to succeed.
				Intent intent = getIntent();
				String rtxOption = intent.getStringExtra("rtx_option");
				if (Integer.parseInt(rtxOption) == -1 ) {
					txtSubscription.setText(getString(R.string.invalid));
				} else {
					txtSubscription.setText(getString(R.string.permanent));
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	@Override
	public synchronized void onAntennaStatus(int status) {
		// Updates the local label first, then lets the base class raise the disconnected or
		// low-battery alerts.
		switch(status) {
			case AntennaReceiver.CONNECTED:
				txtStatus.setText(getString(R.string.connected));
				break;
			case AntennaReceiver.DISCONNECTED:
				txtStatus.setText(getString(R.string.disconnected));
				break;
			case 9:
				// An empty string skips the date branch, so the label is rebuilt from the RTX
				// status and the RTX option extra alone.
				upateSubscribtion("");
				break;
		}
		super.onAntennaStatus(status);
	}
	
	private String getRtkModeDesc (String rtkOption) {
		String rtkid = null;
		int rtkOpt = -1;
		// A missing or empty option leaves -1, which falls through to the default and yields the
		// "none" text, as does any value outside 0 to 4.
		if(!TextUtils.isEmpty(rtkOption)) {
			rtkOpt =  Integer.parseInt(rtkOption);
		}
		switch (rtkOpt) {
		case 0:
			rtkid = getStringbyResId(R.string.none);
			break;
		case 1:
			rtkid = getStringbyResId(R.string.full_rtk);
			break;
		case 2:
			rtkid = getStringbyResId(R.string.rtkmode__7_2);
			break;
		case 3:
			rtkid = getStringbyResId(R.string.rtkmode_30_30);
			break;
		case 4:
			rtkid = getStringbyResId(R.string.flying_rtk);
			break;
		default:
			rtkid = getStringbyResId(R.string.none);
			break;
		}
		return rtkid;
	}
	
	private String getRtxOptionDesc(String rtxOption) {
		// Starts as "none" so that -1 and any value the switch does not list keep that text;
		// options 1 to 4 map to fixed English names.
		String rtxId = getStringbyResId(R.string.none);
		int rtxOptionVal = -1;
		if(!TextUtils.isEmpty(rtxOption)) {
			rtxOptionVal = Integer.parseInt(rtxOption);
		}
		
		switch(rtxOptionVal) {
		case 3:
			rtxId = "ViewPoint RTX"; 
			break;
		case 2:
			rtxId = "RangePoint RTX"; 
			break;
		case 1:
			rtxId = "CenterPoint RTX"; 
			break;
		case 4:
			rtxId = "FieldPoint RTX"; 
			break;
		case -1:
			rtxId = getStringbyResId(R.string.none);
			break;
		}
		return rtxId;
	}
	
	private String getStringbyResId(int id) {
		return getString(id);
	}
	
}
