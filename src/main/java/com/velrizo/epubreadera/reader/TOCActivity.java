/*
 * Shows a book's table of contents as a collapsible tree, or its bookmarks or notes, taking the
 * book id, the starting tab and the current chapter id from the launching intent. onCreate builds
 * the tree from the stored chapter list, opens the path down to the current chapter and picks the
 * adapter for the starting tab. onCheckedChanged swaps adapters and re-queries marks when the tab
 * changes. Tapping a leaf chapter finishes with result code 1 and the chapter's id, tapping a
 * parent expands or collapses it in the flattened row list, and back sets result code 0.
 */
package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Activity that displays the Table of Contents or Bookmarks or Notes;
 * 
 */
public class TOCActivity extends Activity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * One of the Consts.SEG_INDEX values; it is also sent back with a chosen chapter.
	 */
	int tabType = Consts.SEG_INDEX_TOC;
	/**
	 * Entry id of the chapter to highlight, compared with TocEntry.entryId rather than with a list
	 * position.
	 */
	int chapterIndex = 0;
	/**
	 * Row of the highlighted chapter in nodes once the tree is built, or 0 when no entry matches.
	 */
	int currentIndex = 0;
	private TocNode currentNode = null;

	private String bookId;
	Vector tocEntries = null;
	/**
	 * Bookmarks or notes of the book for the current tab; a null or empty list shows the hint
	 * image.
	 */
	ArrayList markList = null;

	private TocTreeAdapter tocTreeAdapter;
	private TocListAdapter bookmarkAdapter;
	private TocLongClickListener itemLongClickListener;

	Intent intent;
	/**
	 * Visible, flattened tree rows in display order; tocTreeAdapter and onItemClick both index into
	 * this same list.
	 */
	ArrayList nodes = new ArrayList();
	BookDatabase dataStore = null;
	ImageView tipImage;
	ListView listView;

	private SegmentedRadioGroup tabGroup;
	private RadioButton chapterTabButton;
	private RadioButton bookmarkTabButton;
	private RadioButton noteTabButton;

	/**
	 * Expands the node and inserts its children right after it in the
	 * visible list.
	 */
	private void expandNode(TocNode node, int position) {
		// Children are inserted in order from position + 1 onward, each one level deeper than the
		// parent and marked collapsed, so their own children stay hidden until tapped.
		node.setExpanded(true);
		int size = node.getChildren().size();
		int nextDepth = node.getDepth() + 1;
		for (int i = 0; i < size; i++) {
			TocNode childNode = (TocNode) node.getChildren().get(i);
			childNode.setDepth(nextDepth);
			childNode.setExpanded(false);
			nodes.add(position + 1 + i, childNode);
		}
	}

	/**
	 * Callback for key events.
	 * 
	 * @param event
	 *            The event object.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Result code 0 with the received intent is set only when the activity was
				// launched with extras; super then handles the key as usual.
				if (intent.getExtras() != null) {
					this.setResult(0, intent);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.button_one) { /* 目录 */
			listView.setAdapter(tocTreeAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(itemLongClickListener);
			tabType = Consts.SEG_INDEX_TOC;
			tipImage.setVisibility(View.GONE);
		} else if (checkedId == R.id.button_two) { /* 书签 */
			listView.setAdapter(bookmarkAdapter);
			listView.setOnItemClickListener(bookmarkAdapter);
			listView.setOnItemLongClickListener(null);
			tabType = Consts.SEG_INDEX_BOOKMARKS;
			markList = null;
			// Re-queried on every switch to this tab. If nothing is found the add-bookmark hint
			// shows; otherwise the hint is made invisible but keeps its layout space.
			markList = dataStore.queryAllBookmarks(tabType, bookId);
			if (markList == null || markList.size() == 0) {
				tipImage.setImageResource(R.drawable.tip_add_bookmark);
				tipImage.setVisibility(View.VISIBLE);
			} else {
				tipImage.setVisibility(View.INVISIBLE);
			}
			bookmarkAdapter.notifyDataSetChanged();
		} else if (checkedId == R.id.button_three) { /* 笔记 */
			listView.setAdapter(bookmarkAdapter);
			listView.setOnItemClickListener(bookmarkAdapter);
			listView.setOnItemLongClickListener(null);
			tabType = Consts.SEG_INDEX_NOTES;
			markList = null;
			markList = dataStore.queryAllBookmarks(tabType, bookId);
			if (markList == null || markList.size() == 0) {
				tipImage.setImageResource(R.drawable.tip_add_note);
				tipImage.setVisibility(View.VISIBLE);
			} else {
				tipImage.setVisibility(View.INVISIBLE);
			}
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uncaught exceptions on threads without their own handler now go to CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		intent = getIntent();
		if (intent != null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				bookId = extra.getString("bookId");
				tabType = extra.getInt("type");
				chapterIndex = extra.getInt("chapterIndex");
			}
		}

		setContentView(R.layout.main_reader_toc);
		ReaderUtils.restoreBrightness(this);

		tabGroup = (SegmentedRadioGroup) findViewById(R.id.segment_toc);

		chapterTabButton = (RadioButton) findViewById(R.id.button_one);
		bookmarkTabButton = (RadioButton) findViewById(R.id.button_two);
		noteTabButton = (RadioButton) findViewById(R.id.button_three);

		// The tab is checked before tabGroup gets its listener at the end of onCreate, so this
		// does not call onCheckedChanged while listView and the adapters are still unset.
		switch (tabType) {
		case Consts.SEG_INDEX_TOC:
			chapterTabButton.setChecked(true);
			break;
		case Consts.SEG_INDEX_BOOKMARKS:
			bookmarkTabButton.setChecked(true);
			break;
		case Consts.SEG_INDEX_NOTES:
			noteTabButton.setChecked(true);
			break;
		}

		// tmpNodes maps a level k to the node whose children sit at level k. Slot 0 holds a
		// placeholder root, and top-level entries go straight into nodes. For entries A, B, C, D
		// at levels 0, 1, 2, 1: A is stored at slot 1 and B at slot 2, so B joins A, C joins B and
		// D joins A.
		TocNode bookNode = new TocNode("rootnode", -1);
		ArrayList tmpNodes = new ArrayList();
		tmpNodes.add(bookNode);

		dataStore = BookDatabase.getInstance();
		if (bookId != null && !bookId.equals("")) {
			int i, level, id, size;
			tocEntries = dataStore.queryChapters(bookId, false);
			size = tocEntries.size();
			for (i = 0; i < size; i++) {
				TocEntry te = (TocEntry) tocEntries.get(i);
				level = te.level;
				id = te.entryId;
				TocNode node = new TocNode(te.title, id);
				if (chapterIndex == id) {
					node.check();
					currentNode = node;
					currentIndex = i;
				}

				// A node becomes a parent slot only when the next entry is deeper; setting an
				// existing slot replaces the parent left there by an earlier branch at that level.
				if (i < size - 1) {
					int nextLevel = ((TocEntry) tocEntries.get(i + 1)).level;
					if (nextLevel > level) {
						if (tmpNodes.size() <= nextLevel)
							tmpNodes.add(node);
						else
							tmpNodes.set(nextLevel, node);
					}
				}

				if (level == 0) {
					nodes.add(node);
				} else {
					TocNode supNode = (TocNode) tmpNodes.get(level);
					supNode.addChild(node);
				}
			}
			tmpNodes.clear();

			if (currentNode != null) {
				if (currentNode.getDepth() > 0) {
					// Collects every ancestor, nearest first, then expands from the outermost
					// inward, so each ancestor already has a row in nodes when indexOf looks it
					// up.
					TocNode parent = currentNode.getParent();
					while (parent != null) {
						tmpNodes.add(parent);
						parent = parent.getParent();
					}

					if (tmpNodes.size() > 0) {
						for (i = tmpNodes.size() - 1; i >= 0; i--) {
							TocNode n = (TocNode) tmpNodes.get(i);
							expandNode(n, nodes.indexOf(n));
						}
					}
				}
				// Replaces the entry index set in the loop with the chapter's row in the visible
				// list.
				currentIndex = nodes.indexOf(currentNode);
			}
		}

		tipImage = (ImageView) findViewById(R.id.tipImage);
		tipImage.setVisibility(View.GONE);

		bookmarkAdapter = new TocListAdapter(this, this);
		tocTreeAdapter = new TocTreeAdapter(this, nodes);
		listView = (ListView) findViewById(R.id.listView);
		itemLongClickListener = new TocLongClickListener(this);

		switch (tabType) {
		case Consts.SEG_INDEX_TOC:
			listView.setAdapter(tocTreeAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(itemLongClickListener);

			this.listView.postDelayed(new TocSelectRunnable(this), 500);
			break;
		case Consts.SEG_INDEX_BOOKMARKS:
			listView.setAdapter(bookmarkAdapter);
			listView.setOnItemClickListener(bookmarkAdapter);
			listView.setOnItemLongClickListener(null);
			markList = dataStore.queryAllBookmarks(tabType, bookId);
			if (markList == null || markList.size() == 0) {
				tipImage.setImageResource(R.drawable.tip_add_bookmark);
				tipImage.setVisibility(View.VISIBLE);
			}
			break;
		case Consts.SEG_INDEX_NOTES:
			listView.setAdapter(bookmarkAdapter);
			listView.setOnItemClickListener(bookmarkAdapter);
			listView.setOnItemLongClickListener(null);
			markList = dataStore.queryAllBookmarks(tabType, bookId);
			if (markList == null || markList.size() == 0) {
				tipImage.setImageResource(R.drawable.tip_add_note);
				tipImage.setVisibility(View.VISIBLE);
			}
			break;
		}
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TocNode node = (TocNode) nodes.get(position);
		if (!node.hasChildren()) {
			int nodeId = node.getId();
			// Type, entry id and percent 0 are put on the received intent and returned only when
			// that intent carried extras; finish runs either way.
			if (intent.getExtras() != null) {
				intent.putExtra("type", tabType);
				intent.putExtra("id", nodeId);
				intent.putExtra("percent", 0);
				this.setResult(1, intent);
			}
			finish();
		} else {
			if (node.isExpanded()) {
				node.setExpanded(false);
				ArrayList removeNodes = new ArrayList();
				// Removes the whole visible subtree, from the row after the node up to the first
				// row at the same or a shallower depth. For a depth-0 node at row 2 followed by
				// depths 1, 2 and 0, rows 3 and 4 are removed.
				for (int i = position + 1; i < nodes.size(); i++) {
					if (node.getDepth() >= ((TocNode) nodes.get(i)).getDepth()) {
						break;
					}
					removeNodes.add(nodes.get(i));
				}
				nodes.removeAll(removeNodes);
				tocTreeAdapter.notifyDataSetChanged();
			} else {
				expandNode(node, position);
				tocTreeAdapter.notifyDataSetChanged();
			}
		}
	}
}
