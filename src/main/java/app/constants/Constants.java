/*
 * Two mutable static values shared program-wide; enabled starts false.
 */
package app.constants;

public class Constants {

	public static String sampleWord = "malayalam";
	public static boolean enabled;

}
