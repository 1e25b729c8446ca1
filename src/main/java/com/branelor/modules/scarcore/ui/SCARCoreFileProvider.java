/*
 * FileProvider subclass whose content URIs let other apps open saved media.
 */
package com.branelor.modules.scarcore.ui;

import android.support.v4.content.FileProvider;

public class SCARCoreFileProvider extends FileProvider {
}
