/*
 * Base fragment that scans for Bluetooth devices and turns Bluetooth broadcasts into calls on
 * abstract hooks that subclasses implement. startDiscoveryProcess creates four broadcast receivers
 * once, registers three of them on the application context, then starts a scan only if the adapter
 * exists and is already on; otherwise it asks the subclass to show an enable dialog. The receivers
 * map found devices, bond-state changes, scan completion and the antenna connect or lost actions
 * to calls such as addDevice, onPairingDone, onDiscoveryFinished and onDeviceConnected. An adapter
 * turning on is reported to the host activity instead. onResume registers all receivers again and
 * onPause removes them, with a boolean flag per receiver keeping three of the register and
 * unregister pairs from running twice.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.ErrorEnum;
import com.renveren.mobilemapper300.LogWriter;

/**
 * The abstract hooks have package-private access, so only subclasses in this package can implement
 * them.
 */
public abstract class BTDiscoverFragment extends Fragment {

	private static final String TAG = "BTDiscoverFragment";

	/**
	 * These stay null until the first startDiscoveryProcess call. The flagged register helpers
	 * check for null, so before that call they register nothing.
	 */
	private BluetoothActionFoundBroadCastReceiver mBTReceiver = null;
	private BluetoothStateChangeReceiver mBluetoothStateChangeReceiver = null;
	private BluetoothDiscoveryFinishedReceiver mBTDiscoveryFinishedReceiver = null;
	private AntennaReceiver mAntennaReceiver = null;

	/**
	 * Records whether mBTReceiver is registered, so it is neither registered twice nor
	 * unregistered when it was never added.
	 */
	private boolean mIsRegistered = false;
	private boolean mIsBTStateChangeRegistered = false;

	/**
	 * Set by startNewDiscovery and cleared when the discovery-finished broadcast arrives. Callers
	 * can also overwrite it through setDiscoveringStatus.
	 */
	private boolean isDiscoveringStarted = false;
	private boolean mIsDiscoveryFinishedRegistered = false;
	private IBTDiscoveryListener mIBTDiscoveryInterface;
	/**
	 * All receivers are registered on this application-wide instance rather than on the activity,
	 * so they outlive the view unless onPause removes them.
	 */
	private SpaceApplication mSapceApplication = SpaceApplication.INSTANCE;

	public enum BTErrors {
		NO_DEVICE_FOUND, NO_BLUETOOTH_CONNECTION, OTHER_ERRORS
	}

	/**
	 * The host activity must implement this. onAttach enforces it, and the state receiver calls it
	 * when the adapter reaches STATE_ON.
	 */
	public interface IBTDiscoveryListener {
		public void bluetoothTurnedOn();
	}

