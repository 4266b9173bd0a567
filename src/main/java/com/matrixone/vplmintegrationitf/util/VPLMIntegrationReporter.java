package com.matrixone.vplmintegrationitf.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

/**
 * The messages of the integration, from its resource bundles, and the root of the current report.
 */
public class VPLMIntegrationReporter
{
    private String currentRootID;

    /**
     * The message of a key, formatted with the arguments. When bundleOrKey names a resource
     * bundle, it is the bundle and keyOrArg the key; otherwise bundleOrKey is the key, its bundle
     * is the key's first dot-part + "StringResource", and keyOrArg is the first argument, before
     * args. An unknown key gives the key.
     */
    public static String getMessage(Context context, String bundleOrKey, String keyOrArg, Object[] args)
    {
        String bundle = bundleOrKey;
        String key = keyOrArg;
        Object[] arguments = args;
        // The first argument is a full bundle name only when that bundle loads; anything else is
        // taken as a key.
        if (!isBundle(bundleOrKey))
        {
            // Only the text before the first dot is used. "emxVPLMSynchroCfg.ErrorUsr.X" gives the
            // bundle "emxVPLMSynchroCfgStringResource".
            bundle = bundleOrKey.split("\\.")[0] + "StringResource";
            key = bundleOrKey;
            // keyOrArg moves to index 0 and args follow it. "F1" with {"Configuration"} gives
            // {"F1", "Configuration"}. In this form args must not be null.
            arguments = new Object[args.length + 1];
            arguments[0] = keyOrArg;
            System.arraycopy(args, 0, arguments, 1, args.length);
        }
        try
        {
            return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), arguments);
        }
        catch (MissingResourceException e)
        {
            // A missing bundle or key gives back the key itself, with no arguments filled in.
            return key;
        }
    }

    private static boolean isBundle(String name)
    {
        try
        {
            ResourceBundle.getBundle(name);
            return true;
        }
        catch (MissingResourceException e)
        {
            return false;
        }
    }

    /**
     * Keeps the id as the root of the current report.
     */
    public void setCurrentRootID(String rootID)
    {
        currentRootID = rootID;
    }
}
