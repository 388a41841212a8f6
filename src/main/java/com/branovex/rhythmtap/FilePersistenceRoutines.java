/*
 * Stores one string in a local file as Base64 text and reads it back; load returns an empty string
 * when the file is missing or empty.
 */
package com.branovex.rhythmtap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;

public class FilePersistenceRoutines {
	public static final String filename = "rhythmtap_gamedata.sav";
	
	public static void save(String input) {
		FileHandle file = Gdx.files.local(filename);
		// Passing false overwrites the file, so each save replaces all earlier data.
		file.writeString(Base64Coder.encodeString(input), false);
	}
	
	public static String load() {
		FileHandle file = Gdx.files.local(filename);
		if(file != null && file.exists()) {
			String fileData = file.readString();
			if(!fileData.isEmpty()) {
				return Base64Coder.decodeString(fileData);
			}
		}
		return "";
	}
}
