/*
 * Starts the emulator. It builds a window that ends the JVM when closed and derives a file URL for
 * the working directory. It then builds a Spectrum48 or a Turbo2 from the window's content pane,
 * the logger and that URL, resets the machine, and finally sizes and shows the window.
 */
package org.caltavel.compemu;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import org.caltavel.compemu.spectrum48.Spectrum48;
import org.caltavel.compemu.turbo2.Turbo2;

public class Turbo2Frame
{
	/**
	 * Creates an instance of a Turbo2 and associates it with a JFrame.
	 * param args command-line parameters.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Turbo2 Frame");
		Container cp = frame.getContentPane();
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		
		ConsoleLogger logger = new ConsoleLogger();
		
		// base URL is the current working directory
		String userDir = System.getProperty("user.dir").replace('\\','/') + "/";
		URL configUrl = null;
		
		try
		{
			// Unix-style directories already start with a slash, so /home/u/ becomes
			// file:/home/u/, while a Windows path like C:/emu/ gets one added, giving
			// file:/C:/emu/.
			if (userDir.startsWith("/"))
			{
				configUrl = new URL("file:" + userDir);
			}
			else
			{
				configUrl = new URL("file:/" + userDir);
			}
		}
		catch (MalformedURLException e)
		{
			logger.log(0, e);
			System.exit(1);
		}
		// Only an exact first argument of "48" picks Spectrum48; no argument or any other value
		// picks Turbo2.
		Computer computer = args.length > 0 && args[0].equals("48") ? new Spectrum48(cp, logger, configUrl) : new Turbo2(cp, logger, configUrl);
		
		computer.Reset();
		
		frame.pack();
		frame.show();
	}
}
