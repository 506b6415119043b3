/*
 * Drives ShareManager under Robolectric the way an app would: each test builds a ShareSetting,
 * calls show, and then reads the dialog's views. The tests also click grid cells and buttons and
 * inspect the chooser intent each click starts. A fresh activity and manager are set up before
 * each test and shared with the helpers. tap relies on the activity shadow recording started
 * activities, and iconOf asks the grid's adapter for a cell view. Further tests cover loading
 * file-URI images into views and how BackgroundTarget handles load callbacks.
 */
package com.prirorio.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.prirorio.share.data.ShareSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The share dialog as an app drives it: show, tap a channel, close.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * A file URI to a project drawable; the assertions expect a bitmap 96 pixels wide from it.
     */
    private static final Uri IMAGE = Uri.fromFile(new File("src/main/res/drawable/email.png").getAbsoluteFile());
    private Activity activity;
    private ShareManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = ShareManager.getInstant(activity);
    }

    /**
     * Builds settings whose only non-default part is the channel list, in the given order; for
     * example, channels(1, 3) gives an email cell, then a facebook cell.
     */
    private static ShareSetting channels(int... types) {
        ShareSetting settings = new ShareSetting();
        for (int type : types) {
            ShareSetting.ChannelItem item = new ShareSetting.ChannelItem();
            item.channelType = type;
            settings.mChannels.add(item);
        }
        return settings;
    }

    /**
     * Converts sp to pixels with the activity's display metrics, because TextView reports
     * getTextSize in pixels.
     */
    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    /** Taps grid cell position and gives the share intent inside the chooser it started, or null. */
    private Intent tap(int position) {
        // Passes a null view and uses the position as the id; the grid's click listener gets the
        // position directly.
        manager.mChannelGridView.performItemClick(null, position, position);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is the chooser, and the share intent sits in its EXTRA_INTENT
        // extra. Null means nothing started, for example when a listener took over.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private int iconOf(int position) {
        ImageView cell = (ImageView) manager.adapter.getView(position, null, manager.mChannelGridView);
        // getCreatedFromResId reports which drawable resource the cell's icon came from.
        return shadowOf(cell.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showAppliesTheSettingsAtTheBottom() {
        ShareSetting settings = channels(1, 3);
        settings.mPrompt.customText = "Tell a friend";
        settings.mPrompt.mOption.color = "#1565C0";
        settings.mPrompt.mOption.size = 22;
        settings.mBackground.color = "#FFF8E1";
        settings.mBackground.opacity = 0.5;
        settings.mExitOption.mButtongOption.mBackground.color = "#C62828";
        settings.mExitOption.mButtongOption.mOption.size = 12;
        settings.mExitOption.mButtongOption.mOption.color = "#FFFFFF";
        settings.subject = "Summer sale";
        manager.show(activity, settings);

        assertTrue(manager.mDialog.isShowing());
        assertEquals(Gravity.BOTTOM, manager.mDialog.getWindow().getAttributes().gravity);
        assertEquals("Tell a friend", manager.mPrompt.getText().toString());
        assertEquals(Color.parseColor("#1565C0"), manager.mPrompt.getCurrentTextColor());
        assertEquals(sp(22), manager.mPrompt.getTextSize(), 0.01);
        ColorDrawable panel = (ColorDrawable) manager.mBackground.getBackground();
        // Only the RGB bits are compared, because the opacity setting changes the alpha.
        assertEquals(Color.parseColor("#FFF8E1") & 0xFFFFFF, panel.getColor() & 0xFFFFFF);
        assertEquals(126, panel.getAlpha()); // ColorDrawable scales alpha 127 to 126
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) manager.mCancel.getBackground()).getColor());
        assertEquals(sp(12), manager.mCancel.getTextSize(), 0.01);
        assertEquals(Color.WHITE, manager.mCancel.getCurrentTextColor());
        assertEquals("Summer sale", manager.mMessageViewText.getText().toString());
        // Neither an image URI nor a preview URL is set, so the thumbnail stays hidden.
        assertEquals(View.GONE, manager.mMessageViewthumbnail.getVisibility());
        assertEquals(2, manager.mChannelGridView.getAdapter().getCount());
        // Channel type 1 maps to the email icon and 3 to the facebook icon, following the
        // ChannelItem numbering.
        assertEquals(R.drawable.email, iconOf(0));
        assertEquals(R.drawable.facebook, iconOf(1));
    }

    @Test
    public void nullSettingsKeepTheLayoutAndASecondShowIsIgnored() {
        // Null settings leave the layout's own texts in place. The second show arrives while the
        // dialog is still up and changes nothing, so the prompt and the empty grid are those of
        // the first call.
        manager.show(activity, null);
        ShareSetting settings = channels(2);
        settings.mPrompt.customText = "ignored";
        manager.show(activity, settings);

        assertTrue(manager.mDialog.isShowing());
        assertEquals(activity.getString(R.string.share_prompt), manager.mPrompt.getText().toString());
        assertEquals(View.VISIBLE, manager.mMessageViewText.getVisibility());
        assertEquals(0, manager.mChannelGridView.getAdapter().getCount());
    }

    @Test
    public void closeAndCancelDismissAndTheNextShowBuildsANewDialog() {
        manager.show(activity, null);
        android.app.Dialog first = manager.mDialog;
        manager.mClose.performClick();
        // Dismissal is checked only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        ShareSetting hidden = channels(1);
        hidden.message.isDisplayMessage = false;
        // A show after closing builds a new Dialog rather than reusing the dismissed one.
        manager.show(activity, hidden);
        assertNotSame(first, manager.mDialog);
        assertTrue(manager.mDialog.isShowing());
        assertEquals(View.GONE, manager.mMessageViewText.getVisibility());
        android.app.Dialog second = manager.mDialog;
        manager.mCancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        // Cancelling also clears mDialog, which is what lets the next show start afresh.
        assertNull(manager.mDialog);
    }

    @Test
    public void eachChannelSharesItsTextSubjectAndImage() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Only the twitter app is installed, so the twitter intent gets a package and the facebook
        // one does not.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        ShareSetting settings = channels(1, 2, 3, 4);
        settings.subject = "Summer sale";
        settings.sendContent = "Half price";
        settings.sendContentEmail = "Half price, by mail";
        settings.mImageUri = IMAGE;
        manager.show(activity, settings);
        assertEquals(View.VISIBLE, manager.mMessageViewthumbnail.getVisibility());
        assertEquals(96, ((BitmapDrawable) manager.mMessageViewthumbnail.getDrawable()).getBitmap().getWidth());

        Intent mail = tap(0);
        assertEquals("message/rfc822", mail.getType());
        // The email channel uses sendContentEmail, while twitter and facebook fall back to
        // sendContent because their own texts are unset.
        assertEquals("Half price, by mail", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Summer sale", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(IMAGE, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent tweet = tap(1);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("image/*", tweet.getType());
        assertEquals("Half price", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // Settings are read at tap time: clearing the image here makes the facebook intent
        // text/plain.
        settings.mImageUri = null;
        Intent post = tap(2);
        assertNull(post.getPackage());
        assertEquals("text/plain", post.getType());
        assertEquals("Half price", post.getStringExtra(Intent.EXTRA_TEXT));

        // With sendContent and sendContentSms both null, the SMS body falls back to the
        // simpleMessage string resource, and with no image it carries no stream.
        settings.sendContent = null;
        Intent sms = tap(3);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals(activity.getString(R.string.simpleMessage), sms.getStringExtra("sms_body"));
        assertFalse(sms.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aListenerThatReturnsTrueTakesOverTheChannel() {
        final ShareSetting settings = channels(4);
        final int[] got = {0};
        final boolean[] takeOver = {true};
        // The listener receives the channel type and the very same settings object; returning true
        // stops the built-in share, so no chooser starts.
        manager.setOnShareClickListener((type, shared) -> {
            assertSame(settings, shared);
            got[0] = type;
            return takeOver[0];
        });
        manager.show(activity, settings);
        assertNull(tap(0));
        assertEquals(4, got[0]);

        takeOver[0] = false;
        // Returning false lets the default SMS share run.
        assertEquals(Intent.ACTION_SENDTO, tap(0).getAction());
    }

    @Test
    public void contentUriImagesGoIntoImageViewsAndBackgrounds() {
        ImageView image = new ImageView(activity);
        View other = new View(activity);
        // getDrawableFromUri returns null and applies the decoded bitmap itself: as the image of
        // an ImageView, or as the background of any other view.
        assertNull(manager.getDrawableFromUri(IMAGE, image));
        manager.getDrawableFromUri(IMAGE, other);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(96, ((BitmapDrawable) other.getBackground()).getBitmap().getWidth());

        ShareSetting settings = new ShareSetting();
        settings.mExitOption.mButtongOption.mBackground.color = "#C62828";
        settings.mExitOption.mButtongOption.mBackground.imageUri = IMAGE;
        settings.mExitOption.mButtongOption.mBackground.opacity = 0.5;
        manager.show(activity, settings);
        // With a button image URI the background is a BitmapDrawable, and the 0.5 opacity still
        // arrives as alpha 127.
        assertEquals(127, ((BitmapDrawable) manager.mCancel.getBackground()).getAlpha());
    }

    @Test
    public void backgroundTargetReplacesTheBackgroundOnlyWithADrawable() {
        View view = new View(activity);
        BackgroundTarget target = new BackgroundTarget(view);
        // The constructor installs the target itself as the view's placeholder background.
        assertSame(target, view.getBackground());
        target.onPrepareLoad(null);
        target.onBitmapFailed(null);
        // A null placeholder or error drawable leaves the target in place; only a real drawable
        // replaces it.
        assertSame(target, view.getBackground());
        Drawable error = new ColorDrawable(Color.RED);
        target.onBitmapFailed(error);
        assertSame(error, view.getBackground());
    }
}
