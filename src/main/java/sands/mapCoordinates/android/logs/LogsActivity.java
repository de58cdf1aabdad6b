/*
 * Shows the device log dump in a text view and can mail it as an attachment. onResume reruns
 * logcat each time the screen comes back, so the text stays current. The send button reruns
 * logcat, writes the text to a file in the app's external files folder, exposes that file through
 * a FileProvider content URI and opens a mail chooser. The static helpers run shell commands
 * without waiting for them or checking their result, and only print IOExceptions.
 */
package sands.mapCoordinates.android.logs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import sands.mapCoordinates.res.R;

public class LogsActivity extends Activity {
  public static void setLogFilePermissions(File file, boolean allowReadWriteForOthers) {
    // The flag only picks one of two chmod mode strings; whether the command succeeded is never
    // checked.
    String access = allowReadWriteForOthers ? "771" : "664";
    runShellCommand("chmod " + access + " " + file.getAbsolutePath());
  }

  public static void runShellCommand(String command) {
    Runtime runtime = Runtime.getRuntime();
    try {
      // exec starts the process and returns without waiting, so the command may still be running
      // when the caller goes on; a failure to start is only printed.
      runtime.exec(command);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_logs);
  }

  @Override
  protected void onResume() {
    super.onResume();
    String logs = readLogcat();
    TextView view = (TextView) findViewById(R.id.logsTextView);
    view.setText(logs);
  }

  private String readLogcat() {
    // The -d option makes logcat dump the current buffer and exit, so the read loop below ends at
    // end of stream instead of blocking.
    String[] command = new String[]{"logcat", "-d"};
    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder log = new StringBuilder();
      String line;
      // readLine strips line endings, so a newline is appended back after each line.
      while ((line = bufferedReader.readLine()) != null) {
        log.append(line);
        log.append("\n");
      }
      process.destroy();
      return log.toString();
    } catch (IOException e) {
      e.printStackTrace();
      // This text is shown or sent in place of the log when logcat cannot be started.
      return "No logs available.";
    }
  }

  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.send_logs_button) {
      sendLogs();
    } else if (id == R.id.start_app_button) {
      onStartAppClicked();
    }
  }

  private void sendLogs() {
    String logs = readLogcat();
    File logFile = new File(getExternalFilesDir(null) + "/MapCoordinatesLog.txt");
    setLogFilePermissions(logFile, false);
    try (FileOutputStream out = new FileOutputStream(logFile)) {
      out.write(logs.getBytes());
      out.flush();
    } catch (Exception e) {
      // A write failure is only printed, and no mail goes out with a missing or stale file.
      e.printStackTrace();
      return;
    }
    // Send mail.
    Uri uri = FileProvider.getUriForFile(LogsActivity.this, getApplicationContext()
        .getPackageName() + ".logs.provider", logFile);
    String[] TO = new String[]{"support@logs.example"};
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // Lets the chosen mail app read the attachment's content URI.
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    emailIntent.setType("plain/text");

    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
    // Stays empty if the package lookup fails, which gives a subject with a bare v.
    String version = "";
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      version = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Map Coordinates v%s Test Logs", version));
    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
    startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 0);
  }

  /**
   * Does nothing here; because it is protected, subclasses can override it to react to the start
   * button.
   */
  protected void onStartAppClicked() {
  }
}
