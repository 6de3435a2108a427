/*
 * Maps each 16 KB quarter of the CPU address space onto banks of RAM or ROM pages, for both reads
 * and writes. The mapping comes from ru2 entries. An entry is chosen by the top two address bits
 * plus the rom2 bit of the 7FFD latch, and each entry holds a page number, a RAM/ROM flag and a
 * flag saying whether the latch supplies the low page bits. OutPORT rewrites ru2 entries while
 * dosen is 1 and updates the latch unless it is locked. RdMEM also switches dosen on opcode
 * fetches and broadcasts ChangeDOSEN. ChangePEN and ChangeCPM messages turn RU2 mapping and the
 * cpm flag on and off.
 */
package org.caltavel.compemu.turbo2;

import javax.swing.JTextArea;

import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.RAM16;
import org.caltavel.compemu.ROM16;
import org.caltavel.msgexchange.MsgEvent;

public class TURBO2_MEM_Manager extends ComponentOfComputer {
    /**
     * Pages are bound later through bindRAMpage/bindROMpage, and reads or writes to an unbound
     * slot fail. The fold page & (max_ram_pages - 1) used for out-of-range pages keeps the index
     * in range when max_ram_pages is a power of two; for example, with 8 pages, page 13 maps to 5.
     */
    public TURBO2_MEM_Manager(Computer c, ILogger logger, int max_ram_pages, int max_rom_pages) {
        super(c, logger);

        computer = c;
        this.logger = logger;
        this.max_ram_pages = max_ram_pages;
        this.max_rom_pages = max_rom_pages;

        ram_pages = new RAM16[max_ram_pages];
        rom_pages = new ROM16[max_rom_pages];

        control_area.add(ru2state);

        ChangePEN = RegisterHandlerOfMessage("ChangePEN");
        ChangeCPM = RegisterHandlerOfMessage("ChangeCPM");
        ChangeSCR2 = RegisterSenderOfMessage("ChangeSCR2");
        ChangeDOSEN = RegisterSenderOfMessage("ChangeDOSEN");

        // All 16 entries start at value 0, which means RAM, page 0, with the low bits taken from
        // 7FFD. Index arithmetic in this class never exceeds 7, so only entries 0–7 are reached.
        for (int i = 0; i < 16; i++) {
            ru2[i] = new ru2_struct();
        }
    }

    /**
     * Shown only while visible. selectAll followed by replaceSelection swaps the whole text for
     * the first eight entries and the decoded 7FFD fields.
     */
    public void updateControlArea() {
        if (isVisible()) {
            String str = "RU2[x]=Page,_ram,mx\n";
            for (int i = 0; i < 8; i++) {
                str += "RU2[" + i + "]=" + ru2[i].getPage() + "," + ru2[i].get_ram() + "," + ru2[i].getMx() + "\n";
            }
            str += "7FFD:page=" + port_s128.getPage() + ",scr2=" + port_s128.getScr2() + ",rom2=" + port_s128.getRom2() + ",lock=" + port_s128.getLock() + "\n";
            ru2state.selectAll();
            ru2state.replaceSelection(str);
        }
    }

    /**
     * Returns false without binding when n_page is at or above the array size.
     */
    protected boolean bindRAMpage(int n_page, RAM16 page) {
        if (n_page < max_ram_pages) {
            ram_pages[n_page] = page;
            return true;
        } else
            return false;
    }

    public String getName() {
        return "TURBO2+ Memory Manager";
    }

    public int getInfo() {
        return COF_WRMEM | COF_RDMEM | COF_OUTPORT;
    }

    protected boolean bindROMpage(int n_page, ROM16 page) {
        if (n_page < max_rom_pages) {
            rom_pages[n_page] = page;
            return true;
        } else
            return false;
    }

