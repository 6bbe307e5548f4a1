/*
 * Feeds a list of BTDeviceStatus into a list view, one row per entry. The list is held by
 * reference, so entries its owner adds, removes or changes appear when the view next asks for
 * rows.
 */
package com.renveren.android.space.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;

import java.util.ArrayList;

public class BTListAdapter extends BaseAdapter{
	ArrayList<BTDeviceStatus> deviceStatusList;
	Context mContext;

	public BTListAdapter(Context context,ArrayList<BTDeviceStatus> deviceStatusList){
		this.mContext = context;
		this.deviceStatusList = deviceStatusList;
	}

	@Override
	public int getCount() {
		return deviceStatusList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceStatusList.get(position);
	}

	/**
	 * Every position reports id 0, so items cannot be told apart by id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A fresh row is inflated on every call and the passed-in convertView is ignored. The
	 * connected icon and progress bar are only ever made visible here. When a flag is false, the
	 * view keeps whatever visibility the row layout gives it by default.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.receiver_selection_list_row, null);

		TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
		TextView pairingStatus = (TextView) convertView.findViewById(R.id.pairing_status);
		ImageView devIcon = (ImageView) convertView.findViewById(R.id.bt_device_image);
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBarDeviceConnection);

		if(deviceStatusList.get(position).isConnected()){
			devIcon.setVisibility(View.VISIBLE);
		}

		if(deviceStatusList.get(position).isShowProgress()){
			progress.setVisibility(View.VISIBLE);
		}

		// Unpaired devices get the not-paired text, so the status line is always set.
		if(deviceStatusList.get(position).isPaired()){
			pairingStatus.setText(R.string.device_paired);
		}else{
			pairingStatus.setText(R.string.device_not_paired);
		}

		deviceName.setText(deviceStatusList.get(position).getBluetoothDeviceName());
		return convertView;
	}

}
