/*
 * Shows battery type and capacity in a dialog, first from the launching intent's extras and then
 * live from location updates whose extras carry power data. Both paths go through updateStatus,
 * which turns a type code and up to two capacities into text. Location updates are registered in
 * onResume and dropped in onPause, so the views change only while the screen is in the foreground.
 * onLocationChanged also stores the derived type in SpaceApplication.
 */
package com.renveren.android.space.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;

public class BatteryInfoActivity extends LocationBaseActivity {

    private static final String TAG = BatteryInfoActivity.class.getSimpleName();

    private TextView txtBatteryType = null;
    private TextView txtBatteryCapacity = null;
    private ImageButton imageBtnClose = null;

    /**
     * Debug logging switch; when false, the Log calls in onLocationChanged are skipped.
     */
    private boolean DBG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_info);

        setFinishOnTouchOutside(true);

        txtBatteryType = (TextView) findViewById(R.id.tv_type);
        txtBatteryCapacity = (TextView) findViewById(R.id.tv_capacity);
        imageBtnClose = (ImageButton) findViewById(R.id.ib_close_battery_info);

        Intent batteryIntent = getIntent();
        if (batteryIntent != null) {

            // Missing extras default to -1, which updateStatus treats as no value: a missing type
            // leaves the views as laid out, and a missing capacity is left out of the text.
            int batteryType = batteryIntent.getIntExtra("battery_type", -1);
            int batterycapacity = batteryIntent.getIntExtra("battery_capacity", -1);
            int capacity2=batteryIntent.getIntExtra("battery_capacity_2", -1);

            updateStatus(batterycapacity,capacity2, batteryType);

        }

        imageBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // batteryType: 1 = internal battery, 2 = external battery; other values leave the views unchanged
    protected void updateStatus(final int batteryCapacity, final int batteryCapacity2, final int batteryType) {

        String batType = "";
        String batPower = "";

        if (batteryType == 1) {

            batType = getString(R.string.internal_battery);
            txtBatteryType.setText(batType);

            String batPower1 = "";
            if (batteryCapacity > -1) {
                batPower1 = String.format(getString(R.string.battery_power), batteryCapacity);
            }
            String batPower2 = "";
            if (batteryCapacity2 > -1) {
                batPower2 = String.format(getString(R.string.battery_power), batteryCapacity2);
            }

            // Joins whichever capacities are present. For 40 and 55, both formatted values appear
            // separated by " + "; with only one, that value appears alone; with neither, the text
            // is empty.
            if(!batPower1.isEmpty()){
                batPower = batPower1;
                if(!batPower2.isEmpty()){
                    batPower+=" + " + batPower2;
                }
            }
            else{
                if(!batPower2.isEmpty()){
                    batPower=batPower2;
                }
            }

            txtBatteryCapacity.setText(batPower);

        } else if (batteryType == 2) {
            batType = getString(R.string.external_battery);
            txtBatteryType.setText(batType);
            // External power always shows the battery_power format filled with 100 and ignores
            // both capacity arguments.
            batPower = String.format(getString(R.string.battery_power), 100);
            txtBatteryCapacity.setText(batPower);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerLocManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterLocManager();
    }

    @Override
    public void onLocationChanged(Location location) {
        // If the location has no extras, the update is ignored.
        final Bundle bundle = location.getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without externalPower reads
            // as internal battery, and missing capacities read as 0 rather than -1.
            int externalBatteryState = bundle.getInt("externalPower");
            int batList = bundle.getInt("battery");
            int batList2= bundle.getInt("battery_2");

            if (DBG) Log.i(TAG, "External Battery State " + externalBatteryState);

            int batTypeValue = -1;
            // Only non-negative states update the type in SpaceApplication. A state above 1 stores
            // -1 there and, like a negative state, leaves the views unchanged.
            if (externalBatteryState >= 0) {
                // externalBatteryState is 1 for external power and 0 for internal battery;
                // mapped to battery type 2 and 1
                if (externalBatteryState == 0) {
                    batTypeValue = 1;
                } else if (externalBatteryState == 1) {
                    batTypeValue = 2;
                }

                SpaceApplication.INSTANCE.setBatteryType(batTypeValue);
            }

            if (DBG) Log.i(TAG, "Battery State " + batList + " " + batList2);

            updateStatus(batList,batList2, batTypeValue);

        }
    }
}
