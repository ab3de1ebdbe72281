package com.galderio.catapultbase.component;

/**
 * Handle of a sound or music file in the internal assets. Handles of the same file are equal, so
 * they serve as map and cache keys.
 */
public class InternalMusic {

	private final String filename;

	public InternalMusic(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InternalMusic && filename.equals(((InternalMusic) o).filename);
	}

	@Override
	public int hashCode() {
		return filename.hashCode();
	}
}
