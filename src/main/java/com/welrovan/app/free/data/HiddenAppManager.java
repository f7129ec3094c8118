/*
 * Tracks which apps the user has hidden, as a singleton created and loaded on the first
 * getInstance call. hiddenList holds hidden activity names. It is read from a newline-separated
 * file on load and rewritten in full whenever add or remove changes it, and isHidden checks
 * against it. hiddenAppList holds the ItemInfo objects added while the process runs and is not
 * stored. A separate "disappear" activity name is kept in preferences.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.util.Log;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class HiddenAppManager {
	
	static HiddenAppManager instance;
	private static String tag = HiddenAppManager.class.getSimpleName();
	private ArrayList hiddenAppList = new ArrayList();  //the hidden app list
	/**
	 * The stored list; both loading and adding skip names already in it.
	 */
	private ArrayList hiddenList = new ArrayList();  //activity names of the hidden apps
	public String disappearActivity = null;
	private String disappearActivityKey = "app_disappear_activity";
	
	public static HiddenAppManager getInstance()
	{
		if(instance == null)
		{
			instance = new HiddenAppManager();
			instance.initialize();
		}
		
		return instance;
	}
	
	private void initialize() {
		
		loadHiddenList();	
	}
	
	private String getHiddenFilePath() {
		
		return StoragePaths.getFileDir() + File.separator + "hidden_list";
	}
	
	private void saveHiddenList() {
		
		String filePath = getHiddenFilePath();
		
		// Opening the FileOutputStream creates or truncates the file, so each save writes the
		// whole list again, one UTF-8 name per line.
		File f = new File(filePath);  
        try (FileOutputStream os = new FileOutputStream(f);  
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");  
            BufferedWriter bfw = new BufferedWriter(osw))
        {  
        	f.createNewFile();
            
            for(int i = 0; i < hiddenList.size(); i++)
            {
            	String hiddenString = (String)hiddenList.get(i);
            	bfw.write(hiddenString + "\n");
            	Log.e(tag, "saveHiddenApps add " + hiddenString);
            }
        }catch(IOException e){  
            e.printStackTrace();  
        }  		
	}
	
	private void loadHiddenList() {
		
		// Read from preferences on each load; it stays null until setDisappearActivity has been
		// called.
		disappearActivity = PreferenceUtils.getString(LaucherApplication.getInstance(), disappearActivityKey, null);
		
		String filePath = getHiddenFilePath();
        
		File f = new File(filePath);
		// Without the file, hiddenList keeps its current content, which is empty right after
		// construction.
		if(f.exists())
		{
			hiddenList.clear();
			
			try (InputStream is = new FileInputStream(f))
	        {  
	            
	            if ( is != null )  
	            {                 
	                InputStreamReader isr = new InputStreamReader(is);  
	                BufferedReader brd = new BufferedReader(isr);                    
	                String str = null;
	                while ( (str = brd.readLine()) != null )
	                {
	                	// readLine already strips line endings, so blank lines, such as one after
	                	// the final newline, are skipped here.
	                	if(str.length() <= 0)
	                	{
	                		continue;
	                	}
	                	
	                	Log.e(tag, "readHiddenApps add " + str);
	                	
	                	String packageName = str.replace("\n", "");
	                	if(!hiddenList.contains(packageName))
	                	{
	                		hiddenList.add(packageName);
	                	}
	                }  
	                
	                is.close();
	            }
	        }  
	        catch (FileNotFoundException e)  
	        {  
	        	Log.e(tag,"e="+e.getMessage());
	        }  
	        catch(IOException e)  
	        {  
	            Log.d("TestFile", e.getMessage());  
	        }
		}
	}
	
	public void setDisappearActivity(Context context, String activity) {
		
		this.disappearActivity = activity;
		
		PreferenceUtils.putString(context, disappearActivityKey, disappearActivity);
	}
	
	//add a hidden app
	public void addHiddenApp(ItemInfo app)
	{
		Log.e(tag, "addHiddenApp app=" + app.title);
		
		// Matches by activityName. An app already in memory is not added again, and the file is
		// saved only when the name is new to hiddenList.
		boolean contains = false;
		for(int i = 0; i < hiddenAppList.size(); i++)
		{
			if(app.activityName.equals(((ItemInfo)hiddenAppList.get(i)).activityName))
			{
				contains = true;
			}
		}
		
		if(!contains)
		{
			hiddenAppList.add(app);
		}
		
		if(!hiddenList.contains(app.activityName))
		{
			hiddenList.add(app.activityName);
			saveHiddenList();
		}
		
		Log.e(tag, "addHiddenApp mHiddenList.size=" + hiddenList.size() + ", mHiddenAppList.size=" + hiddenAppList.size());
	}
	
	public boolean isHidden(String activityName)
	{
		if(hiddenList == null)
		{
			return false;
		}
		
		if(hiddenList.contains(activityName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public ArrayList getHiddenAppList() {
		
		return hiddenAppList;
	}
	
	//remove a hidden app
	public void removeHiddenApp(ItemInfo app)
	{
		Log.e(tag, "removeHiddenApp app=" + app.title);
		
		// When several entries match, the loop keeps the last index, so only that one entry is
		// removed.
		int index = -1;
		boolean contains = false;
		for(int i = 0; i < hiddenAppList.size(); i++)
		{
			if(app.activityName.equals(((ItemInfo)hiddenAppList.get(i)).activityName))
			{
				contains = true;
				index = i;
			}
		}
		
		if(contains && index != -1)
		{
			hiddenAppList.remove(index);
		}
		
		// Removes the first equal String, and the file is rewritten only when a name was actually
		// present.
		if(hiddenList.contains(app.activityName))
		{
			hiddenList.remove(app.activityName);
			saveHiddenList();
		}
		
		Log.e(tag, "removeHiddenApp mHiddenList.size=" + hiddenList.size() + ", mHiddenAppList.size=" + hiddenAppList.size());
	}

	public String getDisappearActivity() {
		
		return this.disappearActivity;
	}
}
