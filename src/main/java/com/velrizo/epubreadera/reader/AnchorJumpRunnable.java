/*
 * Runnable that builds a javascript: URL calling JumpToAnchor with the activity's current anchor,
 * escaped for a quoted literal, and loads it into the activity's webView.
 */
package com.velrizo.epubreadera.reader;

/*
 * A runnable whose job is to load javascript code to jump to a certain anchor.
 */
final class AnchorJumpRunnable implements Runnable {
	  final ReaderActivity activity;

	  AnchorJumpRunnable(ReaderActivity reader) {
	    activity = reader;
	  }

	public void run() {	     
	    String anchor = jsString(String.valueOf(activity.anchor));
	    String js = "javascript:window.HTMLOUT.JumpToAnchor(JumpToAnchor('"+anchor+"'))";	
		activity.webView.loadPage(js);
	  }

	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	}
