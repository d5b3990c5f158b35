/*
 * Static helpers check, create and delete files and directories. Instance methods create a
 * directory and a file inside it, then copy an input stream into that file. writeStreamToFile
 * calls createDirectoryInstance and then createFile, and copies in chunks of bufferSize bytes.
 */
package com.zenvolix.financing.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils2 {
	
	private static FileUtils2 instance = new FileUtils2();
	private int bufferSize = 4096;

	public static boolean fileExists(String path) {
		// A null path counts as not existing.
		return path == null ? false : new File(path).exists();
	}

	public static void createDirectory(String path) {
		if (path != null) {
			File f = new File(path);
			if (!f.exists() || !f.isDirectory()) {
				// mkdir creates only the last path level, so the parent must already exist; its
				// failure result is ignored.
				f.mkdir();
			}
		}
	}

	public static boolean delete(String path) {
		if (path != null) {
			File f = new File(path);
			if (f.exists()) {
				// Returns the delete result, and false for a null or missing path.
				return f.delete();
			}
		}
		return false;
	}
	public static void deleteDirectoryContents(String path) {
		File child = null;
		if (path != null) {
			File f = new File(path);
			if (f.exists() && f.isDirectory()) {
				String[] tempList = f.list();
				// Plain files are deleted directly. Subdirectories are emptied recursively and
				// then passed to deleteDirectory, which walks the now-empty directory once more
				// before removing it.
				for (int i = 0; i < tempList.length; i++) {
					// Handle whether the last symbol is File.separator or not
					if (path.endsWith(File.separator)) {
						child = new File(path + tempList[i]);
					} else {
						child = new File(path + File.separator + tempList[i]);
					}
					if (child.isFile()) {
						child.delete();
					}
					if (child.isDirectory()) {
						deleteDirectoryContents(path + "/" + tempList[i]);
						deleteDirectory(path + "/" + tempList[i]);
					}
				}
			}
		}
	}

	/**
	 * The directory is emptied first because File.delete removes only empty directories.
	 * Exceptions are logged, not thrown.
	 */
	public static void deleteDirectory(String path) {
		try {
			deleteDirectoryContents(path);
			new File(path).delete();
		} catch (Exception e) {
			Log.d("FileUtil", "删除文件夹操作出错");
			e.printStackTrace();
		}
	}

	public File createFile(String path) throws IOException {
		File file = null;
		if (path != null) {
			file = new File(path);
			// An existing file is left in place, since createNewFile then just returns false. A
			// null path returns null.
			file.createNewFile();
		}
		return file;
	}

	public File createDirectoryInstance(String path) {
		File f = null;
		if (path != null) {
			f = new File(path);
			f.mkdir();
		}
		return f;
	}

	public File writeStreamToFile(String dirPath, String fileName, InputStream input){
		FileOutputStream output = null;
		File file = null;
		try {
			createDirectoryInstance(dirPath);
			// The directory and file names are joined directly, so dirPath must end with a
			// separator, as in "/sdcard/app/" + "a.jpg".
			file = createFile(dirPath + fileName);
			output = (new FileOutputStream(file));
			byte[] buffer = new byte[bufferSize];
			int size = 0;
			// Copying stops as soon as read returns 0 or -1.
			while ((size = input.read(buffer)) > 0) {
				output.write(buffer, 0, size);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
				file = null;
			}
		}finally{
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If the copy failed, any partial file is deleted and null is returned.
		return file;
	}
	
}
