/*
 * Connects the native C++ game to the Ralnevan SDK for analytics, lifecycle, token authorization,
 * bank inventory, debit transactions, leaderboards, users, remote notifications and an on-screen
 * balance button. Each request method wraps one SDK call in a try/catch and passes an anonymous
 * callback that forwards status, error and result to a matching native method, so exceptions are
 * logged instead of crossing JNI. SDK objects such as ItemData, Transaction, GameLeaderboard, User
 * and BalanceButton reach C++ typed as Object and come back as Object to be cast in later calls,
 * so C++ holds them without knowing their type. State shared with the rest of the app lives in
 * CarFabricBox2D: sCurrentActivity, used for every call that needs a context, and
 * analyticsReporter, which in this file is set only by initialiseRalnevanJNI.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.util.Log;
import android.widget.RelativeLayout;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.social.common.Service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bridge between the C++ game and the Ralnevan SDK. Most request methods return true once the SDK
 * call has been issued without throwing. The result arrives later through the matching native
 * onComplete method, which gets back the caller's cppCallback value unchanged.
 */
@SuppressWarnings("unchecked")
public class jniRalnevan
{
	/**
	 * Log tag shared by every method here except the transaction error line in
	 * continueTransactionJNI.
	 */
	static String TAG = "MWFCRalnevan";
	
	public long m_addr=0;		// C pointer to related C++ object - to be able to call its methods
	
	/**
	 * Called from C++ with the address of its own object; the value is logged at verbose level and
	 * kept in m_addr.
	 */
	public jniRalnevan(long t_cppObjectAddr) 
	{	
		Log.v(TAG, "addr = " + String.valueOf(t_cppObjectAddr) );
		m_addr=t_cppObjectAddr;
	}

	
	
    private List<Transaction> transactions = null;
    private int transactionCount = 0;
    
// ------------------------ Analytics ------------------------

	public static void analyticsEventReportJNI( final Object t_params )
	{
		Log.d(TAG, "analyticsEventReportJNI");		
		try
		{
			 // The parameter arrives as Object and is cast here. A non-IAnalyticsEvent argument
			 // throws ClassCastException, and a reporter that is still null throws
			 // NullPointerException; both are caught and logged below, so the event is dropped.
			 CarFabricBox2D.analyticsReporter.report( (IAnalyticsEvent)t_params );
		}
		catch(Exception t_ex) 
		{
			Log.e(TAG, "analyticsEventReportJNI. Error. " + t_ex.getMessage());
		}			
	}


	
// -------------------------------------------------------------- Ralnevan.getInstance --------------------------------------------------------------
	public static void initialiseRalnevanJNI( final int t_serverMode ,final String t_gameID ,final String t_gameKey ,final String t_secret ,final String t_callbackUrl )
	{
		Log.d(TAG, "initialiseRalnevanJNI 0");
		try
	    {
			// Only 0 selects SANDBOX; any other value, such as 1 or -1, selects PRODUCTION. The
			// SDK is bound to whichever activity is current at this moment.
			Ralnevan.initialize(CarFabricBox2D.sCurrentActivity, (t_serverMode==0)?ServerMode.SANDBOX:ServerMode.PRODUCTION, t_gameID , t_gameKey, t_secret, t_callbackUrl );  
	        Log.d(TAG, "initialiseRalnevanJNI 1");
	        // The analytics activity is named after the activity's flattened component name, in
	        // the package/class form, and it replaces any reporter stored earlier.
	        CarFabricBox2D.analyticsReporter = Ralnevan.getInstance().newAnalyticsActivity(CarFabricBox2D.sCurrentActivity.getComponentName().flattenToString());
	        Log.d(TAG, "initialiseRalnevanJNI 3");
	        // onStart is called right after creation, so the onPause and onResume calls in the
	        // lifecycle methods below pair with a started reporter.
	        CarFabricBox2D.analyticsReporter.onStart();
	        Log.d(TAG, "initialiseRalnevanJNI 4");
	    } 
		catch(Exception t_ex) 
		{
	        // The steps run in order, so an exception stops the rest. If initialize succeeds but
	        // newAnalyticsActivity throws, the SDK is initialized while analyticsReporter keeps
	        // its earlier value, possibly null.
	        Log.e(TAG, "initialiseRalnevanJNI. Error. " + t_ex.getMessage());
		}			
	}
	

// -------------------------------------------------------------- Ralnevan.onPause --------------------------------------------------------------	
	public static void onPauseJNI()
	{
		Log.d(TAG, "onPauseJNI");		
		try
	    {
			// Before the SDK is initialized a pause does nothing. The reporter gets its own null
			// check because initialization can succeed while creating the reporter fails.
			if(Ralnevan.isInitialized()) 
			{
				Ralnevan.getInstance().onPause();
				if(CarFabricBox2D.analyticsReporter!=null) CarFabricBox2D.analyticsReporter.onPause();
			}
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "onPauseJNI. Error. " + t_ex.getMessage());
		}		
	}

