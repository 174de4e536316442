/*
 * Prints to standard out every visible, non-empty text in the main window after
 * AppStartTest.launch, for a person to read. It asserts nothing beyond what launch itself waits
 * for.
 */
package com.brilazo.daguzhe;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the API server stand-in up, the app
 * launched from its launcher activity under Robolectric, the splash run into MainActivity, and
 * what the screen then shows printed.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity main = AppStartTest.launch();
        System.out.println("== " + main.getClass().getName() + " shows:");
        for (String text : shownTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
