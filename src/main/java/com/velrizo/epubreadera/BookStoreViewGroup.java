/*
 * Hosts the bookstore tab as a stack of embedded BookStoreViewController activities, each
 * identified by a string tag. onCreate starts the root page under a fixed tag, addPage pushes a
 * tag and shows its view, and goBack destroys the top page and restarts the one below, or asks to
 * exit at the root. Back presses go to the current embedded activity, which calls goBack. The
 * static instance is how the pages reach this group.
 */
package com.velrizo.epubreadera;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.velrizo.epubreadera.classes.ConfirmCallback;
import com.velrizo.epubreadera.classes.ConfirmDialog;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.util.ArrayList;

public class BookStoreViewGroup extends ActivityGroup implements ConfirmCallback {

  /**
   * Set in onCreate; the pages reach the group only through this field and cast it to
   * BookStoreViewGroup.
   */
  public static ActivityGroup instance;
  /**
   * Blocks a second goBack while one is swapping views; both branches reset it.
   */
  private boolean switching = false;
  /**
   * The id given to the exit ConfirmDialog and matched in onConfirm.
   */
  private final int exitCode = 2;

  /**
   * Tags in push order; index 0 is always the root page.
   */
  private ArrayList viewStack;

  public final void addPage(View view, String tag) {
    viewStack.add(tag);
    setContentView(view);
  }
  
  public final void goBack() {
    if (switching) {
      return;
    }
    switching = true;
    int size = viewStack.size();
    // For example, a stack of root, A and B destroys B and brings A back; a stack holding only the
    // root asks to exit instead.
    if (size > 1) {
      LocalActivityManager mActivityManager = getLocalActivityManager();
      --size;
      mActivityManager.destroyActivity((String) viewStack.get(size), true);
      viewStack.remove(size);
      size = viewStack.size() - 1;
      LocalActivityManager localActivityManager = getLocalActivityManager();
      String key = (String) viewStack.get(size);
      // A's own tag and saved intent are reused, with SINGLE_TOP added, so the page below is shown
      // again rather than started under a new key.
      Window window = localActivityManager.startActivity(key, localActivityManager
          .getActivity(key).getIntent().addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
      View view = window.getDecorView();
      setContentView(view);
      TabHost tabHost = ((TabActivity) getParent()).getTabHost();
      // 来回切换标签页以刷新显示
      tabHost.setCurrentTab(Consts.TAB_INDEX_LIBRARY);
      tabHost.setCurrentTab(Consts.TAB_INDEX_BOOKSTORE);
      switching = false;
      return;
    } else {
      switching = false;
      // Unless the preference turns the prompt off, the user must confirm before the group
      // finishes.
      if (ReaderUtils.getPrefBool("epubReaderCommonConfirmExit", true)) {
        new ConfirmDialog(this, this, 
            getResources().getString(R.string.Confirm), 
            getResources().getString(R.string.msgConfirmExitApp), 
             exitCode).show();
      } else {
        finish();
      }
    }
  }
  
  @Override
  public void onBackPressed() {
    // The current page decides what back means; BookStoreViewController passes it to goBack.
    instance.getLocalActivityManager().getCurrentActivity().onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    viewStack = new ArrayList();
    instance = this;
    Intent intent = new Intent(this, BookStoreViewController.class)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    Window window = instance.getLocalActivityManager()
        .startActivity("BookStoreViewControllerRoot", intent);
    View view = window.getDecorView();
    viewStack.add("BookStoreViewControllerRoot");
    instance.setContentView(view);
  }

  @Override
  public void onCancel(int id) {
  }

  @Override
  public void onConfirm(int id) {
    switch (id) {
    case exitCode:
      finish();
      break;
    default:
      break;
    }
  }

}
