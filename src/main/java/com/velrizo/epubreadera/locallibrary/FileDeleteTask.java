package com.velrizo.epubreadera.locallibrary;

import android.os.AsyncTask;

import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.File;

/**
 * 删除书籍目录的任务
 */
public final class FileDeleteTask extends AsyncTask {
	private String bookId;	
	
	//执行删除文件的任务
	private String deleteFile(String... params)
	{
		// Only the first argument is used. It is mapped to the book's directory, not deleted
		// directly.
		this.bookId = params[0];
		String bookDir = ReaderUtils.getBookDir(this.bookId);
		try {
			ReaderUtils.deleteRecursively(new File(bookDir));	//删除整个目录
		}
		catch (Exception errEx)
		{
			// Failures are only printed; the task result is the same whether or not deletion
			// succeeded.
			errEx.printStackTrace();
		}
		
		return this.bookId;
	}
	
    //异步过程
    @Override
    protected final Object doInBackground(Object... params) 
    {
        // The raw execute(String) passes an Object[], so the path is taken from its first element.
        return deleteFile((String)params[0]);
    }
    
    //结束异步过程
    @Override
    protected final void onPostExecute(Object result) {
    }
    
    //更新进度
    @Override
    protected final void onProgressUpdate(Object... values) {
    }
}
