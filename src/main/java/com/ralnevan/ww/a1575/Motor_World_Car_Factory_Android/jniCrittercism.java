/*
 * Three static wrappers forward calls to the Crittercism library. Each one posts its call to the
 * UI thread of CarFabricBox2D.sCurrentActivity, so it can be called from any thread but the call
 * runs later, not before the method returns. The parameters are final so the Runnable can capture
 * them.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

public class jniCrittercism {
	

	 static void initCrittercism(final String AppID){		    
		    CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() {
		    	  public void run()
		    	  {
		    		  com.crittercism.app.Crittercism.init(CarFabricBox2D.sCurrentActivity.getApplicationContext(), AppID);
		    	  }
		    	});
	   }
	   
		static void leaveBreadcrumb(final String breadcrumb){
		    CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() {
		    	  public void run()
		    	  {
		    		  com.crittercism.app.Crittercism.leaveBreadcrumb(breadcrumb);
		    	  }
		    	});
	   }
	   
	static void setUsername(final String username){
		    CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() {
		    	  public void run()
		    	  {
		    		  com.crittercism.app.Crittercism.setUsername(username);
		    	  }
		    	});
	   }


}
