/*
 * Gathers identifiers, build, locale, time zone, telephony, network and screen facts about the
 * device, and the constructor stores them all as strings in a map. The constructor reads the
 * advertising and Android ids, then posts a task to the main looper to read the WebView user agent
 * and blocks on a semaphore until that task runs, so it has to be called off the main thread.
 * ScreenInfo and MobileInfo are nested helpers, created by the constructor and exposed through
 * getters. Static helpers read locale, build values and system files directly, and the core, CPU
 * frequency and RAM readers are not part of the map.
 */
package com.am.ammob.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.am.ammob.ANStorage;
import com.am.amutils.Connectivity;
import com.am.ammob.helper.HashHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the SimpleDateFormat that getDeviceTimeZoneOffset builds without a
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class DeviceInfo
{
	/**
	 * Read once in the constructor, and the hash getters use this field, whereas getAndroidId()
	 * queries the setting again.
	 */
	private String androidId;

	/**
	 * Read once in the constructor, and the hash getters use this field, whereas
	 * getAdvertisingId() contacts the service again.
	 */
	private String advertisingId;

	/**
	 * Written by the task posted to the main thread, and it can still be null when the map is
	 * filled if the wait was interrupted.
	 */
	private String webViewUA;
	/**
	 * Taken after the blocking user agent wait, just before the map is filled.
	 */
	private long systemTime;

	private Context context;

	private PackageManager packageManager;

	/**
	 * Reads the default display's metrics once, at construction, and derives a default banner size
	 * from them.
	 */
	public static class ScreenInfo
	{
		private int screenWidth, screenHeight;
		private float density;
		private int densityDpi;
		private int defaultAMBannerWidth, defaultAMBannerHeight;

		public ScreenInfo(Context context)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			display.getMetrics(metrics);

			screenWidth  = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

			density = metrics.density;
			densityDpi = metrics.densityDpi;

			// The width is the shorter screen side, so the banner fits in either orientation, and
			// the height keeps a 320:50 ratio; for example 1080x1920 gives 1080 and 1080*50/320 =
			// 168 after integer division.
			defaultAMBannerWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
			defaultAMBannerHeight = (defaultAMBannerWidth * 50 / 320);
		}

		public int getScreenWidth()
		{
			return screenWidth;
		}

		public int getScreenHeight()
		{
			return screenHeight;
		}

		public int getDefaultAMBannerWidth()
		{
			return defaultAMBannerWidth;
		}

		public int getDefaultAMBannerHeight()
		{
			return defaultAMBannerHeight;
		}

		public int getDensityDpi()
		{
			return densityDpi;
		}

		public float getDensity()
		{
			return density;
		}
	}

	public static class MobileInfo
	{
		private Context context;
		/**
		 * Null checks in every getter guard against a missing telephony service, and each getter
		 * queries the manager again on every call.
		 */
		private TelephonyManager telephonyManager;

		public MobileInfo(Context context)
		{
			this.context = context;
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}

		/**
		 * Returns -1 when there is no telephony manager, when the phone type is not GSM, when no
		 * cell location is available, or when permission is refused.
		 */
		public int getLac()
		{
			int lac = -1;

			if (telephonyManager != null)
			{
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) // GSM
				{
					// Without location permission the cell location is refused and -1 stays.
					try
					{
						GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();

						if (cellLocation != null)
						{
							lac = cellLocation.getLac();
						}
					}
					catch (SecurityException e)
					{
						Log.e("AMLOG-amsdk", "", e);
					}
				}
			}

			return lac;
		}

		/**
		 * Follows the same rules as getLac, but returns the cell id instead of the area code.
		 */
		public int getCellId()
		{
			int cellId = -1;

			if (telephonyManager != null)
			{
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) // GSM
				{
					// Without location permission the cell location is refused and -1 stays.
					try
					{
						GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();

						if (cellLocation != null)
						{
							cellId = cellLocation.getCid();
						}
					}
					catch (SecurityException e)
					{
						Log.e("AMLOG-amsdk", "", e);
					}
				}
			}

			return cellId;
		}

		public String getCarrierName()
		{
			return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
		}

		// mcc + mnc
		public String getNetworkOperator()
		{
			return telephonyManager != null ? telephonyManager.getNetworkOperator() : "";
		}

		public String getMcc()
		{
			String mcc = "";

			// For example, "310260" gives the mcc "310" here and the mnc "260" in getMnc, while an
			// operator string of four characters or fewer falls through to the configuration.
			String networkOperator = getNetworkOperator();

			// network operator is mcc (3 digits) followed by mnc (2 or 3 digits)
			if (networkOperator.length() > 4)
			{
				mcc = networkOperator.substring(0, 3);
			}

			// Falls back to the configuration's integer mcc turned into text, so an undefined code
			// shows as "0".
			if (mcc.length() == 0)
			{
				mcc = context.getResources().getConfiguration().mcc + "";
			}

			return mcc;
		}

		public String getMnc()
		{
			String mnc = "";

			String networkOperator = getNetworkOperator();

			// network operator is mcc (3 digits) followed by mnc (2 or 3 digits)
			if (networkOperator.length() > 4)
			{
				// Everything after the first three characters is kept, so a two-digit and a
				// three-digit mnc both survive.
				mnc = networkOperator.substring(3);
			}

			if (mnc.length() == 0)
			{
				mnc = context.getResources().getConfiguration().mnc + "";
			}

			return mnc;
		}

		public int getConnectionType()
		{
			return getConnectionType(context);
		}

		/**
		 * Any exception from the lookup, including a call on a null result, is logged and leaves
		 * -1; otherwise the result is the NetworkInfo type constant.
		 */
		public static int getConnectionType(Context context)
		{
			int type = -1;

			try
			{
				NetworkInfo info = Connectivity.getNetworkInfo(context);

				type = info.getType();
			}
			catch (Exception e)
			{
				Log.e("AMLOG-amsdk", "", e);
			}

			return type;
		}

		public String getIp()
		{
			return ANStorage.getIp(context);
		}
	}

	private MobileInfo mobileInfo;
	private ScreenInfo screenInfo;

	private Map<String, String> map;

	public DeviceInfo(Context context)
	{
		this.context = context;
		this.packageManager = this.context.getPackageManager();

		this.advertisingId = getAdvertisingId();

		this.androidId = getAndroidId(context);

		map = new HashMap<>();

		// the WebView user agent has to be read on the main thread
		final Semaphore semaphore = new Semaphore(0);
		// The posted task can run only when the main looper is free, so if this constructor itself
		// runs on the main thread, acquire never returns.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				webViewUA = new WebView(context).getSettings().getUserAgentString();
				semaphore.release();
			}
		});

		// wait webView
		try
		{
			// Waits for the single permit that is released once the user agent has been read.
			semaphore.acquire(); // blocks
		}
		catch (InterruptedException e)
		{
			Log.e("AMLOG-amsdk", "", e);
		}

		this.systemTime = System.currentTimeMillis();

		this.mobileInfo = new MobileInfo(context);
		this.screenInfo = new ScreenInfo(context);

		// Every value is a string, with numbers converted through + "", so a JSON consumer sees
		// "2" rather than 2.
		map.put("uniq_id",				androidId);
		map.put("uniq_id_md5",			getMD5AndroidId());
		map.put("uniq_id_sha1",			getSHA1AndroidId());
		map.put("advertising_id",		advertisingId);
		map.put("advertising_id_md5",	getMD5AdvertisingId());
		map.put("advertising_id_sha1",	getSHA1AdvertisingId());
		map.put("system_ua",			getSystemUserAgent());
		map.put("webview_ua",			getWebViewUserAgent());
		map.put("model",				getDeviceModel());
		map.put("manufacture",			getDeviceManufacture());
		map.put("product",				getDeviceProduct());
		map.put("api_version",			getDeviceApiVersion() + "");
		map.put("os_version",			getDeviceOsVersion());
		map.put("serial",				getDeviceSerial());
		map.put("locale",				getDefaultLocale());
		map.put("country_code",			getDefaultCountryCode());
		map.put("country_name",			getDefaultCountryName());
		map.put("language",				getDefaultLanguage());
		map.put("iso_3_country_code",	getDefaultISO3CountryCode());
		map.put("iso_3_language",		getDefaultISO3Language());
		map.put("timezone_offset",		getDeviceTimeZoneOffset());
		map.put("timezone_id",			getDeviceTimeZoneId());
		map.put("orientation",			getOrientation() + "");
		map.put("system_time",			systemTime + ""); // in milliseconds
		map.put("touch_support",		isTouchSupport() + "");
		map.put("ip",					mobileInfo.getIp());
		// Each telephony and screen value is read once here, and the map does not update
		// afterwards.
		map.put("lac",					mobileInfo.getLac() + "");
		map.put("cell_id",				mobileInfo.getCellId() + "");
		map.put("carrier_name",			mobileInfo.getCarrierName());
		map.put("mcc",					mobileInfo.getMcc());
		map.put("mnc",					mobileInfo.getMnc());
		map.put("connection_type",		mobileInfo.getConnectionType() + ""); // from Connectivity
		map.put("screen_width",			screenInfo.getScreenWidth() + "");
		map.put("screen_height",		screenInfo.getScreenHeight() + "");
		map.put("banner_width",			screenInfo.getDefaultAMBannerWidth() + "");
		map.put("banner_height",		screenInfo.getDefaultAMBannerHeight() + "");
	}

	public static String getDefaultLocale()
	{
		return Locale.getDefault().toString().replace("_", "-"); // nl_NL -> nl-NL
	}

	public static String getDefaultCountryName()
	{
		// Gives the country name in US English whatever the device language is.
		return Locale.getDefault().getDisplayCountry(Locale.US);
	}

	public static String getDefaultCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	public static String getDefaultLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getDefaultISO3CountryCode()
	{
		return Locale.getDefault().getISO3Country();
	}

	public static String getDefaultISO3Language()
	{
		return Locale.getDefault().getISO3Language();
	}

	public static String getDeviceOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceManufacture()
	{
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getDeviceProduct()
	{
		return Build.PRODUCT;
	}

	public static int getDeviceApiVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getDeviceSerial()
	{
		String serial = "";

		try
		{
			// Because SERIAL is a static field, the argument to get is ignored; any failure, such
			// as the field being absent or access being denied, is logged and "" is returned.
			serial = (String)Build.class.getDeclaredField("SERIAL").get(String.class);
		}
		catch (Exception e)
		{
			Log.d("AMLOG-amsdk", "", e);
		}

		return serial;
	}

	public static String getDeviceTimeZoneId()
	{
		String timeZoneId = "";
		TimeZone tz = TimeZone.getDefault();

		if (tz != null)
		{
			timeZoneId = tz.getID();
		}

		return timeZoneId;
	}

	public static String getDeviceTimeZoneOffset()
	{
		String timeZoneOffset = "";

		// The "Z" pattern formats the current offset as a sign and four digits, for example
		// "+0100", and it includes daylight saving in effect at this moment.
		SimpleDateFormat format = new SimpleDateFormat("Z");
		TimeZone tz = TimeZone.getDefault();

		if (tz != null)
		{
			format.setTimeZone(tz);
			timeZoneOffset = format.format(new Date());
		}

		return timeZoneOffset;
	}

	/**
	 * Returns whatever the http.agent system property holds, which can be null.
	 */
	public static String getSystemUserAgent() // without webView
	{
		return System.getProperty("http.agent");
	}

	public String getWebViewUserAgent()
	{
		return webViewUA;
	}

	public static String getAndroidId(Context context)
	{
		String androidId = "";

		try
		{
			// Any Throwable is logged and leaves ""; the query itself can also return null.
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Throwable e)
		{
			Log.d("AMLOG-amsdk", "", e);
		}

		return androidId;
	}

	public static String getAdvertisingId(Context context)
	{
		String id = "";

		try
		{
			// A null Info makes getId throw a NullPointerException, which is caught below, so
			// every handled failure returns "".
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

			id = adInfo.getId();
		}
		catch(IOException e)
		{
			Log.e("AMLOG-amsdk", "Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId\n", e);
		}
		catch(GooglePlayServicesNotAvailableException e)
		{
			Log.e("AMLOG-amsdk", "Google Play services is not available entirely.\n", e);
		}
		catch(GooglePlayServicesRepairableException | NullPointerException e)
		{
			Log.e("AMLOG-amsdk", "", e);
		}

		return id;
	}

	public String getAndroidId()
	{
		return getAndroidId(context);
	}

	/**
	 * Hashes the id captured at construction, not a fresh read.
	 */
	public String getMD5AndroidId()
	{
		return HashHelper.MD5(androidId);
	}

	public String getSHA1AndroidId()
	{
		return HashHelper.SHA1(androidId);
	}

	/**
	 * Counts only the processors available to the VM right now, which can be fewer than
	 * getNumCores when some cores are offline.
	 */
	public static int getAvailableNumCores()
	{
		return Runtime.getRuntime().availableProcessors();
	}

	public static int getNumCores() // real physical cores
	{
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter
		{
			@Override
			public boolean accept(File pathname)
			{
				// Check if filename is "cpu", followed by one or more digits
				return Pattern.matches("cpu[0-9]+", pathname.getName());
			}
		}

		// Names such as cpufreq or cpuidle fail the pattern and are not counted; if the directory
		// is missing, listFiles returns null, and the exception on length leaves 0.
		int nmbOfCores = 0;

		try
		{
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");

			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			nmbOfCores = files.length;
		}
		catch(Exception e)
		{
			nmbOfCores = 0;
		}

		return nmbOfCores;
	}

	// MHz
	static public int getMaxCPUFreq()
	{
		int result = 0;

		// Each line holds a frequency in kHz and the time spent at it, so "1800000 532" gives 1800
		// MHz; lines with zero time are skipped, and the result is the highest frequency actually
		// used, or 0 if the file cannot be read.
		try (RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r"))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] splits = line.split("\\s+");
				assert(splits.length == 2);

				int timeInState = Integer.parseInt(splits[1]);
				if (timeInState > 0)
				{
					int freq = Integer.parseInt(splits[0]) / 1000;

					if (freq > result)
					{
						result = freq;
					}
				}
			}
		}
		catch (IOException e)
		{
			Log.e("AMLOG-amsdk", "", e);
		}

		return result;
	}

	static public int getTotalRAM()
	{
		RandomAccessFile reader = null;
		String load = null;
		double totRam = 0;
		String lastValue = "";

		try
		{
			// Only the first line is parsed, and the last run of digits on it is taken as kB, so
			// "MemTotal: 3844096 kB" gives 3844096 / 1024 = 3754.0, returned as 3754; any failure
			// gives 0.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);

			while (m.find())
			{
				lastValue = m.group(1);
			}

			reader.close();
			totRam = Double.parseDouble(lastValue) / 1024.0;
		}
		catch (Exception e)
		{
			Log.d("AMLOG-amsdk", "", e);
		}
		finally
		{
			// Closes the reader when an exception skipped the close inside the try.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					Log.d("AMLOG-amsdk", "", e);
				}
			}
		}

		return (int)totRam;
	}

	public String getAdvertisingId()
	{
		return getAdvertisingId(context);
	}

	public String getMD5AdvertisingId()
	{
		return HashHelper.MD5(advertisingId);
	}

	public String getSHA1AdvertisingId()
	{
		return HashHelper.SHA1(advertisingId);
	}

	// 1 - portrait(PORTRAIT), 2 - landscape(LANDSCAPE)
	public static int getOrientation(Context context)
	{
		// Reads the current configuration on each call, unlike the orientation that the map stored
		// at construction.
		return context.getResources().getConfiguration().orientation;
	}

	public int getOrientation()
	{
		return getOrientation(context);
	}

	public long getSystemTime()
	{
		return systemTime;
	}

	public boolean isTouchSupport()
	{
		// Returns false when no package manager was available at construction.
		return packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	public MobileInfo getMobileInfo()
	{
		return mobileInfo;
	}

	public ScreenInfo getScreenInfo()
	{
		return screenInfo;
	}

	// for debug purposes
	public void print()
	{
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			Log.d("AMLOG-amsdk", key + ": " + value);
		}
	}

	public JSONObject getJSONInfo()
	{
		JSONObject jsonObject = new JSONObject();

		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			try
			{
				// Passing a null value makes JSONObject drop the key, so entries such as a null
				// user agent are absent from the result rather than written as null.
				jsonObject.put(key, value);
			}
			catch (JSONException e)
			{
				Log.e("AMLOG-amsdk", "Couldn't put '" + value + "' to '" + key + "'", e);
			}
		}

		return jsonObject;
	}
}
