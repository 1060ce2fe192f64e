/*
 * Holds the contract constants for a content-provider table of hints: the authority, column names,
 * a default sort of newest created first, a projection array, directory and item MIME types, and
 * the content URI, so that callers and the provider agree on one set of strings.
 */
package com.vellanex.Ucare.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Health {
	private Health(){
		
	}
	public static final String AUTHORITY = "com.CV.HealthApp.health";
	
	public static final class Hints implements  BaseColumns{
		private  Hints(){
			
		}
		public static final String TITLE="title";
		public static final String  DETAIL="detail";
		public static final String  FAVORITE="favorite";
		public static final String CREATED="created";
		public static final String DEFAULT_SORT_ORDER="created DESC";
		public static final String[] PRODUCTIONS={
			Hints._ID,
		    Hints.TITLE,
		    Hints.DETAIL,
		    Hints.FAVORITE,
		    Hints.CREATED
		};
		public static final String CONTENT_TYPE ="vnd.android.cursor.dir/com.cv.health.hints";
		public static final String CONTENT_ITME_TYPE="vnd.android.cursor.item/com.cv.health.hint";
		/**
		 * Each index is a column's position in PRODUCTIONS, so reordering that array means moving
		 * these values with it.
		 */
		public static final int INDEX_ID=0;
		public static final int INDEX_TITLE=1;
		public static final int INDEX_DETAIL=2;
		public static final int INDEX_FAVORITE=3;
		public static final int INDEX_CREATED=4;
		public static final Uri CONTENT_URI=Uri.parse("content://"+AUTHORITY+"/hints");
	}
	
	
}
