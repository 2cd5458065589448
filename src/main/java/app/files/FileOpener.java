package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class FileOpener {

    public static FileType detectType(String path) {
        // Lowercasing makes the match case-insensitive, so "Report.PDF" maps to PDF; any other
        // path, including one with no extension, yields NONE.
        path = path.toLowerCase();
        if (path.endsWith(".pdf")) {
            return FileType.PDF;
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            return FileType.DOC;
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            return FileType.XLS;
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            return FileType.PPT;
        } else if (path.endsWith(".txt")) {
            return FileType.TXT;
        } else if (path.endsWith(".zip")) {
            return FileType.ZIP;
        } else if (path.endsWith(".rar")) {
            return FileType.RAR;
        } else if (path.endsWith(".csv")) {
            return FileType.CSV;
        }
        return FileType.NONE;
    }

    public static void openFile(Activity activity, String path) {
        FileType type = detectType(path);
        Intent intent = new Intent();

        try {
            // Each supported type sets the view action and a MIME type on the same file URI; NONE
            // returns without starting anything.
            switch (type) {
                case PDF:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/pdf");
                    break;
                case TXT:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "text/*");
                    break;
                case ZIP:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/zip");
                    break;
                case RAR:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/rar");
                    break;
                case DOC:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/msword");
                    break;
                case XLS:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.ms-excel");
                    break;
                case PPT:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.ms-powerpoint");
                    break;
                case CSV:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "text/comma-separated-values");
                    break;
                default:
                    return;
            }
            // Throws ActivityNotFoundException when no installed app accepts this type, and the
            // catch below turns that into a second attempt.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the generic text type, so a .csv or .doc with no dedicated viewer may
            // still open in a text app; if that also fails, the exception is swallowed and nothing
            // opens.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path), "text/*");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No app opens it as text either.
            }
        }
    }


}
