package com.sydarix.appitise.models.course.scorecard;

import android.util.Log;

import com.sydarix.appitise.models.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * Title: GolferManager
 * </p>
 * <p/>
 * Description: Java bean to store, manage and save Golfers.
 */
public class GolferManager {

    /**
     * Created lazily by the first getInstance call, which also loads the cache file.
     */
    private static GolferManager instance;

    private List golfers;
    private List cachedGolfers;

    private Golfer selectedGolfer;

    /**
     * singleton based on this class. matches up with cache file and get list of
     * golfers and cached golfers.
     *
     * @return singleton instance of <code>GolferManager</code>.
     */
    public static GolferManager getInstance() {
        if (instance == null) {
            instance = new GolferManager();
            File cacheFile = instance.getCacheFile();
            // Reads golfers first and cachedGolfers second, the same order save writes them. If
            // either read fails, the failure is only logged and that list stays null. If only the
            // second read fails, the loaded golfers are kept.
            if (cacheFile.exists()) {
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(
                            new FileInputStream(cacheFile));
                    instance.golfers = (List) objectInputStream.readObject();
                    instance.cachedGolfers = (List) objectInputStream
                            .readObject();
                    objectInputStream.close();
                } catch (StreamCorruptedException e) {
                    // ignore for now
                    Log.e("golfer manager", "failed reading cache", e);
                } catch (FileNotFoundException e) {
                    // ignore for now
                    Log.e("golfer manager", "failed reading cache", e);
                } catch (IOException e) {
                    // ignore for now
                    Log.e("golfer manager", "failed reading cache", e);
                } catch (ClassNotFoundException e) {
                    // ignore for now
                    Log.e("golfer manager", "failed reading cache", e);
                }
            }

            // These fallbacks guarantee both lists are non-null after getInstance, whether the
            // cache was missing, unreadable or from an incompatible class version.
            if (instance.golfers == null) {
                instance.golfers = new ArrayList();
            }

            if (instance.cachedGolfers == null) {
                instance.cachedGolfers = new ArrayList();
            }
        }
        return instance;
    }

    /**
     * remove any blank golfers.
     *
     * @param golfers list to filter.
     */
    private static void removeBlankGolfers(List golfers) {
        // Iterates over a copy so that removing from the original list does not break the
        // iteration. remove(Object) matches by name through Golfer.equals.
        for (Golfer g : new ArrayList<Golfer>(golfers))
            if (g.isBlank())
                golfers.remove(g);
    }

    /**
     * cache path based on the classname of this object including packages.
     *
     * @return file object of the cache.
     */
    private File getCacheFile() {
        String cacheFileName = this.getClass().getCanonicalName();
        // The file name comes from the hash of the class's canonical name. Renaming or moving this
        // class therefore changes the file name, and the earlier cache is no longer found.
        cacheFileName = cacheFileName.hashCode() + ".golfers";
        return AppManager.getInstance().getCacheFile(cacheFileName);
    }

    /**
     * sends golfer to requested index.
     *
     * @param from int index of origin.
     * @param to   int index of destination.
     */
    public final void moveGolfer(int from, int to) {
        if (to != from) {
            // The golfer is removed first, so "to" counts positions in the shortened list; a "to"
            // at or past its end appends. For example, [A,B,C] moved 0 to 2 gives [B,C,A], and
            // moved 2 to 0 gives [C,A,B].
            Golfer g = (Golfer) golfers.remove(from);
            if (to >= golfers.size())
                golfers.add(g);
            else
                golfers.add(to, g);

            // A misplaced golfer is only logged; the list is not restored.
            if (to != golfers.indexOf(g))
                Log.e("golfermanager", "failed to move it right");
        }
    }

    /**
     * remove golfer from list.
     *
     * @param g golfer to remove.
     */
    public final void removeGolfer(Golfer g) {
        // Removes the first golfer whose names match, not necessarily this exact instance.
        golfers.remove(g);
    }

    /**
     * golfers.
     *
     * @return the list of golfers served by this manager.
     */
    public final List getGolfers() {
        return golfers;
    }

    /**
     * setter.
     *
     * @param selected chosen golfer must replace previous instance.
     */
    public final void setSelectedGolfer(Golfer selected) {
        selectedGolfer = selected;
    }

    /**
     * adds a new blank golfer to the list.
     *
     * @return the added golfer.
     */
    public final Golfer addGolfer() {
        Golfer g = new Golfer();
        golfers.add(g);
        return g;
    }

    /**
     * Update golfer.
     *
     * @param golfer the golfer to change.
     */
    public final void updateGolfer(Golfer golfer) {
        // Replaces the golfer with matching names and always moves it to the end. For example,
        // updating B in [A,B,C] gives [A,C,B].
        int idx = golfers.indexOf(golfer);
        if (idx != -1)
            golfers.remove(idx);

        golfers.add(golfer);
    }

    /**
     * save cache to file
     */
    public final void save() {
        // Blank golfers are stripped from both lists before merging, so they are never written to
        // the cache.
        removeBlankGolfers(golfers);
        removeBlankGolfers(cachedGolfers);

        // add or update each golfer to the cache
        for (Iterator g = golfers.iterator(); g.hasNext(); ) {
            Golfer golfer = (Golfer) g.next();
            // cachedGolfers keeps every golfer ever saved. An entry whose names match a current
            // golfer is replaced by that same instance, so both lists then share one object.
            int idx = cachedGolfers.indexOf(golfer);
            if (idx == -1) {
                cachedGolfers.add(golfer);
            } else {
                cachedGolfers.set(idx, golfer);
            }
        }

        File cacheFile = getCacheFile();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(
                    cacheFile));
            // The write order must match the read order in getInstance.
            objectOutputStream.writeObject(golfers);
            objectOutputStream.writeObject(cachedGolfers);
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            // ignore for now
            Log.e("golfer manager", "failed writing cache", e);
        } catch (IOException e) {
            // ignore for now
            Log.e("golfer manager", "failed writing cache", e);
        }
    }

    /**
     * @return recently chosen golfer.
     */
    public final Golfer getSelectedGolfer() {
        return selectedGolfer;
    }

    /**
     * @return list of cached golfer from last interactions if cached file was found
     * on the setup.
     */
    public final List getCachedGolfers() {
        return cachedGolfers;
    }

}
