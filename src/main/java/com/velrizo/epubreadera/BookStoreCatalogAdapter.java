/*
 * Feeds the book store list from the controller's shared catalogItems list and loadState, and
 * handles taps on its rows. While the catalog is loading, has failed or is empty, the list shows
 * one status row instead of entries. Rows whose cover file is not cached show a placeholder and
 * ask the controller to fetch the cover. When that fetch ends, BookStoreCoverDownloadTask calls
 * notifyDataSetChanged, which runs getView again and finds the cached file. A tap opens a
 * sub-catalog in place, an embedded book info page or an embedded web page, chosen by the entry
 * type.
 */
package com.velrizo.epubreadera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.BookInfoActivity;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.onlinecatalog.WebViewActivity;

public final class BookStoreCatalogAdapter extends BaseAdapter implements
		OnItemClickListener {
	public BookStoreCatalogAdapter(BookStoreViewController bookStoreViewController, Context context) {
		this.controller = bookStoreViewController;
		this.inflater = LayoutInflater.from(context);
	}	

	/**
	 * Never returns 0: a null or empty list still yields one row, so the status row built by
	 * getView (loading, error or empty catalog) has a place to show. For example, 3 entries give 3
	 * rows and 0 entries give 1.
	 */
	public final int getCount() {
		return controller.catalogItems == null || controller.catalogItems.size() == 0 ? 1 : controller.catalogItems.size();
	}

	public final Object getItem(int i) {
		return controller.catalogItems == null ? null : controller.catalogItems.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	/**
	 * Reuses a recycled row when one is given; the holder stored in the view's tag saves repeated
	 * findViewById calls. The branch is chosen only by controller.loadState, so a state outside
	 * the four handled cases returns the row with just its image cleared.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		BookStoreItemViewHolder item;
		if(view == null) 
		{
			item = new BookStoreItemViewHolder(controller);
			view = inflater.inflate(R.layout.main_bookstore_list_item, null);
			item.imageView = (ImageView)view
					.findViewById(R.id.imageView);
			item.titleView = (TextView)view.findViewById(R.id.textLabel);
			item.detailView = (TextView)view.findViewById(R.id.detailTextLabel);
			item.accessoryView = (ImageView)view.findViewById(R.id.accessoryView);
			item.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			// The spinner starts hidden; only the loading branch makes it visible.
			item.progressBar.setVisibility(View.INVISIBLE);

			view.setTag(item);
		} 
		else 
		{
			item = (BookStoreItemViewHolder)view.getTag();
		}
		
		// Clears any cover left over from an entry this recycled view showed before.
		item.imageView.setImageBitmap(null);
		switch(controller.loadState) 
		{
		case Consts.CATALOG_STATUS_LOADING: // loading
			item.progressBar.setVisibility(View.VISIBLE);
			item.accessoryView.setVisibility(View.INVISIBLE);
			// A width of 0 collapses the accessory slot while loading, and a height of 0 below
			// hides the detail line without removing the view.
			item.accessoryView
					.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
							0, ViewGroup.LayoutParams.WRAP_CONTENT));			
			item.titleView.setText(controller.getResources().getString(
					R.string.Loading));

			item.detailView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
			break;
		case Consts.CATALOG_STATUS_SUCCESS: // loaded
			// A successful load with no entries still fills the single row that getCount reserves,
			// showing an alert icon with the empty-catalog text.
			if(controller.catalogItems == null || controller.catalogItems.size() == 0) {
				item.progressBar.setVisibility(View.INVISIBLE);
				item.accessoryView.setVisibility(View.INVISIBLE);
				item.imageView.setImageResource(R.drawable.ic_alert);	
				// Restores wrap-content size because this recycled view may have been collapsed by
				// the loading branch.
				item.accessoryView
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));				
				item.titleView.setText(controller.getResources().getString(
						R.string.NullCatalog));
				item.detailView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0));
				break;
			} 
			else 
			{
				// Indexing by i is in range here because getCount equals the list size whenever
				// the list is not empty.
				CatalogEntry entry = (CatalogEntry)controller.catalogItems.get(i);
				item.progressBar.setVisibility(View.INVISIBLE);
				item.accessoryView.setVisibility(View.VISIBLE);
				// The chevron is the default; it is swapped for a check mark when the book id
				// taken from the entry's link URL is already known to the book manager.
				item.accessoryView.setImageResource(R.drawable.chevron);
				
				if (entry.linkUrl != null && entry.linkUrl != "") {
					String bookId = ReaderUtils.extractIdParam(entry.linkUrl);
					if(controller.bookManager.bookExists(bookId)) {
						item.accessoryView.setImageResource(R.drawable.check_selected);
					}
				}

				item.accessoryView
						.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				item.titleView.setText(entry.title);
				// Uses the subtitle as the second line and falls back to the summary; when both
				// are null or empty the detail line is collapsed to height 0.
				String detail = entry.subtitle;
				if(detail == null || detail.equals("")) {
					detail = entry.summary;
				}
				
				if(detail == null || detail.equals("")) {
					item.detailView
							.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 0));
				} 
				else 
				{
					// Height is restored because a recycled view may have been collapsed for an
					// entry that had no detail text.
					item.detailView
							.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					item.detailView.setText(detail);
				}
								
				// Covers are cached on disk under a path derived from their URL. A null URL maps
				// to an empty path, and the null test below stops fileExists from being called
				// with it.
				String coverPath = entry.coverUrl == null ? "" : ReaderUtils.getCachePath(entry.coverUrl);
				if(entry.coverUrl != null && !entry.coverUrl.equals("") && ReaderUtils.fileExists(coverPath)) 
				{					
					Bitmap cover = BitmapFactory.decodeFile(coverPath);
					item.imageView.setImageBitmap(cover);
				} 
				else 
				{
					// Until the cover file exists, the placeholder is shown and the controller is
					// asked to download the cover; the row is bound again after the download task
					// calls notifyDataSetChanged.
					item.imageView.setImageResource(R.drawable.placeholder);
					if (entry.coverUrl != null)
						BookStoreViewController.requestResource(controller, entry.coverUrl);
				}
			}
			break;
		// The detail line shows the error message kept on the controller's catalog object.
		case Consts.CATALOG_STATUS_NETWORK_FAILED: // connection failed
			item.progressBar.setVisibility(View.INVISIBLE);
			item.accessoryView.setVisibility(View.INVISIBLE);
			item.imageView.setImageResource(R.drawable.ic_alert);
			item.titleView.setText(controller.getResources().getString(
					R.string.ConnectError));
			item.detailView.setText(controller.catalog.errorMessage);
			break;
		// A parse failure has no extra text, so the detail line is collapsed.
		case Consts.CATALOG_STATUS_PARSE_FAILED: // parse error
			item.progressBar.setVisibility(View.INVISIBLE);
			item.accessoryView.setVisibility(View.INVISIBLE);
			item.imageView.setImageResource(R.drawable.ic_alert);
			item.titleView.setText(controller.getResources().getString(
					R.string.CatalogParseError));
			item.detailView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
			break;
		}
		return view;
	}

	/**
	 * Shows the title bar on every tap, then returns early when the list is null or empty, so the
	 * single status row is never read as an entry.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		controller.showTitleBar();
		if(controller.catalogItems == null || controller.catalogItems.size() == 0)
			return;
		
		CatalogEntry entry = (CatalogEntry)controller.catalogItems.get(i);
		// Catalog entries load in place through the controller. Books and web links start child
		// activities whose windows are added as pages to the shared BookStoreViewGroup.
		switch(entry.type)
		{
		case Consts.CATALOG_TYPE_CATALOG:
			BookStoreViewController.openCatalogEntry(controller, entry);
			break;
		case Consts.CATALOG_TYPE_BOOK:
			// The whole entry is passed as a Serializable extra under a fixed key.
			Intent bookInfoIntent = (new Intent(controller,	BookInfoActivity.class)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 禁止Activity重复被创建
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.velrizo.epubreadera.onlinecatalog.CatalogItem",	entry);
			bookInfoIntent.putExtras(bundle);
			// Appending the current time in milliseconds gives each started page its own
			// LocalActivityManager id, so opening the same entry twice starts it under a new id
			// each time.
			String bookInfoTag = "BookInfoActivity" + System.currentTimeMillis();
			Window bookInfoWindow = BookStoreViewGroup.instance
					.getLocalActivityManager().startActivity(bookInfoTag, bookInfoIntent);
			View bookInfoView = bookInfoWindow.getDecorView();
			((BookStoreViewGroup) BookStoreViewGroup.instance).addPage(bookInfoView, bookInfoTag);
			break;
		case Consts.CATALOG_TYPE_WEB:
			// The read URL gets the auth key appended before it is passed on, together with the
			// entry title and the catalog base URL.
			String urlWithAuth = ReaderUtils.appendAuthKey(entry.readUrl);
			Intent webPageIntent = (new Intent(controller,	WebViewActivity.class)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 禁止Activity重复被创建
			webPageIntent.putExtra("catalogTitle", entry.title);
			webPageIntent.putExtra("baseUrl", controller.catalog.baseUrl);	
			webPageIntent.putExtra("currentUrl", urlWithAuth);
			String webPageTag = "WebViewActivity" + System.currentTimeMillis();
			Window webPageWindow = BookStoreViewGroup.instance
					.getLocalActivityManager().startActivity(webPageTag, webPageIntent);
			View webPageView = webPageWindow.getDecorView();
			((BookStoreViewGroup) BookStoreViewGroup.instance).addPage(webPageView, webPageTag);
			break;
		}
	}

	private LayoutInflater inflater;
	/**
	 * Source of the catalog list, load state, resources, book manager and catalog that every row
	 * and tap reads.
	 */
	final BookStoreViewController controller;
}
