/*
 * Lets the user pick an external antenna model from a fixed table that pairs a display name with
 * the name sent to the receiver service. onCreateView fills the list with the table's display
 * names, sorted, appends the localized unknown label last, and preselects the entry that matches
 * the stored external antenna name. A pick counts only while SpaceApplication reports a
 * connection; it highlights the row and shows the OK button. OK maps the display name back to its
 * receiver name, sends it to GpsService as a start-service command and leaves the screen through
 * back navigation.
 */
package com.renveren.android.space.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.android.space.R;
import com.renveren.android.space.app.SpaceApplication;
import com.renveren.android.space.common.PreferenceStore;
import com.renveren.android.space.fragments.dialogs.AlertDialogFragment;
import com.renveren.mobilemapper300.GpsService;

import java.util.ArrayList;
import java.util.Collections;

public class ModelAntennaSettingsFragment extends Fragment
{

    private final String TAG = "ModelAntennaSettingsFragment";
    private ListView mListView = null;
    private ProgressBar mRefreshProgress = null;
    private ImageButton mBtnOk = null;
    private TextView selection;
    private String mNameAntenna = null;
    /**
     * Index into list of the highlighted row, with -1 meaning none; getView compares against it on
     * every redraw.
     */
    int mSelectedPosition = -1;
    String mStrUnknownExternalAntenna = null;
    /**
     * Display names backing the adapter, indexed the same way as mSelectedPosition.
     */
    ArrayList<String> list = new ArrayList<String>();


    /**
     * Creates a new instance of this fragment.
     */
    public static ModelAntennaSettingsFragment getInstance()
    {
        ModelAntennaSettingsFragment fragment = new ModelAntennaSettingsFragment();

        // return the instance of this class 
        return fragment;
    }

