package com.bellavik.parts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter {

	// list of extensions and description
	private List<String> extensions;
	private String description;

	/**
	 * A null exts leaves extensions null so only directories pass; each extension loses dots and
	 * case, so ".PDF" matches "pdf".
	 */
	public ExtFileFilter(String[] exts, String desc) {
		// convert arrays into a list & specify default description
		if( exts != null ){
			extensions = new ArrayList<String>();
			for( String ext : exts )
				extensions.add(ext.replace(".", "").trim().toLowerCase());
		}
		description = (desc != null) ? desc.trim() : "X-Parts File List";
	}
	
	@Override
	public boolean accept(File f) {
		
		// Directories always pass so the chooser can still be navigated.
		if( f.isDirectory() )
			return true;

		// if no extensions default to false. Just in case.
		if( extensions == null )
			return false;
		
		for( String ext : extensions ){
			// Compares lowercased names with a leading dot, so "a.Pdf" matches "pdf" but "apdf"
			// does not.
			if( f.getName().toLowerCase().endsWith("." + ext) )
				return true;
		}
		
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
