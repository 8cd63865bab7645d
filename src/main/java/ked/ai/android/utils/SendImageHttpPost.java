/*
 * sendPost does no I/O on the caller's thread. It wraps the path in a File and runs post in an
 * AsyncTask, and the result is handled in onPostExecute on the main thread. post writes each text
 * field through writeField, copies the file in 8 KB blocks between boundary lines, closes the
 * body, and reads the status code. A failure shows a toast, while a success calls a static method
 * on the fragment that flag names.
 */
package ked.ai.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ked.ai.android.fragment.drawer.UploadFragment;
import ked.ai.android.fragment.manageitem.AddPhotoFragment;

/**
 * Uploads an image file as multipart/form-data (fields "user_id", "item_id" when given, and the
 * file as "image") in the background, then tells the screen named by the flag.
 */
public class SendImageHttpPost {
    private static final String TAG = SendImageHttpPost.class.getSimpleName();
    private static final String BOUNDARY = "----MarketplaceImageBoundary";

    /**
     * This is the same upload without an item_id, so only user_id and the image are sent.
     */
    public void sendPost(Context context, String path, String euid, String flag, String url)
            throws IOException {
        sendPost(context, path, euid, flag, url, null);
    }

    public void sendPost(final Context context, String path, final String euid, final String flag,
                         final String url, final String item_id) throws IOException {
        final File file = new File(path);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return post(url, file, euid, item_id);
                } catch (IOException e) {
                    Log.d(TAG, "Upload failed: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // ok is false both after an IOException and for a non-2xx status. After a success,
                // a flag other than the two below gets no callback.
                if (!ok) {
                    Toast.makeText(context, "Upload failed", Toast.LENGTH_SHORT).show();
                } else if ("upload_f".equals(flag)) {
                    UploadFragment.uploaded();
                } else if ("addphoto_f".equals(flag)) {
                    AddPhotoFragment.added();
                }
            }
        }.execute();
    }

    private boolean post(String url, File file, String euid, String item_id) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        OutputStream out = conn.getOutputStream();
        writeField(out, "user_id", euid);
        if (item_id != null) {
            writeField(out, "item_id", item_id);
        }
        // The image part declares image/jpeg whatever the file actually holds, and the file's own
        // name goes between the quotes.
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The boundary followed by two dashes ends the multipart body. Without it, the server
        // cannot tell that the image part has finished.
        write(out, "\r\n--" + BOUNDARY + "--\r\n");
        out.close();

        int code = conn.getResponseCode();
        Log.d(TAG, "Upload answered " + code);
        conn.disconnect();
        // Integer division keeps the hundreds digit: 200 or 201 gives 2 and counts as success,
        // while 302 gives 3 and 404 gives 4, and both count as failure.
        return code / 100 == 2;
    }

    /**
     * Each field is its own part: a delimiter line, a Content-Disposition header, a blank line,
     * then the value and CRLF. A null value is written as the text "null".
     */
    private void writeField(OutputStream out, String name, String value) throws IOException {
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
                + "\"\r\n\r\n" + value + "\r\n");
    }

    private void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
