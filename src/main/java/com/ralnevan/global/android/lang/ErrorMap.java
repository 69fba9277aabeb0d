/*
 * Fixes the error codes and English descriptions used to build Error instances, grouped by number
 * range (for example 40001 and up for bank errors, 100001 and up for document loading). The 4xx
 * values mirror HTTP status numbers. One static table, shared by all constants, holds localized
 * texts keyed by code. Init fills this table from the app's string resources. Until Init runs,
 * getLocalizedDescription returns null for every constant. Error(ErrorMap) copies the code,
 * description and localized text from a constant at construction time, so constants looked up
 * before Init carry no localized text.
 */
package com.ralnevan.global.android.lang;

import android.content.Context;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.ww.android.resources.ResourceLookup;

import java.util.HashMap;

@PublicAPI
public enum ErrorMap {
	SERVER_DOWN(109, "Server Down"),
	UPGRADE_REQUIRED(110, "Upgrade Required"),
	USER_BANNED(111, "User Banned"),
	AGREEMENT_NEEDED(112, "Agreement Needed"),
	/**
	 * These four codes reuse HTTP status numbers rather than the five-digit ranges below.
	 */
	BAD_REQUEST(400, "Bad Request"),
	UNAUTHORIZED(401, "Unauthorized"),
	PERMISSION_DENIED(403, "Permission Denied"),
	RECORD_NOT_FOUND(404, "Record Not Found"),
	/**
	 * Codes from 10001 cover failures detected on the client side, such as missing network,
	 * missing data or parse failures.
	 */
	SERVER_ERROR(10001, "Server Error"),
	NETWORK_UNAVAILABLE(10002, "Network Unavailable"),
	MISSING_DATA(10003, "Missing Data"),
	INVALID_DATA(10004, "Invalid Data"),
	UNKNOWN_ERROR(10005, "Unknown Error"),
	PARSE_ERROR(10006, "Parse Error"),
	NO_AUTH_TOKEN(10007, "No Auth Token"),
	NO_CONSUMER_KEY(10008, "No Consumer Key"),
	RALNEVAN_NOT_INITIALIZED(10009, "Ralnevan Is Not Initialized"),
	SERVER_UNEXPECTED_RESPONSE(10010, "Server returned unexpected response"),
	NO_ACTIVE_CAMPAIGNS(10011, "No active campaigns available"),
	COMMON_APIINVALID_SESSION(20001, "Common API Invalid Session"),
	COMMON_APIMETHOD_MISSING_ARGUMENT(20002, "Common API Method Missing Argument"),
	COMMON_APIMETHOD_INVALID_ARGUMENT(20003, "Common API Method Invalid Argument"),
	COMMON_APIMETHOD_NOT_IMPLEMENTED(20004, "Common API Method Not Implemented"),
	COMMON_APIMETHOD_NOT_SUPPORTED(20005, "Common API Method Not Supported"),
	ANALYTICS_INVALID_RESPONSE(30001, "Analytics Invalid Response"),
	ANALYTICS_SERVER_REJECTED_EVENT(30002, "Analytics Server Rejected Event"),
	ANALYTICS_SERVER_EVENT_SIZE_TOO_LARGE(30003,
			"Analytics Server Event Size Too Large"),
	ANALYTICS_SERVER_EVENT_PROPERTY_SIZE_TOO_LARGE(30004,
			"Analytics Server Event Property Size Too Large"),
	ANALYTICS_SERVER_EVENT_CONTAINS_ARRAY(30005,
			"Analytics Server Event Contains Array"),
	BANK_ERROR_INVALID_STATE_TRANSITION(40001, "Bank Error Invalid State Transition"),
	BANK_ERROR_DEAD_TRANSACTION(40002, "Bank Error Dead Transaction"),
	BANK_ERROR_GET_ITEM_FAIL(40003, "Bank Error Get Item Fail"),
	BANK_ERROR_PURCHASE_FAIL(40004, "Bank Error Purchase Fail"),
	BANK_ERROR_CREDIT_FAIL(40005, "Bank Error Credit Fail"),
	BANK_ERROR_OPEN_TRANSACTION(40006, "Bank Error Transaction Already Open"),
	BANK_ERROR_PROCESS_FAILURE(40007, "Bank Error Process Failure"),
	BANK_ERROR_INVALID_CREDENTIALS(40008, "Bank Error Invalid Credentials"),
	CACHE_DISK_FAILED(50001, "Cache Disk Failed"),
	INVALID_CONFIGURATION(50002, "Invalid Configuration"),
	UI_ACTIVITY_ALREADY_SHOWING(60001, "Ralnevan UI Already Showing"),
	USER_CANCELLED(60002, "User Cancelled"),
	LOGINREG_LOGIN_CANCELLED(70001, "Login Cancelled"),
	LOGINREG_NAME_TAKEN(70002, "Name Taken"),
	LOGINREG_REGISTRATION_CANCELLED(70003, "Registration Cancelled"),
	FACEBOOK_INVALID_SESSION(70004, "Facebook Invalid Session"),
	FACEBOOK_ERROR(70005, "Facebook Error"),
	FACEBOOK_CANCEL(70006, "Facebook Cancel"),
	LOGINREG_ALREADY_IN_FLIGHT(70007, "Login already in progress"),
	/**
	 * The description is stored with HTML entities as they stand and is passed on unchanged by
	 * Error.toJson and getMessage.
	 */
	FACEBOOK_ALREADY_LINKED(70008, "This Facebook account has already been linked to a Ralnevan account. If you wish to log in with this Facebook account, tap the &quot;start over &amp; log in&quot; button."),
	FACEBOOK_OPERATION_IN_PROGRESS(70009, "A Facebook operation is currently in progress"),
	LOGGED_IN_WITH_A_DIFFERENT_USER(80001, "Logged in with a different user."),
	GAME_NOT_OPENED_IN_MARKET(80002, "Could not open game in market"),
	TOO_MANY_FAILED_LOGIN_ATTEMPTS(90001, "Too many failed attempts. Please try again later."),
	NO_PINGBACK_FROM_DOCUMENT(100001, "No pingback from page"),
	INVALID_URL_RESPONSE(100002, "Invalid URL response"),
	CONSOLE_ERROR_ON_LOAD(100003, "Console error while loading document"),
	UNABLE_TO_LOAD_EXPERIENCE(100004, "Unable to load experience"),
	RECEIVED_ERROR_DURING_LOAD(100005, "Error while loading document"), 
	MALFORMED_SITEMAP(100006, "Sitemap is malformed"),
	UNABLE_TO_DOWNLOAD_SITEMAP(100007, "Unable to download sitemap");
	
	
	private int code;
	private String description;
	/**
	 * Empty until Init runs. Each code maps to at most one text, and a later put for the same code
	 * replaces the earlier one.
	 */
	private static HashMap<Integer, String> localizedDescriptions = new HashMap<Integer, String>();
	
