/*
 * Builds one card row for each ListViewHolder in the list. A row shows one primary/secondary text
 * pair, or two pairs with a vertical divider when the item's second pair is filled in. updateValue
 * swaps in a new list and asks the list view to redraw.
 */
package com.renveren.android.space.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.modal.ListViewHolder;

import java.util.ArrayList;

public class ArrayListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Holds the caller's list by reference, so changes made to it elsewhere show up only after
     * notifyDataSetChanged is called.
     */
    ArrayList<ListViewHolder> alCorrectionValue;

    public ArrayListAdapter(Context context, ArrayList<ListViewHolder> arrayList) {

        this.mContext = context;
        this.alCorrectionValue = arrayList;
    }

    @Override
    public int getCount() {
        return alCorrectionValue.size();
    }

    @Override
    public Object getItem(int position) {
        return alCorrectionValue.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so any logic that tells rows apart by id sees them all as the
        // same.
        return 0;
    }

    public void updateValue(ArrayList<ListViewHolder> arrayList) {
        // The swap happens only when both the old and the new list are non-null. An adapter built
        // with a null list therefore keeps ignoring updates.
        if (alCorrectionValue != null && arrayList != null) {
            alCorrectionValue = arrayList;
            notifyDataSetChanged();
        }
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and the passed-in view is not reused, so no view
        // state carries over from an earlier item.
        View rowView = inflater.inflate(R.layout.card_list_row, parent, false);
        // With a null list the inflated row is returned with its layout defaults and no item text.
        if (alCorrectionValue != null) {

            LinearLayout rlText2 = (LinearLayout) rowView.findViewById(R.id.rlText2);
            ImageView dividerVertical = (ImageView) rowView.findViewById(R.id.dividervertical);

            TextView primaryText2 = (TextView) rowView.findViewById(R.id.primarytext2);
            TextView secondaryText2 = (TextView) rowView.findViewById(R.id.secondarytext2);

            TextView primaryText = (TextView) rowView.findViewById(R.id.primarytext);
            TextView secondaryText = (TextView) rowView.findViewById(R.id.secondarytext);

            ListViewHolder listViewHolder = alCorrectionValue.get(position);
            String primaryText1 = listViewHolder.getPrimaryText1();
            String primaryText2String = listViewHolder.getPrimaryText2();
            String secondaryText1 = listViewHolder.getSecondaryText1();
            String secondaryText2String = listViewHolder.getSecondaryText2();


            // The second pair appears only when both second strings are non-empty. For example,
            // primaryText2 "x" with secondaryText2 "" gives a single-pair row. Both strings must
            // be non-null because equals is called on them.
            if (!primaryText2String.equals("") && !secondaryText2String.equals("")) {
                rlText2.setVisibility(View.VISIBLE);
                dividerVertical.setVisibility(View.VISIBLE);
                primaryText.setText(primaryText1);
                secondaryText.setText(secondaryText1);
                primaryText2.setText(primaryText2String);
                secondaryText2.setText(secondaryText2String);
            } else {
                // GONE, unlike INVISIBLE, frees the space, so the first pair takes the whole row.
                rlText2.setVisibility(View.GONE);
                dividerVertical.setVisibility(View.GONE);
                primaryText.setText(primaryText1);
                secondaryText.setText(secondaryText1);
            }
        }
        return rowView;

    }
}
