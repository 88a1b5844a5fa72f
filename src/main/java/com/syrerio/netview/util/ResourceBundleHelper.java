/*
 * Looks up strings from named resource bundles, loading each bundle once and caching it by name in
 * a shared table. It can also feed a looked-up pattern through MessageFormat. A missing bundle or
 * key is logged and yields "?" instead of an exception.
 */
package com.syrerio.netview.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Category;

// A simple helper class to make loading resources easier
public class ResourceBundleHelper {

    /**
     * The logger category is the class name.
     */
    static final Category log = Category.getInstance(ResourceBundleHelper.class.getName());

    /**
     * Shared by all callers; two callers may both load an uncached bundle, and the later put wins.
     */
    final static Hashtable bundleTable = new Hashtable();

    // Formats the message from the resource bundle
    public static String format(String resourceBundle, String resourceKey, Object[] args) {
        String formatPattern = getString(resourceBundle, resourceKey);
        // For example, pattern "{0} of {1}" with args {2, 5} gives "2 of 5". A missing key gives
        // pattern "?", which formats to "?".
        String result = MessageFormat.format(formatPattern, args);
        if (log.isDebugEnabled())
            log.debug("format pattern =`"+formatPattern+"' return value=`"+result+"'");
        return result;
    }
    
    // Gets string value for a resource combination
    public static String getString(String resourceBundle, String resourceKey) {
        ResourceBundle bundle = null;
				
        try {
            bundle = (ResourceBundle)bundleTable.get(resourceBundle);
        
            if (null == bundle) {
                bundle = ResourceBundle.getBundle(resourceBundle);
                bundleTable.put(resourceBundle, bundle);
            }
			
            return bundle.getString(resourceKey);
        }
        catch (MissingResourceException e) {
            String msg = null;
            // A null bundle means getBundle threw; otherwise the key lookup did.
            if (null == bundle)
                msg = "missing bundle `"+resourceBundle+"'";
            else
                msg = "missing key `"+resourceKey+"'";
					
            log.error("getString", e);
            return "?";
        }
    }
} // end-ResourceBundleHelper
