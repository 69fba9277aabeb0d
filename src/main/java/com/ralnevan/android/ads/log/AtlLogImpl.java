/*
 * Writes the package's log messages to Android's Log under tags built from "ATL ", the caller's
 * tag and the message type. log maps each message type to a logcat priority and a print flag:
 * warnings, errors, events, headers, integration messages, config problems and request-response
 * errors and status always print, while general debug and info, API entry, config data and
 * request-response data print only after setAtlLoggingEnabled(true). atld is a separate debug path
 * gated by the constant ATL_DEBUG_OUTPUT. A single lazily created instance is reached through
 * getInstance.
 */
package com.ralnevan.android.ads.log;

import android.util.Log;

public class AtlLogImpl implements IAtlLogger
{
	/**
	 * false, so atld writes nothing while this stays as it is.
	 */
	private static final boolean ATL_DEBUG_OUTPUT = false;
	private static AtlLogImpl mInstance = null;
	/**
	 * Starts false; gates only the message types whose case in log reads getAtlLoggingEnabled().
	 */
	private boolean mAtlLoggingEnabled = false;
	
	private AtlLogImpl()
	{
	}
	
	public static AtlLogImpl getInstance()
	{
		if(mInstance==null)
		{
			mInstance = new AtlLogImpl();
		}
		
		return mInstance;
	}

	/**
	 * @return Text appropriate for identifying log output appropriate to classes in this package
	 */
	public static String makeAtlTag(String tag)
	{
		// e.g. "AtlData" becomes "ATL AtlData".
		return "ATL " + tag;
	}

	/**
	 * Plain old debug message template
	 * @param tag
	 * @param text
	 */
	@Override
	public void atld(String tag,String text)
	{
		if(ATL_DEBUG_OUTPUT)
		{
			String fullTag = makeAtlTag(tag) + " DEBUG";
			Log.d(fullTag, text);
		}
	}
	
	public boolean getAtlLoggingEnabled()
	{
		return mAtlLoggingEnabled;
	}

	/**
	 * @param atlLoggingEnabled the atlLoggingEnabled to set
	 */
	public void setAtlLoggingEnabled(boolean atlLoggingEnabled)
	{
		mAtlLoggingEnabled = atlLoggingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.ralnevan.android.ads.log.IAtlLogger#log(com.ralnevan.android.ads.log.IAtlLogger.MessageType, java.lang.String, java.lang.String)
	 */
	@Override
	public void log(MessageType type,String tag,String text)
	{
		// Same as the four-argument form with no throwable attached.
		log(type,tag,text,null);
	}

	/* (non-Javadoc)
	 * @see com.ralnevan.android.ads.log.IAtlLogger#log(com.ralnevan.android.ads.log.IAtlLogger.MessageType, java.lang.String, java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void log(MessageType type,String tag,String text,Throwable tr)
	{
		boolean print = false;
		// Stays 0 and print stays false for a type that matches no case, so such a message is
		// dropped.
		int priority = 0; // VDIWEA
		
		switch(type)
		{
			case GeneralDebug:
				print = getAtlLoggingEnabled();
				priority = Log.DEBUG;
				break;
			
			case GeneralInfo:
				print = getAtlLoggingEnabled();
				priority = Log.INFO;
				break;
	
			case GeneralWarning:
				print = true;
				priority = Log.WARN;
				break;
				
			case GeneralError:
				print = true;
				priority = Log.ERROR;
				break;
	
			case APIEntryPoint:
				print = getAtlLoggingEnabled();
				priority = Log.DEBUG;
				break;
				
			case Event:
				print = true;
				priority = Log.INFO;
				break;
	
			case ConfigData:
				print = getAtlLoggingEnabled();
				priority = Log.DEBUG;
				break;
				
			case ConfigProblem:
				print = true;
				priority = Log.ERROR;
				break;
	
			case Header:
				print = true;
				priority = Log.INFO;
				break;
				
			case IntegrationPoint:
				print = true;
				priority = Log.DEBUG;
				break;
				
			case IntegrationProblem:
				print = true;
				priority = Log.ERROR;
				break;
				
			case IntegrationStatus:
				print = true;
				priority = Log.DEBUG;
				break;
				
			case RequestResponseData:
				print = getAtlLoggingEnabled();
				priority = Log.DEBUG;
				break;
	
			case RequestResponseError:
				print = true;
				priority = Log.ERROR;
				break;
	
			case RequestResponseStatus:
				print = true;
				priority = Log.INFO;
				break;
		}
			
		if(print)
		{
			String messageTag = makeAtlTag(tag) + " " + type;	
	
	        // Picks the Log method matching the priority set above; each passes tr, which is null
	        // when called through the three-argument log.
	        switch(priority)
	        {
	        	case Log.VERBOSE:
	                Log.v(messageTag, text, tr);
	        		break;
	        	
	        	case Log.DEBUG:
	                Log.d(messageTag, text, tr);
	        		break;
	        
	        	case Log.INFO:
	                Log.i(messageTag, text, tr);
	        		break;
	        
	        	case Log.WARN:
	        		Log.w(messageTag, text, tr);
	        		break;
	        
	        	case Log.ERROR:
	                Log.e(messageTag, text, tr);
	        		break;
	        }
		}
	}
}
