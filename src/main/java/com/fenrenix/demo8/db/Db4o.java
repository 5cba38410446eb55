/*
 * Stores any object as a small JSON file named by its key inside a "db4o" folder of the app's
 * files dir, and reads it back as the same class. init must run first, since put and get resolve
 * every key against the folder it sets. Each file holds a record with the object's class name and
 * its Gson tree, and get loads that class by name and lets Gson rebuild the object. All methods
 * lock the class, so within this process a put and a get never interleave.
 */
package com.fenrenix.demo8.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Key-to-object store kept under the app's files dir. Each object is written as Gson JSON together
 * with its class name, so objects that are not Serializable (SplashEntity) survive a restart.
 */
public class Db4o {

	/**
	 * Set by init and null until then.
	 */
	private static File dir;

	private static final Gson gson = new Gson();

	public static synchronized void init(Context context) throws IOException {
		dir = new File(context.getFilesDir(), "db4o");
		// An existing folder is reused; only a failure to create a missing one is an error.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}

	public static synchronized void put(String key, Object value) {
		JsonObject record = new JsonObject();
		// The runtime class is recorded, so a subclass comes back as that subclass rather than as
		// the declared type.
		record.addProperty("class", value.getClass().getName());
		record.add("value", gson.toJsonTree(value));
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, key)), "UTF-8")) {
			gson.toJson(record, writer);
		} catch (IOException e) {
			// A failed write is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * The object stored under key, or null when there is none.
	 */
	public static synchronized Object get(String key) {
		File file = new File(dir, key);
		if (!file.isFile()) {
			return null;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			JsonObject record = JsonParser.parseReader(reader).getAsJsonObject();
			// For a record {"class":"a.b.C","value":{...}}, Class.forName loads a.b.C and Gson
			// fills a new instance from the value. A class that can't be found, or a file that
			// isn't such a record, lands in the catch and yields null.
			return gson.fromJson(record.get("value"), Class.forName(record.get("class").getAsString()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
