package com.zenvolix.financing.client.utils.file;

import com.zenvolix.financing.client.storage.StoragePaths;

import java.io.File;

/**
 * Creates the app's storage directories under StoragePaths.
 */
public class FileDir {

	/**
	 * Makes the audio and image directories, with their parents, if they are missing.
	 */
	public static void create() {
		// Calling this again does nothing harmful, because mkdirs leaves existing directories as
		// they are.
		new File(StoragePaths.audioDir).mkdirs();
		new File(StoragePaths.imageDir).mkdirs();
	}
}
