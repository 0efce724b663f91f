package com.avos.avoscloud;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Stand-in for the LeanCloud SDK file: saving copies the bytes into the app's files dir and records
 * a "_File" row in the in-process {@link Store}; the URL is a file:// URL of the copy.
 */
public class AVFile {
    String name;
    String url;
    private String objectId;
    private File source;

    public AVFile() {
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        AVFile f = new AVFile();
        f.name = name;
        f.source = file;
        return f;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUrl() {
        return url;
    }

    public void save() throws AVException {
        if (objectId != null) {
            return;
        }
        Context c = Store.context();
        if (source == null || c == null) {
            throw new AVException(0, "No file data.");
        }
        synchronized (Store.class) {
            Map<String, Object> rec = Store.create("_File", null);
            File dir = new File(c.getFilesDir(), "avfiles");
            File dest = new File(dir, rec.get("objectId") + "_" + name);
            try (InputStream in = new FileInputStream(source)) {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                Store.table("_File").remove(rec.get("objectId"));
                throw new AVException(0, e.toString());
            }
            url = Uri.fromFile(dest).toString();
            objectId = (String) rec.get("objectId");
            rec.put("name", name);
            rec.put("url", url);
        }
    }

    public void saveInBackground() {
        saveInBackground(null, null);
    }

    public void saveInBackground(SaveCallback callback) {
        saveInBackground(callback, null);
    }

    public void saveInBackground(final SaveCallback callback, final ProgressCallback progress) {
        AVObject.inBackground(true, () -> {
            save();
            return null;
        }, (r, e) -> {
            if (progress != null && e == null) {
                // Progress arrives only once, as 100, and only after a successful save; the SDK
                // reports upload progress as the bytes go up.
                progress.done(100);
            }
            if (callback != null) {
                callback.done(e);
            }
        });
    }

    public static void withObjectIdInBackground(final String objectId, final GetFileCallback<AVFile> callback) {
        // The row is looked up at once on the caller's thread, and only the answer is posted; the
        // SDK fetches the file's metadata from the server in the background.
        Map<String, Object> rec = Store.record("_File", objectId);
        final AVFile f = rec == null ? null : new AVFile();
        if (f != null) {
            f.objectId = objectId;
            f.name = (String) rec.get("name");
            f.url = (String) rec.get("url");
        }
        if (callback != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(f, f == null ? new AVException(AVException.OBJECT_NOT_FOUND,
                            "Could not find file " + objectId) : null);
                }
            });
        }
    }
}
