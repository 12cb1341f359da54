/*
 * Implements the game's platform-service interface on Android, bridging libGDX game code to the
 * hosting activity held in a static context. The constructor caches the display size, and
 * initialize loads a table of audio durations from a CSV asset, notifies the launcher and bumps a
 * shared init counter. Work that touches views (spinner, store page, input dialog, redraw) is
 * posted to the UI thread, and typed text returns to the game through
 * GameGDX.instance.onTextInput. Several methods cast the context to AndroidLauncher, so it must be
 * that activity.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {

    /**
     * Set false when showInputDialog opens and true only when its Ok button is pressed, so code
     * that polls can tell that an answer has arrived.
     */
    public boolean inputReceived;
    /**
     * Reset to null by showInputDialog, so it stays null until the user presses Ok.
     */
    public String inputText="";
    public View gameView;
    /**
     * Static and shared by every instance; each construction overwrites it with the newest
     * context.
     */
    public static Context context;
    /**
     * Maps an asset path with forward slashes and no leading or trailing slash to an integer
     * duration read from the CSV; getSoundLength looks keys up in exactly that form.
     */
    public DictionaryKeyValue audioDurations = new DictionaryKeyValue();
    /**
     * Counts requestRedraw calls so that only every second call invalidates the view.
     */
    public int invalidateCounter = 0;

    /**
     * Physical pixel size of the default display, captured once at construction.
     */
    public int screenWidth;
    public int screenHeight;
    public Vector3 tempVector = new Vector3();

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public PlatformUtilitiesAndroid(Context context) {
        PlatformUtilitiesAndroid.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    public void initialize() {
        // The debug check lives inside loadAudioDurations, so in debug mode the table stays empty.
        loadAudioDurations(context);
        ((AndroidLauncher) context).onPlatformInit();
        // Adds one to a static counter in GameGDX on each call.
        com.taltavik.platform.GameGDX.initCount++;
    }

    @Override
    public void openStorePage() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The market: URI targets the store listing for this app's own package name.
                Utility.openUrl("market://details?id=" + context.getApplicationContext().getPackageName());
            }
        });
    }

    @Override
    public float getTotalMemoryInGB() {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes, so 4294967296 bytes gives 4.0.
        return bytesToGigabytes(memInfo.totalMem);
    }

    @Override
    public void hideProgressSpinner() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is both hidden and detached, so the getParent() == null check in
                // showProgressSpinner adds it back on the next show.
                AndroidLauncher.progressSpinner.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) context).rootLayout.removeView(AndroidLauncher.progressSpinner);
            }
        });
    }

    @Override
    public void sendInputToProcess(Object input, String path) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public boolean collectImageFiles(String folder, ArrayList files, boolean removePrefix) {
        // An extracted bundle copy in local storage takes precedence over the packaged internal
        // assets; only one of the two trees is searched.
        if(Gdx.files.local("assets_bundles_extracted/"+folder).exists())
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/"+folder), files);
        else {
            collectPngFiles(Gdx.files.internal(folder), files);
        }
        // Returns false on both paths; the matches reach the caller only through the files list.
        return false;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getAppName() {
        int stringId = context.getApplicationInfo().labelRes;
        // labelRes is a string resource id, and getString resolves it to the localized app label.
        return context.getString(stringId);
    }

    @Override
    public void logException(String message, Throwable e) {
        try {
            // The message is logged before the exception is recorded so that it travels with that
            // report.
            FirebaseCrashlytics.getInstance().log(message);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {

            // Any failure inside Crashlytics is caught and printed, so logging never throws back
            // into the game.
            ex.printStackTrace();
        }
    }

    @Override
    public void sendFeedbackEmail() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
        // Subject is built from the label and version code, e.g. app label plus " v42 Android
        // Feedback".
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName() + " v" + getVersionCode() + " Android Feedback");

        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles ACTION_SEND; nothing is shown to the player in
            // that case.
            e.printStackTrace();
        }
    }

    @Override
    public String getVersionCode() {
        // Stays -1 if the package lookup fails, so the method then returns "-1".
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode + "";
    }

    @Override
    public Object runExternalProcess(String filePathWithArgs) {
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void setView(Object object) {
        // The object must be a View; requestRedraw invalidates whatever was stored here.
        gameView = (View) object;
    }

    @Override
    public Array getLauncherArray() {
        return ((AndroidLauncher) context).getArray();
    }

    @Override
    public void showInputDialog(final int requestId, final String message) {

        // Both flags are cleared before the dialog is posted, so a poller sees no answer until Ok
        // is pressed.
        inputReceived = false;
        inputText = null;

        // runOnUiThread only posts the work, so this method returns before the user has answered.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("");
                    builder.setMessage(message);

                    final EditText text = new EditText(context);
                    // Input is capped at 8 characters.
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                    builder.setView(text);
                    // Not cancelable, so back or an outside tap cannot close it; Ok is the only
                    // way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            inputText = text.getText().toString();
                            inputReceived = true;

                            // Empty or whitespace-only input is reported as null; otherwise the
                            // text is passed untrimmed, e.g. "   " gives null and " ab " gives "
                            // ab ".
                            if (inputText != null && inputText.trim().equals("")) {
                                GameGDX.instance.onTextInput(requestId, null);
                            } else {
                                GameGDX.instance.onTextInput(requestId, inputText);
                            }
                        }
                    });

                    // A dialog shown on a finishing activity's window can throw; when it is
                    // skipped, onTextInput is never called for this requestId.
                    if (!((Activity) context).isFinishing()) {
                        builder.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showDialog(int dialogId, String title, String message, String[] buttons, MessageListener listener) {
        AndroidDialogbox.show(dialogId, title, message, buttons, listener);
    }

    @Override
    public void requestRedraw() {
        // Calls 1, 2, 3, 4 invalidate only after calls 2 and 4, halving the redraw requests.
        invalidateCounter++;
        if (invalidateCounter == 2) {
            invalidateCounter = 0;

            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // gameView is read when the runnable executes, so setView must have run before
                    // the first redraw.
                    getView(PlatformUtilitiesAndroid.this).invalidate();
                }
            });
        }
    }

    public static View getView(PlatformUtilitiesAndroid callingClass) {
        return callingClass.gameView;
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isAvailable() {
        // Availability here means only that the device has an internet connection.
        return Utility.isInternetConnected();
    }

    @Override
    public void showProgressSpinner(final int x, final int y) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An already visible spinner keeps its position; repeated calls do not move it.
                if (!AndroidLauncher.progressSpinner.isShown()) {
                    try {
                        //LayoutParameter
                        ProgressSpiner.layoutParams.leftMargin = (x * Utility.getScreenWidth() / GameManager.screenWidth) - AndroidLauncher.progressSpinner.getWidth() / 2;
                        ProgressSpiner.layoutParams.topMargin = (y * Utility.getScreenHeight() / GameManager.screenHeight) - AndroidLauncher.progressSpinner.getHeight() / 2;

                        AndroidLauncher.progressSpinner.setVisibility(View.VISIBLE);

                        // Adding a view that already has a parent throws IllegalStateException,
                        // which is caught below.
                        if (AndroidLauncher.progressSpinner.getParent() == null) {
                            ((AndroidLauncher) context).rootLayout.addView(AndroidLauncher.progressSpinner, ProgressSpiner.layoutParams);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


    }

    @Override
    public int getSoundLength(String fullPath) {
        try {
            // Release builds use the precomputed CSV table; debug builds read the duration from
            // the asset's metadata.
            if(!com.taltavik.debug.Debug.enabled) {
                // Normalises the path to the table's key form, e.g. "\sfx\hit.ogg/" becomes
                // "sfx/hit.ogg".
                fullPath = fullPath.replace('\\', '/');
                if (fullPath.startsWith("/")) {
                    fullPath = fullPath.substring(1);
                }
                if (fullPath.endsWith("/")) {
                    fullPath = fullPath.substring(0, fullPath.length() - 1);
                }
                // A missing key yields null, whose unboxing throws; the catch then turns it into
                // -1.
                return (int) audioDurations.get(fullPath);
            }else {
                int sec;
                if (fullPath.startsWith("/")) {
                    fullPath = fullPath.substring(1);
                }
                String mediaName;
                // A path with no dot gets ".ogg" appended, e.g. "sfx/hit" becomes "sfx/hit.ogg".
                if (!fullPath.contains("."))
                    mediaName = fullPath + ".ogg";
                else
                    mediaName = fullPath;

                if(fullPath.contains("\\")){
                    mediaName = mediaName.replace("\\","/");
                }
                Debug.log("Loading sound length: " + mediaName);
                // openFd needs the asset stored uncompressed in the package; otherwise it throws
                // and the method returns -1.
                AssetFileDescriptor afd = context.getAssets().openFd(mediaName);
                long offset = afd.getStartOffset();
                long length = afd.getLength();

                MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
                try {
                    mediaMetaData.setDataSource(afd.getFileDescriptor(), offset, length);
                    // The duration comes back as a string of milliseconds, and parseInt throws if
                    // it is absent.
                    String time = mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    sec = Integer.parseInt(time);
                } finally {
                    // Runs even when parsing fails, so the retriever and descriptor are freed on
                    // every path.
                    mediaMetaData.release();
                    afd.close();
                }
                return sec;
            }
        } catch (Exception e) {
            // Any failure on either path is reported as -1.
            return -1;
        }
    }

    /**
     * Walks the tree depth-first and matches any name containing "png" anywhere, not only as the
     * extension.
     */
    public void collectPngFiles(FileHandle files, ArrayList outputFileArray) {
        for (FileHandle file : files.list()) {
            if (file.isDirectory())
                collectPngFiles(file, outputFileArray);
            else {
                if (file.name().contains("png"))
                    outputFileArray.add(file);
            }
        }
    }

    public float bytesToGigabytes(long l){
        // Divides by 1024 three times, giving binary gigabytes.
        return ((((float)l)/1024)/1024)/1024;
    }

    public final void loadAudioDurations(Context c) {
        if(!com.taltavik.debug.Debug.enabled) {
            try {
                String line;
                // Each line is "path;duration"; the path must already be in the normalised form
                // that getSoundLength builds.
                BufferedReader reader = new BufferedReader(new InputStreamReader(c.getAssets().open("audioDurationMapping.csv")));

                while ((line = reader.readLine()) != null) {
                    if (line.trim().equals("")) { //ignore empty line
                        continue;
                    }
                    String[] fields = line.split(";");
                    // A line without a ';' or with a non-numeric duration throws, ending the load
                    // and keeping only the lines read so far.
                    audioDurations.put(fields[0], Integer.parseInt(fields[1]));
                }

                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
