/*
 * Holds fixed values used across the application: text flags, update and file names, table row
 * colors and preference nodes. It also has two helpers that store a Color as three separate
 * integer preference keys and read it back.
 */
package de.alvivik.apollo;

import de.alvivik.tools.PreferencesUtil;

import java.awt.Color;
import java.io.File;
import java.util.prefs.Preferences;

public class Constants {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
	public static final String DEFAULT_UPDATE_LOCATION = "http://www.updates.example/update";
	public static final String UPDATE_FILE = "/apolloUpdate1.xml";
	public static final String DEFAULT_LOOK_AND_FEEL_FILE_LOCATION = 
			new File("bin/looks-1.2.2.jar").getAbsolutePath();

	public static final String DEFAULT_LOOK_AND_FEEL_CLASSNAME = 
			"com.jgoodies.plaf.plastic.Plastic3DLookAndFeel";
	
	public static final String IMAGES_DIRECTORY = "images";
	
	public static final String LOGFILE_NAME = "apollo.log";
	public static final String XML_FILE_NAME = "pdx.xml";
	
	/**
	 * Not final and null here, so it can be set at runtime; code that reads it must allow for null
	 * until then.
	 */
	public static File LOGFILE_PATH = null; 
	
	public static final Color COLOR_ROW1 = new Color(247, 249, 252);
	public static final Color COLOR_ROW2 = new Color(238, 247, 254);
	public static final Color COLOR_ROW2_REDLINING = new Color(211, 230, 245);
	
	public static interface PreferencesNodes {
		/**
		 * Interface fields are implicitly public, static and final, so these four nodes are
		 * resolved once, when PreferencesNodes is first used, each under Main.class with its own
		 * sub-path.
		 */
		static final Preferences ROOT = PreferencesUtil.node(Main.class, "");
		static final Preferences MISCELLANEOUS = PreferencesUtil.node(Main.class, "miscellaneous"); 
		static final Preferences FRAME = PreferencesUtil.node(Main.class, "frame"); 
		static final Preferences TABLE_COLUMN_SIZES = PreferencesUtil.node(Main.class, "tableColumnSizes"); 
	}
	
	/**
	 * Reads baseKey plus ".red", ".green" and ".blue", e.g. "row1.red". A missing key falls back
	 * to only that component of defaultColor, and a stored value outside 0 to 255 makes the Color
	 * constructor throw.
	 */
	public static Color loadColorFromPreference(Preferences prefs, String baseKey, Color defaultColor) {
		int r = prefs.getInt(baseKey+".red", defaultColor.getRed());
		int g = prefs.getInt(baseKey+".green", defaultColor.getGreen());
		int b = prefs.getInt(baseKey+".blue", defaultColor.getBlue());
		return new Color(r, g, b);
	}
	
	/**
	 * Writes the same three keys that loadColorFromPreference reads. Alpha is not stored, so a
	 * translucent color comes back opaque.
	 */
	public static void saveColorToPreference(Preferences prefs, String baseKey, Color color) {
		prefs.putInt(baseKey+".red", color.getRed());
		prefs.putInt(baseKey+".green", color.getGreen());
		prefs.putInt(baseKey+".blue", color.getBlue());
	}
}
