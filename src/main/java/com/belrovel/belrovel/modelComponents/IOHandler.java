package com.belrovel.belrovel.modelComponents;

import android.content.Context;

import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.exceptions.ModelException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This class handles IO, such as loading a game, saving a game, loading a map and loading a
 * language file
 */
public class IOHandler {

    /**
     * Expects a first line "Depth N" followed by N lines of space-separated tokens, giving one row
     * per line.
     */
    public static synchronized ArrayList<ArrayList<String>> loadMap(String mapName) {
        ArrayList<ArrayList<String>> map = null;
        InputStream input = null;
        try {
            input = MainActivity.am.open("maps/" + mapName + ".txt");
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            map = new ArrayList<>();
            int depth = 0;

            // If the first word is not "Depth", depth stays 0 and the result is an empty map.
            String[] tokens = in.readLine().split(" ");
            if (tokens[0].equals("Depth")) {
                depth = Integer.parseInt(tokens[1]);
            }


            for (int i = 0; i < depth; i++) {
                map.add(new ArrayList<>());

                // A file with fewer lines than its depth makes readLine return null, and split
                // then throws a NullPointerException, not an IOException.
                tokens = in.readLine().split(" ");
                for (int k = 0; k < tokens.length; k++) {
                    map.get(i).add(tokens[k]);
                }
            }
            input.close();
            in.close();
        } catch (IOException e) {
            System.err.println("Error loading maps");
            map = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    System.err.println("Error closing maps");
                }
            }
        }
        return map;
    }

    /**
     * Returns null when the asset cannot be opened, so callers must check for it.
     */
    public static synchronized InputStream loadLanguageFile(String language) {
        InputStream in = null;
        try {
            in = MainActivity.am.open("languages/" + language);
        } catch (IOException e) {
            System.err.println("Error loading languages");
        }
        return in;
    }

    /**
     * Loads the latest saved model, promoting it to the backup file, and falls back to the
     * backup or a fresh model
     *
     * @param activity
     * @param myPlayerID The playerID to load
     * @param myUsername The username of the player we are loading in
     * @return A model if it can be loaded, a fresh model otherwise
     * @throws com.belrovel.belrovel.exceptions.ModelException
     */
    public static synchronized Model load(Context activity, int myPlayerID, String myUsername) throws ModelException {
        // The newest save is loadPath + ".latest"; plain loadPath is the backup.
        String loadPath = "programstate" + myPlayerID + ".bin";
        Model output;
        FileInputStream fis = null;
        try {
            fis = activity.openFileInput(loadPath + ".latest");
            ObjectInputStream in = new ObjectInputStream(fis);
            output = (Model) in.readObject();
            in.close();
            fis.close();
            if (output == null) {
                throw new IOException("Output was null??");
            }

            File file = new File(activity.getFilesDir(), loadPath + ".latest");
            // Renaming latest over the backup and then saving again leaves both files holding this
            // same model.
            file.renameTo(new File(activity.getFilesDir(), loadPath));
            //the renamed file is now the backup, so write the current model out again as the latest
            save(output, activity);
        } catch (EOFException | FileNotFoundException e) {
            //model wasn't saved. Let's look for the backup
            System.err.println("Could not find file, attempting to load backup");
            // Only a missing or truncated latest file falls back to the backup; other read errors
            // start a fresh model.
            Model backup = loadBackup(activity, myPlayerID, myUsername, loadPath);
            if (backup == null) {
                System.err.println("Could not find backup, creating a fresh one");
                output = new Model(myPlayerID, myUsername);
                // A fresh model is saved at once so the next load finds a latest file.
                save(output, activity);
            } else {
                output = backup;
            }
        } catch (InvalidClassException e) {
            //the saved model was serialized under another version, so just generate a new Model
            //the backup would have been serialized under the same version, so it is skipped too
            output = new Model(myPlayerID, myUsername);
        } catch (IOException e) {
            //something else? whatever, let's just reset
            System.err.println("Error loading model");
            e.printStackTrace();
            output = new Model(myPlayerID, myUsername);
        } catch (ClassNotFoundException e) {
            //this really shouldn't occur since we are using the same classes, but in case the source code changes.
            //let's just start from scratch
            output = new Model(myPlayerID, myUsername);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    System.err.println("Error closing model");
                }
            }
        }
        return output;
    }

    /**
     * Returns null whenever the backup cannot be read, for any reason.
     */
    private static synchronized Model loadBackup(Context activity, int myPlayerID, String myUsername, String loadPath) throws ModelException {
        Model backUpModel;
        FileInputStream fis = null;
        try {
            fis = activity.openFileInput(loadPath);
            ObjectInputStream in = new ObjectInputStream(fis);
            backUpModel = (Model) in.readObject();
            in.close();
            fis.close();

        } catch (FileNotFoundException e) {
            //there is no backup file
            backUpModel = null;
        } catch (IOException e) {
            //something else? whatever, let's just reset
            System.err.println("Error loading backup");
            backUpModel = null;
        } catch (ClassNotFoundException e) {
            //this really shouldn't occur since we are using the same classes, but in case the source code changes.
            e.printStackTrace();
            backUpModel = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    System.err.println("Error closing backup");
                }
            }
        }
        return backUpModel;
    }

    /**
     * Always writes the ".latest" file, then records this player as the most recent one.
     */
    public static synchronized void save(Model model, Context activity) {
        String savePath = "programstate" + model.getMyPlayerid() + ".bin.latest";
        try {
            FileOutputStream fos = activity.openFileOutput(savePath, Context.MODE_PRIVATE);
            ObjectOutput out = new ObjectOutputStream(fos);
            out.writeObject(model);
            out.close();
            fos.close();
        } catch (IOException e) {
            System.err.println("Error saving model");
            e.printStackTrace();
            // A failed save surfaces as an unchecked exception and skips the latest-id update.
            throw new RuntimeException(e);
        }
        saveLatestid(activity, model.getMyPlayerid(), model.getMyUsername());
    }

    /**
     * This deletes every file in the app's internal files directory
     *
     * @param activity The activity to get the files from
     */
    public static synchronized void cleanUpLocalFiles(Context activity) {
        if (activity != null) {
            File directory = activity.getFilesDir();
            // listFiles returns null if the directory cannot be listed, which would throw here.
            // The files deleted include latestid.bin, so loadLatestid returns -1 afterwards.
            for (File file : directory.listFiles()) {
                file.delete();
            }
        }
    }

    public static synchronized void saveLatestid(Context activity, int id, String username) {
        //uses a binary string to make sure we can store empty strings correctly
        String savePath = "latestid.bin";
        try {
            FileOutputStream fos = activity.openFileOutput(savePath, Context.MODE_PRIVATE);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos));
            // Layout is an int id followed by the BinaryString username, the same order
            // loadLatestid reads them in.
            out.writeInt(id);
            BinaryString.write(out, username);
            out.close();
            fos.close();
        } catch (IOException e) {
            System.err.println("Error saving latestID or username");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The username is returned through the builder, which is cleared first. Returns -1 on any read
     * failure; then the builder is left unchanged.
     */
    public static synchronized int loadLatestid(Context activity, StringBuilder username) {
        String loadPath = "latestid.bin";
        int output;
        try {
            FileInputStream fis = activity.openFileInput(loadPath);
            DataInputStream in = new DataInputStream(new BufferedInputStream(fis));
            output = in.readInt();
            String myUsername = BinaryString.read(in);
            username.delete(0, username.length());
            username.append(myUsername);
            in.close();
            fis.close();
        } catch (FileNotFoundException e) {
            // we haven't saved it yet, so return the bad value -1
            System.err.println("Could not find file");
            output = -1;
        } catch (IOException e) {
            System.err.println("Error loading latestid");
            e.printStackTrace();
            output = -1;
        }
        return output;
    }
}
