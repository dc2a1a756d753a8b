/*
 * Keeps simple key-value settings as private files in the app's files directory, one file per key
 * holding the value's text. Booleans are written as "1" or "0". Write failures are swallowed and
 * read failures give a default value, so callers never see exceptions.
 */
package com.privenix.findhigh;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class PreferenceStore {
    Context context;
    public PreferenceStore(Context ctx){
        this.context=ctx;
    }
    public void writeString(String key,String value){
        // MODE_PRIVATE replaces any previous content of the key's file instead of appending.
        try(FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE)){
        // String.valueOf turns a null value into the text "null", which later fails integer
        // parsing.
        outputStream.write(String.valueOf(value).getBytes());
        outputStream.flush();}
        catch(Exception e){

        }
    }
    public void writeBoolean(String key,boolean value){
        try(FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE)){
        outputStream.write((value?"1":"0").getBytes());
        outputStream.flush();}
        catch(Exception e){
        }
    }
    /**
     * Returns true only when the content is exactly "1". A missing file, any other text, or a read
     * error gives false.
     */
    public boolean readBoolean(String key){
        File file = new File(context.getFilesDir(), key);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // readLine drops line breaks, so content spread over several lines is joined into one
            // string.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (Exception e) {
        }
        return text.toString().equals("1");
    }
    public String readString(String key){

        File file = new File(context.getFilesDir(), key);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        }
        catch (Exception e) {
        }
        // Returns an empty string when the file is missing or unreadable.
        return text.toString();
    }
}
