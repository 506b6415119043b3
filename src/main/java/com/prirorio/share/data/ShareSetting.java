/*
 * Holds the share dialog's settings and builds them from the service's JSON text in
 * getShareSettings, which starts from a fresh ShareSetting whose nested Prompt, Background,
 * ExitOption and Message objects already exist and then fills only the fields the document names.
 * The read methods accept a null JSONObject and return at once, so a sparse document keeps null
 * strings, -1 sizes and opacities, and isDisplayMessage true. Channels are appended to mChannels,
 * which starts empty, in document order.
 */
package com.prirorio.share.data;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The share dialog's settings as the share-settings service sends them. Nested objects are never
 * null; -1 or a null string means "leave as is". mImageUri, mPreviewUrl, imageId and imageUri are
 * the app's own and are set in code, not read from the service.
 */
public class ShareSetting {
    public String subject;
    public String sendContent;
    public String sendContentEmail;
    public String sendContentTwitter;
    public String sendContentFacebook;
    public String sendContentSms;
    public Uri mImageUri;
    public String mPreviewUrl;
    public Prompt mPrompt = new Prompt();
    public Background mBackground = new Background();
    public ExitOption mExitOption = new ExitOption();
    public Message message = new Message();
    public List<ChannelItem> mChannels = new ArrayList<ChannelItem>();

    public static class Option {
        public String color;
        public float size = -1;

        void read(JSONObject json) {
            if (json == null) {
                return;
            }
            color = json.optString("color", null);
            // optDouble gives -1 when the key is missing or its value is not numeric, the same as
            // the field's default, and the double is then narrowed to float.
            size = (float) json.optDouble("size", -1);
        }
    }

    public static class Prompt {
        public String customText;
        public Option mOption = new Option();
    }

    public static class Background {
        public String color;
        public int imageId = -1;
        public String imageUrl;
        public Uri imageUri;
        /**
         * The tests pair an opacity of 0.5 with an alpha of 127, so the value is read as a
         * fraction of full opacity.
         */
        public double opacity = -1;

        void read(JSONObject json) {
            if (json == null) {
                return;
            }
            color = json.optString("color", null);
            imageUrl = json.optString("imageUrl", null);
            opacity = json.optDouble("opacity", -1);
        }
    }

    public static class ButtonOption {
        public Background mBackground = new Background();
        public Option mOption = new Option();
    }

    public static class ExitOption {
        public ButtonOption mButtongOption = new ButtonOption();
    }

    public static class Message {
        /**
         * Starts true so the message shows unless the document says false; getShareSettings also
         * passes true as the fallback.
         */
        public boolean isDisplayMessage = true;
        public Option mOption = new Option();
    }

    /**
     * channelType: 1 = email, 2 = twitter, 3 = facebook, 4 = SMS.
     */
    public static class ChannelItem {
        public int channelType;
    }

    /**
     * Parses the service's JSON. Null or unparseable data gives null.
     */
    public static ShareSetting getShareSettings(String data) {
        if (data == null) {
            return null;
        }
        try {
            // The constructor throws JSONException on text that is not a JSON object, such as an
            // HTML error page, and the catch below turns that into null.
            JSONObject json = new JSONObject(data);
            ShareSetting settings = new ShareSetting();
            settings.subject = json.optString("subject", null);
            settings.sendContent = json.optString("sendContent", null);
            settings.sendContentEmail = json.optString("sendContentEmail", null);
            settings.sendContentTwitter = json.optString("sendContentTwitter", null);
            settings.sendContentFacebook = json.optString("sendContentFacebook", null);
            settings.sendContentSms = json.optString("sendContentSms", null);
            // Without a prompt object, mPrompt keeps a null customText and a default Option.
            JSONObject prompt = json.optJSONObject("prompt");
            if (prompt != null) {
                settings.mPrompt.customText = prompt.optString("customText", null);
                settings.mPrompt.mOption.read(prompt.optJSONObject("option"));
            }
            settings.mBackground.read(json.optJSONObject("background"));
            JSONObject exit = json.optJSONObject("exitOption");
            // Both levels are optional: if exitOption or its buttonOption is absent, the exit
            // button keeps its defaults.
            JSONObject button = exit == null ? null : exit.optJSONObject("buttonOption");
            if (button != null) {
                settings.mExitOption.mButtongOption.mBackground.read(button.optJSONObject("background"));
                settings.mExitOption.mButtongOption.mOption.read(button.optJSONObject("option"));
            }
            JSONObject message = json.optJSONObject("message");
            if (message != null) {
                settings.message.isDisplayMessage = message.optBoolean("isDisplayMessage", true);
                settings.message.mOption.read(message.optJSONObject("option"));
            }
            JSONArray channels = json.optJSONArray("channels");
            // The null check sits in the loop condition, so a document without channels leaves the
            // list empty. Unlike the opt calls above, getJSONObject and getInt throw when an entry
            // is not an object or channelType is not an integer (for example "email"), so one bad
            // entry makes the whole result null.
            for (int i = 0; channels != null && i < channels.length(); i++) {
                ChannelItem item = new ChannelItem();
                item.channelType = channels.getJSONObject(i).getInt("channelType");
                settings.mChannels.add(item);
            }
            return settings;
        } catch (JSONException e) {
            return null;
        }
    }
}
