package com.drarivik.kbackup.account;

import com.drarivik.kbackup.AppRun;

import org.junit.Rule;

/** An account job's test: the app run from the start against the stand-in, with its one account. */
abstract class AccountJobTest {

    @Rule
    public final AppRun run = new AppRun();
}
