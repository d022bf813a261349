package com.valrodex.bitmap.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * A disk cache of at most maxSize bytes in one directory. Each entry has a string key and
 * valueCount files; when the cache grows past maxSize the least recently used entries are deleted.
 *
 * <p>
 * An append-only journal records every committed entry (CLEAN key sizes…), every removal (REMOVE
 * key) and every read (READ key), so that the entries and their order survive a restart. It is
 * rewritten in compact form on open and when it has grown well past the number of entries.
 * </p>
 *
 * <p>
 * Several caches may share a directory (the app's cache dir holds two): every file of a cache is
 * named after its appVersion, and a cache only ever deletes files of its own entries. A new
 * valueCount for the same appVersion empties the cache.
 * </p>
 *
 * <p>
 * Writes go to temporary files and replace the entry's files only on {@link Editor#commit()}, so a
 * reader never sees a half-written value. Only one editor per key is open at a time.
 * </p>
 */
public final class DiskLruCache implements Closeable {
	/**
	 * The journal's first line is MAGIC, appVersion and valueCount. Under any other header the
	 * CLEAN lines are treated as incompatible.
	 */
	private static final String MAGIC = "valrodex.DiskLruCache";
	private static final String CLEAN = "CLEAN";
	private static final String REMOVE = "REMOVE";
	private static final String READ = "READ";
	private static final String TMP = ".tmp";
	/** Keys end up in file names and journal lines: no spaces, separators or line breaks. */
	private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_-]{1,120}");
	/** Journal lines that no longer describe an entry, before the journal is rewritten. */
	private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

	private final File directory;
	private final int appVersion;
	private final int valueCount;
	private final long maxSize;
	private final String filePrefix;
	private final File journalFile;
	private final File journalFileTmp;

	/** Access-ordered: iteration starts at the least recently used entry. */
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
	/**
	 * The sum of the committed lengths in bytes. It can stay above maxSize while the only entries
	 * left are being edited.
	 */
	private long size = 0;
	/**
	 * Counts READ lines, REMOVE lines and superseded CLEAN lines: none of them is needed to
	 * rebuild the entries.
	 */
	private int redundantOpCount = 0;
	private Writer journalWriter;

	private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
		this.directory = directory;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
		// With appVersion 3 the prefix is "v3_", giving files "v3_journal" and "v3_<key>.0".
		this.filePrefix = "v" + appVersion + "_";
		this.journalFile = new File(directory, filePrefix + "journal");
		this.journalFileTmp = new File(directory, filePrefix + "journal" + TMP);
	}

	/**
	 * Opens the cache in dir, creating it if needed, and reloads the entries its journal lists.
	 *
	 * @param appVersion entries written under another version are not seen
	 * @param valueCount number of files per entry
	 * @param maxSize the most bytes the cache keeps
	 */
	public static DiskLruCache open(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create cache directory " + dir);
		}
		DiskLruCache cache = new DiskLruCache(dir, appVersion, valueCount, maxSize);
		// Temp files are edits a previous run never committed. readJournal has to run before
		// rebuildJournal so the rebuild has the surviving entries. The trim comes last because
		// maxSize may be smaller than it was before.
		cache.deleteLeftoverTempFiles();
		cache.readJournal();
		cache.rebuildJournal();
		cache.trimToSize();
		return cache;
	}

	/**
	 * Returns a snapshot of the entry, or null when there is none (or one of its files is gone).
	 * Reading makes the entry the most recently used.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		validateKey(key);
		Entry entry = entries.get(key);
		if (entry == null || !entry.readable) {
			return null;
		}
		for (int i = 0; i < valueCount; i++) {
			if (!entry.getCleanFile(i).exists()) {
				// deleted behind our back (e.g. the system cleared the cache dir)
				removeEntry(entry);
				return null;
			}
		}
		// A READ line only records order, so it counts as redundant from the moment it is written.
		redundantOpCount++;
		journalWriter.write(READ + ' ' + key + '\n');
		compactJournalIfNeeded();
		return new Snapshot(entry);
	}

	/**
	 * Returns an editor for the entry, or null while another edit of the same key is open.
	 */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		validateKey(key);
		Entry entry = entries.get(key);
		if (entry == null) {
			entry = new Entry(key);
			// A new entry sits in the map unreadable until its first commit. Until then get
			// returns null and remove returns false.
			entries.put(key, entry);
		} else if (entry.currentEditor != null) {
			return null;
		}
		Editor editor = new Editor(entry);
		entry.currentEditor = editor;
		return editor;
	}

	/**
	 * Deletes the entry. Returns false when there is none or it is being edited.
	 */
	public synchronized boolean remove(String key) throws IOException {
		checkNotClosed();
		validateKey(key);
		Entry entry = entries.get(key);
		if (entry == null || entry.currentEditor != null || !entry.readable) {
			return false;
		}
		removeEntry(entry);
		return true;
	}

	/**
	 * Evicts down to maxSize and writes the journal to disk.
	 */
	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
		journalWriter.flush();
	}

	public synchronized boolean isClosed() {
		return journalWriter == null;
	}

	/**
	 * Aborts open edits, evicts down to maxSize and closes the journal. Closing twice does nothing.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (journalWriter == null) {
			return;
		}
		// The values are copied because aborting an edit of a never-committed entry removes it
		// from the map.
		for (Entry entry : new ArrayList<Entry>(entries.values())) {
			if (entry.currentEditor != null) {
				completeEdit(entry.currentEditor, false);
			}
		}
		trimToSize();
		journalWriter.close();
		journalWriter = null;
	}

	private void checkNotClosed() {
		if (journalWriter == null) {
			throw new IllegalStateException("cache is closed");
		}
	}

	private void validateKey(String key) {
		if (key == null || !KEY_PATTERN.matcher(key).matches()) {
			throw new IllegalArgumentException("keys must match " + KEY_PATTERN.pattern() + ": \"" + key + "\"");
		}
	}

	private void deleteLeftoverTempFiles() {
		// listFiles returns null when the directory cannot be listed; then nothing is deleted.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			// Only this cache's prefix is matched, so other caches sharing the directory keep
			// their files. "v1_" does not match "v10_".
			if (name.startsWith(filePrefix) && name.endsWith(TMP)) {
				f.delete();
			}
		}
	}

	/**
	 * Replays the journal into entries. Entries whose files are missing are dropped; a journal of
	 * another valueCount has its entries' files deleted.
	 */
	private void readJournal() throws IOException {
		if (!journalFile.exists()) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), "US-ASCII"));
		try {
			String header = reader.readLine();
			boolean compatible = (MAGIC + ' ' + appVersion + ' ' + valueCount).equals(header);
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length < 2) {
					continue;
				}
				String op = parts[0];
				String key = parts[1];
				if (CLEAN.equals(op)) {
					Entry entry = entries.get(key);
					if (entry == null) {
						entry = new Entry(key);
						entries.put(key, entry);
					}
					if (compatible && parts.length == 2 + valueCount) {
						for (int i = 0; i < valueCount; i++) {
							entry.lengths[i] = Long.parseLong(parts[2 + i]);
						}
						entry.readable = true;
					} else {
						// written with another valueCount: delete what it had
						for (int i = 0; i < parts.length - 2; i++) {
							new File(directory, filePrefix + key + '.' + i).delete();
						}
						entries.remove(key);
					}
				} else if (REMOVE.equals(op)) {
					entries.remove(key);
				} else if (READ.equals(op)) {
					// Reading an access-ordered map moves the key to the end, which replays the
					// recorded use order.
					entries.get(key);
				}
			}
		} catch (NumberFormatException e) {
			// a torn last line: keep what was read before it
		} finally {
			reader.close();
		}

		// An entry survives only if it is readable and all of its files exist. size is summed over
		// survivors alone.
		for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
			Entry entry = it.next();
			boolean complete = entry.readable;
			for (int i = 0; complete && i < valueCount; i++) {
				complete = entry.getCleanFile(i).exists();
			}
			if (complete) {
				for (int i = 0; i < valueCount; i++) {
					size += entry.lengths[i];
				}
			} else {
				for (int i = 0; i < valueCount; i++) {
					entry.getCleanFile(i).delete();
				}
				it.remove();
			}
		}
	}

	/**
	 * Writes a journal holding only the current entries, in LRU order, and appends to it from then
	 * on.
	 */
	private void rebuildJournal() throws IOException {
		if (journalWriter != null) {
			journalWriter.close();
		}
		// The journal is written to the temporary file first, so the old journal stays whole until
		// the rename.
		Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), "US-ASCII"));
		try {
			writer.write(MAGIC + ' ' + appVersion + ' ' + valueCount + '\n');
			for (Entry entry : entries.values()) {
				if (entry.readable) {
					writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
				}
			}
		} finally {
			writer.close();
		}
		// On some platforms File.renameTo does not replace an existing file, hence the delete and
		// the second try.
		if (!journalFileTmp.renameTo(journalFile)) {
			journalFile.delete();
			if (!journalFileTmp.renameTo(journalFile)) {
				throw new IOException("cannot write journal " + journalFile);
			}
		}
		redundantOpCount = 0;
		// Opened in append mode: later operations add lines after the rebuilt content.
		journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), "US-ASCII"));
	}

	private void compactJournalIfNeeded() throws IOException {
		// Both conditions must hold: with 5000 entries, compaction waits for 5000 redundant lines,
		// not 2000.
		if (redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= entries.size()) {
			rebuildJournal();
		}
	}

	private void removeEntry(Entry entry) throws IOException {
		for (int i = 0; i < valueCount; i++) {
			File file = entry.getCleanFile(i);
			if (file.exists() && !file.delete()) {
				throw new IOException("cannot delete " + file);
			}
			// The recorded length is subtracted even if the file was already gone, since it was
			// counted in size.
			size -= entry.lengths[i];
			entry.lengths[i] = 0;
		}
		entries.remove(entry.key);
		redundantOpCount++;
		journalWriter.write(REMOVE + ' ' + entry.key + '\n');
		compactJournalIfNeeded();
	}

	/**
	 * Deletes least recently used entries (skipping those being edited) until size fits maxSize.
	 */
	private void trimToSize() throws IOException {
		if (size <= maxSize) {
			return;
		}
		// The values are copied because removeEntry changes the map. Iteration starts at the least
		// recently used entry.
		for (Entry entry : new ArrayList<Entry>(entries.values())) {
			if (size <= maxSize) {
				break;
			}
			// Unreadable entries and those being edited are skipped, so size may stay above
			// maxSize.
			if (entry.readable && entry.currentEditor == null) {
				removeEntry(entry);
			}
		}
	}

	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		Entry entry = editor.entry;
		if (entry.currentEditor != editor) {
			throw new IllegalStateException("edit already completed");
		}
		// A first commit needs every index written. An update may write only some and keeps the
		// previous files for the others.
		if (success && !entry.readable) {
			for (int i = 0; i < valueCount; i++) {
				if (!editor.written[i]) {
					// Aborting before throwing deletes the dirty files and frees the key for a new
					// edit.
					completeEdit(editor, false);
					throw new IllegalStateException("new entry has no value for index " + i);
				}
			}
		}

		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (!success || !editor.written[i]) {
				dirty.delete();
				continue;
			}
			File clean = entry.getCleanFile(i);
			// The clean file is deleted first because renameTo may not overwrite it.
			clean.delete();
			if (!dirty.renameTo(clean)) {
				throw new IOException("cannot commit " + clean);
			}
			long newLength = clean.length();
			// For example, replacing a 100-byte value with a 250-byte one adds 150 to size.
			size = size - entry.lengths[i] + newLength;
			entry.lengths[i] = newLength;
		}

		entry.currentEditor = null;
		if (success) {
			if (entry.readable) {
				// the older CLEAN line for this key is now redundant
				redundantOpCount++;
			}
			entry.readable = true;
			// The CLEAN line is written only after every file has been renamed. The flush below
			// makes it reach the journal before eviction runs.
			journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
		} else if (!entry.readable) {
			// A failed edit of an entry that was never committed drops its placeholder.
			entries.remove(entry.key);
		}
		journalWriter.flush();
		trimToSize();
		compactJournalIfNeeded();
	}

	/**
	 * The values of an entry as they were committed. Each call of getInputStream opens the value's
	 * file anew; the caller closes the stream.
	 */
	public final class Snapshot {
		private final Entry entry;

		private Snapshot(Entry entry) {
			this.entry = entry;
		}

		/**
		 * Returns null when the value's file is gone.
		 */
		public InputStream getInputStream(int index) {
			try {
				// Files are not held open. After a later commit of the same key, a stream opened
				// from an older snapshot reads the new value.
				return new FileInputStream(entry.getCleanFile(index));
			} catch (FileNotFoundException e) {
				// removed since the snapshot was taken
				return null;
			}
		}
	}

	/**
	 * Writes new values for an entry. The values become visible on commit(); abort() drops them.
	 * A new entry must have all its values written before it is committed.
	 */
	public final class Editor {
		private final Entry entry;
		private final boolean[] written;

		private Editor(Entry entry) {
			this.entry = entry;
			this.written = new boolean[valueCount];
		}

		/**
		 * Returns a stream that writes the value at index; close it before commit().
		 */
		public OutputStream newOutputStream(int index) throws IOException {
			synchronized (DiskLruCache.this) {
				if (entry.currentEditor != this) {
					throw new IllegalStateException("edit already completed");
				}
				// The index counts as written as soon as a stream is asked for. If nothing is
				// written, commit stores an empty value.
				written[index] = true;
				return new FileOutputStream(entry.getDirtyFile(index));
			}
		}

		public void commit() throws IOException {
			completeEdit(this, true);
		}

		public void abort() throws IOException {
			completeEdit(this, false);
		}
	}

	private final class Entry {
		private final String key;
		private final long[] lengths;
		/** True once a value has been committed. */
		private boolean readable;
		private Editor currentEditor;

		private Entry(String key) {
			this.key = key;
			this.lengths = new long[valueCount];
		}

		private String getLengths() {
			StringBuilder sb = new StringBuilder();
			for (long length : lengths) {
				sb.append(' ').append(length);
			}
			return sb.toString();
		}

		private File getCleanFile(int i) {
			return new File(directory, filePrefix + key + '.' + i);
		}

		private File getDirtyFile(int i) {
			return new File(directory, filePrefix + key + '.' + i + TMP);
		}
	}
}
