/*
 * Loads a drawable once per url and shares it with every caller. fetchImage returns a cached
 * drawable at once. Otherwise, when a listener is given, it queues that listener under the url and
 * starts one background thread for the url. The thread reads a local cache file or the network,
 * stores the result in cacheMap and posts the url through a Handler. The Handler's callback passes
 * the drawable to every listener queued for that url and then clears the queue. cacheMap and
 * pendingListeners are each guarded by their own lock.
 */
package com.sydarix.appitise.utils.img;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydarix.appitise.models.AppManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImgCache 
{
	/**
	 * Pairs a drawable with its url and owner; only drawable is read in this class.
	 */
	class Holder
	{
		protected Drawable drawable;
		
		private ImgCache owner;
		private String url;
		
		public Holder(ImgCache owner, Drawable drawable, String url)
		{
			this.owner=owner;
			this.drawable=drawable;
			this.url=url;
		}
		
	}
	
	private Map cacheMap = new HashMap();
	
	private static ImgCache instance=new ImgCache();
	public static ImgCache getInstance() 
	{
		return instance;
	}
	
	
	/**
	 * Runs on the loader thread and stores the drawable even when it is null. The message is
	 * posted afterwards, so listeners are called on the Handler's thread and only once the cache
	 * entry exists.
	 */
	private void cacheDrawable(String url, Drawable d)
	{
		synchronized(cacheMap)
		{
			cacheMap.put(url, new Holder(this, d, url));
		}
		

		Message msg = handler.obtainMessage();
		msg.getData().putString("url", url);
		handler.sendMessage(msg);
		
	}

	/**
	 * Returns null both when the url is absent and when a null drawable was stored for it.
	 */
	private Drawable getCachedDrawable(String url)
	{
		synchronized(cacheMap)
		{
			Drawable r=null;
			if (cacheMap.containsKey(url))
			{
				r= ((Holder)cacheMap.get(url)).drawable;
			}
			return r;
		}
	}
	

	
	public static interface Listener
	{
		public void onDrawableLoaded(Drawable cd);
	}
	
	private Map pendingListeners=new HashMap();
	
	public final Drawable fetchImage(final String url, Listener cl)
	{
		// With a null listener, only the cache is checked and no load is started.
		Drawable r= getCachedDrawable(url);
		if ((r==null)&&(cl!=null))
		{
			synchronized (pendingListeners)
			{
				synchronized(pendingListeners)
				{	// drop this listener from any earlier pending request
					List dl = new ArrayList();
					// Each listener waits on at most one url, so a view that asks for a new url
					// stops receiving the earlier one.
					for (Map.Entry e : (Set<Map.Entry>)pendingListeners.entrySet())
					{
						((List)e.getValue()).remove(cl);
						if (((List)e.getValue()).isEmpty())dl.add(e.getKey());
					}
					for (String s : (List<String>)dl)pendingListeners.remove(s);
				}
				
				// Checked again under the lock because a load may have finished since the first
				// check.
				r= getCachedDrawable(url);
				if (r==null)
				{
					List l = (List)pendingListeners.get(url);
					// Only the first request for a url starts a thread; later requests join its
					// list.
					if (l==null)
					{
						l=new ArrayList();
						pendingListeners.put(url, l);
						
						new Thread()
						{
							@Override
							public void run()
							{
								loadImage(url);
							}
						}
						.start();
					}
					
					l.add(cl);
				}
			}
		}
		
		return r;
	}

	
	/**
	 * Handler(Callback) binds to the Looper of the thread that creates this singleton, so ImgCache
	 * must first be used on a Looper thread, otherwise construction throws.
	 */
	private Handler handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			return onImageLoaded(msg);
		}
	});

	protected final void loadImage(String url)
	{
		Drawable ret=null; 
		
		// The disk copy is looked up by the url's hashCode plus a suffix; this method only reads
		// that file.
		File f=AppManager.getInstance().getCacheFile(url.hashCode()+".cachedImg");
		
		if (f.exists())
		{
			ret= Drawable.createFromPath(f.getAbsolutePath());

			cacheDrawable(url, ret);
		}
		else
			try 
			{
				URL u = new URL(url);
				// On an exception nothing is cached or posted, and the url's pending list is dropped so
				// that the next request loads it again.
				cacheDrawable(url, Drawable.createFromStream(u.openStream(), u.getFile()));
			} 
			catch (MalformedURLException e) 
			{
				Log.w(this.getClass().getCanonicalName(), "error loading img: "+url, e);
				synchronized (pendingListeners) { pendingListeners.remove(url); }
			} 
			catch (IOException e) 
			{
				Log.w(this.getClass().getCanonicalName(), "error loading img: "+url, e);
				synchronized (pendingListeners) { pendingListeners.remove(url); }
			}
	}
	
	/**
	 * Runs on the Handler's thread for each url posted by cacheDrawable.
	 */
	protected final boolean onImageLoaded(Message msg)
	{
		String s=msg.getData().getString("url");
		Drawable cd = getCachedDrawable(s);
		
		if (cd==null)
		{
			// nothing usable was cached for this url: its waiting listeners are dropped, so that
			// the next request loads it again
			fetchImage(s, null);
			synchronized (pendingListeners) { pendingListeners.remove(s); }
		}
		else
		{
			synchronized (pendingListeners)
			{
				List l = (List)pendingListeners.get(s);
				if (l!=null)
				{
					for (Listener cl : (List<Listener>)l)
					{
						// Listeners are called while the pendingListeners lock is held.
						cl.onDrawableLoaded(cd);
					}
				}
				pendingListeners.remove(s);
			}
		}
		
		return true;
	}
	
	
	/**
	 * Only the in-memory map is emptied; loads already running still cache their results.
	 */
	public final void clearCache()
	{
		synchronized(cacheMap)
		{
			cacheMap.clear();
		}
	}
}
