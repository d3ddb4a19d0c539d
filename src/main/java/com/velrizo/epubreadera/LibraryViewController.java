/*
 * Runs the local library tab. onCreate builds the list or grid shelf from the saved style, wires
 * each toolbar button to a listener object that calls the static helpers here, then reloads the
 * shelf and may reopen the last book read. The selection actions (change subject, delete, toggle
 * private) all read shelf.getSelectedBooks() and show a hint dialog when nothing is selected.
 * Dialogs and the shelf report back through the callback methods at the end, with an id that
 * selects the action.
 */
package com.velrizo.epubreadera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ConfirmDialog;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.HintCallback;
import com.velrizo.epubreadera.classes.HintDialog;
import com.velrizo.epubreadera.classes.ConfirmCallback;
import com.velrizo.epubreadera.classes.LibraryShelf;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.ChangeSubjectActivity;
import com.velrizo.epubreadera.locallibrary.LibraryListener;
import com.velrizo.epubreadera.locallibrary.LibraryShelfListener;
import com.velrizo.epubreadera.locallibrary.LibraryShelfView;
import com.velrizo.epubreadera.locallibrary.LocalLibraryView;
import com.velrizo.epubreadera.reader.ReaderActivity;
import com.velrizo.epubreadera.widgets.SegmentedRadioGroup;

import java.util.ArrayList;

/**
 * The local library screen. shelf is either the list view or the grid view. The title, search and
 * edit bars are shown one at a time, and each switch tells the shelf the new mode through
 * setMode.
 */
