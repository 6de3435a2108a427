// Stand-in for the JZX emulator library's logger interface (org.ixtavik.jzx), which no registry serves.
package org.ixtavik.jzx;

public interface ILogger {
    void log(int channel, String message);

    void log(int channel, Throwable exception);
}
