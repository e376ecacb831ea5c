// Stand-in for the device's media provider (MediaStore, authority "media"), which is the host's
// part: it indexes the files under the emulated external storage into one SQLite table and answers
// queries on it for real (projection, selection, arguments and sort order applied).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Insert, update and delete ignore the uri and act on one table, whereas the platform provider
 * scopes each call to its uri's collection.
 */
public class MediaProvider extends ContentProvider {
	static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "wbmp");
	static final List<String> AUDIO = Arrays.asList("mp3", "wma", "ogg", "wav", "flac", "aac", "m4a", "amr");
	static final List<String> VIDEO = Arrays.asList("mp4", "wmv", "mpeg", "m4v", "3gp", "3gpp", "asf", "mkv");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
				+ " title TEXT, mime_type TEXT, date_modified INTEGER, media_type INTEGER)");
		return true;
	}

	private void scan(File dir) {
		File[] fs = dir.listFiles();
		if (fs == null)
			return;
		for (File f : fs) {
			if (f.isDirectory()) {
				scan(f);
				continue;
			}
			String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			int type = IMAGE.contains(ext) ? 1 : AUDIO.contains(ext) ? 2 : VIDEO.contains(ext) ? 3 : 0;
			ContentValues v = new ContentValues();
			v.put("_data", f.getAbsolutePath());
			v.put("_display_name", name);
			v.put("title", name);
			v.put("mime_type", (type == 1 ? "image/" : type == 2 ? "audio/" : type == 3 ? "video/" : "application/") + ext);
			v.put("date_modified", f.lastModified() / 1000);
			v.put("media_type", type);
			db.insertWithOnConflict("files", null, v, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Rescans all external storage on every query, which the platform provider does not do.
		scan(Environment.getExternalStorageDirectory());
		String table = uri.getPathSegments().get(1);
		int type = table.equals("images") ? 1 : table.equals("audio") ? 2 : table.equals("video") ? 3 : -1;
		String where = selection == null ? null : "(" + selection + ")";
		if (type > 0)
			where = "media_type=" + type + (where == null ? "" : " AND " + where);
		return db.query("files", projection, where, args, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("files", selection, args);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("files", values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the platform provider returns MIME types.
		return null;
	}
}
