/*
 * Checks ShareSetting.getShareSettings against three kinds of input: the full document in
 * stubs/settings/demo-token.json, a sparse document with one field, and data that is missing, not
 * JSON, or holds a wrongly typed channel. The sparse case pins the defaults that mean "leave as
 * is".
 */
package com.prirorio.share;

import static org.junit.Assert.*;

import com.prirorio.share.data.ShareSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric supplies a working Android org.json implementation for the parser to call on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingTest {

    @Test
    public void parsesEveryFieldOfTheServiceDocument() throws Exception {
        ShareSetting s = ShareSetting.getShareSettings(new String(
                Files.readAllBytes(Paths.get("stubs/settings/demo-token.json")), StandardCharsets.UTF_8));
        assertEquals("Summer sale", s.subject);
        assertEquals("Everything half price this week", s.sendContent);
        assertEquals("Everything in the shop is half price this week.", s.sendContentEmail);
        assertEquals("Half price this week #sale", s.sendContentTwitter);
        assertEquals("Half price, this week only", s.sendContentFacebook);
        assertEquals("Half price this week!", s.sendContentSms);
        assertEquals("Tell your friends", s.mPrompt.customText);
        assertEquals("#1565C0", s.mPrompt.mOption.color);
        assertEquals(20f, s.mPrompt.mOption.size, 0);
        assertEquals("#FFF8E1", s.mBackground.color);
        assertEquals(0.9, s.mBackground.opacity, 0);
        assertEquals("#C62828", s.mExitOption.mButtongOption.mBackground.color);
        assertEquals(0.8, s.mExitOption.mButtongOption.mBackground.opacity, 0);
        assertEquals(16f, s.mExitOption.mButtongOption.mOption.size, 0);
        assertFalse(s.message.isDisplayMessage);
        assertEquals(14f, s.message.mOption.size, 0);
        assertEquals(4, s.mChannels.size());
        assertEquals(3, s.mChannels.get(2).channelType);
    }

    @Test
    public void sparseDocumentKeepsTheLeaveAsIsDefaults() {
        // Only background.imageUrl is given, so every other field keeps its constructor default.
        ShareSetting s = ShareSetting.getShareSettings("{\"background\": {\"imageUrl\": \"http://img/bg.png\"}}");
        assertEquals("http://img/bg.png", s.mBackground.imageUrl);
        assertNull(s.mBackground.color);
        assertEquals(-1, s.mBackground.opacity, 0);
        assertEquals(-1, s.mBackground.imageId);
        assertNull(s.subject);
        assertEquals(-1, s.mPrompt.mOption.size, 0);
        assertTrue(s.message.isDisplayMessage);
        assertTrue(s.mChannels.isEmpty());
    }

    @Test
    public void missingOrMalformedDataGivesNoSettings() {
        assertNull(ShareSetting.getShareSettings(null));
        // The HTML fails in the JSONObject constructor and the string channelType fails in getInt,
        // so both give null rather than partly filled settings.
        assertNull(ShareSetting.getShareSettings("<html>502 Bad Gateway</html>"));
        assertNull(ShareSetting.getShareSettings("{\"channels\": [{\"channelType\": \"email\"}]}"));
    }
}
