/*
 * Holds app-wide settings as static fields for other classes to read. The colors built with
 * Color.rgb(255, 255, 255) are opaque white.
 */
package cyverel.zipperlock;

import android.graphics.Color;

public class Config {


	public static String DataFileName = "";
	
	public static final int ImagesQuality = 1;

	public static String AdmobBannerId = "";
	public static String AdmobInterId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	public static boolean EnableAdmob = true;

	public static int AnimationSpeed = 700;

	public static int FontColor = Color.rgb(255, 255, 255);

	public static int ShowAdsAfter = 2;
	public static int CurentOpenCount = 0;

	public static final String StartAppAppId = "";
	public static final String StartAppAccntId = "";

	/**
	 * BackgroundChanger.SaveImage appends ".jpg" to this name for the stored gallery background.
	 */
	public static String selectedImageName = "IOSLockScreen";

	public static int CodeTextColor = Color.rgb(255, 255, 255);
	public static int TimeAndDateTextColor = Color.rgb(255, 255, 255);

}
