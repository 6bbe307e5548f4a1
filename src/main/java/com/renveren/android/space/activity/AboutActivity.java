/*
 * Shows the about dialog with the app logo and version. It closes on the close button, on a touch
 * outside or on back, and it turns on the developer option after a run of taps on the about
 * layout. The tap count lives in mClickCounter, which onResume resets, so all the taps must fall
 * within one visible session. The enabled state is kept through PreferenceStore rather than in
 * this activity.
 */
package com.renveren.android.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;

public class AboutActivity extends SpaceBaseActivity {

    private TextView txtVersionInfo = null;
    private TextView txtAppName = null;
    private RelativeLayout rlAbout = null;
    private ImageButton imageBtnClose = null;

    private static final int DEV_OPTION_CLICK_MIN_VALUE = 0;
    /**
     * Taps still needed before the developer option is enabled; counts down from 7 toward
     * DEV_OPTION_CLICK_MIN_VALUE.
     */
    private int mClickCounter = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_info);
        setFinishOnTouchOutside(true);

        txtVersionInfo = (TextView) findViewById(R.id.tv_version);
        txtAppName = (TextView) findViewById(R.id.tv_app_name);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_about_info);
        txtAppName.setText(SpaceApplication.INSTANCE.createBlackStylelogo());
        txtVersionInfo.setText(SpaceApplication.INSTANCE.getAppVersion());

        imageBtnClose = (ImageButton) findViewById(R.id.ib_close_about);
        imageBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The counter drops on every tap, even when the branches below do nothing. With
                // the option hidden, the seventh tap brings it to 0 and enables it; later taps go
                // negative and match neither branch.
                mClickCounter--;
                //if trotter or king fisher is connected dont enable developer option
                if (!SpaceApplication.INSTANCE.isUsedTrotterOrKingfisher()) {
                    if (!PreferenceStore.isDeveloperOptionVisible(getApplicationContext())) {
                        if (mClickCounter > DEV_OPTION_CLICK_MIN_VALUE) {
                            //Do Nothing
                        } else if (mClickCounter == DEV_OPTION_CLICK_MIN_VALUE) {
                            Toast.makeText(getApplicationContext(), getString(R.string.developer_enabled), Toast.LENGTH_SHORT).show();

                            PreferenceStore.storeDeveloperOptionVisibility(getApplicationContext(), true);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.dev_option_already_enabled), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting the count on each resume means that leaving and returning to the screen
        // discards any partial taps.
        mClickCounter = 7;
    }
}
