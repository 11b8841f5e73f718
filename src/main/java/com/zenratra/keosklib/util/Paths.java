package com.zenratra.keosklib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Helper methods for creating and deleting paths
 * and getting access to frequently used ones.
 *
 */
public class Paths {
	
	/**
	 * Different path types
	 *
	 */
	public enum PathType {
		EXTERNAL_STORAGE_ROOT,
		APP_ROOT,
		COVERS,
		MAGAZINE,
		MAG_INDEX,
		MAG_THUMBNAILS,
		MAG_ARTICLE_VIEWER
	}
	
	/**
	 * This exception is thrown if the media is not mounted
	 *
	 */
	public static class MediaNotMountedException extends Exception {
		
		private static final long serialVersionUID = 1L;

		public MediaNotMountedException() {
			super("External storage is not mounted. Cannot read/write files.");
		}
	}
	
	/**
	 * Returns a {@link String} that represents the path of the given type,
	 * e.g. to a magazine, its index, thumbnails or article folder.
	 *
	 * @param pathType	Defines the path type which goes up to a magazine, to the index or to thumbnails or article folder.
	 * @param magazinePath	Identifier of the magazine used in magazine related paths.
	 * @return	{@link String} that points to the requested location
	 * @throws	{@link MediaNotMountedException}
	 */
	public static final String getPath(Context context, PathType pathType, String magazinePath) throws MediaNotMountedException {
		
		String magPath = "";		
		String filename = "";
		
		// A null context is reported as the same unmounted-media exception.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || context == null) {
			throw new MediaNotMountedException();
		}	
		
		// getExternalFilesDir returns null when shared storage is unavailable, so it is checked
		// before the dereference below.
		if (context.getExternalFilesDir(null) == null) {
			throw new MediaNotMountedException();
		}
		
		magPath = context.getExternalFilesDir(null).getAbsolutePath();
		
		// Paths are built under the app files dir. For example, MAG_INDEX with magazinePath "42"
		// gives <files dir>/magazine_42/index.
		switch (pathType) {
			case EXTERNAL_STORAGE_ROOT:
				// Only this case leaves the app files dir and uses the shared storage root.
				magPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				filename = "";
				break;
			
			case COVERS:
				filename = "covers";
				break;
				
			case MAGAZINE:
				filename = "magazine_" + magazinePath;
				break;
				
			case MAG_INDEX:
				magPath += File.separator + "magazine_" + magazinePath;
				filename = "index";
				break;
				
			case MAG_THUMBNAILS:
				magPath += File.separator + "magazine_" + magazinePath;
				filename = "thumbnail";
				break;
				
			case MAG_ARTICLE_VIEWER:
				magPath += File.separator + "magazine_" + magazinePath;
				filename = "articles";
				break;
			
			// APP_ROOT ends up here: filename stays empty and the files dir itself is returned.
			default:
				break;
		}
		
		// An empty filename means no trailing separator is appended.
		return filename.equals("") ? magPath : magPath + File.separator + filename;
	}
	
	/**
	 * Creates a given folder path
	 * @param path The path to the folder to be created
	 * @return The created folder
	 */
	public static final File createFolder(String path) {
		
		File folder = new File(path);
		
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		File noMedia = null;
		// Checking for a trailing separator avoids writing a double separator. The .nomedia file
		// stops the Android media scanner from indexing the folder.
		if (path.endsWith(File.separator)) {
			noMedia = new File(path + ".nomedia");
		} else {
			noMedia = new File(path + File.separator + ".nomedia");
		}
		
		try {
			if (!noMedia.exists()) {
				noMedia.createNewFile();
			}
		} catch (IOException e) {						
			e.printStackTrace();
		}
		
		return folder;
	}
	
	/**
	 * Deletes all files and folders inside a folder
	 * @param path Folder path to delete
	 */
	public static final void deleteFilesAndFolders(String path) {
		deleteFilesAndFolders(new File(path));
	}
	
	/**
	 * Deletes all files and folders inside a folder
	 * @param file Folder to delete
	 */
	public static final void deleteFilesAndFolders(File file) {

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			for (File child : childFiles) {
				deleteFilesAndFolders(child);
			}
			
		}
		
		// Children are removed first because File.delete fails on a non-empty directory. The
		// folder itself is removed too, not only its contents.
		file.delete();
	}
	
	/**
	 * Returns the number of non-hidden items directly inside a folder
	 * @param file The folder
	 * @return Content item count
	 */
	public static final int getFolderContentCount(File file) {
		
		// Hidden entries, such as the .nomedia file created by createFolder, are not counted.
		FilenameFilter fileNameFilter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith(".")){
					return false;
				} else {
					return true;
				}
			}
		};
		
		// list returns null for a non-directory, and that case counts as 0.
		if (file != null && file.list(fileNameFilter) != null) {
			return file.list(fileNameFilter).length;
		} else {
			return 0;
		}
	}
	
	/**
	 * Helper method that extracts the filename from a path or URL
	 */
	public static String getFilenameFromPath(String str) {
		// Null and "" are returned unchanged. With no "/", lastIndexOf gives -1 and the whole
		// string is returned. For example, "a/b/c.pdf" gives "c.pdf".
		if (str != null && !str.equals(""))
			return str.substring(str.lastIndexOf("/") + 1);
		else
			return str;
	}
	
}
