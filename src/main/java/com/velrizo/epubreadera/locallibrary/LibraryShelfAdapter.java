/*
 * Feeds the library shelf list with rows of columnCount book cells. It takes books from the shelf
 * view's full list or, in search mode, its filtered list. getView builds a row's cells once and
 * keeps them in a ShelfViewHolder. On every call it refills the covers, checkboxes and progress
 * for the books from columnCount*i onward and blanks the cells past the end. Each cell is tagged
 * with its book id and wired to the shelf view's shared click handler, which reads that tag.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.reader.PageEntry;
import com.velrizo.epubreadera.widgets.ProgressView;

import java.util.ArrayList;

/**
 * Each list item is one shelf row of columnCount book thumbnails, not one book.
 */
public final class LibraryShelfAdapter extends BaseAdapter {
    /**
     * Source of the book lists, mode, column count, selection and click handler; they are read on
     * every call, so changes show after notifyDataSetChanged.
     */
    final LibraryShelfView shelfView;
    private LayoutInflater inflater;

    public LibraryShelfAdapter(LibraryShelfView libraryShelfView,
            Context context) {
        super();
        this.shelfView = libraryShelfView;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the row count, ceil(books / columnCount): 7 books at 3 columns give ceil(2.33) = 3
     * rows. The full list is counted in normal and edit modes and the visible list in search mode;
     * any other mode gives 0.
     */
    public final int getCount() {
        int icount = 0;
        if (this.shelfView.allBooks != null
                && this.shelfView.currentMode == Consts.LIBRARY_STATUS_NORM
                || this.shelfView.currentMode == Consts.LIBRARY_STATUS_EDIT) {
            float fCount = (float) this.shelfView.allBooks.size()
                    / this.shelfView.columnCount;
            icount = (int) Math.ceil(fCount);
        }
        // Search mode sets the row count from the filtered list's size instead.
        if (this.shelfView.visibleBooks != null
                && this.shelfView.currentMode == Consts.LIBRARY_STATUS_SEARCH) {
            float fCount = (float) this.shelfView.visibleBooks.size()
                    / this.shelfView.columnCount;
            icount = (int) Math.ceil(fCount);
        }
        return icount;
    }

    /**
     * A row has no single item object, so this returns null, and getItemId is just the row index.
     */
    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return i;
    }

