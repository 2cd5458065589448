/*
 * Groups FileEntry objects under a named folder with a FileType; it is serializable and prints as
 * its name.
 */
package app.files;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderItem implements Serializable {
    private String name;
    private FileType type;
    /**
     * Starts as an empty list; setFiles replaces the reference and getFiles returns it directly,
     * so callers edit the folder's own list.
     */
    private ArrayList<FileEntry> files = new ArrayList<>();

    public FolderItem() {
    }

    public FolderItem(String name, FileType type) {
        this.name = name;
        this.type = type;
    }

    public ArrayList<FileEntry> getFiles() {
        return files;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFiles(ArrayList<FileEntry> files) {
        this.files = files;
    }

    public FileType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
