/*
 * Stores each preference as one file of Java-serialized data, named by the key's toString, inside
 * a folder per version under the app's files directory. The typed accessors all funnel into
 * setObject and getObject, which write and read a single object per file. Constructing an instance
 * also starts a background thread that deletes the folders of other versions. A static flag stops
 * a second cleanup from starting while one is running.
 */
package ru.meltario.prefs;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ru.meltario.Log;
import ru.meltario.Utils;

/**
 * ONLY for internal uses Using serialization! Do not store 
 * large objects in this storage. big objects its a high speed
 * load / save values.
 */
public class SerializablePrefs implements BasePrefs {
	
	static{
		Log.ignore(SerializablePrefs.class);
	}

	private File file;
	private static Boolean removing=false;

	public SerializablePrefs(Context context, int version) {
		// The path uses the runtime class name, so version 2 gives Prefs/SerializablePrefs/2/ and
		// a subclass gets its own tree. Keys must be valid file names inside it.
		file = new File(context.getFilesDir(), "Prefs/"+getClass().getSimpleName()+"/"+version+"/");
		file.mkdirs();
		// Called after mkdirs, so the base folder exists when the cleanup lists it.
		removeOldVersions(new File(context.getFilesDir(), "Prefs/"+getClass().getSimpleName()),version);
	}

	@Override
	public Boolean contains(Object name) {
		return new File(file, name.toString()).exists();
	}

	@Override
	public void setString(Object name, String value) {
		setObject(name, value);
	}

	@Override
	public String getString(Object name, String defaultValue) {
		return getObject(name,defaultValue);
	}

	@Override
	public String getString(Object name) {
		return (String) getObject(name);
	}

	@Override
	public void setInteger(Object name, Integer value) {
		setObject(name, value);
	}

	@Override
	public Integer getInteger(Object name, Integer defaultValue) {
		return getObject(name,defaultValue);
	}

	@Override
	public Integer getInteger(Object name) {
		return (Integer) getObject(name);
	}

	@Override
	public void setLong(Object name, Long value) {
		setObject(name, value);
	}

	@Override
	public Long getLong(Object name, Long defaultValue) {
		return getObject(name,defaultValue);
	}

	@Override
	public Long getLong(Object name) {
		return (Long) getObject(name);
	}

	@Override
	public void setBoolean(Object name, Boolean value) {
		setObject(name, value);
	}

	@Override
	public Boolean getBoolean(Object name, Boolean defaultValue) {
		return getObject(name,defaultValue);
	}

	@Override
	public Boolean getBoolean(Object name) {
		return (Boolean) getObject(name);
	}

	@Override
	public void setDouble(Object name, Double value) {
		setObject(name, value);
	}

	@Override
	public Double getDouble(Object name, Double defaultValue) {
		return getObject(name,defaultValue);
	}

	@Override
	public Double getDouble(Object name) {
		return (Double) getObject(name);
	}

	@Override
	public <T> T getObject(Object name) {
		return getObject(name,null);
	}

	@Override
	public <T> T getObject(Object name, T defaultValue) {
		// An unreadable file, such as one whose stored class has changed, is deleted and the
		// default is returned.
		File file = new File(this.file, name.toString());
		if (!file.exists()) {
			return defaultValue;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis=new FileInputStream(file);
			ois=new ObjectInputStream(fis);
			Object object = ois.readObject();
			// A stored null reads as absent and gives the default.
			if (object == null) {
				return defaultValue;
			}
			return (T) object;
		} catch (Exception e) {
			e.printStackTrace();
			remove(name);
			return defaultValue;
		} finally{
			// Closing the file stream also covers an object stream that failed to open.
			if (fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setObject(Object name, Object value) {
		ObjectOutputStream oos=null;
		try {
			// value must be Serializable; otherwise writeObject throws, the key's file is removed,
			// and the error is rethrown as a RuntimeException.
			oos=new ObjectOutputStream(new FileOutputStream(new File(file,name.toString())));
			oos.writeObject(value);
		} catch (Exception e) {
			remove(name);
			throw new RuntimeException(e);
		} finally{
			if (oos!=null){
				try {
					// Closing the object stream also flushes the written data and closes the file
					// stream it wraps.
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void remove(Object name) {
		if (contains(name.toString())){
			new File(file, name.toString()).delete();
		}
	}

	@Override
	public void clear() {
		Utils.removeFolder(file);
	}

	private static void removeOldVersions(final File baseFile, final int current) {
		boolean alreadyRemoving = false;
		// The first caller sets the flag and starts the cleanup; callers that find the flag
		// already set return without starting another.
		synchronized (removing) {
			if (removing) {
				alreadyRemoving = true;
			} else {
				removing = true;
			}
		}

		if (alreadyRemoving) {
			return;
		}

		new Thread() {
			public void run() {
				Log.log("Staring removing old DBs");
				// Keeps only the folder named for the current version: with current 3, folders 1
				// and 2 are deleted, and plain files are left alone.
				for (File base : baseFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isDirectory()
								&& !file.getName().equals("" + current);
					}
				})) {
					Utils.removeFolder(base);
				}
				// Cleared when the cleanup is done, so a later instance can run it again.
				removing = false;
				Log.log("Finished removing old DBs");
			}
		}.start();

	}

}