// -------------------------------------------------------------- Ralnevan.onResume --------------------------------------------------------------	
	public static void onResumeJNI()
	{
		Log.d(TAG, "onResumeJNI");
		try
	    {
			// Same guards as onPauseJNI, so a resume that arrives before initialization is
			// ignored.
			if(Ralnevan.isInitialized()) 
			{
				Ralnevan.getInstance().onResume();
				if(CarFabricBox2D.analyticsReporter!=null) CarFabricBox2D.analyticsReporter.onResume();
			}
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "onResumeJNI. Error. " + t_ex.getMessage());
		} 		
	}	
	
	
// -------------------------------------------------------------- Ralnevan.isInitialized --------------------------------------------------------------	
	public static boolean isInitializedRalnevanJNI()
	{
		// Lets C++ check whether initialiseRalnevanJNI got past Ralnevan.initialize before it
		// issues any request.
		return Ralnevan.isInitialized();				
	}

	
	
	
	
	
// onAuthorizeToken		
	public static void authorizeTokenJNI( final String t_token, final long cppCallback) 
	{
		// Returns nothing, so a request that fails to start completes at once with an error.
		try
		{
			// The token is handed to the SDK unchanged, and the callback passes back the token the
			// SDK reports.
			Auth.authorizeToken( t_token, new Auth.IAuthorizeTokenCallback() 
	        {
	        	public void onComplete( final SimpleAPIStatus t_status, final Error t_error, final String t_token )
	        	{
	            	onCompleteAuthorizeTokenJNI(t_status, t_error, t_token, cppCallback);
	        	}
	        });
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "authorizeTokenJNI. Error. " + t_ex.getMessage());
	        // The error is built from UNKNOWN_ERROR and wraps the caught exception, and the token
	        // is null. This way C++ receives a completion on both the success and the failure
	        // path.
	        onCompleteAuthorizeTokenJNI(SimpleAPIStatus.error, new Error(ErrorMap.UNKNOWN_ERROR, t_ex), null, cppCallback);
		} 			
	}	
	public static native void onCompleteAuthorizeTokenJNI(SimpleAPIStatus t_status, Error t_error, String t_token, long cppCallback);

	
	
	
	
