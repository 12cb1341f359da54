/*
 * Moves the app's shared preference files to and from a zip for cloud sync. createUploadZip finds
 * the shared_prefs folder through findSharedPrefsDir, keeps the names allowed by includeFileNames
 * and excludeFileNames via filterFiles, and writes them flat into files/cloud_sync_upload.zip with
 * zip. restoreStorage goes the other way: deleteLocalFiles clears shared_prefs, then unzip writes
 * each entry back into it. Both directions find the data folder as the parent of getDir's folder,
 * and log prints only while CloudSyncManager.enabled is set.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.riextensions.ExtensionConstants;
import android.content.Context;

import com.google.android.gms.common.api.Scope;
import com.taltavik.riextensions.ExtensionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CloudSyncUtils {
    /**
     * Built once when the class loads, from ExtensionConstants.getServerUrl() plus a fixed script
     * path.
     */
    public static String cloudSyncUrl = ExtensionConstants.getServerUrl() + "/cloudSync/indexV5.php";

    //ADD ONLY THIS FILE NAMES TO ZIP
    public static String[] includeFileNames = {"all"};
    //ADD THIS FILE LIST TO EXCLUDE FROM ZIP
    public static String[] excludeFileNames = {"_ri_remote_config_.xml",
            "com.taltavik.non_cloud_prefs.xml"
    };

    /**
     * Replaces the local shared_prefs files with the contents of the zip. A missing zip returns
     * false before any local file is deleted. Returns false also when an exception reaches this method.
     */
    public static boolean restoreStorage(File zipFileToExtract)
    {
        if (!zipFileToExtract.exists()) {
            return false;
        }
        CloudSyncUtils.log("DELETING STORAGE..", CloudSyncUtils.class);
        // Clearing first means that a preference file absent from the zip is gone after the
        // restore; deleteLocalFiles spares files whose names contain com.taltavik.non_cloud_prefs.
        deleteLocalFiles((Context) ExtensionManager.activity);

        CloudSyncUtils.log("unzip start",CloudSyncUtils.class);
        long timeCurrent=System.currentTimeMillis();

        //unzip zip to shared_prefs dir
        File extractFolder=((Context) ExtensionManager.activity).getDir("", Context.MODE_PRIVATE).getParentFile();

        try {
            if (zipFileToExtract.exists()) {
                // The target is shared_prefs inside the app's data folder. unzip rethrows any
                // failure as a RuntimeException, which is caught below, so a false result comes
                // after the local files were already deleted and the folder may hold only part of
                // the zip.
                unzip(zipFileToExtract.getPath(), extractFolder.getPath()+"/shared_prefs/");
            }
        } catch (Exception e) {
            log("exception occurred during unzip", CloudSyncUtils.class);
            e.printStackTrace();
            return false;
        }

        long timeCurrent1=System.currentTimeMillis();
        CloudSyncUtils.log("unzip end",CloudSyncUtils.class);
        CloudSyncUtils.log("unzip time :"+(timeCurrent1-timeCurrent),CloudSyncUtils.class);

        return true;
    }
    /**
     * Matches by substring, not exact name, and returns the first match in listing order, or null
     * when no entry matches or the array is empty.
     */
    public static File findSharedPrefsDir(File[] directories) {
        for (int i = 0; i < directories.length; i++) {
            File directory = directories[i];
            if (directory.getName().contains("shared_prefs")) {
                return directory;
            }
        }
        return null;
    }

    public static void deleteLocalFiles(Context context) {
        // getDir returns a folder inside the app's private data folder, so its parent is that data
        // folder, which holds shared_prefs.
        File directory = context.getDir("", Context.MODE_PRIVATE).getParentFile();
        File[] files = findSharedPrefsDir(directory.listFiles()).listFiles();
        if (files != null) {
            // Only direct files are removed and subfolders are left. The preference name passed to
            // deleteSharedPreferences is the file name with a trailing .xml removed, e.g.
            // game_state.xml becomes game_state.
            for (File file : files) {
                // Check if the current item is a file
                if (file.isFile() && !file.getName().contains("com.taltavik.non_cloud_prefs")) {
                    // Delete the file
                    if (file.delete()) {
                        // The process drops its loaded copy too, so the next read is from disk.
                        context.deleteSharedPreferences(file.getName().replaceFirst("\\.xml$", ""));
                        log("Deleted file: " + file.getName(), CloudSyncUtils.class);
                    } else {
                        log("Failed to delete file: " + file.getName(), CloudSyncUtils.class);
                    }
                }
            }
            log("All files deleted successfully.", CloudSyncUtils.class);
        } else {
            log("No files found in the directory.", CloudSyncUtils.class);
        }
    }

    /**
     * Extracts every entry of inputFile under destFolder and overwrites existing files. Errors are
     * printed and rethrown as a RuntimeException, so the caller can tell a failed or partial
     * extract from a good one.
     */
    public static void unzip(String inputFile, String destFolder) {
        int BUFFER_SIZE = 4096;
        // establish buffer for writing file
        byte data[] = new byte[BUFFER_SIZE];
        ZipInputStream zipInputStream;
        try {
            // Entry names are appended by plain string concatenation, so without the trailing
            // separator .../shared_prefs plus a.xml would give .../shared_prefsa.xml.
            if (!destFolder.endsWith(File.separator)) {
                destFolder = destFolder + File.separator;
            }
            File unzipDestinationDirectory = new File(destFolder);
            // mkdirs also creates missing parents, so the restore works even when shared_prefs
            // does not exist yet.
            if (!unzipDestinationDirectory.isDirectory()) {
                unzipDestinationDirectory.mkdirs();
            }
            // A failure here, such as a missing zip, is rethrown before any entry is written.
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile), BUFFER_SIZE));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        try {
            try {
                ZipEntry entry;
                // The canonical folder ends with a separator so that a sibling such as
                // shared_prefs2/x.xml fails the prefix test; an entry named ../x.xml canonicalises
                // to the parent folder and is skipped.
                String canonicalDestFolder = new File(destFolder).getCanonicalPath() + File.separator;
                // Process each entry
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    String currentEntry = entry.getName();
                    File destFile = new File(destFolder + currentEntry);
                    // skip entries that would resolve outside the destination folder
                    if (!destFile.getCanonicalPath().startsWith(canonicalDestFolder)) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    // if the entry is a directory, make the directory
                    if (entry.isDirectory()) {
                        if (!destFile.isDirectory()) {
                            destFile.mkdirs();
                        }
                        continue;
                    }
                    // create the parent directory structure if needed
                    File destinationParent = destFile.getParentFile();
                    // Needed for nested names such as sub/a.xml when the zip has no separate
                    // directory entry for sub.
                    if (destinationParent != null && !destinationParent.isDirectory()) {
                        destinationParent.mkdirs();
                    }

                    int currentByte;
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile, false);
                    // fos was opened with append false, so an existing file of the same name is
                    // truncated and replaced by the entry's bytes.
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                    try {
                        // read and write until last byte is encountered
                        while ((currentByte = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        zipInputStream.closeEntry();
                    } finally {
                        // Runs even when a read fails mid-entry, so the output file is released
                        // before the exception reaches the outer catch.
                        dest.flush();
                        dest.close();
                    }
                }
            } finally {
                // Closes the zip on every exit path, including a rethrown entry error.
                zipInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    /**
     * The same three scope strings as getScopeUrls, wrapped as Scope objects; the two lists must
     * be changed together.
     */
    public static List getScopes()
    {
        //Add Scopes required by the app for this sign in.
        List scopes = new ArrayList();
        scopes.add(new Scope("https://www.googleapis.com/auth/user.birthday.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/user.gender.read"));
        scopes.add(new Scope("https://www.googleapis.com/auth/userinfo.profile"));

        return scopes;
    }
    /**
     * Plain-string form of the scopes in getScopes.
     */
    public static Collection getScopeUrls()
    {
        Collection scopeUrls= new ArrayList();
        scopeUrls.add("https://www.googleapis.com/auth/user.birthday.read");
        scopeUrls.add("https://www.googleapis.com/auth/user.gender.read");
        scopeUrls.add("https://www.googleapis.com/auth/userinfo.profile");
        return scopeUrls;
    }
    /**
     * Writes each non-directory file as a flat entry named by its file name only, so the folder
     * structure is not kept. A file that fails mid-read, or a duplicate name that makes
     * putNextEntry throw, is printed and rethrown, which ends the loop.
     */
    public static void zip(ArrayList files, String zipFileName) throws IOException {
        byte[] buffer = new byte[4096];
        // Opening the output stream truncates an existing file with this name, so each call builds
        // a new archive.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        try {
            for (int i = 0; i < files.size(); i++) {
                File f=(File)files.get(i);

                if(f.isDirectory())
                    continue;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(f);
                    // Only the bare file name is stored, which is what unzip places directly under
                    // shared_prefs on restore.
                    out.putNextEntry(new ZipEntry(f.getName()));
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the ZipOutputStream finishes the archive, so the file is a complete zip only
            // after this runs.
            out.close();
        }
    }

    public static ArrayList filterFiles(File file,ArrayList includeFileNames_,ArrayList excludeFileNames_)
    {
        File[] files=file.listFiles();

        // An empty include list or one whose first element is all admits every name; for the
        // current {"all"} this is true.
        boolean all = includeFileNames_.size() == 0 || ((String) includeFileNames_.get(0)).equals("all");
        // An exclude list whose first element is all returns an empty list before any file is
        // examined.
        boolean none = excludeFileNames_.size() > 0 && ((String) excludeFileNames_.get(0)).equals("all");

        ArrayList filesList=new ArrayList();
        if(none)
            return filesList;
        for(int i=0;i<files.length;i++)
        {
            file =files[i];
            String filename=file.getName();
            // Matching is by exact file name. With the current arrays every entry of shared_prefs
            // passes except _ri_remote_config_.xml and com.taltavik.non_cloud_prefs.xml;
            // subfolders pass too but zip skips them.
            if((all || includeFileNames_.contains(filename)) && !excludeFileNames_.contains(filename))
            {
                filesList.add(file);
            }

        }
        return filesList;
    }
    public static File createUploadZip(Context context)
    {
        // The static arrays are copied into lists because filterFiles takes ArrayList arguments.
        ArrayList includeList = new ArrayList();
        ArrayList excludeList=new ArrayList();

        for (int i = 0; i < includeFileNames.length; i++) {
            includeList.add(includeFileNames[i]);
        }
        for (int i = 0; i < excludeFileNames.length; i++) {
            excludeList.add(excludeFileNames[i]);
        }



        File directory = context.getDir("", Context.MODE_PRIVATE).getParentFile();
        File sharedPrefsDirectory = findSharedPrefsDir(directory.listFiles());
        ArrayList filesList=filterFiles(sharedPrefsDirectory,includeList,excludeList);


        try {
            CloudSyncUtils.log( "zip start", CloudSyncUtils.class);
            long timeCurrent = System.currentTimeMillis();
            // The zip always goes to files/cloud_sync_upload.zip under the data folder, so each
            // call overwrites the previous upload zip.
            String folderName = directory.getPath()+"/files";
            String zipName ="cloud_sync_upload.zip";
            File myFile = new File(folderName, zipName);
            CloudSyncUtils.zip(filesList, myFile.getPath());

            long timeCurrent1 = System.currentTimeMillis();
            CloudSyncUtils.log( "zip end", CloudSyncUtils.class);
            CloudSyncUtils.log( "zip time :" + (timeCurrent1 - timeCurrent), CloudSyncUtils.class);
            File uploadZipFile = new File(myFile.getPath());
            CloudSyncUtils.log( "zip size :" + uploadZipFile.length()/1024.0 + "  kb", CloudSyncUtils.class);
            return uploadZipFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when zipping threw; callers get null instead of a file.
        return null;
    }
    public static void log(Object message, Class classType) {
        // Logging is silent unless CloudSyncManager.enabled is set.
        if (!CloudSyncManager.enabled) return;
        System.out.println("[CLD][" + classType.getSimpleName() + "] " + message);
    }
}
