/*
 * Builds the emulated machine in its constructor: a Z80 CPU, a keyboard, 64 RAM page slots, four
 * ROM images, a screen, three ports and a disk controller. Pages 1, 3, 5 and 7 are shared between
 * the memory manager and the screen through RAMPageCustom objects. Each ROM image is mapped into
 * two ROM slots. The last step inserts a disk into drive 0.
 */
package org.caltavel.compemu.turbo2;

import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;

import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.RAM16;
import org.caltavel.compemu.ROM16;
import org.caltavel.compemu.SinclairKeyboard;
import org.caltavel.compemu.Z80;

public class Turbo2 extends Computer
{

	public Turbo2(Container cont, ILogger log, URL codeBase)
	{
		super(cont, log, codeBase);
		container = cont;
		setCPU(new Z80(this, log));
		SinclairKeyboard keyb = new SinclairKeyboard(this, log);
		addComponent(keyb);
		RAM16[] ram_pages = new RAM16[64];
		ROM16[] rom_pages = new ROM16[4];

		for (int i = 0; i < 4; i++)
			rom_pages[i] = new ROM16(log);

		PORT_77 port77 = new PORT_77(this, log);
		TURBO2_Screen screen = new TURBO2_Screen(this, log, codeBase);
		// Only the odd indices are filled; the even entries stay null and are never used.
		RAMPageCustom[] screen_pages = new RAMPageCustom[8];
		// odd RAM pages are shared with the screen
		screen_pages[1] = new RAMPageCustom(screen, 1);
		screen_pages[3] = new RAMPageCustom(screen, 3);
		screen_pages[5] = new RAMPageCustom(screen, 5);
		screen_pages[7] = new RAMPageCustom(screen, 7);

		screen.bindRAMpage(screen_pages[1], 1);
		screen.bindRAMpage(screen_pages[3], 3);
		screen.bindRAMpage(screen_pages[5], 5);
		screen.bindRAMpage(screen_pages[7], 7);

		TURBO2_MEM_Manager memory = new TURBO2_MEM_Manager(this, log, 64, 8);

		for (int i = 0; i < 64; i++)
			memory.bindRAMpage(i, new RAM16());

		// These come after the loop so that they are the last binding for slots 1, 3, 5 and 7,
		// replacing the plain RAM16 the loop put there.
		memory.bindRAMpage(1, screen_pages[1]);
		memory.bindRAMpage(3, screen_pages[3]);
		memory.bindRAMpage(5, screen_pages[5]);
		memory.bindRAMpage(7, screen_pages[7]);

		try {
			rom_pages[0].loadROMfile(new URL(codeBase, "roms/turbo2_1.rom"));
			rom_pages[1].loadROMfile(new URL(codeBase, "roms/turbo2_2.rom"));
			rom_pages[2].loadROMfile(new URL(codeBase, "roms/turbo2_3.rom"));
			rom_pages[3].loadROMfile(new URL(codeBase, "roms/turbo2_4.rom"));
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}

		for (int i = 0; i < 4; i++) {
			// ROM page i is mapped at slots i and i+4, so page 2 appears at slots 2 and 6.
			memory.bindROMpage(i, rom_pages[i]);
			memory.bindROMpage(i + 4, rom_pages[i]);
		}

		TURBO2_PORT_FE port_fe = new TURBO2_PORT_FE(this, log);
		TURBO2_PORT_FF port_ff = new TURBO2_PORT_FF(this, log);
		TURBO2_DiskController dc = new TURBO2_DiskController(this, log);

		addComponent(port77);
		addComponent(memory);
		addComponent(screen);
		addComponent(port_fe);
		addComponent(port_ff);
		addComponent(dc);

		// This needs dc to exist first, since the drive is reached through its beta disk.
		dc.getBetaDisk().getDiskDrive(0).DiskInsert();
	}

}
