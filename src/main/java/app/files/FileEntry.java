/*
 * Holds one document file's name, path, type, size, date and title as a serializable value whose
 * equality and hash depend on the name alone.
 */
package app.files;

import java.io.Serializable;

public class FileEntry implements Serializable {
    private String name;
    private String path;
    private FileType type;
    private long size;
    private long date;
    private String title;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public FileType getType() {
        return type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares names only, so files with the same name in different folders count as
        // equal.
        FileEntry e= (FileEntry) o;
        return getName().equals(e.getName());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the name, matching equals; a null name gives 17 * 7 + 0 = 119.
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return name;
    }
}
