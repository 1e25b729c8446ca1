/*
 * Carries a fragment class name and its arguments from a module's delegate to App.showFragment,
 * which instantiates that class by name with these arguments.
 */
package com.branelor;

import android.os.Bundle;

/**
 * The fragment class and arguments of one page, as a module's delegate names them.
 */
public class FragmentInfo {

    private final String fragmentClassName;
    private final Bundle args;

    public FragmentInfo(String fragmentClassName, Bundle args) {
        this.fragmentClassName = fragmentClassName;
        this.args = args;
    }

    public String getFragmentClassName() {
        return fragmentClassName;
    }

    public Bundle getArgs() {
        return args;
    }
}
