/*
 * Declares the single lookup that AppContext calls, through reflection, on a module's delegate to
 * turn a page into a fragment.
 */
package com.branelor;

import android.content.Context;

/**
 * Each module names its delegate com.branelor.modules.<module>.ModuleDelegate; the shell asks it for
 * the fragment of a page that the module serves, and gets null for a page it does not serve.
 */
public abstract class BaseModuleDelegate {

    public abstract FragmentInfo getPageFragmentInfo(Context context, PageRequest request);
}