public class LibraryViewController extends Activity 
  implements OnCheckedChangeListener, ConfirmCallback, HintCallback, 
        LibraryListener, LibraryShelfListener {

  /**
   * Assigned in onCreate before the storage check, so getInstance returns null until a library
   * screen has been created.
   */
  private static LibraryViewController instance;
  /**
   * After applyShelfStyle, at most one of listView and gridView is non-null; the other is dropped.
   */
  private LocalLibraryView listView = null;;
  private LibraryShelfView gridView = null;
  /**
   * Whichever view is on screen; every mode switch and selection action goes through it.
   */
  public LibraryShelf shelf;
  private LinearLayout containerView;

  private ZoomButton searchButton, editButton;
  private ZoomButton subjectButton, deleteButton, privateButton;
  private Button cancelEditButton, cancelSearchButton;
  LinearLayout titleBar, searchBar, editBar;
  EditText searchEditText;
  
  /**
   * These are the mode values passed to shelf.setMode.
   */
  private final int modeNormal = Consts.LIBRARY_STATUS_NORM;
  private final int modeEdit = Consts.LIBRARY_STATUS_EDIT;
  private final int modeSearch = Consts.LIBRARY_STATUS_SEARCH;
  private final int modeDefault = modeNormal;
  
  public static LibraryViewController getInstance() {
    return instance;
  }

  /**
   * The field is focused before showSoftInput is called so the keyboard attaches to the search
   * field.
   */
  static void showSearchBar(LibraryViewController controller) {
    controller.titleBar.setVisibility(View.GONE);
    controller.editBar.setVisibility(View.GONE);
    controller.searchBar.setVisibility(View.VISIBLE);
    controller.searchEditText.requestFocus();
    controller.searchEditText.setFocusableInTouchMode(true);
    ((InputMethodManager) controller.getSystemService(Context.INPUT_METHOD_SERVICE))
        .showSoftInput(controller.searchEditText, 0);
    controller.shelf.setMode(controller.modeSearch);
  }
  
  /**
   * The book id travels as the "bookId" extra to ReaderActivity.
   */
  private void openReader(String bookId) {
    Intent intent = new Intent();
    intent.putExtra("bookId", bookId);
    intent.setClass(this, ReaderActivity.class);
    startActivity(intent);
  }

  /**
   * The typed keyword is left in the field; only the bars, keyboard and shelf mode are reset.
   */
  static void hideSearchBar(LibraryViewController controller) {
    ReaderUtils.hideKeyboard(controller);
    controller.titleBar.setVisibility(View.VISIBLE);
    controller.editBar.setVisibility(View.GONE);
    controller.searchBar.setVisibility(View.GONE);
    controller.shelf.setMode(controller.modeNormal);
  }
  
  final void showEditBar() {
    titleBar.setVisibility(View.GONE);
    editBar.setVisibility(View.VISIBLE);
    searchBar.setVisibility(View.GONE);
    shelf.setMode(modeEdit);
  }
  
  /**
   * Attaches the chosen shelf view to containerView, reloads it and checks the matching segment
   * button.
   */
  private void applyShelfStyle(int librayType) {
    SegmentedRadioGroup libraryTypeGroup 
      = (SegmentedRadioGroup)findViewById(R.id.segmentLibraryType);
    libraryTypeGroup.setOnCheckedChangeListener(this);
    if (librayType == Consts.LIBRARY_TYPE_LIST) {
      // Removing all views first keeps only one shelf in the container.
      containerView.removeAllViews();
      gridView = null;
      // An existing list view is reused, while the grid reference is cleared, so switching back to
      // the grid builds a new one.
      if (listView == null)
        listView = new LocalLibraryView(this);
      listView.listener = this;
      shelf = listView;
      containerView.addView(listView);
      shelf.reload();
      libraryTypeGroup.check(R.id.btnList);
    } else if (librayType == Consts.LIBRARY_TYPE_SHELF) {
      containerView.removeAllViews();
      listView = null;
      if (gridView == null)
        gridView = new LibraryShelfView(this);
      gridView.listener = this;
      shelf = gridView;
      containerView.addView(gridView);
      shelf.reload();
      libraryTypeGroup.check(R.id.btnGrid);
      // The layout params are read only after addView, which is when the grid receives
      // LinearLayout params from its parent.
      LinearLayout.LayoutParams params 
        = (LinearLayout.LayoutParams)gridView.getLayoutParams();
      params.width = LinearLayout.LayoutParams.FILL_PARENT;
      params.height = LinearLayout.LayoutParams.FILL_PARENT;
      gridView.setLayoutParams(params);
    }
  }

  static void changeSubject(LibraryViewController controller) {
    // The selected list is passed whole as an extra, and request code 0 brings the result back to
    // onActivityResult.
    ArrayList list = controller.shelf.getSelectedBooks();
    if (list != null && list.size() != 0) {
      Intent intent = new Intent();
      intent.putExtra("selectedList", list);
      intent.setClass(controller, ChangeSubjectActivity.class);
      controller.startActivityForResult(intent, 0);
    } else {
      new HintDialog(controller, controller,
          controller.getResources().getString(R.string.Hint),
          controller.getResources().getString(R.string.NoSelectedBook), 0).show();
    }
  }
  
  /**
   * Used after actions finish and by the shelf's refresh callback, so each returns to the title
   * bar.
   */
  final void resetToNormal() {
    titleBar.setVisibility(View.VISIBLE);
    editBar.setVisibility(View.GONE);
    searchBar.setVisibility(View.GONE);
    ReaderUtils.hideKeyboard(this);
    shelf.setMode(modeNormal);
  }

  static void confirmDelete(LibraryViewController controller) {
    ArrayList list = controller.shelf.getSelectedBooks();
    if (list != null && list.size() != 0) {
      // Id 2 makes onConfirm delete the selected books only after the user confirms.
      new ConfirmDialog(controller, controller,
          controller.getResources().getString(R.string.Confirm),
          controller.getResources().getString(R.string.ConfirmDeleteSeletedBook), 2).show();
    } else {
      new HintDialog(controller, controller,
          controller.getResources().getString(R.string.Hint),
          controller.getResources().getString(R.string.NoSelectedBook), 0).show();
    }
  }

  static void togglePrivate(LibraryViewController controller) {
    ArrayList list = controller.shelf.getSelectedBooks();
    int filter = controller.shelf.getFilter();
    if (list != null && list.size() != 0) {
      // 当前显示私密书籍时取消私密，否则设为私密
      int privateFlag = filter != 4 ? 1 : 0;
      BookDatabase.getInstance().updateBookPrivate(list, privateFlag);
      controller.shelf.reload();
      controller.resetToNormal();
    } else {
      new HintDialog(controller, controller,
          controller.getResources().getString(R.string.Hint),
          controller.getResources().getString(R.string.NoSelectedBook), 0).show();
    }
  }

  /**
   * An empty keyword leaves the shelf unchanged, but the keyboard is hidden in either case.
   */
  static void searchBooks(LibraryViewController controller) {
    ReaderUtils.hideKeyboard(controller);
    String keyword = controller.searchEditText.getText().toString();
    if (!keyword.equals("")) {
      controller.shelf.search(keyword);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // Request 0 is the change-subject screen. Result code 1 reloads the shelf and returns to normal
    // mode; any other code leaves edit mode on.
    case 0:
      if (resultCode == 1) {
        shelf.reload();
        resetToNormal();
      }
      break;
    }
  }
  
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // btnList saves 1 and btnGrid saves 2; any other id also falls back to 2. The value is stored
    // before the shelf is rebuilt.
    int style = 2;
    if (checkedId == R.id.btnGrid) {
      style = 2;
    } else if (checkedId == R.id.btnList) {
      style = 1;
    }
    ReaderUtils.setPrefInt("epubReaderLibraryStyle", style);
    applyShelfStyle(style);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    setContentView(R.layout.main_library);
    containerView = (LinearLayout)findViewById(R.id.containerView);
    // 设置shelf.type
    ((TextView)findViewById(R.id.Title)).setText(R.string.Library);
    // The shelf is built before the bars are looked up; the bars' handlers later call
    // shelf.setMode, which needs it to exist.
    int type = ReaderUtils.readIntPref("epubReaderLibraryStyle", Consts.DEFAULT_LIBRARY_TYPE);
    applyShelfStyle(type);
    // 顶部按钮
    titleBar = (LinearLayout) findViewById(R.id.titleBar);
    searchButton = (ZoomButton) findViewById(R.id.btnSearch);
    searchButton.setOnClickListener(new LibrarySearchClickListener(this));
    editButton = (ZoomButton) findViewById(R.id.btnEdit);
    editButton.setOnClickListener(new LibraryEditModeClickListener(this));
    // 搜索栏
    searchBar = (LinearLayout) findViewById(R.id.searchBar);
    searchBar.setVisibility(View.GONE);
    cancelSearchButton = (Button) findViewById(R.id.btnCancelSearch);
    cancelSearchButton.setOnClickListener(new LibraryCancelSearchClickListener(this));
    // 编辑工具栏
    editBar = (LinearLayout) findViewById(R.id.editBar);
    editBar.setVisibility(View.GONE);
    subjectButton = (ZoomButton) findViewById(R.id.btnSubject);
    subjectButton.setOnClickListener(new LibrarySubjectClickListener(this));
    deleteButton = (ZoomButton) findViewById(R.id.btnDelete);
    deleteButton.setOnClickListener(new LibraryConfirmDeleteClickListener(this));
    privateButton = (ZoomButton) findViewById(R.id.btnPrivate);
    privateButton.setOnClickListener(new LibraryPrivateClickListener(this));
    cancelEditButton = (Button) findViewById(R.id.btnCancelEdit);
    cancelEditButton.setOnClickListener(new LibraryCancelClickListener(this));
    searchEditText = (EditText)findViewById(R.id.searchEditText);
    searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEditText.setOnEditorActionListener(
        new LibrarySearchEditorActionListener(this));
    searchEditText.setOnFocusChangeListener(
        new LibraryFocusLossListener(this));
    instance = this;
    // 没有SD卡则直接返回
    if (!ReaderUtils.isExternalStorageMounted()) {
      new HintDialog(this, this, getResources().getString(R.string.Hint), 
          getResources().getString(R.string.SdCardNotExists), 1).show();
      return;
    }
    shelf.reload();
    // The last book opens by itself only when that preference is on and a book id has been saved.
    boolean openTheLastAutomatically = ReaderUtils.getPrefBool(
        "epubReaderCommonAutoOpenLastReading", false);
    String bookId = ReaderUtils.getPrefString(Consts.KEY_LASTREADINGBOOKID, "");
    if (openTheLastAutomatically && !bookId.equals("")) {
      openReader(bookId);
    }
  }

  /**
   * Id 1 finishes the screen. Id 2 is the delete confirmation from confirmDelete and runs
   * shelf.deleteSelectedBooks().
   */
  @Override
  public final void onConfirm(int id) {
    switch (id) {
    case 1:
      finish();
      break;
    case 2:
      shelf.deleteSelectedBooks();
      break;
    }
  }

  @Override
  public final void onCancel(int id) {
  }

  @Override
  public final void openBook(String bookId) {
    openReader(bookId);
  }

  /**
   * Called by the shelf, which got this screen as its listener in applyShelfStyle.
   */
  @Override
  public final void refresh() {
    resetToNormal();
  }

  /**
   * Starting a selection in the shelf switches the toolbar to the edit bar.
   */
  @Override
  public final void onSelectionStarted() {
    showEditBar();
  }

  @Override
  public final void onFilterChanged(int filter) {
    // While private books are shown, the private button shows the unlock icon; with any other
    // filter it shows the lock icon.
    if (filter == Consts.SORT_INDEX_PRIVATE) {
      privateButton.setImageResource(R.drawable.ic_title_unlock);
    } else {
      privateButton.setImageResource(R.drawable.ic_title_lock);
    }
  }
  
}
