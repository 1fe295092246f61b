package com.drarivik.kbackup.account;

import static org.junit.Assert.assertTrue;

import com.drarivik.kbackup.AppRun;
import com.drarivik.kbackup.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Job 3: a sign-in whose reply says the account's space changed since the last one shows the
 * space tip before the main page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuotaTipTest extends AccountJobTest {

    @Test
    public void signInAfterSpaceWasAddedShowsTheTip() throws Exception {
        run.account.addQuota(1L << 30);
        run.startUntil(MainActivity.class, AppRun::actAsUser);
        assertTrue(run.opened.toString(), run.opened.contains("UserSpaceTipActivity"));
    }
}
