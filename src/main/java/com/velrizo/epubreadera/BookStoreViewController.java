/*
 * Shows one page of an online book catalog inside the bookstore tab, as one of several embedded
 * activities stacked by BookStoreViewGroup. onCreate reads the page's title and URLs from the
 * intent extras; without them it is the root page and uses the catalog URL from preferences.
 * loadCatalog empties the list and starts BookStoreCatalogLoadTask, and parseCatalog reads the
 * already open connection, updating the shared catalog, pageEntries and loadState. When the list
 * is scrolled to its end, a new load task fetches catalog.nextPageUrl. Opening an entry or running
 * a search starts a new instance of this class through the group's LocalActivityManager and pushes
 * its view as a new page.
 */
package com.velrizo.epubreadera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.AuthInfo;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.onlinecatalog.CatalogParser;
import com.velrizo.epubreadera.onlinecatalog.HeaderMessage;
import com.velrizo.epubreadera.onlinecatalog.PageInfo;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public class BookStoreViewController extends Activity implements OnScrollListener {

  ListView listView;
  BookStoreCatalogAdapter adapter;
  
  TextView titleView;
  LinearLayout titleBar, searchBar;
  ZoomButton leftButton, rightButton;
  Button cancelSearchButton;
  EditText searchEditText;
  
  /**
   * Read by parseCatalog; nothing in this class opens it, so it must be set before parseCatalog
   * runs.
   */
  HttpURLConnection connection = null;

  /**
   * One past the index of the last visible row, kept by onScroll and compared with
   * catalogItems.size() in onScrollStateChanged.
   */
  private int lastVisibleEnd;

  BookDatabase bookManager;
  String currentUrl = null;
  /**
   * True only for the page opened without a currentUrl extra.
   */
  boolean isRoot = true;
  /**
   * URLs already passed to requestResource. It is created in onCreate, so calls made before then
   * do nothing.
   */
  Vector history;
  ArrayList loadedUrls = null;
  
  boolean isLoading = false;
  /**
   * One of the Consts.CATALOG_STATUS_* values: loadCatalog sets LOADING, parseCatalog sets SUCCESS
   * or PARSE_FAILED, and markLoadFailed sets NETWORK_FAILED.
   */
  int loadState = Consts.CATALOG_STATUS_LOADING;
  /**
   * The title and URLs of this page. The intent extras fill it in onCreate, and each parsed feed
   * overwrites baseUrl, searchUrl and nextPageUrl.
   */
  PageInfo catalog = null;
  /**
   * Rows shown so far. Pages after the first are appended, so it can hold several feeds' entries.
   */
  Vector catalogItems = null;
  Vector pageEntries = null; //后台解析出的本页条目，由界面线程追加到catalogItems

  /**
   * Each listener is given this controller. onCreate attaches homeListener on the root page and
   * backListener on a child page.
   */
  OnClickListener homeListener = new BookStoreOpenListener(this);
  OnClickListener backListener = new BookStoreBackClickListener(this);
  OnClickListener searchListener = new BookStoreSearchClickListener(this);
  OnClickListener refreshListener = new BookStoreRefreshClickListener(this);
  OnClickListener cancelSearchListener = new BookStoreActionClickListener(this);

  @Override
  public boolean onSearchRequested() {
    showSearchBar();
    return true;
  }
  
  final void showSearchBar() {
    titleBar.setVisibility(View.GONE);
    searchBar.setVisibility(View.VISIBLE);
    searchEditText.setText("");
    searchEditText.requestFocus();
    // 自动弹出输入法状态
    searchEditText.postDelayed(new BookStoreShowKeyboardTask(this), 200);
  }

  public final void showTitleBar() {
    ReaderUtils.hideKeyboard(this);
    searchBar.setVisibility(View.GONE);
    titleBar.setVisibility(View.VISIBLE);
  }

  // 在当前分组中打开下一级目录
  static void openCatalogEntry(BookStoreViewController controller, CatalogEntry entry) {
    // The child page gets entry.url as its currentUrl and inherits this page's baseUrl. A tag made
    // from the current time gives each page its own key in the LocalActivityManager and in the
    // group's stack.
    Intent intent = new Intent(controller, BookStoreViewController.class)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("catalogTitle", entry.title);
    intent.putExtra("baseUrl", controller.catalog.baseUrl);
    intent.putExtra("currentUrl", entry.url);
    String tag = "BookStoreViewController" + System.currentTimeMillis();
    View view = BookStoreViewGroup.instance.getLocalActivityManager()
        .startActivity(tag, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        .getDecorView();
    ((BookStoreViewGroup) BookStoreViewGroup.instance).addPage(view, tag);
  }

  static void showMessageDialog(BookStoreViewController controller, HeaderMessage info) {
    // Both the inflater and the dialog use getParent(), the hosting group, instead of this
    // embedded activity.
    View view = LayoutInflater.from(controller.getParent())
        .inflate(R.layout.main_bookstore_dialog, null);
    ((TextView) view.findViewById(R.id.dialog_title)).setText(info.title);
    ((TextView) view.findViewById(R.id.dialog_message)).setText(info.message);
    EditText usernameText = (EditText) view.findViewById(R.id.ed_username);
    EditText passwordText = (EditText) view.findViewById(R.id.ed_password);
    Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
    Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
    // 类型1只显示提示，类型2不需要输入账号
    if (info.type == 1) {
      usernameText.setVisibility(View.GONE);
      passwordText.setVisibility(View.GONE);
      positiveButton.setVisibility(View.GONE);
      negativeButton.setText(controller.getResources().getString(R.string.Ok));
    }
    if (info.type == 2) {
      usernameText.setVisibility(View.GONE);
      passwordText.setVisibility(View.GONE);
    }
    Dialog dialog = new Dialog(controller.getParent(), R.style.dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    // The login listener gets both text fields so it can read what was typed when the positive
    // button is pressed.
    positiveButton.setOnClickListener(
        new BookStoreLoginDialogListener(controller, dialog, usernameText, passwordText));
    negativeButton.setOnClickListener(
        new CancelDialogListener(controller, dialog));
    dialog.show();
  }

  static void showLoginDialog(BookStoreViewController controller, AuthInfo authInfo) {
    // Copies the auth title, reason and type into a HeaderMessage, so authType picks the dialog
    // layout by the same type rules.
    HeaderMessage info = new HeaderMessage();
    info.title = authInfo.authTitle;
    info.message = authInfo.authReason;
    info.type = authInfo.authType;
    showMessageDialog(controller, info);
  }

  // 同一地址只请求一次
  static void requestResource(BookStoreViewController controller, String url) {
    // indexOf compares with equals, so a URL that differs only in case or encoding counts as new.
    if (controller.history != null && controller.history.indexOf(url) < 0) {
      controller.history.add(url);
      new BookStoreCoverDownloadTask(controller).execute(new String[]{url});
    }
  }

  static void searchBooks(BookStoreViewController controller) {
    // The search bar is closed before the keyword is checked, so an empty keyword still returns to
    // the title bar.
    controller.showTitleBar();
    String keyword = controller.searchEditText.getText().toString();
    if (!keyword.equals("") && keyword != null) {
      try {
        // If encoding throws, the stack trace is printed and the keyword stays as typed.
        keyword = URLEncoder.encode(keyword, "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      Intent intent = new Intent(controller, BookStoreViewController.class)
          .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // searchUrl is the search template from the last parsed feed. Without it, no search page
      // opens. For example, "q={searchTerms}" with the keyword "war peace" becomes "q=war+peace".
      String searchTemplate = controller.catalog.searchUrl;
      if (searchTemplate != null) {
        String searchUrl = searchTemplate.replace("{searchTerms}", keyword);
        intent.putExtra("catalogTitle",
            controller.getResources().getString(R.string.SearchBooks));
        intent.putExtra("baseUrl", controller.catalog.baseUrl);
        intent.putExtra("currentUrl", searchUrl);
        String tag = "BookStoreViewController" + System.currentTimeMillis();
        // The search results open as a new page pushed on the group, the same way openCatalogEntry
        // opens an entry.
        View view = BookStoreViewGroup.instance.getLocalActivityManager()
            .startActivity(tag, intent).getDecorView();
        ((BookStoreViewGroup) BookStoreViewGroup.instance).addPage(view, tag);
      }
    }
  }

  static void markLoadFailed(BookStoreViewController controller) {
    // Only the state changes here; the list is not redrawn by this method.
    controller.loadState = Consts.CATALOG_STATUS_NETWORK_FAILED;
  }
  
  public final void loadCatalog(String url) {
    // The existing Vector is cleared instead of replaced, and the adapter is notified before the
    // task starts, so old rows disappear while the new page loads.
    loadState = Consts.CATALOG_STATUS_LOADING;
    if (catalogItems != null) {
      catalogItems.clear();
    } else {
      catalogItems = new Vector();
    }
    adapter.notifyDataSetChanged();
    new BookStoreCatalogLoadTask(this).execute(url);
  }

  /**
   * connection must already be open when this is called. The page's entries are kept in
   * pageEntries, which the load task appends on the UI thread, so a following page extends the
   * list. The feed's urls overwrite the catalog's, so nextPageUrl always names the page after the
   * last one parsed.
   */
  public final void parseCatalog() {
    try {
      CatalogParser parser = new CatalogParser();
      parser.parse(new BufferedInputStream(connection.getInputStream()));
      catalog.baseUrl = parser.feed.baseUrl;
      catalog.searchUrl = parser.feed.searchUrl;
      catalog.nextPageUrl = parser.feed.nextPageUrl;
      pageEntries = parser.entries;
      loadState = Consts.CATALOG_STATUS_SUCCESS;
    } catch (Exception e) {
      e.printStackTrace();
      if (catalogItems.size() == 0) {
        loadState = Consts.CATALOG_STATUS_PARSE_FAILED;
      } else {
        loadState = Consts.CATALOG_STATUS_SUCCESS;
      }
    }
  }
  
  @Override
  public void onBackPressed() {
    ((BookStoreViewGroup) BookStoreViewGroup.instance).goBack();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The default handler is process-wide, so each activity that runs this line replaces the one
    // installed before it.
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

    setContentView(R.layout.main_bookstore);
        
    // 接收启动参数
    catalog = new PageInfo();
    Bundle extras = getIntent().getExtras();
    // The root page is started without extras, so its catalog fields stay null and the currentUrl
    // check below picks the root branch.
    if (extras != null) {
      catalog.catalogTitle = extras.getString("catalogTitle");
      catalog.baseUrl = extras.getString("baseUrl");
      catalog.currentUrl = extras.getString("currentUrl");
    }
    
    bookManager = BookDatabase.getInstance();
    
    titleBar = (LinearLayout) findViewById(R.id.titleBar);
    searchBar = (LinearLayout) findViewById(R.id.searchBar);
    searchBar.setVisibility(View.GONE);
    searchEditText = (EditText) findViewById(R.id.editTextSearch);
    // Shows a search action key on the keyboard, which BookStoreEditorActionListener receives.
    searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchEditText.setOnFocusChangeListener(
      new BookStoreFocusLossListener(this));
    searchEditText.setOnEditorActionListener(
        new BookStoreEditorActionListener(this));
    
    titleView = (TextView) findViewById(R.id.Title);
    listView = (ListView) findViewById(R.id.catalogListView);
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setOnScrollListener(this);
    // The adapter also handles row taps, so list display and item clicks share one object.
    adapter = new BookStoreCatalogAdapter(this, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(adapter);
    leftButton = (ZoomButton) findViewById(R.id.btnLeft);
    rightButton = (ZoomButton) findViewById(R.id.btnRight);
    rightButton.setVisibility(View.INVISIBLE);

    cancelSearchButton = (Button) findViewById(R.id.btnCancelSearch);
    cancelSearchButton.setOnClickListener(cancelSearchListener);

    rightButton.setOnClickListener(searchListener);
    if (catalog.currentUrl == null) {
      leftButton.setOnClickListener(homeListener);
      titleView.setText(R.string.BookStore);
      // The root page uses the bookstore URL saved in preferences, falling back to the default
      // when none is stored.
      currentUrl = ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", 
          "https://bookstore.example/opds");
      isRoot = true;
    } else {
      isRoot = false;
      leftButton.setOnClickListener(backListener);
      leftButton.setImageResource(R.drawable.ic_title_return);
      titleView.setText(catalog.catalogTitle);
      currentUrl = catalog.currentUrl;
    }
    
    // Created before the first load so that requestResource can record URLs from the first page
    // on.
    history = new Vector();
    loadCatalog(currentUrl);
  }

  @Override 
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // For example, with row 10 first and 8 rows visible the value is 18, which equals
    // catalogItems.size() when 18 rows are loaded.
    lastVisibleEnd = firstVisibleItem+visibleItemCount;
  }
  
  @Override 
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The next page loads only when all of these hold: scrolling has stopped, the last row is on
    // screen, no load is running, and the last parsed feed named a nextPageUrl.
    if (!isLoading && lastVisibleEnd == catalogItems.size()
      && scrollState == OnScrollListener.SCROLL_STATE_IDLE
      && catalog.nextPageUrl != null
      && !catalog.nextPageUrl.equals("") 
      && catalog.nextPageUrl != null
      && !catalog.nextPageUrl.equals("")) {
      // Unlike loadCatalog, this call does not clear catalogItems, so the next page's entries are
      // appended to the rows already shown.
      new BookStoreCatalogLoadTask(this).execute(catalog.nextPageUrl);
    }
  }
  
}
