package com.renveren.mobilemapper300;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************************
 * Description:
 * 
 * activity select GPS receiver.
 ***************************************************************************/
public class SelectGpsActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "SelectGpsActivity";

	public static final String EXTRA_BLUETOOTH_ADDRESS = "com.renveren.mobilemapper300.BLUETOOTH_ADDRESS";

	private BluetoothAdapter mBluetoothAdapter;

	private ArrayAdapter<String> mDevicesArrayAdapter;

	private List<String> mDeviceAddressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws. The
		// feature is needed for the progress spinner shown during discovery.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_select_gps);

		mDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		ListView devicesList = (ListView) findViewById(R.id.devices);
		devicesList.setAdapter(mDevicesArrayAdapter);
		devicesList.setOnItemClickListener(this);

		// mDeviceAddressList runs parallel to mDevicesArrayAdapter. Row i's name and address are
		// added together in onReceive, so a clicked position indexes its address.
		mDeviceAddressList = new ArrayList<String>();

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both actions. onDestroy unregisters it once for both.
		this.registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no Bluetooth adapter, discovery never starts and the list stays empty.
		if (mBluetoothAdapter != null) {
			setProgressBarIndeterminateVisibility(true);

			// A discovery already running is cancelled before a new one starts.
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			mBluetoothAdapter.startDiscovery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBluetoothAdapter != null) {
			// Discovery is adapter-wide and keeps running after the activity ends unless it is
			// cancelled here.
			mBluetoothAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_gps, menu);
		return true;
	}

	// The on-click listener for all devices in the ListViews
	public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

		// Cancel discovery because it's costly and we're about to connect
		mBluetoothAdapter.cancelDiscovery();

		// Get the device MAC address stored for the clicked row
		String address = mDeviceAddressList.get(arg2);

		// Create the result Intent and include the MAC address
		Intent intent = new Intent();
		// The caller reads the chosen MAC address from the result under EXTRA_BLUETOOTH_ADDRESS.
		intent.putExtra(EXTRA_BLUETOOTH_ADDRESS, address);

		// Set result and finish this Activity
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	// The BroadcastReceiver that listens for discovered devices and
	// hides the progress indicator when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				mDevicesArrayAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
				// This must be added right after the name so both lists keep the same order.
				mDeviceAddressList.add(device.getAddress());
				// When discovery is finished, hide the progress indicator
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				LogWriter.getInstance().writeLog(TAG,
						"ACTION_DISCOVERY_FINISHED\r\n");
			}
		}
	};

}
