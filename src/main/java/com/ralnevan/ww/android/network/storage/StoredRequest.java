package com.ralnevan.ww.android.network.storage;

/**
 * A request kept in a RequestStore: its row id and its body.
 */
public final class StoredRequest {
	private final long id;
	private final String request;

	public StoredRequest(long id, String request) {
		this.id = id;
		this.request = request;
	}

	public long getId() {
		return id;
	}

	public String getRequest() {
		return request;
	}
}
