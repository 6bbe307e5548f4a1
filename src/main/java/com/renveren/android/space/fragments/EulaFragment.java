/*
 * Shows the licence screen and forwards each button press to the activity it is attached to.
 * onAttach stores that activity as the delegate and throws if it does not implement IEulaFragment.
 * The click handlers can therefore call the delegate without a null check.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renveren.android.space.R;

/**
 * Shows the end user licence agreement with Accept and Decline. The host decides what either
 * answer does.
 */
public class EulaFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, and replaced whenever the fragment attaches
     * to a new activity.
     */
    private IEulaFragment mEulaFragmentDelegate;

    public interface IEulaFragment {
        void onEulaAccepted();

        void onEulaDeclined();
    }

    /*
     * Callback when the fragment has been attached to the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time exposes a wrong host as soon as the fragment is added, not later
        // on a button press.
        if (activity instanceof IEulaFragment) {
            mEulaFragmentDelegate = (IEulaFragment) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement EulaFragment.IEulaFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_eula, container, false);
        Button btnAccept = (Button) rootView.findViewById(R.id.btn_eula_accept);
        Button btnDecline = (Button) rootView.findViewById(R.id.btn_eula_decline);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEulaFragmentDelegate.onEulaAccepted();
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEulaFragmentDelegate.onEulaDeclined();
            }
        });
        return rootView;
    }
}
