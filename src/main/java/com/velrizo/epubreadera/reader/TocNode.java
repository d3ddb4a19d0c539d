/*
 * Stores one node of the contents tree: a title, an id, a depth and the expanded and checked
 * flags. Only addChild links nodes together: it sets the child's parent and makes the child's
 * depth one more than the parent's, so a child of a depth-2 node gets depth 3.
 */
package com.velrizo.epubreadera.reader;

import java.util.ArrayList;

public final class TocNode
{
	private String title;
	private int id;
	private int depth;
	private boolean leaf;
	private boolean hasChildren;
	private boolean expanded;
	private boolean checked = false;
	private ArrayList children = new ArrayList();
	private TocNode parent;
	
	public TocNode(String title, int id)
	{
		this.id = id;
		this.title = title;
		this.depth = 0;
		this.leaf = true;
		this.hasChildren = false;
		this.parent = null;
	}

	public final int getId()
	{
		return this.id;
	}

	public final void setDepth(int depth)
	{
		this.depth = depth;
	}

	public final void addChild(TocNode child)
	{
		this.children.add(child);
		this.leaf = false;
		this.hasChildren = true;
		child.parent = this;
		// The depth is copied when the child is linked, so a later setDepth on the parent does not
		// update children that are already attached.
		child.depth = (1 + this.depth);
	}

	public final void setExpanded(boolean expand)
	{
		this.expanded = expand;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final boolean hasChildren()
	{
		return this.hasChildren;
	}

	public final int getDepth()
	{
		return this.depth;
	}

	public final boolean isExpanded()
	{
		return this.expanded;
	}

	public final ArrayList getChildren()
	{
		// Returns the node's own list, so adding to it directly skips the parent, depth and leaf
		// updates that addChild makes.
		return this.children;
	}

	public final TocNode getParent()
	{
		return this.parent;
	}

	public final boolean isChecked()
	{
		return this.checked;
	}

	public final void check()
	{
		this.checked = true;
	}
}
