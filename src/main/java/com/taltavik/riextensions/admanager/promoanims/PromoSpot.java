/*
 * Holds one promo placement (its name, game-unit position and size, click URL, file folder and
 * echo parameters) and makes sure its files exist in the promo directory. initializeFiles walks
 * the file list and copies bundled assets, downloads plain files, or, for files named in
 * echoParams, POSTs to the URL and writes the response under a spot-prefixed name with a new
 * extension. Each target path is checked with isInsideDir before use, and the method succeeds only
 * if every resulting file exists. PromoAnimationManager.loadSpots calls it before activating the
 * spot.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;

public class PromoSpot {
    public final void log(String message){
        Debug.log("<<Promo Spot>> "+message);
    }

    public String spotId;
    public int positionX;
    public int positionY;
    public int width;
    public int height;
    public File[] files;
    public String fileFolder;
    public AdType adType;
    public String clickUrl;
    public DictionaryKeyValue echoParams;
    public boolean active;

    /**
     * A new spot starts inactive, with no click URL, the default folder and an empty echo map,
     * until loadSpots fills it in.
     */
    public PromoSpot(String _spotId, int _positionX, int _positionY){
        active = false;
        clickUrl = null;
        spotId = _spotId;
        positionX = _positionX;
        positionY = _positionY;
        fileFolder = "promoAnim";
        echoParams = new DictionaryKeyValue();
        adType = AdType.TRANSPARENT_WEB_VIEW;
    }

    public static enum AdType{
        TRANSPARENT_WEB_VIEW,
        SCROLLABLE;

        public static AdType[] getAll(){
            return new AdType[]{TRANSPARENT_WEB_VIEW, SCROLLABLE};
        }
    }

    /**
     * Returns false on a rejected path, a failed fetch or any exception; files is replaced at the
     * start, so after a failure entries not yet reached remain null.
     */
    public boolean initializeFiles(JSONArray filesJSONArray, String adType, DictionaryKeyValue echoParams) {
        Debug.log("PromoSpot >> initalizeFiles");
        try
        {
            String promoDir = PromoAnimationManager.promoDir != null ? PromoAnimationManager.promoDir : PromoAnimationManager.getPromoDir("promoAnim");
            File projDir = new File(promoDir);
            File spotDir = new File(projDir, fileFolder);
            files = new File[filesJSONArray.length()];
            for(int j = 0; j < filesJSONArray.length(); j++){
                String fileURL = filesJSONArray.getString(j);
                // The local name is the text after the last slash, so URLs with different
                // directories but the same name share one local file.
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                String filePath = promoDir +"/"+fileName;
                // For anim.js with echo value php, "anim." is kept and php appended, so spot menu
                // stores the file as promoDir/menu_anim.php.
                if(echoParams.get(fileName) != null)
                {
                    // Files with an echo extension are requested from the server and stored per spot
                    String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                    String newFileName = fileName.substring(0, fileName.length() - extension.length()) + echoParams.get(fileName);
                    filePath = promoDir +"/"+ spotId + "_" + newFileName;
                    if(!isInsideDir(projDir, new File(filePath)))
                    {
                        log("Invalid file path " + filePath);
                        return false;
                    }
                    // The request body is the encoded common request parameters plus spotID, and a
                    // null response fails the whole spot.
                    String fileData = Utility.sendHttpRequest(fileURL, Utility.encodeParams(Utility.getRequestParams(true)) + "&spotID="+spotId, "POST");
                    if(fileData == null)
                    {
                        log("Failed to download file " + fileURL);
                        return false;
                    }

                    //write string data to file
                    File dataFile = new File(filePath);
                    if(!dataFile.getParentFile().isDirectory()) dataFile.getParentFile().mkdirs();
                    // The file is created before writing.
                    if(!dataFile.exists()) dataFile.createNewFile();
                    BufferedWriter out = null;
                    FileWriter fstream = null;
                    try
                    {
                        fstream = new FileWriter(dataFile);
                        out = new BufferedWriter(fstream);
                        out.write(fileData);
                        out.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        try
                        {
                            dataFile.delete();
                            if(fstream != null)
                                fstream.close();
                            if(out != null)
                                out.close();
                        }
                        catch (Exception e2)  {
                            e.printStackTrace();
                        }
                    }
                    this.files[j] = dataFile;
                }
                else
                {
                    File file = new File(filePath);
                    if(!isInsideDir(projDir, file))
                    {
                        log("Invalid file path " + filePath);
                        return false;
                    }
                    this.files[j] = file;
                    // Existing files are reused without fetching again; URLs starting with assets/
                    // are copied from bundled assets instead of downloaded.
                    if(!file.exists()) {
                        if(fileURL.startsWith("assets/"))
                        {
                            if(!Utility.copyAsset(fileURL, filePath))
                            {
                                log("Failed to copy file " + fileURL);
                                return false;
                            }
                        }
                        else if(!Utility.downloadFile(fileURL, filePath)) {
                            log("Failed to download file " + fileURL);
                            return false;
                        }
                    }
                }
            }
            // Checks every entry, including echo files whose write failed.
            for(File file : files)
            {
                if(!file.exists()) return false;
            }
            return true;
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolves .. segments and symbolic links, and requires the
     * directory plus a separator as prefix, so a sibling such as promoAnimX does not count as
     * inside promoAnim.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    public String toString() {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                '}';
    }
}
