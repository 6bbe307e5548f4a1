/*
 * Shows the intro layout as a fragment with no state, callbacks or input handling, inflated
 * without a parent container.
 */
package com.renveren.android.space.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renveren.android.space.R;

public class LauncherFragment extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.intro, null);
	}

	
	
}
