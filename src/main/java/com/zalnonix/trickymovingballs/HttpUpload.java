/*
 * Sends a file from app storage to a server script as a multipart form-data POST on a background
 * thread. The package-level Upload picks the script by index and starts a thread running the
 * private Upload. That method writes the request body by hand and then either drains or logs the
 * server reply.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * This class uploads a local file to the server.
 *
 */
class HttpUpload {

  private final Context context;

  private final String serverUrl;

  /**
   * Indexed by the type argument of Upload: 0 for the settings script, 1 for the games script.
   */
  private final String[] types = {"upload_settings.php", "upload_games.php"};

  HttpUpload(Context mainContext, String url) {
    context = mainContext;
    serverUrl = url;
  }

  void Upload(String fileName, String saveName, int type) {
    // serverUrl is joined directly to the script name, so it must end with a separator. A type
    // outside 0..1 throws here on the caller's thread, before any thread starts.
    String remoteUrl = serverUrl + types[type];
    new Thread(() -> Upload(fileName, saveName, remoteUrl)).start();
  }

  private void Upload(String localFileName, String remoteFileName, String remoteUrl) {
    HttpURLConnection connection;
    DataOutputStream outputStream = null;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";
    // The remote name becomes the filename the server sees; the local name only selects which file
    // to read.
    String contentDisposition = "Content-Disposition: form-data; name=\"file\"; filename="+"\""+remoteFileName+"\"";
    int bufferSize;
    byte[] buffer;
    int bytesRead;
    FileInputStream fileInputStream = null;
    BufferedReader reader = null;
    File file;

    try {
      file = new File(context.getApplicationContext().getFileStreamPath(""), localFileName);

      // A missing local file ends the upload quietly, without opening a connection.
      if (!file.exists()) {
        return;
      }

      URL url = new URL(remoteUrl);

      // Open a HTTP connection to the URL
      connection = (HttpURLConnection) url.openConnection();

      // Allow Inputs & Outputs
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);

      // The boundary set here must match the delimiter lines written into the body below.
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

      outputStream = new DataOutputStream(connection.getOutputStream());

      fileInputStream = new FileInputStream(file);

      // Body layout: --boundary, part headers, a blank line, the raw file bytes, CRLF, then
      // --boundary-- to close the form.
      outputStream.writeBytes(twoHyphens + boundary + lineEnd);
      outputStream.writeBytes(contentDisposition + lineEnd);
      outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
      outputStream.writeBytes(lineEnd);

      // Create a buffer of maximum size.
      bufferSize = 1048576;
      // The file is copied in chunks of up to 1 MiB until read returns -1.
      buffer = new byte[bufferSize];

      // Read file
      bytesRead = fileInputStream.read(buffer);
      while (bytesRead != -1)
      {
        outputStream.write(buffer, 0, bytesRead);
        bytesRead = fileInputStream.read(buffer);
      }
      outputStream.writeBytes(lineEnd);
      outputStream.writeBytes(twoHyphens + boundary + twoHyphens);
      outputStream.flush();

      // Reading the response code finishes the request and waits for the reply.
      int serverResponseCode = connection.getResponseCode();

      // On 200 the body is read to the end and discarded; any other code is logged with its
      // message.
      if (serverResponseCode == 200) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        while ((reader.readLine()) != null) {
          // Drain the response.
        }
      }
      else {
        Log.w("HTTP UPLOAD", serverResponseCode + " Error: " + connection.getResponseMessage());
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      try {
        // close the streams
        if (fileInputStream != null) {
          fileInputStream.close();
        }
        if (reader != null) {
          reader.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