//BALANCE BUTTON
	public static boolean getBalanceButtonJNI(final int left, final int top , final int width, final int height, final long cppCallback)
	{	
		// The work is posted to the UI thread, so true is returned before the SDK call has even
		// been tried. An exception inside run is only logged there and leads to no completion
		// call.
		CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() 
		{		    
		    public void run()
		    {
		    	try
		        {
		            // Only width and height go to the SDK; left and top are applied later as
		            // margins when the button comes back.
		            Service.getBalanceButton(CarFabricBox2D.sCurrentActivity, width, height, new Service.IGetBalanceButtonCallback() 
		            {
		            	public void onComplete( final SimpleAPIStatus t_status, final Error t_error, BalanceButton t_balanceButton )
		            	{											
		            		// With WRAP_CONTENT sizing the position comes entirely from the
		            		// margins. For example, left 20 and top 40 place the button 20 pixels
		            		// from the left and 40 from the top, which takes effect only under a
		            		// RelativeLayout parent.
		            		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			                                
			                layoutParams.leftMargin = left;
			                layoutParams.topMargin = top;															 
			                
			                // Layout params are set and the button is updated before C++ is
			                // notified. The object it receives is ready to be shown with
			                // showBalanceButtonJNI. A failed request comes with no button.
			                if(t_balanceButton!=null)
			                {
			                	t_balanceButton.setLayoutParams(layoutParams);
			                	t_balanceButton.update();
			                }
															
							onCompleteGetBalanceButtonJNI( t_status, t_error, t_balanceButton, cppCallback);
		            	}
		            }); 
		        } 
		        catch(Exception t_ex) 
		        {
		             Log.e(TAG, "getBalanceButtonJNI. Error. " + t_ex.getMessage());
		        } 	
		    } 
		});  
		
		return true;		
	}	
	/**
	 * The button is typed as Object for C++, which passes it back unchanged to
	 * showBalanceButtonJNI and hideBalanceButtonJNI.
	 */
	public static native void onCompleteGetBalanceButtonJNI(SimpleAPIStatus t_status, Error t_error, Object t_button, long cppCallback);
	


	
	
	
// openDialog		
	public static boolean openBankDialogJNI( final long cppCallback) 
	{
		// The SDK call takes no callback, so the boolean result is the whole outcome: false only
		// when opening the dialog threw.
		boolean res = true;
		
		try
		{
			Service.openBankDialog( CarFabricBox2D.sCurrentActivity );
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "OpenBankDialogJNI. Error. " + t_ex.getMessage());
	        res = false;	        
		}		
		
		return res;
	}

	
	
// inventory - bank	
	
// getItemForId		
	public static boolean bankInventoryGetItemForIdJNI( final String itemId, final long cppCallback )
	{
		boolean res = true;
		
		try
		{
			 // The looked-up ItemData is later handed back by C++ to createTransactionJNI as an
			 // Object.
			 Inventory.getItemForId( itemId , new Inventory.IGetItemForIdCallback() 
			 {	
			     public void onComplete( final SimpleAPIStatus t_status, final Error t_error, ItemData t_itemData )
			     {
			         onCompleteBankInventoryGetItemForIdJNI( t_status, t_error, t_itemData, cppCallback);
			     }
			 });
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "bankInventoryGetItemForIdJNI. Error. " + t_ex.getMessage());
	        res = false;
		}		
		
		return res;	
	}	
	public static native void onCompleteBankInventoryGetItemForIdJNI(SimpleAPIStatus t_status, Error t_error, ItemData t_itemData, long cppCallback);	

	
	
// transactions
	
// createTransactionForItem		
	public static boolean createTransactionJNI( final Object itemData, final int quantity, final String metadata, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      // The Object is cast to ItemData, usually the one from
	      // onCompleteBankInventoryGetItemForIdJNI. A wrong type throws ClassCastException here,
	      // which returns false and produces no completion.
	      Debit.createTransactionForItem(CarFabricBox2D.sCurrentActivity, (ItemData)itemData, quantity, metadata, new Debit.ICreateTransactionForItemCallback() 
	      {
	        // The status is a CancelableAPIStatus, which lets the result show a user cancel apart
	        // from success or error.
	        public void onComplete(CancelableAPIStatus status, Error error, Transaction createdTransaction) 
	        {
	        	onCompleteCreateTransactionJNI(status, error, createdTransaction, cppCallback);
	        }
	      });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "createTransactionJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;       
	}	
	public static native void onCompleteCreateTransactionJNI(CancelableAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback);	

	
