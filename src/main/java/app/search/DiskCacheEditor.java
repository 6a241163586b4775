/*
 * Holds three untyped fields that each of the four constructors fills with different objects, so
 * which methods work depends on which constructor built the instance. Built from a DiskCache and
 * CacheEntry, it acts as an edit handle: getFile marks the first value as written and returns its
 * file, and commit ends the edit through DiskCache.finishEdit. Built from a Glide context, list
 * and d_2, get runs g.f under a reentrancy guard. Built from the activity, onStart and onFinish
 * rebuild the toolbar menu with history actions. The hasEntries field serves as the guard for get
 * and as the history flag for onStart and onFinish.
 */
package app.search;

import app.query.StateListener;

import android.os.Trace;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.manager.m_2;
import com.bumptech.glide.manager.o_2;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import diskcache.CacheEntry;
import diskcache.DiskCache;

import events.EventSource;

import supply.ValueSupplier;

import tracing.TraceSection;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class DiskCacheEditor implements StateListener, ValueSupplier {

    public final Object cache;
    public final Object entry;
    public final Object written;
    public boolean hasEntries;

    public DiskCacheEditor(EventSource cache, m_2 lifecycleListener) {
        this.cache = new o_2(this);
        this.written = cache;
        entry = lifecycleListener;
    }

    public DiskCacheEditor(com.bumptech.glide.c_2 context, List entry, com.bumptech.glide.d_2 cache) {
        this.entry = context;
        written = entry;
        this.cache = cache;
    }

    public DiskCacheEditor(WolframAlphaActivity activity, MenuInflater menuInflater, Menu menu) {
        cache = activity;
        entry = menuInflater;
        written = menu;
    }

    public DiskCacheEditor(DiskCache cache, CacheEntry entry) {
        this.cache = cache;
        this.entry = entry;
        // A published entry gets no written array. An unpublished one gets one flag per value,
        // sized from the cache's valueCount, and getFile sets those flags.
        if (entry.published) {
            written = null;
        } else {
            written = new boolean[cache.valueCount];
        }
    }

    public void commit() throws IOException {
        // Hands this editor to DiskCache.finishEdit with false as its flag. What the flag selects
        // is decided inside finishEdit.
        DiskCache.finishEdit((DiskCache) this.cache, this, false);
    }

    public File getFile() {
        DiskCache diskCache = (DiskCache) this.cache;
        // Locks the whole cache, so the editor check and the flag update happen together for any
        // code that synchronizes on the same cache.
        synchronized (diskCache) {
            CacheEntry entry = (CacheEntry) this.entry;
            // Only the editor currently registered on the entry may get its file. A replaced
            // editor gets IllegalStateException.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            // The written array exists only for unpublished entries, so the flag is set only in
            // that case. Index 0 pairs with files[0].
            if (!entry.published) {
                ((boolean[]) this.written)[0] = true;
            }
            File file = entry.files[0];
            ((DiskCache) this.cache).directory.mkdirs();
            return file;
        }
    }

    @Override
    public Object get() {
        // A nested call to get while the first call is still running throws here instead of
        // recursing.
        if (hasEntries)
            throw new IllegalStateException(
                "Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather " +
                "calling glide.getRegistry()!");
        TraceSection.begin("Glide registry");
        hasEntries = true;
        try {
            return com.bumptech.glide.g.f((com.bumptech.glide.c_2) entry, (List) written, (com.bumptech.glide.d_2) cache);
        } finally {
            // This is reset in finally, so an exception from g.f does not leave the guard set and
            // make every later call throw. The trace section is closed on the same path.
            hasEntries = false;
            Trace.endSection();
        }
    }

    @Override
    public void onStart() {
        // Records whether history had any entries at start. onFinish uses this to decide whether
        // to redo the menu.
        hasEntries = ((WolframAlphaActivity) cache).historyFragment.historyStore.getEntries(false).size() != 0;
    }

    @Override
    public void onFinish() {
        WolframAlphaActivity activity = (WolframAlphaActivity) cache;
        if (hasEntries) {
            Toolbar toolbar = activity.toolbar;
            // Clears the current menu before inflating, so the history actions are not appended to
            // old items. This step is skipped when the toolbar or its menu is null.
            if (toolbar != null && toolbar.getMenu() != null) {
                activity.toolbar.getMenu().clear();
            }
            ((MenuInflater) entry).inflate(R.menu.history_fragment_actions, (Menu) written);
            activity.updateToolbar(false);
        }
    }
}
