/*
 * Serves build version data from a "version" resource bundle next to this package, loaded once on
 * first use by init. If the bundle is missing, init uses a built-in bundle with -1 and "N/A"
 * values instead. Every getter calls init before reading, and the int getters parse the stored
 * strings. With the fallback bundle, getVersion and getVersionFull both return "N/A".
 */
package com.welrator.eibbus;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Version information
 *
 */
public class Version {

	/**
	 * Private constructor
	 *
	 */
	private Version() {
	}

	private static ResourceBundle data = null;

	private static synchronized void init() {
		if (data == null) {
			try {
				// The bundle name is the package name with dots turned into slashes plus
				// "/version", so the lookup path follows the package.
				data = ResourceBundle.getBundle(Version.class.getPackage().getName().replace('.', '/') + "/version");
			}
			catch (MissingResourceException mre) {
				// A missing bundle is only reported on stderr; the fallback below keeps every
				// getter working.
				System.err.println(mre);
				data = new ListResourceBundle() {
					protected Object[][] getContents() {
						return new Object[][]{
								{"version.major", "-1"},
								{"version.minor", "-1"},
								{"build.number", "-1"},
								{"build.date", "N/A"},
								{"build.time", "N/A"}
						};
					}
				};
			}
		}
	}

	public static int getVersionMajor() {
		init();
		return Integer.parseInt(data.getString("version.major"));
	}

	public static int getVersionMinor() {
		init();
		return Integer.parseInt(data.getString("version.minor"));
	}

	public static String getVersion() {
		int major = getVersionMajor();
		int minor = getVersionMinor();
		// Packs major and minor into one number: major 2 with minor 5 gives "205". A negative
		// minor counts as 0.
		if (major < 0) return "N/A"; else if (minor < 0) minor = 0;
		return Integer.toString(major*100 + minor);
	}

	public static String getVersionFull() {
		int major = getVersionMajor();
		int minor = getVersionMinor();
		int bnum = getBuildNumber();
		// Negative parts come from the fallback bundle. Major 3, minor -1 and build 17 give
		// "3.0.17".
		if (major < 0) return "N/A";
		if (minor < 0) minor = 0;
		if (bnum < 0) bnum = 0;
		StringBuilder sb = new StringBuilder();
		sb.append(major).append('.').append(minor).append('.').append(bnum);
		return sb.toString();
	}

	public static int getBuildNumber() {
		init();
		return Integer.parseInt(data.getString("build.number"));
	}

	public static String getBuildDate() {
		init();
		return data.getString("build.date");
	}

	public static String getBuildTime() {
		init();
		return data.getString("build.time");
	}

	/**
	 * Application entry point (simply print version & exit)
	 *
	 * @param args Command line arguments (optional)
	 */
	public static void main(String[] args) {
		// Only the first argument is checked, and an unrecognised one prints nothing. With no
		// arguments, one summary line is printed.
		if (args.length > 0) {
			if ("-v".equalsIgnoreCase(args[0]) || "--version".equalsIgnoreCase(args[0])) {
				System.out.println(getVersion());
				return;
			}
			else if ("-d".equalsIgnoreCase(args[0]) || "--date".equalsIgnoreCase(args[0])) {
				System.out.println(getBuildDate());
				return;
			}
			else if ("-t".equalsIgnoreCase(args[0]) || "--time".equalsIgnoreCase(args[0])) {
				System.out.println(getBuildTime());
				return;
			}
			else if ("-n".equalsIgnoreCase(args[0]) || "--number".equalsIgnoreCase(args[0])) {
				System.out.println(getBuildNumber());
				return;
			}
		}
		else {
			System.out.println("Version " + getVersion() + " Build#" + getBuildNumber() + " from " + getBuildDate() + " " + getBuildTime());
		}

	}
	
}
