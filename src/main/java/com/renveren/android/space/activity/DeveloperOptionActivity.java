/*
 * Developer screen with one toggle that sends start or stop recording commands through
 * startStopServiceByCommand. Only one of the two buttons is visible at a time. The chosen state is
 * written to PreferenceStore, so onCreate can restore the matching button and background when the
 * screen reopens. Each press first checks that the receiver is connected; if not, it shows an
 * alert and leaves both the view and the stored flag unchanged.
 */
package com.renveren.android.space.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.mobilemapper300.GpsService;

public class DeveloperOptionActivity extends SpaceBaseActivity {

    private ImageButton imageBtnStartService = null;
    private ImageButton imageBtnStopService = null;
    private RelativeLayout mRLDevOption = null;

    private TextView txtStartStopService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_option);
        addActionbar(getString(R.string.developer_options));
        txtStartStopService = (TextView) findViewById(R.id.txtDevServiceMode);
        imageBtnStartService = (ImageButton) findViewById(R.id.ibStartService);
        imageBtnStopService = (ImageButton) findViewById(R.id.ibStopService);
        mRLDevOption = (RelativeLayout) findViewById(R.id.rl_dev_option);

        // The stored flag, not a query of the service, decides which button is shown on entry.
        if (PreferenceStore.isServiceStartedFromDev(this)) {
            showStopService();
        } else {
            showStartService();
        }

        imageBtnStartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpaceApplication.INSTANCE.isConnected()) {
                    // 5: start service command
                    startStopServiceByCommand(GpsService.COMMAND_START_RECORDING_ATL_LOG);
                    // Stored after the command is sent, so the next visit to this screen opens
                    // with the stop button.
                    PreferenceStore.storeServiceStartedFromDev(getApplicationContext(), true);
                    showStopService();
                } else {
                    showDeviceDisconnectedAlert();
                }
            }
        });

        imageBtnStopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SpaceApplication.INSTANCE.isConnected()) {
                    // 6: stop service command
                    startStopServiceByCommand(GpsService.COMMAND_STOP_RECORDING_ATL_LOG);
                    // Clearing the flag makes the screen open with the start button next time.
                    PreferenceStore.storeServiceStartedFromDev(getApplicationContext(), false);
                    showStartService();
                } else {
                    showDeviceDisconnectedAlert();
                }
            }
        });


    }

    private void showDeviceDisconnectedAlert() {
        showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
    }

    /**
     * Start state: the start button is visible, the stop button is GONE so it takes no layout
     * space, and the background is transparent.
     */
    private void showStartService() {
        imageBtnStartService.setVisibility(View.VISIBLE);
        imageBtnStopService.setVisibility(View.GONE);
        txtStartStopService.setText(getString(R.string.start_service));
        mRLDevOption.setBackground(getResources().getDrawable(android.R.color.transparent));
    }

    /**
     * Stop state swaps the buttons and shows the bg_developer_stop drawable for as long as the
     * stored flag says the service was started here.
     */
    private void showStopService() {
        imageBtnStartService.setVisibility(View.GONE);
        imageBtnStopService.setVisibility(View.VISIBLE);
        txtStartStopService.setText(getString(R.string.stop_service));
        mRLDevOption.setBackground(getResources().getDrawable(R.drawable.bg_developer_stop));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
