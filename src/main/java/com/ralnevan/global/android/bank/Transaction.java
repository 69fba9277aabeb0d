package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a transaction.
 */
@PublicAPI
public class Transaction implements TunnelTransmittable, Cloneable {

	/**
	 * Current state of the transaction.
	 */
	@PublicAPI
	public enum TransactionState{
		/**
		 * Transaction has recently been created.
		 */
		STATE_NEW(0),
		
		/**
		 * Transaction has been authorized.
		 */
		STATE_AUTHORIZED(1),
		
		/**
		 * Transaction has been cancelled
		 */
		STATE_CANCELED(2),
		
		/**
		 * Transaction is open.
		 */
		STATE_OPEN(3),
		
		/**
		 * Transaction is closed.
		 */
		STATE_CLOSED(4),
		
		/**
		 * State of the Transaction is the same as the previous one.
		 */
		STATE_SAME(5),
		
		/**
		 * Invalid state.
		 */
		STATE_INVALID(6);
		
		/**
		 * Numeric code of the state, equal here to the declaration order, e.g. 4 for STATE_CLOSED.
		 */
		private int value;
		private TransactionState(int value) { this.value = value; }
		
		public final int getValue() { return value; }
	}

	String id = "";
	String comment = "";
	/**
	 * Stays STATE_INVALID until setState or setFromJson assigns a state.
	 */
	TransactionState state = TransactionState.STATE_INVALID;
	String published = "";
	String updated = "";   	
	/**
	 * Null until setItems or setFromJson runs; toJson then writes an empty array.
	 */
	List<BillingItem> items;
   	
	/**
	 * Used to convert TransactionStateString to an associated value in the TransactionState enum.
	 */
	public static TransactionState StateFromString(String stringState) {
		// Matching is exact and case-sensitive, so "Open" yields STATE_INVALID, and a null
		// argument throws NullPointerException. No string maps to STATE_SAME.
		if( stringState.equals("authorized") ) {
			return TransactionState.STATE_AUTHORIZED;
		} else if( stringState.equals("canceled") ) {
			return TransactionState.STATE_CANCELED;
		} else if( stringState.equals("closed") ) {
			return TransactionState.STATE_CLOSED;
		} else if( stringState.equals("new") ) {
			return TransactionState.STATE_NEW;
		} else if( stringState.equals("open") ) {
			return TransactionState.STATE_OPEN;
		}
		return TransactionState.STATE_INVALID;
	}
	
	/**
	 * Used to convert TransactionState enum to an associated String in the 'state' field of Transaction.
	 */
	public static String StringForState(TransactionState enumState) {
		String returnState = "";
		// A null enumState throws NullPointerException here. STATE_SAME falls to default and
		// yields the empty string.
		switch(enumState) {
		case STATE_AUTHORIZED:
			returnState = "authorized";
			break;
		case STATE_CANCELED:
			returnState = "canceled";
			break;
		case STATE_CLOSED:
			returnState = "closed";
			break;
		case STATE_NEW:
			returnState = "new";
			break;
		case STATE_OPEN:
			returnState = "open";
			break;
		case STATE_INVALID:
			returnState = "";
			break;
		default:
			returnState = "";
			break;
		}
		
		return returnState;
	}	
	
    public static Transaction createFromJson(JSONObject jsonObject) throws JSONException {
        Transaction newInstance = new Transaction();
        newInstance.setFromJson(jsonObject);
        return newInstance;
    }

	/**
	 * creates a shallow copy of the object
	 */
	@Override
	public Object clone() {
		Object clone = null;
		try {
			// Shallow: the clone shares the items list and its BillingItem objects with this
			// instance.
			clone = super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occure, Object implements Cloneable
		} catch (Exception e) {
		}
		return clone;
	}	
	
	/**
	 * Optional user-defined text for the receipt
	 * 
	 * @return a <String> reference
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * The unique identifier of the transaction
	 * 
	 * @return a <String> reference
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * The array of transaction items of the transaction
	 * 
	 * @return a <List<BillingItem>> reference
	 */
	public List<BillingItem> getItems() {
		return this.items;
	}
	
	/**
	 * Timestamp of publication.
	 * 
	 * @return a <String> reference
	 */
	public String getPublished() {
		return this.published;
	}	
	
	/**
	 * The current state of the transaction 
	 * 
	 * @return a <TransactionState> value
	 */
	public TransactionState getState() {
		return this.state;
	}
	
	/**
	 * This returns the enumeration of the transaction state
	 * 
	 * @return a <TransactionState> value
	 */
	public TransactionState getStateEnum() {
		return this.state;
	}

