/*
 * Downloads a URL into the app's private files directory and passes the file to the owning
 * WebContentView through loadSource. With no active network it falls back to the cached copy if
 * one exists. Otherwise it streams the response into a ".part" file, renames that over the cached
 * name and then loads it.
 */
package app.dataprovider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import config.ConfigHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {

  public final WebContentView owner;
  public final Context context;
  public final String fileName;
  public final String url;

  @Override
  public final void run() {
    FileOutputStream fos = null;
    HttpURLConnection con = null;

    try {
      File file = new File(context.getFilesDir(), fileName);
      ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = conMan.getActiveNetworkInfo();
      // A null NetworkInfo means there is no active network, and a connection still being set up
      // counts as connected.
      boolean connected = (netInfo != null && netInfo.isConnectedOrConnecting());

      // When offline with no cached copy, nothing is loaded and the owner is not called.
      if (!connected) {
        if (file.exists()) {
          owner.loadSource(file);
        } else {
          file.delete();
        }
        return;
      }

      // The download goes to a part file, which replaces the cached copy only once it is complete.
      File part = new File(file.getPath() + ".part");
      fos = new FileOutputStream(part);
      con = (HttpURLConnection) new URL(url).openConnection();
      byte[] buffer = new byte[1024];
      int read;
      BufferedInputStream bis = new BufferedInputStream(con.getInputStream());

      // read returns -1 at end of stream, so the loop stops there.
      while ((read = bis.read(buffer)) > 0) {
        fos.write(buffer, 0, read);
      }
      bis.close();
      fos.close();
      part.renameTo(file);
      // The owner is given the final file name, not the part file, and only after the rename has
      // been attempted.
      owner.loadSource(file);
      con.disconnect();
    } catch (Exception ex) {
      // Any failure ends the task without loading and keeps the cached copy. The finally block
      // closes the stream and the connection on every path.
      ConfigHolder.getInstance();
    } finally {
      if (fos != null) {
        try{
          fos.close();
        } catch (Exception ex) {
          ConfigHolder.getInstance();
        }
      }
      if (con != null) {
        con.disconnect();
      }
    }
  }

  public DownloadTask(WebContentView owner, Context context, String fileName, String url) {
    this.owner = owner;
    this.context = context;
    this.fileName = fileName;
    this.url = url;
  }
}