// openTransaction		
	public static boolean openTransactionJNI( final Object transaction, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      // This file does not enforce any order of create, open, continue and close. Each
	      // transaction method only casts and forwards the Transaction object that C++ hands in.
	      Debit.openTransaction((Transaction)transaction, new Debit.IOpenTransactionCallback() 
	      {
	        public void onComplete(SimpleAPIStatus status, Error error, Transaction openedTransaction) 
	        {        	
	            onCompleteOpenTransactionJNI(status, error, openedTransaction, cppCallback);
	        }
	      });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "openTransactionJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;   
	}	
	public static native void onCompleteOpenTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback);
	
// continueTransaction		
	public static boolean continueTransactionJNI( final Object transaction, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      // Unlike openTransactionJNI this call needs the current activity, and its result uses a
	      // CancelableAPIStatus.
	      Debit.continueTransaction(CarFabricBox2D.sCurrentActivity, (Transaction)transaction, new Debit.IContinueTransactionCallback() 
	      {
	        public void onComplete(CancelableAPIStatus status, Error error, Transaction continueTransaction) 
	        {
	       	// The description is logged under the tag JAVA, not TAG, before the error is passed on
	       	// unchanged.
	       	if(error!=null) Log.v("JAVA", "TRANSACTION ERROR: " + error.getDescription());
	       	onCompleteContinueTransactionJNI(status, error, continueTransaction, cppCallback);
	        }
	      });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "continueTransactionJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;        
	}	
	public static native void onCompleteContinueTransactionJNI(CancelableAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback);
	
	
// closeTransaction	
	public static boolean closeTransactionJNI( final Object t_transaction, final long cppCallback )
	{
		boolean res = true;
		
		try
		{
			// The closed Transaction from the SDK reaches C++ through the callback, typed as
			// Object like the others.
			Debit.closeTransaction((Transaction)t_transaction, new Debit.ICloseTransactionCallback() 
	  		{
	  			public void onComplete(SimpleAPIStatus status, Error error, Transaction closedTransaction) 
	  			{
	  				onCompleteCloseTransactionJNI(status, error, closedTransaction, cppCallback);
	  			}
	  		} );	 
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "closeTransactionJNI. Error. " + t_ex.getMessage());
	        res = false;
		} 			
		
		return res;   
	}		
	public static native void onCompleteCloseTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback);
			

// getTransaction		
	public static boolean getTransactionJNI( final String transactionID, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      // The lookup is by id string, so C++ can get a Transaction object back without having
	      // kept one.
	      Debit.getTransaction(transactionID, new Debit.IGetTransactionCallback() 
	      {
	        public void onComplete(SimpleAPIStatus status, Error error, Transaction trans) 
	        {
	        	onCompleteGetTransactionJNI(status, error, trans, cppCallback);
	        }
	      });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getTransactionJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;         
	}		
	public static native void onCompleteGetTransactionJNI(SimpleAPIStatus t_status, Error t_error, Object t_transaction, long cppCallback);
	
	
// getItemTransaction			
	public static Object getItemTransactionJNI( final Object t_transaction, final int index )
	{
		// This method runs synchronously and has no try/catch. C++ must pass a real Transaction
		// and an index from 0 to size minus 1; any other input throws into the JNI caller.
		return ((Transaction)t_transaction).getItems().get(index);
	}		
	
	
	
	
	
// Leaderboard
	
// getAllLeaderboards
	public static boolean getAllLeaderboardsJNI( final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      Leaderboard.getAllLeaderboards(new Leaderboard.IGetAllLeaderboardsCallback() 
	      {
		        public void onComplete( SimpleAPIStatus status, Error error, List<GameLeaderboard> leaderboards ) 
		        {
		        	// This local array shadows the outer boolean res, which this callback leaves
		        	// untouched.
		        	Object[] res = null;

		        	// A null list reaches C++ as a null array, while an empty list becomes a
		        	// zero-length array. toArray returns a fresh Object array holding the
		        	// GameLeaderboard elements in list order.
		        	if(leaderboards!=null) res = leaderboards.toArray();
		        	
		        	onCompleteGetAllLeaderboardsJNI(status, error, res, cppCallback);
		        }
	      });	
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getAllLeaderboardsJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;        
	}		
	public static native void onCompleteGetAllLeaderboardsJNI( SimpleAPIStatus t_status, Error t_error, Object[] t_leaderboards, long cppCallback );
	
	
