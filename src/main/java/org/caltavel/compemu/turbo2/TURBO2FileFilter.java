/*
 * A Swing file chooser filter that shows directories and files ending in a dot plus the given
 * extension, ignoring case; with "trd", GAME.TRD passes and game.vg93 does not.
 */
package org.caltavel.compemu.turbo2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TURBO2FileFilter extends FileFilter {
    private String extension;

    public TURBO2FileFilter(String extension) {
        this.extension = extension;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return "*." + extension;
    }
}
