/*
 * Singleton, created on first use, that writes a string to the wallpaper.info file in the cache
 * directory.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

//stores wallpaper information in a file
public class WallpaperInfoStore
{
	private static WallpaperInfoStore instance;

	private String tag = WallpaperInfoStore.class.getSimpleName();

	private HashMap cache = new HashMap();

	private HashMap pending = new HashMap();

	public static WallpaperInfoStore getInstance()
	{
		if (instance == null)
		{
			instance = new WallpaperInfoStore();
		}

		return instance;
	}

	private String getInfoFilePath()
	{
		return StoragePaths.getCacheDir() + File.separator + "wallpaper.info";
	}

	public void saveInfo(String info)
	{
		String infoFile = getInfoFilePath();

		// The stream truncates the file, so each save replaces what was there before.
		try (FileOutputStream os = new FileOutputStream(infoFile))
		{
			// Encoded with the platform default charset. Every exception is printed and swallowed,
			// so the caller never learns that a write failed.
			os.write(info.getBytes());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
