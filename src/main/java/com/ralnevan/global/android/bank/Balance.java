/*
 * Fetches the current user's bank balance and hands it to a BalanceListener. requestBalance builds
 * an OAuth client, signs it with the app's consumer key and secret, and sends a GET to the balance
 * endpoint. BankHttpResponseHandler handles the response: transport errors and one session-expiry
 * retry happen there, and the JSON body is parsed in onSuccess. getBalanceDetails wraps that flow
 * for a single callback. When a text size is given, it also draws the balance number as white text
 * on a transparent PNG and passes it along as a base64 data URI.
 */
package com.ralnevan.global.android.bank;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class Balance {
	private static String LOG_TAG = "Balance";

	public static final String CURRENCY = "MobaCoin";
	public static final String BALANCE_UPDATED_EVENT = "BalanceMightBeUpdated";
	/**
	 * JSON key that onSuccess reads the balance number from.
	 */
	public static final String BALANCE_KEY = "balance";

	@PrivateAPI
	public interface IGetCurrentBalanceDetailsCallback {
		/**
		 * On success, status is success and error is null. On error, status is error, balance is 0
		 * and all three strings are null.
		 */
		void onBalanceDetails(SimpleAPIStatus status, Error error,
				int balance, String currency, String currencyIcon, String balanceImage);
	}
	
	/**
	 * The callback gets the balance, with a null image when none is made (textSize <= 0, or a null
	 * currency or icon), and 0 on error.
	 */
	public static void getBalanceDetails(final int textSize, final IGetCurrentBalanceDetailsCallback callback) {
		Balance.requestBalance(null, new BalanceListener() {
			@Override
			public void onBalance(int balance, String currency,
					String currencyIcon) {
				// The text size becomes the bitmap height, so it must be positive before any
				// drawing starts.
				if (textSize > 0 && currency != null && currencyIcon != null) {
					int width = 0;
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setTextAlign(Align.LEFT);
					paint.setTextSize(textSize);
					String balanceStr = Integer.toString(balance);
					// The measured text width is rounded to the nearest pixel. For example, 37.4
					// becomes 37.9 and is cast down to 37, while 37.6 becomes 38.
					width = (int) (paint.measureText(balanceStr) + 0.5f);
					Bitmap bitmap = Bitmap.createBitmap(width, textSize, Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					// The baseline is placed so the glyphs sit centred vertically. ascent is
					// negative and descent positive. With height 20, ascent -18.5 and descent 4.9,
					// the baseline is 10 - (-13.6)/2 = 16.8. The height is halved in integer
					// arithmetic, so an odd height such as 21 uses 10.
					canvas.drawText(balanceStr, 0, (bitmap.getHeight() / 2 - (paint.ascent() + paint.descent()) / 2), paint);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					
					// The data URI prefix lets the string be used directly wherever an image URL
					// is accepted.
					String balanceImage = "data:image/png;base64,"+com.ralnevan.global.android.util.Base64Encoder.encode(baos.toByteArray());
					
					callback.onBalanceDetails(SimpleAPIStatus.success, null, balance, currency, currencyIcon, balanceImage);
				} else {
					callback.onBalanceDetails(SimpleAPIStatus.success, null, balance, currency, currencyIcon, null);
				}
			}

			@Override
			public void onError(Error error) {
				callback.onBalanceDetails(SimpleAPIStatus.error, error, 0, null, null, null);
			}
		});
	}
	
	/**
	 * Same as requestBalance with no analytics, so no visit id goes to the client factory.
	 */
	public static void getBalance(BalanceListener listener) {
		Balance.requestBalance(null, listener);
	}
	
	public static void requestBalance(IBankAnalyticsManager analytics, final BalanceListener listener) {
		final OAuthHttpClient oauthClient;
		try {
			// The analytics visit id is passed only when an analytics manager is given, otherwise
			// null.
			oauthClient = RalnevanImpl.getInstance()
					.newClientFactory(
							analytics == null ? null : analytics
									.getStorVisitId()).createClient(2);
		} catch (InvalidCredentialsConfigurationException e) {
			Logger.error(LOG_TAG, "Balance.get() exception:", e);
			// Bad credentials configuration ends the call with UNAUTHORIZED before any request is
			// sent.
			listener.onError(new Error(ErrorMap.UNAUTHORIZED));
			return;
		}

		// The signer must be set before sendRequest so that both the first request and any retry
		// in BankHttpResponseHandler are signed.
		oauthClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance()
				.getAppConfig().getConsumerKey(), RalnevanImpl.getInstance().getAppConfig()
				.getConsumerSecret()));
		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		request.setPath("bank/balance?os=Android");
		oauthClient.sendRequest(request,
				new BankHttpResponseHandler(oauthClient, request) {

					@Override
					public void onError(Error error, JSONObject statusData) {
						// This receives network failures, non-401 error bodies, and errors left
						// after the single session retry.
						listener.onError(error);
					}

					@Override
					public void onSuccess(JSONObject decodedBody) {
						try {
							// When "success" is false, the listener gets the body as a server error.
							if (decodedBody.getBoolean("success")) {
								// The balance is read as a double and truncated toward zero, so
								// 12.9 becomes 12.
								int balance = (int)decodedBody.getDouble(Balance.BALANCE_KEY);
								String currency = decodedBody.getString("currency");
								String currencyIcon = decodedBody
										.getString("currency_icon");
								listener.onBalance(balance, currency, currencyIcon);
							} else {
								listener.onError(new ServerError(0, decodedBody.toString()));
							}
						} catch (JSONException e) {
							Logger.error("RalnevanJsonHttpResponseHandler",
									e.getMessage(), e);
							// something wrong with the server response
							listener.onError(new Error(
									ErrorMap.SERVER_UNEXPECTED_RESPONSE));
						}
					}

				});
	}
	
	public interface BalanceListener{
		void onBalance(int balance, String currency, String currencyIcon);
		void onError(Error error);
	}

}
