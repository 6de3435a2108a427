// Stand-in for the JZX emulator library's I/O bus (org.ixtavik.jzx), which no registry serves.
package org.ixtavik.jzx;

public class BaseIO {
    public int in8(int port) {
        return 0xFF;
    }

    public void out(int port, int value) {
    }
}
