/*
 * Shows a form for a mount point, a username and a password. The mount point comes from the
 * fragment arguments and can be changed only when the editable flag is set. onCreate reads the
 * arguments before onCreateView fills the field and locks or unlocks it. OK trims all three
 * entries, reports an error id if an editable mount point is empty and otherwise hands the values
 * to the activity; Cancel only notifies the activity. Every callback goes through the
 * IMountPointEntryFragment reference set in onAttach and cleared in onDetach, and each call is
 * skipped while that reference is null.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renveren.android.space.R;

public class MountPointEntryFragment extends Fragment {
	protected static final String TAG="MountPointEntryFragment";
	
	private EditText mEdittxtMountPoint	= null;
	
	private EditText mEdittxtUsername   = null;
	
	private EditText mEdittxtPassword   = null;
	
	private Button mBtnOK   = null;
	
	private Button mBtnCancel = null;
	
	private String mMountPoint = null;
	
	private boolean mIsEditable = false;
	
	private IMountPointEntryFragment mIMountPointEntryFragment = null;
	
	/**
	 * This interface is required for enabling the communication between Mount Point fragment and its activity
	 */
	public interface IMountPointEntryFragment
	{
		/**
		 * Receives the trimmed entries together with the editable flag the fragment was created
		 * with.
		 */
		void onMountPointEntrySave(String mountPoint, String username, String password, boolean isEditable);
		void onMountPointEntryCancel();
		/**
		 * Both take string resource ids, not text.
		 */
		void onValidateError(int messageId);
		void updateTitleMessage(int messageId);
	}
	/**
	 * Creates a new instance of this fragment with the given mount point.
	 */	
	public static MountPointEntryFragment newInstance(String mountPoint, boolean isEditable)
	{	
		MountPointEntryFragment fragment = new MountPointEntryFragment();
		
		// Values travel in the arguments bundle, which the framework keeps when it recreates the
		// fragment, so onCreate can read them back.
		Bundle args = new Bundle();
		args.putString("extra_mountPoint", mountPoint);
		args.putBoolean("extra_mountpoint_is_edit", isEditable);
		fragment.setArguments(args);
		
		return fragment;
	}	
	/**
	 * Overrides the onCreate method for upon creation to read the fragment arguments
	 * @param savedInstanceState
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if(getArguments() != null)
		{
			mMountPoint = getArguments().getString("extra_mountPoint");
			// With no arguments the mount point stays null and editing stays off.
			mIsEditable = getArguments().getBoolean("extra_mountpoint_is_edit");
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
		View view = inflater.inflate(R.layout.fragment_mountpoint_entry, container, false);
		mEdittxtMountPoint = (EditText)view.findViewById(R.id.etxtMountPoint);
		mEdittxtUsername   = (EditText)view.findViewById(R.id.etxtUsername);
		mEdittxtPassword   = (EditText)view.findViewById(R.id.etxtPassword);
		mBtnOK             = (Button)view.findViewById(R.id.btnOk);
		mBtnCancel		   = (Button)view.findViewById(R.id.btnCancel);		

		mEdittxtMountPoint.setText(mMountPoint);
		// A non-editable mount point is both disabled and not focusable, so it is shown but cannot
		// be changed or focused.
		mEdittxtMountPoint.setEnabled(mIsEditable);
		mEdittxtMountPoint.setFocusable(mIsEditable);
		
		// onAttach has already run at this point, so the title update reaches an activity that
		// implements the interface.
		if(mIMountPointEntryFragment != null)
			mIMountPointEntryFragment.updateTitleMessage(R.string.please_provide_credentials);
		
		mBtnOK.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
					
					String mountpoint = mEdittxtMountPoint.getText().toString().trim();
					String username = mEdittxtUsername.getText().toString().trim();
					// The password is trimmed like the other fields, so leading and trailing
					// spaces are not passed on.
					String password = mEdittxtPassword.getText().toString().trim();
					
					// An empty mount point is rejected only when editable; a fixed mount point and
					// an empty username or password are passed through unchanged.
					if(mIsEditable && TextUtils.isEmpty(mountpoint))
					{						
						if(mIMountPointEntryFragment != null)
							mIMountPointEntryFragment.onValidateError(R.string.please_enter_mountpoint);
						
						mEdittxtMountPoint.setFocusable(true);
						return;
					}
					
					if(mIMountPointEntryFragment != null)
						mIMountPointEntryFragment.onMountPointEntrySave(mountpoint, username, password, mIsEditable);
			}
		});		
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {						
				if(mIMountPointEntryFragment != null)
					mIMountPointEntryFragment.onMountPointEntryCancel();
			}
		});		
		
		return view;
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
		   // An activity that doesn't implement the interface is accepted and leaves the callback
		   // null, which every call site checks.
		   if(activity instanceof IMountPointEntryFragment)
		   {
			// Pass the activity for receiving callback from activity
			   mIMountPointEntryFragment = (IMountPointEntryFragment) activity;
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
		mIMountPointEntryFragment = null;
	}
	public void setFocusMountPoint()
	{
		// Needs the view to exist. The window mode asks for the keyboard to be shown whenever the
		// window gains input focus.
		mEdittxtMountPoint.requestFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	/**
	 * Overrides the onResume method for status
	 *
	 */
	@Override
	public void onResume() 
	{		
		super.onResume();
		String strMountPoint  = mEdittxtMountPoint.getText().toString();
		
		// Only an empty editable field gets focus and an implicit keyboard request; a read-only
		// field is skipped.
		if(mIsEditable && TextUtils.isEmpty(strMountPoint))
		{
			mEdittxtMountPoint.requestFocus();
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdittxtMountPoint, InputMethodManager.SHOW_IMPLICIT);
		}
	}			
}
