package com.example.denis.contactsearch.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows screens in one container: a root screen and the screens pushed over it on the back stack.
 * Each change is executed at once, so getCurrentFragment is right straight after it.
 */
public class FragmentNavigator {

    private final FragmentManager fragmentManager;
    private final int containerId;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Clears the back stack and shows fragment as the only screen.
     */
    public void replaceRoot(Fragment fragment) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Shows fragment over the current screen; back returns to that screen.
     */
    public void push(Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
        fragmentManager.executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(containerId);
    }

    public void setOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener listener) {
        fragmentManager.addOnBackStackChangedListener(listener);
    }
}
