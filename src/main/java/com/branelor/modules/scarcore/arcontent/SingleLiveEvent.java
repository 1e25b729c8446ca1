/*
 * A LiveData that hands each value set through setValue to an observer at most once. setValue
 * raises the pending flag, and the wrapping observer clears it before forwarding the value.
 * Because of this, re-observing does not replay a value that was already consumed.
 */
package com.branelor.modules.scarcore.arcontent;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
	private static final String TAG = "SingleLiveEvent";

	private final AtomicBoolean pending = new AtomicBoolean(false);

	@Override
	public void observe(LifecycleOwner owner, final Observer<T> observer) {
		if (hasActiveObservers())
			Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");

		// Observe the internal MutableLiveData
		super.observe(owner, t -> {
			// The atomic compare-and-set lets only the first wrapper that sees a value consume it.
			// With several observers, the rest get nothing, which is why the warning above is
			// logged.
			if (pending.compareAndSet(true, false))
				observer.onChanged(t);
		});
	}

	@Override
	public void setValue(T t) {
		// Sets the flag before dispatching, so the wrapper that super.setValue triggers sees it as
		// true.
		pending.set(true);
		super.setValue(t);
	}
}
