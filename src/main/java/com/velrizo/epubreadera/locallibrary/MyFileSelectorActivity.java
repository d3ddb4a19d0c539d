/*
 * Lets the user browse folders and pick or delete epub files. loadDirectory lists a readable
 * directory into three parallel lists of names, paths and selection flags, which FileListAdapter
 * reads by index, and it builds a new adapter on each call. Tapping a directory row navigates into
 * it, tapping a file row toggles its flag, and a confirmed deletion removes every flagged file and
 * reloads currentPath. The button listeners wired up in onCreate receive this activity, and
 * confirmDeleteSelected reads its flags to decide which dialog to show.
 */
package com.velrizo.epubreadera.locallibrary;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ConfirmCallback;
import com.velrizo.epubreadera.classes.ConfirmDialog;
import com.velrizo.epubreadera.classes.HintCallback;
import com.velrizo.epubreadera.classes.HintDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFileSelectorActivity extends ListActivity implements ConfirmCallback, HintCallback{
	private List fileNames = null;	//文件名列表
	BaseAdapter adapter;			//ListView的Adapter
	List filePaths = null;			//文件路径列表
	/**
	 * One Boolean per row: false for the up row and for directories, true for each epub when a
	 * directory loads, so all books start out selected.
	 */
	List selectedFlags = null;		//文件是否被选中
    private TextView pathText;		//顶部的路径显示
    /**
     * No up row is added when the listed path equals this value exactly.
     */
    private String rootPath = "/";	//初始化根目录
    private String initialPath = "/";	//初始化路径
    /**
     * Changes only after a directory was listed successfully, so a failed navigation leaves the
     * previous listing and path in place.
     */
    String currentPath = "/";		//当前路径
    private final int resultOk = 1;			//表示OK
    private final int resultCanceled = 0;		//表示主动取消
    /**
     * The launching intent, returned unchanged as result data when Back is pressed.
     */
    Intent intent;	//Intent对象，用于存储传回的数据

    //加载目录下的epub文件
    private void loadDirectory(String dirPath)
    {
    	File f = new File(dirPath);
    	// listFiles gives null for a path that is not a readable directory; in that case only a
    	// toast is shown.
    	File[] files = f.listFiles();	//当前目录下的文件列表

    	if (files != null)	//对无法访问的目录进行处理
    	{
	    	pathText.setText(dirPath);
    		currentPath = dirPath;
    		
    		ArrayList dirPaths = new ArrayList();
    		ArrayList epubPaths = new ArrayList();

    		//枚举当前目录下的文件
	    	for (int i = 0; i < files.length; i++)
	    	{
	    		String currFileName = files[i].getName();
	    		String lowFileName = currFileName.toLowerCase();
	    		String currFilePath = files[i].getPath();

		    	// Hidden entries are skipped; the extension test uses the lower-cased name, so
		    	// Book.EPUB is kept too, and entries that are neither file nor directory are
		    	// dropped.
		    	if (!currFileName.startsWith("."))	//过滤掉所有以.开头的文件
		    	{
		    		if (files[i].isDirectory())	//保存所有的目录名和路径
		    			dirPaths.add(currFilePath);
		    		else if (files[i].isFile())	//文件列表
		    			if (lowFileName.endsWith(".epub"))	//仅保存epub文件名和路径
		    				epubPaths.add(currFilePath);
		    	}
	    	}

	    	// Directories and books are sorted separately, ignoring case, so directories always
	    	// come before books.
	    	Collections.sort(dirPaths, String.CASE_INSENSITIVE_ORDER);	//目录名排序
	    	Collections.sort(epubPaths, String.CASE_INSENSITIVE_ORDER);	//文件名排序

	    	//清空并重新生成所有相关的数组
	    	if (fileNames != null)
	    	{
	    		fileNames.clear();
	    		fileNames = null;
	    	}
	    	if (filePaths != null)
	    	{
	    		filePaths.clear();
	    		filePaths = null;
	    	}
	    	if (selectedFlags != null)
	    	{
	    		selectedFlags.clear();
	    		selectedFlags = null;
	    	}
	
		   	// New lists are created, and each of the three receives exactly one entry per row so
		   	// their indexes stay aligned.
		   	fileNames = new ArrayList();		//显示在列表中的文件名
		   	filePaths = new ArrayList();		//对应的文件路径
		   	selectedFlags = new ArrayList();		//文件的选中标记列表
	
		   	//父目录
			if (!dirPath.equals(rootPath))
			{
				// For example, listing /sdcard/Books adds an up_level row whose path is /sdcard;
				// tapping it navigates there because that path is a directory.
				fileNames.add("up_level");
				filePaths.add(f.getParent());
				selectedFlags.add(false);
			}
			//生成所有目录
			for (int i = 0; i < dirPaths.size(); i++)
			{
			    File subFolder = new File((String)dirPaths.get(i));
			    String subFileName = subFolder.getName();
			    fileNames.add(subFileName);			   		
			    filePaths.add((String)dirPaths.get(i));
			    selectedFlags.add(false);
			}
			//显示排序后的所有文件列表
		    for (int i = 0; i < epubPaths.size(); i++) 
		    {	
			    File subFile = new File((String) epubPaths.get(i));
			    String subFileName = subFile.getName();
			    fileNames.add(subFileName);
			    filePaths.add((String)epubPaths.get(i));
			    selectedFlags.add(true);
		    }

		    //生成ListAdapter，并显示
		    if (adapter != null)
		    {
		    	// The old adapter is detached before the new one, which holds the fresh lists, is
		    	// set.
		    	setListAdapter(null);
		    	adapter = null;
		    }
	    	adapter = new FileListAdapter(this, this,	fileNames, filePaths);
	    	setListAdapter(adapter);
    	}
    	else
    	{
        	Context context = getApplicationContext();
        	Resources resource = getResources();
        	Toast.makeText(context, resource.getString(R.string.FolderUnAccessable), Toast.LENGTH_SHORT).show();
    	}
    }

    //统计选中的书籍，并弹出删除确认对话框
    static void confirmDeleteSelected(MyFileSelectorActivity activity)
    {
    	// Counts the true flags; zero shows a hint with id 0, otherwise a confirm dialog with id 1
    	// whose message ends with the count, for example (3) for three books.
    	int total = activity.selectedFlags.size();
    	int selectedCount = 0;
    	for (int i = 0; i < total; i++)
    	{
    		if ((Boolean)activity.selectedFlags.get(i))
    			selectedCount++;
    	}

    	if (selectedCount == 0)
    	{
    		new HintDialog(activity, activity, activity.getResources().getString(R.string.Hint),
    				activity.getResources().getString(R.string.NoSelectedBook), 0).show();
    	}
    	else
    	{
    		String message = activity.getResources().getString(R.string.ConfirmDeleteSeletedBook) + "(" + selectedCount + ")";
    		new ConfirmDialog(activity, activity, activity.getResources().getString(R.string.Confirm), message, 1).show();
    	}
    }

	//process the callback of confirm dialog
	@Override
	public final void onConfirm(int id) {
		// Only id 1, from confirmDeleteSelected, deletes anything; flagged paths that no longer
		// exist or are not plain files are skipped, delete results are ignored, and the reload
		// then selects every remaining book.
		switch (id) {
		case 1:	//删除所有选中的文件
			for (int i = 0; i < selectedFlags.size(); i++)
			{
				if ((Boolean)selectedFlags.get(i))
				{
					File file = new File((String)filePaths.get(i));
					if (file.exists() && file.isFile())
						file.delete();
				}
			}
			loadDirectory(currentPath);
			break;
		default:
			break;
		}
	}

	//process the callback of alert dialog
	@Override
	public final void onCancel(int id) {}
	
	//处理消息
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// The cancel result is set before super handles Back and finishes the activity.
		if (e.getAction() == KeyEvent.ACTION_UP)
 		{
			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				setResult(resultCanceled, intent);	//处理返回键
			}
		}
	    return super.dispatchKeyEvent(e);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initialPath is replaced by the initPath extra whenever the intent carries any extras.
        intent = getIntent();
        if (intent != null)
        {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null)
        		initialPath = bundle.getString("initPath");
       	}
        
        setContentView(R.layout.common_fileselector);
        // pathText must be found before loadDirectory runs, since a successful listing writes the
        // path into it.
        pathText = (TextView)findViewById(R.id.mPath);

        //设置按钮的回调事件
        Button buttonSelAll = (Button)findViewById(R.id.buttonSelectAll);
        // Each button listener gets this activity so that it can reach the lists and methods
        // shared here.
        buttonSelAll.setOnClickListener(new SelectAllClickListener(this));
        
        Button buttonDesAll = (Button)findViewById(R.id.buttonDeselectAll);
        buttonDesAll.setOnClickListener(new ClearSelectionClickListener(this));

        Button buttonDeleteEx = (Button)findViewById(R.id.buttonDelete);
        buttonDeleteEx.setOnClickListener(new DeleteSelectedClickListener(this));
        
        Button buttonConfirmEx = (Button)findViewById(R.id.buttonConfirm);
        buttonConfirmEx.setOnClickListener(new ConfirmSelectionClickListener(this));
        
        Button buttonCancelEx = (Button)findViewById(R.id.buttonCancle);
        buttonCancelEx.setOnClickListener(new CancelSelectionClickListener(this));
        loadDirectory(initialPath);
    }

    //响应OnItemClick事件
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
    	// Guards against a click index beyond the current lists by showing a toast with the
    	// position and the sizes of all three lists.
    	if (position >= filePaths.size())
    	{
    		String sErrorMsg = "内部错误！当前位置：" + position + ",总条目：" + filePaths.size() + " " + fileNames.size() + " " + selectedFlags.size();
    		Toast.makeText(getApplicationContext(), sErrorMsg, Toast.LENGTH_SHORT).show();
    	}
    	else	//更新选中状态
    	{
	    	File file = new File((String)filePaths.get(position));
	    	// Directories, including the up row, are opened; a file flips its flag and the adapter
	    	// redraws.
	    	if (file.isDirectory())	//目录直接定位
	    		loadDirectory((String)filePaths.get(position));
	    	else
	    	{
	    		Boolean selected = (Boolean)selectedFlags.get(position);	//添加或删除选择状态
	    		selectedFlags.set(position, !selected);
	    		adapter.notifyDataSetChanged();
	    	}
    	}
   }
}
