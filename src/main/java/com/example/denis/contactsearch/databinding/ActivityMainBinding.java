/*
 * Binds activity_main, a layout with no variables, so the binding only finds its views.
 * mapBindings fills four slots: slot 0 is the tagged root DrawerLayout, and slots 1 to 3 hold the
 * views listed in sViewsWithIds. The dirty-flag methods then keep to the ViewDataBinding rebind
 * cycle with nothing to bind.
 */
package com.example.denis.contactsearch.databinding;

import android.databinding.DataBindingComponent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import com.raltevo.voicebutton2.R;

/**
 * The binding of res/layout/activity_main.xml as the data binding compiler would generate it. The
 * layout has no variables or expressions, so binding only looks up its views.
 */
public class ActivityMainBinding extends ActivityMainBindingBase {
    /**
     * Maps each view id to its slot in the bindings array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.mic_button, 2);
        sViewsWithIds.put(R.id.nav_view, 3);
    }

    /**
     * -1 marks everything dirty until the constructor's invalidateAll sets the single flag.
     */
    private long mDirtyFlags = -1;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ActivityMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (DrawerLayout) bindings[0], (FloatingActionButton) bindings[2],
                (NavigationView) bindings[3], (Toolbar) bindings[1]);
        // Clears the layout tag after mapping, so bind() on this same root later fails the tag
        // check and throws.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Sets the one dirty bit and schedules a rebind. executeBindings only clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public static ActivityMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must still carry the tag that the layout's root has. DataBinderMapper checks
        // only the layout id before calling here.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
