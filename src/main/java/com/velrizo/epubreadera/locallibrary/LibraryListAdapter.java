/*
 * Feeds a ListView with the library's books arranged in sections: each ReaderItemGroup of the
 * owning LocalLibraryView becomes one header row followed by one row per entry, all laid out in a
 * single flat index. rowAt turns a flat index into a section and a row within it, and getCount,
 * getView and both click handlers depend on that mapping. The owner's viewState picks the data:
 * search state reads searchGroups, while the other states read groups. Clicks either open a book
 * through the owner's listener or, in edit state, toggle its path in the owner's selectedBookIds,
 * and a long press starts a selection.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.reader.PageEntry;
import com.velrizo.epubreadera.reader.ReaderItemGroup;
import com.velrizo.epubreadera.widgets.ProgressView;

import java.util.ArrayList;
import java.util.Iterator;

public final class LibraryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private LayoutInflater inflater;
    final LocalLibraryView owner;

    public LibraryListAdapter(LocalLibraryView instance, Context conxt) {
        super();
        this.owner = instance;
        this.inflater = LayoutInflater.from(conxt);
    }

    /**
     * Search state counts exactly one section, the single group that search and setMode build;
     * otherwise a null groups list counts as zero sections.
     */
    private int groupCount() {
        if (this.owner.viewState == Consts.LIBRARY_STATUS_SEARCH) {
            return 1;
        }
        return  this.owner.groups == null ? 0 : this.owner.groups.size();
    }

    /**
     * Returns an IntRange whose start is the row inside the section, or -1 for a section header,
     * and whose end is the section number. With sections of 3 and 2 entries, headers sit at flat
     * indexes 0 and 4: index 2 gives row 2 - (4 - 3) = 1 in section 0, index 4 gives (-1, 1), and
     * index 6 moves i on to 7 and gives row 6 - (7 - 2) = 1 in section 1.
     */
    private IntRange rowAt(int index) {
        if (index == 0) {
            return new IntRange(-1, 0);
        } else {
            // i always holds the flat index of the next section's header; here it starts past
            // index 0's header and the first section's entries.
            int i = 1 + itemCountInGroup(0);
            for (int j = 0; j < groupCount(); ) {
                if (i > index)
                    return new IntRange(index - (i - itemCountInGroup(j)), j);
                // When index lands exactly on that header it belongs to the next section, so j is
                // raised before the range is built.
                if (i == index) {
                    j++;
                    return new IntRange(-1, j);
                }
                j++;
                i += 1 + itemCountInGroup(j);
            }
        }
        return null;
    }

    /**
     * Reads the section's entry count from searchGroups in search state and from groups otherwise,
     * where a missing groups list gives 0.
     */
    private int itemCountInGroup(int index) {
        if (owner.viewState == Consts.LIBRARY_STATUS_SEARCH)
            return ((ReaderItemGroup)owner.searchGroups.get(index)).entries.size();
        else {
            if (owner.groups == null || owner.groups.size() < index)
                return 0;
            return ((ReaderItemGroup)owner.groups.get(index)).entries.size();
        }
    }
    
    /*
     * 显示分组头和分组项拼到一起求出项总数
     */
    @Override
    public final int getCount() {
        // Sections of 3 and 2 entries give (3 + 1) + (2 + 1) = 7 rows.
        int itemCount = 0;
        for (int index = 0; index < this.groupCount(); index++) {
            itemCount += itemCountInGroup(index) + 1; // 分组头和分组项拼到一起求出项总数
        }
        return itemCount;
    }

    @Override
    public final Object getItem(int n) {
        IntRange range = rowAt(n);
        if (range.start == -1) {
            // 分组头
            int section = range.end;
            return null;
        } else {
            // 分组项
            int row = range.start;
            int section = range.end;
            return null;
        }
    }

    @Override
    public final long getItemId(int n) {
        IntRange range = rowAt(n);
        if (range.start == -1) {
            int section = range.end;
            return 0L;
        } else {
            int row = range.start;
            int section = range.end;
        }
        return 0L;
    }

    @Override
    public final int getItemViewType(int n) {
        // Headers are type 0 and entries type 1, matching the two types of getViewTypeCount, so a
        // recycled view handed to getView comes from a row of the same kind and its tag can be
        // cast to the matching holder.
        return rowAt(n).start == -1 ? 0 : 1;
    }

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder = null;
        ItemViewHolder itemHolder = null;
        Object itemObj;

        IntRange range = rowAt(n);
        int sectionNo = range.end;
        int rowNo = range.start;
        // A new view stores its holder as its tag; a recycled view reuses the holder from its tag
        // and skips the findViewById lookups.
        if (view == null) {
            if (range.start == -1) {
                // 分组头
                view = this.inflater.inflate(R.layout.main_library_list_header, null);
                holder = new HeaderViewHolder(this.owner);
                holder.headerLabel = (TextView)view.findViewById(R.id.sectionHeader);
                view.setTag(holder);
            } else {
                // 分组项
                view = this.inflater.inflate(R.layout.main_library_list_item, null);
                itemHolder = new ItemViewHolder(this.owner);
                itemHolder.cover = (ImageView)view.findViewById(R.id.imageView);
                itemHolder.title = (TextView)view.findViewById(R.id.textLabel);
                itemHolder.detail = (TextView)view.findViewById(R.id.detailTextLabel);
                itemHolder.progress = (ProgressView)view.findViewById(R.id.progressView);
                itemHolder.accessory = (ImageView)view.findViewById(R.id.accessoryView);
                view.setTag(itemHolder);
            }
        } else if (range.start == -1) {
            // 分组头
            holder = (HeaderViewHolder)view.getTag();
        } else {
            // 分组项
            itemHolder = (ItemViewHolder)view.getTag();
        }

        // A header shows its group's name, from searchGroups in search state and from groups
        // otherwise; a null name shows as empty text.
        if (range.start == -1) {
            // 分组头
            if (this.owner.viewState == Consts.LIBRARY_STATUS_SEARCH) {
                //搜索模式
                String string = ((ReaderItemGroup)this.owner.searchGroups.get(sectionNo)).name;
                if (string == null) {
                    string = "";
                }
                holder.headerLabel.setText(string);
                return view;
            } else {
                // 非搜索模式
                String string = ((ReaderItemGroup)this.owner.groups.get(sectionNo)).name;
                if (string == null) {
                    string = "";
                }
                holder.headerLabel.setText(string);
                return view;
            }
        } else {
            // 分组项
            if (this.owner.viewState != 2) {
                //非搜索模式
                itemObj = ((ReaderItemGroup)this.owner.groups.get(sectionNo)).entries.get(rowNo);
                itemHolder.title.setText(((BookInfo)itemObj).title);
                itemHolder.detail.setText(((BookInfo)itemObj).detail);
            } else {
                //搜索模式
                itemObj = ((ReaderItemGroup)this.owner.searchGroups.get(sectionNo)).entries.get(rowNo);
                itemHolder.title.setText(((BookInfo)itemObj).title);
                itemHolder.detail.setText(((BookInfo)itemObj).detail);
            }
            // Selection mode: the check box replaces the progress bar. The box shows as checked when
            // the book's path is in selectedBookIds.
            if (this.owner.viewState == Consts.LIBRARY_STATUS_EDIT) {
                //清除模式
                itemHolder.accessory.setVisibility(View.VISIBLE);
                itemHolder.progress.setVisibility(View.GONE);
                itemHolder.accessory.setImageResource(R.drawable.check_empty);
                Iterator selectedIter = this.owner.selectedBookIds.iterator();
                while(selectedIter.hasNext()){
                    String strSelectedItem = (String)selectedIter.next();
                    if (strSelectedItem.equals(((BookInfo)itemObj).path)) {
                        itemHolder.accessory.setImageResource(R.drawable.check_selected);
                        break;
                    }
                }
            } else {
                //非清除模式
                itemHolder.accessory.setVisibility(View.GONE);
                itemHolder.progress.setVisibility(View.VISIBLE);
                // Outside edit state the progress bar shows the progress of the book's first
                // bookmark, looked up by path in the owner's BookDatabase.
                PageEntry entry = this.owner.library.getFirstBookmark(((BookInfo)itemObj).path);
                itemHolder.progress.setProgress(entry.progress);
            }

            {
                // The cover comes from a thumbnail file derived from the book path; a missing file
                // is first created from the book and its coverSource, and the file is checked
                // again before decoding.
                String coverThumbPath = ReaderUtils.getThumbPath(((BookInfo)itemObj).path);
                if (!ReaderUtils.fileExists(coverThumbPath)) {
                    ReaderUtils.createCoverThumbnail(((BookInfo)itemObj).path, ((BookInfo)itemObj).coverSource);
                }
                // An empty thumbnail path also falls back to the bundled placeholder image.
                if (coverThumbPath.equals("") || !ReaderUtils.fileExists(coverThumbPath)) {
                    // 文件不存在时，使用默认图标
                    Bitmap bitmapBefore = BitmapFactory.decodeResource(this.owner.context.getResources(), R.drawable.placeholder);
                    BitmapDrawable drawable = new BitmapDrawable(this.owner.context.getResources(), bitmapBefore);
                    itemHolder.cover.setImageDrawable(drawable);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the thumbnail at full resolution with no
                    // downscaling.
                    options.inSampleSize = 1;
                    Bitmap thumbnail = BitmapFactory.decodeFile(coverThumbPath, options);
                    itemHolder.cover.setImageBitmap(thumbnail);
                }
            }

            return view;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check follows the state: states other than 2 need a non-empty groups list, search
        // state a non-empty searchGroups list.
        if ((this.owner.viewState != 2 && (this.owner.groups == null || this.owner.groups.size() == 0))
                || (this.owner.viewState == Consts.LIBRARY_STATUS_SEARCH && (this.owner.searchGroups == null || this.owner.searchGroups.size() == 0))) {
            return;// 无数据，退出列表（并非关闭）显示
        }

        // Position 0 is the segmented control that LocalLibraryView adds as a list header view, so
        // subtracting one gives the adapter's own flat index; position 3 maps to adapter row 2.
        int row = position - 1;
        IntRange range = this.rowAt(row);
        int section = range.end;
        row = range.start;
        if (range.start < 0) {
            return;// 分组头，退出列表（并非关闭）显示
        }

        BookInfo book;
        if (this.owner.viewState == Consts.LIBRARY_STATUS_SEARCH) {
            book = (BookInfo)((ReaderItemGroup)this.owner.searchGroups.get(section)).entries.get(row);
        } else {
            book = (BookInfo)((ReaderItemGroup)this.owner.groups.get(section)).entries.get(row);
        }

        // Selection mode toggles the book's path in or out of selectedBookIds and redraws the check
        // marks; no book is opened.
        if (this.owner.viewState == Consts.LIBRARY_STATUS_EDIT) {
            // The position of the matching path is counted during the search so it can be removed
            // by index; a path not yet present is appended, so each click flips the book's
            // selected state.
            boolean found = false;
            int foundIndex = 0;
            Iterator selectedIter = this.owner.selectedBookIds.iterator();
            while (selectedIter.hasNext()) {
                String selectedPath = (String)selectedIter.next();
                if (selectedPath.equals(book.path)) {
                    found = true;
                    break;
                }
                foundIndex++;
            }

            if (found) {
                this.owner.selectedBookIds.remove(foundIndex);
            } else {
                this.owner.selectedBookIds.add(book.path);
            }

            this.owner.selectedBookIds.size();
            this.notifyDataSetChanged();
            return;// 选中模式，退出列表（并非关闭）显示
        }

        // Outside edit state a click asks the listener to open the book, identified by its path.
        this.owner.listener.openBook(book.path);
    }

    /**
     * Long press works only in browse mode. It tells the listener, whose edit mode starts an empty
     * selection, then adds just this book. Returning true consumes the press, so no item click
     * follows.
     */
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        if (this.owner.viewState != 0) {
            return handled;
        }

        // Same offset as in onItemClick: the segmented control header takes ListView position 0.
        int n = position - 1;
        IntRange range = this.rowAt(n);
        n = range.end;
        int itemNo = range.start;
        if (range.start < 0) {
            return handled;// 分组头，退出列表（并非长按）事件
        }

        // Only groups is read here, since only viewState 0 gets past the check above.
        ReaderItemGroup grp = (ReaderItemGroup)this.owner.groups.get(n);
        BookInfo bookInfo = (BookInfo)grp.entries.get(itemNo);
        // The list is emptied or created before onSelectionStarted and the path is added only
        // afterwards, so if the listener calls setMode with the edit state, which clears the list,
        // the pressed book still ends up as the single selection.
        if (this.owner.selectedBookIds != null) {
            this.owner.selectedBookIds.clear();
        } else {
            this.owner.selectedBookIds = new ArrayList();
        }
        this.owner.listener.onSelectionStarted();// 启用选中模式
        this.owner.selectedBookIds.add(bookInfo.path);
        this.notifyDataSetChanged();
        handled = true;
        return handled;
    }
}
