/*
 * Shows the local book library as a sectioned list whose first row is a five-button segmented
 * control choosing the filter: default, recent, subject, author or private. It keeps the data
 * LibraryListAdapter reads: groups, filled from BookDatabase.queryBookshelf on each reload;
 * searchGroups for search state; selectedBookIds for edit state; and viewState, which setMode
 * switches. The subject and author buttons open a ListPopover of values queried from the database,
 * and a pick is saved as a preference before the list reloads with it. The private filter takes
 * effect only after onInputConfirmed accepts the password typed into an InputDialog.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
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
import com.velrizo.epubreadera.reader.ReaderItemGroup;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

final public class LocalLibraryView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, LibraryShelf, InputCallback, ItemClickListener {
    /**
     * Must be set before any filter change, deletion or list click, because this view and its
     * adapter call it without a null check.
     */
    public LibraryListener listener;
    private LibraryListAdapter adapter;
    private View segmentView;
    Context context;
    private SegmentedRadioGroup segmentedGroup;
    RadioButton subjectButton;
    RadioButton authorButton;
    private ListView listView;
    RelativeLayout listContainer;
    /**
     * Vector of ReaderItemGroup, null until the first reload; search and setMode with the search
     * state iterate it directly, so a reload must run before them.
     */
    Vector groups;
    /**
     * Holds exactly one group after search or setMode with the search state rebuilds it.
     */
    Vector searchGroups;
    /**
     * Paths of the books chosen in edit state, created on first use by setMode or a long press.
     */
    ArrayList selectedBookIds;
    ListPopover popup = null;
    BookDatabase library = BookDatabase.getInstance();
    /**
     * Only setMode changes this. The adapter reads it to choose between groups and
     * searchGroups and to decide whether to show check marks or progress.
     */
    int viewState = 0;
    /**
     * Popover contents, replaced by a fresh database query on each subject or author button click;
     * onItemClick indexes into them with the picked position.
     */
    ArrayList subjects = new ArrayList();
    ArrayList authors = new ArrayList();
    private final int byDefaultIndex = 0;
    private final int byRecentIndex = 1;
    /**
     * Current filter; onCheckedChanged compares the pressed button's mode against it so an
     * unchanged filter is not reloaded.
     */
    public int filterMode = 0;
    /**
     * After the first filter change this holds a filter mode, which onCancelled and
     * onInputConfirmed pass to selectButton as a button position.
     */
    private int checkedButtonId = R.id.button_one;
    private final int bySubjectIndex = 0;
    private final int byAuthorIndex = 0;
    private final int byPrivateIndex = 1;

    public LocalLibraryView(Context conxt) {
        super(conxt);
        this.context = conxt;
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The segmented control is inflated without a parent, and its container is later added as
        // the ListView's header view, so it scrolls with the list and takes position 0, which the
        // adapter's click handlers skip by subtracting one.
        this.segmentView = inflater.inflate(R.layout.main_library_segmented_controller, (ViewGroup)null);
        LinearLayout segContaine = (LinearLayout)this.segmentView.findViewById(R.id.segContainer);
        this.segmentedGroup = (SegmentedRadioGroup)this.segmentView.findViewById(R.id.segment_text);
        this.segmentedGroup.setOnCheckedChangeListener(this);
        RadioButton button = (RadioButton)this.segmentView.findViewById(R.id.button_one);
        button.setText(this.getResources().getString(R.string.ByDefault));
        button = (RadioButton)this.segmentView.findViewById(R.id.button_two);
        button.setText(this.getResources().getString(R.string.ByRecent));
        this.subjectButton = (RadioButton)this.segmentView.findViewById(R.id.button_three);
        this.subjectButton.setText(this.getResources().getString(R.string.BySubject));
        this.subjectButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each click requeries the subjects so the popover lists current ones; indexOf
                // gives the saved subject's position, or -1 if it is not in the list.
                if (LocalLibraryView.this.subjects != null) {
                    LocalLibraryView.this.subjects.clear();
                    LocalLibraryView.this.subjects = null;
                }
                LocalLibraryView.this.subjects = BookDatabase.getInstance().querySubjects();
                String subject = ReaderUtils.getPrefString("epubReaderLastSubject", "");
                int index = LocalLibraryView.this.subjects.indexOf(subject);
                LocalLibraryView.this.popup = null;
                // Popover type 0 comes back to onItemClick as type 0, which reads from subjects.
                LocalLibraryView.this.popup = new ListPopover(LocalLibraryView.this.context, LocalLibraryView.this.subjects, index, 0);
                LocalLibraryView.this.popup.setItemListener(LocalLibraryView.this);
                // The offset is half the smaller side of this view: a 720 by 1280 pixel view gives
                // 360 on both axes.
                float maxPossibleOffset = Math.min((float)LocalLibraryView.this.getWidth(), (float)LocalLibraryView.this.getHeight()) / 2.0F;
                int offset = (int)maxPossibleOffset;
                LocalLibraryView.this.popup.showAtAnchorDirected(LocalLibraryView.this.listContainer, LocalLibraryView.this.subjectButton, new Point(offset, offset), 1);
            }
        });
        this.authorButton = (RadioButton)this.segmentView.findViewById(R.id.button_four);
        this.authorButton.setText(this.getResources().getString(R.string.ByAuthor));
        this.authorButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (LocalLibraryView.this.authors != null) {
                    LocalLibraryView.this.authors.clear();
                    LocalLibraryView.this.authors = null;
                }
                LocalLibraryView.this.authors = BookDatabase.getInstance().queryAuthors();
                String author = ReaderUtils.getPrefString("epubReaderLastAuthor", "");
                int index = LocalLibraryView.this.authors.indexOf(author);
                LocalLibraryView.this.popup = null;
                // Type 1 routes the pick back to onItemClick's author branch.
                LocalLibraryView.this.popup = new ListPopover(LocalLibraryView.this.context, LocalLibraryView.this.authors, index, 1);
                LocalLibraryView.this.popup.setItemListener(LocalLibraryView.this);
                float maxPossibleOffset = Math.min((float)LocalLibraryView.this.getWidth(), (float)LocalLibraryView.this.getHeight()) / 2.0F;
                int offset = (int)maxPossibleOffset;
                LocalLibraryView.this.popup.showAtAnchorDirected(LocalLibraryView.this.listContainer, LocalLibraryView.this.authorButton, new Point(offset, offset), 1);
            }
        });
        button = (RadioButton)this.segmentView.findViewById(R.id.button_five);
        button.setText(this.getResources().getString(R.string.ByPrivate));
        // With attachToRoot true the layout is added into this view and the returned view is this
        // one, so the container and list are looked up within it.
        View listContaine = inflater.inflate(R.layout.main_library_list, this, true);
        this.listContainer = (RelativeLayout)listContaine.findViewById(R.id.viewsContainer);
        this.listView = (ListView)listContaine.findViewById(R.id.listView);
        this.listView.addHeaderView(segContaine);
        // The adapter also serves as click and long-click listener, since it alone maps list
        // positions to books.
        this.adapter = new LibraryListAdapter(this, this.context);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.adapter);
        this.listView.setOnItemLongClickListener(this.adapter);
    }

    /**
     * The mode is stored before reloading because reloadGroups chooses its query from filterMode;
     * the listener hears of the change last.
     */
    private void applyFilter(int filterMode) {
        this.filterMode = filterMode;
        this.reloadGroups();
        this.listener.onFilterChanged(this.filterMode);
    }

    /**
     * Values 0 to 4 pick a button in order and any other value picks the first; checking it fires
     * onCheckedChanged, and when that button's mode equals filterMode nothing reloads, so only the
     * visible selection moves back.
     */
    private void selectButton(int index) {
        int buttonId = 0;
        switch(index) {
            case 0:
                default:
                buttonId = R.id.button_one;
                break;
            case 1:
                buttonId = R.id.button_two;
                break;
            case 2:
                buttonId = R.id.button_three;
                break;
            case 3:
                buttonId = R.id.button_four;
                break;
            case 4:
                buttonId = R.id.button_five;
        }

        RadioButton button = (RadioButton)this.segmentView.findViewById(buttonId);
        button.setChecked(true);
    }

    /**
     * Clears the previous vector and replaces it with a fresh query for filterMode; subject and
     * author filters pass the last value saved from the popover, the others pass an empty string.
     */
    private void reloadGroups() {
        String filterValue;
        if (this.groups != null) {
            this.groups.clear();
        }

        if (this.library == null) {
            this.library = BookDatabase.getInstance();
        }

        switch(this.filterMode) {
            case Consts.SORT_INDEX_ADDTIME:
            case Consts.SORT_INDEX_RECENT:
            case Consts.SORT_INDEX_PRIVATE:
                this.groups = this.library.queryBookshelf(this.filterMode, "");
                break;
            case Consts.SORT_INDEX_SUBJECT:
                filterValue = ReaderUtils.getPrefString("epubReaderLastSubject", "");
                this.groups = this.library.queryBookshelf(this.filterMode, filterValue);
                break;
            case Consts.SORT_INDEX_AUTHOR:
                filterValue = ReaderUtils.getPrefString("epubReaderLastAuthor", "");
                this.groups = this.library.queryBookshelf(this.filterMode, filterValue);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Removes every selected book from the database and starts one FileDeleteTask per path.
     * Reloading afterwards drops the deleted books from the list. selectedBookIds must be non-null
     * here; it is set by setMode(1) or a long click.
     */
    @Override
    public final void deleteSelectedBooks() {
        Iterator itor = this.selectedBookIds.iterator();
        while(itor.hasNext()){
            String bookId = (String)itor.next();
            this.library.deleteBook(bookId);
            FileDeleteTask task=new FileDeleteTask();
            task.execute(bookId);
        }
        this.reloadGroups();
        this.listener.refresh();
    }

    @Override
    public final void onCancelled(int type) {
        // A cancelled type-0 request puts the segmented control back on the button for
        // checkedButtonId; other types do nothing.
        switch(type) {
            case 0:
                this.selectButton(this.checkedButtonId);
            default:
        }
    }

    @Override
    public final void onItemClick(int type, int index) {
        // type is the one given to ListPopover: 0 for subjects, 1 for authors. The pick is saved
        // before reloadGroups, which reads it back from the preferences as its filter value.
        switch(type) {
            case 0:
                String subject = (String)this.subjects.get(index);
                ReaderUtils.setPrefString("epubReaderLastSubject", subject);
                this.reloadGroups();
                break;
            case 1:
                String author = (String)this.authors.get(index);
                ReaderUtils.setPrefString("epubReaderLastAuthor", author);
                this.reloadGroups();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onInputConfirmed(int type, String input) {
        switch(type) {
            case 0:
                // The stored password has a built-in fallback when none is saved; a match applies
                // the private filter and records it, while a mismatch shows a toast and restores
                // the previous button.
                String pwd = ReaderUtils.getPrefString("epubReaderCommonPrivatePassword", "8888");
                if (pwd.equals(input)) {
                    this.applyFilter(Consts.SORT_INDEX_PRIVATE);
                    this.checkedButtonId = Consts.SORT_INDEX_PRIVATE;
                    return;
                }

                String strWrong = this.getResources().getString(R.string.WrongPassword);
                Toast.makeText(this.context, strWrong, Toast.LENGTH_SHORT).show();
                this.selectButton(this.checkedButtonId);
            default:
                break;
        }

    }

    /**
     * Builds the single search group from each book in groups whose title or detail contains s as
     * a case-sensitive substring, so "Sea" finds "Seaside" but not "seaside". Each call starts
     * from groups again rather than from earlier results, and every title and detail must be
     * non-null.
     */
    @Override
    public final void search(String s) {
        if (this.searchGroups != null) {
            this.searchGroups.clear();
        } else {
            this.searchGroups = new Vector();
        }
        ReaderItemGroup group = new ReaderItemGroup();
        group.entries = new Vector();
        Iterator iterGroup = this.groups.iterator();
            while (iterGroup.hasNext()) {
                ReaderItemGroup readerGroup = (ReaderItemGroup)iterGroup.next();
            Iterator iterBook = readerGroup.entries.iterator();
            while(iterBook.hasNext()){
                BookInfo book = (BookInfo)iterBook.next();
                String title = book.title;
                String detail = book.detail;
                if (title.indexOf(s) >= 0 || detail.indexOf(s) >= 0) {
                    group.entries.add(book);
                }
            }
        }
        group.name = this.getResources().getString(R.string.SearchBooks);
        this.searchGroups.add(group);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void redraw() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * viewState is stored before the switch, so even an unlisted type changes it, though only the
     * listed types redraw the list.
     */
    @Override
    public final void setMode(int type) {
        this.viewState = type;
        switch(type) {
            case Consts.LIBRARY_STATUS_NORM:
                break;
            case Consts.LIBRARY_STATUS_EDIT:
                // Entering edit state always starts with nothing selected.
                if (this.selectedBookIds != null) {
                    this.selectedBookIds.clear();
                } else {
                    this.selectedBookIds = new ArrayList();
                }

                this.adapter.notifyDataSetChanged();
                return;
            case Consts.LIBRARY_STATUS_SEARCH:
                if (this.searchGroups != null) {
                    this.searchGroups.clear();
                } else {
                    this.searchGroups = new Vector();
                }

                // Search state first lists every book of every group in one section, so the list
                // stays complete until search narrows it.
                ReaderItemGroup group = new ReaderItemGroup();
                group.entries = new Vector();
                Iterator iterGroup = this.groups.iterator();
                while (iterGroup.hasNext()) {
                    ReaderItemGroup readerGroup = (ReaderItemGroup)iterGroup.next();
                    Iterator iterBook = readerGroup.entries.iterator();
                    while(iterBook.hasNext()){
                        BookInfo book = (BookInfo)iterBook.next();
                        group.entries.add(book);
                    }
                }
                group.name = this.getResources().getString(R.string.SearchBooks);
                this.searchGroups.add(group);
                break;
            default:
                return;
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void reload() {
        this.reloadGroups();
    }

    /**
     * Returns the same list the adapter edits, or null if neither setMode with the edit state nor
     * a long press has created it.
     */
    @Override
    public final ArrayList getSelectedBooks() {
        return this.selectedBookIds;
    }

    /**
     * Returns the filter mode.
     */
    @Override
    public final int getFilter() {
        return this.filterMode;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unknown button ids fall back to the default filter.
        if (group == this.segmentedGroup) {
            int mode;
            if (checkedId == R.id.button_one) {
                mode = Consts.SORT_INDEX_DEFAULT;
            } else if (checkedId == R.id.button_two) {
                mode = Consts.SORT_INDEX_RECENT;
            } else if (checkedId == R.id.button_three) {
                mode = Consts.SORT_INDEX_SUBJECT;
            } else if (checkedId == R.id.button_four) {
                mode = Consts.SORT_INDEX_AUTHOR;
            } else if (checkedId == R.id.button_five) {
                mode = Consts.SORT_INDEX_PRIVATE;
            } else {
                mode = Consts.SORT_INDEX_DEFAULT;
            }

            // A mode already in force changes nothing, which keeps selectButton's restore from
            // reloading.
            if (mode != this.filterMode) {
                // Other filters apply at once and are remembered in checkedButtonId; the private
                // filter waits for the dialog, whose answer arrives in onInputConfirmed.
                if (mode != Consts.SORT_INDEX_PRIVATE) {
                    this.checkedButtonId = mode;
                    this.applyFilter(mode);
                } else {
                    String strPassword = "8888";
                    Resources res=this.getResources();
                    String strInput = res.getString(R.string.InputPrivatePassword);
                    strInput = String.format(strInput, strPassword);
                    String strTitle = res.getString(R.string.Password);
                    InputDialog dialog = new InputDialog(this.context, this, strInput, strTitle);
                    dialog.show();
                }
            }
        }
    }
}
