/*
 * Writes a minimal APK zip whose archive comment holds a package_id and a campaign_id, points the
 * application's sourceDir at it, and checks after init that both WyGame id getters return the
 * campaign id.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;

import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ChannelInfo reads once per process, at the first init: a channel string in the APK's zip comment wins. */
public class ChannelCommentTest extends SdkTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void campaignIdComesFromApkComment() throws Exception {
        File apk = folder.newFile("game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // One empty entry gives the archive content. The comment set afterwards is written
            // when the stream closes at the end of the try block.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.setComment("package_id=3003,campaign_id=2002");
        }
        // This must be set before startAndInit, because init is where the APK is read.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        startAndInit();
        assertEquals("2002", WyGame.getWyCampaignId());
        // The package getter also returns 2002, the campaign_id, not the 3003 written as
        // package_id.
        assertEquals("2002", WyGame.getWyPackageId());
    }
}
