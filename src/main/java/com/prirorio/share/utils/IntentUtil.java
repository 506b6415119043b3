/*
 * Builds one ACTION_SEND or ACTION_SENDTO intent per channel and copies every extra from the
 * caller's intent into it. It may pin the intent to a specific app, then starts it wrapped in a
 * system chooser. The chooser is started even when the pinned app is absent; the intent then
 * simply carries no package.
 */
package com.prirorio.share.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts the channel shares. Each takes the extras of the Intent handed to it and opens a chooser
 * with the given title.
 */
public class IntentUtil {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static void shareViaEmail(Activity activity, String title, Intent extras) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("message/rfc822");
        start(activity, title, send, extras, null);
    }

    public static void shareViaTwitter(Activity activity, String title, Intent extras) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(extras.hasExtra(Intent.EXTRA_STREAM) ? "image/*" : "text/plain");
        start(activity, title, send, extras, TWITTER_PACKAGE);
    }

    public static void shareViaFaceBook(Activity activity, String title, Intent extras, String mime) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime);
        start(activity, title, send, extras, FACEBOOK_PACKAGE);
    }

    public static void shareViaSms(Activity activity, String title, Intent extras) {
        // SMS uses SENDTO with an empty smsto: address and no MIME type, so the text travels in
        // the copied extras, such as sms_body.
        start(activity, title, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), extras, null);
    }

    /**
     * Aims the intent at appPackage when that app is installed.
     */
    private static void start(Activity activity, String title, Intent send, Intent extras, String appPackage) {
        send.putExtras(extras);
        if (appPackage != null) {
            try {
                // An absent app throws NameNotFoundException, which skips setPackage and leaves
                // the chooser free to list any matching handler.
                activity.getPackageManager().getPackageInfo(appPackage, 0);
                send.setPackage(appPackage);
            } catch (PackageManager.NameNotFoundException e) {
                Constants.i(appPackage + " is not installed");
            }
        }
        activity.startActivity(Intent.createChooser(send, title));
    }
}
