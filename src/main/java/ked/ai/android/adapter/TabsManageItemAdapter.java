/*
 * The three pages of ManageItemActivity: the item's details, its photos and the actions on it.
 */
package ked.ai.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ked.ai.android.fragment.manageitem.ManageActionsFragment;
import ked.ai.android.fragment.manageitem.ManageItemDetailsFragment;
import ked.ai.android.fragment.manageitem.ManageItemPhotosFragment;

public class TabsManageItemAdapter extends FragmentPagerAdapter {

    public TabsManageItemAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return new ManageItemDetailsFragment();
            case 1:
                return new ManageItemPhotosFragment();
            case 2:
                return new ManageActionsFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