    /**
     * Recycled rows keep their cells, so each call resets every cell's image, checkbox, progress,
     * tag and listener; nothing may be assumed left over from the row's earlier position.
     */
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ShelfViewHolder shelfViewHolder;
        // A new row inflates columnCount cells once and keeps them in the holder. The fill loop
        // below indexes these lists up to columnCount, so their size must match it.
        if (view == null) {
            shelfViewHolder = new ShelfViewHolder(this.shelfView);
            view = this.inflater.inflate(R.layout.main_library_shelf_item, null);
            shelfViewHolder.container = (LinearLayout) view.findViewById(R.id.rowContainer);
            shelfViewHolder.cellViews = new ArrayList<>();
            shelfViewHolder.coverViews = new ArrayList<>();
            shelfViewHolder.checkBoxes = new ArrayList<>();
            shelfViewHolder.progressViews = new ArrayList<>();
            shelfViewHolder.header = (TextView) view.findViewById(R.id.tagView);
            shelfViewHolder.header.setVisibility(View.INVISIBLE);
            int j = 0;
            while (j < this.shelfView.columnCount) {
                View thumbView = this.inflater.inflate(R.layout.main_library_shelf_item_thumb, null);
                LinearLayout linearLayout = (LinearLayout) thumbView.findViewById(R.id.thumbRootView);
                RelativeLayout relativeLayout = (RelativeLayout) thumbView.findViewById(R.id.thumbContainer);
                ImageView imageView = (ImageView) thumbView.findViewById(R.id.thumbImageView);
                CheckBox checkBox = (CheckBox) thumbView.findViewById(R.id.checkBox);
                ProgressView progressView = (ProgressView) thumbView.findViewById(R.id.progressView);
                // Clearing the thumb root frees its children for re-parenting, because addView
                // rejects a view that still has a parent.
                linearLayout.removeAllViews();
                shelfViewHolder.container.addView(relativeLayout);
                shelfViewHolder.cellViews.add(relativeLayout);
                shelfViewHolder.coverViews.add(imageView);
                shelfViewHolder.checkBoxes.add(checkBox);
                shelfViewHolder.progressViews.add(progressView);
                j++;
            }
            // The holder is stored on the row view's tag and read back when the list passes the
            // same view in again.
            view.setTag(shelfViewHolder);
        } else {
            shelfViewHolder = (ShelfViewHolder) view.getTag();
        }
        // Reset first, because a recycled row may earlier have been row 0 with a visible header.
        shelfViewHolder.header.setVisibility(View.INVISIBLE);
        // Only the first row shows a header, and only when grouping by subject or author. Its text
        // is the last saved subject or author preference, or the Unclassified string when that
        // preference is empty.
        if (i == 0) {
            if (this.shelfView.currentGroup == Consts.SORT_INDEX_SUBJECT) {
                String subject = ReaderUtils.getPrefString("epubReaderLastSubject", "");
                if (subject.equals("")) {
                    subject = this.shelfView.context.getResources().getString(R.string.Unclassified);
                }
                shelfViewHolder.header.setText(subject);
                shelfViewHolder.header.setVisibility(View.VISIBLE);
            }
            if (this.shelfView.currentGroup == Consts.SORT_INDEX_AUTHOR) {
                String author = ReaderUtils.getPrefString("epubReaderLastAuthor", "");
                if (author.equals("")) {
                    author = this.shelfView.context.getResources().getString(R.string.Unclassified);
                }
                shelfViewHolder.header.setText(author);
                shelfViewHolder.header.setVisibility(View.VISIBLE);
            }
        }
        // Chosen the same way as in getCount: visibleBooks in search mode, allBooks otherwise.
        ArrayList<BookInfo> books = this.shelfView.allBooks;
        if (this.shelfView.currentMode == Consts.LIBRARY_STATUS_SEARCH) {
            books = this.shelfView.visibleBooks;
        }
        // Row i covers indices columnCount*i up to but not including columnCount*(i+1), so at 3
        // columns row 2 shows books 6, 7 and 8.
        int firstIndex = this.shelfView.columnCount * i;
        int endIndex = firstIndex + this.shelfView.columnCount;
        int column = 0;
        for (int bookIndex = firstIndex; bookIndex < endIndex; bookIndex++) {
            Bitmap cover;
            String bookId = "";
            PageEntry entry = null;
            // Positions past the end of the list become blank cells with a null image and an empty
            // tag; when 7 books fill 3 columns, these are the last two cells of row 2.
            if (bookIndex < books.size()) {
                BookInfo bookInfo = books.get(bookIndex);
                bookId = bookInfo.bookId;
                String filePath = bookInfo.filePath;
                String coverPath = ReaderUtils.getThumbSmallPath(bookId);
                // A missing small thumbnail is generated from the book file and the path is
                // checked again; if it is still absent or the path is empty, the placeholder
                // drawable is shown.
                if (!ReaderUtils.fileExists(coverPath)) {
                    ReaderUtils.createShadowThumbnail(this.shelfView.context, bookId, filePath);
                }
                if (coverPath.equals("") || !ReaderUtils.fileExists(coverPath)) {
                    cover = BitmapFactory.decodeResource(this.shelfView.context.getResources(), R.drawable.placeholder);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the thumbnail at full resolution.
                    options.inSampleSize = 1;
                    cover = BitmapFactory.decodeFile(coverPath, options);
                }
                // Reading progress comes from the book's first bookmark in the database.
                entry = this.shelfView.bookDatabase.getFirstBookmark(bookId);
            } else {
                cover = null;
            }
            ((ImageView) shelfViewHolder.coverViews.get(column)).setImageBitmap(cover);
            CheckBox checkBox = (CheckBox) shelfViewHolder.checkBoxes.get(column);
            // Checkbox and progress start hidden for every cell, so blank and recycled cells show
            // neither.
            checkBox.setVisibility(View.GONE);
            ProgressView progressView = (ProgressView) shelfViewHolder.progressViews.get(column);
            progressView.setVisibility(View.GONE);
            if (bookIndex < books.size()) {
                // Edit mode shows a checkbox, checked when the id is in selectedBooks; other modes
                // show the progress view. Progress is set in both cases.
                if (this.shelfView.currentMode == Consts.LIBRARY_STATUS_EDIT) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (this.shelfView.selectedBooks.indexOf(bookId) >= 0) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
                progressView.setProgress(entry.progress);
            }
            RelativeLayout cellView = (RelativeLayout) shelfViewHolder.cellViews.get(column);
            // The tag carries the book id to the shared click handler; blank cells get an empty
            // id, which ShelfItemClickListener ignores.
            cellView.setTag(bookId);
            cellView.setClickable(true);
            cellView.setOnClickListener(this.shelfView.handler);
            column++;
        }
        return view;
    }
}
