/*
 * Builds and reads the Intent that starts ContentsActivity, carrying which fragment classes fill
 * its navigation and content panes, a Bundle of arguments for them, and an int of flags. Senders
 * use the instance setters, which store each value as an extra under one of the EXTRA_ keys.
 * ContentsActivity reads them back through the static package-private helpers, which work on any
 * Intent. An Intent with no content-pane extra counts as the main intent, so the one-argument
 * constructor and getMainIntent both produce one.
 */
package com.samsung.android.wms.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ContentIntent extends Intent {
    /**
     * Bit tested in ContentsActivity.showContent: when set, the content fragment is swapped inside
     * the same activity instead of starting a new one.
     */
    public static final int FLAG_NO_HISTORY = 1;

    static final String EXTRA_NAVIGATION_PANE = "CONTENTINTENT_NAVIGATION_PANE";
    
    static final String EXTRA_CONTENT_PANE = "CONTENTINTENT_CONTENT_PANE";
    
    static final String EXTRA_ARGUMENTS = "CONTENTINTENT_ARGUMENTS";

    static final String EXTRA_CONTENT_FLAGS = "CONTENTINTENT_FLAGS";
    
    /**
     * Local copy of the flags so addContentFlags can OR onto them; it starts at 0 and is never
     * read back from the extras.
     */
    private int mFlags;
         
    public ContentIntent(Context packageContext) {
        super(packageContext, ContentsActivity.class);
    }    
    
    public static ContentIntent getMainIntent(Context packageContext) {
        return new ContentIntent(packageContext);
    }
    
    public ContentIntent(Context packageContext, Class<?> content) {
        super(packageContext, ContentsActivity.class);        
        // Class is Serializable, so the fragment class travels as an extra and is read back with
        // getSerializableExtra.
        super.putExtra(ContentIntent.EXTRA_CONTENT_PANE, content);
    }
    
    public void setNavigationPane(Class<? extends BaseFragment> navigation) {
        putExtra(ContentIntent.EXTRA_NAVIGATION_PANE, navigation);
    }
    
    public void setContentPane(Class<? extends BaseFragment> content) {
        putExtra(ContentIntent.EXTRA_CONTENT_PANE, content);
    }

    public boolean hasNavigationPane() {
        return hasExtra(ContentIntent.EXTRA_NAVIGATION_PANE);
    }
    
    public boolean hasContentPane() {
        return hasExtra(ContentIntent.EXTRA_CONTENT_PANE);
    }

    public void addContentFlags(int flags) {
        // E.g. stored flags 1 plus flags 2 gives 3, which overwrites the flags extra.
        setContentFlags(mFlags|flags);
    }
    
    public void setContentFlags(int flags) {
        mFlags = flags;
        putExtra(ContentIntent.EXTRA_CONTENT_FLAGS, mFlags);
    }
    
    public void setArguments(Bundle args) {
        putExtra(ContentIntent.EXTRA_ARGUMENTS, args);
    }
    
    public boolean hasArguments() {
        return hasExtra(ContentIntent.EXTRA_ARGUMENTS);
    }
    
    public Bundle getArguments() {
        return getBundleExtra(ContentIntent.EXTRA_ARGUMENTS);
    }

    /**
     * Main means no content pane was requested, so ContentsActivity picks its default fragments.
     */
    static boolean isMainIntent(Intent intent) {
        return !hasContentPane(intent);
    }
    
    static boolean hasNavigationPane(Intent intent) {
        return intent.hasExtra(ContentIntent.EXTRA_NAVIGATION_PANE);
    }
    
    static boolean hasContentPane(Intent intent) {
        return intent.hasExtra(ContentIntent.EXTRA_CONTENT_PANE);
    }
    
    /**
     * A missing or wrongly typed extra yields null instead of throwing; the Class is returned
     * unchecked, so a class that is not a BaseFragment only fails at the cast in
     * ContentsActivity.newInstanceOf.
     */
    static Class<BaseFragment> getNavigationPane(Intent intent) {
        Class fragmentClass = null;
        try {
            fragmentClass = (Class)intent.getSerializableExtra(ContentIntent.EXTRA_NAVIGATION_PANE);
        } catch(ClassCastException cce) {}
        
        return fragmentClass;
    }
    
    static Class<BaseFragment> getContentPane(Intent intent) {
        Class fragmentClass = null;
        try {
            fragmentClass = (Class)intent.getSerializableExtra(ContentIntent.EXTRA_CONTENT_PANE);
        } catch(ClassCastException cce) {}
        
        return fragmentClass;
    }
    
    static boolean hasArguments(Intent intent) {
        return intent.hasExtra(ContentIntent.EXTRA_ARGUMENTS);
    }

    static Bundle getArguments(Intent intent) {
        return intent.getBundleExtra(ContentIntent.EXTRA_ARGUMENTS);
    }
}
