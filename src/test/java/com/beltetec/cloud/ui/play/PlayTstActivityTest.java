/*
 * Drives the streaming activity through Robolectric against a local HTTP server. Each test opens
 * the screen with or without an instance extra, lets the join request be answered, and then checks
 * the streaming client that the render view holds. Camera and audio are granted before any test
 * that expects a join, because a denied permission stops the screen before it asks the server. The
 * steps run in a fixed order: set up the answer, open the screen, read back the join request, and
 * settle pending work before inspecting the client.
 */
package com.beltetec.cloud.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;


import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.data.model.Instants;
import com.cheersu.cstreamingsdk.api.CStreamingClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The streaming screen as the home list opens it, with the instance in the "instant" extra.
 */
public class PlayTstActivityTest extends ServerTest {
    /**
     * Builds the activity and runs it up to resumed. The extra is a parsed instance with id 7 and
     * instance code ab-7, which later appears in the join request; leaving it out lets a test
     * check how the screen handles a missing instance.
     */
    private ActivityController<PlayTstActivity> open(boolean withInstant) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayTstActivity.class);
        if (withInstant) {
            intent.putExtra("instant", new Gson().fromJson("{\"id\":7,\"instanceCode\":\"ab-7\"}", Instants.Instant.class));
        }
        return Robolectric.buildActivity(PlayTstActivity.class, intent).setup();
    }

    /**
     * Returns the streaming client after a successful join. The room token answer is set up first.
     * With a null argument the screen is opened here; otherwise the caller's already opened screen
     * is used.
     */
    private CStreamingClient joined(ActivityController<PlayTstActivity> controller) throws Exception {
        answer(0, "", "{\"base64Str\":\"room-token\"}");
        controller = controller == null ? open(true) : controller;
        // The join request carries the instance code taken from the extra and ispType 4.
        assertEquals("POST /caCloud/joinRoom instanceCode=ab-7&ispType=4", sent());
        // Settling lets the answer be handled so the render view gets a client; before a join it
        // holds none, as the denied-permission test shows.
        settle();
        return controller.get().binding.csRender.getClient();
    }

    /**
     * Grants both runtime permissions the screen asks for, so it goes on to send the join request.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void joinsTheRoomAndStreamsWithItsToken() throws Exception {
        grant();
        CStreamingClient client = joined(null);
        // The client is joined with the token the server returned in base64Str.
        assertTrue(client.isJoined());
        assertEquals("room-token", client.getParameters().getToken());
    }

    @Test
    public void aJoinErrorClosesTheLoadingAndIsShown() throws Exception {
        grant();
        // An empty token makes the join fail after the request has been answered.
        answer(0, "", "{\"base64Str\":\"\"}");
        open(true);
        // The join request is read off the server without being checked, so only the failure
        // handling is under test.
        sent();
        settle();
        // The loading dialog opened for the join must be dismissed on failure, and the toast
        // reports the join failure with code 1 and its reason.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接云手机失败 1 join needs a room token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnInstanceItFinishes() {
        // Without the instance extra the screen finishes during setup and never contacts the
        // server.
        assertTrue(open(false).get().isFinishing());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aDeniedPermissionJoinsNothing() throws Exception {
        PlayTstActivity activity = open(true).get();
        // Request code 1001 with audio granted and camera denied: one denied permission is enough
        // to skip the join, so no request is sent and the render view never gets a client.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(0, server.getRequestCount());
        assertNull(activity.binding.csRender.getClient());
    }

    @Test
    public void volumeKeysReachTheClientAndPauseStopsTheMedia() throws Exception {
        grant();
        ActivityController<PlayTstActivity> controller = open(true);
        CStreamingClient client = joined(controller);
        // A volume-up press on the activity reaches the client as its first injected key.
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_VOLUME_UP), client.getInjectedKeys().get(0));

        // Pausing the activity stops the client's media and resuming starts it again, so the
        // stream follows the screen's lifecycle.
        controller.pause();
        assertFalse(client.isMediaStarted());
        controller.resume();
        assertTrue(client.isMediaStarted());
    }
}
