/*
 * Turns a layout resource id plus an inflated root view into the matching generated binding
 * object. The static table maps each of ten layout ids to a local index from 1 to 10, and the
 * single-view method switches on that index. It then checks that the root view's tag is exactly
 * "layout/<layout name>_0" before constructing the binding. Layout ids outside the table yield
 * null, while a known layout with a missing or different tag throws. The list method supplies one
 * further mapper from the base adapters library alongside this one.
 */
package com.example.denis.contactsearch;

import android.databinding.ViewDataBinding;
import android.databinding.c_2;
import android.databinding.d_2;
import android.util.SparseIntArray;
import android.view.View;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.databinding.ActivityMainBinding;
import com.example.denis.contactsearch.databinding.ContentMainBinding;
import com.example.denis.contactsearch.databinding.ItemCommandBinding;
import com.example.denis.contactsearch.databinding.ItemContactBinding;
import com.example.denis.contactsearch.databinding.ItemPseudonymBinding;
import com.example.denis.contactsearch.databinding.ScreenAboutBinding;
import com.example.denis.contactsearch.databinding.ScreenContactsListBinding;
import com.example.denis.contactsearch.databinding.ScreenPseudonymsListBinding;
import com.example.denis.contactsearch.databinding.ViewBottomBarBinding;
import com.example.denis.contactsearch.databinding.ViewEditTextBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends c_2 {

  /**
   * Keys are R.layout ids and values are the case numbers used in the switch below; index 0 is
   * never stored because a lookup miss also returns 0.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(10);

  static {
    LAYOUT_IDS.put(R.layout.activity_main, 1);
        LAYOUT_IDS.put(R.layout.content_main, 2);
        LAYOUT_IDS.put(R.layout.item_command, 3);
        LAYOUT_IDS.put(R.layout.item_contact, 4);
        LAYOUT_IDS.put(R.layout.item_pseudonym, 5);
        LAYOUT_IDS.put(R.layout.screen_about, 6);
        LAYOUT_IDS.put(R.layout.screen_contacts_list, 7);
        LAYOUT_IDS.put(R.layout.screen_pseudonyms_list, 8);
        LAYOUT_IDS.put(R.layout.view_bottom_bar, 9);
        LAYOUT_IDS.put(R.layout.view_edit_text, 10);
      }

  @Override
  public ViewDataBinding a(d_2 bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so a layout from another module gives 0,
    // skips the switch and falls to the final null; for example R.layout.item_contact gives 4 and
    // selects the ItemContactBinding case.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag check comes before the switch, so any known layout whose root has no tag fails
      // here with one generic message rather than a per-layout one.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The comparison is exact string equality, so a tag with any other suffix, such as a
          // different number after the underscore, throws the IllegalArgumentException below.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/content_main_0".equals(tag)) {
            return new ContentMainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_main is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/item_command_0".equals(tag)) {
            return new ItemCommandBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_command is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/item_contact_0".equals(tag)) {
            return new ItemContactBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_contact is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/item_pseudonym_0".equals(tag)) {
            return new ItemPseudonymBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_pseudonym is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/screen_about_0".equals(tag)) {
            return new ScreenAboutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for screen_about is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/screen_contacts_list_0".equals(tag)) {
            return new ScreenContactsListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for screen_contacts_list is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/screen_pseudonyms_list_0".equals(tag)) {
            return new ScreenPseudonymsListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for screen_pseudonyms_list is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/view_bottom_bar_0".equals(tag)) {
            return new ViewBottomBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_bottom_bar is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/view_edit_text_0".equals(tag)) {
            return new ViewEditTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_edit_text is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table.
    return null;
  }

  @Override
  public ViewDataBinding a(d_2 bindingComponent, View[] view, int layoutId) {
    // An empty or null array gives null before any table lookup, so an empty array is not an
    // error.
    if(view == null || view.length == 0) {
      return null;
    }
    // Only the first view's tag is checked, and only for a layout in the table; a tagged first
    // view still ends at the null return.
    if(LAYOUT_IDS.get(layoutId) > 0) {
      if(view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<c_2> a() {
    // The capacity of 1 matches the single extra mapper added, and the returned list holds a new
    // instance on every call.
    ArrayList<c_2> result = new ArrayList<c_2>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
