/*
 * Declares an Application subclass that adds no behaviour of its own.
 */
package com.gallerel.ui;

import android.app.Application;

public class GalleRelBaseAppliction extends Application {
}