	ErrorMap(int code, String description) {
		this.code = code;
		this.description = description;
	}
	private final static String KEY_PREFIX = "ralnevan_error_";
	/**
	 * Reads a string resource named KEY_PREFIX plus the code for every constant, e.g.
	 * "ralnevan_error_404" for RECORD_NOT_FOUND, so each constant needs a matching resource. Calling
	 * it again overwrites earlier entries.
	 */
	public static void Init(Context context){
		for(ErrorMap em : ErrorMap.values()){
			
			// For example, NETWORK_UNAVAILABLE looks up the resource named "ralnevan_error_10002",
			// and context.getString turns that resource id into the stored text.
			localizedDescriptions.put(em.code, context.getString(ResourceLookup.getResourceId(context, KEY_PREFIX + em.code)));
		}
	}
	
	/**
	 * Static lookup by raw code, for callers that hold only an int. It returns the table's entry,
	 * which is null for a code that has not been loaded.
	 */
	public static String getLocalizedDescription(final int code){
		return localizedDescriptions != null ? localizedDescriptions.get(code) : "";
	}
	
	public final int getCode() {
		return code;
	}
	
	/**
	 * For example, BAD_REQUEST.getCustomDescription("missing id") gives "Bad Request:missing id".
	 */
	public final String getCustomDescription(String extendedDescription){
		return (getDescription() + ":" + extendedDescription);
	}
	
	public final String getDescription() {
		return description;
	}
	
	/**
	 * Returns null before Init, or if Init did not store an entry for this code.
	 */
	public final String getLocalizedDescription(){
		return localizedDescriptions.get(code);
	}
}
