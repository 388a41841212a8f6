/*
 * Keeps every profile by name, and the name of the selected one, in a single shared instance that
 * starts with a profile named Default. toJSON and fromJSON save and restore that instance with
 * libgdx Json, which writes its fields by reflection; fromJSON swaps in a new instance, so
 * references to the old one no longer match the loaded state.
 */
package com.branovex.rhythmtap.profile;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileManager {

	private String selectedProfile;
	private Map<String, Profile> profileMap;
	
	private static ProfileManager instance = null;
	
	/**
	 * Built once on first request and shared, so changes to the returned array affect every
	 * caller.
	 */
	private static Array<Integer> allowedTempos = null;
	public static Array<Integer> getAllowedTempos() {
		if ( allowedTempos == null ) {
			allowedTempos = new Array<Integer>();
			allowedTempos.add(60);
			allowedTempos.add(80);
			allowedTempos.add(100);
			allowedTempos.add(120);
		}
		return allowedTempos;
	}
	
	private ProfileManager() {
		this.profileMap = new HashMap<String, Profile>();
		Profile p = new Profile("Default");
		this.profileMap.put("Default", p);
		this.selectedProfile = "Default";
	}
	
	public static ProfileManager instance() {
		if ( instance == null ) {
			instance = new ProfileManager();
		}
		return instance;
	}
	
	public void createProfile(String name) {
		// An existing profile with the same name, Default included, is replaced by a fresh one.
		this.profileMap.put(name, new Profile(name));
	}

	public Array<String> getProfileNames() {
		Array<String> nameArray = new Array<String>();
		// Names follow HashMap iteration order, which is not sorted.
		for ( String name : this.profileMap.keySet() ) {
			nameArray.add(name);
		}
		return nameArray; 

	}
	
	public Profile getSelectedProfile() {
		return this.profileMap.get(selectedProfile);
	}

	/**
	 * Sets the selected profile
	 * @param name the profile name
	 * @return false if the profile name doesn't exist
	 */
	public boolean selectProfile(String name) {
		boolean returnVal = true;
		if ( this.profileMap.containsKey(name) ) {
			this.selectedProfile = name;
		} else {
			// An unknown name clears the selection, so getSelectedProfile returns null until a
			// valid name is chosen.
			this.selectedProfile = "";
			returnVal = false;
		}
		return returnVal;
	}
	
	public String getSelectedProfileName() {
		return selectedProfile;
	}

	public boolean profileExists(String text) {
		return this.profileMap.containsKey(text);
	}

	public void deleteProfile(String profileName) {
		// Default is never removed, so selecting it after deleting the selected profile finds a
		// profile.
		if ( !profileName.equals("Default")) { 
			boolean deletingSelectedProfile = profileName.equals(getSelectedProfileName());
			this.profileMap.remove(profileName);
			if ( deletingSelectedProfile ) {
				this.selectProfile("Default");
			}
		}
	}
	
	/**
	 * Date keeps its time in transient fields, which Json skips, so dates are written as their
	 * milliseconds.
	 */
	private static Json json() {
		Json json = new Json();
		json.setSerializer(Date.class, new Json.Serializer<Date>() {
			public void write(Json json, Date date, Class knownType) {
				json.writeValue(date.getTime());
			}
			public Date read(Json json, JsonValue jsonData, Class type) {
				return new Date(jsonData.asLong());
			}
		});
		return json;
	}

	public static String toJSON() {
		Json json = json();
		String resultJson = json.toJson( ProfileManager.instance() );
		return resultJson;
	}
	
	public static void fromJSON(String jsonString) {
		// An empty string keeps the current instance.
		if ( !jsonString.isEmpty() ) {
			Json json = json();
			instance = json.fromJson(ProfileManager.class, jsonString );
		}
	}
}
