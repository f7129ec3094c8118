/*
 * Holds one desktop folder: its child items, its slot on the desktop and an icon image, and stores
 * it as a row behind Provider.FOLDER_INFO_URI. addItem puts each new child after the last occupied
 * slot. renderIcon draws up to nine page-0 children in a 3x3 grid, scaled onto a rounded white
 * tile, and removeItemsByPackage redraws that icon after it drops children. saveToDb stores the
 * icon as PNG bytes and loadAllFolders decodes them back, so icon must be set before a non-empty
 * folder is saved. nextOffset hands out a counter kept in preferences.
 */
package com.welrovan.app.free.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.CalendarWidget;
import com.welrovan.app.free.widget.ClockWidget;
import com.welrovan.app.free.widget.DownloadWidget;
import com.welrovan.app.free.widget.DesktopItem;
import com.welrovan.app.free.widget.SettingItem;
import com.welrovan.app.free.widget.ThemeItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FolderInfo
{
	/**
	 * Slots per folder page; addItem moves to the next page once the computed position reaches
	 * this value.
	 */
	public static int maxItemsPerPage = 9;
	public ArrayList items;            //the list of desktop items
	/**
	 * Rebuilt by sortItems on every renderIcon call; it holds only page-0 items, ordered by
	 * position.
	 */
	public ArrayList sortedItems = new ArrayList();  //sorted desktop items
	/**
	 * Defaults to the creation time in milliseconds; loadAllFolders overwrites it with the stored
	 * id, and saveToDb uses it to find this folder's row.
	 */
	public long folderId = System.currentTimeMillis();
	public int page;                   //page index
	public int position;               //position of the folder
	public Bitmap icon;             //icon
	public String title;
	/**
	 * Set from the loaded page and position in loadAllFolders, so they record where the folder sat
	 * when it was read.
	 */
	public int originalPage;
	public int originalPosition;
	
	public static String offsetKey = "offset_value";
	
	/**
	 * Query projection for the folder table; inside renderIcon a local int named columns hides
	 * this field.
	 */
	private static String[] columns = {"_id", "folder_id", "title", "icon", "page", "position"};
	
	/**
	 * Insertion sort: each page-0 item goes in front of the first sorted item with a strictly
	 * larger position, so items with equal positions keep their list order. Example: positions 2,
	 * 0, 1 give [2], then [0,2], then [0,1,2]. items must be non-null.
	 */
	private void sortItems()
	{
		sortedItems.clear();
		for(ItemInfo item: (ArrayList<ItemInfo>) items)
		{
			if(item.page == 0)
			{
				boolean added = false;
				for(int i = 0; i < sortedItems.size(); i++)
				{
					if(item.position < ((ItemInfo)sortedItems.get(i)).position)
					{
						sortedItems.add(i, item);
						added = true;
						break;
					}
				}
				
				if(!added)
				{
					sortedItems.add(item);
				}
			}
		}
	}
	
	public Bitmap renderIcon(Context context)
	{
		sortItems();
		
		int iconWidth = DisplayUtils.getWidth();
		int iconHeight = DisplayUtils.getHeight();
		int areaWidth = DisplayUtils.getAreaWidth();
		int areaHeight = DisplayUtils.getAreaHeight();
		int gridWidth = DisplayUtils.getCellWidth();
		int gridHeight = DisplayUtils.getCellHeight();

		Bitmap output = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
		Canvas iconCanvas = new Canvas(output);
		
		iconCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		int columns = 3;          //the column counts
		int rows = 3;             //the row counts
		// Width left after three cells, split into four gaps. Example: areaWidth 300, gridWidth 80
		// gives (300-240)/4 = 15, leftInset 7, columnPitch 95.
		int paddingH = (areaWidth - gridWidth * 3) / (3 + 1);     //horizontal padding
		int leftInset = paddingH / 2;      //horizontal padding
		int columnPitch = gridWidth + paddingH;
		// The area height is split into three equal rows, and marginTop centres the area
		// vertically inside the icon.
		int rowPitch = areaHeight / rows;
		int marginTop = iconHeight / 2 - areaHeight / 2;
		// Slot i goes to column i%3 and row i/3, so i=4 is the middle cell; the loop stops early
		// when fewer than nine items are sorted.
		for(int i = 0; i < rows * columns; i++)
		{
			if(i >= sortedItems.size())
			{
				break;
			}
			
			ItemInfo item = (ItemInfo)sortedItems.get(i);
			Rect rect = new Rect();
			rect.left = leftInset + columnPitch * (i % columns);
			// Each rect is a full pitch wide, padding included, so neighbouring rects touch.
			rect.right = rect.left + columnPitch;
			rect.top = marginTop + (i / columns) * rowPitch;
			rect.bottom = rect.top + rowPitch;
			
			// The boost item is matched by activityName before any type check, so it is drawn as a
			// plain DesktopItem whatever its type; activityName must be non-null.
			if(item.activityName.equals(ItemInfo.KEY_BOOST))
            {
				DesktopItem widget = new DesktopItem(context, item);
				widget.drawPlain(iconCanvas, rect);
            }
            else
            {
            	if(item.type == ItemInfo.TYPE_CALENDAR)
            	{
            		CalendarWidget widget = new CalendarWidget(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            	else if(item.type == ItemInfo.TYPE_CLOCK)
            	{
            		ClockWidget widget = new ClockWidget(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            	else if(item.type == ItemInfo.TYPE_WALLPAPER)
            	{
            		DownloadWidget widget = new DownloadWidget(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            	else if(item.type == ItemInfo.TYPE_THEME)
            	{
            		ThemeItem widget = new ThemeItem(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            	else if(item.type == ItemInfo.TYPE_SETTINGS)
            	{
            		SettingItem widget = new SettingItem(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            	else if(item.type == ItemInfo.TYPE_WEATHER)
            	{
            		DesktopItem widget = new DesktopItem(context, item);
                	widget.drawPlain(iconCanvas, rect);
            	}
            	else
            	{
            		DesktopItem widget = new DesktopItem(context, item);
            		widget.drawPlain(iconCanvas, rect);
            	}
            }
		}
		
		// The result is one cell in size: a white rounded rectangle whose alpha comes from
		// ApiUrls, with the whole icon-size drawing scaled down over it.
		Bitmap bitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		Paint popPaint = new Paint();
		popPaint.setAntiAlias(true);
		popPaint.setColor(Color.WHITE);
		popPaint.setAlpha(ApiUrls.getIconAlpha());
        RectF bg = new  RectF(0, 0, gridWidth, gridHeight);
        int cornerRadius = DisplayUtils.getCornerRadius();
        canvas.drawRoundRect(bg, cornerRadius, cornerRadius, popPaint);
        
        canvas.drawBitmap(output, new Rect(0, 0, iconWidth, iconHeight),
				new Rect(0, 0, gridWidth, gridHeight), null);
		return bitmap;
	}

	/**
	 * Finds the highest page in use and one past the highest position on it. Example: items at
	 * (0,3) and (0,8) give page 0, position 9, which reaches maxItemsPerPage, so the new item goes
	 * to (1,0). With no items it goes to (0,0). Gaps are never filled.
	 */
	public void addItem(ItemInfo item)
	{
		if(items == null)
		{
			items = new ArrayList();
		}
		
		int lastPage = 0;
		int lastPos = 0;
		for(ItemInfo i: (ArrayList<ItemInfo>) items)
		{
			if(i.page > lastPage)
			{
				lastPage = i.page;
				// A higher page resets lastPos from that item, dropping positions counted on lower
				// pages.
				lastPos = i.position + 1;
			}
			else if(i.page == lastPage)
			{
				if(lastPos <= i.position)
				{
					lastPos = i.position + 1;
				}
			}
		}
		
		int newPage = lastPage;
		int newPos = lastPos;
		if(newPos >= maxItemsPerPage)
		{
			newPage += 1;
			newPos = 0;
		}
		
		item.page = newPage;
		item.position = newPos;
		// Stamps the folder id on the child, so the child belongs to this folder.
		item.folderId = folderId;
		items.add(item);
	}
	
	public void removeItemsByPackage(String packageName, Context context)
	{
		// Matches are collected first and removed in a second pass, so the index loop never sees
		// the list shrink; items must be non-null.
		ArrayList removed = new ArrayList();
		boolean dirty = false;
		for(int i = 0; i < items.size(); i++)
		{
			ItemInfo item = (ItemInfo)items.get(i);
			if(item.packageName.equals(packageName))
			{
				removed.add(item);
				dirty = true;
			}
		}
		
		for(ItemInfo item: (ArrayList<ItemInfo>) removed)
		{
			items.remove(item);
		}
		
		// The icon is redrawn only when at least one item was removed.
		if(dirty)
		{
			icon = renderIcon(context);
		}
	}
	
	/**
	 * Deletes every folder row at that page and position, whatever its folder_id.
	 */
	public static void deleteAt(Context context, int page, int index)
	{
		ContentResolver resolver = context.getContentResolver();
		String condition = "page=" + page + " and position=" + index;
		resolver.delete(Provider.FOLDER_INFO_URI, condition, null);
	}
	
	/**
	 * An empty folder deletes its row and stops there. Otherwise the row is looked up by its
	 * folder_id, then inserted or updated.
	 */
	public static void saveToDb(Context context, FolderInfo folder)
	{
		if(folder == null)
		{
			return;
		}
		
		ContentResolver resolver = context.getContentResolver();
		
		// An empty folder deletes only the row matching its slot and its id, so a row with this id
		// at another slot is left.
		if(folder.items == null || folder.items.size() == 0)
		{
			String condition = "page=" + folder.page + " and position=" + folder.position
					+ " and folder_id=" + folder.folderId;
			resolver.delete(Provider.FOLDER_INFO_URI, condition, null);
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("title", folder.title);
		values.put("folder_id", folder.folderId);
		values.put("page", folder.page);
		values.put("position", folder.position);
		// icon must be non-null, because compressBitmap calls compress on it directly.
		values.put("icon", compressBitmap(folder.icon));

		String condition = "folder_id=" + folder.folderId;
		
		// The query only tells whether a row with this folder_id exists. A null cursor counts as
		// "none" and inserts, but it skips the slot cleanup below.
		Cursor cursor = resolver.query(Provider.FOLDER_INFO_URI, columns, condition, null, null);
		if(cursor == null)
		{
			resolver.insert(Provider.FOLDER_INFO_URI, values);
		}
		else
		{
			int count = cursor.getCount();
			if(count == 0)
			{
				resolver.insert(Provider.FOLDER_INFO_URI, values);
			}
			else
			{
				resolver.update(Provider.FOLDER_INFO_URI, values, condition, null); 
			}
			
			cursor.close();
			
			// After writing, rows of other folders at the same slot are deleted, and
			// ItemInfo.deleteAt is also called for that slot with -1L.
			condition = "page=" + folder.page + " and position=" + folder.position
					+ " and folder_id!=" + folder.folderId;
			resolver.delete(Provider.FOLDER_INFO_URI, condition, null);
			ItemInfo.deleteAt(context, folder.page, folder.position, -1L);
		}
	}
	
	//compress an image
	private static byte[] compressBitmap(final Bitmap bitmap)
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] bytes = bos.toByteArray();
		try
		{
			bos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bytes;
	}
	
	//load all folders from the database
	public static ArrayList loadAllFolders(Context context)
	{
		// Stays null when the query gives no cursor or no rows, so callers get null rather than an
		// empty list.
		ArrayList models = null;

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Provider.FOLDER_INFO_URI, columns,  null, null, null);
		if(cursor != null)
		{
			boolean hasData = cursor.moveToFirst();
			if(!hasData)
			{
				cursor.close();
			}
			else
			{
				models = new ArrayList();
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					FolderInfo model = new FolderInfo();
					
					int titleColumn = cursor.getColumnIndex("title");
					model.title = cursor.getString(titleColumn);
					
					int folderIdColumn = cursor.getColumnIndex("folder_id");
					model.folderId = cursor.getLong(folderIdColumn);
					
					//first read page index, and then read position value from database
					int pageColumn = cursor.getColumnIndex("page");
					model.page = cursor.getInt(pageColumn);
					
					int positionColumn = cursor.getColumnIndex("position");
					model.position = cursor.getInt(positionColumn);
					
					// The loaded slot is copied into originalPage and originalPosition before
					// anything can move the folder.
					model.originalPage = model.page;
					model.originalPosition = model.position;
					
					//read icon data
					int iconColumn = cursor.getColumnIndex("icon");
					byte[] data = cursor.getBlob(iconColumn);
					model.icon = BitmapFactory.decodeByteArray(data, 0, data.length);

					models.add(model);
					
					cursor.moveToNext();
				}

				cursor.close();
			}
		}
				
		return models;
	}
	
	/**
	 * Returns the stored value (0 the first time) and stores value+1, so successive calls give 0,
	 * 1, 2 and so on.
	 */
	public static int nextOffset(Context context)
	{
		int offset = PreferenceUtils.getInt(context, offsetKey, 0);
		PreferenceUtils.putInt(context, offsetKey, offset + 1);
		return offset;
	}

}
