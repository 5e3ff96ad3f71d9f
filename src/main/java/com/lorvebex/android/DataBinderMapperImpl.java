/*
 * Maps inflated views to generated data-binding classes for two layouts. A static table turns each
 * layout resource id into a small local code, and getDataBinder looks the code up, checks the root
 * view's tag against the expected tag string and builds the matching binding. getLayoutId runs the
 * reverse lookup from tag to layout id. collectDependencies adds the library's base-adapters
 * mapper so that its layouts are resolved as well.
 */
package com.lorvebex.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.CameraKitActivityBindingImpl;
import app.databinding.DialogPhotosWarningBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCAMERAKITKOTLIN = 1;

  private static final int LAYOUT_DIALOGPHOTOSWARNING = 2;

  /**
   * Keys are layout resource ids and values are the local codes 1 and 2; a missing key reads as 0,
   * which both getDataBinder overloads treat as an unknown layout.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.activity_camera_kit_kotlin, LAYOUT_ACTIVITYCAMERAKITKOTLIN);
    layoutIds.put(R.layout.dialog_photos_warning, LAYOUT_DIALOGPHOTOSWARNING);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout outside the table gives 0 and falls through to return null rather than throwing.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCAMERAKITKOTLIN: {
          // A known layout whose root view carries any other tag is rejected with
          // IllegalArgumentException instead of returning null.
          if ("layout/activity_camera_kit_kotlin_0".equals(tag)) {
            return new CameraKitActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera_kit_kotlin is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPHOTOSWARNING: {
          if ("layout/dialog_photos_warning_0".equals(tag)) {
            return new DialogPhotosWarningBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_photos_warning is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/activity_camera_kit_kotlin_0".equals(tag)) {
      return R.layout.activity_camera_kit_kotlin;
    }
    if ("layout/dialog_photos_warning_0".equals(tag)) {
      return R.layout.dialog_photos_warning;
    }
    // Unrecognized tags give 0, and so does a null tag, because equals is called on the literal.
    return 0;
  }

  /**
   * The layouts declare no variables.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Neither registered layout has a case in the switch below, so this overload returns null for
    // them too, after still requiring a tag on the first view.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
}
