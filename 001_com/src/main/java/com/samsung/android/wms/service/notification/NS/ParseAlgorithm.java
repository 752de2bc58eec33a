/*
 * Extracts a title and body text from a posted notification by inflating its RemoteViews layout
 * and reading visible TextViews under a fixed list of framework view ids. parse writes the title
 * into line1 and the body pieces into line2. When those ids yield nothing, it tries one fixed
 * numeric id and then a full tree walk by testAll. The caller owns the buffers and reads them
 * afterwards; line3 is never written here.
 */
package com.samsung.android.wms.service.notification.NS;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.R;
import com.samsung.android.wms.util.Logger;

public class ParseAlgorithm{

	SamsungNotification sNotification;
	Notification notification;
	private static final String TAG="[WINGTIP_NOTI]ParseAlgorithm";
	/**
	 * Order matters: body pieces are appended to line2 in this array order, and only the entry
	 * "title" goes to line1.
	 */
	private final String[] viewNameToBeParsed ={
			"title", "text2","inbox_text0","inbox_text1","inbox_text2","inbox_text3","inbox_text4","inbox_text5","inbox_text6",
			"inbox_more","big_text","text"
	};

        /**
         * Shared by the recursive testAll calls, so each nested call must save and restore the
         * text built so far.
         */
        String LOG=new String("");

	public ParseAlgorithm(SamsungNotification sNoti, Notification noti){
		this.sNotification = sNoti;
		notification = noti;
	}
	
	/**
	 * Clears line1 and line2 first so no earlier text survives; returns with both empty when
	 * contentView is null, even if a bigContentView exists.
	 */
	public void parse(final Context context, final StringBuffer line1, final StringBuffer line2, final StringBuffer line3){
		line1.setLength(0);
		line2.setLength(0);
		RemoteViews mView =  notification.contentView;
		ViewGroup mGroup = null;
		Logger.d(TAG, "trying to parse view = "+mView);

		if(mView == null) {
			return;
		}

		try{
			if(notification.bigContentView!=null){
				mView = notification.bigContentView;
			}else{
				mView = notification.contentView;
			}

			try{
				// Inflates with a null parent; a root that is not a ViewGroup throws
				// ClassCastException, which the catch below logs, leaving the buffers empty.
				mGroup= (ViewGroup) mView.apply(context, null);
					
				Logger.d(TAG, "new view is created = "+mGroup);

				TextView tv = null;
				String piece;
				int id;

				for (int j = 0; j<viewNameToBeParsed.length; j++) { 
					// Resolve the framework view id by its field name; one this platform lacks
					// (inbox_more since API 24) is skipped.
					try {
						id = R.id.class.getField(viewNameToBeParsed[j]).getInt(null);
					} catch (NoSuchFieldException e) {
						continue;
					}
					tv = null;
					tv = (TextView) mGroup.findViewById(id);
					if(tv == null)
						continue;
					piece = tv.getText()+"";
					Logger.d(TAG, "piece="+ piece + " id:"+id+" name:"+viewNameToBeParsed[j]);
					
					if(tv.getVisibility() == View.GONE || tv.getVisibility() == View.INVISIBLE){
						Logger.i(TAG, "Layout is not visible. Skip");
					}
					else{
						// Example: visible title "Ann" and text "Hi" give line1 "Ann" and line2
						// "Hi\n"; empty body pieces add nothing.
						if(viewNameToBeParsed[j].equalsIgnoreCase("title"))	{
							line1.append(piece);
						}else if(!piece.equals("")){
							Logger.d(TAG, "body is : " + piece);
							line2.append(piece+"\n");
						}
					}
				}
				
				// Runs only when both buffers are still empty, and takes a visible TextView at one
				// fixed numeric id as the body, with no trailing newline.
				if (((line1 == null || line1.length() == 0) && (line2 == null || line2.length() == 0))) {
					tv = (TextView) mGroup.findViewById(2131099892);
					if (tv != null) {
						if(tv.getVisibility() != View.GONE && tv.getVisibility() != View.INVISIBLE){					
							piece = tv.getText() + ""; 
							line2.append(piece);
						}
					}
				}

				if(line2 == null || line2.length() == 0) {
					testAll(mGroup);
				}
			}catch( Exception e){
					Logger.d(TAG, "Excepton while creating view");
					e.printStackTrace();
			}

		Logger.d(TAG, "line 1 = "+ line1.toString());
		Logger.d(TAG, "line 2 = "+ line2.toString());

		}catch(Exception e){
			Logger.d(TAG, "Error while parsing Remote View");
			e.printStackTrace();
		}
	}

	    /**
	     * Builds a depth-first text dump of child counts, class names and TextView text; a nested
	     * call resets LOG, so the outer text is prepended back after it returns.
	     */
	    public String testAll(ViewGroup viewGroup) {
		
		LOG="---Start---\n";

	        if(viewGroup==null) {
		     LOG+="Null\n";
	             return null;
		}
		
		int childs = viewGroup.getChildCount();
		LOG+="CHILDS: "+childs+"\n";
		
		for(int i=0; i<childs; i++)
		{		
			View v = viewGroup.getChildAt(i);
			LOG+="CHILD: "+v.getClass().getName() +"\n";
			
			if (v instanceof TextView)
			{	
				LOG+="TEXT: "+ ((TextView)v).getText().toString() +"\n";
			}
			else if (v instanceof ViewGroup)
			{
				LOG+="CHILD: is ViewGroup \n";
				String outerLog = LOG;
				testAll((ViewGroup)v);
				LOG = outerLog + LOG;
			}
		}
		
		return LOG;		
	}	
}