// getLeaderboard		
	public static boolean getLeaderboardForIdJNI( final String t_leaderboardId, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      Leaderboard.getLeaderboard( t_leaderboardId, new Leaderboard.IGetLeaderboardCallback() 
	      {
		      public void onComplete( SimpleAPIStatus status, Error error, GameLeaderboard leaderboard ) 
		      {
		        onCompleteGetLeaderboardForIdJNI(status, error, leaderboard, cppCallback);
		      }
	      });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getLeaderboardForIdJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;           
	}
	public static native void onCompleteGetLeaderboardForIdJNI( SimpleAPIStatus t_status, Error t_error, Object t_leaderboard, long cppCallback );	
	
	
// getScore for leaderboard		
	public static boolean getScoreForLeaderboardIdJNI( final Object leaderboard, final Object user, final long cppCallback )
	{
		boolean res = true;
		GameLeaderboard gameLeaderboard = null;
		User tempUser = null;
		
		try 
		{
			// Each argument is cast only when non-null, so a null leaderboard or user is passed to
			// the SDK as null rather than throwing here.
			if(leaderboard!=null) gameLeaderboard = (GameLeaderboard)leaderboard;
			if(user!=null) tempUser = (User)user;
			
			Leaderboard.getScore(gameLeaderboard, tempUser, new Leaderboard.IGetScoreCallback() 
	      	{
			    public void onComplete( final SimpleAPIStatus status, final Error error, final Score score ) 
			    {
			    	onCompleteGetScoreForLeaderboardIdJNI(status, error, score, cppCallback);
			    }
	      	});		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getScoreForLeaderboardIdJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;            
	}	
	public static native void onCompleteGetScoreForLeaderboardIdJNI( SimpleAPIStatus t_status, Error t_error, Object t_score, long cppCallback );
	
	
	
// getScores for leaderboard		
	public static boolean getScoresForLeaderboardIdJNI( final Object leaderboard, final int startIndex, final int numOfScores, final long cppCallback )
	{
		boolean res = true;
		
		try 
		{
	      // startIndex and numOfScores are passed through as given. An argument that is not a
	      // GameLeaderboard fails the cast and returns false.
	      Leaderboard.getScores((GameLeaderboard)leaderboard, startIndex, numOfScores, new Leaderboard.IGetScoresCallback() 
	      {
		        public void onComplete( SimpleAPIStatus status, Error error, List<Score> getScores ) 
		        {
		        	Object[] res = null;

		        	// As with leaderboards, a null list reaches C++ as null and an empty list as a
		        	// zero-length array.
		        	if(getScores!=null) res = getScores.toArray();
		        	
		        	onCompleteGetScoresJNI(status, error, res, cppCallback);
		        	
		        }
		    });	
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getScoresForLeaderboardIdJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;              
	}	
	public static native void onCompleteGetScoresJNI( SimpleAPIStatus t_status, Error t_error, Object[] t_scores, long cppCallback );
	
	
// updateCurrentUserScore		
	public static boolean updateCurrentUserScoreForLeaderboardJNI( final Object t_leaderboard, final int t_newScore, final long cppCallback, final long context )
	{
		boolean res = true;
		
		try 
		{
			// The leaderboard is cast and serialized for this log before the request. A null or
			// wrong-typed leaderboard throws here, so false is returned and no update is sent.
			Log.v(TAG, "___updateCurrentUserScore=" + ((GameLeaderboard)t_leaderboard).toJson().toString() );
			
			Leaderboard.updateCurrentUserScore( (GameLeaderboard)t_leaderboard, t_newScore, new Leaderboard.IUpdateCurrentUserScoreCallback() 
			{
		        public void onComplete( final SimpleAPIStatus t_status, final Error t_error, final Score t_score ) 
		        {
		        	// Each value is logged with a null check, so logging cannot throw inside the
		        	// callback.
		        	Log.v(TAG, "___SimpleAPIStatus=" + ((t_status!=null)?t_status.toString():"<null>") );
		        	Log.v(TAG, "___Error=" + ((t_error!=null)?t_error.toString():"<null>") );
		        	Log.v(TAG, "___Score=" + ((t_score!=null)?t_score.toJsonStringForTunnel():"<null>") );
		        	
		        	// The extra context value is carried through the closure and returned to C++
		        	// untouched along with cppCallback.
		        	onCompleteUpdateCurrentUserScoreForLeaderboardJNI( t_status, t_error, t_score, cppCallback, context );		        		        	
		        }
		    });	
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "updateCurrentUserScoreForLeaderboardJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;          
	}	
	public static native void onCompleteUpdateCurrentUserScoreForLeaderboardJNI( SimpleAPIStatus t_status, Error t_error, Object t_score, long cppCallback, long context );	

	
	
// Execute
// executeLoginWithKeys	
	public static boolean executeLoginWithKeysJNI( final String t_key
													,final String t_value
													,final long t_callback
												)
	{
		boolean res = true;
		
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		keys.add(t_key);
		values.add(t_value);
		
		try 
		{
		    // Login runs against the current activity. The completion carries only a cancelable
		    // status and an error, with no result object.
		    Service.executeLogin(CarFabricBox2D.sCurrentActivity, new Service.IExecuteLoginCallback() 
		    {
		        public void onComplete(CancelableAPIStatus status, Error error) 
		        {
		        	onCompleteExecuteLoginWithKeysJNI( status, error, t_callback );
		        }
		    });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "executeLoginWithKeysJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  	
		
		return res;       
	}	
	public static native void onCompleteExecuteLoginWithKeysJNI( CancelableAPIStatus t_status, Error t_error, long t_callback );
	
	
	/**
	 * Declarations of C++ handlers that take no arguments.
	 */
	public static native void onUserGradeUpgrade();
	
	public static native void onLogOutUser();
	
	
	
// ExecuteUserUpgrade
	public static boolean executeUserUpgradeJNI( final long t_callback )
	{
		boolean res = true;
		
		try 
		{
			// The upgrade flow runs against the current activity and reports a cancelable status
			// with no result object.
			Auth.executeUserUpgrade( CarFabricBox2D.sCurrentActivity, new Auth.IExecuteUserUpgradeCallback() 
		    {
		        public void onComplete( final CancelableAPIStatus t_status, final Error t_error )  
		        {		            
		        	onCompleteExecuteUserUpgradeJNI( t_status, t_error, t_callback );
		        }
		    });		
	    } 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "executeUserUpgradeJNI. Error. " + t_ex.getMessage());
	        res = false;
		}  		
		
		return res;
	}
	public static native void onCompleteExecuteUserUpgradeJNI( CancelableAPIStatus t_status, Error t_error, long t_callback );
	
	
// -------------------------------------------------------------- Ralnevan.showCommunityUI --------------------------------------------------------------	
	public static void RalnevanShowCommunityUI()
	{		 		
		try
	    {
			// Fire-and-forget: there is no callback and nothing is returned, so a failure only
			// appears in the log.
			Service.showCommunityUI( CarFabricBox2D.sCurrentActivity );			
		} 
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "RalnevanShowCommunityUI. Error. " + t_ex.getMessage());
		} 
	}	
	
	
