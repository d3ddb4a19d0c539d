/*
 * Caches a subject row's label view in the row tag for SubjectListAdapter.
 */
package com.velrizo.epubreadera.locallibrary;

import android.widget.TextView;

//Holder类
final class SubjectItemHolder {
	final SubjectListAdapter owner;
	
	TextView labelView;
	
	SubjectItemHolder(SubjectListAdapter containedAdapter)
	{
		this.owner = containedAdapter;
	}
}
