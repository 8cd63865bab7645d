/*
 * Lists the titles from the settings_item string array and, on a tap, swaps the profile or
 * change-password screen into the activity's frame container. Titles are matched by their text
 * against the first two array entries, so the array order decides which screen each row opens.
 */
package ked.ai.android.fragment.drawer;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import ked.ai.android.R;
import ked.ai.android.fragment.settings.ChangePasswordFragment;
import ked.ai.android.fragment.settings.ProfileSettingsFragment;

/**
 * A simple {@link android.support.v4.app.ListFragment} subclass.
 *
 */
public class SettingsFragment extends ListFragment{

    /**
     * Kept from onActivityCreated so onListItemClick can compare the tapped title with entries 0
     * and 1.
     */
    private String[] settingsItemTitle;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set ArrayAdapter
        settingsItemTitle = getResources().getStringArray(R.array.settings_item);
        ListAdapter listAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1, settingsItemTitle);
        setListAdapter(listAdapter);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter's item is the title string itself.
        String setting = l.getAdapter().getItem(position).toString();

        // A row whose text matches neither of the first two entries, such as any third title, does
        // nothing.
        if(setting.equals(settingsItemTitle[0])){
            //Setting for profile
            //Create new fragment
            ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();

            // Replacing frame_container and adding the change to the back stack lets Back return
            // to this list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, profileSettingsFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
        else if(setting.equals(settingsItemTitle[1])){
            //Settings for change password
            //Create new fragment
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, changePasswordFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }

    }
}
