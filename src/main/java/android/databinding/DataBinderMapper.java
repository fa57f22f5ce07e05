package android.databinding;

import android.view.View;

import com.example.denis.contactsearch.databinding.ActivityMainBinding;
import com.raltevo.voicebutton2.R;

/**
 * Written by hand in place of the mapper the data binding compiler generates. DataBindingUtil
 * creates it; activity_main is the only data-bound layout.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return ActivityMainBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_main_0".equals(tag)) {
            return R.layout.activity_main;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
