/*
 * Collects the antenna height in a text field. onActivityCreated seeds the field from the stored
 * preference, and in onResume a value restored from saved state overwrites it. The Next button
 * sends the activity a pass or fail result from isValidHeight, which reads the trimmed text,
 * accepts a comma as the decimal point and checks the range 0 to
 * Constants.ANTENNA_HEIGHT_UPPER_LIMIT. Callbacks reach the activity only if it implements
 * IHeightSettingsFragment; that reference is set in onAttach and cleared in onDetach. The keyboard
 * opens when the field is empty on resume and is hidden on pause and detach.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.Constants;
import com.renveren.android.space.common.DecimalDigitsInputFilterModified;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.common.Util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HeightSettingsFragment extends Fragment {

	private EditText 					mEditTxtAntHeight 						= null;
	private final String				ANTENA_HEIGHT_TAG						= "ANTENA_HEIGHT";
	private	String						mPreviousValue							= null;
	private	ImageButton					mBtNextButton							= null;
	private IHeightSettingsFragment 	mIHeightSettingsFragment				= null;	
	
	
	/**
	 * Callbacks to the hosting activity: one for the Next click with the validation result, one
	 * for each resume of this fragment.
	 */
	public interface IHeightSettingsFragment
	{
		void onNextClickHeightSettingsFragment(boolean property);		
		void onHeightSettingsResume();
	}
	
	/**
	 * Creates a new instance of this fragment.
	 */	
	public static HeightSettingsFragment getInstance() 
	{	
		HeightSettingsFragment heightSettingsFragment = new HeightSettingsFragment();

		// return the instance of this class 
		return heightSettingsFragment;
	}
	/**
	 * Overrides the onCreate method for upon creation to retain the instance
	 * and restore the previously entered height
	 * @param savedInstanceState
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps this fragment object across configuration changes instead of creating a new one.
		setRetainInstance(true);
		// Pans the window instead of resizing it, so the focused height field stays visible above
		// the keyboard.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if(savedInstanceState != null)
		{
			mPreviousValue = savedInstanceState.getString(ANTENA_HEIGHT_TAG);
		}
	}
	/**
	 * Overrides the onCreateView method for upon creation
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_height_settings, container, false);
		mEditTxtAntHeight = (EditText)view.findViewById(R.id.etxtAntHeight);	
		mBtNextButton = (ImageButton)view.findViewById(R.id.imagebtnconfig);
		mBtNextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Validation runs at click time on the current text, so the activity receives only
				// true or false and can call getAntennaHeight for the value itself.
				mIHeightSettingsFragment.onNextClickHeightSettingsFragment(isValidHeight());				
			}
		});
		DecimalFormatSymbols separator=DecimalFormatSymbols.getInstance(Locale.getDefault());
		// setFilters replaces any filters declared in the layout with this single one.
		mEditTxtAntHeight.setFilters(new InputFilter[]{new DecimalDigitsInputFilterModified(2, 4)});
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        // Clears the application-wide connection-in-progress flag whenever this screen's activity
        // is created.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);
        double antennaHeight = PreferenceStore.getAntennaHeight(getActivity());
        String strValue = Util.formatHeight(antennaHeight);
        // Values of -1 or below are not shown, so the field stays empty and onResume then focuses
        // it and opens the keyboard.
        if(antennaHeight > -1)
        	mEditTxtAntHeight.setText(strValue);
	}	
	/**
	 * Overrides the onResume method for status
	 *
	 */
	@Override
	public void onResume() 
	{		
		super.onResume();
		if(mIHeightSettingsFragment != null)
		{
			mIHeightSettingsFragment.onHeightSettingsResume();
		}
		// Runs after onActivityCreated, so a restored value replaces the stored height shown
		// there.
		if(mPreviousValue != null)
		{
			mEditTxtAntHeight.setText(mPreviousValue);
		}
		if(mEditTxtAntHeight.getText() != null)
		{ 
			String strUTMZone = mEditTxtAntHeight.getText().toString().trim();
			// Only an empty field gets focus and an implicit keyboard request; a prefilled height
			// leaves the keyboard closed.
			if(TextUtils.isEmpty(strUTMZone))
			{
				mEditTxtAntHeight.requestFocus();
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEditTxtAntHeight, InputMethodManager.SHOW_IMPLICIT);
			}			
		}
	}		
	/**
	 * Overrides the onAttach method for upon attachment
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
        {
		   // An activity that doesn't implement the interface is accepted without error and leaves
		   // mIHeightSettingsFragment null, which onResume checks before calling it.
		   if(activity instanceof IHeightSettingsFragment)
		   {
			// Pass the activity for receiving callback from activity
			 mIHeightSettingsFragment = (IHeightSettingsFragment) activity;
		   }
		}
	    catch(ClassCastException e)
	    {
	        throw new ClassCastException(activity.toString()+ " must implement OnFragmentInteractionListener");
	    }		
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		// Drops the activity reference so no callback reaches a detached activity.
		mIHeightSettingsFragment = null;
		hideKeyboard();
	}
	
	private void hideKeyboard() 
	{
		Util.hideKeyboard(getActivity());
	}
	
	/**
	 * Sets the field text directly, so onCreateView must have run first; mEditTxtAntHeight is null
	 * before that.
	 */
	public void setAntennaHeight(String height)
	{
		mEditTxtAntHeight.setText(height);
	}
	
	@Override
	public void onPause() 
	{	
		super.onPause();
		hideKeyboard();
	}	
	public String getAntennaHeight()
	{		
		return mEditTxtAntHeight.getText().toString().trim();
	}	
	/**
	 * Returns false for unparsable text and for values outside 0 to
	 * Constants.ANTENNA_HEIGHT_UPPER_LIMIT inclusive. An empty field keeps hgt at 0 and so passes.
	 * Example: "-1" parses but fails the lower bound.
	 */
	private boolean isValidHeight()
	{
		boolean isValid = true;
		String hgtStr = getAntennaHeight();
		// The comma is treated as the separator. For example, "1,2345" becomes "1.2345".
		if(hgtStr.contains(","))
		{
			// Every comma is replaced, so "1,2,3" becomes "1.2.3", which fails to parse and
			// returns false.
			hgtStr = hgtStr.replace(",", ".");
		}		
		double hgt=0;
		try
		{
			if (!TextUtils.isEmpty(hgtStr)) 
			{			
				hgt=Double.parseDouble(hgtStr);
			}
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		// The negated comparison also rejects NaN, which parseDouble accepts from "NaN", because
		// every comparison with NaN is false.
		if(!(hgt >= 0.0))
			isValid = false;
		 if(!(hgt <= Constants.ANTENNA_HEIGHT_UPPER_LIMIT))		
			 isValid = false;
		
		return isValid;
	}	
}
