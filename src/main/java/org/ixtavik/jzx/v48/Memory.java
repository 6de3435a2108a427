/*
 * Memory pages for a Spectrum model. init reads roms/spectrum.rom, resolved against the machine's
 * URL, into page 0. reset fills pages 1 to 11 with random bytes and leaves page 0 as loaded.
 */
package org.ixtavik.jzx.v48;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.ixtavik.jzx.BaseMemory;
import org.ixtavik.jzx.BaseSpectrum;
import org.ixtavik.jzx.ILogger;

public class Memory extends BaseMemory {
    
    // Overridden methods
    public void init(BaseSpectrum spectrum, ILogger logger) {
        super.init(spectrum, logger);
        
        try {
            // read in and initialise roms
            URL root = m_spectrum.getURL();
            URL url = new URL(root, "roms/spectrum.rom");
            
            URLConnection connection = url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                // readNBytes stops early at the end of the stream without error, so a short file
                // leaves the rest of page 0 unchanged.
                is.readNBytes(m_page[0], 0, m_page[0].length);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage());
        }
    }
    
    public void reset() {
        for (int i = 1; i <= 11; i++)
            for (int j = 0; j < 16384; j++) 
                m_page[i][j] = (byte) (Math.random() * 256);
    }
}
