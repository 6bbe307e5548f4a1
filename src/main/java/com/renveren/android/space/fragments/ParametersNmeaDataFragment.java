/*
 * Lets the user choose which NMEA sentences are recorded, kept as one bit mask in PreferenceStore
 * where bit i stands for row i of the thirteen parallel row and switch arrays. onCreateView binds
 * the rows and hides the IRNSS and SLB rows for device types that lack them. It then sets each
 * visible switch from the stored mask. Row clicks, the switches themselves and the select-all and
 * deselect-all buttons mark entries in mChange. The next button folds only the marked switches
 * into the mask, saves it and sends it to GpsService if it differs, then goes back.
 */
package com.renveren.android.space.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.GpsService;

/**
 *Fragment for Nmea data 
 *
 */
public class ParametersNmeaDataFragment extends Fragment {

	private Context mContext;
	/**
	 * Buttons to apply, select all and deselect all
	 */
	private ImageButton mBtNextButton, mBtSelectButton, mBtDeselectButton;
	/**
	 * Read once in onCreateView; row clicks combine it with Util.isTablet to decide whether to
	 * highlight the row.
	 */
	private int mCurrentOrientation;
	/**
	 * Row layouts of the NMEA sentences
	 */
	private LinearLayout mLnLayoutNmeaRecording[] = { null, null, null, null,
			null, null, null, null, null, null, null, null, null };
	
	/**
	 *  Switches of the NMEA sentences
	 */
	private Switch mSwitchNmeaRecording[] = { null, null, null, null, null,
			null, null, null, null, null, null, null, null };
	/**
	 * Row ids, switch ids, flags and mChange are parallel, so entry i of each refers to the same
	 * sentence, in the order of the *_INDEX constants.
	 */
	private int[] mLayoutNmeaRecordingId = { R.id.layout_gga_recording,
			R.id.layout_gsa_recording, R.id.layout_gst_recording,
			R.id.layout_rmc_recording, R.id.layout_sbd_recording,
			R.id.layout_sga_recording, R.id.layout_sgl_recording,
			R.id.layout_sgp_recording, R.id.layout_sir_recording,
			R.id.layout_slb_recording, R.id.layout_sqz_recording,
			R.id.layout_ssb_recording, R.id.layout_zda_recording };
	private int[] mSwitchNmeaRecordingId = { R.id.switchGgaData,
			R.id.switchGsaData, R.id.switchGstData, R.id.switchRmcData,
			R.id.switchSbdData, R.id.switchSgaData, R.id.switchSglData,
			R.id.switchSgpData, R.id.switchSirData, R.id.switchSlbData,
			R.id.switchSqzData, R.id.switchSsbData, R.id.switchZdaData };
	private final int GGA_INDEX = 0;
	private final int GSA_INDEX = 1;
	private final int GST_INDEX = 2;
	private final int RMC_INDEX = 3;
	private final int SBD_INDEX = 4;
	private final int SGA_INDEX = 5;
	private final int SGL_INDEX = 6;
	private final int SGP_INDEX = 7;
	private final int SIR_INDEX = 8;
	private final int SLB_INDEX = 9;
	private final int SQZ_INDEX = 10;
	private final int SSB_INDEX = 11;
	private final int ZDA_INDEX = 12;
	/**
	 * The entry count, used as the loop bound for every parallel array.
	 */
	private final int LAST_INDEX = 13;
	/**
	 * Entry i is 2 to the power i, so each sentence owns one bit of the recording mask: GGA at
	 * index 0 is 1 and ZDA at index 12 is 4096.
	 */
	private long[] flags = { 1L, 2L, 4L, 8L, 16L, 32L, 64L, 128L, 256L,
			512L, 1024L, 2048L, 4096L };
	/**
	 * Becomes true once switch i has been changed; only marked entries are written into the mask,
	 * so untouched and hidden rows keep their stored bits.
	 */
	private boolean mChange[] = { false, false, false, false, false, false,
			false, false, false, false, false, false, false };
	boolean mIrnssSupport = false;
	boolean mSlbSupport = false;
	/**
	 * Loaded from preferences in onCreateView and updated in place by the next button.
	 */
	long mFlagsRecording = 0;

	/**
	 * Method to provide instance of ParametersNmeaDataFragment class
	 * @return ParametersNmeaDataFragment
	 */
	public static ParametersNmeaDataFragment getInstance() {
		return new ParametersNmeaDataFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mChange and the mask across rotation, while onCreateView
		// rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_nmea_recording,
				container, false);
		int mDeviceType = SpaceApplication.INSTANCE.getDeviceType();
		for (int i = 0; i < LAST_INDEX; i++) {
			mLnLayoutNmeaRecording[i] = (LinearLayout) view
					.findViewById(mLayoutNmeaRecordingId[i]);
			mSwitchNmeaRecording[i] = (Switch) view
					.findViewById(mSwitchNmeaRecordingId[i]);
		}
		mContext = getActivity().getApplicationContext();
		mFlagsRecording = PreferenceStore.getFlagsRecordingNmeaData(mContext);
		mCurrentOrientation = getResources().getConfiguration().orientation;
		
