/*
 * Serves one client connection on its own daemon thread, which the constructor starts. run reads
 * the request line, splits off and decodes the query, and collects headers under lower-case names.
 * For POST or PUT it reads either a multipart body, whose file parts go to temp files, or a form
 * body up to Content-Length. The parsed request goes to BaseHttpServer.serve and the reply is
 * written as HTTP/1.0. The finally block always calls closeResponse if there is a response,
 * deletes every temp upload and closes the socket, so uploads exist only for the length of the
 * request.
 */
package com.velrizo.epubreadera.classes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 处理BaseHttpServer的一个连接：解析请求（含multipart上传），调用serve，发回响应后关闭连接
 */
final class ConnectionHandler implements Runnable
{
	private final BaseHttpServer server;
	private final Socket socket;
	
	ConnectionHandler(BaseHttpServer server, Socket socket)
	{
		this.server = server;
		this.socket = socket;
		// The thread starts inside the constructor, so run may begin before the creator continues;
		// both fields are assigned before the start for that reason.
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}
	
	@Override
	public final void run()
	{
		Properties files = new Properties();	// 字段名 -> 上传文件的临时路径
		HttpResponse response = null;
		try
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			// A missing or one-word request line gives fewer than two tokens and a 400 reply; the
			// finally block still closes the socket.
			String[] tokens = requestLine == null ? new String[0] : requestLine.trim().split("\\s+");
			if ( tokens.length < 2 )
			{
				sendResponse(new HttpResponse(server, "400 Bad Request", "text/plain", "Error 400, bad request."));
				return;
			}
			String method = tokens[0];
			String uri = tokens[1];
			Properties parms = new Properties();
			Properties header = new Properties();
			
			int q = uri.indexOf('?');
			if ( q >= 0 )
			{
				decodeParms(uri.substring(q + 1), parms);
				uri = uri.substring(0, q);
			}
			// Plus signs are escaped first so URLDecoder keeps them as '+' in the path instead of
			// turning them into spaces: "/a+b%20c" becomes "/a+b c".
			uri = URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
			
			String line;
			// Headers end at the first empty line or at end of stream; lines with no colon, or a
			// colon first, are skipped, and a repeated name keeps only its last value.
			while ( (line = readLine(in)) != null && line.length() > 0 )
			{
				int p = line.indexOf(':');
				if ( p > 0 )
					header.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
			}
			
			if ( method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT") )
			{
				String contentType = header.getProperty("content-type", "");
				int b = contentType.indexOf("boundary=");
				if ( contentType.toLowerCase().startsWith("multipart/form-data") && b >= 0 )
				{
					// 9 is the length of "boundary=". Example: 'multipart/form-data;
					// boundary="xyz"; x=1' is cut at ';' and unquoted to xyz.
					String boundary = contentType.substring(b + 9);
					if ( boundary.indexOf(';') >= 0 )
						boundary = boundary.substring(0, boundary.indexOf(';'));
					boundary = boundary.trim().replace("\"", "");
					readMultipart(in, boundary, parms, files);
				}
				else
				{
					long size = 0;
					try
					{
						// A missing or non-numeric Content-Length counts as 0, so no body is read.
						size = Long.parseLong(header.getProperty("content-length", "0").trim());
					}
					catch (NumberFormatException e)
					{
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// Reads byte by byte until size bytes or end of stream, then decodes the whole
					// body as UTF-8 form fields.
					for ( long i = 0; i < size; i++ )
					{
						int c = in.read();
						if ( c < 0 )
							break;
						body.write(c);
					}
					decodeParms(body.toString("UTF-8"), parms);
				}
			}
			
			// parms now holds both query and body fields; a body field with the same name as a
			// query field has replaced it.
			response = server.serve(uri, method, header, parms, files);
			if ( response == null )
				response = new HttpResponse(server, "500 Internal Server Error", "text/plain", "Error 500, no response.");
			sendResponse(response);
		}
		catch (Exception e)
		{
			// Failures are only printed and no error reply is attempted; the finally block still
			// cleans up.
			e.printStackTrace();
		}
		finally
		{
			if ( response != null )
				server.closeResponse(response);	// 发送失败时也关闭文件流
			// Every temp upload is deleted here, right after the reply, so serve must copy any
			// upload it wants to keep before it returns.
			Enumeration tempPaths = files.elements();
			while ( tempPaths.hasMoreElements() )
				new File((String) tempPaths.nextElement()).delete();
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	private void sendResponse(HttpResponse response) throws IOException
	{
		OutputStream out = socket.getOutputStream();
		StringBuilder head = new StringBuilder();
		// Only the status, Content-Type and the response's own header entries are sent, with no
		// Content-Length; closing the socket marks the end of the body, as HTTP/1.0 allows.
		head.append("HTTP/1.0 ").append(response.status).append("\r\n");
		if ( response.mimeType != null )
			head.append("Content-Type: ").append(response.mimeType).append("\r\n");
		Enumeration keys = response.header.keys();
		while ( keys.hasMoreElements() )
		{
			String key = (String) keys.nextElement();
			head.append(key).append(": ").append(response.header.getProperty(key)).append("\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		
		if ( response.stream != null )
		{
			byte[] buf = new byte[16 * 1024];
			int n;
			// Copies 16 KB at a time until read returns 0 or less; the stream is not closed here.
			while ( (n = response.stream.read(buf)) > 0 )
				out.write(buf, 0, n);
		}
		out.flush();
	}
	
	// 解析 a=1&b=2 形式的参数
	private static void decodeParms(String query, Properties parms) throws IOException
	{
		// Example: "a=1&b&=x" gives a="1", b="" and a key "=x" with an empty value, because a pair
		// with no '=' or with '=' first is stored whole; empty pairs from "&&" are skipped.
		String[] pairs = query.split("&");
		for ( String pair : pairs )
		{
			int p = pair.indexOf('=');
			if ( p > 0 )
				parms.put(URLDecoder.decode(pair.substring(0, p), "UTF-8"), URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
			else if ( pair.length() > 0 )
				parms.put(URLDecoder.decode(pair, "UTF-8"), "");
		}
	}
	
	// 解析multipart/form-data：文件部分存入临时文件，files[字段]=临时路径，parms[字段]=原文件名
	private static void readMultipart(InputStream in, String boundary, Properties parms, Properties files) throws IOException
	{
		// The first boundary may open the body with no CRLF before it, so it is searched without
		// one and any preamble is discarded; later boundaries are matched together with the CRLF
		// that ends the previous part, so that CRLF never lands in a stored value.
		byte[] first = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		if ( !copyUntil(in, first, new ByteArrayOutputStream()) )
			return;
		
		while ( true )
		{
			// Two bytes other than CRLF after a boundary stop parsing, which also covers end of
			// stream, where read returns -1.
			int c1 = in.read();
			int c2 = in.read();
			if ( c1 != '\r' || c2 != '\n' )		// "--" 表示结束
				return;
			
			String name = null, filename = null;
			String line;
			// Only Content-Disposition is used; other part headers such as Content-Type are read
			// and dropped. A null line means the stream ended inside the part headers.
			while ( (line = readLine(in)) != null && line.length() > 0 )
			{
				if ( line.toLowerCase().startsWith("content-disposition:") )
				{
					name = headerParam(line, "name");
					filename = headerParam(line, "filename");
				}
			}
			if ( line == null )
				return;
			
			boolean found;
			// A part counts as a file only with a name and a non-empty filename; a part with
			// filename="" is read into memory and then dropped, since its filename is not null.
			if ( filename != null && filename.length() > 0 && name != null )
			{
				File tmp = File.createTempFile("upload", ".tmp");
				OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
				try
				{
					found = copyUntil(in, delim, out);
				}
				finally
				{
					out.close();
				}
				String key = name;
				// A repeated field name gets a number: the second "doc" upload is stored as "doc1"
				// and the third as "doc2", in both files and parms.
				for ( int n = 1; files.containsKey(key); n++ )
					key = name + n;
				files.put(key, tmp.getAbsolutePath());
				parms.put(key, filename);
			}
			else
			{
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				found = copyUntil(in, delim, value);
				if ( name != null && filename == null )
					parms.put(name, value.toString("UTF-8"));
			}
			// If the stream ends before the next boundary, the partial part has still been stored
			// and parsing stops.
			if ( !found )
				return;
		}
	}
	
	// 从 Content-Disposition 行中取出 name="..." 的值
	private static String headerParam(String line, String param)
	{
		// Matching on param + "=" keeps "name" from matching the "filename=" segment. Example:
		// 'form-data; name="f"; filename="a.txt"' gives f for name and a.txt for filename.
		String[] parts = line.split(";");
		for ( String part : parts )
		{
			part = part.trim();
			if ( part.startsWith(param + "=") )
			{
				String value = part.substring(param.length() + 1).trim();
				if ( value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2 )
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}
	
	// 把输入复制到out，直到遇到delim（delim本身被读掉不输出）；读到结尾而没遇到时返回false
	private static boolean copyUntil(InputStream in, byte[] delim, OutputStream out) throws IOException
	{
		// fail[i] is the length of the longest proper prefix of delim that is also a suffix of
		// delim[0..i], the usual KMP failure table, so the stream is read once and never backed
		// up.
		int[] fail = new int[delim.length];
		for ( int i = 1, k = 0; i < delim.length; i++ )
		{
			while ( k > 0 && delim[i] != delim[k] )
				k = fail[k - 1];
			if ( delim[i] == delim[k] )
				k++;
			fail[i] = k;
		}
		
		int j = 0;
		int c;
		while ( (c = in.read()) >= 0 )
		{
			byte b = (byte) c;
			// On a mismatch after j matched bytes, the j - fail[j-1] bytes that can no longer
			// start a match are written before falling back. Example: delim "\r\n--b" and input
			// "\r\n\r\n--b": at the second '\r' j is 2 and fail[1] is 0, so "\r\n" is written and
			// matching restarts at that '\r'.
			while ( j > 0 && delim[j] != b )
			{
				out.write(delim, 0, j - fail[j - 1]);
				j = fail[j - 1];
			}
			if ( delim[j] == b )
				j++;
			else
				out.write(b);
			if ( j == delim.length )
				return true;
		}
		// At end of stream the partly matched bytes are flushed, so out holds everything read
		// after the last full match.
		out.write(delim, 0, j);
		return false;
	}
	
	// 读一行（UTF-8），去掉行尾的\r\n；流已结束时返回null
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Bytes are collected raw and decoded together, so multi-byte UTF-8 characters stay whole;
		// a last line with no '\n' is still returned.
		while ( (c = in.read()) >= 0 && c != '\n' )
			line.write(c);
		if ( c < 0 && line.size() == 0 )
			return null;
		String s = line.toString("UTF-8");
		if ( s.endsWith("\r") )
			s = s.substring(0, s.length() - 1);
		return s;
	}
}
