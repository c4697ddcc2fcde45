package com.landario.recoverbin;

/**
 * Robolectric's application for the tests (it takes "Test" + the app's class name): each test is a
 * new process, so the last test's service stops and the app's statics start as a new process has
 * them before App runs.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        AppDriver.reset();
        super.onCreate();
    }
}
