/*
 * Gives every test a fresh AppRun before it starts and closes that run's activities after it ends.
 */
package com.mivedor.uticket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app tests: each test starts with a fresh app run (and stand-in) and closes it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Replaced before each test, so no state carries over from earlier tests.
	 */
	AppRun run;

	@Before
	public void startApp() throws Exception {
		run = new AppRun();
	}

	@After
	public void closeApp() {
		run.close();
	}
}
