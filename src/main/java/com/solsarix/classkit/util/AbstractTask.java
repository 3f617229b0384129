/*
 * Base class for keyed AsyncTask work whose listeners are held weakly, so a task does not keep
 * them alive. The constructor records the creator's listener as the first subscriber, and
 * subscribe adds more listeners of the class in mListenerClass. Subclasses reach the listeners
 * through performSubscribers, which applies an action to each live one, or through popListener,
 * which takes them from the front. Each of these methods, and the constructor and unsubscribe,
 * work on the subscriber list only while holding its lock.
 */
package com.solsarix.classkit.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public abstract class AbstractTask<T extends AbstractTask.TaskListener> extends AsyncTask<Void, Object, Integer> {
	public interface TaskListener {
	}
	
	protected String mKey;
	
	protected Context mAppCtx;
	protected WeakReference<T> mListener = null;
	/**
	 * Class that subscribe, performSubscribers and popListener check listeners against; the
	 * constructor's own listener is added without this check.
	 */
	protected final Class mListenerClass;
	/**
	 * Entries whose listener has been collected stay in the list until popListener discards them;
	 * performSubscribers only skips them.
	 */
	private LinkedList<WeakReference<? extends TaskListener>> mSubscribers
		= new LinkedList<WeakReference<? extends TaskListener>>();
	
	public AbstractTask(Context ctx, String key, T listener) {
		mListenerClass = ReflectionUtils.getGenericParameterClass(getClass(), AbstractTask.class, 0);
		mAppCtx = ctx;
		mKey = key;
		mListener = new WeakReference<T>(listener);
		synchronized(mSubscribers) {
			mSubscribers.add(mListener);
		}
	}

	public String getKey() {
		return mKey;
	}
	
	public boolean isLockingTask() {
		return false;
	}
	
	public T getListener() {
		return mListener.get();
	}
	
	public <TL extends TaskListener> void subscribe(TL listener) {
		if(listener != null && mListenerClass.isInstance(listener)) {
			synchronized(mSubscribers) {
				mSubscribers.add(new WeakReference<T>((T)listener));
			}
		}
	}
	
	/**
	 * Removes only the first reference whose listener equals the argument, so a listener
	 * subscribed twice stays subscribed once; a null listener returns false.
	 */
	public <TL extends TaskListener> boolean unsubscribe(TL listener) {
		boolean result = false;
		WeakReference<? extends TaskListener> refToRemove = null;
		if(listener != null) {
			synchronized(mSubscribers) {
				for(WeakReference<? extends TaskListener> ref : mSubscribers) {
					TaskListener subscriber = ref.get();
					if(listener.equals(subscriber)) {
						refToRemove = ref;
						break;
					}
				}
				if(refToRemove != null) {
					mSubscribers.remove(refToRemove);
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * A true result from onCancelRequested counts as handled, so AsyncTask.cancel is skipped and
	 * true is returned.
	 */
	public final boolean tryCancel(boolean mayInterruptIfRunning) {
		if(!onCancelRequested()) {
			return cancel(mayInterruptIfRunning);
		}
		return true;
	}
	
	protected boolean onCancelRequested() {
		return false;
	}
	
	public abstract class SubscriberPerformance {
		protected abstract void perform(T listener);
	}
	
	/**
	 * Runs the action on the calling thread while holding the list lock, in subscription order.
	 */
	protected void performSubscribers(SubscriberPerformance performance) {
		TaskListener listener = null;
		synchronized(mSubscribers) {
			for(WeakReference<? extends TaskListener> ref : mSubscribers) {
				listener = ref.get();
				if(listener != null) {
					if(mListenerClass.isInstance(listener)) {
						performance.perform((T)listener);
					}
				}
			}
		}
	}
	
	/**
	 * Removes entries from the front until one holds a live listener of mListenerClass, dropping
	 * null and cleared entries on the way; a list that is empty at the call yields null.
	 */
	protected T popListener() {
		WeakReference<? extends TaskListener> ref = null;
		TaskListener result = null;
		synchronized(mSubscribers) {
			while(mSubscribers.size() > 0) {
				try {
					ref = mSubscribers.removeFirst();
					if(ref == null) {
						continue;
					}
					result = ref.get();
					if(result != null) {
						if(mListenerClass.isInstance(result)) {
							break;
						}
					}
				}
				catch(NoSuchElementException e) {
					// must never happen
					continue;
				}
			}
		}
		return (T)result;
	}
}
