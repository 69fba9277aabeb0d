package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.AsyncResponseHandler;
import com.ralnevan.ww.android.network.storage.RequestStore;
import com.ralnevan.ww.android.network.storage.StoredRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers event JSON and sends it as one batch when the buffer reaches 32 KiB or when the timer
 * fires. Every send first tries to resend requests kept in the request store.
 */
public final class BatchingEventSender implements BatchSink {
    /**
     * Set only by the size-triggered send in send(). While it is set, the timer skips its send.
     */
    AtomicBoolean sending;
	/**
	 * Holds events separated by "\r\n". It is only read or changed under this object's monitor.
	 */
	StringBuilder pending;
	RequestSender sender;
	Timer timer;
	/**
	 * Current backoff in ms. At 0, the next nextDelay() returns 1000.
	 */
	long retryDelay;
	private RequestStore requestStore;
	private AsyncResponseHandler listener;
	
	public BatchingEventSender(RequestSender sender, RequestStore requestStore) {
		this(sender, requestStore, null);
	}
	
	private BatchingEventSender(RequestSender sender, RequestStore requestStore,
		AsyncResponseHandler listener) {
		this.pending = new StringBuilder();
		this.sending = new AtomicBoolean(false);
		this.sender = sender;
		this.timer = null;
		this.retryDelay = 0;
		this.requestStore = requestStore;
		this.listener = listener;
		// The first flush runs 1 second after construction, because retryDelay starts at 0.
		this.rescheduleTimer(nextDelay());
	}

	private void rescheduleTimer(long delay) {
		Logger.debug("BatchSender", "#### Enter _rescheduleTimer with a delay of[" + (delay/1000L) + "] seconds.");
		this.cancelTimer();
		// Once the sender is closed, timer stays null after cancelTimer, so the flush cycle stops.
		if (!sender.isOpen()) {
			Logger.debug("BatchSender", "_rescheduleTimer: Sender is closing. Don't reschedule anymore.");
		}
		else {
			Logger.debug("BatchSender", "#### Rescheduling with a delay of[" + (delay/1000L) + "] seconds.");
			// The task holds this sender's monitor for its whole run, so it cannot interleave with
			// send, close or the other synchronized methods.
			final class SendTask extends TimerTask {
			    private BatchingEventSender owner = null;
			    SendTask(BatchingEventSender o) {
			        super();
			        this.owner = o;
			    }
					@Override
					public final void run() {
						synchronized(owner) {
							// Clears the fired one-shot timer. With an empty buffer nothing
							// reschedules here, and the next send starts a new timer.
							owner.cancelTimer();
							Logger.debug("BatchSender", "#### Sending:" + owner.pending);
							if (owner.pending.length() > 0) {
								// Another send is in flight: leave it to the next timer run.
								if (!owner.sending.get()) {
									owner.sendRequests(BatchingEventSender.this.drainBuffer(), true,
										new AsyncResponseHandler(){});
								} else {
									Logger.info("BatchSender",
										"#### Can't send events, because we are sending. Try again later.");
									owner.ensureTimerScheduled();
								}
							}
						}
					}
				}
			// Each schedule gets its own Timer. cancelTimer above stops the previous one.
			timer = new Timer();
			timer.schedule(new SendTask(this), delay);
		}
	}
	
    /**
     * Delays double from 1 second (1, 2, 4, 8, ... seconds) up to the 1 minute (60'000ms) max.
     * 
     * If already at max, then we keep at max
     */
	private long nextDelay() {
		if (this.retryDelay == 0) {
		  this.retryDelay = 1 * 1000L; // 1 sec.
		} else {
		  this.retryDelay *= 2;
		  // Example: after 32 s, doubling gives 64 s, which is clamped to 60 s.
		  if (this.retryDelay > 60 * 1000L) {
		    this.retryDelay = 60 * 1000L; // 1 min
		  }
		}
		return this.retryDelay;
	}
	
