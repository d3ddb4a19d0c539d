/*
 * Builds the grid library screen and keeps its filter and book lists. The constructor inflates the
 * filter header and the shelf list, and the header's radio group then sets currentGroup through
 * onCheckedChanged. reload asks BookDatabase for that filter's books, puts them in allBooks and
 * redraws the adapter. Subject and author choices come from a ListPopover and are saved as
 * preferences, which reload reads back. The private filter waits for an InputDialog, whose confirm
 * and cancel callbacks either apply it or recheck the last accepted button. setMode, search and
 * the selection list serve the adapter's browse, select and search modes, and listener hears of
 * filter changes and deletions.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.InputCallback;
import com.velrizo.epubreadera.classes.InputDialog;
import com.velrizo.epubreadera.classes.LibraryShelf;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Library screen in grid style: the five filter buttons of LocalLibraryView above a list whose
 * rows are shelves of book thumbnails. currentMode: 0 browse, 1 multi-select, 2 search results.
 */
public final class LibraryShelfView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, LibraryShelf, InputCallback, ItemClickListener {
    /**
     * Must be set before the first filter change or deletion, because applyFilter and
     * deleteSelectedBooks call it without a null check.
     */
    public LibraryShelfListener listener;
    Context context;
    /**
     * allBooks holds the current filter's result; visibleBooks is the search subset, rebuilt only
     * by setMode(2) and search.
     */
    ArrayList<BookInfo> allBooks = new ArrayList<BookInfo>();
    ArrayList<BookInfo> visibleBooks = new ArrayList<BookInfo>();
    /**
     * Book ids, cleared on entering mode 1; deleteSelectedBooks casts each entry to String.
     */
    ArrayList selectedBooks = new ArrayList();
    int currentMode = 0;
    /** Books per shelf row, from the screen width. */
    int columnCount = 3;
    /** Filter index of the header buttons: 0 default, 1 recent, 2 subject, 3 author, 4 private. */
    int currentGroup = 0;
    BookDatabase bookDatabase = BookDatabase.getInstance();
    /**
     * One click handler shared by the shelf items and bound to this view.
     */
    View.OnClickListener handler = new ShelfItemClickListener(this);
    LibraryShelfAdapter shelfAdapter;
    private View segmentView;
    private SegmentedRadioGroup segmentedGroup;
    private ListView listView;
    RelativeLayout listContainer;
    RadioButton subjectButton;
    RadioButton authorButton;
    /**
     * The latest subject or author popover; the type in onItemClick tells which list the index
     * belongs to.
     */
    ListPopover popup = null;
    /**
     * subjects and authors are queried again right before each popover is shown, so an index from
     * onItemClick matches the list that was on screen.
     */
    ArrayList subjects = new ArrayList();
    ArrayList authors = new ArrayList();
    /** Last accepted filter, restored when the private password is cancelled or wrong. */
    private int checkedGroup = 0;

    public LibraryShelfView(Context conxt) {
        super(conxt);
        this.context = conxt;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // For example, 1080 px wide at density 3 gives 1080 / 300 = 3 columns; max keeps at least
        // one column on narrow screens.
        this.columnCount = Math.max(1, metrics.widthPixels / (int)(100 * metrics.density));
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, only so that segContainer can be taken from it as the list
        // header.
        this.segmentView = inflater.inflate(R.layout.main_library_segmented_controller, (ViewGroup)null);
        LinearLayout segContainer = (LinearLayout)this.segmentView.findViewById(R.id.segContainer);
        this.segmentedGroup = (SegmentedRadioGroup)this.segmentView.findViewById(R.id.segment_text);
        this.segmentedGroup.setOnCheckedChangeListener(this);
        RadioButton button = (RadioButton)this.segmentView.findViewById(R.id.button_one);
        button.setText(this.getResources().getString(R.string.ByDefault));
        button = (RadioButton)this.segmentView.findViewById(R.id.button_two);
        button.setText(this.getResources().getString(R.string.ByRecent));
        this.subjectButton = (RadioButton)this.segmentView.findViewById(R.id.button_three);
        this.subjectButton.setText(this.getResources().getString(R.string.BySubject));
        this.subjectButton.setOnClickListener(new ShelfSubjectButtonListener(this));
        this.authorButton = (RadioButton)this.segmentView.findViewById(R.id.button_four);
        this.authorButton.setText(this.getResources().getString(R.string.ByAuthor));
        this.authorButton.setOnClickListener(new ShelfAuthorButtonListener(this));
        button = (RadioButton)this.segmentView.findViewById(R.id.button_five);
        button.setText(this.getResources().getString(R.string.ByPrivate));
        // attachToRoot is true, so the returned view is this LinearLayout and the lookups search
        // its new children.
        View listContaine = inflater.inflate(R.layout.main_library_list, this, true);
        this.listContainer = (RelativeLayout)listContaine.findViewById(R.id.viewsContainer);
        this.listView = (ListView)listContaine.findViewById(R.id.listView);
        // As a list header, the filter buttons scroll away with the shelves.
        this.listView.addHeaderView(segContainer);
        this.shelfAdapter = new LibraryShelfAdapter(this, this.context);
        this.listView.setAdapter(this.shelfAdapter);
    }

