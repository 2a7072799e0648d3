/*
 * Lends files kept in a "statements" folder under the app's cache to other apps by content URI,
 * read-only and always typed as PDF. fileOf and uriOf build the file and the address from the same
 * name, so a file written through fileOf is reached by the URI that uriOf gives for that name.
 * openFile turns a URI back into that file. Query, insert, delete and update change nothing.
 */
package hk.com.lanberel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends the saved daily statements to the PDF viewer, which cannot read the app's files itself.
 */
public final class StatementProvider extends ContentProvider {

    /**
     * The folder may not exist yet; openDailyStatement creates it before writing.
     */
    static File fileOf(Context context, String name) {
        return new File(new File(context.getCacheDir(), "statements"), name);
    }

    static Uri uriOf(Context context, String name) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".statements").appendPath(name).build();
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; it keeps no state to set up.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last name in the URI's path is kept, so the URI from uriOf for "x.pdf" opens
        // statements/x.pdf. The requested mode is ignored and the file always opens read-only; a
        // missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(fileOf(getContext(), new File(uri.getPath()).getName()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/pdf";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