	/**
	 * Hands out the buffered text and empties the buffer, so each event is handed over at most
	 * once.
	 */
	private synchronized String drainBuffer() {
		String toReturn = this.pending.toString();
		this.pending.setLength(0);
		return toReturn;
	}
	
	final synchronized void cancelTimer() {
		if (this.timer != null) {
			Logger.debug("BatchSender", "ensureTimerCanceled: Timer canceled.");
			this.timer.cancel();
			this.timer = null;
		}
	}
	
	/**
	 * Resends stored requests one at a time under the store's read lock. If the lock is busy,
	 * nothing is sent. A success deletes the request, releases the lock, then tries the next one.
	 * A failure ends the chain.
	 */
	public final void retryFailedRequests(final AsyncResponseHandler handler) {
		if (!requestStore.tryAcquireReadLock()) {
			Logger.debug("BatchSender", "retryFailedRequests failed to aquire read lock");
			return;
		}
		try {
			final StoredRequest r = requestStore.getNextRequest();
			if (r == null) {
				Logger.info("BatchSender", "No requests to resend");
				// With nothing stored, the lock is released at once and the handlers get only
				// onStart. Their exceptions are logged and dropped.
				requestStore.releaseReadLock();
				try {
					if (listener != null) {
						listener.onStart();
					}
					if (handler != null) {
						handler.onStart();
					}
				} catch (Throwable t) {
					Logger.info("BatchSender", "exception in test response handler onFinish ignored! ", t);
				}
			}
			else {
				Logger.info("BatchSender", "Retry sending failed requests.");
				// notifyOnFinish is false, so a failed resend is not stored a second time. The
				// read lock stays held until onSuccess or onFailure releases it.
				sendRequests(r.getRequest(), false, new AsyncResponseHandler() {
					@Override
					public final void onStart() {
					}
					@Override
					public final void onSuccess(String content) {
						Logger.info("BatchSender", "Successfully sent previously failed request [" + content + "]");
						try {
							// If we get here without exceptions, the request was successful.
							requestStore.deleteRequest(r.getId());
						}
						catch (Exception e) {
							Logger.info("BatchSender", "Error deleting request from DB", e);
						}
						finally {
							requestStore.releaseReadLock();
						}
						retryFailedRequests(handler);
					}
					@Override
					public final void onFailure(Throwable e, String result) {
						Logger.error("BatchSender", "Failed to send previously failed request [" + e.getMessage() + "] - Content: [" + result + "]");
						requestStore.releaseReadLock();
					}
				});
			}
		} catch (Throwable t) {
			// Any throwable raised here releases the lock and is rethrown unchecked.
			requestStore.releaseReadLock();
			throw new RuntimeException(t);
		}
	}

	@Override
	public final synchronized void send(String json, AsyncResponseHandler handler) throws Exception {
		retryFailedRequests(null);
		this.pending.append(json).append("\r\n");
		// 32 * 1024 = 32768 chars, counted as chars, not bytes. While a size-triggered send is in
		// flight, the buffer keeps growing and waits for the timer. Once closed there is no timer,
		// so an event that arrives after close (such as the session-end event) goes out at once.
		if ((this.pending.length() >= 32 * 1024 || !sender.isOpen()) && !sending.get()) {
			Logger.debug("BatchSender", "Sending batch because we reach max size.");
			// Set before the send. The callbacks below clear it on start, success or failure.
			sending.set(true);
			sendRequests(drainBuffer(), true, new AsyncResponseHandler() {
				@Override
				public final void onStart() {
					sending.set(false);
				}
				@Override
				public final void onSuccess(String content) {
					sending.set(false);
				}
				@Override
				public final void onFailure(Throwable e, String result) {
					sending.set(false);
				}
			});
		}
		else {
			this.ensureTimerScheduled();
		}
	}
	
