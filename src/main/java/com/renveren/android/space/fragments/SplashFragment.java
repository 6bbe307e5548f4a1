/*
 * Shows the splash layout with the app version and logo text, then waits SPLASH_DELAY milliseconds
 * on a background AsyncTask. After the wait it either asks for the missing dangerous permissions
 * or opens LogWriter and tells the host that initialization is done. setRetainInstance together
 * with isFirstTime makes the delay task start only once, even when the activity is recreated. The
 * host must implement ISplashFragment or onAttach throws. Tablets in landscape get a separate
 * background drawable.
 */
package com.renveren.android.space.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.Util;
import com.renveren.mobilemapper300.LogWriter;

import java.util.Vector;

public class SplashFragment extends Fragment {

    private static final String TAG = SplashFragment.class.getSimpleName();

    /**
     * Required host callback, set in onAttach and called when the splash finishes with every
     * permission granted.
     */
    private ISplashFragment mSplashFragmentDelegate;
    protected TextView txtAppName;
    protected TextView txtVersion = null;
    protected TextView txtAppPostfixName = null;
    protected RelativeLayout mRlBackground = null;

    /*Splash time in miliseconds */
    public static final int SPLASH_DELAY = 3000;
    
    /**
     * Kept so onDestroy can cancel a delay that is still running.
     */
    private SplashFragmentTask mSplashFragmentTask = null;
    /**
     * The retained instance keeps this flag across configuration changes, so a recreated activity
     * does not start a second delay.
     */
    private boolean isFirstTime = true;
    
    public class SplashFragmentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	try {
        		//splash screen
        		Log.i(TAG, "doInBackground");
        		// cancel(true) interrupts this sleep. The interrupt flag is then restored, and the
        		// method returns without waiting the rest of the delay.
        		Thread.sleep(SPLASH_DELAY);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        		Thread.currentThread().interrupt();
        	}
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	Log.i(TAG, "onPostExecute");
        	// If any permission is missing, only the request is made here.
        	// onSplashInitializationsDone is called only from the else branch.
        	if(!Util.isHaveAllGrantsDangerousPermissions(getActivity())) {
        		requestMultiplePermissions();
        	}
        	else {
        		//All permissions granted: open the log writer
        		LogWriter.getInstance().open();
        		// The log is opened before this first write.
        		LogWriter.getInstance().writeLog(TAG, "onPostExecute-------------------" + "\r\n");
        		mSplashFragmentDelegate.onSplashInitializationsDone();
        	}
        }

        @Override
        protected void onCancelled(){
        }
    }

    public interface ISplashFragment {
        void onSplashInitializationsDone();
    }

    /*
     * Callback when this fragment is loaded for the first time
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isFirstTime)
        {
        	// Starts the task only on the first onActivityCreated of this instance.
        	mSplashFragmentTask = new SplashFragmentTask();
            mSplashFragmentTask.execute();
            isFirstTime = false;
        }
        
    }


    /*
     * Callback when the fragment has been attached to the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ISplashFragment) {
            mSplashFragmentDelegate = (ISplashFragment)activity;
        } else {
            // Fails attachment at once for a host that cannot receive the completion callback.
            throw new ClassCastException(activity.toString()
                    + " must implement SplashFragment.ISplashFragment");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither the
        // permission request nor the host callback happens.
        if (mSplashFragmentTask != null) {
            mSplashFragmentTask.cancel(true);
        }
        super.onDestroy();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflates against a temporary RelativeLayout with attachToRoot false, so the root's
    	// layout params resolve without attaching it to any parent.
    	View rootView = inflater.inflate(R.layout.splash, new RelativeLayout(getActivity()), false);
    	txtAppName = (TextView)rootView.findViewById(R.id.txtView_appname);
    	
    	txtVersion = (TextView)rootView.findViewById(R.id.txtView_version);
    	
    	txtVersion.setText(SpaceApplication.INSTANCE.getAppVersion());
    	txtAppName.setText(SpaceApplication.INSTANCE.applylogo());
    	mRlBackground = (RelativeLayout) rootView.findViewById(R.id.splashlayout);
        return rootView;
    }

    /**
     * set the background for the current device and orientation
     */
    @Override
    public void onResume() {
    	super.onResume();
    	Log.d(TAG, "OnResume");
    	// Only a tablet in landscape gets the landscape drawable; everything else gets the default
    	// one.
    	if (Util.isTablet(getActivity())
    			&& getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRlBackground.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.bg_splash_land));
		}
		else {
			mRlBackground.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.bg_splash_spectra_geospatial));
        }

    }
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the same background choice as onResume when the orientation changes while the
		// fragment is shown.
		if (Util.isTablet(getActivity())
				&& getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mRlBackground.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.bg_splash_land));
		}
		else {
			mRlBackground.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.bg_splash_spectra_geospatial));
        }
		
	}
	
	public void requestMultiplePermissions(){
            final String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            // permRequired always equals the vector's size, and it sets the length of the array
            // built below.
            int permRequired = 0;
            Vector<String> vecPermissions = new Vector<String>(PERMISSIONS.length);
            // Check each dangerous permission.  If it isn't granted, we need to launch
            // the permission request UI.
	        for (int i=0; i<PERMISSIONS.length; i++) {
 	            if (ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS[i])
	                    == PackageManager.PERMISSION_DENIED) {
	            	// Denied permissions keep their order from PERMISSIONS. For example, if only
	            	// the two location permissions are denied, the request holds fine and then
	            	// coarse.
	            	vecPermissions.add(PERMISSIONS[i]);
	                permRequired++;
	            }
	        }
            
	        // Nothing is requested when every permission is already granted. Results go to the
	        // host activity under Constants.PERMISSION_REQUEST_CODE.
	        if (permRequired > 0) {
	            // Build and launch a permissions request
	            String[] strRequiredPermissions = new String[permRequired];
	            for (int i=0; i<permRequired; i++) {
	                strRequiredPermissions[i] = vecPermissions.elementAt(i);
	            }
	            ActivityCompat.requestPermissions(getActivity(), strRequiredPermissions, Constants.PERMISSION_REQUEST_CODE);
	        }
	
	}

}