    /**
     * Subject button: popover of the subjects, the saved one preselected; the choice comes back
     * through onItemClick type 0.
     */
    static void showSubjectPopover(LibraryShelfView shelfView) {
        shelfView.subjects = BookDatabase.getInstance().querySubjects();
        // indexOf gives -1 when no subject was saved or the saved one is gone, and -1 is then
        // passed to the popover as its selection.
        int index = shelfView.subjects.indexOf(ReaderUtils.getPrefString("epubReaderLastSubject", ""));
        shelfView.showPopover(shelfView.subjects, index, 0, shelfView.subjectButton);
    }

    /**
     * Author button: the same with the authors, type 1.
     */
    static void showAuthorPopover(LibraryShelfView shelfView) {
        shelfView.authors = BookDatabase.getInstance().queryAuthors();
        int index = shelfView.authors.indexOf(ReaderUtils.getPrefString("epubReaderLastAuthor", ""));
        shelfView.showPopover(shelfView.authors, index, 1, shelfView.authorButton);
    }

    private void showPopover(ArrayList items, int index, int type, View anchor) {
        this.popup = new ListPopover(this.context, items, index, type);
        this.popup.setItemListener(this);
        // Half the shorter side of this view, for example 540 for 1080 x 1920, used as both
        // coordinates of the Point given to the popover.
        int offset = (int)(Math.min((float)this.getWidth(), (float)this.getHeight()) / 2.0F);
        this.popup.showAtAnchorDirected(this.listContainer, anchor, new Point(offset, offset), 1);
    }

    /**
     * currentGroup must change before reload, which reads it, and the listener hears of the new
     * filter only after the books are loaded.
     */
    private void applyFilter(int group) {
        this.currentGroup = group;
        this.reload();
        this.listener.onFilterChanged(this.currentGroup);
    }

    private void selectButton(int group) {
        // The array index is the filter value, so group must be 0 to 4. setChecked fires
        // onCheckedChanged, which returns at once because the group already equals currentGroup.
        int[] buttonIds = {R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four, R.id.button_five};
        ((RadioButton)this.segmentView.findViewById(buttonIds[group])).setChecked(true);
    }

    /**
     * Reloads allBooks for the current filter; subject and author use the saved choice.
     */
    @Override
    public final void reload() {
        // Default, recent and private query with an empty qualifier; subject and author pass the
        // saved choice.
        String qualifier = "";
        if (this.currentGroup == Consts.SORT_INDEX_SUBJECT) {
            qualifier = ReaderUtils.getPrefString("epubReaderLastSubject", "");
        } else if (this.currentGroup == Consts.SORT_INDEX_AUTHOR) {
            qualifier = ReaderUtils.getPrefString("epubReaderLastAuthor", "");
        }
        // A new list replaces allBooks, so a visibleBooks built earlier keeps the old results
        // until setMode(2) or search rebuilds it.
        this.allBooks = this.bookDatabase.queryBooks(this.currentGroup, qualifier);
        this.shelfAdapter.notifyDataSetChanged();
    }

    /**
     * Search: the books of allBooks whose title or author contains s.
     */
    @Override
    public final void search(String s) {
        // Matching is case-sensitive. An empty s keeps every book that has a title or an author,
        // and a book with both null never matches.
        this.visibleBooks = new ArrayList<BookInfo>();
        for (BookInfo book : this.allBooks) {
            if ((book.title != null && book.title.indexOf(s) >= 0)
                    || (book.author != null && book.author.indexOf(s) >= 0)) {
                this.visibleBooks.add(book);
            }
        }
        this.shelfAdapter.notifyDataSetChanged();
    }

