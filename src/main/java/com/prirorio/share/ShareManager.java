/*
 * Shows a share dialog anchored to the bottom of the screen, styled from a ShareSetting, and turns
 * a tapped channel into a share intent. initKey stores the token and starts an asynchronous fetch
 * of the settings text into a static field, which getShareSetting later parses. show builds the
 * dialog views in createDialog and then styles them in setShareSettings. A tapped grid item goes
 * first to an optional OnShareClickListener, then to the email, Twitter, Facebook or SMS sender.
 * Dismissing the dialog clears the dialog and activity so that show can build them again.
 */
package com.prirorio.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirorio.share.data.ShareSetting;
import com.prirorio.share.net.HttpHelper;
import com.prirorio.share.net.HttpTask;
import com.prirorio.share.utils.Constants;
import com.prirorio.share.utils.IntentUtil;
import com.prirorio.share.utils.RequestBuilder;
import com.prirorio.share.utils.Util;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    /**
     * Replaced by every getInstant call, so it holds only the most recent instance.
     */
    public static ShareManager mShareManager;
    public Dialog mDialog;
    public ImageButton mClose;
    public LinearLayout mDoneLayout;
    public Button mCancel;
    public GridView mChannelGridView;
    public TextView mPrompt, mMessageViewText;
    public LinearLayout mBackground;
    public Context mContext;
    public ImageView mMessageViewthumbnail;

    /**
     * initKey always sets this to the same fixed value, which is sent with the settings request.
     */
    public static String sessionKey;
    public static String apiToken;
    private View view;
    public ShareSetting mShareSettings;
    private Activity mActivity;
    public ChannelAdapter adapter;
    /**
     * Raw settings response text. The asynchronous callback in getSettingData writes it and
     * getShareSetting reads it, and it stays unset until that request completes.
     */
    private static String mShareData;
    public OnShareClickListener mSharedClickListener;
    public TextView mCloseTxt;

    public void setOnShareClickListener(OnShareClickListener listener) {
        mSharedClickListener = listener;
    }

    /**
     * Starts the settings request but does not wait for it. A getShareSetting call made right
     * after may still find no response text.
     */
    public static void initKey(String apitoken) {
        sessionKey = "111";
        apiToken = apitoken;

        getSettingData();
    }

    /**
     * Builds a fresh manager on every call and does not reuse the static one.
     */
    public static ShareManager getInstant(Context context) {
        mShareManager = new ShareManager(context);
        return mShareManager;
    }

    public ShareManager(Context context) {
        mContext = context;
    }

    /**
     * Inflates the layout, looks up each view and wires the listeners. setShareSettings reads
     * these view fields, so it must run after this. The translucent theme with bottom gravity
     * places the content at the bottom edge of the screen.
     */
    protected void createDialog(Activity context) {
        mActivity = context;
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.share_layout, null);
        mClose = (ImageButton) view.findViewById(R.id.share_close);
        mCloseTxt = (TextView) view.findViewById(R.id.share_close_text);
        mDoneLayout = (LinearLayout) view.findViewById(R.id.share_cancel_layout);
        mCancel = (Button) view.findViewById(R.id.share_cancel);
        mBackground = (LinearLayout) view.findViewById(R.id.share_bg);
        mMessageViewthumbnail = (ImageView) view.findViewById(R.id.message_view_thumbnail);
        mMessageViewText = (TextView) view.findViewById(R.id.message_view_text);
        mPrompt = (TextView) view.findViewById(R.id.prompt_view_text);
        mChannelGridView = (GridView) view.findViewById(R.id.share_channel);
        adapter = new ChannelAdapter(mActivity);
        mChannelGridView.setAdapter(adapter);
        mChannelGridView.setOnItemClickListener(new MyItemClickListener());
        MyOnClickListener onClick = new MyOnClickListener();
        mClose.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
        mDialog.setContentView(view);
        // Clearing both fields lets show build a new dialog next time and releases the activity
        // reference.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                mActivity = null;
            }
        });
        final Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

    }

    /**
     * Builds the GET URL with the session key and token as parameters. The response body is
     * decoded as UTF-8 and stored. A failure is only printed, and the previously stored text stays
     * in place.
     */
    private static void getSettingData() {
        RequestBuilder buf = new RequestBuilder();
        buf.appendPath("https://api.dev.share-service.example/api/share/sharesetting/get");
        buf.appendParam("sessionKey", sessionKey);
        buf.appendParam("APITOKEN", apiToken);
        HttpHelper.getUrlDataAsyncFull("GET", buf.toString(), new HttpTask() {

            @Override
            public void run() {
                try {
                    mShareData = new String(getData(), "UTF-8");
                    Log.v("Shared_Settings", "" + mShareData);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's list, which setShareSettings may have replaced
            // with the channels from the settings.
            ShareSetting.ChannelItem channel = adapter.mList.get(position);
            if (mSharedClickListener != null) {
                // If the listener returns true it has handled the share itself, so the built-in
                // senders are skipped.
                if (mSharedClickListener.onShareClick(channel.channelType, mShareSettings)) {
                    return;
                }
            }
            // Channel types: 1 = email, 2 = twitter, 3 = facebook, 4 = SMS
            if (channel.channelType == 1) {
                sendMail();
            } else if (channel.channelType == 3) {
                sendFacebook();
            } else if (channel.channelType == 4) {
                sendSMS();
            } else if (channel.channelType == 2) {
                sendTwitter();
            }
        }
    }

    private void sendFacebook() {
        Intent bundle = new Intent();
        bundle.putExtra(Intent.EXTRA_SUBJECT, mShareSettings.subject);
        String content = mShareSettings.sendContentFacebook;
        if (content == null) {
            content = mShareSettings.sendContent;
        }
        if (content == null) {
            content = mContext.getResources().getString(R.string.simpleMessage);
        }
        bundle.putExtra(Intent.EXTRA_TEXT, content);
        String mime = "text/plain";
        if (mShareSettings.mImageUri != null) {
            bundle.putExtra(Intent.EXTRA_STREAM, mShareSettings.mImageUri);
            mime = "image/*";
        }

        String title = mContext.getResources().getString(R.string.sendFaceBookTitle);
        IntentUtil.shareViaFaceBook(mActivity, title, bundle, mime);

    }

    /**
     * Uses the same fallback chain, starting from the Twitter-specific text. An image, if set, is
     * attached as a stream, and no MIME type is passed from here.
     */
    private void sendTwitter() {
        Intent bundle = new Intent();
        bundle.putExtra(Intent.EXTRA_SUBJECT, mShareSettings.subject);
        String content = mShareSettings.sendContentTwitter;
        if (content == null) {
            content = mShareSettings.sendContent;
        }
        if (content == null) {
            content = mContext.getResources().getString(R.string.simpleMessage);
        }
        bundle.putExtra(Intent.EXTRA_TEXT, content);
        if (mShareSettings.mImageUri != null)
            bundle.putExtra(Intent.EXTRA_STREAM, mShareSettings.mImageUri);

        String title = mContext.getResources().getString(R.string.sendTwitterTitle);

        IntentUtil.shareViaTwitter(mActivity, title, bundle);
    }

    /**
     * Starts the fallback chain from the email-specific text. The settings subject becomes the
     * mail subject extra.
     */
    private void sendMail() {
        Intent bundle = new Intent();
        bundle.putExtra(Intent.EXTRA_SUBJECT, mShareSettings.subject);
        String content = mShareSettings.sendContentEmail;
        if (content == null) {
            content = mShareSettings.sendContent;
        }
        if (content == null) {
            content = mContext.getResources().getString(R.string.simpleMessage);
        }
        bundle.putExtra(Intent.EXTRA_TEXT, content);
        if (mShareSettings.mImageUri != null)
            bundle.putExtra(Intent.EXTRA_STREAM, mShareSettings.mImageUri);

        String title = mContext.getResources().getString(R.string.sendMailTitle);

        IntentUtil.shareViaEmail(mActivity, title, bundle);

    }

    /**
     * The text goes under both the standard text extra and the sms_body key. An empty subject
     * extra is added alongside the settings subject, and the chooser title is a fixed literal, not
     * a resource.
     */
    private void sendSMS() {
        Intent bundle = new Intent();
        bundle.putExtra(Intent.EXTRA_SUBJECT, mShareSettings.subject);
        if (mShareSettings.mImageUri != null) {
            bundle.putExtra(Intent.EXTRA_STREAM, mShareSettings.mImageUri);
        }
        String content = mShareSettings.sendContentSms;
        if (content == null) {
            content = mShareSettings.sendContent;
        }
        if (content == null) {
            content = mContext.getResources().getString(R.string.simpleMessage);
        }
        bundle.putExtra(Intent.EXTRA_TEXT, content);
        bundle.putExtra("sms_body", content);
        bundle.putExtra("subject", "");
        IntentUtil.shareViaSms(mActivity, "Share on SMS", bundle);

    }

    /**
     * Does nothing while a dialog exists. mDialog returns to null only when the dismiss listener
     * runs, so the views must be built before the settings are applied.
     */
    public void show(Activity activity, ShareSetting setting) {
        if (mDialog == null) {
            createDialog(activity);
            setShareSettings(setting);
            mDialog.show();
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both the close icon and the cancel button only dismiss the dialog, and the dismiss
            // listener then does the cleanup.
            if (v == mClose||v==mCancel) {
                mDialog.dismiss();
            }
        }

    }

    /**
     * Re-parses the stored response text on each call and keeps the result as the current
     * settings.
     */
    public ShareSetting getShareSetting() {
        mShareSettings = ShareSetting.getShareSettings(mShareData);
        return mShareSettings;
    }

    /**
     * A null settings object leaves every view with its layout defaults. In this method, -1 marks
     * an unset size, image id or opacity, and an empty string marks an unset color.
     * Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
     */
    private void setShareSettings(ShareSetting settings) {
        mShareSettings = settings;
        if (settings != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            ShareSetting.Prompt prompt = settings.mPrompt;
            if (prompt.customText != null) {
                mPrompt.setText(prompt.customText);
            }
            if (!TextUtils.isEmpty(prompt.mOption.color)) {
                mPrompt.setTextColor(Color.parseColor(prompt.mOption.color));
            }
            if (prompt.mOption.size != -1) {
                mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, prompt.mOption.size);
            }
            ShareSetting.Background backGround = settings.mBackground;
            // Color, resource image and URL image are applied in that order, so a later one
            // replaces the earlier background.
            if (!TextUtils.isEmpty(backGround.color)) {
                mBackground.setBackgroundColor(Color.parseColor(backGround.color));
            }
            if (backGround.imageId != -1) {
                mBackground.setBackgroundResource(backGround.imageId);
            }
            if (!TextUtils.isEmpty(backGround.imageUrl)) {
                // Resizes the image to the full screen size. The BackgroundTarget becomes the
                // background right away, so the opacity step below reaches it before the bitmap
                // arrives and carries over to the loaded image.
                Picasso.with(mContext).load(backGround.imageUrl).resize(dm.widthPixels, dm.heightPixels)
                        .into(new BackgroundTarget(mBackground));
            }
            
            Log.d("========backGround.opacity======",""+backGround.opacity);
            // Opacity is a fraction. For example, 0.5 gives 255 × 0.5 = 127.5, which the int cast
            // truncates to 127.
            if (backGround.opacity != -1&&mBackground.getBackground()!=null) {
                mBackground.getBackground().setAlpha((int) (255.0 * backGround.opacity));
            }

            ShareSetting.Background cancelBackground =
                    settings.mExitOption.mButtongOption.mBackground;
            // The cancel button gets the same treatment as the panel: background color, then
            // resource, then URI image, then opacity, then text size and color.
            ShareSetting.Option cancelTextOption = settings.mExitOption.mButtongOption.mOption;
            if (!TextUtils.isEmpty(cancelBackground.color)) {
                mCancel.setBackgroundColor(Color.parseColor(cancelBackground.color));
            }
            if (cancelBackground.imageId != -1) {
                mCancel.setBackgroundResource(cancelBackground.imageId);
            }
            if (cancelBackground.imageUri != null) {
                // Sets the button background itself
                getDrawableFromUri(cancelBackground.imageUri, mCancel);
            }

            // Runs after all the background choices, so it affects whichever drawable ended up
            // set.
            if (cancelBackground.opacity != -1&&mCancel.getBackground()!=null) {
                mCancel.getBackground().setAlpha((int) (255.0 * cancelBackground.opacity));
            }
            if (cancelTextOption.size != -1) {
                mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextOption.size);
            }
            if (!TextUtils.isEmpty(cancelTextOption.color)) {
                mCancel.setTextColor(Color.parseColor(cancelTextOption.color));
            }

            ShareSetting.Message message = settings.message;
            // A preview URL wins over a local image URI. With neither, the thumbnail is hidden.
            if (settings.mPreviewUrl != null) {

                mMessageViewthumbnail.setVisibility(View.VISIBLE);
                getDrawableFromUrl(settings.mPreviewUrl, mMessageViewthumbnail);

            } else if (settings.mImageUri != null) {
                mMessageViewthumbnail.setVisibility(View.VISIBLE);

                try {
                    // If the image cannot be read, the exception is printed and the thumbnail
                    // stays visible with no new image set.
                    mMessageViewthumbnail.setImageBitmap(Util.createImageThumb(settings.mImageUri, mContext));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                mMessageViewthumbnail.setVisibility(View.GONE);
            }

            // The subject is copied in only when it is non-empty, so otherwise the layout's own
            // text remains.
            if (message.isDisplayMessage) {
                if (!TextUtils.isEmpty(settings.subject)) {
                    mMessageViewText.setText(settings.subject);
                }
                if (message.mOption.size != -1) {
                    mMessageViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, message.mOption.size);
                }
                if (!TextUtils.isEmpty(message.mOption.color)) {
                    mMessageViewText.setTextColor(Color.parseColor(message.mOption.color));
                }

            } else {
                mMessageViewText.setVisibility(View.GONE);
            }
            // An empty channel list keeps the adapter's current items. Otherwise the adapter uses
            // the settings' list object directly, so later changes to that list show in the grid
            // after the next notify.
            if (mShareSettings.mChannels.size() > 0) {
                adapter.mList.clear();
                adapter.mList = mShareSettings.mChannels;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Downloads the URL in the background. In the callback, Util scales the bytes to a thumbnail,
     * which becomes the image of an ImageView or the background of any other view. Always returns
     * null, because the result reaches the caller only through the view.
     */
    public Drawable getDrawableFromUrl(String url, final View targetView) {

        RequestBuilder buf = new RequestBuilder();
        buf.appendPath(url);
        HttpHelper.getUrlDataAsyncFull("GET", buf.toString(), new HttpTask() {

            @Override
            public void run() {
                try {

                    byte[] data = getData();
                    Bitmap bitmap = Util.createImageThumb(data);
                    if (targetView instanceof ImageView) {

                        ((ImageView) targetView).setImageBitmap(bitmap);
                    } else {
                        targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        return null;
    }

    /**
     * Reads synchronously through the content resolver: an ImageView gets a full bitmap, and any
     * other view gets a drawable decoded from the stream. If the read fails, the value stays null
     * and null is still set on the view. Always returns null.
     */
    public Drawable getDrawableFromUri(Uri url, View targetView) {

        if (targetView instanceof ImageView) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((ImageView) targetView).setImageBitmap(bitmap);
        } else {
            Drawable d = null;
            try {
                InputStream in = mContext.getContentResolver().openInputStream(url);
                d = Drawable.createFromStream(in, null);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Constants.i("getDrawableFromUri() drawable: " + d);
            targetView.setBackgroundDrawable(d);
        }

        return null;
    }

    /**
     * Backs the channel grid. It starts empty, and setShareSettings replaces its list when the
     * settings supply channels.
     */
    public class ChannelAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        public List<ShareSetting.ChannelItem> mList = new ArrayList<ShareSetting.ChannelItem>();

        public ChannelAdapter(Context context) {
            this.mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its holder in its tag, so inflating and looking up the view
            // happen only for new rows.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.channel_item, null);
                holder.mView = (ImageView) convertView.findViewById(R.id.share_item_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindData(mList.get(position));
            return convertView;
        }
    }

    /**
     * Maps channel types 1 to 4 to their bundled icons, using the same numbering as
     * MyItemClickListener.
     */
    static class ViewHolder {
        ImageView mView;

        public void bindData(ShareSetting.ChannelItem item) {
            if (item.channelType == 1) {
                mView.setImageResource(R.drawable.email);
            } else if (item.channelType == 3) {
                mView.setImageResource(R.drawable.facebook);
            } else if (item.channelType == 2) {
                mView.setImageResource(R.drawable.twitter);
            } else if (item.channelType == 4) {
                mView.setImageResource(R.drawable.message);
            }

        }
    }

    /**
     * Returning true takes over the share for that channel and skips the built-in sender.
     * Returning false lets the built-in sender run after the callback.
     */
    public interface OnShareClickListener {
        public boolean onShareClick(int channelType, ShareSetting settings);
    }
}