// -------------------------------------------------------------- People.getCurrentUser --------------------------------------------------------------	
	public static boolean getCurrentUserJNI( final long t_cppCallback )
	{
		boolean bRes = true;
		
		try
		{
			// No id is needed; the SDK resolves the current user, who comes back as a User object.
			People.getCurrentUser(new People.IGetCurrentUserCallback() 
			{
			    public void onComplete(SimpleAPIStatus t_status, Error t_error, User t_user) 
			    {
			    	onCompleteGetCurrentUserJNI( t_status, t_error, t_user, t_cppCallback );	    	
			    }
			});			
		}
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getCurrentUserJNI. Error. " + t_ex.getMessage());
	        bRes = false;
		} 

		return bRes;		
    }
	public static native void onCompleteGetCurrentUserJNI(SimpleAPIStatus t_status, Error t_error, User t_user, long cppCallback);
	
	
// -------------------------------------------------------------- People.getUserForId --------------------------------------------------------------	
	public static boolean getUserForIdJNI( String t_userId, final long t_cppCallback )
	{
		boolean bRes = true;
		
		try
		{			
			// The id is URL-encoded as UTF-8 before the lookup. For example, "a b" becomes "a+b"
			// and "x/y" becomes "x%2Fy". If encoding throws, the original id is used.
			t_userId = URLEncoder.encode(t_userId,"UTF-8");
		}
		catch(Exception t_ex) 
		{		
	        Log.e(TAG, "getUserForIdJNI. Error. " + t_ex.getMessage());
		}
		
		
		try
		{			
			// This runs in a separate try, so a failure while encoding still lets the lookup go
			// ahead with the unencoded id.
			People.getUser(t_userId,new People.IGetUserCallback()
			{
			  public void onComplete(SimpleAPIStatus t_status, Error t_error, User t_user)
			  {
				onCompleteGetUserForIdJNI( t_status, t_error, t_user, t_cppCallback );
			  }
			});			
		}
		catch(Exception t_ex) 
		{		
	        Log.e(TAG, "getUserForIdJNI. Error. " + t_ex.getMessage());
	        bRes = false;
		}

		return bRes;		
    }
	public static native void onCompleteGetUserForIdJNI(SimpleAPIStatus t_status, Error t_error, User t_user, long cppCallback);	
		
	
		
