/*
 * Shows the external antenna's connection state and RF signal level in a dialog. Initial values
 * come from the launching intent. After that, the inner receiver listens for the
 * STATUS_EXTERNAL_ANTENNA broadcast while the activity is started and passes each update to
 * updateStatus. Registration in onStart and removal in onStop keep the two paired over the visible
 * lifetime. Status values travel as enum ordinals and are turned back into constants through
 * ExternalAntennaStatus.values().
 */
package com.renveren.android.space.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.mobilemapper300.Gps;

public class ExternalAntennaInfoActivity extends ReceiverBaseActivity {

    private static final String TAG = ExternalAntennaInfoActivity.class.getSimpleName();

    private TextView txtAntennaStatus = null;
    private TextView txtAntennaRfSignalLevel = null;
    private ImageButton imageBtnClose = null;

    /**
     * Created in onCreate, before onStart registers it, so registration always has a receiver
     * object.
     */
    private ExternalAntenna mExternalAntenna = null;
    /**
     * Last status from a broadcast; stays NODATA until the first one arrives.
     */
    private Gps.ExternalAntennaStatus mExternalAntennaStatus = Gps.ExternalAntennaStatus.NODATA;
    int mRfSignalLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_antenna_info);
        setFinishOnTouchOutside(true);

        mExternalAntenna = new ExternalAntenna();
        txtAntennaStatus = (TextView) findViewById(R.id.tv_status);
        txtAntennaRfSignalLevel = (TextView) findViewById(R.id.tv_level);
        imageBtnClose = (ImageButton) findViewById(R.id.ib_close_antenna_info);

        Intent externalAntennaIntent = getIntent();
        if (externalAntennaIntent != null) {
            int antennaStatusValue = externalAntennaIntent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA", 0);
            // The int extra is used as an index into ExternalAntennaStatus.values(), so it must be
            // a valid ordinal; a missing extra gives ordinal 0.
            Gps.ExternalAntennaStatus externalAntennaStatus = com.renveren.mobilemapper300.Gps.ExternalAntennaStatus.values()[antennaStatusValue];
            int ral = externalAntennaIntent.getIntExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", 0);

            updateStatus(externalAntennaStatus, ral);
        }

        imageBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    protected void updateStatus(final Gps.ExternalAntennaStatus externalAntennaStatus, final int rfSignalLevel) {
        String antennaStatus = "";
        // Maps the four known statuses to strings; any other status, NODATA included, leaves the
        // status text empty.
        if (externalAntennaStatus == Gps.ExternalAntennaStatus.CON) {

            antennaStatus = getString(R.string.connected);

        } else if (externalAntennaStatus == Gps.ExternalAntennaStatus.NCON) {
            antennaStatus = getString(R.string.not_connected);
        } else if (externalAntennaStatus == Gps.ExternalAntennaStatus.SHR) {
            antennaStatus = getString(R.string.shorted);
        } else if (externalAntennaStatus == Gps.ExternalAntennaStatus.UNK) {
            antennaStatus = getString(R.string.unknown);
        }


        // The level is shown as a plain decimal integer with no unit, so 42 becomes "42".
        String rfSingalLevelStr = String.format("%d", rfSignalLevel);


        txtAntennaStatus.setText(antennaStatus);
        txtAntennaRfSignalLevel.setText(rfSingalLevelStr);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerExternalAntenna();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop called");
        unregisterExternalAntenna();
    }

    /**
     * Listens only for the one status action; onStop balances this registration through
     * unregisterExternalAntenna.
     */
    protected void registerExternalAntenna() {

        IntentFilter intentFilter = new IntentFilter("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA");
        registerReceiver(mExternalAntenna, intentFilter);
    }

    protected void unregisterExternalAntenna() {

        if (mExternalAntenna != null)
            unregisterReceiver(mExternalAntenna);
    }

    private class ExternalAntenna extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("ExternalAntenna", "Broadcast received");

            if (intent.getAction().equals("com.renveren.mobilemapper300.STATUS_EXTERNAL_ANTENNA")) {
                // Defaults to NODATA's ordinal when the extra is missing, unlike onCreate, which
                // defaults to 0.
                int antennaStatusValue = intent.getIntExtra("com.renveren.mobilemapper300.PARAMETER_STATUS_EXTERNAL_ANTENNA",
                        Gps.ExternalAntennaStatus.NODATA.ordinal());
                // Kept in fields so the latest broadcast values stay on the activity after
                // updateStatus draws them.
                mExternalAntennaStatus = Gps.ExternalAntennaStatus.values()[antennaStatusValue];
                mRfSignalLevel = intent.getIntExtra("com.renveren.PARAMETER_SIGNAL_LEVEL_EXTERNAL_ANTENNA", 0);

                updateStatus(mExternalAntennaStatus, mRfSignalLevel);

            }
        }
    }
}
