package com.renveren.android.space.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renveren.android.space.R;

/**
 * 
 *This class is responsible for creating the help fragement
 */
public class HelpFragment extends Fragment 
{
	
	/**
	 * Set only in onAttach, which throws if the activity does not implement IHelpFragment.
	 */
	IHelpFragment 	mHelpFragmentDelegate			=	null;							// stores the activity implementing IHelpFragment
	
	private WebView	mVwHelp							=	null;							// stores the instance of web view to display help
	
	/**
	 * This interface is required for enabling the communication between HelpFragment and its activity
	 */
	public interface IHelpFragment
	{
		 
	}
	/**
	 * Creates an instance of this fragment
	 * 
	 * @return new HelpFragment
	 */
	public static HelpFragment getInstance() 
	{				
		HelpFragment fragment = new HelpFragment();

		// return the instance of this class 
		return fragment;
	}
	/**
	 * Overrides the onActivityCreated method
	 * @param savedInstanceState
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);      
	}	
	/**
	 * Overrides the onAttach method to store the activity as delegate
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The host must implement IHelpFragment, otherwise attaching fails with
		// ClassCastException.
		if(!(activity instanceof IHelpFragment))
			throw new ClassCastException(activity.toString() + " must implement HelpFragment.IHelpFragment");
		else
			mHelpFragmentDelegate = (IHelpFragment)activity;
	}	
	/**
	 * Overrides the onCreate method for upon creation to retain the instance
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
    /**
	 * Overrides the onCreateView method for upon creation
	 * @param inflater LayoutInflater
	 * @param container ViewGroup
	 * @param savedInstanceState Bundle
	 * @return View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// Inflated without a parent, so layout parameters from the root element are not applied.
		View view = inflater.inflate(R.layout.fragment_help, null);		
		mVwHelp = (WebView)view.findViewById(R.id.help_text);	
		
		loadHelpPage();
		
		return view;
	}
	
	
	public void loadHelpPage()
	{
		String stHelpPath = "file:///android_asset/";
		stHelpPath += getString(R.string.help_file_name);
		
		// Help file path built from the string resource
		final String htmlFileName = stHelpPath;
		
		// Instantiate progress dialog
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getActivity().getString(R.string.loading));
		
		// The thread only posts work back to the UI thread. Showing the dialog, calling loadUrl
		// and dismissing the dialog all happen in one UI-thread run.
		Thread thread = new Thread()
		{
			public void run()
			{	
				getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {		
					dialog.show();		
					if(dialog.isShowing())
					{
						// WebView.loadUrl starts loading and returns, so the dialog is dismissed
						// before the page has finished loading.
						mVwHelp.loadUrl(htmlFileName);		
						dialog.dismiss();	
					}
				}
			});
			
			}
		};
		
		//start the thread
		thread.start();
	}
	
}
