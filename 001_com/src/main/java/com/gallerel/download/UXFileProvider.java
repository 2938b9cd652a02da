/*
 * Empty FileProvider subclass; all behavior comes from the androidx FileProvider.
 */
package com.gallerel.download;

import androidx.core.content.FileProvider;

public class UXFileProvider extends FileProvider {

}
