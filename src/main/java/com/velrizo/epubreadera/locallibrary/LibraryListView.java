/*
 * Shows the local library as a sectioned list of books under a segmented control with five sort
 * modes, and loads the sections from the DbUtils singleton. The inner adapter flattens the
 * sections into ListView positions: each section is a header row followed by its books. Depending
 * on libraryStatus, the adapter reads either the full section list or a one-section search result.
 * A controller drives the view through the LibraryViewControllerDelegate methods to reload,
 * search, switch state and delete selected books, and user actions go back out through
 * LibraryListViewDelegate. The subject and author modes filter by a value saved in settings and
 * picked from a popover, and the fifth mode is gated by a password dialog.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.epubreadera.LibraryViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.DbUtils;
import com.velrizo.epubreadera.classes.DialogInput;
import com.velrizo.epubreadera.classes.IndexPath;
import com.velrizo.epubreadera.classes.MiscUtils;
import com.velrizo.epubreadera.reader.Book;
import com.velrizo.epubreadera.reader.BookSection;
import com.velrizo.epubreadera.reader.Bookmark;
import com.velrizo.epubreadera.widgets.PopoverListView;
import com.velrizo.epubreadera.widgets.ProgressView;
import com.velrizo.epubreadera.widgets.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class LibraryListView extends LinearLayout implements PopoverListView.PopoverListViewDelegate, DialogInput.InputDialogDelegate, 
	RadioGroup.OnCheckedChangeListener, LibraryViewController.LibraryViewControllerDelegate {
	private Context context;
	/**
	 * Receives edit-bar, open-book and sort-change events. It must be set before any user
	 * interaction, because it is dereferenced without a null check.
	 */
	public LibraryListViewDelegate delegate;
	private RelativeLayout viewsContainer;
	private SegmentedRadioGroup bookSortController;
	private PopoverListView popoverListView = null;
	private DbUtils db = DbUtils.Instance();
	/**
	 * Holds exactly one section when filled by didSearch or by status 2, and the adapter reads it
	 * instead of bookSectionList while libraryStatus is 2.
	 */
	private Vector<BookSection> searchedBookList;
	private LibraryListAdapter listAdapter;
	private ListView listView;
	private View segView;
	private RadioButton btnSegSubject;
	private RadioButton btnSegAuthor;
	/**
	 * Book ids ticked in selection mode. It stays null until status 1 or a long click creates it,
	 * and actionDeleteBooks and getView in status 1 both iterate it.
	 */
	private ArrayList<String> selectedList;
	/**
	 * 0 shows reading progress, 1 shows check marks for selection, and 2 makes the adapter read
	 * searchedBookList.
	 */
	int libraryStatus = 0;
	private Vector<BookSection> bookSectionList;
	private ArrayList<String> subjectList = new ArrayList<String>();
	private ArrayList<String> authorList = new ArrayList<String>();

	private final int VIEW_TYPE_HEADER = 0;
	private final int VIEW_TYPE_CELL = 1;
	/**
	 * Mode index from 0 to 4, in the order of button_one to button_five, passed straight to
	 * DbUtils.getBookSectionList.
	 */
	public int sortType = 0;
	/**
	 * Mode to restore when the password dialog is cancelled or fails. checkRadioButton maps any
	 * value outside 0 to 4, including this initial resource id, to the first button.
	 */
	private int lastSortType = R.id.button_one;
	/**
	 * Dialog tags and popover tags arrive through different callbacks, so the shared value 0 does
	 * not collide.
	 */
	private final int TAG_DIALOG_INPUT_PASS = 0;
	private final int TAG_POP_SUBJECT = 0;
	private final int TAG_POP_AUTHOR = 1;

	public LibraryListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated without a parent so that its segContainer can be added below as a ListView
    	// header view, which makes the control scroll with the list.
    	segView = inflater.inflate(R.layout.main_library_segmented_controller, null);

    	LinearLayout segContainer = (LinearLayout) segView.findViewById(R.id.segContainer);
    	bookSortController = (SegmentedRadioGroup) segView.findViewById(R.id.segment_text);
    	bookSortController.setOnCheckedChangeListener(this);

        RadioButton btnSegOne = (RadioButton) segView.findViewById(R.id.button_one);
        btnSegOne.setText(getResources().getString(R.string.ByDefault));

        RadioButton btnSegTwo = (RadioButton) segView.findViewById(R.id.button_two);
        btnSegTwo.setText(getResources().getString(R.string.ByRecent));

        btnSegSubject = (RadioButton) segView.findViewById(R.id.button_three);
        btnSegSubject.setText(getResources().getString(R.string.BySubject));
    	// The click listener fires even when the button is already checked, so re-tapping Subject
    	// reopens the picker while onCheckedChanged ignores the unchanged mode.
    	btnSegSubject.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showSubjectListPopoverView();
			}
		});

        btnSegAuthor = (RadioButton) segView.findViewById(R.id.button_four);
        btnSegAuthor.setText(getResources().getString(R.string.ByAuthor));
    	btnSegAuthor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showAuthorListPopoverView();
			}
		});
        
        RadioButton btnSegFive = (RadioButton) segView.findViewById(R.id.button_five);
        btnSegFive.setText(getResources().getString(R.string.ByPrivate));
        
        View view = inflater.inflate(R.layout.main_library_list, this, true);
    	viewsContainer = (RelativeLayout) view.findViewById(R.id.viewsContainer);
    	listView = (ListView) view.findViewById(R.id.listView);
        // The header view takes ListView position 0, which the click handlers offset by one before
        // mapping to a section and row.
        listView.addHeaderView(segContainer);
        listAdapter = new LibraryListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
        listView.setOnItemLongClickListener(listAdapter);
	}

	/**
	 * View holder kept in a header row's tag so that recycled views skip findViewById.
	 */
	public final class Header {
		public TextView sectionHeader;
	}

	/**
	 * View holder for a book row, stored as the row view's tag.
	 */
	public final class Cell {
	    public ImageView imageView;
	    public TextView textLabel;
	    public TextView detailTextLabel;
	    public ProgressView progressView;
	    public ImageView accessoryView;
	}

	/**
	 * Rebuilds bookSectionList for the current sortType and redraws. Modes 2 and 3 pass the
	 * subject or author last saved in settings as the filter, and the other modes pass an empty
	 * string.
	 */
	public void loadBookList() {
		if (bookSectionList != null) {
			// Clears the old vector in place before it is replaced. An unknown sortType takes the
			// default branch and leaves an empty but non-null list.
			bookSectionList.clear();
		}

		if (db == null) {
			db = DbUtils.Instance();
		}

		switch (sortType) {
			case 0:
			case 1:
			case 4:
				bookSectionList = db.getBookSectionList(sortType, "");
				break;
			case 2: {
					String curSubject = MiscUtils.getStringSetting("epubReaderLastSubject", "");
					bookSectionList = db.getBookSectionList(sortType, curSubject);
				}
				break;
			case 3: {
					String curAuthor = MiscUtils.getStringSetting("epubReaderLastAuthor", "");
					bookSectionList = db.getBookSectionList(sortType, curAuthor);
				}
				break;
			default:
				break;
		}

		listAdapter.notifyDataSetChanged();
	}

	public void refreshBookList() {
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the database records and starts a FileDeleter for each selected id, then reloads the
	 * list and asks the delegate to hide the edit bar. Requires selectedList to exist, which
	 * status 1 or a long click ensures.
	 */
	private void actionDeleteBooks() {
		Iterator<String> iter = selectedList.iterator();
		while (iter.hasNext()) {
			String bid = iter.next();
			db.deleteBookRecords(bid);
			FileDeleter deleter = new FileDeleter();
			deleter.execute(bid);
		}

		loadBookList();
		delegate.didHideEditBar();
	}

	/**
	 * Maps the checked button to a mode index. Modes 0 to 3 apply at once, while mode 4 only opens
	 * the password dialog and leaves sortType unchanged until onClickPositiveButton accepts the
	 * input.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == bookSortController) {
			int type = 0;
			if (checkedId == R.id.button_one) {
				type = 0;
			} else if (checkedId == R.id.button_two) {
				type = 1;
			} else if (checkedId == R.id.button_three) {
				type = 2;
			} else if (checkedId == R.id.button_four) {
				type = 3;
			} else if (checkedId == R.id.button_five) {
				type = 4;
			}

			// Re-checking the button of the current mode does nothing. This is how
			// checkRadioButton restores the previous button without reloading.
			if (type != sortType) {
				if (type != 4) {
					lastSortType = type;
					didChangeSortType(type);
				} else {//by private
					String title = String.format(getResources().getString(R.string.InputPrivatePassword), "8888");
					String hint = getResources().getString(R.string.Password);
					DialogInput dialog = new DialogInput(context, this, title, hint, 0, TAG_DIALOG_INPUT_PASS);
					dialog.show();
				}
			}
		}
	}

	@Override
	public void didDeleteSelectedBooks() {
		actionDeleteBooks();
	}

	@Override
	public void didRefreshList() {
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void didLoadBookList() {
		loadBookList();
	}

	/**
	 * Status 1 starts a fresh empty selection. Status 2 seeds the search result with every book
	 * from all sections merged under one header, so the list looks unfiltered until didSearch
	 * runs.
	 */
	@Override
	public void didLibraryStatusChanged(int status) {
		libraryStatus = status;
		switch (status) {
			case 0:
				listAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (selectedList != null) {
					selectedList.clear();
				} else {
					selectedList = new ArrayList<String>();
				}
				listAdapter.notifyDataSetChanged();
				break;
			case 2:
			{
				if (searchedBookList != null) {
					searchedBookList.clear();
				} else {
					searchedBookList = new Vector<BookSection>();
				}
				
				BookSection bs = new BookSection();
				bs.bookList = new Vector<Book>();
				for (BookSection bookSection : bookSectionList) {
					for (Book book : bookSection.bookList) {
						bs.bookList.add(book);
					}
				}
				
				bs.sectionName = getResources().getString(R.string.SearchBooks);
				searchedBookList.add(bs);
				listAdapter.notifyDataSetChanged();
			}
				break;
		}
	}

	@Override
	public ArrayList<String> getSelectedList() {
		return selectedList;
	}

	/**
	 * Filters by a case-sensitive substring match on title or author across bookSectionList, not
	 * across the previous result. For example, "Ann" keeps a book by "Anna" but not one by "anne".
	 */
	@Override
	public void didSearch(String searchText) {
		if (searchedBookList != null) {
			searchedBookList.clear();
		} else {
			searchedBookList = new Vector<BookSection>();
		}
		
		BookSection bs = new BookSection();
		bs.bookList = new Vector<Book>();
		for (BookSection bookSection : bookSectionList) {
			for (Book book : bookSection.bookList) {
				String title = book.title;
				String author = book.author;
				if ((title.indexOf(searchText) >= 0) || (author.indexOf(searchText) >= 0)) {
					bs.bookList.add(book);
				}
			}
		}
		
		bs.sectionName = getResources().getString(R.string.SearchBooks);
		searchedBookList.add(bs);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public int getSortType() {
		return sortType;
	}
	
	/**
	 * Serves header and book rows from one flat position space and handles taps on them. With
	 * sections of 2 and 3 books, positions 0 to 6 are header A, A0, A1, header B, B0, B1 and B2.
	 */
	public class LibraryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private LayoutInflater mInflater;

		public LibraryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			int count = 0;
			int len = getSectionCount();
			for (int i=0; i<len; i++) {
				count += getRowCount(i) + 1;
			}

			return count;
		}

		@Override
		public final Object getItem(int position) {
			Object object;
			IndexPath indexPath = getIndexPath(position);
			if (indexPath.getRow() == -1) {
				object = getGroupItem(indexPath.getSection());
			}
			else {
				object = getRowItem(indexPath.getRow(), indexPath.getSection());
			}

			return object;
		}

		@Override
		public final long getItemId(int position) {
			long id;
			IndexPath indexPath = getIndexPath(position);
			if (indexPath.getRow() == -1) {
				id = getGroupItemId(indexPath.getSection());
			} else {
				id = getRowItemId(indexPath.getRow(), indexPath.getSection());
			}

			return id;
		}

		@Override
		public int getItemViewType(int position) {
			IndexPath indexPath = getIndexPath(position);
			return (indexPath.getRow() == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			Header header = null;
			Cell cell = null;
			IndexPath indexPath = getIndexPath(position);
			final int section = indexPath.section;
			final int row = indexPath.row;

			if (convertView == null) {
				if (indexPath.getRow() == -1) {
					convertView = mInflater.inflate(R.layout.main_library_list_header, null);
					header = new Header();
					header.sectionHeader = (TextView) convertView.findViewById(R.id.sectionHeader);
					convertView.setTag(header);
				} else {
					convertView = mInflater.inflate(R.layout.main_library_list_item, null);
					cell = new Cell();
					cell.imageView = (ImageView) convertView.findViewById(R.id.imageView);
					cell.textLabel = (TextView) convertView.findViewById(R.id.textLabel);
					cell.detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
					cell.progressView = (ProgressView) convertView.findViewById(R.id.progressView);
					cell.accessoryView = (ImageView) convertView.findViewById(R.id.accessoryView);
					convertView.setTag(cell);
				}
			} else {
				if (indexPath.getRow() == -1) {
					header = (Header)convertView.getTag();
				} else {
					cell = (Cell)convertView.getTag();
				}
			}

			if (indexPath.getRow() == -1) {
				String sectionName;
				
				// In search status getSectionCount reports one section, so section here is always
				// 0 and indexes the single search section.
				if (libraryStatus == 2) {
					sectionName = searchedBookList.get(section).sectionName;
				} else { 
					sectionName = bookSectionList.get(section).sectionName;
				}
				if (sectionName == null) {
					sectionName = "";
				}

				header.sectionHeader.setText(sectionName);
			} else {
				Book book;
				if (libraryStatus == 2) {
					book = searchedBookList.get(section).bookList.get(row);
				} else { 
					book = bookSectionList.get(section).bookList.get(row);
				}

				cell.textLabel.setText(book.title);
				cell.detailTextLabel.setText(book.author);

				if (libraryStatus == 1) {
					cell.accessoryView.setVisibility(View.VISIBLE);
					cell.progressView.setVisibility(View.GONE);

					cell.accessoryView.setImageResource(R.drawable.check_empty);
					// update select status
					Iterator<String> iter = selectedList.iterator();
					while (iter.hasNext()) {
						String bid = iter.next();
						if (bid.equals(book.bookid)) {
							cell.accessoryView.setImageResource(R.drawable.check_selected);
							break;
						}
					}
				}
				else {
					cell.accessoryView.setVisibility(View.GONE);
					cell.progressView.setVisibility(View.VISIBLE);
					// Reading progress is fetched from the database on every bind of a row.
					Bookmark readingProgress = db.getReadingProgress(book.bookid);
					cell.progressView.setProgress(readingProgress.totalPercent);
				}

				// A missing thumbnail is generated from the cover file during binding. If the file
				// still does not exist, or the path is empty, the placeholder drawable is shown.
				String thumbImageFile = MiscUtils.getBookThumbFileById(book.bookid);
				if (!MiscUtils.fileExists(thumbImageFile)) {
					MiscUtils.genThumbImageFile(book.bookid, book.coverFile);
				}

				if (!thumbImageFile.equals("") && MiscUtils.fileExists(thumbImageFile)) {
					BitmapFactory.Options options=new BitmapFactory.Options();
					// A sample size of 1 decodes the thumbnail at its full stored resolution.
					options.inSampleSize = 1;
					Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbImageFile, options);
					cell.imageView.setImageBitmap(thumbBitmap);
				} else {
					Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
					cell.imageView.setImageDrawable(bd);
				}
			}

			return convertView; 
		}

		// Maps a flat list position to (row, section); row -1 marks a section header or, for -1,
		// the list's own header above the sections.
		private IndexPath getIndexPath(int position) {
			if (position <= 0) {
				return new IndexPath(-1, 0);
			}

			int pos = getRowCount(0)+1;
			for (int i=0; i<getSectionCount(); i++) {
				if (pos > position) {
					int row = position - (pos - getRowCount(i));
					return new IndexPath(row, i);
				} else if (pos == position) {
					return new IndexPath(-1, i+1);
				}

				// Calls getRowCount for the section after i, which on the last pass is one past
				// the end and relies on getRowCount returning 0 for it.
				pos += 1 + getRowCount(i+1);
			}

			return null;
		}

		public Object getRowItem(int row, int section) {
			return null;
		}

		public long getRowItemId(int row, int section) {
			return 0;
		}

		public Object getGroupItem(int section) {
			return null;
		}

		public long getGroupItemId(int section) {
			return 0;
		}

		/**
		 * Always one section while searching, whatever the search matched.
		 */
		public int getSectionCount() {
			int sc;

			if (libraryStatus == 2) {
				sc = 1;
			} else {
				sc = (bookSectionList == null) ? 0 : bookSectionList.size();
			}

			return sc;
		}

		public int getRowCount(int section) {
			int rc;
			if (libraryStatus == 2) {
				rc = searchedBookList.get(section).bookList.size();
			} else if (bookSectionList != null && bookSectionList.size() > section) {
				rc = bookSectionList.get(section).bookList.size();
			} else {
				rc = 0;
			}

			return rc;
		}

		public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// position 0 is the segmented controller header view
			int realPosition = position-1;
			// Returns early on an empty list. A tap on the control header gives realPosition -1,
			// which getIndexPath turns into a header path, so it is ignored below.
			if (libraryStatus != 2) {
				if (bookSectionList == null || bookSectionList.size() == 0) {
					return;
				} 
			} else
			if (searchedBookList == null || searchedBookList.size() == 0) {
				return;
			}

			IndexPath indexPath = getIndexPath(realPosition);
			final int section = indexPath.section;
			final int row = indexPath.row;

			if (indexPath.getRow() != -1) {
				Book book;
				if (libraryStatus == 2) {
					book = searchedBookList.get(section).bookList.get(row);
				} else {
					book = bookSectionList.get(section).bookList.get(row);
				}

				// In selection mode a tap toggles the book id in selectedList and redraws instead
				// of opening the book. The counter i locates the id so it can be removed by index.
				if (libraryStatus == 1) {
					// update select status
					boolean exists = false;
					int i = 0;
					Iterator<String> iter = selectedList.iterator();
					while (iter.hasNext()) {
						String bid = iter.next();
						if (bid.equals(book.bookid)) {
							exists = true;
							break;
						}
						
						i++;
					}

					if (exists) {
						selectedList.remove(i);
					} else {
						selectedList.add(book.bookid);
					}
					
					notifyDataSetChanged();
					return;
				} 
				
				delegate.didOpenBook(book.bookid);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
			// Only in normal status does a long press select that single book and ask the delegate
			// to show the edit bar. Returning true consumes the press so no click follows.
			if (libraryStatus == 0) {
				int realPosition = position-1;
				IndexPath indexPath = getIndexPath(realPosition);
				final int section = indexPath.section;
				final int row = indexPath.row;
				if (indexPath.getRow() == -1) {
					return false;
				} else {
					// Indexes bookSectionList directly, which matches the rows because this branch
					// runs only outside search status.
					Book book = bookSectionList.get(section).bookList.get(row);
					if (selectedList != null) {
						selectedList.clear();
					} else {
						selectedList = new ArrayList<String>();
					}

					selectedList.add(book.bookid);
					delegate.didShowEditBar(false);
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Stores the mode, reloads the list with it, then reports the new mode to the delegate.
	 */
	private void didChangeSortType(int type) {
		sortType = type;
		loadBookList();
		delegate.didSortTypeChanged(sortType);
	}

	@Override
	public void onClickPositiveButton(int tag, String inputText) {
		switch (tag) {
		case TAG_DIALOG_INPUT_PASS: {
				// Compares the input with the stored private password, falling back to the same
				// default literal that the dialog title shows.
				String userPass = MiscUtils.getStringSetting("epubReaderCommonPrivatePassword", "8888");
				if (userPass.equals(inputText)) {
					// lastSortType is set to 4 after the change, so a later failed attempt from
					// another mode restores this one.
					didChangeSortType(4);
					lastSortType = 4;
				} else {
					Toast.makeText(context, getResources().getString(R.string.WrongPassword), Toast.LENGTH_SHORT).show();
					// Re-checks the previous button. Because that mode still equals sortType,
					// onCheckedChanged makes no reload.
					checkRadioButton(lastSortType);
				}
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickNegativeButton(int tag) {
		switch (tag) {
		case TAG_DIALOG_INPUT_PASS:
			checkRadioButton(lastSortType);
			break;
		default:
			break;
		}
	}
	
	private void checkRadioButton(int type) {
		int checkedId = R.id.button_one;
		switch (type) {
		case 0:
			checkedId = R.id.button_one;
			break;
		case 1:
			checkedId = R.id.button_two;
			break;
		case 2:
			checkedId = R.id.button_three;
			break;
		case 3:
			checkedId = R.id.button_four;
			break;
		case 4:
			checkedId = R.id.button_five;
			break;
		}
		RadioButton btn = (RadioButton) segView.findViewById(checkedId);
		btn.setChecked(true);
	}
	
	/**
	 * Replaces the subject list with a fresh one from the database and preselects the saved
	 * subject. indexOf gives -1 when none matches.
	 */
	private void showSubjectListPopoverView () {
		if (subjectList != null) {
			subjectList.clear();
			subjectList = null;
		}
		
		subjectList = DbUtils.Instance().getSubjectList();
		String curSubject = MiscUtils.getStringSetting("epubReaderLastSubject", "");
		int idx = -1;
		idx = subjectList.indexOf(curSubject);
		if (popoverListView != null) {
			popoverListView = null;
		}
		popoverListView = new PopoverListView(context, subjectList, idx, TAG_POP_SUBJECT);
		popoverListView.setDelegate(this);
		// The popover is square, with each side half of the view's shorter dimension. For example,
		// an 800 by 1200 view gives 400 by 400.
		int w = Math.min(getWidth(), getHeight());
		w = (int) (w/2f);
		int h = w;
		popoverListView.showPopoverView(viewsContainer, btnSegSubject, new Point(w, h), 1);
	}
	
	/**
	 * Mirrors the subject picker for authors, anchored to the author button.
	 */
	private void showAuthorListPopoverView () {
		if (authorList != null) {
			authorList.clear();
			authorList = null;
		}
		
		authorList = DbUtils.Instance().getAuthorList();
		String curAuthor = MiscUtils.getStringSetting("epubReaderLastAuthor", "");
		int idx = -1;
		idx = authorList.indexOf(curAuthor);
		if (popoverListView != null) {
			popoverListView = null;
		}
		popoverListView = new PopoverListView(context, authorList, idx, TAG_POP_AUTHOR);
		popoverListView.setDelegate(this);
		int w = Math.min(getWidth(), getHeight());
		w = (int) (w/2f);
		int h = w;
		popoverListView.showPopoverView(viewsContainer, btnSegAuthor, new Point(w, h), 1);
	}
	
	@Override
	public void didSelectItem(int tag, int position) {
		switch (tag) {
		case TAG_POP_SUBJECT:
			MiscUtils.setStringSetting("epubReaderLastSubject", subjectList.get(position));
			loadBookList();
			break;
		case TAG_POP_AUTHOR:
			MiscUtils.setStringSetting("epubReaderLastAuthor", authorList.get(position));
			loadBookList();
			break;
		}
	}
	
	/**
	 * Callbacks through which the list reports a sort change, a request to show or hide the edit
	 * bar, and a book to open by id.
	 */
	public interface LibraryListViewDelegate {
		public abstract void didSortTypeChanged(int sortType);
		public abstract void didShowEditBar(boolean animated);
		public abstract void didHideEditBar();
		public abstract void didOpenBook(String bookid);
	}
}
