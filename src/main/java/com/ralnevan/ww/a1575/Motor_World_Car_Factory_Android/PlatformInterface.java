/*
 * Static helpers that connect the game to Android: Bundle and JSON conversion, plist conversion,
 * file copy, move, list and read, times in seconds, URL opening, alerts, and version and startup
 * state. The methods that touch the UI or the package manager reach the app through
 * CarFabricBox2D.sCurrentActivity, so that field must be set before they run. Many methods catch
 * failures, log them and return a fallback such as "", 0 or an empty array. The version fields are
 * static but only the constructor fills them, and only setIsStartUpComplete changes the startup
 * flag.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlatformInterface {
	
	private static final String TAG = "PlatformInterface";
	private static String appVersionS = "";
	private static float appVersion = 0.0f;
	private static int appVersionCode = 0;
	private static String appVersionCodeS = "";
	
	
	
	public static JSONObject BundleToJSONObject(Bundle bundle)
	{
		JSONObject ret = new JSONObject();
    	if(bundle != null)
    	{
			for (String key : bundle.keySet())
			{
			   try 
			   {
				   // Each value is stored as quoted text, so an int 5 becomes the string "\"5\""
				   // with the quotes inside; a null value throws here and only that key is
				   // skipped.
				   ret.put(key, JSONObject.quote(bundle.get(key).toString()));
			   }
			   catch(Exception e)
			   {
				   Log.e(TAG, "Error. PlatformInterface.BundleToJSONObject. " + e.toString());
				//Put nothing
			   }
			}
    	}
		return ret;
	}
	
	public static Bundle JSONObjectToBundle(JSONObject jo)
	{
		 Bundle ret = new Bundle();
		 try {
			 if(jo != null)
			 {
			     Iterator iter = jo.keys();
			     while(iter.hasNext()){
			         String key = (String)iter.next();
			         // Every value becomes a string via toString, so a nested object is stored as
			         // its JSON text; an exception stops the loop but keeps the entries already
			         // put.
			         String value = jo.get(key).toString();
			         ret.putString(key, value);
			     }
			 }
		 }
		 catch (Exception e)
		 {
			   Log.e(TAG, "Error. PlatformInterface.JSONObjectToBundle. " + e.toString());
		 }
		 return ret;
	}
		
	/**
	 * Fills the static version fields, so the getters return "" or 0 until an instance exists. A
	 * versionName such as "1.2.3" gives the float 1.2.
	 */
	public PlatformInterface(){
		try {
			appVersionS = CarFabricBox2D.sCurrentActivity.getPackageManager().getPackageInfo(CarFabricBox2D.sCurrentActivity.getPackageName(), 0).versionName;
	  		appVersion = Float.parseFloat(appVersionS.replaceFirst("^([0-9]+\\.[0-9]+)\\..*$", "$1"));
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			appVersionCode = CarFabricBox2D.sCurrentActivity.getPackageManager().getPackageInfo(CarFabricBox2D.sCurrentActivity.getPackageName(), 0).versionCode;
	  		appVersionCodeS = "" + appVersionCode;
		} 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public static float appVersion(){
		return appVersion;
	}
	
	public static float appVersionCode(){
		// Returns the integer version code widened to float.
		return appVersionCode;
	}
	
	public static String appVersionCodeString(){
		return appVersionCodeS;
	}
	
	public static String appVersionString(){
		return appVersionS;
	}
	
	public static boolean binToXmlFile(final String sourcePath){
		boolean succeeded = true;
		
		File originalFile = new File(sourcePath);
		File xmlFile = new File(sourcePath + ".xml");
		
		try {
		    // The XML is saved beside the file and then takes its place, so a failed parse or
		    // save leaves the file untouched.
		    NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(originalFile);
		    PropertyListParser.saveAsXML(rootDict, xmlFile);
		    if(originalFile.exists()==true)originalFile.delete();
		    if(!xmlFile.renameTo(originalFile)) throw new Exception("Cannot rename " + xmlFile);
	    }
	    catch (Exception e) {
	      Log.e(TAG, "PlatformInterface.binToXmlFile. Error for " + sourcePath + ". " + e.getMessage());
	      
	      // A plist whose root is an array fails the NSDictionary cast above, so the parse is
	      // retried with an array root; false is returned only when both attempts fail.
	      try {
	 		    NSArray rootArray = (NSArray) PropertyListParser.parse(originalFile);
	 		    PropertyListParser.saveAsXML(rootArray, xmlFile);
	 		    if(originalFile.exists()==true)originalFile.delete();
	 		    if(!xmlFile.renameTo(originalFile)) throw new Exception("Cannot rename " + xmlFile);
	 		}
		    catch (Exception e2) 
		    {
			      Log.e(TAG, "PlatformInterface.binToXmlFile. Error for " + sourcePath + ". " + e2.getMessage());
			      succeeded = false;
			}
	      
	    }
		
		return succeeded;
	}
	
	public static void copyFile(String sourcePath, String targetPath){
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File f = new File(sourcePath);
			// A missing source copies nothing and gives no error.
			if(f.exists()){
		         in = new FileInputStream(sourcePath);
		         out = new FileOutputStream(targetPath);
		         byte[] buf = new byte[1024];
		         int len;
		         while ((len = in.read(buf)) > 0){
		             out.write(buf, 0, len);
		         }
		         in.close();
		         
		         FileChannel fc = out.getChannel();
		         // Forcing the channel and syncing the descriptor push the bytes to storage before
		         // the stream closes.
		         fc.force(true);
		         out.getFD().sync();
		         fc.close();
		         
		         //flush and close the stream 
		         out.flush();
		         out.close();
			
			}
	     }
		catch(Exception e){
				e.printStackTrace();
		 }
		finally {
			try { if(in != null) in.close(); } catch(Exception e) { }
			try { if(out != null) out.close(); } catch(Exception e) { }
		}
	}
	
	public static double dateFromString(String currentDate, String dateFormat){
		try {
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
			Date myDate = timeStampFormat.parse(currentDate);
			// Returns seconds since the epoch; while the format's zone is still the default zone,
			// the two raw offsets (which ignore daylight saving) cancel. A parse failure returns
			// 0.
			return (((double)myDate.getTime() - (double)TimeZone.getDefault().getRawOffset()) + (double)timeStampFormat.getTimeZone().getRawOffset())/1000.0;
		} 
		catch (Exception e) {
			Log.e(TAG, "PlatformInterface.dateFromString. Error: " + e.toString());
		}
		
		return 0;
	}
	
	public static String formatTime(String dateFormat, double secondsInterval){
		try {
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
			// 90.5 seconds becomes 90500 ms, formatted in the default zone and locale; a bad
			// pattern returns "".
			return timeStampFormat.format(new Date((long)(secondsInterval*1000)));
		} 
		catch (Exception e) {
			Log.e(TAG, "PlatformInterface.formatTime. Error: " + e.toString());
		}
		
		return "";
	}
	
	public static double getCurrentTime(){
		try {
			// Seconds since the epoch, with milliseconds as the fraction.
			return Calendar.getInstance().getTime().getTime()/1000.0;
		} 
		catch (Exception e) {
			Log.e(TAG, "PlatformInterface.getCurrentTime. Error: " + e.toString());
		}
		return 0.0;
	}
	
	public static String[] getDirectoryContent(String sourceDir, final String endsWith){
		try {
			File f = new File(sourceDir);
			
			if(f.exists()){

			    FilenameFilter filter = new FilenameFilter() {
			        public boolean accept(File f, String name) {
			            // Matches by suffix only, so an empty endsWith accepts every name.
			            return name.endsWith(endsWith);
			        }
			    };
			    File[] files = f.listFiles(filter);
			    // Sized to every match, but only files fill it; the unfilled tail that a matching
			    // directory leaves is cut off on return.
			    String[] firstList = new String[files.length];
			    int i=0;
			    for(File iFile: files)
			    {
			    	if(iFile.isFile())
			    	{
			    		// Only bare names are kept, not full paths.
			    		firstList[i] = iFile.getName();
			    		i++;
			    	}
			    }
			    return Arrays.copyOf(firstList, i);
			}
			else{
				Log.e(TAG,"Directory doesn't exist: " + sourceDir);
			}
		}
		catch(Exception e){
				e.printStackTrace();
		 }
		return new String[0];
	}
	
	public static String getDirectoryFilesString(String sourceDir, String fileFormat){
		String outString = "";
		try {
			File f = new File(sourceDir);
			// list returns null for a path that is not a directory, and the loop's access to it
			// then throws, so the result is "".
			String[] firstList = f.list();
			for(int i=0; i<firstList.length; i++)
				outString += (i==0? firstList[i]: (fileFormat + firstList[i]));
		} 
		catch (Exception e) {
			Log.e(TAG, "PlatformInterface.getDirectoryFilesString. Error: " + e.toString());
		}
		return outString;
	}
	
	public static String getFileContent(String path){
		
		String output = "";
		File file;
		FileInputStream fin = null;
		
		try {
			file = new File(path);
			fin = new FileInputStream(file);
			
			 BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		          // Every line gets "\n", so a file without a final newline gains one and "\r\n"
		          // endings become "\n"; a missing file returns "".
		          sb.append(line).append("\n");
		        }
		        
		        output = sb.toString();
			
			fin.close();
		} 
		catch (Exception e) {
			Log.e(TAG,"PlatformInterface.getFileContent. Error: " + e.toString());
		}
		finally {
			try { if(fin != null) fin.close(); } catch(Exception e) { }
		}
		
		return output;
	}
	
	public static double getSystemUptime(){
		// Milliseconds since boot, sleep included, converted to seconds.
		return SystemClock.elapsedRealtime()*0.001;
	}
	
	public static boolean hasWindowFocus(){
		return CarFabricBox2D.sCurrentActivity.hasWindowFocus();
	}
	
	public static void hideSplash()
	{
		CarFabricBox2D.sCurrentActivity.hideSplash();
	}
	
	public static boolean isConnectedToNet(){
		return InternetConnection.isInternetConnection();
	}
	
	private static boolean mStartUpComplete = false;
	
	public static boolean isStartUpComplete(){
		return mStartUpComplete;
	}
	
	public static void moveFile(String sourcePath, String targetPath){
		
		try {
			File f = new File(sourcePath);
			if(f.exists()){
		           File newfile =new File(targetPath);
		           // The result of renameTo is not checked, so a failed move is silent.
		           f.renameTo(newfile);
			
			}
	     }
		catch(Exception e){
				e.printStackTrace();
		 }
	}
	
	public static void openUrl(String urlString){
		
		String url = urlString;
		
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			CarFabricBox2D.sCurrentActivity.startActivity(intent); 
		} 
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setIsStartUpComplete(boolean val)
	{
		Log.v(TAG, "isStartUpComplete = " + val);
		mStartUpComplete = val;
	}
	
	public static boolean showAlert(String title, String message, String okButton){
		AlertDialog.Builder builder = new AlertDialog.Builder(CarFabricBox2D.sCurrentActivity);
		builder.setMessage(message)
		       .setTitle(title)
		       .setPositiveButton(okButton, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Returns true whatever the user does, and before the dialog is answered.
		return true;
	}
	
	public static String systemVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public static boolean tryOpenUrl(String urlString){
		boolean status = false;
		
		Intent appIntent;
		PackageManager pManager;
		
		try {
			pManager = CarFabricBox2D.sCurrentActivity.getPackageManager();
			appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		
			// The activity is started only when some installed app resolves the intent, and the
			// return value says whether it was; unlike openUrl, no scheme is added.
			List<ResolveInfo> list = pManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if(list.size() > 0){
				CarFabricBox2D.sCurrentActivity.startActivity(appIntent);
				status = true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	public static double weekday(){
		try {
			// Calendar numbers days from 1 for Sunday to 7 for Saturday, and the fallback 1.0 is
			// Sunday.
			return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		} 
		catch (Exception e) {
			Log.e(TAG, "PlatformInterface.weekday. Error: " + e.toString());
		}
		
		return 1.0;
	}
}
