/*
 * Pairs a File array with an int index; both are set once in the constructor and returned as
 * stored, without copying.
 */
package app.filecache;

import java.io.File;

public class FileGroup {
    private File[] files;
    private int index;

    public FileGroup(File[] files, int index) {
        this.files = files;
        this.index = index;
    }

    public File[] getFiles() {
        return files;
    }

    public int getIndex() {
        return index;
    }

}