    public byte RdMEM(int Addr, byte PrevValue) {
        byte result = PrevValue;
        // Entry index example: Addr 0x8000 with rom2 set gives 2 | 4 = 6. With rom2 clear, only
        // entries 0–3 are used.
        int tmp = (Addr & 0xC000) >> 14 | (port_s128.getRom2() != 0 ? 4 : 0);
        int _ram = ru2[tmp].get_ram();
        // DOS switching reacts only to M1 (opcode fetch) cycles, not to data reads.
        if (computer.getCPU().isM1()) {
            if ((Addr >= 0x3D00) & (Addr <= 0x3DFF)) {
                //    $3D00-$3DFF
                if (port_s128.getRom2() == 1) {
                    //    $3D00-$3DFF in Basic
                    if (_ram == 1) {
                        // A fetch in $3D00-$3DFF from a quarter mapped to ROM turns DOS on. The
                        // message is sent only on the 0→1 change.
                        if (dosen == 0) {
                            dosen = 1;
                            //    switch to DOS at $3D00-$3DFF
                            SendMessage(ChangeDOSEN, new MsgEvent(dosen, 0));
                        }
                    } else if (dosen == 1 && cpm == 0) {
                        //    $3D00-$3DFF in DOS CP/M not de-activated
                        dosen = 0;
                        //    deactivate DOS
                        SendMessage(ChangeDOSEN, new MsgEvent(dosen, 0));
                    }
                }
            } else if (_ram == 0 && dosen == 1 && cpm == 0) {
                //    Outside of $3D00-$3DFF...
                //    DOS activated
                dosen = 0;
                //    deactivate DOS
                SendMessage(ChangeDOSEN, new MsgEvent(dosen, 0));
            }
        }
        int addr;

        // A _ram value of 0 selects RAM and 1 selects ROM. The index is the same one computed as
        // tmp above.
        if (RU2enabled) {
            addr = ((Addr & 0xC000) >> 14) | (port_s128.getRom2() != 0 ? 4 : 0);

            switch (ru2[addr].get_ram()) {
                case 0:
                    if (ru2[addr].getMx() == 1)
                    {
                        int page = ru2[addr].getPage();
                        if (page < max_ram_pages) result = ram_pages[page].Read(Addr & 0x3fff);
                        else result = ram_pages[page & (max_ram_pages - 1)].Read(Addr & 0x3fff);
                    } else {
                        // With the mx flag clear, the latch supplies bits 0–2 and the entry keeps
                        // bits 3–5. Example: latch page 5 with entry page 0x0A gives 5 | 8 = 13.
                        int page = port_s128.getPage() | (ru2[addr].getPage() & 0xF8);
                        if (page < max_ram_pages) result = ram_pages[page].Read(Addr & 0x3fff);
                        else result = ram_pages[page & (max_ram_pages - 1)].Read(Addr & 0x3fff);
                    }
                    break;
                case 1:
                    // For ROM, the mx flag set takes the page's low three bits. Otherwise dosen
                    // picks the odd or even page of a pair; for example, entry page 2 with dosen 1
                    // reads ROM page 3.
                    if (ru2[addr].getMx() == 1)
                        result = rom_pages[ru2[addr].getPage() & 7].Read(Addr & 0x3fff);
                    else
                        result = rom_pages[(ru2[addr].getPage() & 6) | dosen].Read(Addr & 0x3fff);
                    break;
                default:
                    break;
            }
        } else
            result = rom_pages[7].Read(Addr & 0x3fff);
        return result;
    }

    /**
     * Uses the same entry and page selection as RdMEM, but a quarter mapped to ROM only logs the
     * attempt and stores nothing.
     */
    public void WrMEM(int Addr, byte Value) {
        int addr;
        if (RU2enabled) {
            addr = ((Addr & 0xC000) >> 14) | (port_s128.getRom2() != 0 ? 4 : 0);

            switch (ru2[addr].get_ram()) {
                case 0:
                    if (ru2[addr].getMx() == 1)
                    {
                        int page = ru2[addr].getPage();
                        if (page < max_ram_pages) ram_pages[page].Write(Addr & 0x3fff, Value);
                        else ram_pages[page & (max_ram_pages - 1)].Write(Addr & 0x3fff, Value);
                    } else {
                        int page = port_s128.getPage() | (ru2[addr].getPage() & 0xF8);
                        if (page < max_ram_pages) ram_pages[page].Write(Addr & 0x3fff, Value);
                        else ram_pages[page & (max_ram_pages - 1)].Write(Addr & 0x3fff, Value);
                    }
                    break;
                case 1:
                    logger.log(1, String.format("Tried to write to ROM at %04X. RU2 enabled.", Addr));
                    break;
                default:
                    break;
            }
        } else
            logger.log(1, "Tried to write to ROM");
    }

    /**
     * Decodes a byte written to 7FFD: bits 0–2 are the RAM page, bit 3 is scr2, bit 4 is rom2 and
     * bit 5 is lock.
     */
    private class port_s128_struct {
        private byte value;

        public byte getValue() {
            return value;
        }

        public void setValue(byte value) {
            this.value = value;
            page = value & 7;
            scr2 = (value & 8) >> 3;
            rom2 = (value & 16) >> 4;
            lock = (value & 32) >> 5;
        }

        public int getPage() {
            return page;
        }

        public int getScr2() {
            return scr2;
        }

        public int getRom2() {
            return rom2;
        }

        public int getLock() {
            return lock;
        }