		// device types 1 and 4 have no IRNSS support
		if ((mDeviceType == Constants.DEVICE_SP60)
				|| (mDeviceType == Constants.DEVICE_MB2)) {
			mIrnssSupport = false;
		} else {
			mIrnssSupport = true;
		}
		if (false == mIrnssSupport) {
			mLnLayoutNmeaRecording[SIR_INDEX].setVisibility(View.GONE);
		}
		// device type 2 has no SLB support
		if (mDeviceType == Constants.DEVICE_SP80) {
			mSlbSupport = false;
		} else {
			mSlbSupport = true;
		}
		if (false == mSlbSupport) {
			mLnLayoutNmeaRecording[SLB_INDEX].setVisibility(View.GONE);
		}
		for (int i = 0; i < LAST_INDEX; i++) {
			if (mLnLayoutNmeaRecording[i].getVisibility() == View.VISIBLE) {
				// Only visible rows are set from the mask; the switch of a hidden row keeps
				// whatever state the layout gives it.
				if ((mFlagsRecording & flags[i]) == 0) {
					mSwitchNmeaRecording[i].setChecked(false);
				} else {
					mSwitchNmeaRecording[i].setChecked(true);
				}
			}
			setOnClickListener(i);
			// Each switch is set before its listener is attached, so this initial setup does not
			// mark mChange.
			setOnCheckedChangeListener(i);
		}

		mBtNextButton = (ImageButton) view.findViewById(R.id.imagebtn_next);
		mBtNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This snapshot detects whether the marked switches actually altered the mask.
				long mFlagsInitialRecording = mFlagsRecording;
				for (int i = 0; i < LAST_INDEX; i++) {
					// For example, a stored mask of 5 (GGA and GST) with GST switched off and RMC
					// switched on gives 5 & ~4 = 1, then 1 | 8 = 9; since 9 differs from 5, the
					// mask is saved and sent.
					if (mChange[i]) {
						if (mSwitchNmeaRecording[i].isChecked())
							mFlagsRecording |= flags[i];
						else
							mFlagsRecording &= ~(flags[i]);
					}
				}
				// Toggling a switch and back marks mChange but leaves the mask equal to the
				// snapshot, so nothing is saved or sent.
				if (mFlagsInitialRecording != mFlagsRecording) {
					PreferenceStore.setFlagsRecordingNmeaData(mContext,
							mFlagsRecording);
					sendFlagRecording(mFlagsRecording);
				}
				// Leaves the screen whether or not anything changed.
				getActivity().onBackPressed();
			}
		});
		mBtSelectButton = (ImageButton) view
				.findViewById(R.id.imagebtn_select);
		mBtSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < LAST_INDEX; i++) {
					// This tests the row's visibility, so hidden rows are skipped.
					if ((mLnLayoutNmeaRecording[i].getVisibility() == View.VISIBLE)
							) {
						mChange[i] = true;
						mSwitchNmeaRecording[i].setChecked(true);
					}
				}
			}
		});
		mBtDeselectButton = (ImageButton) view
				.findViewById(R.id.imagebtn_deselect);
		mBtDeselectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < LAST_INDEX; i++) {
					if ((mLnLayoutNmeaRecording[i].getVisibility() == View.VISIBLE)
							) {
						mChange[i] = true;
						mSwitchNmeaRecording[i].setChecked(false);
					}
				}
			}
		});
		return view;
	}

	/* Method to set selected NMEA
	 * 
	 */
	public void setSelected(LinearLayout layout) {
		// Clears the selection on every row before marking the given one, so at most one row is
		// highlighted; passing null just clears them all.
		for (int i = 0; i < LAST_INDEX; i++) {
			mLnLayoutNmeaRecording[i].setSelected(false);
		}
		if (null != layout) {
			layout.setSelected(true);
		}
	}

	/**
	 * Toggles the row's switch when the row is clicked
	 * @param index
	 */
	void setOnClickListener(final int index) {
		((LinearLayout) mLnLayoutNmeaRecording[index])
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlighting applies only on tablets in landscape, using the orientation
						// read when the view was created.
						if (Util.isTablet(mContext)
								&& (Configuration.ORIENTATION_LANDSCAPE == mCurrentOrientation)) {
							setSelected(mLnLayoutNmeaRecording[index]);
						}
						if (mSwitchNmeaRecording[index].getVisibility() == View.VISIBLE) {
							boolean ischecked = mSwitchNmeaRecording[index]
									.isChecked();
							mChange[index] = true;
							// setChecked also fires the checked-change listener, which sets the
							// same mChange entry.
							if (!ischecked) {
								mSwitchNmeaRecording[index].setChecked(true);
							} else {
								mSwitchNmeaRecording[index].setChecked(false);
							}
						}
					}
				});
	}

	/**
	 * Marks the switch as changed when it is toggled
	 * @param index
	 */
	void setOnCheckedChangeListener(final int index) {
		((Switch) mSwitchNmeaRecording[index])
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Any change marks the index, whether by touch or by setChecked from the
						// buttons and row clicks; the checked value itself is read only when the
						// next button is pressed.
						mChange[index] = true;
					}
				});
	}

	/**
	 *	Method to send flag recording
	 * @param flagRecording
	 */
	void sendFlagRecording(long flagRecording) {
		// Starts GpsService with a set-flag-recording command carrying the new mask as an extra.
		Intent intent = new Intent(getActivity(), GpsService.class);
		intent.putExtra("com.renveren.mobilemapper300.COMMAND",
				GpsService.COMMAND_SET_FLAG_RECORDING);
		intent.putExtra("com.renveren.mobilemapper300.FLAG_RECORDING_NMEA", flagRecording);
		getActivity().startService(intent);
	}
}
