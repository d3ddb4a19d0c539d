/*
 * Extends NanoHTTPD with a small file API over the reader's inbox, fonts and dictionaries folders.
 * Any other request falls back to NanoHTTPD's own serving from assets or a folder. serve()
 * dispatches on method and URI: GET /files returns a file list, GET /files/<path> streams a file,
 * a POST with _method=delete removes one, and POST /files copies uploaded temp files into a folder
 * chosen by extension. File paths are the documents path plus the request path and are rejected if
 * they contain a ".." segment. serveDone closes streamed file data after each response.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class HttpServer extends NanoHTTPD {
	static final String TAG = "HttpServer";
	
	/**
	 * Fallback requests are served from the app's assets under assetRoot.
	 */
	public HttpServer(int port, Context ctx, String assetRoot) throws IOException {
		super(port, ctx.getAssets(), assetRoot);
	}

	/**
	 * Fallback requests are served from the given folder on disk.
	 */
	public HttpServer(int port, String wwwroot) throws IOException {
		super(port, new File(wwwroot).getAbsoluteFile());
		
	}

	@Override
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
		Log.d(TAG, "httpd request >>" + method + " '" + uri + "' " + "   " + parms);
		
		// A POST carrying _method=delete is handled as a delete of the file named by the URI,
		// whatever that URI is.
		String extraMethod = parms.getProperty("_method");
		
		// Order matters here. The exact /files match must come before the prefix match, or the
		// listing request would be treated as a download. The delete check must come before the
		// upload check, so that a POST to /files with _method=delete goes to delete.
		if (method.equalsIgnoreCase("GET") && uri.equals("/files")) {
			return serveFileList(uri, method, header, parms, files);
		} else if (method.equalsIgnoreCase("GET") && uri.startsWith("/files")) {
			return serveDownloadFile(uri, method, header, parms, files);
		} else if (method.equalsIgnoreCase("POST") && extraMethod != null && extraMethod.equals("delete")) {
			return serveDeleteFile(uri, method, header, parms, files);
		} else if (method.equalsIgnoreCase("POST") && uri.equals("/files")) {
			return serveUploadFile(uri, method, header, parms, files);
		}else {
			return super.serve(uri, method, header, parms, files);
		}
	}
	
	public Response serveFileList(String uri, String method, Properties header, Properties parms, Properties files) {
		// Entries whose normalized name starts with a dot, and directories, are skipped. Ids count
		// only the listed entries, so they run 0, 1, 2 and so on. Objects use single quotes, as in
		// [{'name':'inbox/a.epub','size':1024,'id':0}].
		List<HttpFileEntity> fileList = getUploadedFiles();
		int i = 0;
		String jsonStr = "[";
		for (HttpFileEntity httpFileEntity : fileList) {
			if (!httpFileEntity.normalizedFileName.startsWith(".") && !httpFileEntity.isDir) {
				jsonStr = jsonStr + "{'name':'" + escapeQuoted(httpFileEntity.getNormalizedFileName()) + "',";
				jsonStr = jsonStr + "'size':" + httpFileEntity.getSize() + ",";
				jsonStr = jsonStr + "'id':" + i + "},";
				i++;
			}
		}
		// Strips the comma after the last object. With no entries, jsonStr is just "[" (length 1),
		// so nothing is cut and the result is "[]".
		if (jsonStr.length() > 2) {
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		}
		jsonStr = jsonStr + "]";
		return new Response("200 OK", "text/plain", jsonStr);
	}
	
	public Response serveDownloadFile(String uri, String method, Properties header, Properties parms, Properties files) {
		// For example, "/files/inbox/a.epub" becomes the documents path plus "inbox/a.epub". Any
		// "//" left by the join is collapsed to a single "/".
		String fn = uri.replace("/files/", "");
		fn = MiscUtils.getDocumentsPath() + fn;
		fn = fn.replace("//", "/");
		
		Response response;
		
		if (containsParentDir(fn) || !MiscUtils.fileExists(fn)) {
			response =  new Response("404 Not Found", "text/plain", "Error 404, file not found.");
		} else {
			InputStream in;
			try {
				in = new FileInputStream(fn);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return new Response("404 Not Found", "text/plain", "Error 404, file not found.");
			}
			// The stream is left open here and closed in serveDone once the response has been
			// sent. The content type is always text/plain.
			response = new Response("200 OK", "text/plain", in);
		}
		
		return response;
	}
	
	public Response serveDeleteFile(String uri, String method, Properties header, Properties parms, Properties files) {
		// The file is named by the URI, just as for downloads, and the same ".." and existence
		// checks apply.
		String fn = uri.replace("/files/", "");
		fn = MiscUtils.getDocumentsPath() + fn;
		fn = fn.replace("//", "/");
		
		Response response;
		
		if (containsParentDir(fn) || !MiscUtils.fileExists(fn)) {
			response =  new Response("404 Not Found", "text/plain", "Error 404, file not found.");
		} else {
			MiscUtils.deleteFile(fn);
			response = new Response("200 OK", "text/plain", "");
		}
		
		return response;
	}
	
	public Response serveUploadFile(String uri, String method, Properties header, Properties parms, Properties files) {
		//upload file
		Enumeration<?> en = files.propertyNames();
		while(en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String tempFile = files.getProperty(key);
			String destFile = parms.getProperty(key);
			if (tempFile != null && destFile != null && !tempFile.equals("") && !destFile.equals("")
					&& !containsParentDir(destFile)) {
				if (MiscUtils.fileExists(tempFile)) {
					
					String fnLow = destFile.toLowerCase();
					String inboxPath = "";
					// The extension, matched case-insensitively, picks the folder: .epub goes to
					// the inbox, .ttf to fonts, and .ifo, .idx or .dict.dz to dictionaries. Any
					// other file is skipped silently.
					if (fnLow.endsWith(".epub")) {
						inboxPath = MiscUtils.getInboxPath();
					} else if (fnLow.endsWith(".ttf")) {
						inboxPath = MiscUtils.getFontsPath(true);
					} else if (fnLow.endsWith(".ifo") || fnLow.endsWith(".idx") || fnLow.endsWith(".dict.dz")) {
						inboxPath = MiscUtils.getDictsPath(true);
					} else {
						continue;
					}
					
					destFile = inboxPath + destFile;
					destFile = destFile.replace("//", "/");
					MiscUtils.copyFile(tempFile, destFile);
				}
			}
		}
		
		// The reply is 200 even when nothing was copied.
		return new Response("200 OK", "text/plain", "");
	}
	
	// escapes a value for use inside a single-quoted string of the file list
	private static String escapeQuoted(String value) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	// true if the path has a ".." segment that could leave the target folder
	private static boolean containsParentDir(String path) {
		// Splits on both "/" and "\", so "a\..\b" is caught as well as "a/../b". A segment such as
		// "..x" is not exactly ".." and passes.
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void serveDone(Response response) {
		try {
			// Only streaming responses hold an open stream, and any failure to close it is
			// ignored.
			if (response.isStreaming) response.data.close();
		} catch (IOException e) {
		}
	}
	
	
	
	/**
	 * Gathers entries from the inbox, fonts and dictionaries folders. Each name is prefixed with
	 * "inbox/", "fonts/" or "dicts/". A folder that is not a directory is skipped. The list is
	 * sorted by HttpFileEntity's natural ordering.
	 */
	public List<HttpFileEntity> getUploadedFiles() {
		List<HttpFileEntity> list = new ArrayList<HttpFileEntity>();
		String inboxPath = MiscUtils.getInboxPath();
		File inboxFilesPath = new File(inboxPath);
		if (inboxFilesPath.isDirectory()) {
			File[] filesInPath = inboxFilesPath.listFiles();
			for (File file : filesInPath) {
				HttpFileEntity fileEntity = new HttpFileEntity();
				fileEntity.setName("inbox/" + file.getName());
				fileEntity.setSize(file.length());
				fileEntity.isDir = file.isDirectory();
				list.add(fileEntity);
			}
		}
		
		//fonts path
		String fontsPath = MiscUtils.getFontsPath(true);
		File fontFilesPath = new File(fontsPath);
		if (fontFilesPath.isDirectory()) {
			File[] filesInPath = fontFilesPath.listFiles();
			for (File file : filesInPath) {
				HttpFileEntity fileEntity = new HttpFileEntity();
				fileEntity.setName("fonts/" + file.getName());
				fileEntity.setSize(file.length());
				fileEntity.isDir = file.isDirectory();
				list.add(fileEntity);
			}
		}
		
		//dicts path
		String dictsPath = MiscUtils.getDictsPath(true);
		File dictsFilesPath = new File(dictsPath);
		if (dictsFilesPath.isDirectory()) {
			File[] filesInPath = dictsFilesPath.listFiles();
			for (File file : filesInPath) {
				HttpFileEntity fileEntity = new HttpFileEntity();
				fileEntity.setName("dicts/" + file.getName());
				fileEntity.setSize(file.length());
				fileEntity.isDir = file.isDirectory();
				list.add(fileEntity);
			}
		}
				
		Collections.sort(list);
		return list;
	}
	
}
