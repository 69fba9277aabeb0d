/*
 * Resolves strings and resource ids by name through the application context stored by
 * RalnevanImpl.initialize, so results depend on initialize having run. getString guards against a
 * missing context by logging and returning an empty string. The id lookups pass the stored
 * context, null or not, straight to ResourceLookup.
 */
package com.ralnevan.global.android;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.resources.ResourceLookup;

@PrivateAPI
public class RalnevanResource {
	
	public static String getString(int id) {
		String s;
		
		if (RalnevanImpl.getInstance().getContext() == null)
		{
			Logger.error("RalnevanResource", "getString - context is null. Please call Ralnevan.initialize first");
			s = "";
		}
		else
		{
			// Context.getString throws Resources.NotFoundException when the id is not a string
			// resource.
			s = RalnevanImpl.getInstance().getContext().getString(id);
		}
		
		return s;
	}
	
	/**
	 * The lookups below resolve resource ids by name through the context stored by
	 * RalnevanImpl.initialize.
	 */
	public static final int getResourceId(String name) {
		return ResourceLookup.getResourceId(RalnevanImpl.getInstance().getContext(), name);
	}

	public static final int getDrawableId(String name) {
		return ResourceLookup.getDrawableId(RalnevanImpl.getInstance().getContext(), name);
	}

	public static final int getLayoutId(String name) {
		return ResourceLookup.getLayoutId(RalnevanImpl.getInstance().getContext(), name);
	}

	public static final int getStyleId(String name) {
		return ResourceLookup.getStyleId(RalnevanImpl.getInstance().getContext(), name);
	}

	public static final int getColorId(String name) {
		return ResourceLookup.getColorId(RalnevanImpl.getInstance().getContext(), name);
	}

	public static final int getAnimId(String name) {
		return ResourceLookup.getAnimId(RalnevanImpl.getInstance().getContext(), name);
	}
	
}
