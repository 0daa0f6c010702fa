/*
 * Collects device and app details once, then reports install, activation, login, source, alive and
 * diagnostic events to a tracking server as signed GET requests. A single static instance holds
 * all state. initTracker creates it, and most public static methods delegate to it, so they depend
 * on initTracker having run. Each event builder writes the shared actionTime, actionType and
 * signature fields, appends URL-encoded parameters to the chosen region's base URL, and hands the
 * URL to the TrackerServices AsyncTask on the UI thread. Replies come back through
 * onResponseService, which updates SharedPreferences flags for first open and source reporting,
 * and starts a repeating alive log after a login reply.
 */
package com.zaltatia.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class GSNTracker
{
    /**
     * SDK_VERSION is the log tag used throughout. SDK_VERSION_SHORT is what every request sends as
     * the SDKVersion parameter.
     */
    public static final String SDK_VERSION = "GSNTracker 3.8.3";
    public static final String SDK_VERSION_SHORT = "3.8.3";
    
    /**
     * These codes are the arguments changeLocalURL understands. LOCAL_TEST also turns on _testSDK,
     * which clearCache requires before it will touch stored flags.
     */
    public static final int LOCAL_TEST = 0;
	public static final int LOCAL_VIETNAM = 1;
	
	/**
	 * Count of trailing characters of actionTime that generateActionTime mixes into each
	 * signature. For example, actionTime "1234567890123" contributes "890123".
	 */
	protected static final int LENGHT_SIGNATURE_SPLIT = 6;
	
	/**
	 * Action names sent as actiontype. They are also passed to TrackerServices, so
	 * onResponseService can tell which request a reply belongs to.
	 */
	private static final String ACTION_INSTALL = "INSTALL";
	private static final String ACTION_LOGIN = "LOGIN";
	private static final String ACTION_ALIVE = "ALIVE";
	private static final String ACTION_ACTIVE_APP = "ACTIVE";
	private static final String ACTION_SOURCE = "SOURCE";
	
	/**
	 * Log tag used by qcLog and by the install-game log line, separate from the general
	 * SDK_VERSION tag.
	 */
	public static final String QC_GSN_TAG = "qcgsn";
	/**
	 * partnerId holds this value from clear() until setPartnerID replaces it.
	 */
	protected static final String DEFAULT_PARTNER = "GSN";
	
	/**
	 * Each region has three endpoints. The first (urlRequest) serves install, active, login, alive
	 * and source events. The debug one (urlLog) serves load and error diagnostics. The direct-step
	 * one (urlDirect) serves game step, screen view and custom logs. Each ends in "?", so query
	 * strings are appended directly.
	 */
	protected static final String URL_TEST = "https://203.0.113.28/TrackClickInstall/log_directclient.php?";
	protected static final String URL_DIRECT_TEST = "https://203.0.113.28/TrackClickInstall/log_directstep.php?";
	protected static final String URL_DEBUG_TEST = "https://203.0.113.28/TrackClickInstall/log_direct_debug.php?";
	
	/**
	 * The production set is the default chosen by clear(), and also the one selected by
	 * changeLocalURL(LOCAL_VIETNAM).
	 */
	protected static final String URL_PRODUCT = "https://trackingvn.example/TrackClickInstall/log_directclient.php?";
	protected static final String URL_DIRECT_PRODUCT = "https://trackingvn.example/TrackClickInstall/log_directstep.php?";
	protected static final String URL_DEBUG_PRODUCT = "https://trackingvn.example/TrackClickInstall/log_direct_debug.php?";
	
	protected static final String URL_SEA = "https://trackingsea.example/TrackClickInstall/log_directclient.php?";
	protected static final String URL_DIRECT_SEA = "https://trackingsea.example/TrackClickInstall/log_directstep.php?";
	protected static final String URL_DEBUG_SEA = "https://trackingsea.example/TrackClickInstall/log_direct_debug.php?";

	public static final int LOCAL_SEA = 2;
	
	protected static final String URL_INDIA = "https://trackingin.example/TrackClickInstall/log_directclient.php?";
	protected static final String URL_DIRECT_INDIA = "https://trackingin.example/TrackClickInstall/log_directstep.php?";
	protected static final String URL_DEBUG_INDIA = "https://trackingin.example/TrackClickInstall/log_direct_debug.php?";

	public static final int LOCAL_INDIA = 3;

	protected static final String URL_BRAZIL = "https://trackingbr.example/TrackClickInstall/log_directclient.php?";
	protected static final String URL_DIRECT_BRAZIL = "https://trackingbr.example/TrackClickInstall/log_directstep.php?";
	protected static final String URL_DEBUG_BRAZIL = "https://trackingbr.example/TrackClickInstall/log_direct_debug.php?";

	public static final int LOCAL_BRAZIL = 4;
	
	/**
	 * setAppInfo copies this into appOS. Until setAppInfo or activeGame runs, appOS stays empty in
	 * every request.
	 */
	protected static final String APP_OS = "Android";
	
	/**
	 * Type markers written into the source JSON by installSource and installSourceFB. "FB" is also
	 * appended to the action passed with FB source requests, so their replies are told apart from
	 * plain SOURCE replies.
	 */
	public static final String SOURCE_GOOGLE = "GG";
	public static final String SOURCE_FACEBOOK = "FB";
	
	/**
	 * Substrings that filterString strips: carriage return, line feed, pipe, and three
	 * percent-encoded spellings. Matching is case-sensitive, so a lower-case "%7c" is left in
	 * place.
	 */
	protected static final String[] FILTER_STRING = {"\r", "\n", "|", "%5Cr", "%5Cn", "%7C"};
	protected static final String FILTER_REPLACE = "";
	
	/**
	 * Milliseconds. The short value is the default alive interval that clear() sets.
	 */
	private static final int TIME_REPEAT_LOG_ALIVE_SHORT = 30000; // 30s
	private static final int TIME_REPEAT_LOG_ALIVE_LONG = 120000; // 2m
	
	/**
	 * Keys in the Activity's private preferences. KEY_FIRST_OPEN reads as true until an INSTALL
	 * reply carries Result 1. KEY_SOURCE holds a source payload not yet acknowledged, and
	 * KEY_SOURCE_LOG marks that one was acknowledged.
	 */
	protected static final String KEY_FIRST_OPEN = "gsn_tracker_first_time_open";
	protected static final String KEY_SOURCE = "gsn_tracker_source_download";
	protected static final String KEY_SOURCE_LOG = "gsn_tracker_source_send_log";
	
	/**
	 * FB counterparts of KEY_SOURCE and KEY_SOURCE_LOG, written by saveSourceFB and
	 * removeSourceFB.
	 */
	protected static final String KEY_SOURCE_FB = "gsn_tracker_source_download_fb";
	protected static final String KEY_SOURCE_FB_LOG = "gsn_tracker_source_fb_send_log";
	
	/**
	 * setAAID caches the raw advertising ID here, so later launches can skip the background lookup
	 * in getAAID.
	 */
	protected static final String KEY_SAVE_AAID = "gsn_tracker_key_aaid";
	
	/**
	 * actiontype values for the diagnostic and direct logs. Each send method assigns one to
	 * actionType before signing, so the value is part of the signature.
	 */
	public static final String LOG_LOAD_START = "LOAD_START";
	public static final String LOG_LOAD_SUCCESS = "LOAD_SUCCESS";
	public static final String LOG_UPDATE_ERROR = "UPDATE_ERROR";
	public static final String LOG_JS_ERROR = "JS_ERROR";
	public static final String LOG_IMAGE_LOADFAIL = "IMAGE_LOADFAIL";
	public static final String LOG_LOGIN_FAIL = "LOGIN_FAIL";
	public static final String LOG_GAME_STEP = "GAME_STEP";
	public static final String LOG_SCREEN_VIEW = "SCREEN_VIEW";
	public static final String LOG_CUSTOM= "CUSTOM_LOG";
	
	// Member
	protected Activity _activity;
	/**
	 * Application context taken from the activity in initApp. System services and the advertising
	 * ID lookup use it, while all SharedPreferences access goes through _activity.
	 */
	protected Context _context;

	/**
	 * Advertising ID after formatString. initApp resets it just before getAAID, so requests built
	 * before the lookup finishes carry that reset value.
	 */
	protected String AAIDorIDFV;
	/**
	 * ANDROID_ID after formatString. It is mixed into every signature except the alive one.
	 */
	protected String uniqueId;
	protected String packageName;
	protected String networkOperator;
	protected String networkName;
	protected String osVersion;
	protected String deviceModel;
	/**
	 * Milliseconds at initApp, sent as SessionStartTime with every request.
	 */
	protected String sessionStartTime;
	protected String deviceIP;
	protected String appVersion;
	protected String nativeVersion;
	/**
	 * Both version fields are sent exactly as the setters received them, without formatString.
	 * NativeVersion goes with install, active and login; JSVersion goes with active and login.
	 */
	protected String jsVersion;
	
	/**
	 * isEnableLog gates every diagnostic and direct log and starts false. _isEnableAliveLog is
	 * checked on each alive tick. _isStartAliveLog keeps the alive loop to one instance.
	 * _isCacheSource is set by loadCache when an unacknowledged source payload exists.
	 */
	protected boolean isEnableLog;
	protected boolean _isEnableAliveLog;
	protected boolean _isStartAliveLog;
	protected boolean _isCacheSource;
	/**
	 * Becomes true only through changeLocalURL(LOCAL_TEST), and gates clearCache.
	 */
	protected boolean _testSDK;

	// Member log direct
	protected String lastScreenView = "";
	/**
	 * Previous screen name and the time it was logged. sendLogScreenView reads both to fill
	 * LastScreen and TimeLastScreen, then overwrites them.
	 */
	protected long lastTimeScreenView = 0;

	/**
	 * Handler and task of the alive loop. Both are created once, on the UI thread, when the first
	 * parsed login reply arrives.
	 */
	protected Handler _handlerAlive;
	protected Runnable _runnableAlive;
	
	// Member of params
	protected String partnerId;
	protected String appName;
	protected String appOS;
	/**
	 * Last computed MD5 hex. Every signing call overwrites it, so a builder must read it right
	 * after signing its own event.
	 */
	protected String signature;
	protected String urlLog;
	/**
	 * Set by login. zName is already URL-encoded. Both are sent only with alive logs.
	 */
	protected String zName;
	protected String zId;

	/**
	 * Shared working fields. Each event builder sets them before signing, and generateActionTime
	 * reads actionTime.
	 */
	protected String actionTime;
	protected String actionType;
	/**
	 * deviceInfo is the JSON built in initApp, encoded as one value. accountInfo comes from login.
	 * sourceInfo comes from the install methods or from loadCache, already URL-encoded.
	 */
	protected String deviceInfo;
	protected String accountInfo;
	protected String sourceInfo;

	protected String urlRequest;
	protected String urlDirect;
	
	// Refferer Info
	protected String sourceInfoFB;
	
	// Config
	protected int _timeAliveInterval;
	
	/**
	 * Receives the raw source string from every install and installSource variant that passes the
	 * empty check.
	 */
	private IGSNListener listener;
	/**
	 * The single instance behind all static methods. Each initTracker call replaces it.
	 */
	private static GSNTracker _inst;
	
	private GSNInstallReferrer _installReferrer;
	
	/**
	 * Only resets fields to defaults. Device data comes later from initApp.
	 */
	public GSNTracker()
	{
	    clear();
	}
	
	/**
	 * Order matters here. _inst is assigned before initApp, because getAAID calls back through
	 * _inst. initInstallReferrer needs the _context that initApp sets, and loadCache needs
	 * _activity. An exception stops the remaining steps and is only logged, leaving _inst with
	 * whatever was set so far.
	 */
	public static void initTracker(Activity activity)
	{
	    try
	    {
	        Log.i(SDK_VERSION, SDK_VERSION);
	        _inst = new GSNTracker();
	        _inst.initApp(activity);
	        _inst.initInstallReferrer();
	        _inst.loadCache();
	    }
	    catch (Exception e)
        {
	        Log.i(SDK_VERSION, "initTracker " + "error " + e.getMessage());
        }
	}
	
	/**
	 * _testSDK becomes false for every code except LOCAL_TEST. An unknown code such as 7 leaves
	 * all three URLs unchanged but still clears _testSDK. URLs are read each time a request is
	 * built, so this affects every later send.
	 */
	public static void changeLocalURL(int local)
	{
		try
		{
			_inst._testSDK = (local == LOCAL_TEST ? true : false);
			switch (local) {
			case LOCAL_TEST:
				_inst.urlRequest = URL_TEST;
				_inst.urlLog = URL_DEBUG_TEST;
				_inst.urlDirect = URL_DIRECT_TEST;
				break;
				
			case LOCAL_VIETNAM:
				_inst.urlRequest = URL_PRODUCT;
				_inst.urlLog = URL_DEBUG_PRODUCT;
				_inst.urlDirect = URL_DIRECT_PRODUCT;
				break;
				
			case LOCAL_SEA:
				_inst.urlRequest = URL_SEA;
				_inst.urlLog = URL_DEBUG_SEA;
				_inst.urlDirect = URL_DIRECT_SEA;
				break;

			case LOCAL_INDIA:
				_inst.urlRequest = URL_INDIA;
				_inst.urlLog = URL_DEBUG_INDIA;
				_inst.urlDirect = URL_DIRECT_INDIA;
				break;
				
			case LOCAL_BRAZIL:
				_inst.urlRequest = URL_BRAZIL;
				_inst.urlLog = URL_DEBUG_BRAZIL;
				_inst.urlDirect = URL_DIRECT_BRAZIL;
				break;		
				
			default:
				break;
			}
			Log.i(SDK_VERSION, "changeLocalURL " + local + " : " + _inst.urlRequest);
		}
		catch (Exception e)
		{			
			Log.i(SDK_VERSION, "changeLocalURL " + "Error");
		}
	}

	/**
	 * Value is in milliseconds and is passed straight to Handler.postDelayed by the alive task.
	 */
	public static void setTimeAliveInterval (int intervalTime) {
		try {
			_inst._timeAliveInterval = intervalTime;
			Log.i(SDK_VERSION, "setTimeAliveInterval " + _inst._timeAliveInterval);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setTimeAliveInterval " + "Error");
		}
	}

	/**
	 * Enables diagnostic and direct logs. Each send method checks this flag, and sendLogDebug
	 * checks it again.
	 */
	public static void setEnableLog (boolean value) {
		try {
			_inst.isEnableLog = value;
			Log.i(SDK_VERSION, "setEnableLog " + _inst.isEnableLog);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setEnableLog " + "Error");
		}
	}


	/**
	 * Like the other setters, this relies on initTracker having run. Without an instance the field
	 * access throws NullPointerException, which the catch only logs.
	 */
	public static void setListener(IGSNListener listener)
	{
	    try
	    {
	        _inst.listener = listener;
	    }
	    catch (Exception e)
	    {	        
	        Log.i(SDK_VERSION, "setListener " + "Error");
	    }
	}
	
	public static void setPartnerID(String partnerId)
	{
	    try
	    {
	        _inst.partnerId = partnerId;
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "setPartnerId " + "Error");
	    }
	}

	/**
	 * Also fixes appOS to "Android". appName and appVersion go into every URL without encoding,
	 * and appName is part of every signature.
	 */
	public static void setAppInfo(String appName, String appVerson)
	{
	    try
	    {
	        _inst.appName = appName;
	        _inst.appVersion = appVerson;
	        _inst.appOS = APP_OS;
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "setAppInfo " + "Error");
	    }
	}

	public static void setNativeVersion(String version)
	{
	    try
	    {
	        _inst.nativeVersion = version;
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "setNativeVersion " + "error ");
	    }
	}

	public static void setJSVersion (String version)
	{
		try
		{
			_inst.jsVersion = version;
		}
		catch (Exception e)
		{
			Log.i(SDK_VERSION, "setJSVersion " + "error ");
		}
	}
	
	/**
	 * Turning this off does not stop a running alive loop. The loop keeps rescheduling itself, and
	 * only the request inside each tick is skipped.
	 */
	public static void setEnableAlive(boolean value)
	{
	    try
	    {
	        _inst._isEnableAliveLog = value;
	        Log.i(SDK_VERSION, "setEnableAlive " + _inst._isEnableAliveLog);
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "setEnableAlive " + "Error");
	    }
	}

	/**
	 * Sends INSTALL or ACTIVE according to the first-open flag. It then resends a source payload
	 * that loadCache found in preferences, so a source whose earlier request got no Result 1 is
	 * retried on the next launch.
	 */
	public static void sendTracking()
	{
	    try
	    {
	        _inst.sendLogOpenApp();
	        if (_inst._isCacheSource)
	            _inst.sendLogSource();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "SendTracking "+ "Error " + e.getMessage());
	    }
	}

	/**
	 * No try block here, so calling this before initTracker throws instead of being logged.
	 */
	public static Activity getActivity()
	{
	    return _inst.getCurrentActivity();
	}

	/**
	 * Null arguments become empty strings. zName is URL-encoded without filtering. The account
	 * JSON is built from the raw values, filtered, encoded into accountInfo, and then a LOGIN is
	 * sent. Its reply is what starts the alive loop.
	 */
	public static void login(String accountId, String accountType, String openAccount, String zingName)
	{
	    if(accountId == null)
	        accountId = "";
	    if(accountType == null)
	        accountType = "";
	    if(openAccount == null)
	        openAccount = "";

	    try
	    {
	        if(zingName == null)
	            zingName = "";
	        
	        // Inside the outer try, so an encoding failure here skips the login request and is
	        // only logged.
	        _inst.zName = URLEncoder.encode(zingName, "utf-8");
	        _inst.zId = accountId;
	        
	        // With accountId "42", type "G", open "" and name "n1", this builds
	        // {"AccountID":"42","AccountType":"G","OpenAccount":"","ZingName":"n1"} before
	        // filtering and encoding.
	        String jsonAccount = "";
	        jsonAccount += "{\"AccountID\":\"" + accountId + "\",";
	        jsonAccount += "\"AccountType\":\"" + accountType + "\",";
	        jsonAccount += "\"OpenAccount\":\"" + openAccount + "\",";
	        jsonAccount += "\"ZingName\":\"" + zingName + "\"";
	        jsonAccount += "}";
	        jsonAccount = filterString(jsonAccount);
	        try {
	            _inst.accountInfo = URLEncoder.encode(jsonAccount, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.accountInfo = "";
			}
	        
	        _inst.sendLogLogin();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "Send Login " + "Error " + e.getMessage());
	    }
	}
	
	/**
	 * A null or empty source returns at once, with no callback and no request. Null extra
	 * arguments appear in the payload as the text "null", through string concatenation.
	 */
	public static void install(String source, String referrerClick, String appInstall, String instantlaunch)
	{
	    try
	    {
	        if ( ! (source != null && !source.equals("")) )
	            return;
	        
	        // Callback cho publisher
	        _inst.callListener(source);
	        
	        // For source "s", click "c", install "i" and launch "l", the payload is
	        // {"Source":"s","ReferrerClick":"c","AppInstall":"i","InstantLaunch":"l"}, and it is
	        // then filtered and URL-encoded into sourceInfo.
	        String sourceData = "";
	        
	        sourceData += "{\"Source\":\"" + source + "\",";
	        sourceData += "\"ReferrerClick\":\"" + referrerClick + "\",";
	        sourceData += "\"AppInstall\":\"" + appInstall + "\",";
	        sourceData += "\"InstantLaunch\":\"" + instantlaunch + "\"";
	        sourceData += "}";
	        
	        sourceData = filterString(sourceData);
	        
	        try {
	        	_inst.sourceInfo = URLEncoder.encode(sourceData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.sourceInfo = "";
			}
	        
	        _inst.sendLogSource();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "Send LogSource " + "Error " + e.getMessage());	        
	    }
	}
	
	/**
	 * Same flow as the four-argument form, with a payload of only {"Source":"..."}.
	 */
	public static void install(String source)
	{
	    try
	    {
	        if ( ! (source != null && !source.equals("")) )
	            return;
	        
	        // Callback cho publisher
	        _inst.callListener(source);
	        
	        String sourceData = "";
	        
	        sourceData += "{\"Source\":\"" + source + "\"";
	        sourceData += "}";
	        
	        sourceData = filterString(sourceData);
	        
	        try {
	        	_inst.sourceInfo = URLEncoder.encode(sourceData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.sourceInfo = "";
			}
	        
	        _inst.sendLogSource();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "Send LogSource " + "Error " + e.getMessage());	        
	    }
	}
	
	/**
	 * Same flow, but the payload carries "Type":"GG" ahead of the source.
	 */
	public static void installSource(String source)
	{
	    try
	    {	        
	        if ( ! (source != null && !source.equals("")) )
	            return;
	        
	        // Callback cho publisher
	        _inst.callListener(source);
	        
	        String sourceData = "";
	        
	        sourceData += "{";
	        sourceData += "\"Type\":\"" + SOURCE_GOOGLE + "\",";
	        sourceData += "\"Source\":\"" + source + "\"";
	        sourceData += "}";
	        
	        sourceData = filterString(sourceData);
	        
	        try {
	        	_inst.sourceInfo = URLEncoder.encode(sourceData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.sourceInfo = "";
			}
	        
	        _inst.sendLogSource();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "Send LogSource " + "Error " + e.getMessage());	        
	    }
	}
	
	/**
	 * Uses sourceInfoFB and the FB preference keys. The GG-typed source and the FB source are
	 * therefore stored, sent and acknowledged independently.
	 */
	public static void installSourceFB(String source)
	{
	    try
	    {
	        if ( ! (source != null && !source.equals("")) )
	            return;
	        
	        // Callback cho publisher
	        _inst.callListener(source);
	        
	        String sourceData = "";
	        
	        sourceData += "{";
	        sourceData += "\"Type\":\"" + SOURCE_FACEBOOK + "\",";
	        sourceData += "\"Source\":\"" + source + "\"";
	        sourceData += "}";
	        
	        sourceData = filterString(sourceData);
	        try {
	        	_inst.sourceInfoFB = URLEncoder.encode(sourceData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				_inst.sourceInfoFB = "";
			}
	        
	        _inst.sendLogSourceFB();
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "Send LogSource " + "Error " + e.getMessage());	        
	    }
	}

	/**
	 * No try block. It stores the app info, then sends ACTIVE whatever the first-open flag says.
	 */
	public static void activeGame(String appName, String appVersion)
	{
	    setAppInfo(appName, appVersion);
	    _inst.sendLogActiveApp();
	}
	
	/**
	 * Sends an INSTALL for the given partner, app and version. Its reply is routed by the same
	 * INSTALL action name, so a Result 1 reply also clears this app's first-open flag.
	 */
	public static void installGame(String partnerId, String appName, String appVersion)
	{
	    _inst.sendLogInstallGame(partnerId, appName, appVersion);
	}
	
	// Direct Log
	public static void logLoadStart ()
	{
	    // Each log wrapper forwards to its send method and only logs failures. Nothing is sent
	    // unless setEnableLog(true) was called.
	    try
        {
            _inst.sendLoadStart();
        }
	    catch (Exception e)
        {
            Log.i(SDK_VERSION, "logLoadStart" + "Error");
        }
	}
	
	/**
	 * true sends Message=SKIP_UPDATE, while false sends an empty Message.
	 */
	public static void logLoadSuccess (boolean isSkipUpdate)
	{
	    try
        {
            _inst.sendLoadSuccess(isSkipUpdate);
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "logLoadSuccess" + "Error");
        }
	}
	
	/**
	 * The message reaches the request through formatString, so null becomes empty and line breaks
	 * or pipes are removed.
	 */
	public static void logUpdateError (String message)
	{
		try
        {
			_inst.sendUpdateError(message);
        }
        catch (Exception e)
        {
        	Log.i(SDK_VERSION, "logLoadSuccess" + "Error");
        }
	}
	
	/**
	 * Each argument is filtered and URL-encoded by sendLogJSError before it goes into the query.
	 */
	public static void logJSError (String filename, String lineNumber, String message, String version)
	{
		try
        {
			_inst.sendLogJSError(filename, lineNumber, message, version);
        }
        catch (Exception e)
        {
        	Log.i(SDK_VERSION, "logLoadSuccess" + "Error");
        }
	}
	
	public static void logImageLoadFail (String filenamePath)
	{
		try
        {
			_inst.sendLogImageLoadFail(filenamePath);
        }
        catch (Exception e)
        {
        	Log.i(SDK_VERSION, "logLoadSuccess" + "Error");
        }
	}
	
	/**
	 * username is sent as AccountName, and every field passes through formatString.
	 */
	public static void logLoginFail (String loginType, String errorType, String username, String errorMessage)
	{
		try
        {
			_inst.sendLogLoginFail(loginType, errorType, username, errorMessage);
        }
        catch (Exception e)
        {
        	Log.i(SDK_VERSION, "logLoadSuccess" + "Error");
        }
	}
	
	/**
	 * Arguments map by position: progress becomes StartOrEnd, isSuccess becomes StepStatus, time
	 * becomes Duration, and description becomes ExtraData.
	 */
	public static void logGameStep (String stepName, String progress, String isSuccess, String time, String description)
	{
		try
        {
			_inst.sendLogGameStep(stepName, progress, isSuccess, time, description);
        }
        catch (Exception e)
        {
        	Log.e(SDK_VERSION, "logGameStep " + e.getMessage());
        }
	}
	
	/**
	 * Besides the given screen, the request carries the previous screen and the milliseconds since
	 * it was logged.
	 */
	public static void logScreenView (String screenName, String description)
	{
		try
        {
			_inst.sendLogScreenView(screenName, description);
        }
        catch (Exception e)
        {
        	Log.e(SDK_VERSION, "logScreenView " + e.getMessage());
        }
	}
	
	public static void logCustom (String logName, String description)
	{
		try
        {
			_inst.sendLogCustom(logName, description);
        }
        catch (Exception e)
        {
        	Log.e(SDK_VERSION, "logCustom " + e.getMessage());
        }
	}
	
	/**
	 * Empty body, so calling it has no effect.
	 */
	public static void logFCM () {}
	
	/**
	 * Lấy URL referrer
	 * @return Url
	 */
	public static String getReferrer ()
	{
		// Returns an empty string until the referrer object exists and reports success.
		return _inst.getReferrerURL();
	}
	
	/**
	 * Lấy Param trong URL referrer
	 * @param key Từ khóa cần lấy
	 * @return Giá trị của từ khóa
	 */
	public static String getReferrerParam (String key)
	{
		// Gives an empty string for any key while the referrer is unavailable or not yet
		// successful.
		return _inst.getReferrerURLParam(key);
	}
	
	/**
	 * Uses the same MD5 recipe as initSignature, but with the caller's partner and app, and
	 * returns the hex without storing it in signature. It still reads actionType and actionTime
	 * (via generateActionTime), so callers must set both first.
	 */
	protected String generateSignature (String gamePartnerId, String gameAppName)
    {
        String time = generateActionTime();
        
        String minesSrc = gamePartnerId + gameAppName + uniqueId + time + actionType;
        String md5Str = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII names hash as that charset
            // encodes them.
            md.update(minesSrc.getBytes());
            byte[] md5sum = md.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte aMd5sum : md5sum)
            {
                // Masking with 0xFF stops sign extension. Byte -1 becomes 255 and gives "ff",
                // while byte 10 gives "a", which the loop pads to "0a". Every byte yields two
                // digits, 32 in all.
                String h = Integer.toHexString(0xFF & aMd5sum);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5Str = hexString.toString();
        }
        catch (Exception e)
        {
            // On failure, the literal fallback goes out as sig, and the request is still sent.
            md5Str = "md5_error_encrypt";
            Log.i(SDK_VERSION, "String-MD5 encrypt error");
        }
        return md5Str;
    }
    
    /**
     * Gathers device data once per initTracker. Every stored value passes through formatString,
     * while deviceInfo is built as JSON from the unencoded values and then encoded as a whole.
     */
    protected void initApp(Activity activity)
    {
        _activity = activity;
        _context = activity.getApplicationContext();
        
        sessionStartTime = String.valueOf(System.currentTimeMillis());
        
        // getAAID may set the ID at once from the cache, or later from a background task, so the
        // field is reset first.
        AAIDorIDFV = "";
        getAAID();
        
        // Get uniqueId
        String androidId;
        try
        {
            // A lookup failure puts a literal marker in place of the device ID, so uniqueId and
            // signatures still have a value.
            androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            androidId = "uniqueId_error";
        }        
        
        // Get Model
        String deviceModel;
        try
        {
            deviceModel = android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
        }
        catch (Exception e)
        {
            deviceModel = "model_error";
        }
        
        // Stays empty and fills the MAC entry of deviceInfo.
        String GetMacParam = "";
        
        // Get Device IP
        String deviceIP;
        
        try
        {
            WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            deviceIP = (ipAddress & 0xFF) + "." + ((ipAddress >> 8 & 0xFF)) + "." + ((ipAddress >> 16 & 0xFF)) + "."
                    + ((ipAddress >> 24 & 0xFF));
        }
        catch (Exception e)
        {
            Log.e("GSNTracker", "Network Error " + e.getMessage());
            deviceIP = "ip_error";
        }
        
        // Get Os version
        String osver = Build.VERSION.RELEASE;
        
        // These telephony calls sit outside any try. An exception here ends initApp early and is
        // caught by initTracker, leaving the later fields at their clear() values.
        TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        
        String NetworkOperator = tManager.getNetworkOperator();
        String NetworkCarrierName = tManager.getNetworkOperatorName();
        
        // Update deviceInfo
        String deviceInfo = "";
        
        deviceInfo += "{";
        deviceInfo += "\"IP\":\"" + deviceIP + "\",";
        deviceInfo += "\"DeviceModel\":\"" + deviceModel + "\",";
        deviceInfo += "\"DeviceID\":\"" + androidId + "\",";
        deviceInfo += "\"MAC\":\"" + GetMacParam + "\",";
        deviceInfo += "\"OSVersion\":\"" + osver + "\"";
        deviceInfo += "}";
        
        networkOperator = formatString(NetworkOperator);
        networkName = formatString(NetworkCarrierName);
        osVersion = formatString(osver);
        // The local deviceModel and deviceIP shadow the fields, which is why the field writes use
        // this.
        this.deviceModel = formatString(deviceModel);
        uniqueId = formatString(androidId);
        packageName = formatString(_context.getPackageName());
        this.deviceIP = formatString(deviceIP);
        this.deviceInfo = formatString(deviceInfo);
    }
    
    protected void initInstallReferrer()
    {
    	// Needs _context, so it must follow initApp.
    	_installReferrer = new GSNInstallReferrer(_context);
    }
    
    /**
     * Stores in signature the MD5 of partnerId, appName, uniqueId, the last six digits of
     * actionTime and actionType. For example, "GSN", "app", "abc", "890123" and "LOGIN" hash the
     * string "GSNappabc890123LOGIN". The caller must set actionTime and actionType first.
     */
    protected void initSignature()
    {
        String time = generateActionTime();
        
        String signatureStr = partnerId + appName + uniqueId + time + actionType;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatureStr.getBytes());
            byte[] md5sum = md.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte aMd5sum : md5sum)
            {
                String h = Integer.toHexString(0xFF & aMd5sum);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            signature = hexString.toString();
        }
        catch (Exception e)
        {
            signature = "md5_error_encrypt";
            Log.i(SDK_VERSION, "String-MD5 encrypt error");
        }
    }

	/**
	 * Null is ignored. The field gets the encoded form and preferences get the raw form, so
	 * reloading through getAAID encodes exactly once.
	 */
	protected void setAAID(String aaid)
	{
	    if (aaid == null) { return; }
	    try
	    {
	        AAIDorIDFV = formatString(aaid);
            SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_SAVE_AAID, aaid);
            editor.commit();
	    	
	    }
	    catch (Exception e)
	    {
	        Log.i(SDK_VERSION, "setAAID " + "Error");
	    }
	}
    
    /**
     * Same recipe as initSignature but without partnerId, covering appName, uniqueId, time and
     * actionType. The urlLog diagnostic sends use it.
     */
    protected void initSignatureLog()
    {
        String time = generateActionTime();
        
        String signatureStr = appName + uniqueId + time + actionType;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatureStr.getBytes());
            byte[] md5sum = md.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte aMd5sum : md5sum)
            {
                String h = Integer.toHexString(0xFF & aMd5sum);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            signature = hexString.toString();
        }
        catch (Exception e)
        {
            signature = "md5_error_encrypt";
            Log.i(SDK_VERSION, "String-MD5 encrypt error");
        }
    }
    
    /**
     * Same input as initSignature. It is used by the urlDirect logs: game step, screen view and
     * custom.
     */
    protected void initSignatureDirect()
    {
        String time = generateActionTime();
        
        String signatureStr = partnerId + appName + uniqueId + time + actionType;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatureStr.getBytes());
            byte[] md5sum = md.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte aMd5sum : md5sum)
            {
                String h = Integer.toHexString(0xFF & aMd5sum);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            signature = hexString.toString();
        }
        catch (Exception e)
        {
            signature = "md5_error_encrypt";
            Log.i(SDK_VERSION, "String-MD5 encrypt error");
        }
    }
    
    // sending log
    protected void sendLogOpenApp()
    {
        // The flag stays true until an INSTALL reply carries Result 1, so INSTALL is resent on
        // every sendTracking until the server acknowledges one.
        if (checkFirstOpenApp())
            sendLogInstall();
        else
            sendLogActiveApp();
    }
    
    protected void sendLogInstall()
    {
        try
        {
            // Rechecks the flag, so a direct call after acknowledgement sends nothing.
            if ( ! checkFirstOpenApp())
                return;
            
            // With no activity, nothing is sent and no error is logged.
            if (_activity != null)
            {
                // The URL is built inside the UI task, so actionTime reflects the moment of
                // sending. AsyncTask.execute is also meant to be called from the UI thread.
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {	                    
                        try
                        {
                        	new TrackerServices().execute(generateInstallURL(), ACTION_INSTALL);
                        	qcLog(ACTION_INSTALL);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "SendLogInstall " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "SendLogInstall " + "Exception " + e.getMessage());            
        }
    }
    
    protected void sendLogSource()
    {
        try
        {
            // Once a source reply with Result 1 has set KEY_SOURCE_LOG, later sources are neither
            // stored nor sent.
            if (checkSoureLogged())
                return;
            
            // The payload is saved before the request. If the request fails or returns another
            // code, loadCache finds it on the next launch and sendTracking retries.
            saveSource();
            
            if (_activity != null)
            {
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {	                    
                        try
                        {
                        	
                        	new TrackerServices().execute(generateSourceURL(), ACTION_SOURCE);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "SendLogSource " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "SendLogSource " + "Exception " + e.getMessage());           
        }
    }
    
    protected void sendLogSourceFB()
    {
        try
        {
            // Once KEY_SOURCE_FB_LOG is set, later FB sources are dropped.
            if (checkSoureLoggedFB())
                return;
            
            saveSourceFB();
            
            if (_activity != null)
            {
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {	                    
                        try
                        {
                        	 	                        	
                        	// The third argument "FB" makes TrackerServices report the reply as
                        	// action "SOURCEFB", which onResponseService routes to removeSourceFB.
                        	new TrackerServices().execute(generateSourceFbURL(), ACTION_SOURCE, SOURCE_FACEBOOK);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "SendLogSourceFB " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "SendLogSource " + "Exception " + e.getMessage());           
        }
    }
    
    /**
     * Every login sends, with no once-only check. Each parsed reply reaches the login branch of
     * onResponseService.
     */
    protected void sendLogLogin()
    {
        try
        {
            if (_activity != null)
            {
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {	                        	
                        	new TrackerServices().execute(generateLoginURL(), ACTION_LOGIN);
                        	
                        	qcLog(ACTION_LOGIN);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "SendLogLogin " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "SendLogLogin " + "Exception " + e.getMessage());          
        }
    }
    
    /**
     * ACTIVE is sent each time it is called, and onResponseService has no branch for its reply.
     */
    protected void sendLogActiveApp()
    {
        try
        {
            if (_activity != null)
            {
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {	                        	
                        	new TrackerServices().execute(generateActiveAppURL(), ACTION_ACTIVE_APP);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "sendLogActiveApp " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogActiveApp " + "Exception " + e.getMessage());                        
        }
    }

    protected void sendLogAlive()
    {
        // The flag is checked on every tick, not when the loop is scheduled, so it can pause and
        // resume alive logs without restarting the loop.
        if (!_isEnableAliveLog) { return; }
        try
        {
            if (_activity != null)
            {
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {	                        	
                        	new TrackerServices().execute(generateAliveURL(), ACTION_ALIVE);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "sendLogAlive " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogAlive " + "Exception " + e.getMessage());                        
        }
    }
    
	/**
	 * Parameters are final so the UI task can capture them.
	 */
	protected void sendLogInstallGame(final String pID,
			final String gameID,
			final String Version)
	{
		try {
			if (_activity != null) {
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						try {							
							new TrackerServices().execute(
									generateInstallGameURL(pID, gameID, Version), 
									ACTION_INSTALL);
							// This log line shows the partnerId field, not the pID argument that
							// the request uses.
							Log.i(QC_GSN_TAG, "Action = "+ACTION_INSTALL+", AppName = "+gameID+", PartnerID = "+partnerId+", Version = "+Version);
						} catch (Exception e) {
							Log.i(SDK_VERSION, "SendLogInstall "
									+ "Thread Exception " + e.getMessage());
							
						}
					}
				});
			}
		} catch (Exception e) {
			Log.i(SDK_VERSION, "SendLogInstall " + "Exception " + e.getMessage());
						
		}
	}
    
    // Direct Logging
    protected void sendLoadStart ()
    {
        // Returns before touching any shared field when logging is off.
        if ( ! isEnableLog)
            return;
        
        try
        {
            // Both fields are set before initSignatureLog, because the MD5 input reads them.
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_LOAD_START;
            
            initSignatureLog();
            
            String query = "";
            
            // The query starts with the base URL, which already ends in "?".
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            query += "&sig=" + signature;
            
            // Hands the finished URL to sendLogDebug, which posts the request with this action
            // name.
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLoadStart " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLoadSuccess(boolean isSkipUpdate)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_LOAD_SUCCESS;
            
            initSignatureLog();
            
            String query = "";
            
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            // SKIP_UPDATE contains no filtered characters or reserved URL characters, so it
            // arrives unchanged.
            String message = (isSkipUpdate ? "SKIP_UPDATE" : "");
            message = formatString(message);
            query += "&Message=" + message;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLoadSuccess " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendUpdateError (String message)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_UPDATE_ERROR;
            
            initSignatureLog();
            
            String query = "";
            
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            // formatString turns null into an empty value, so a null message is still sent as an
            // empty ErrorMessage.
            message = formatString(message);
            query += "&ErrorMessage=" + message;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendUpdateError " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLogJSError (String filename, String lineNumber, String message, String version)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_JS_ERROR;
            
            initSignatureLog();
            
            String query = "";
            
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            // Each caller-supplied field passes through formatString: null becomes empty, and line
            // breaks and pipes are dropped before encoding.
            filename = formatString(filename);
            query += "&FileName=" + filename;
            lineNumber = formatString(lineNumber);
            query += "&LineNo=" + lineNumber;
            version = formatString(version);
            query += "&versionCode=" + version;
            message = formatString(message);
            query += "&ErrorMessage=" + message;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogJSError " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLogImageLoadFail (String message)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_IMAGE_LOADFAIL;
            
            initSignatureLog();
            
            String query = "";
            
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            // The file path travels as ErrorMessage, because this builder has no separate file
            // field.
            message = formatString(message);
            query += "&ErrorMessage=" + message;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogLoadFail " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLogLoginFail (String loginType, String errorType, String username, String errorMessage)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_LOGIN_FAIL;
            
            initSignatureLog();
            
            String query = "";
            
            query = urlLog;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            // Each caller value is formatted just before it is appended, so the query never holds
            // raw spaces or separators.
            loginType = formatString(loginType);
            query += "&LoginType=" + loginType;
            errorType = formatString(errorType);
            query += "&ErrorType=" + errorType;
            username = formatString(username);
            query += "&AccountName=" + username;
            errorMessage = formatString(errorMessage);
            query += "&ErrorMessage=" + errorMessage;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogLoginFail " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLogGameStep (String stepName, String startOrEnd, String stepStatus, String duration, String extraData)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_GAME_STEP;
            
            // Direct logs sign with partnerId included and go to urlDirect rather than urlLog.
            initSignatureDirect();
            
            String query = "";
            
            query = urlDirect;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&SessionStartTime=" + sessionStartTime;
            query += "&PackageName=" + packageName;
            stepName = formatString(stepName);
            query += "&StepName=" + stepName;
            startOrEnd = formatString(startOrEnd);
            query += "&StartOrEnd=" + startOrEnd;
            stepStatus = formatString(stepStatus);
            query += "&StepStatus=" + stepStatus;
            duration = formatString(duration);
            query += "&Duration=" + duration;
            extraData = formatString(extraData);
            query += "&ExtraData=" + extraData;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.e(SDK_VERSION, "sendLogStepGame " + "Exception " + e.getMessage());
        }
    }
    
    protected void sendLogScreenView (String screenName, String extraData)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_SCREEN_VIEW;
            
            initSignatureDirect();
            
            String query = "";
            
            // Read separately from actionTime, so the two may differ by a few milliseconds.
            long currentTime = System.currentTimeMillis();
            
            query = urlDirect;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            query += "&ScreenName=" + formatString(screenName);
            String lastScreen = formatString(this.lastScreenView);
            query += "&LastScreen=" + lastScreen;
            // If the previous view was logged at 1000 ms and now is 4500 ms, this sends 3500. The
            // first call measures from the construction time set in clear(), with LastScreen
            // "SCREEN_DEFAULT".
            long timeScreen = currentTime - lastTimeScreenView;
            query += "&TimeLastScreen=" + timeScreen;
            extraData = formatString(extraData);
            query += "&ExtraData=" + extraData;
            query += "&sig=" + signature;
            
            // The raw name is stored and only formatted when the next call sends it as LastScreen.
            this.lastScreenView = screenName;
            this.lastTimeScreenView = currentTime;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.e(SDK_VERSION, "sendLogScreenView " + "Exception " + e.getMessage());
        }
    }
    
    /**
     * logName goes out as LogName, and both fields are filtered and encoded.
     */
    protected void sendLogCustom (String logName, String extraData)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            actionTime = String.valueOf(System.currentTimeMillis());
            actionType = LOG_CUSTOM;
            
            initSignatureDirect();
            
            String query = "";
            
            query = urlDirect;
            query += "partnerid=" + partnerId;
            query += "&appname=" + appName;
            query += "&appOS=" + appOS;
            query += "&appVersion=" + appVersion;
            query += "&uniqueid=" + uniqueId;
            query += "&actiontype=" + actionType;
            query += "&actiontime=" + actionTime;
            query += "&SDKVersion=" + SDK_VERSION_SHORT;
            query += "&IP=" + deviceIP;
            query += "&OSVersion=" + osVersion;
            query += "&DeviceModel=" + deviceModel;
            query += "&NetworkOperator=" + networkOperator;
            query += "&NetworkName=" + networkName;
            query += "&AAIDorIDFV=" + AAIDorIDFV;
            query += "&PackageName=" + packageName;
            query += "&SessionStartTime=" + sessionStartTime;
            logName = formatString(logName);
            query += "&LogName=" + logName;
            extraData = formatString(extraData);
            query += "&ExtraData=" + extraData;
            query += "&sig=" + signature;
            
            sendLogDebug(actionType, query);
            
        }
        catch (Exception e)
        {
            Log.e(SDK_VERSION, "sendLogScreenView " + "Exception " + e.getMessage());
        }
    }

    /**
     * The actionType parameter shadows the field and is captured by the UI task. Replies to these
     * action names match no branch in onResponseService, so they are only logged.
     */
    protected void sendLogDebug(final String actionType, final String url)
    {
        if ( ! isEnableLog)
            return;
        
        try
        {
            // Starts a thread that does no work
            new Thread(new Runnable()
            {
                public void run()
                {
                }
            }).start();

            if (_activity != null)
            {
                // Posted to the UI thread because AsyncTask.execute is meant to be called there.
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {	                        	
                        	new TrackerServices().execute(url, actionType);
                        }
                        catch (Exception e)
                        {
                            Log.i(SDK_VERSION, "sendLogDebug " + "Thread Exception " + e.getMessage());                            
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            Log.i(SDK_VERSION, "sendLogDebug " + "Exception " + e.getMessage());                        
        }
    }
    
    // Generate URL
    protected String generateSourceURL()
    {
        // Source
        actionTime = String.valueOf(System.currentTimeMillis());
        // Set before initSignature, because the MD5 input reads both fields.
        actionType = ACTION_SOURCE;
        
        initSignature();
        
        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        // Already URL-encoded, by an install method or restored encoded from preferences.
        query += "&sourceinfo=" + sourceInfo;
        query += "&sig=" + signature;
        
        return urlRequest + query;
    }
    
    /**
     * Same as generateSourceURL but sends sourceInfoFB. The action name is still SOURCE, and only
     * the TrackerServices suffix marks the reply as FB.
     */
    protected String generateSourceFbURL()
    {
        // Source
        actionTime = String.valueOf(System.currentTimeMillis());
        actionType = ACTION_SOURCE;
        
        initSignature();
        
        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        query += "&sourceinfo=" + sourceInfoFB;
        query += "&sig=" + signature;
        
        return urlRequest + query;
    }

    /**
     * Adds deviceinfo and NativeVersion to the common fields, with the signature computed from the
     * current partnerId and appName.
     */
    protected String generateInstallURL()
    {
        actionTime = String.valueOf(System.currentTimeMillis());
        actionType = ACTION_INSTALL;

        initSignature();

        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        query += "&deviceinfo=" + deviceInfo;
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&NativeVersion=" + nativeVersion;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        query += "&sig=" + signature;
        return urlRequest + query;
    }

	/**
	 * Writes a one-line summary under the qcgsn tag after install and login sends.
	 */
	protected void qcLog(String Action)
	{
		Log.i(QC_GSN_TAG, "Action = "+Action+", AppName = "+appName+", PartnerID = "+partnerId+", Version = "+appVersion);
	}
	
    protected String generateInstallGameURL(String pID, String AppName, String Version)
	{
		// Set before generateSignature, because it reads both fields. The signature field itself
		// is left unchanged.
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_INSTALL; 
		String query = "partnerid=" + pID;
		query += "&appname=" + AppName;
		query += "&appOS=" + appOS;
		query += "&appVersion=" + Version;
		query += "&uniqueid=" + uniqueId;
		query += "&actiontype=" + actionType;
		query += "&actiontime=" + actionTime;
		query += "&deviceinfo=" + deviceInfo;
		query += "&NetworkOperator=" + networkOperator;
		query += "&NetworkName=" + networkName;
		query += "&AAIDorIDFV=" + AAIDorIDFV;
		query += "&PackageName=" + packageName;
		query += "&SDKVersion=" + SDK_VERSION_SHORT;
		query += "&NativeVersion=" + nativeVersion;
		query += "&IP=" + deviceIP;
		query += "&SessionStartTime=" + sessionStartTime;
		query += "&sig=" + generateSignature(pID, AppName);
		return urlRequest + query;
	}
    

    /**
     * Like the install URL, plus JSVersion.
     */
    protected String generateActiveAppURL()
    {
        actionTime = String.valueOf(System.currentTimeMillis());
        actionType = ACTION_ACTIVE_APP;

        initSignature();

        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        query += "&deviceinfo=" + deviceInfo;
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&NativeVersion=" + nativeVersion;
        query += "&JSVersion=" + jsVersion;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        query += "&sig=" + signature;
        return urlRequest + query;
    }

    /**
     * The alive signature leaves out uniqueId and hashes partnerId, appName, the last six digits
     * of actionTime and "ALIVE". It uses the same hex recipe inline and stores the result in
     * signature.
     */
    protected String generateAliveURL()
    {
        actionTime = String.valueOf(System.currentTimeMillis());
        actionType = ACTION_ALIVE;

        String signatureStr;
        String time = generateActionTime();

        signatureStr = partnerId + appName + time + actionType;
        String md5Str;
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatureStr.getBytes());
            byte[] md5sum = md.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte aMd5sum : md5sum)
            {
                String h = Integer.toHexString(0xFF & aMd5sum);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5Str = hexString.toString();
            signature = md5Str;
        }
        catch (Exception e)
        {
            md5Str = "md5_error_encrypt";
            signature = md5Str;
            Log.i(SDK_VERSION, "String-MD5 encrypt error");
        }

        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        // Set by login, so they are empty if login has not run since construction.
        query += "&ZingName=" + zName;
        query += "&ZingID=" + zId;
        // fps is always sent as the constant 60.
        query += "&fps=" + 60;
        query += "&sig=" + signature;
        
        return urlRequest + query;
    }

    /**
     * Carries deviceinfo and the accountinfo built by login, plus both version fields.
     */
    protected String generateLoginURL()
    {
        actionTime = String.valueOf(System.currentTimeMillis());
        actionType = ACTION_LOGIN;

        initSignature();

        String query = "";
        
        query += "partnerid=" + partnerId;
        query += "&appname=" + appName;
        query += "&appOS=" + appOS;
        query += "&appVersion=" + appVersion;
        query += "&uniqueid=" + uniqueId;
        query += "&actiontype=" + actionType;
        query += "&actiontime=" + actionTime;
        query += "&deviceinfo=" + deviceInfo;
        query += "&accountinfo=" + accountInfo;
        query += "&NetworkOperator=" + networkOperator;
        query += "&NetworkName=" + networkName;
        query += "&AAIDorIDFV=" + AAIDorIDFV;
        query += "&PackageName=" + packageName;
        query += "&SDKVersion=" + SDK_VERSION_SHORT;
        query += "&NativeVersion=" + nativeVersion;
        query += "&JSVersion=" + jsVersion;
        query += "&IP=" + deviceIP;
        query += "&SessionStartTime=" + sessionStartTime;
        query += "&sig=" + signature;
        return urlRequest + query;
    }
    
    /**
     * Keeps the last LENGHT_SIGNATURE_SPLIT characters of actionTime. "1234567890123" (13
     * characters) gives substring(7, 13) = "890123", while a value of six or fewer characters,
     * such as "12345", is returned whole.
     */
    protected String generateActionTime()
    {
        // Lay time tu actionTime
        String time = "";
        if (actionTime.length() > LENGHT_SIGNATURE_SPLIT)
        {
            String subTime = actionTime.substring(actionTime.length() - LENGHT_SIGNATURE_SPLIT, actionTime.length());
            time = subTime;
        }
        else
        {
            time = actionTime;
        }
        return time;
    }
    
    // Some other functions
    protected static String filterString (String content)
    {
        // Null is returned as is, so callers wanting a non-null value go through formatString.
        if (content == null)
            return content;
        try
        {
            for (String filterStr : FILTER_STRING)
            {
                // Loops because one deletion can form a new match. "%5%5CrCr" loses "%5Cr" and
                // becomes "%5Cr", which the next pass removes as well. Patterns are applied in
                // array order.
                while (content.indexOf(filterStr) > -1)
                {
                    content = content.replace(filterStr, FILTER_REPLACE);
                }
            }
        }
        catch (Exception ex)
        {
            Log.i(SDK_VERSION, "FilterString " + "error !");
        }
        return content;
    }
    
    /**
     * Null becomes empty, then the value is filtered and URL-encoded as UTF-8. For example, "a
     * b|c" becomes "a bc" and then "a+bc".
     */
    protected static String formatString (String value)
    {
        if (value == null)
            value = "";
        try
        {
            value = filterString(value);
        }
        catch (Exception e)
        {
            // If either step fails, a marker prefix is added to the value instead of dropping it.
            value = "filter_" + value;
        }
        try
        {
            value = URLEncoder.encode(value, "utf-8");
        }
        catch (Exception e)
        {
            value = "exception_" + value;
        }
        return value;
    }
    
    protected void saveSource()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the encoded payload, so loadCache can restore sourceInfo in a form ready to send.
        editor.putString(KEY_SOURCE, sourceInfo);
        editor.commit();
    }
    
    protected void loadCache()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        // The key's presence alone decides whether sendTracking resends, and the stored value
        // becomes sourceInfo.
        _isCacheSource = prefs.contains(KEY_SOURCE);
        if (_isCacheSource)
        {
            String cacheData = prefs.getString(KEY_SOURCE, "");
            this.sourceInfo = cacheData;
        }
    }
    
    protected void removeSource()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Called on Result 1. It drops the payload and sets the logged flag in one commit, so
        // later launches neither resend nor accept a new source.
        editor.remove(KEY_SOURCE);
        editor.putBoolean(KEY_SOURCE_LOG, true);
        editor.commit();
    }
    
    protected boolean checkSoureLogged()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install accepts its first source.
        return prefs.getBoolean(KEY_SOURCE_LOG, false);
    }
    
    protected void saveSourceFB()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the encoded FB payload. No loader for this key appears here, so FB sources are
        // not resent on launch.
        editor.putString(KEY_SOURCE_FB, sourceInfoFB);
        editor.commit();
    }
    
    protected void removeSourceFB()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        // Called on a SOURCEFB reply with Result 1. It removes the FB payload and blocks further
        // FB sources.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_SOURCE_FB);
        editor.putBoolean(KEY_SOURCE_FB_LOG, true);
        editor.commit();
    }
    
    protected boolean checkSoureLoggedFB()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SOURCE_FB_LOG, false);
    }
    
    protected boolean checkFirstOpenApp()
    {
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install, or one after clearCache,
        // counts as a first open.
        return prefs.getBoolean(KEY_FIRST_OPEN, true);
    }
    
    protected void firstOpenSuccess()
    {
        // The only writer of false to KEY_FIRST_OPEN, reached from an INSTALL reply with Result 1.
        SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_FIRST_OPEN, false);
        editor.commit();
    }
    
    protected String getReferrerURL()
    {
    	// Guards against a missing referrer object and against a lookup that has not succeeded.
    	if (_installReferrer != null && _installReferrer.isGetReffererSuccess())
    		return _installReferrer.getReferrer();
    	return "";
    }

	protected String getReferrerURLParam (String key)
	{
		if (_installReferrer != null && _installReferrer.isGetReffererSuccess())
    		return _installReferrer.getKeyReferrerParam(key);
    	return "";
	}
    
    protected void onResponseService(String actionType, String result)
    {
        Log.i(SDK_VERSION, "onResponseService with action " + actionType + " : " + result);
        JSONObject jObject = null;
        // 999 marks "not parsed". An empty reply from a failed request makes the JSONObject
        // constructor throw, so jObject stays null and nothing changes.
        int resultCode = 999;
        try
        {
            jObject = new JSONObject(result);
            resultCode = Integer.valueOf(jObject.getString("Result"));
        }
        catch (JSONException e)
        {
        }
        if (jObject != null && resultCode != 999)
        {
            if (actionType.equalsIgnoreCase(ACTION_INSTALL))
            {
                // Only Result 1 clears the flag. Any other code leaves it set, so the next
                // sendTracking sends INSTALL again.
                if (resultCode == 1)
                    firstOpenSuccess();
            }
            else if (actionType.equalsIgnoreCase(ACTION_LOGIN))
            {
                // Start alive log
               
                _activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Repeated logins do not start a second loop, because this flag stays true
                        // once set.
                        if (!_isStartAliveLog)
                        {
                            Log.i(SDK_VERSION, "START ALIVE LOG");
                            // Each tick sends an alive log (if enabled) and then reposts itself
                            // with the current interval, so the loop runs for the life of the
                            // instance.
                            _runnableAlive = new Runnable()
                            {
                                public void run()
                                {
                                		sendLogAlive();
                                        _handlerAlive.postDelayed(_runnableAlive, _timeAliveInterval);	                                    
                                }
                            };
                            // Created inside the UI task, so the handler runs ticks on the main
                            // thread.
                            _handlerAlive = new Handler();
                            _isStartAliveLog = true;
                            // The first alive log goes out one interval after the login reply,
                            // 30000 ms with the default setting.
                            _handlerAlive.postDelayed(_runnableAlive, _timeAliveInterval);
                        }
                    }
                });    
                
                
			} else if (actionType.equalsIgnoreCase(ACTION_SOURCE + SOURCE_FACEBOOK)) {
				// "SOURCEFB" arrives only from sendLogSourceFB, through the third TrackerServices
				// argument.
				if (resultCode == 1)
					removeSourceFB();
			            }
			            else if (actionType.equalsIgnoreCase(ACTION_SOURCE))
			            {
			                // A Result 1 reply removes the cached payload and marks the source as
			                // sent.
			                if (resultCode == 1)
			                    removeSource();
			            }
			        }
			    }
			
			

    /**
     * Returns the Result field as an int, or 0 when the field is missing or the text is not valid
     * JSON.
     */
    protected int resultCodeResponse(String result)
    {
        try
        {
            JSONObject jObject = new JSONObject(result);
            if(jObject.has("Result"))
                return Integer.valueOf(jObject.getString("Result"));
        }
        catch (JSONException e)
        {
            return 0;
        }

        return 0;
    }

    /**
     * Arguments are the URL, the action name, and an optional suffix appended to the action when
     * the reply is reported.
     */
    private class TrackerServices extends AsyncTask<String, Void, String> {

        private String actionType = "";
        private String uniqueAction = "";

        @Override
        protected String doInBackground(String... arg0) {

            String serverURL = "";
            String result = "";

            try {
                // Missing array entries throw and are caught, leaving an empty value, so one- or
                // two-argument calls work.
                serverURL = arg0[0];
            } catch (Exception e) {
            }

            try {
                actionType = arg0[1];
            } catch (Exception e) {
                actionType = "";
            }

            try {
                uniqueAction = arg0[2];
            } catch (Exception e) {
                uniqueAction = "";
            }

            Log.i(SDK_VERSION, "TrackerService URL : " + serverURL);

            try {
                URL urlCurrent = new URL(serverURL);
                HttpURLConnection connection = (HttpURLConnection) urlCurrent.openConnection();

                // Plain GET. The body is read line by line and joined without separators. Any
                // failure leaves result empty, and onResponseService then ignores the reply.
                connection.setRequestMethod("GET");
                connection.connect();

                InputStream stream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();

                String inputStr;
                while ((inputStr = bufferedReader.readLine()) != null) {
                    builder.append(inputStr);
                }
                bufferedReader.close();
                inputStreamReader.close();

                result = builder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String resultExe) {
            super.onPostExecute(resultExe);
            // Runs on the UI thread and routes through the static instance with the combined
            // action name, for example "SOURCE" plus "FB" giving "SOURCEFB".
            _inst.onResponseService(actionType+uniqueAction, resultExe);

        }
    }

	protected void callListener(String source)
    {
        // Skipped when no listener was registered through setListener.
        if (listener != null)
            listener.onInstallReferrer(source);
    }
	
	/**
	 * Empty body. Test mode comes only from changeLocalURL(LOCAL_TEST).
	 */
	public static void setTestSDK (boolean isTest) {}
	
	public Activity getCurrentActivity()
	{
	    return _activity;
	}

	/** 
	 * This function delete a flag source installed game. </br>
	 * Use this function is only for testing.
	 * */
	public static void clearCache ()
	{
		// Does nothing unless changeLocalURL(LOCAL_TEST) set _testSDK. It removes the cached
		// source, the first-open flag and the source-logged flag, so the next sendTracking sends
		// INSTALL and a new source is accepted. The FB keys and the cached AAID are left in place.
		if (! _inst._testSDK) { return; }
		
		SharedPreferences prefs = _inst._activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_SOURCE);
        editor.remove(KEY_FIRST_OPEN);
        editor.remove(KEY_SOURCE_LOG);
        editor.commit();
	}
	
	protected void clear()
	{
	    // Defaults: production endpoints, partner "GSN", diagnostic logs off, alive logs on, and a
	    // 30000 ms interval.
	    _activity = null;
	    _context = null;
	    _testSDK = false;
	    isEnableLog = false;
	    _isEnableAliveLog = true;
	    _isStartAliveLog = false;
	    
	    urlRequest = URL_PRODUCT;
	    urlLog = URL_DEBUG_PRODUCT;
	    urlDirect = URL_DIRECT_PRODUCT;
	    partnerId = DEFAULT_PARTNER;
        
	    appName = "";
		appOS = "";
		appVersion = "";
		uniqueId = "";
		zName = "";
		zId = "";
		actionTime = "";
		actionType = "";
		deviceInfo = "";
		sourceInfo = "";
		accountInfo = "";
		signature = "";
		nativeVersion = "";
		jsVersion = "";
		
		_timeAliveInterval = TIME_REPEAT_LOG_ALIVE_SHORT;
		// Seeds the screen history, so the first screen view reports this name and the time since
		// construction.
		lastScreenView = "SCREEN_DEFAULT";
		lastTimeScreenView = System.currentTimeMillis();
	}

	private void getAAID()
	{
	    // A cached ID is applied at once. Otherwise a background task looks it up. It calls back
	    // through _inst, which initTracker assigns before initApp.
	    SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
	    String savedAAID = prefs.getString(KEY_SAVE_AAID, "");
	    // An empty stored value counts as not cached, so a failed earlier lookup, which stored an
	    // empty ID, is retried on the next launch.
	    if (savedAAID != null && !savedAAID.equals(""))
	    {
	        _inst.setAAID(savedAAID);
	    }
	    else
	    {
	    	new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String AAID = "";
                    AdvertisingIdClient.Info info = null;
                    try{
                        // The advertising ID lookup blocks, which is why it runs in doInBackground
                        // rather than on the UI thread.
                        info = AdvertisingIdClient.getAdvertisingIdInfo(_context);
                    } catch (Exception e) {
                        try{
                            e.printStackTrace();
                        } catch (Exception e1) {
                        }
                    }
                    try{
                        // If the lookup failed, info is null and the caught NullPointerException
                        // leaves AAID empty.
                        AAID = info.getId();
                    } catch(NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (Exception e)
                    {
                    }
                    return AAID;
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.i(SDK_VERSION, "AAID : " + result);
                    // Runs on the UI thread and stores the result in the field and in preferences,
                    // so later requests carry it.
                    _inst.setAAID(result);
                }
				
            }.execute();
	    }
	}

}