        private int page;
        private int scr2;
        private int rom2;
        private int lock;
    }

    /**
     * The first branch matches ports with bits 0, 1, 2, 4 and 7 all set. The second matches ports
     * with A15 and A1 clear, and then also requires A9.
     */
    public void OutPORT(int Port, byte Value) {
        int addr;
        if ((Port & 0x97) == 0x97) {
            //     $10F7
            if ((Port & 8) == 0) {
                //     Active A3=0
                if (dosen == 1) {       //             DOS mode currently active allowing RU2 to be updated
                    // The target entry is chosen from port bits 14–15 and rom2, the same way RdMEM
                    // chooses one from address bits.
                    addr = ((Port & 0xC000) >> 14) | (port_s128.getRom2() != 0 ? 4 : 0);

                    // Entries are stored inverted; for example, writing 0xBF stores 0x40, which is
                    // ROM page 0 with the mx flag clear.
                    ru2[addr].setValue((byte) (~Value & 0xff));
                    updateControlArea();
                }
            }
        } else if ((Port & 0x8002) == 0x0000) {
            //    A1 = 0 && A15 = 0;
            if ((Port & 0x200) == 0x200) {
                //     $7FFD=0...
                if (port_s128.getLock() == 0) {
                    // The old latch value is copied so scr2 can be compared. ChangeSCR2 goes out
                    // only when bit 3 actually changes.
                    port_s128_struct tmp = new port_s128_struct();

                    tmp.setValue(port_s128.getValue());
                    port_s128.setValue(Value);

                    if (port_s128.getScr2() != tmp.getScr2()) SendMessage(ChangeSCR2, new MsgEvent(port_s128.getScr2(), 0));
                }
                // Runs even when the latch is locked and the write is ignored. Once lock is set,
                // only Reset, which writes 0, clears it.
                updateControlArea();
            }
        }
    }

    /**
     * Through enableCPM, dosen is set again and ChangeDOSEN is broadcast. The ru2 entries keep
     * their values, but every read goes to ROM page 7 until ChangePEN turns RU2 back on.
     */
    public void Reset() {
        dosen = 1;
        cpm = 1;
        enableCPM();
        port_s128.setValue((byte) 0);
        RU2enabled = false;
    }

    /**
     * Decodes an entry byte: bits 0–5 are the page, bit 6 is the RAM/ROM flag (1 means ROM) and
     * bit 7 is the mx flag.
     */
    private class ru2_struct {
        private byte value;

        public byte getValue() {
            return value;
        }

        public void setValue(byte value) {
            this.value = value;
            page = value & 0x3F;
            _ram = (value & 0x40) >> 6;
            mx = (value & 0x80) >> 7;
        }

        public int getPage() {
            return page;
        }

        public int get_ram() {
            return _ram;
        }

        public int getMx() {
            return mx;
        }

        private int page;
        private int _ram;
        private int mx;
    }

    void disableRU2() {
        RU2enabled = false;
    }

    void enableRU2() {
        RU2enabled = true;
    }

    /**
     * While cpm is 0, RdMEM may drop dosen back to 0.
     */
    void disableCPM() {
        cpm = 0;
        logger.log(1, "CPM is disabled");
    }

    /**
     * Forces DOS on and always broadcasts, even if dosen was already 1.
     */
    void enableCPM() {
        cpm = 1;
        dosen = 1;
        logger.log(1, "CPM is enabled");
        SendMessage(ChangeDOSEN, new MsgEvent(dosen, 0));
    }

    private port_s128_struct port_s128 = new port_s128_struct();
    private ru2_struct[] ru2 = new ru2_struct[16];
    private RAM16[] ram_pages;
    private int max_ram_pages;
    private int max_rom_pages;
    private Computer computer;
    private ROM16[] rom_pages;
    private int cpm;
    private int dosen;
    private boolean RU2enabled;
    private int ChangeSCR2;
    private int ChangeDOSEN;
    private JTextArea ru2state = new JTextArea(11, 20);

    public void listener(int ID, MsgEvent event) {
        if (ID == ChangePEN) ChangePEN(event.p1, event.p2);
        else if (ID == ChangeCPM) ChangeCPM(event.p1, event.p2);
    }

    /**
     * The sense is inverted: a nonzero CPM argument disables CP/M.
     */
    private void ChangeCPM(int CPM, int x) {
        if (CPM != 0) disableCPM();
        else enableCPM();
    }

    private void ChangePEN(int PEN, int x) {
        if (PEN != 0) enableRU2();
        else disableRU2();
    }

    private int ChangePEN;
    private int ChangeCPM;
}
