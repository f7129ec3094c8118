/*
 * Desktop icon for an app market. It loads its bitmap from a saved PNG, or else builds one from
 * the themed market icon: on a common background if the market package is installed, under a
 * download mask if not. checkUpdate starts a PromoteLoader thread unless the stored timestamp is
 * under a day old, and MarketUpdateHandler applies the result on the handler's thread.
 * refreshFromData and onRemoved rewrite the saved PNG, so the next load picks up the new look.
 */
package com.welrovan.app.free.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.welrovan.app.free.R;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class MarketIconItem extends DesktopItem {
	protected static String TAG = MarketIconItem.class.getSimpleName();
    
	/**
	 * MarketUpdateHandler acts only on messages whose what equals this value.
	 */
	protected int updateWhat = 0;
	/**
	 * Created along with the field, so the handler binds to the looper of the thread that
	 * constructs the item.
	 */
	public Handler updateHandler = new MarketUpdateHandler(this); 
	
	/**
	 * Holds the last update time as a string of milliseconds; MarketUpdateHandler writes the same
	 * literal key.
	 */
	private final String lastUpdateKey = "last_update_market";
	
	public MarketIconItem(Context context, com.welrovan.app.free.data.ItemInfo itemInfo) {
		super(context, itemInfo);
		loadIcon(context);
	}
	
	/**
	 * Deletes any old file, writes bit as a PNG and returns the same bitmap. Write errors are
	 * printed and bit is still returned, while a null bit throws NullPointerException at compress.
	 */
	public static Bitmap saveBitmap(Bitmap bit, String path) {
		File file = new File(path); 
		if (file.exists()) { 
			file.delete(); 
		}
		
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so compress ignores the quality of 90.
			if (bit.compress(Bitmap.CompressFormat.PNG, 90, out)) { 
				out.flush(); 
				out.close(); 
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return bit;
	}
	
	/**
	 * The composed icon shown on the desktop lives here; getOriginIconPath holds the uncomposed
	 * source that onRemoved starts from.
	 */
	public static String getMarketIconPath() {
		return StoragePaths.getFileDir() + File.separator + "OS_market.png";
	}
	
	public static Bitmap applyCommonBackground(Bitmap bitmap) {
		return AppDataManager.getInstance().composeIcon(bitmap, ThemeManager.getInstance().getThemedBitmap(R.drawable.app_common_bg), false);
	}
	
	public static String getOriginIconPath() {
		return StoragePaths.getFileDir() + File.separator + "OS_market_origin.png";
	}
	
	public static Bitmap applyDownloadMask(Bitmap bitmap) {
		return AppDataManager.getInstance().composeIcon(bitmap, ThemeManager.getInstance().getThemedBitmap(R.drawable.mask_download), true);
	}
	
	private void loadIcon(Context context) {
		maskWidth = DisplayUtils.getMaskWidth();
		maskHeight = DisplayUtils.getMaskHeight(); 
		
		// A saved PNG wins, so an icon updated earlier survives a restart; only without one does
		// the install check choose background or mask.
		if (new File(getMarketIconPath()).exists()) {
			icon = BitmapFactory.decodeFile(getMarketIconPath());
		} else {
			Bitmap bitmap = ThemeManager.getInstance().getBitmap(R.drawable.icon_vshare);
			
			if (PreferenceUtils.isAppInstalled(context, com.welrovan.app.free.data.ItemInfo.getMarketPackage(context))) {
        		icon = applyCommonBackground(bitmap);
        	} else {
        		icon = applyDownloadMask(bitmap);
        	}
		}
		
		// A failed decode or compose leaves the icon that itemInfo already held.
		if (icon != null) {
			itemInfo.icon = icon;
		}
		
		// Package, activity and URL are set from the ItemInfo market helpers each time the item is
		// built, replacing the stored values.
		itemInfo.marketPackage = com.welrovan.app.free.data.ItemInfo.getMarketPackage(context);
		itemInfo.activityClass = com.welrovan.app.free.data.ItemInfo.getMarketActivity(context);
		itemInfo.url = com.welrovan.app.free.data.ItemInfo.getMarketDownloadUrl(context);
	}
	
	@Override
	public void onTap(int x, int y) {
		// While busy, nothing runs. An installed market app is launched directly. Otherwise the
		// URL, wrapped by buildAdClickUrl, is opened; an empty URL returns before lockTouch and
		// the click report.
		if (!callback.isEditing()) {
			if (itemInfo != null) {
				if (!TextUtils.isEmpty(itemInfo.marketPackage) && 
						PreferenceUtils.isAppInstalled(context, itemInfo.marketPackage)) {
					com.welrovan.app.free.data.ItemInfo.startAppByPackage(context, itemInfo.marketPackage);
					AdStatistic.reportInstalledClick(itemInfo.marketPackage);
					
					if (enterAnim != 0 && exitAnim != 0) {
						((Activity)context).overridePendingTransition(enterAnim, exitAnim);
					}
				} else {
					if (TextUtils.isEmpty(itemInfo.url)) {
						return;
					}
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
		
					intent.setData(Uri.parse(AdStatistic.buildAdClickUrl(itemInfo.url, itemInfo.marketPackage)));
					context.startActivity(intent);
					
					// The extra event depends on which app package this code runs in; other
					// package names record no extra event.
					String platform = context.getPackageName();
					
					if (platform.equals(ApiUrls.PACKAGE_OS9)) {
						AdStatistic.recordEvent("AD_OS9_DESKTOP_ICON_CLICK");
					} else if (platform.equals(ApiUrls.PACKAGE_I9)) {
						AdStatistic.recordEvent("AD_I9_DESKTOP_ICON_CLICK");
					} else if (platform.equals(ApiUrls.PACKAGE_I10)) {
						AdStatistic.recordEvent("AD_I10_DESKTOP_ICON_CLICK");
					}  
					
				}
			}
			
			// When itemInfo is null nothing opens, but touch is still locked and the click still
			// recorded.
			callback.lockTouch(this);
			
			AdStatistic.recordEvent("VSHAREITEM_CLICK");
		}
	}

	/**
	 * Applies downloaded data: the new title and icon, with the icon also saved as the desktop
	 * PNG; then the item is stored and redrawn. item.icon must not be null, because saveBitmap
	 * compresses it.
	 */
	public void refreshFromData(com.welrovan.app.free.data.ItemInfo item) {
		this.setTitle(item.title);
		
		this.icon = this.saveBitmap(item.icon, getMarketIconPath());
		if (this.icon != null) {
			itemInfo.icon = this.icon;
			setIcon(itemInfo.icon);
		}

		com.welrovan.app.free.data.ItemInfo.saveItem(context, itemInfo);
	
		this.invalidateBounds();
		
		AdStatistic.recordEvent("VSHAREITEM_INSTALL");
	}
	
	public void checkUpdate(Context context) {
		if (itemInfo != null) {
			String lastUpdate = PreferenceUtils.getString(context, lastUpdateKey, null);
			if (lastUpdate != null) {
				// A stored value that is not a number makes parseLong throw NumberFormatException.
				long lastTime = Long.parseLong(lastUpdate);
				long nowTime = new Date().getTime();
				
				// With 1,000 stored and now at 86,400,999, the gap is 86,399,999, under
				// 86,400,000, so the method returns without loading.
				if (nowTime - lastTime < DateUtils.DAY_IN_MILLIS) { // updated within the last day
					return;
				}
			} 
			
			Thread thread = new Thread(new PromoteLoader(this, context));
			thread.start();
		}
	}
	
	/**
	 * Switches the icon back to the masked form. It builds from the original PNG rather than the
	 * current one, so the mask is not laid over an already composed icon. Any exception is caught
	 * and printed, and the steps after it are skipped.
	 */
	public void onRemoved() {
		try {
			this.icon = this.saveBitmap(applyDownloadMask(BitmapFactory.decodeFile(getOriginIconPath())), getMarketIconPath());
			if (this.icon != null) {
				 
				itemInfo.icon = this.icon;
				setIcon(itemInfo.icon);
			}
			
			com.welrovan.app.free.data.ItemInfo.saveItem(context, itemInfo);
		
			this.invalidateBounds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
