/*
 * Drives the app to a deficiency photo under Robolectric and checks its texts, the full-screen
 * toggle on touch, and the email share. Every test starts from openMagnesiumPhoto, which walks
 * from the crop to the Magnesium tile to the detail image, so the photo screen is on top. The
 * email tests first set up the host side (a mail app that takes plain-text sends, or the storage
 * permission). They then read the intents the activity started from its Robolectric shadow.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zensalor.checkit.screens.ScreenManager.ScreenId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Opens crop 2's Wheat, taps the Magnesium tile and then the detail image. The assert makes
     * every test fail here, before its own checks, if the photo screen is not on top.
     */
    private static MainActivity openMagnesiumPhoto() throws Exception {
        MainActivity activity = AppDriver.openCrop(2, "Wheat");
        AppDriver.touch(AppDriver.tile(AppDriver.view(activity, R.id.deficiencies_listView), "Magnesium"));
        AppDriver.touch(AppDriver.view(activity, R.id.deficiencyDetail_image));
        assertEquals(ScreenId.DEFICIENCY_IMAGE, AppDriver.top(activity));
        return activity;
    }

    @Test
    public void photoShowsItsCreditsAndATouchTogglesFullScreen() throws Exception {
        MainActivity activity = openMagnesiumPhoto();
        // The list is compared whole, so the order matters: the name appears twice, the email
        // label sits between, and the two credit lines come last.
        assertEquals(Arrays.asList("Magnesium", "Email this photo", "Magnesium", "Photo: Anna Field",
                "Copyright: Demonstration Field Trials"),
                AppDriver.texts(AppDriver.view(activity, R.id.photoViewing_screen)));
        // Alpha is compared with a zero delta, so the toggle must leave exactly 1 or 0 and never a
        // value part-way through a fade.
        assertEquals(1f, AppDriver.view(activity, R.id.photoViewing_detailView).getAlpha(), 0f);

        // The first touch hides both the detail panel and the email button; the second touch
        // brings the panel back to full alpha.
        AppDriver.touch(AppDriver.view(activity, R.id.photoViewing_mainPhoto));
        assertEquals(0f, AppDriver.view(activity, R.id.photoViewing_detailView).getAlpha(), 0f);
        assertEquals(0f, AppDriver.view(activity, R.id.photoViewing_emailButton).getAlpha(), 0f);

        AppDriver.touch(AppDriver.view(activity, R.id.photoViewing_mainPhoto));
        assertEquals(1f, AppDriver.view(activity, R.id.photoViewing_detailView).getAlpha(), 0f);
    }

    @Test
    public void emailAsksForStorageThenSharesAContentUriThroughAChooser() throws Exception {
        MainActivity activity = openMagnesiumPhoto();
        // Registers an app that answers ACTION_SEND with type text/plain. Without it the tap ends
        // in the no-email modal of the last test instead of a chooser.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        Shadows.shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        // Without the permission, the tap only requests WRITE_EXTERNAL_STORAGE, and the requested
        // list must hold exactly that one entry.
        AppDriver.tap(AppDriver.view(activity, R.id.photoViewing_emailButton));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Pops whatever was started before the grant, so the next read returns only the intent
        // sent after it.
        shadow.getNextStartedActivity();

        // Grants the permission in the shadow application and then replays the system's answer
        // with the request's own code. The share is expected to go on from that callback.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The share is wrapped in a chooser. Its inner ACTION_SEND has the subject deficiency
        // name, "on", crop name, here "Magnesium on Wheat".
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Magnesium on Wheat", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The photo goes out as a content URI under the app's package authority. Reading one byte
        // through the content resolver proves the provider returns data for it.
        Uri photo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        assertEquals("com.zensalor.checkit", photo.getAuthority());
        assertTrue(activity.getContentResolver().openInputStream(photo).read() >= 0);
    }

    @Test
    public void emailWithNoMailAppShowsTheNoEmailModal() throws Exception {
        MainActivity activity = openMagnesiumPhoto();
        // The permission is granted up front but no mail app is registered, so the tap goes
        // straight to the modal and no activity is started.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppDriver.tap(AppDriver.view(activity, R.id.photoViewing_emailButton));

        assertEquals(ScreenId.MODAL, AppDriver.top(activity));
        assertEquals(Arrays.asList("Cannot send email", "There is no email app on this device.", "Continue"),
                AppDriver.texts(AppDriver.view(activity, R.id.modal_screen)));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
