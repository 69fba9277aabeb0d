package com.ralnevan.ww.android.network.storage;

/**
 * Keeps request bodies that failed to send, so they can be resent later. Resending takes the read
 * lock, so only one resend chain runs at a time; storing does not need it.
 */
public interface RequestStore {
	void storeRequest(String tag, String request);

	/**
	 * The oldest stored request, or null when there is none.
	 */
	StoredRequest getNextRequest();

	void deleteRequest(long id);

	/**
	 * Returns at once: true when the lock was free and is now held.
	 */
	boolean tryAcquireReadLock();

	/**
	 * May be called from another thread than the one that took the lock, and more than once.
	 */
	void releaseReadLock();
}