    /**
     * Overrides the onCreate method for upon creation; the instance is not retained
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change builds a new instance with an empty list and no
        // selection.
        setRetainInstance(false);
    }

    /**
     * Overrides the onCreateView method for upon creation
     *
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_model_settings, container, false);
        mListView = (ListView) view.findViewById(R.id.listViewAnntennas);
        mStrUnknownExternalAntenna = getString(R.string.unknown);

        for (int i = 0, length = listOfAntennaNames.length; i < length; i++)
        {
            list.add(listOfAntennaNames[i][0]);
        }

        // Sorting uses String natural order, so names starting with digits come before letters:
        // "111660", "111661", "SPGA Rover", "Zephyr 3 Rover".
        Collections.sort(list);
        // Added after sorting so the unknown label always sits at the last index, which is 4 with
        // the current table.
        list.add(mStrUnknownExternalAntenna);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.antenna_name, list)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // Rows are recycled, so text, color and background are set on every call, not only
                // for newly inflated views.
                View v = convertView;
                if (v == null)
                {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    v = inflater.inflate(R.layout.antenna_name, null);
                }
                ((TextView) v.findViewById(R.id.textViewAntenna)).setTextColor(Color.BLACK);
                ((TextView) v.findViewById(R.id.textViewAntenna)).setText(list.get(position));

                // highlight the background of the selected item
                if (mSelectedPosition == position)
                    v.setBackgroundColor(0xFF005288);
                else
                    v.setBackgroundColor(0x00000000);
                return v;
            }
        };

        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // While disconnected the tap only raises an alert; the selection, the chosen name
                // and the OK button stay unchanged.
                if (!SpaceApplication.INSTANCE.isConnected())
                {
                    showAlertDialog(R.string.receiver_is_disconnected, R.string.alert);
                    return;
                }

                String name = (String) parent.getAdapter().getItem(position);
                // An empty display name ends the handler before OK is shown or the highlight
                // moves.
                if (!name.isEmpty())
                {
                    mNameAntenna = name;
                } else return;
                mBtnOk.setVisibility(View.VISIBLE);

                // redraw the list to highlight the selected item
                adapter.notifyDataSetChanged();
                view.setSelected(true);
                // This is set after notifyDataSetChanged, which only schedules a redraw, so the
                // rebuilt rows still read the new index when getView runs after the handler
                // returns.
                mSelectedPosition = position;
            }
        });

        mBtnOk = (ImageButton) view.findViewById(R.id.imagebtn_Ok);
        mRefreshProgress = (ProgressBar) view.findViewById(R.id.refresh_progress);

        mBtnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The command is sent before navigating back, while getActivity is still attached.
                SendNameAntenna();
                // Go back
                ModelAntennaSettingsFragment.this.getActivity().onBackPressed();
            }
        });

        mListView.setEnabled(true);
        // Runs after the adapter is set, so the first drawing of the rows already highlights the
        // stored antenna.
        selectCurrentNameAntenna();
        return view;
    }

    boolean isEmptyExternalAntenna()
    {
        String nameAntenna = PreferenceStore.getExternalAntennaName(getActivity());
        return nameAntenna.isEmpty();
    }


    /**
     * Converts the stored receiver name to its display name, or to the unknown label when nothing
     * matches, and records that label's index. Example: stored "TRM105000.10" maps to "Zephyr 3
     * Rover", found at index 3.
     */
    void selectCurrentNameAntenna()
    {
        String nameAntenna = PreferenceStore.getExternalAntennaName(getActivity());
        String publicAntennaName = getPublicAntennaName(nameAntenna);
        if(publicAntennaName.isEmpty())
            publicAntennaName = mStrUnknownExternalAntenna;
        if(!publicAntennaName.isEmpty())
        {
            for(int i = 0; i < list.size(); i++)
            {
                if(publicAntennaName.equals(list.get(i)))
                {
                    mSelectedPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Builds the GpsService command. The unknown label becomes an empty name; any other display
     * name becomes its receiver name, for example "SPGA Rover" becomes "SPP135000.00". In the
     * unknown case mNameAntenna itself is overwritten with "".
     */
    void SendNameAntenna()
    {
        Intent intent = new Intent(getActivity(), GpsService.class);
        intent.putExtra("com.renveren.mobilemapper300.COMMAND", GpsService.COMMAND_SET_NAME_ANTENNA);
        if(mNameAntenna.equals(mStrUnknownExternalAntenna))
            mNameAntenna = "";
        String ashtechName = mNameAntenna.isEmpty() ? "" : getAShtechAntennaName(mNameAntenna);
        intent.putExtra("com.renveren.mobilemapper300.NAME_ANTENNA", ashtechName);
        getActivity().startService(intent);
        Log.d(TAG, "Ashtech antenna name " + ashtechName);
    }

    /**
     * Overrides the onActivityCreated method
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Resets the same application-wide flag that the height settings screen clears when its
        // activity is created.
        SpaceApplication.INSTANCE.setConnectionInProgress(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Overrides the onAttach method for upon attachment
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Displays alert dialog in response to the message and title passed.
     *
     * @param message Id of string to be used for message
     * @param title   Id of string to be used for title
     */
    protected void showAlertDialog(int message, int title)
    {
        // Both overloads build the dialog through the activity's support fragment manager, so the
        // fragment must be attached.
        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setMessage(message)
                .setTitle(title).show();
    }

    /**
     * Displays alert dialog in response to the message and title passed.
     *
     * @param message   Message to be used for message
     * @param titleId   Id of string to be used for title
     */
    protected void showAlertDialog(CharSequence message, int titleId)
    {
        AlertDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setMessage(message)
                .setTitle(titleId).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop called");
    }

    private GpsService mBoundService = null;
    private boolean mBound = false;


    /**
     * Searches the receiver-name column in order and returns the display name of the first match,
     * or an empty string when no row matches.
     */
    public static String getPublicAntennaName(String ashtechName)
    {
        for(int i = 0; i < listOfAntennaNames.length; ++i)
            if(ashtechName.equals(listOfAntennaNames[i][1]))
            {
                return listOfAntennaNames[i][0];
            }
        return "";
    }
    /**
     * Each row is {display name, receiver name}: column 0 fills the list and column 1 is what
     * GpsService receives.
     */
    static String listOfAntennaNames [][] = {
            {"111660", "ASH111660"},
            {"111661", "ASH111661"},
            {"SPGA Rover", "SPP135000.00"},
            {"Zephyr 3 Rover", "TRM105000.10"},
    };

    /**
     * Reverse of getPublicAntennaName: searches column 0 and returns column 1, or an empty string
     * for a name not in the table, such as the unknown label.
     */
    public String getAShtechAntennaName (String publicName)
    {
        for(int i = 0; i < listOfAntennaNames.length; ++i)
            if(publicName.equals(listOfAntennaNames[i][0]))
                return listOfAntennaNames[i][1];

        return "";
    }

}
