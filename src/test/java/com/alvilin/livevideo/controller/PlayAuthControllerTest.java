package com.alvilin.livevideo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.LiveVideoState;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAuthControllerTest {

    private static Video program(int payStatus, Integer... vipFlags) {
        Video video = new Video();
        video.payStatus = payStatus;
        video.vipTypes = new ArrayList<>(Arrays.asList(vipFlags));
        video.episodes = new ArrayList<>();
        return video;
    }

    @Test
    public void trialProgramsNeedPaymentUntilThePurchaseIsActive() {
        PlayAuthController auth = new PlayAuthController();
        final boolean[] notified = new boolean[1];
        auth.setPlayableListener(isPlayable -> notified[0] = true);
        auth.setMainProgram(program(4));
        assertTrue(auth.isTrial(1));
        assertEquals(2, auth.getPlayTypeByCount());
        assertTrue(auth.isPlayable(1));

        LiveVideoState paid = new LiveVideoState();
        paid.state = 1;
        auth.setPlayable(paid, 1);
        assertTrue(notified[0]);
        assertFalse(auth.isPlayable(1));
        // a reset forgets the purchase, so the program asks for payment again
        auth.resetPlayableState();
        assertTrue(auth.isPlayable(1));

        // one trial play while payment is needed, then none until the count is reset
        assertEquals(2, auth.consumeTryPlay(1));
        assertEquals(0, auth.consumeTryPlay(1));
        auth.resetTryPlayCount();
        assertEquals(2, auth.consumeTryPlay(1));
    }

    @Test
    public void vipProgramsStayLockedForAccountsWithoutVip() {
        PlayAuthController auth = new PlayAuthController();
        Video vip = program(6, 1);
        auth.setMainProgram(vip);
        assertTrue(auth.isAccountLimited(1));
        assertTrue(auth.isPlayable(1));
        // it may still be tried, unless it is a program with a trial time
        assertTrue(auth.canTryPlay(1));
        vip.tryTime = 1;
        assertFalse(auth.canTryPlay(1));

        // without a VIP flag the program is open
        auth.setMainProgram(program(10));
        assertFalse(auth.isPlayable(1));
        // the trailer (source 3) is judged on its own program
        auth.setSubProgram(program(4));
        assertTrue(auth.isTrial(3));
        assertFalse(auth.isTrial(1));
    }
}