// -------------------------------------------------------------- People.getUsers --------------------------------------------------------------	
	public static boolean getUsersForIdJNI( final Object[] t_userIds, final long t_cppCallback )
	{
		// The copy runs before the try. t_userIds must be non-null and hold only Strings;
		// otherwise the exception reaches the JNI caller instead of returning false.
		String[] userIds = Arrays.copyOf(t_userIds, t_userIds.length, String[].class);
		
		boolean bRes = true;
				
		try
		{
			// asList gives a fixed-size view over userIds. The SDK receives the ids in the same
			// order.
			List<String> list = Arrays.asList(userIds);  
			
			
			People.getUsers(list, new People.IGetUsersCallback()
			{
				public void onComplete( final SimpleAPIStatus t_status, final Error t_error, final List<User> t_list ) 
				{
					Object[] res = null;
					// A null list reaches C++ as a null array and an empty list as a zero-length
					// array of User objects.
					if(t_list!=null) 
					{
						res = t_list.toArray();												
					}
					
					onCompleteGetUsersForIdJNI(t_status, t_error, res, t_cppCallback);
				}
			});			
		}
		catch(Exception t_ex) 
		{
	        Log.e(TAG, "getUserForIdJNI. Error. " + t_ex.getMessage());
	        bRes = false;
		}

		return bRes;		
    }
	public static native void onCompleteGetUsersForIdJNI(SimpleAPIStatus t_status, Error t_error, Object[] t_users, long cppCallback);	
	
	
	
	
	
	
	
