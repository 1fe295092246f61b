package com.drarivik.kbackup.account;

import com.drarivik.kbackup.AppRun;

import org.junit.After;
import org.junit.Before;

/** An account job's test: the app run from the start against the stand-in, with its one account. */
abstract class AccountJobTest {

    AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }
}
