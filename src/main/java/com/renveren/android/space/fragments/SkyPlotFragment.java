/*
 * Shows a sky plot and an SNR bar graph of satellites, plus the update time and the tracked and
 * used counts, from data that the host pushes in through updateSkyplotView or clears through
 * resetSkyplotView. The SNR graph shows one constellation at a time. That constellation is held in
 * mCurrentsatelliteType, which starts at GPS, and the next button moves it along a cycle picked by
 * the device type that SpaceApplication reports. A host activity that implements ISkyPlotFragment
 * is told each time the fragment resumes. On tablets in landscape, a resume can also start the GPS
 * service once.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.activity.SatelliteInfoActivity;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.Util;
import com.welvavex.skyplot.SkyplotView;
import com.welvavex.skyplot.SnrplotView;
import com.welvavex.skyplot.common.Satellite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SkyPlotFragment extends Fragment {

	/**
	 * Returns a new instance on every call; no arguments bundle is set.
	 */
	public static SkyPlotFragment getInstance() {
		return new SkyPlotFragment();
	}

	private static final String TAG = SkyPlotFragment.class.getSimpleName();
	// android
	private TextView txtUpdateTime = null;
	private TextView txtTracked = null;
	private TextView txtUsed = null;

	// layout
	private Button btnLegend = null;
	private Button btnNextConstellation = null;

	// external libs and classes
	/** skyplot view */
	private SkyplotView mSkyplotView = null;
	private SnrplotView mSnrplotView = null;

	/**
	 * Constellation shown on the SNR graph and the input to every getNextSatelliteType* helper;
	 * onCreateView pushes it into each newly inflated SNR view.
	 */
	private Satellite.SatelliteType mCurrentsatelliteType = Satellite.SatelliteType.GPS;
	/**
	 * Host listener, set in onAttach only when the activity implements ISkyPlotFragment and
	 * cleared in onDetach, so every use must check for null.
	 */
	private ISkyPlotFragment mSkyPlotFragment;

	/**
	 * Optional contract for the host; a host that does not implement it gets no resume callbacks.
	 */
	public interface ISkyPlotFragment {
		void onSkyPlotFragmentResumed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// Phones in landscape use a dedicated layout
		if (!Util.isTablet(getActivity())
				&& (Configuration.ORIENTATION_LANDSCAPE == getResources()
						.getConfiguration().orientation)) {
			rootView = inflater.inflate(R.layout.fragment_skyplot_landscape,
					container, false);
		} else {
			// Tablets in either orientation, and phones in portrait, use this default layout.
			rootView = inflater.inflate(R.layout.fragment_skyplot, container,
					false);
		}

		// Both layout variants must supply every ID looked up here, because updateSkyplotView uses
		// these views without null checks.
		txtUpdateTime = (TextView) rootView.findViewById(R.id.txtTime);
		txtTracked = (TextView) rootView.findViewById(R.id.txtTrackedNo);
		txtUsed = (TextView) rootView.findViewById(R.id.txtUsedNo);
		// Next constellation button switches the constellation shown on the
		// SNR bar graph
		btnLegend = (Button) rootView.findViewById(R.id.btn_legend);
		btnNextConstellation = (Button) rootView.findViewById(R.id.btn_snr_next);
		mSkyplotView = (SkyplotView) rootView.findViewById(R.id.view_skyplot);
		mSnrplotView = (SnrplotView) rootView.findViewById(R.id.view_snrplot);
		// Keeps a recreated SNR view on the constellation chosen before, instead of the view's own
		// starting type.
		mSnrplotView.setCurrentSatelliteType(mCurrentsatelliteType);
		btnLegend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The legend button opens SatelliteInfoActivity with no extras.
				Intent nextActivity = new Intent(getActivity(),
						SatelliteInfoActivity.class);

				SkyPlotFragment.this.startActivity(nextActivity);
			}
		});
		btnNextConstellation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: the next type is computed from the stored one, stored, handed to
				// the view, loaded and then redrawn. For example, on an SP80 device GALILEO is
				// followed by SBAS.
				mCurrentsatelliteType = getNextSatelliteType();
				mSnrplotView.setCurrentSatelliteType(mCurrentsatelliteType);
				mSnrplotView.loadDataForCurrentConstellation();
				mSnrplotView.invalidate();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity without the interface is accepted and simply leaves the listener null.
			if (activity instanceof ISkyPlotFragment) {
				mSkyPlotFragment = (ISkyPlotFragment) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must "
					+ "implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mSkyPlotFragment != null) {
			mSkyPlotFragment = null;
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Only a tablet in landscape with the isOldDeviceSel flag set starts the GPS service. The
		// flag is cleared first, so later resumes skip this until the flag is set again.
		if(Util.isTablet(getActivity()))
		{
			if (Configuration.ORIENTATION_LANDSCAPE == getResources()
					.getConfiguration().orientation) {
				if (SpaceApplication.INSTANCE.isOldDeviceSel()) {
	
					SpaceApplication.INSTANCE.setOldDeviceSel(false);
	
					Log.i(TAG,
							"start the gps service if it is not started");
					if (SpaceApplication.INSTANCE != null) {
						SpaceApplication.INSTANCE.startGpsService();
					}
				}

			}
		}
		
		// Runs after the GPS service step on every resume, whatever the device or orientation.
		if (mSkyPlotFragment != null) {
			mSkyPlotFragment.onSkyPlotFragmentResumed();
		}
		
	}

	/**
	 * get the date
	 * 
	 * @param milliSeconds
	 * @return
	 */
	private String getDate(long milliSeconds) {
		// Create a simple date format
		SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm");
		// Create a calendar
		Calendar calendar = Calendar.getInstance();
		// The pattern "kk" gives hours 1 to 24, so 00:05 local time shows as "24:05".
		// Calendar.getInstance uses the default time zone.
		calendar.setTimeInMillis(milliSeconds);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * update Skyplot
	 * 
	 * @param satellitesTracked
	 * @param satellitesUsed
	 * @param time
	 * @param currentSatellites
	 */
	public void updateSkyplotView(int satellitesTracked, int satellitesUsed,
			long time, ArrayList<Satellite> currentSatellites) {
		// Writes the labels first. A non-empty list then goes to both plots, and the SNR plot also
		// gets the current constellation. A null or empty list refreshes both plots instead. Call
		// it only after onCreateView has bound the views.
		Log.d(TAG, "No of satellites tracked: " + satellitesTracked
				+ "Satellites in use: " + satellitesUsed);
		// The shown time is read from the device clock when this method runs.
		String time_str = getDate(System.currentTimeMillis());
		txtUpdateTime.setText(time_str);
		// Concatenating with "" turns each count into its decimal text, for example 12 becomes
		// "12".
		txtTracked.setText(satellitesTracked + "");
		txtUsed.setText(satellitesUsed + "");

		// check if current visible satellites are not empty
		if (null != currentSatellites && 0 != currentSatellites.size()) {
			// update Skyplot
			mSkyplotView.setsatellites(currentSatellites);
			// update SNR plot
			mSnrplotView.setsatellites(currentSatellites, mCurrentsatelliteType);
		} else {
			// reset Skyplot skyplot
			mSkyplotView.refresh();
			// reset SNR plot
			mSnrplotView.refresh();
		}
	}

	/**
	 * reset Skyplot view
	 */
	public void resetSkyplotView() {
		// reset Skyplot
		txtUpdateTime.setText(getString(R.string.symbol_dash));
		// All three labels show the same dash string resource.
		txtTracked.setText(getString(R.string.symbol_dash));
		txtUsed.setText(getString(R.string.symbol_dash));
		// reset Skyplot skyplot
		if (null != mSkyplotView) {
			// refresh is also what updateSkyplotView calls for an empty list, so a reset plot
			// looks the same as one with no satellites.
			mSkyplotView.refresh();
		}
		// reset SNR plot
		if (null != mSnrplotView) {
			mSnrplotView.refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// clear up satellite list in skyplot view
		if (null != mSkyplotView) {
			// The null checks cover a fragment destroyed before onCreateView bound the plot views.
			mSkyplotView.clearList();
		}
		if (null != mSnrplotView) {
			mSnrplotView.clearList();
		}
	}

	Satellite.SatelliteType getNextSatelliteType() {
		// Constellation order on manual click of the next button depends on
		// the device type
		int deviceType = SpaceApplication.INSTANCE.getDeviceType();
		Satellite.SatelliteType pNextSatType;
		// SP85 and any unlisted device type share the SP85 cycle.
		switch (deviceType) {
		case Constants.DEVICE_SP60:
			pNextSatType = getNextSatelliteTypeSP60();
			break;
		case Constants.DEVICE_SP80:
			pNextSatType = getNextSatelliteTypeSP80();
			break;
		case Constants.DEVICE_MB2:
			pNextSatType = getNextSatelliteTypeMb2();
			break;
		case Constants.DEVICE_PROMARK700:
			pNextSatType = getNextSatelliteTypePromark700();
			break;
		case Constants.DEVICE_SP85:
		default:
			pNextSatType = getNextSatelliteTypeSP85();
			break;
		}
		return pNextSatType;
	}

	/**
	 * Helper function which returns the next constellation to be shown on SNR
	 * graph in case of Promark700
	 */
	Satellite.SatelliteType getNextSatelliteTypePromark700() {
		// Cycle: GPS to GLONASS to SBAS and back to GPS. Any other current type, such as one left
		// from another device's cycle, goes to GPS.
		Satellite.SatelliteType pCurSatType = mCurrentsatelliteType;
		switch (pCurSatType) {
		case GPS:
			pCurSatType = Satellite.SatelliteType.GLONASS;
			break;
		case GLONASS:
			pCurSatType = Satellite.SatelliteType.SBAS;
			break;
		case SBAS:
		default:
			pCurSatType = Satellite.SatelliteType.GPS;
			break;

		}
		return pCurSatType;
	}
	
	/**
	 * Helper function which returns the next constellation to be shown on SNR
	 * graph in case of SP80
	 */
	Satellite.SatelliteType getNextSatelliteTypeSP80() {
		// The visit order follows the targets, not the order of the case labels: GPS, GLONASS,
		// GALILEO, SBAS, BeiDou, QZSS, IRNSS, then GPS again, for seven types.
		Satellite.SatelliteType pCurSatType = mCurrentsatelliteType;
		switch (pCurSatType) {
		case GPS:
			pCurSatType = Satellite.SatelliteType.GLONASS;
			break;
		case GLONASS:
			pCurSatType = Satellite.SatelliteType.GALILEO;
			break;
		case SBAS:
			pCurSatType = Satellite.SatelliteType.BeiDou;
			break;
		case GALILEO:
			pCurSatType = Satellite.SatelliteType.SBAS;
			break;
		case BeiDou:
			pCurSatType = Satellite.SatelliteType.QZSS;
			break;
		case QZSS:
			pCurSatType = Satellite.SatelliteType.IRNSS;
			break;
		case IRNSS:
		default:
			pCurSatType = Satellite.SatelliteType.GPS;
			break;
		}
		return pCurSatType;
	}

	/**
	 * Helper function which returns the next constellation to be shown on SNR
	 * graph in case of SP60
	 */
	Satellite.SatelliteType getNextSatelliteTypeSP60() {
		Satellite.SatelliteType pCurSatType = mCurrentsatelliteType;
		// The TERIAsat flag is read on every press, so a change takes effect at the next step. The
		// cycle is GPS, GLONASS, GALILEO, SBAS, BeiDou, QZSS, RTX. IRNSS is not in it, so a
		// current IRNSS falls to default and goes to GPS.
		boolean isTERIActivated = SpaceApplication.INSTANCE
				.getStatusInstallTeriasat();
		switch (pCurSatType) {
		case GPS:
			pCurSatType = Satellite.SatelliteType.GLONASS;
			break;
		case GLONASS:
			pCurSatType = Satellite.SatelliteType.GALILEO;
			break;
		case SBAS:
			pCurSatType = Satellite.SatelliteType.BeiDou;
			break;
		case GALILEO:
			pCurSatType = Satellite.SatelliteType.SBAS;
			break;
		case BeiDou:
			pCurSatType = Satellite.SatelliteType.QZSS;
			break;
		case QZSS:
			pCurSatType = Satellite.SatelliteType.RTX;
			break;
		case RTX:
			// After RTX the cycle goes to TERIAsat only when the flag is true; otherwise it wraps
			// to GPS.
			if (isTERIActivated) {
				pCurSatType = Satellite.SatelliteType.TERIAsat;
			} else {
				pCurSatType = Satellite.SatelliteType.GPS;
			}
			break;
		case TERIAsat:
		default:
			pCurSatType = Satellite.SatelliteType.GPS;
			break;
		}
		return pCurSatType;
	}

	/**
	 * Helper function which returns the next constellation to be shown on SNR
	 * graph in case of SP85
	 */
	Satellite.SatelliteType getNextSatelliteTypeSP85() {
		Satellite.SatelliteType pCurSatType = mCurrentsatelliteType;
		// Same as the SP60 cycle with IRNSS added between QZSS and RTX. With the flag false the
		// cycle has eight types, since RTX goes to GPS; with it true there are nine.
		boolean isTERIActivated = SpaceApplication.INSTANCE
				.getStatusInstallTeriasat();
		switch (pCurSatType) {
		case GPS:
			pCurSatType = Satellite.SatelliteType.GLONASS;
			break;
		case GLONASS:
			pCurSatType = Satellite.SatelliteType.GALILEO;
			break;
		case SBAS:
			pCurSatType = Satellite.SatelliteType.BeiDou;
			break;
		case GALILEO:
			pCurSatType = Satellite.SatelliteType.SBAS;
			break;
		case BeiDou:
			pCurSatType = Satellite.SatelliteType.QZSS;
			break;
		case QZSS:
			// On SP85, QZSS leads to IRNSS, which then leads to RTX.
			pCurSatType = Satellite.SatelliteType.IRNSS;
			break;
		case IRNSS:
			pCurSatType = Satellite.SatelliteType.RTX;
			break;
		case RTX:
			if (isTERIActivated) {
				pCurSatType = Satellite.SatelliteType.TERIAsat;
			} else {
				pCurSatType = Satellite.SatelliteType.GPS;
			}
			break;
		case TERIAsat:
		default:
			pCurSatType = Satellite.SatelliteType.GPS;
			break;
		}
		return pCurSatType;
	}

	/**
	 * Helper function which returns the next constellation to be shown on SNR
	 * graph in case of MB2
	 */
	Satellite.SatelliteType getNextSatelliteTypeMb2() {
		Satellite.SatelliteType pCurSatType = mCurrentsatelliteType;
		// Same transitions as the SP60 cycle, including the TERIAsat step after RTX when the flag
		// is set.
		boolean isTERIActivated = SpaceApplication.INSTANCE
				.getStatusInstallTeriasat();
		switch (pCurSatType) {
		case GPS:
			pCurSatType = Satellite.SatelliteType.GLONASS;
			break;
		case GLONASS:
			pCurSatType = Satellite.SatelliteType.GALILEO;
			break;
		case SBAS:
			pCurSatType = Satellite.SatelliteType.BeiDou;
			break;
		case GALILEO:
			pCurSatType = Satellite.SatelliteType.SBAS;
			break;
		case BeiDou:
			pCurSatType = Satellite.SatelliteType.QZSS;
			break;
		case QZSS:
			pCurSatType = Satellite.SatelliteType.RTX;
			break;
		case RTX:
			if (isTERIActivated) {
				pCurSatType = Satellite.SatelliteType.TERIAsat;
			} else {
				pCurSatType = Satellite.SatelliteType.GPS;
			}
			break;
		case TERIAsat:
		default:
			pCurSatType = Satellite.SatelliteType.GPS;
			break;
		}
		return pCurSatType;
	}

	/**
	 * Lets callers read the constellation that the SNR graph is currently set to.
	 */
	public Satellite.SatelliteType getCurrentSatelliteType() {
		return mCurrentsatelliteType;
	}
	
}
