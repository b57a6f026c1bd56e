/*
 * Checks that an update download which loses its server ends in the 下载失败！ toast. The local
 * ZjjkServer offers version 2, and VersionCheck.check queries the version URL and raises the
 * update dialog. Only then is the server stopped, so the query succeeds but the download started
 * by the positive button has nothing to reach.
 */
package com.garlerel.zjjk.util;

import static com.garlerel.zjjk.ScreenTests.waitUntil;

import android.app.Activity;
import android.content.DialogInterface;

import com.garlerel.stubs.server.ZjjkServer;
import com.garlerel.zjjk.network.RequestHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void aDownloadCutOffByTheNetworkSaysItFailed() {
        ZjjkServer.start();
        ZjjkServer.reset();
        ZjjkServer.setVersion(2, "2.0", false);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionCheck().check(screen, RequestHttp.getVersionCheckUrl(), true);
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The order matters: stopping before the dialog appears would break the version query
        // instead of the download.
        ZjjkServer.stop();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the failure toast", () -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarting in finally leaves the server up for later tests even when the click or
            // the wait throws.
            ZjjkServer.start();
        }
    }
}
