/*
 * Holds the four views of activity_main that MainActivity reaches, as final fields set once in the
 * constructor. ActivityMainBinding casts them out of its bindings array and passes them in.
 */
package com.example.denis.contactsearch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The views of activity_main that MainActivity uses, as the data binding compiler would declare
 * them. ActivityMainBinding fills them from the inflated layout.
 */
public abstract class ActivityMainBindingBase extends ViewDataBinding {
    /**
     * The root view. The other three fields are children found by id.
     */
    public final DrawerLayout drawerLayout;
    public final FloatingActionButton micButton;
    public final NavigationView navView;
    public final Toolbar toolbar;

    protected ActivityMainBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      DrawerLayout drawerLayout, FloatingActionButton micButton,
                                      NavigationView navView, Toolbar toolbar) {
        // localFieldCount is the number of observables the binding tracks. ActivityMainBinding
        // passes 0, because the layout has none.
        super(bindingComponent, root, localFieldCount);
        this.drawerLayout = drawerLayout;
        this.micButton = micButton;
        this.navView = navView;
        this.toolbar = toolbar;
    }
}
