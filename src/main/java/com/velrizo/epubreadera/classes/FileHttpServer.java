/*
 * Serves the reader's file manager over HTTP and routes requests in serve. GET /files returns a
 * sorted JSON-like list of the inbox, fonts and dicts folders. GET /files/<path> streams one file.
 * A POST with _method=delete removes a file, and POST /files stores uploaded epub, ttf and
 * dictionary files by extension. Every request-built path must pass isInsideDir under its target
 * root before it is read, written or deleted. Anything else goes to BaseHttpServer.serve, and
 * closeResponse closes the streams that serveFile opened.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public final class FileHttpServer extends BaseHttpServer
{
	public FileHttpServer(Context context, String assetRoot) throws IOException
	{
		super(context.getAssets(), assetRoot);
	}
	
	private HttpResponse serveFile(String uri)
	{
		// 类似"/files/inbox/ssss.pdf", 这里去除了最前面的/files/
		uri = uri.replace("/files/", "");	// java中replace都替换的是所有的
		// The request path is appended to the app root and doubled slashes are collapsed before
		// the containment and existence checks.
		String fullpath = ReaderUtils.getAppRootDir() + uri;
		fullpath = fullpath.replace("//", "/");
		// The containment check uses canonical paths, so a request such as "/files/../x" that
		// resolves outside the app root gets a 404.
		if ( !isInsideDir(ReaderUtils.getAppRootDir(), fullpath) || !ReaderUtils.fileExists(fullpath) )
		{
			return new HttpResponse(this, "404 Not Found", "text/plain", "Error 404, file not found.");
		}
		
		// Every file is sent as text/plain regardless of its type.
		String mime = "text/plain";
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(fullpath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return new HttpResponse(this, "404 Not Found", "text/plain", "Error 404, file not found.");
		}
		
		// The open stream is owned by the response and closed later in closeResponse.
		return new HttpResponse(this, "200 OK", mime, fis);	// mime决定了浏览器如何显示这个文件，如果mime=text/plain则将这个文件以纯文本的格式展现
	}	
	
	private HttpResponse uploadFiles(Properties fileNames, Properties tempPaths)
	{
		// tempPaths maps each upload field to the temporary file the base server wrote. fileNames
		// maps the same field to the client's filename.
		Enumeration elementsEnumeration = tempPaths.propertyNames();
		while (elementsEnumeration.hasMoreElements())
		{
			String key = (String)elementsEnumeration.nextElement();
			String source = tempPaths.getProperty(key);
			String filename = fileNames.getProperty(key);
			if (source == null || filename == null || source.equals("")
					|| filename.equals(""))
			{
				continue;
			}	
			
			if ( ReaderUtils.fileExists(source) )
			{
				String filenameLower = filename.toLowerCase();
				String destpath = "";
				// The destination folder is chosen by lowercase extension. Any other extension
				// leaves destpath empty, and that upload is skipped below.
				if ( filenameLower.endsWith(".epub") )
				{
					destpath = ReaderUtils.getInboxDir();
				}
				else if ( filenameLower.endsWith(".ttf") )
				{
					destpath = ReaderUtils.getFontsDir();
				}
				else if ( filenameLower.endsWith(".ifo") || filenameLower.endsWith(".idx") || filenameLower.endsWith(".dict.dz") )	// 这里需要手动保证，不要漏了某些文件啦		
				{
					destpath = ReaderUtils.getDictsDir();
				}
				
				String destdir = destpath;
				destpath = destpath + filename;
				destpath = destpath.replace("//", "/");
				// The check rejects names whose "..", separators or symlinks would resolve outside
				// the chosen folder.
				if ( destdir.equals("") || !isInsideDir(destdir, destpath) )
				{
					continue;
				}
				
				ReaderUtils.copyFile(source, destpath);			
			}
		}
		

		// The reply is always 200 with an empty body, even when some uploads were skipped.
		return new HttpResponse(this, "200 OK", "text/plain", "");
	}
	
	// 列出所有的文件信息
	private HttpResponse listFiles()
	{
		List fileArr = new ArrayList();
		// 加到文件列表里去的是一个个FileEntry对象，里面包含路径及文件名称等信息
		
		String dirpath = ReaderUtils.getInboxDir();	
		// Each of the three folders is listed the same way, and each name is prefixed with its
		// folder so the client can request it back under /files/.
		File filenode = new File(dirpath);
		File[] files = null;
		if ( filenode.isDirectory() )
		{
			files = filenode.listFiles();
			FileEntry fileEntry = null;
			for (File file : files)
			{
				fileEntry = new FileEntry();
				fileEntry.setPath("inbox/" + file.getName());	// 在文件名前加上所在的目录
				fileEntry.setSize(file.length());
				fileEntry.directory = file.isDirectory();
				fileArr.add(fileEntry);
			}
		}
		
		dirpath = ReaderUtils.getFontsDir();	
		filenode = new File(dirpath);
		if ( filenode.isDirectory() )
		{
			files = filenode.listFiles();
			FileEntry fileEntry = null;			
			for (File file : files)
			{
				fileEntry = new FileEntry();
				fileEntry.setPath("fonts/" + file.getName());	// 在文件名前加上所在的目录
				fileEntry.setSize(file.length());
				fileEntry.directory = file.isDirectory();		

				fileArr.add(fileEntry);	// 直接添加 这个FileEntry对象到文件列表里去吧
			}
		}
		
		dirpath = ReaderUtils.getDictsDir();	
		filenode = new File(dirpath);
		if ( filenode.isDirectory() )
		{
			files = filenode.listFiles();
			FileEntry fileEntry = null;			
			for (File file : files)
			{
				fileEntry = new FileEntry();
				fileEntry.setPath("dicts/" + file.getName());	// 在文件名前加上所在的目录
				fileEntry.setSize(file.length());
				fileEntry.directory = file.isDirectory();		

				fileArr.add(fileEntry);	// 直接添加 这个FileEntry对象到文件列表里去吧
			}
		}
		
		// The sort uses FileEntry.compareTo, so entries come out ordered as dicts/, then fonts/,
		// then inbox/, each sorted by name ignoring case.
		Collections.sort(fileArr);
		
		// The id counts only entries that are written out, so ids run 0, 1, 2 with no gaps.
		int idx = 0;
		
		String jsonArrStr = "[";
		Iterator it = fileArr.iterator();
		while (it.hasNext())
		{
			FileEntry fileEntry = (FileEntry)it.next();
			if ( fileEntry.getDisplayName().startsWith(".") )
				continue;
			// Subdirectories are not listed.
			if ( fileEntry.directory )
			{
				continue;
			}
			else
			{
				// The output uses single quotes, for example
				// [{'name':'inbox/a.epub','size':1234,'id':0}]. The name goes through quoteName so
				// a quote inside it cannot end the string.
				jsonArrStr = jsonArrStr + "{'name':'" + quoteName(fileEntry.path) + "',";
				jsonArrStr = jsonArrStr + "'size':" + fileEntry.getSize() + ",";
				jsonArrStr = jsonArrStr + "'id':" + idx + "},";
			}
			idx ++;
		}

		// The trailing comma is dropped only when at least one entry was added; "[" alone is a
		// single character.
		if ( jsonArrStr.length() > 2 )
		{
			jsonArrStr = jsonArrStr.substring(0, jsonArrStr.length() - 1);
		}
		jsonArrStr = jsonArrStr + "]";
		
		return new HttpResponse(this, "200 OK", "text/plain", jsonArrStr);
	}	
		

	
	@Override
	public final HttpResponse serve(String uri, String method, Properties header, Properties parms, Properties files)
	{
		Log.d("HttpServer", "httpd request >>" + method + " '" + uri + "'    " + parms);
		
		HttpResponse response = null;
		
		// 删除动作由POST发出，额外带一个参数_method，其值为"delete"
		String _method = parms.getProperty("_method");
		
		// The exact "/files" test must come before the prefix test, because "/files" also starts
		// with "/files".
		if ( method.equalsIgnoreCase("GET") && uri.equals("/files") )	// 列出所有的文件信息
		{			
			response = listFiles();
		}
		else if ( method.equalsIgnoreCase("GET") && uri.startsWith("/files") )	// 返回单个文件的内容
		{			
			response = serveFile(uri);
		}
		else if ( method.equalsIgnoreCase("POST") && _method != null && _method.equals("delete") )
		{
			// 类似"/files/inbox/ssss.pdf", 这里去除了最前面的/files/
			uri = uri.replace("/files/", "");	// java中replace都替换的是所有的
			// Delete uses the same path building and containment check as serveFile.
			String fullpath = ReaderUtils.getAppRootDir() + uri;
			fullpath = fullpath.replace("//", "/");
			if ( !isInsideDir(ReaderUtils.getAppRootDir(), fullpath) || !ReaderUtils.fileExists(fullpath) )
			{
				response = new HttpResponse(this, "404 Not Found", "text/plain", "Error 404, file not found.");
				return response;
			}
			
			ReaderUtils.deleteFile(fullpath);
			
			response = new HttpResponse(this, "200 OK", "text/plain", "");
		}
		else if ( method.equalsIgnoreCase("POST") && uri.equals("/files") )
		{
			// The request parameters supply the client filenames and the files property supplies
			// the temporary paths, keyed alike.
			response = uploadFiles(parms, files);
		}
		
		else	// 其余所有的不识别的情况都传给缺省处理
		{
			response = super.serve(uri, method, header, parms, files);
		}
		return response;
	}
	
	// 列表里的文件名放在单引号里，页面把单引号换成双引号后按JSON解析，所以引号、反斜杠和控制字符都写成转义
	private static String quoteName(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if ( c == '\\' )
				sb.append("\\\\");
			else if ( c == '\'' || c == '"' || c < 0x20 )
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	// 判断路径是否位于给定目录之内
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			// Canonical paths resolve "." and ".." and symlinks, so the comparison works on the
			// real locations.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// A trailing separator is added so that a base of "/a/inbox" does not accept
			// "/a/inboxOld/x".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	@Override
	public final void closeResponse(HttpResponse response)
	{
		try
		{
			// Only responses marked loaded carry a stream to close. Close errors are ignored.
			if ( response.loaded )
			{
				response.stream.close();
			}
		}
		catch (IOException e)
		{
		}
	}
}
