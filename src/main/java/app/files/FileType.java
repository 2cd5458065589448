/*
 * Document kinds detectType can return, with NONE for any other extension.
 */
package app.files;

public enum FileType {
    PDF, TXT,
    ZIP, RAR,
    DOC, XLS, PPT,
    CSV,
    NONE
}