	public BTDiscoverFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(final Activity activity) {

		super.onAttach(activity);

		// A host that does not implement the listener fails at attach time, with a message naming
		// the activity, rather than later when Bluetooth turns on.
		try {
			mIBTDiscoveryInterface = (IBTDiscoveryListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement BTDiscoverFragment.IBTDiscoveryListener");
		}
	}

	/**
	 * The receivers are created only on the first call, gated on mBTReceiver. The flags make the
	 * register calls do nothing on later calls, so calling this again only starts a new scan. The
	 * antenna receiver is created here but is registered only in onResume.
	 */
	public void startDiscoveryProcess() {
		if (mBTReceiver == null) {
			mBluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
			this.mBTReceiver = new BluetoothActionFoundBroadCastReceiver();
			this.mBTDiscoveryFinishedReceiver = new BluetoothDiscoveryFinishedReceiver();
			this.mAntennaReceiver = new AntennaReceiver();
		}

		registerForBluetoothBroadcasts();
		registerForBluetoothStateChanges();
		registerForBluetoothDiscoveryFinished();

		startNewDiscovery();
	}

	/**
	 * Restores the registrations that onPause removed. On the first resume, before any discovery,
	 * the three guarded helpers do nothing because their receivers are still null.
	 */
	@Override
	public void onResume() {
		super.onResume();

		registerForBluetoothBroadcasts();
		registerForBluetoothStateChanges();
		registerForBluetoothDiscoveryFinished();
		registerAntennaReceiverFilters();
		
		Log.i(TAG, "on resume called all receivers re registered");
	}

	@Override
	public void onPause() {
		super.onPause();

		// All four receivers are removed, so any Bluetooth or antenna broadcast sent while the
		// fragment is paused never reaches the hooks.
		unRegisterForBluetoothBroadcasts();
		unRegisterForBluetoothStateChanges();
		unRegisterForBluetoothDiscoveryFinished();
		unregisterAntennaReceivers();

		Log.i(TAG, "on pause called all receivers unregistered");
	}

	abstract void onDeviceConnected();

	abstract void onDeviceDisconnect();

	abstract void onPairingFailed(BluetoothDevice mDevice);

	abstract void onPairingDone(BluetoothDevice device);

	abstract void onDiscoveryFinished();

	abstract void showEnableBluetoothDialog();

	abstract void addDevice(BluetoothDevice device);

	abstract void startedNewDiscovery();

	abstract void handleErrors(ErrorEnum.BTErrors error);

	abstract void pairingInProgress();

	/**
	 * This only requests the adapter to turn on and does not start a scan. When the STATE_ON
	 * broadcast arrives, the activity's bluetoothTurnedOn callback is told.
	 */
	protected void enableBluetoothAndDiscover() {
		switchBluetoothON();
	}

	private void switchBluetoothON() {
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	public boolean isDiscoveringGoingOn() {
		return isDiscoveringStarted;
	}

	public void setDiscoveringStatus(final boolean status) {
		isDiscoveringStarted = status;
	}

	/**
	 * Returns true only when an adapter exists but is disabled. With no adapter it returns false.
	 */
	private boolean shouldEnableBluetooth() {
		boolean bShould = false;
		if (BluetoothAdapter.getDefaultAdapter() != null
				&& BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
			Log.i(TAG, "enableBluetooth:alert to the user to turn on bluetooth");
			bShould = true;
		}

		return bShould;
	}

	/**
	 * Three cases: no adapter shows the enable dialog; an adapter that is present but off also
	 * shows the dialog; an adapter that is on starts discovery, sets the flag and then calls the
	 * startedNewDiscovery hook.
	 */
	public void startNewDiscovery() {

		if (BluetoothAdapter.getDefaultAdapter() != null
				&& !shouldEnableBluetooth()) {
			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			isDiscoveringStarted = true;
			Log.d(TAG, "Start new discovery");
			LogWriter.getInstance().writeLog(TAG, "Start new discovery\r\n");
			startedNewDiscovery();
		} else
			showEnableBluetoothDialog();
	}

	/**
	 * Handles device-found, connection-level and bond-state broadcasts, all from the single filter
	 * built in registerForBluetoothBroadcasts.
	 */
	private class BluetoothActionFoundBroadCastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			if (action != null) {
				// Each found broadcast goes straight to addDevice, so any filtering of a device
				// reported more than once is left to the subclass.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {

					// Get the BluetoothDevice object from the Intent
					final BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.d(TAG,
							"BluetoothBroadCastReceiver:onReceive:BluetoothDevice.ACTION_FOUND "
									+ device.getName());
					LogWriter.getInstance().writeLog(
							TAG,
							"onReceive:BluetoothDevice.ACTION_FOUND "
									+ device.getName() + "\r\n");
					addDevice(device);

				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
						.equals(action)) {

					// Connection-level events are only logged here, and no hook is called for
					// them.
					Log.d(TAG,
							"BluetoothBroadCastReceiver:onReceive:BluetoothDevice.ACTION_ACL_DISCONNECTED");
					LogWriter.getInstance().writeLog(
							TAG,
							"onReceive:BluetoothDevice.ACTION_ACL_DISCONNECTED\r\n");
				} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					Log.d(TAG,
							"BluetoothBroadCastReceiver:onReceive:BluetoothDevice.ACTION_ACL_CONNECTED");
					LogWriter.getInstance().writeLog(TAG,
							"onReceive:BluetoothDevice.ACTION_ACL_CONNECTED\r\n");

				} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
						.equals(action)) {

					final BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.d(TAG,
							"BluetoothBroadCastReceiver:onReceive:BluetoothDevice.ACTION_BOND_STATE_CHANGED");
					LogWriter
							.getInstance()
							.writeLog(TAG,
									"onReceive:BluetoothDevice.ACTION_BOND_STATE_CHANGED\r\n");
					// A missing extra defaults to Integer.MIN_VALUE, which matches no bond
					// constant, so such an intent calls no hook.
					final int previousState = intent.getIntExtra(
							BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
							Integer.MIN_VALUE);
					final int bondState = intent.getIntExtra(
							BluetoothDevice.EXTRA_BOND_STATE,
							Integer.MIN_VALUE);
					// Both NONE to BONDED and BONDING to BONDED count as a completed pairing. Any
					// change that ends in NONE, such as BONDING to NONE, is reported as failed.
					// Changes into BONDING call nothing.
					if ((previousState == BluetoothDevice.BOND_NONE)
							&& (bondState == BluetoothDevice.BOND_BONDED)) {
						Log.d(TAG,
								"BluetoothBroadCastReceiver:onReceive: On Bond_None -Bond Bonded");
						LogWriter
								.getInstance()
								.writeLog(TAG,
										"onReceive:On Bond_None -Bond Bonded\r\n");
						onPairingDone(device);
					} else if ((previousState == BluetoothDevice.BOND_BONDING)
							&& (bondState == BluetoothDevice.BOND_BONDED)) {
						// got bonded on this device
						Log.d(TAG,
								"BluetoothBroadCastReceiver:onReceive: On Bonding - Bond_Bonded");
						LogWriter
								.getInstance()
								.writeLog(TAG,
										"BluetoothBroadCastReceiver:onReceive: On Bonding - Bond_Bonded\r\n");
						onPairingDone(device);

					} else if (bondState == BluetoothDevice.BOND_NONE) {
						Log.d(TAG,
								"BluetoothBroadCastReceiver:onReceive: Bond none");
						LogWriter.getInstance().writeLog(TAG,
								"onReceive:Bond none\r\n");
						onPairingFailed(device);
					}
				}
			}
		}

	}

	private void registerForBluetoothBroadcasts() {
		if (mBTReceiver != null) {
			if (mIsRegistered == false) {
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
				intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				intentFilter
						.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				intentFilter
						.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

				mSapceApplication.registerReceiver(mBTReceiver, intentFilter);
				mIsRegistered = true;
			}

		}
	}

	private void unRegisterForBluetoothBroadcasts() {
		if (mBTReceiver != null && mIsRegistered) {
			try {
				mSapceApplication.unregisterReceiver(mBTReceiver);
			} catch (final Exception e) {
				e.printStackTrace();
				Log.e(TAG, "unRegisterForBluetoothBroadcasts exception"
						+ e.getMessage());
			}
			mIsRegistered = false;
		}
	}

	/**
	 * Only STATE_ON leads to an action, forwarding to the host activity. The other adapter states
	 * are logged only.
	 */
	private class BluetoothStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				Log.i(TAG,
						"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.ACTION_STATE_CHANGED");
				final int bluetoothState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// The ERROR default covers an intent that carries no state extra; that case is
				// only logged.
				if (bluetoothState != BluetoothAdapter.ERROR) {
					switch (bluetoothState) {
					case BluetoothAdapter.STATE_OFF:
						Log.i(TAG,
								"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.STATE_OFF");
						break;
					case BluetoothAdapter.STATE_ON:
						Log.i(TAG,
								"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.STATE_ON");
						mIBTDiscoveryInterface.bluetoothTurnedOn();

						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.i(TAG,
								"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.STATE_TURNING_OFF");
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.i(TAG,
								"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.STATE_TURNING_ON");
						break;
					}
				} else {
					Log.i(TAG,
							"mBluetoothStateChangeReceiver:onReceive:BluetoothAdapter.STATE_TURNING_ON");
				}

			}
		}
	};

	/**
	 * The flag stops a second registration when both onResume and startDiscoveryProcess run.
	 */
	private void registerForBluetoothStateChanges() {
		if (mBluetoothStateChangeReceiver != null
				&& mIsBTStateChangeRegistered == false) {
			final IntentFilter bluetoothStateFilter = new IntentFilter();
			bluetoothStateFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			mSapceApplication.registerReceiver(mBluetoothStateChangeReceiver,
					bluetoothStateFilter);
			mIsBTStateChangeRegistered = true;
		}
	}

	/**
	 * Any exception from unregistering is logged, and the flag is still reset so that the next
	 * register call goes ahead.
	 */
	private void unRegisterForBluetoothStateChanges() {
		if (mBluetoothStateChangeReceiver != null
				&& mIsBTStateChangeRegistered) {
			try {
				mSapceApplication
						.unregisterReceiver(mBluetoothStateChangeReceiver);
			} catch (final Exception e) {
				e.printStackTrace();
				Log.e(TAG, "unRegisterForBluetoothStateChanges exception"
						+ e.getMessage());
			}
			mIsBTStateChangeRegistered = false;

		}
	}

	/**
	 * The flag is cleared before onDiscoveryFinished is called, so the hook already sees
	 * isDiscoveringGoingOn return false.
	 */
	private class BluetoothDiscoveryFinishedReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ((action != null)
					&& BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				isDiscoveringStarted = false;
				onDiscoveryFinished();
				Log.i(TAG,
						"BluetoothDiscoveryFinishedReceiver:onReceive:BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
				LogWriter.getInstance().writeLog(
						TAG,
						"onReceive:BluetoothAdapter.ACTION_DISCOVERY_FINISHED\r\n");

			}
		}
	}

	private void registerForBluetoothDiscoveryFinished() {
		if (mBTDiscoveryFinishedReceiver != null
				&& mIsDiscoveryFinishedRegistered == false) {
			final IntentFilter bluetoothDiscoveryFinishedFilter = new IntentFilter();
			bluetoothDiscoveryFinishedFilter
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			mSapceApplication.registerReceiver(mBTDiscoveryFinishedReceiver,
					bluetoothDiscoveryFinishedFilter);
			mIsDiscoveryFinishedRegistered = true;
		}
	}

	private void unRegisterForBluetoothDiscoveryFinished() {
		if (mBTDiscoveryFinishedReceiver != null
				&& mIsDiscoveryFinishedRegistered) {
			try {
				mSapceApplication
						.unregisterReceiver(mBTDiscoveryFinishedReceiver);
			} catch (final Exception e) {
				e.printStackTrace();
				Log.e(TAG,
						"unRegisterForBluetoothDiscoveryFinished exception"
								+ e.getMessage());

			}
			mIsDiscoveryFinishedRegistered = false;

		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * This helper has no registration flag. If the receiver is not registered, Android throws
	 * IllegalArgumentException, which the catch logs.
	 */
	private void unregisterAntennaReceivers() {
		if (mAntennaReceiver != null) {
			try {
				mSapceApplication.unregisterReceiver(mAntennaReceiver);
			} catch (final Exception e) {
				Log.e(TAG, "unregisterAntennaReceivers exception"
						+ e.getMessage());
			}
		}

	}

	/**
	 * Maps the two custom restore and lost connection actions to onDeviceConnected and
	 * onDeviceDisconnect. Any other action is ignored.
	 */
	private class AntennaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {

			Log.i(TAG, "BraodCast Recieved from AntennaReceiver");

			if (intent.getAction() != null) {
				if (intent.getAction().equals(
						"com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION")) {
					Log.i(TAG, " Receiver Connected ");
					onDeviceConnected();
				} else if (intent.getAction().equals(
						"com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION")) {
					Log.i(TAG, " Receiver Disconnected ");
					onDeviceDisconnect();
				}
			}

		}
	}

	/**
	 * Unlike the other three helpers, this one registers on every onResume without a flag or null
	 * check. onPause is what removes the registration each time.
	 */
	private void registerAntennaReceiverFilters() {
		final IntentFilter filter = new IntentFilter(
				"com.renveren.mobilemapper300.LOST_BLUETOOTH_CONNECTION");
		filter.addAction("com.renveren.mobilemapper300.RESTORE_BLUETOOTH_CONNECTION");
		mSapceApplication.registerReceiver(mAntennaReceiver, filter);
	}

}