    @Override
    public final void redraw() {
        this.shelfAdapter.notifyDataSetChanged();
    }

    /**
     * Mode 1 starts with an empty selection; mode 2 starts the search with every book shown.
     */
    @Override
    public final void setMode(int mode) {
        // Mode 0 leaves both lists as they are; the adapter is redrawn in every mode.
        this.currentMode = mode;
        if (mode == 1) {
            this.selectedBooks.clear();
        } else if (mode == 2) {
            // A copy, so a later reload of allBooks does not change the search results.
            this.visibleBooks = new ArrayList<BookInfo>(this.allBooks);
        }
        this.shelfAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected books from the database and their directories, then reloads.
     */
    @Override
    public final void deleteSelectedBooks() {
        // Each id is deleted from the database in this loop, and a separate FileDeleteTask is
        // started for each one. reload follows once all the tasks have been started.
        Iterator itor = this.selectedBooks.iterator();
        while (itor.hasNext()) {
            String bookId = (String)itor.next();
            this.bookDatabase.deleteBook(bookId);
            FileDeleteTask task = new FileDeleteTask();
            task.execute(bookId);
        }
        // reload refreshes this view, and listener.refresh lets the owner update as well.
        this.reload();
        this.listener.refresh();
    }

    @Override
    public final ArrayList getSelectedBooks() {
        // The live list, not a copy, so changes the caller makes show up in the selection.
        return this.selectedBooks;
    }

    /**
     * Returns the filter.
     */
    @Override
    public final int getFilter() {
        return this.currentGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than buttons two to five, button one included, maps to the default filter.
        int mode = Consts.SORT_INDEX_DEFAULT;
        if (checkedId == R.id.button_two) {
            mode = Consts.SORT_INDEX_RECENT;
        } else if (checkedId == R.id.button_three) {
            mode = Consts.SORT_INDEX_SUBJECT;
        } else if (checkedId == R.id.button_four) {
            mode = Consts.SORT_INDEX_AUTHOR;
        } else if (checkedId == R.id.button_five) {
            mode = Consts.SORT_INDEX_PRIVATE;
        }
        // Returns when the filter is unchanged, which also absorbs the callback raised when
        // selectButton restores a button.
        if (mode == this.currentGroup) {
            return;
        }
        // Other filters apply at once, but private applies only after onInputConfirmed accepts the
        // password, so currentGroup keeps the old filter in the meantime.
        if (mode != Consts.SORT_INDEX_PRIVATE) {
            this.checkedGroup = mode;
            this.applyFilter(mode);
        } else {
            Resources res = this.getResources();
            String strInput = String.format(res.getString(R.string.InputPrivatePassword), "8888");
            new InputDialog(this.context, this, strInput, res.getString(R.string.Password)).show();
        }
    }

    @Override
    public final void onItemClick(int type, int index) {
        // Type 0 is the subject list and any other type the author list. Only the saved choice
        // changes, so listener.onFilterChanged is not called.
        if (type == 0) {
            ReaderUtils.setPrefString("epubReaderLastSubject", (String)this.subjects.get(index));
        } else {
            ReaderUtils.setPrefString("epubReaderLastAuthor", (String)this.authors.get(index));
        }
        this.reload();
    }

    @Override
    public final void onInputConfirmed(int type, String input) {
        // The stored password is compared with equals, so case and spaces count.
        if (ReaderUtils.getPrefString("epubReaderCommonPrivatePassword", "8888").equals(input)) {
            this.checkedGroup = Consts.SORT_INDEX_PRIVATE;
            this.applyFilter(Consts.SORT_INDEX_PRIVATE);
            return;
        }
        Toast.makeText(this.context, this.getResources().getString(R.string.WrongPassword), Toast.LENGTH_SHORT).show();
        // A wrong password rechecks the last accepted button, undoing the move to the private
        // button.
        this.selectButton(this.checkedGroup);
    }

    @Override
    public final void onCancelled(int type) {
        // Cancelling does the same, so the header shows private only after it has been accepted.
        this.selectButton(this.checkedGroup);
    }
}
