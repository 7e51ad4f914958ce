package com.philips.indoorpositioning.ipcommonui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Provides static file utility functions for map files
 */
public class MapFiles {
    /**
     * Case-sensitive String order, so "Zone" sorts before "atrium". A map whose name is null
     * throws here.
     */
    protected static Comparator<IndoorMap> mapNameComparator=new Comparator<IndoorMap>() {
        @Override
        public int compare(IndoorMap lhs, IndoorMap rhs) {
            return lhs.getMapName().compareTo(rhs.getMapName());
        }
    };
    /**
     * Reloads every map from disk on each call. Returns the first name match in sorted order, or
     * null when none matches.
     */
    public static IndoorMap findMapByName(String mapName){
        for (IndoorMap map:listMaps()) {
            if(map.getMapName().equals(mapName)){
                return map;
            }
        }
        return null;
    }
    /**
     * The URI must carry a scheme. Returns null for schemes other than content and file, or when
     * the query yields no row.
     */
    private static String queryDisplayName(Context context, Uri uri){
        String scheme = uri.getScheme();
        if(scheme.equals("content")){
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if(cursor != null) {
                try{
                    if(cursor.moveToFirst()) {
                        // file name is in the display name column
                        return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // Runs even after the return above, so the cursor is always released.
                    cursor.close();
                }
            }
        } else if(scheme.equals("file")){
            return uri.getLastPathSegment();
        }
        return null;
    }

    /**
     * List the maps that have been found in the map library
     * @return The loaded maps, sorted by map name
     */
    public static List<IndoorMap> listMaps(){
        // The result is empty when the directory is missing or holds no loadable map, and never
        // null.
        ArrayList<IndoorMap> maps = new ArrayList<>();
        File mapDir=getMapDirectory();
        if(mapDir.exists() && mapDir.isDirectory()) {
            File[] mapFiles = mapDir.listFiles();
            if (mapFiles != null) {
                for (File mapFile : mapFiles) {
                    // The suffix match is case-sensitive, so a file ending in ".IPM" is skipped.
                    if (mapFile.isFile() && mapFile.getAbsolutePath().endsWith(".ipm")) {
                        try {
                            IndoorMap map = new IndoorMap(mapFile);
                            if (map.loaded) {
                                maps.add(map);
                            }
                        } catch (Exception e) {
                            // Map failed to load. Try next map
                        }
                    }
                }
            }
        }
        Collections.sort(maps, mapNameComparator);
        return maps;
    }
    /**
     * Creates the directory as a side effect. If mkdirs fails, the exists check in listMaps covers
     * it.
     */
    private static File getMapDirectory(){
        File mapDir=new File(IndoorMap.mapDirectory);
        mapDir.mkdirs();
        return mapDir;
    }


    /**
     * Gets the filename of the file that was picked
     * @param activity The activity instance
     * @param fileUri The file URI
     * @return The file name
     */
    public static String getFileName(Context activity, Uri fileUri){
        return queryDisplayName(activity,fileUri);
    }

    /**
     * Deletes a file with a known filename
     * @param filename The path of the file to delete
     */
    public static void deleteFile(String filename){
        // Does nothing when the file is absent. The result of delete is ignored.
        File mapFile=new File(filename);
        if(mapFile.exists()) {
            mapFile.delete();
        }
    }

    /**
     * Gets the URI input stream
     * @param activity The activity instance
     * @param uri The URI
     * @return The input stream
     * @throws FileNotFoundException If the URI cannot be opened
     */
    private static InputStream openUriStream(Context activity, Uri uri)
            throws FileNotFoundException{
        String scheme = uri.getScheme();
        if(scheme.equals("content")){
            return activity.getContentResolver().openInputStream(uri);
        } else if(scheme.equals("file")){
            return activity.getContentResolver().openInputStream(uri);

        }
        // The caller treats null as nothing to copy and returns without error.
        return null;
    }

    /**
     * Imports a map into the map directory
     * @param activity The activity instance
     * @param uri The URI of the map to import
     */
    public static void importMap(Context activity, Uri uri) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream=null;
        try {
            String fileName = queryDisplayName(activity, uri);
            File mapDirFile = new File(IndoorMap.mapDirectory);
            mapDirFile.mkdirs();
            if(TextUtils.isEmpty(fileName)){
                fileName="map_"+new Date().toString()+".ipm";
            }
            // keep only the last path part so the map stays inside the map directory
            fileName = new File(fileName).getName();
            File mapFile = new File(mapDirFile, fileName);
            // This must come before the delete below. Otherwise, importing a file already in the
            // map directory would delete the source before reading it.
            if(new File(uri.getPath()).equals(mapFile)){
                return;
            }
            if(mapFile.exists()){
                mapFile.delete();
            }
            inputStream = openUriStream(activity, uri);
            if(inputStream!=null){
                outputStream = new FileOutputStream(mapFile);
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                // read returns -1 only at end of stream. A 0-byte read writes nothing and loops
                // again.
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.close();
                inputStream.close();

                // The copy is checked only after both streams are closed, so the whole file is on
                // disk.
                if (!new IndoorMap(mapFile).loaded) {
                    throw new IOException(activity.getString(UiResourceIds.ipsimplemaplib_map_import_failed));
                }
            }
        } finally {
            // Either stream may be null or already closed. Exceptions here are swallowed so they
            // do not replace one thrown above.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            try {
                outputStream.close();
            } catch(Exception e){
            }
        }
    }

}
