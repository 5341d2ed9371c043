package com.vs.ezlicmgrgui.actions;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting files by their name extension.
 */
class SimpleFileFilter extends FileFilter
{
    /**
     * Keys are lowercased extensions. The stored value is the filter itself and serves only as a
     * non-null marker for lookups.
     */
    private Hashtable extensions = null;
    private String description = null;

    /**
     * Default Constructor
     */
    public SimpleFileFilter() {
        this.extensions = new Hashtable(); 
    }

    /**
     * Constructor
     * @param extensions String array of file extensions
     * @param description String describing what files are being filtered
     */
    public SimpleFileFilter(String[] extensions, String description) {
        this.extensions = new Hashtable(); 
        this.description = description;

        // Extensions are given without the dot, for example "txt". A null array throws here.
        for (int ii=0; ii < extensions.length; ii++)
            this.extensions.put(extensions[ii].toLowerCase(), this);
    }

    /**
     * Overrides FileFilter based on matches of the file name extension with
     * a list of allowable extensions
     * @param file File object to compare
     * @return true if file extension is allowable, false otherwise
     */
    public boolean accept(File file) {
        // Directories always pass, so a file chooser lets the user browse into them.
        if ( (file != null) && (file.isDirectory()) ) {
            return true;
        }
        String extension = getExtension(file);
        // Matching ignores case, so "Report.TXT" matches "txt".
        return ( (extension != null) && (extensions.get(extension.toLowerCase()) != null) );
    }

    /**
     * Overrides FileFilter
     * @return Description of the filter's files
     */
    public String getDescription() { return description; }

    /**
     * Returns the string of a file's extension
     * @param file File object to extract extension from
     * @return String of a file's extension, null if it has none
     */
    public static String getExtension(File file) {
        String ext = null;
        if ( file != null ) {
            String s = file.getName();
            int startExtIndex = s.lastIndexOf('.');
            // Index 0 excludes names that only start with a dot, such as ".profile". The upper
            // bound excludes names ending in a dot, such as "name.". For "a.tar.gz", only "gz" is
            // returned.
            if ( (startExtIndex > 0) && (startExtIndex < s.length()-1) )
                ext = s.substring(startExtIndex+1);
        }
        return ext;
    }
}
