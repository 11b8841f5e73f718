/*
 * Deletes a downloaded magazine's files on a background thread, then stops the loading animation.
 * params[0] must be the path String of a folder, which is deleted recursively; params[1] must be a
 * File, which is passed to Paths.deleteFilesAndFolders.
 */
package com.zenratra.keosklib.magazine.download;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;

public class UnloadDownloadedMagazine extends AsyncTaskThreadPool<Object, Void, Void> {

    /**
     * Deletes children first because File.delete does not remove a non-empty directory. The
     * directory itself is deleted last.
     */
    private void unloadMagazine(File file){
        if (file.isDirectory()){
            //there are more than one item in this folder, we need to recursivly delete all files before.
            File[] files =  file.listFiles();
            for (File f : files ){
                unloadMagazine(f);
            }
        }
        file.delete();
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Parameters are cast without checks, so a wrong type throws ClassCastException.
        unloadMagazine(new File((String)params[0]));
        Paths.deleteFilesAndFolders((File)params[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Util.stopLoadingAnimation();
        super.onPostExecute(aVoid);
    }
}
