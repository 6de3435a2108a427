/*
 * Builds the 16K BASIC ROM component for 0x0000–0x3FFF. During construction it loads roms/48.ROM
 * relative to the Computer's base URL and copies the bytes into ROM storage. It registers handlers
 * for DisableROM and EnableBasic48ROM, and Enable and Disable ask the Computer to switch this
 * component on or off.
 */
package org.caltavel.compemu.spectrum48;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.ROM;

public class ZX48BasicROM extends ROM {

    private int DisableROM;
    private int EnableBasic48ROM;
    private Computer computer;
    private ILogger logger;

    public ZX48BasicROM(Computer parent, ILogger logger) {
        super(parent, logger, 0x0000, 0x3FFF);

        computer = parent;
        this.logger = logger;
        DisableROM = RegisterHandlerOfMessage("DisableROM");
        EnableBasic48ROM = RegisterHandlerOfMessage("EnableBasic48ROM");
        byte[] data;
        // 16384 = 0x4000, the size of the ROM range and the length copied below.
        data = new byte[16384];
        try {
            URL root = computer.getUrl();
            URL url = new URL(root, "roms/48.ROM");
            logger.log(1, "URL = " + url);
            URLConnection connection = url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                // readNBytes stops at end of stream, so a short file leaves the rest of the buffer
                // zero.
                is.readNBytes(data, 0, data.length);
            }
        } catch (IOException ioe) {
            // Any I/O failure aborts construction with an unchecked exception that carries only
            // the message.
            throw new RuntimeException(ioe.getMessage());
        }

        CopyROMdata(data, 0, 0x4000);
    }

    public String getName() {
        return "Sinclair Basic 48 ROM Module";
    }

    void Enable(int id, int data) {
        computer.enableComponent(this);
    }

    void Disable(int id, int data) {
        computer.disableComponent(this);
    }
}