// -------------------------------------------------------------- Remote Notifications --------------------------------------------------------------    
    public static boolean sendToUserIdJNI( String t_toUserId, String t_message, int t_badge, String t_sound, String t_collapse_key, String t_style, String t_iconUrl, final long t_cppCallback  )
    {
		boolean bRes = true;
    	
		try
		{			
			// Sending takes two chained steps: the recipient is looked up by id, and the
			// notification is sent only from inside that lookup's callback.
			People.getUser(t_toUserId,new People.IGetUserCallback()
			{
			  public void onComplete(SimpleAPIStatus t_status, Error t_error, User t_user)
			  {
				  // When no user comes back, nothing is sent and C++ gets an error completion.
				  if(t_user!=null)
				  {
					  	// The payload is filled directly from the arguments of the outer call,
					  	// which the anonymous classes capture as effectively final values.
					  	RemoteNotificationPayload data = new RemoteNotificationPayload();
					  
					  	data.setBadge( t_badge );
					  	data.setCollapseKey( t_collapse_key );
					  	data.setIconUrl( t_iconUrl );
					  	data.setMessage( t_message );
					  	data.setSound( t_sound );
					  	data.setStyle( t_style );
		  
					  	Log.d(TAG, "___sendToUserIdJNI. data=" + data.toJson().toString());
					  
					  	RemoteNotification.send(t_user, data, new RemoteNotification.ISendCallback() 
					  	{
					        public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse result) 
					        {
					        	Log.v(TAG, "___SimpleAPIStatus=" + status);
					        	Log.v(TAG, "___Error=" + error);
					        	Log.v(TAG, "___RemoteNotificationResponse=" + result);
					            
					            // Only the status reaches C++; the error and the
					            // RemoteNotificationResponse are only logged.
					            onCompleteSendToUserIdJNI(status, t_cppCallback);
					        }
					    });	
				  }
				  else onCompleteSendToUserIdJNI(SimpleAPIStatus.error, t_cppCallback);
			  }
			});			
		}
		catch(Exception t_ex) 
		{		
	        Log.e(TAG, "sendToUserIdJNI. Error. " + t_ex.getMessage());
	        bRes = false;
		}

		return bRes;		
    }
    /**
     * Unlike the other completions, this one carries no error or result object, only the status.
     */
    public static native void onCompleteSendToUserIdJNI(SimpleAPIStatus t_status, long cppCallback);
    
    /**
     * C++ handlers for time and time-zone changes, declared here so Java code can call them.
     */
    public static native void onTimeChanged();
    public static native void onTimeZoneChanged();
    
	
	
// -------------------------------------------------------------- Remote Notifications --------------------------------------------------------------    
    public static void setRemoteNotificationsEnabledJNI( boolean enable )
    {            
        try
        {           
            // The callback is empty and the method returns void, so C++ learns nothing about the
            // outcome; an exception is only logged.
            RemoteNotification.setRemoteNotificationsEnabled(enable, new RemoteNotification.ISetRemoteNotificationsEnabledCallback() 
            {
                public void onComplete(SimpleAPIStatus t_status, Error t_error) 
                {
                                   
                }
            });
        } 
        catch(Exception t_ex) 
        {
             Log.e(TAG, "setRemoteNotificationsEnabledJNI. Error. " + t_ex.getMessage());
        }   
    }	
	
    
    
//BALANCE BUTTON
	public static void showBalanceButtonJNI( Object balanceButton )
	{
		// The cast happens on the calling thread before posting. An argument that is not a
		// BalanceButton throws there, and nothing is posted to the UI thread.
		final BalanceButton finalBalanceButton = (BalanceButton)balanceButton;
		
		CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() 
		{		    
		    public void run()
		    {
		    	// The button already carries the margins set in getBalanceButtonJNI, so it is
		    	// added at the position C++ asked for.
		    	CarFabricBox2D.sCurrentActivity.addViewInGame( finalBalanceButton );
		    }
		});  
	}
	
	public static void hideBalanceButtonJNI( Object balanceButton )
	{
		// The cast happens on the calling thread, as in showBalanceButtonJNI.
		final BalanceButton finalBalanceButton = (BalanceButton)balanceButton;
		
		CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() 
		{		    
		    public void run()
		    {
		    	// The view change is posted to the UI thread, so the removal takes effect only
		    	// after this method has returned.
		    	CarFabricBox2D.sCurrentActivity.removeViewInGame( finalBalanceButton );
		    }
		});  
	}	
	
	
}