	/**
	 * Sends a batch to the server. When notifyOnFinish is set, a batch that fails
	 * to send is stored for a later retry.
	 */
	final void sendRequests(final String request, final boolean notifyOnFinish, final AsyncResponseHandler handler) {
		try {
			Logger.debug("BatchSender", "sendRequests:" + request);
			sender.send(request,
				new AsyncResponseHandler() {
					@Override
					public final void onStart() {
						Logger.debug("BatchSender", "OnFinish");
						handler.onStart();
						if (BatchingEventSender.this.listener != null) {
							BatchingEventSender.this.listener.onStart();
						}
					}
					
					@Override
					public final void onSuccess(String content) {
						Logger.info("BatchSender", content);
						Error failure = new Error(ErrorMap.BAD_REQUEST);
					   
						try {
							if (BatchingEventSender.this.listener != null) {
								BatchingEventSender.this.listener.onSuccess(content);
							}
							// Success needs a JSON body with "success": true. A null body, a
							// missing or false flag, or unparsable JSON all fall through to the
							// backoff below.
							if (content != null) {
								JSONObject resultJson = new JSONObject(content);
								if (resultJson.optBoolean("success", false)) {
									handler.onSuccess(content);
									synchronized (BatchingEventSender.this) {
										// A confirmed success resets the backoff, so the next
										// flush comes 1 second later.
										BatchingEventSender.this.retryDelay = 0L;
										BatchingEventSender.this.rescheduleTimer(BatchingEventSender.this.nextDelay());
									}
									return;
								}
							}
						}
						catch (JSONException e) {
							Logger.info("BatchSender", "JSON result cannot be parsed", e);
							failure = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
						}
						Logger.error("BatchSender", "Analytics server did not signal successful reporting. Request:"
							+ request + " Response: " + content);
						synchronized (BatchingEventSender.this) {
							// Each unconfirmed reply doubles the wait before the next flush, up to
							// 60 s.
							BatchingEventSender.this.rescheduleTimer(BatchingEventSender.this.nextDelay());
						}
						handler.onFailure(failure, content);
					}
		
					@Override
					public final void onFailure(Throwable error, String content) {
						Logger.info("BatchSender",
								"Could not send event. Error response content: "
									+ request.substring(0, Math.min(request.length(), 128)), error);
						if (notifyOnFinish) {
							BatchingEventSender.this.requestStore.storeRequest("analytics", request);
						}
						synchronized (BatchingEventSender.this) {
							BatchingEventSender.this.rescheduleTimer(BatchingEventSender.this.nextDelay());
						}
						handler.onFailure(error, content);
						if (BatchingEventSender.this.listener != null) {
							BatchingEventSender.this.listener.onFailure(error, content);
						}
					}
					
					@Override
					public final void onFinish() {
						Logger.info("BatchSender", "Start sendRequests...");
					}
					
					@Override
					public final void handleFailure(Throwable error, String content) {
						onFailure(error, content);
					}
				}
			);
		}
		catch (Exception e) {
			Logger.info("BatchSender", "Exception occurred when sending request", e);
			if (notifyOnFinish) {
				requestStore.storeRequest("analytics", request);
			}
			handler.onFailure(e, null);
		}
	}
	
	/**
	 * Creating a timer here also advances the backoff. Example: after a success (delay 1 s) and an
	 * empty run, the next send schedules 2 s.
	 */
	final synchronized void ensureTimerScheduled() {
		if (this.timer == null) {
			Logger.debug("BatchSender", "ensureTimerIsScheduled: no timer scheduled - reschedule.");
			this.rescheduleTimer(this.nextDelay());
		}
		else {
			Logger.debug("BatchSender", "ensureTimerIsScheduled:  timer scheduled - nop.");
		}
	}
	
	@Override
	public final synchronized void close() throws Exception {
		// The last buffered events are handed to the sender before the timer is cancelled and the
		// sender closed.
		if (this.pending.length() > 0) {
			this.sendRequests(this.drainBuffer(), true, new AsyncResponseHandler(){});
		}
		Logger.debug("BatchSender", "startClosing: Sender is closing. Don't reschedule anymore.");
		this.cancelTimer();
		this.sender.close();
	}
	
	@Override
	public final boolean isOpen() {
		return sender.isOpen();
	}
}