	/**
	 * This returns the string of the transaction state
	 * 
	 * @return a <String> reference
	 */
	public String getStateString() {
		return StringForState(this.state);
	}
	
	
	/**
	 * This returns the integer value of the enumeration TransactionState, if required
	 * 
	 * @return a <int> value
	 */
	public int getStateValue() {
		return this.state.getValue();
	}
	
	/**
	 * This points to the unique id of the transaction
	 * 
	 * @return a <String> reference
	 */
	public String getTransactionId() {
		return this.id;
	}	
	
	/**
	 * Transaction id (uid) of a transaction.
	 * 
	 * @return a <String> reference
	 */
	public String getUid() {
		return this.id;
	}	
	
	/**
	 * Same as <code>getUpdated()</code>.
	 * 
	 * @return a <String> reference
	 */
	public String getUpdate() {
		return this.updated;
	}	
	
	/**
	 * Updated date/time.
	 * 
	 * @return a <String> reference
	 */
	public String getUpdated() {
		return this.updated;
	}	
    
	/**
	 * Optional user-defined text for the receipt
	 * 
	 * @param comment
	 *            <String>
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	
    public void setFromJson(JSONObject jsonObject) throws JSONException {
        // The "id" key wins; "uid" is read only when "id" is absent or empty.
        this.setId(jsonObject.optString("id", ""));

        if (this.getId() == null || this.getId().length() == 0) {
            this.setId(jsonObject.optString("uid", ""));
        }

        this.setComment(jsonObject.optString("comment", ""));
       
        // getString throws JSONException if state, published or updated is absent. By then id and
        // comment are already overwritten. Comment and items are optional.
        this.setState( Transaction.StateFromString(jsonObject.getString("state")) );

        this.setPublished(jsonObject.getString("published"));
        this.setUpdated(jsonObject.getString("updated"));

        // set items
        ArrayList<BillingItem> items = new ArrayList<BillingItem>();

        JSONArray jsonItems = jsonObject.optJSONArray("items");
        if (jsonItems != null) {
            for (int i = 0; i < jsonItems.length(); i++) {
                // A non-object entry comes back null and is passed to createFromJson as is.
                JSONObject cur = jsonItems.optJSONObject(i);
                BillingItem item = BillingItem.createFromJson(cur);
                items.add(item);
            }
        }
        // Always replaces the list; a missing "items" key leaves an empty list, not null.
        this.setItems(items);
    }
	
	/**
	 * The unique identifier of the transaction
	 * 
	 * @param id
	 *            <String>
	 */
	public void setId(String id) {
		this.id = id;
	}
	
    /**
     * Used to set the data object corresponding to a billing item object.
     * 
     * @param items <List<BillingItem>> list of billing items.
     */
	public void setItems(List<BillingItem> items){
		this.items = items;
	}	
	
	/**
	 * Timestamp of publication.
	 * 
	 * @param published
	 *            <String>
	 */
	public void setPublished(String published) {
		this.published = published;
	}	
	
	/**
	 * The current state of the transaction 
	 * 
	 * @param state
	 *            <Transaction.TransactionState>
	 */
	public void setState(TransactionState state) { 
		this.state = state;
	}
	
	/**
	 * This points to the unique id of the transaction
	 * 
	 * @param id
	 *            <String>
	 */
	public void setTransactionId(String id) {
		this.id = id;
	}

	/**
	 * Transaction id (uid) of a transaction.
	 * 
	 * @param id
	 *            <String>
	 */
	public void setUid(String id) {
		this.id = id;
	}
	
	/**
	 * Same as <code>setUpdated</code>.
	 * 
	 * @param update
	 *            <String>
	 */
	public void setUpdate(String update) {
		this.updated = update;
	}	
	
	/**
	 * Updated date/time.
	 * 
	 * @param updated
	 *            <String>
	 */
	public void setUpdated(String updated) {
		this.updated = updated;
	}	
	
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty id is left out rather than written as an empty string.
            if (this.getId() != null && this.getId().length() != 0) {
                jsonObject.put("id", this.getId());
            }
            jsonObject.put("comment", this.getComment());
            jsonObject.put("state", this.getStateString());
            jsonObject.put("published", this.getPublished());
            jsonObject.put("updated", this.getUpdated());

            JSONArray itemArray = new JSONArray();
            if (items != null) { // fill only if there are items
                for (BillingItem item : items) {
                    itemArray.put(item.toJson());
                }
            }
            jsonObject.put("items", itemArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toJsonStringForTunnel() {
        return TunnelJson.toTunnelCallFromJson("Tranaction", this.toJson());
    }
    
    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        try {
            this.setFromJson(jsonObject);
        }
        catch (JSONException e) {
            // The interface method declares no checked exception, so parse failures surface
            // unchecked.
            throw new RuntimeException(e);
        }
        
    }

}
