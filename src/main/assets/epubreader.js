/*
 * The page side of the reader, inlined into every chapter (ReaderUtils.buildPageCss). The chapter
 * is laid out as CSS columns one page wide; the Java side turns pages by scrolling and calls these
 * functions. Points from Java are in pixels of the web view.
 */

// A web-view pixel in CSS pixels of the page
function EpubReader_ToPage(v) {
	var scale = (window.devicePixelRatio || 1) * (window.visualViewport ? window.visualViewport.scale : 1);
	return v / scale;
}

// Scrolls to the page (column) that holds the anchor and returns the new scroll offset.
function JumpToAnchor(id) {
	var el = document.getElementById(id) || document.getElementsByName(id)[0];
	if (el) {
		var pageWidth = window.innerWidth;
		var left = el.getBoundingClientRect().left + window.scrollX;
		window.scrollTo(Math.floor(left / pageWidth) * pageWidth, 0);
	}
	return Math.round(window.scrollX);
}

// The text of the first element with text at the point or below it (h: height of the page), for
// a bookmark's title.
function getElementFromPoint(x, y, h) {
	var px = EpubReader_ToPage(x), bottom = EpubReader_ToPage(h);
	for (var py = EpubReader_ToPage(y); py < bottom; py += 10) {
		var el = document.elementFromPoint(px, py);
		if (el && el != document.body && el != document.documentElement) {
			var text = el.textContent.replace(/\s+/g, ' ').trim();
			if (text.length > 0)
				return text.substring(0, 100);
		}
	}
	return '';
}

// What is at the point: "<a|img|audio|video|bookmark>;;;;;<url or note id>;;;;;<x>;;;;;<y>", or "".
function GetLinkAtPoint(x, y) {
	for (var el = document.elementFromPoint(EpubReader_ToPage(x), EpubReader_ToPage(y)); el && el.nodeType == 1; el = el.parentNode) {
		var tag = el.tagName.toLowerCase(), url = '';
		if (tag == 'highlight') {
			url = el.getAttribute('bookmarkid');
			tag = 'bookmark';
		} else if (tag == 'a') {
			url = el.getAttribute('href') ? el.href : '';
		} else if (tag == 'img') {
			url = el.src;
		} else if (tag == 'audio' || tag == 'video') {
			var source = el.querySelector('source');
			url = el.currentSrc || el.src || (source ? source.src : '');
		}
		if (url)
			return tag + ';;;;;' + url + ';;;;;' + Math.round(x) + ';;;;;' + Math.round(y);
	}
	return '';
}

function EpubReader_RemoveAllHighlights() {
	var list = document.getElementsByTagName('highlight');
	while (list.length > 0) {
		var h = list[0], parent = h.parentNode;
		while (h.firstChild)
			parent.insertBefore(h.firstChild, h);
		parent.removeChild(h);
		parent.normalize();
	}
}

// Marks the note's text, characters start..end of document.body.textContent, as note id.
function EpubReader_HighlightString(text, id, start, end) {
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
	var parts = [], pos = 0, node;
	while ((node = walker.nextNode())) {
		var len = node.data.length;
		if (pos + len > start && pos < end && /\S/.test(node.data))
			parts.push([node, Math.max(0, start - pos), Math.min(len, end - pos)]);
		pos += len;
	}
	for (var i = 0; i < parts.length; i++) {
		var n = parts[i][0];
		if (parts[i][2] < n.data.length)
			n.splitText(parts[i][2]);
		if (parts[i][1] > 0)
			n = n.splitText(parts[i][1]);
		var h = document.createElement('highlight');
		h.setAttribute('bookmarkid', id);
		n.parentNode.insertBefore(h, n);
		h.appendChild(n);
	}
}

// Once laid out, the width of the chapter (all its columns) goes to the reader.
window.addEventListener('load', function () {
	if (window.HTMLOUT)
		window.HTMLOUT.getContentWidth(String(document.documentElement.scrollWidth));
});
