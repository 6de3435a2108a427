// Stand-in for the JZX emulator library's Z80 CPU (org.ixtavik.jzx), which no registry serves.
// It executes Z80 code through the spectrum's memory (read8/write8) and I/O bus (in8/out).
package org.ixtavik.jzx;

public class Z80 {
    private static final int FC = 0x01, FN = 0x02, FP = 0x04, F3 = 0x08, FH = 0x10, F5 = 0x20, FZ = 0x40, FS = 0x80;
    private static final int[] SZ53 = new int[256], SZ53P = new int[256];
    static {
        for (int i = 0; i < 256; i++) {
            SZ53[i] = (i & (FS | F5 | F3)) | (i == 0 ? FZ : 0);
            SZ53P[i] = SZ53[i] | ((Integer.bitCount(i) & 1) == 0 ? FP : 0);
        }
    }
    private static final int[] IM_MODE = {0, 0, 1, 2, 0, 0, 1, 2};

    private BaseMemory memory;
    private BaseIO io;
    private int a, f, b, c, d, e, h, l, a_, f_, b_, c_, d_, e_, h_, l_;
    private int ix, iy, sp, pc, i, r, im;
    private boolean iff1, iff2, halted, m1;
    private int tstates;
    private int xy; // 0: HL, 1: IX, 2: IY (the DD/FD prefix of the current instruction)

    public void init(BaseSpectrum spectrum, ILogger logger) {
        memory = spectrum.m_memory;
        io = spectrum.m_io;
        reset();
    }

    public void reset() {
        pc = 0;
        iff1 = iff2 = false;
        im = 0;
        i = r = 0;
        sp = 0xFFFF;
        a = f = 0xFF;
        halted = false;
    }

    public boolean isM1() {
        return m1;
    }

    public int getTStates() {
        return tstates;
    }

    /**
     * Only maskable interrupts are taken here, and IM 0 jumps to 0x38 like IM 1; a real Z80 in IM
     * 0 executes whatever opcode the device puts on the data bus.
     */
    public void interrupt() {
        if (!iff1)
            return;
        halted = false;
        iff1 = iff2 = false;
        incR();
        push(pc);
        if (im == 2) {
            // The vector's low byte is fixed at 0xFF in this stub; a real Z80 in IM 2 takes it
            // from the data bus. So with I=0x39 the new PC is read from 0x39FF and 0x3A00 here,
            // whatever the device supplies.
            pc = rd16((i << 8) | 0xFF);
            tstates += 19;
        } else {
            pc = 0x38;
            tstates += 13;
        }
    }

    public void step() {
        if (halted) {
            incR();
            tstates += 4;
            return;
        }
        xy = 0;
        int op = fetchM1();
        while (op == 0xDD || op == 0xFD) {
            xy = op == 0xDD ? 1 : 2;
            tstates += 4;
            op = fetchM1();
        }
        if (op == 0xCB) {
            int addr = xy == 0 ? (h << 8) | l : (idx() + (byte) fetch()) & 0xFFFF;
            execCB(xy == 0 ? fetchM1() : fetch(), addr);
        } else if (op == 0xED) {
            xy = 0;
            execED(fetchM1());
        } else
            exec(op);
    }

    public String toString() {
        return String.format("PC=%04X SP=%04X AF=%04X BC=%04X DE=%04X HL=%04X IX=%04X IY=%04X I=%02X R=%02X IFF=%d/%d T=%d",
                pc, sp, (a << 8) | f, bc(), de(), (h << 8) | l, ix, iy, i, r, iff1 ? 1 : 0, iff2 ? 1 : 0, tstates);
    }

    // bus
    private int rd(int addr) {
        return memory.read8(addr & 0xFFFF) & 0xFF;
    }

    private void wr(int addr, int v) {
        memory.write8(addr & 0xFFFF, v & 0xFF);
    }

    private int rd16(int addr) {
        return rd(addr) | (rd(addr + 1) << 8);
    }

    private void wr16(int addr, int v) {
        wr(addr, v);
        wr(addr + 1, v >> 8);
    }

    private int in(int port) {
        return io.in8(port & 0xFFFF) & 0xFF;
    }

    private void out(int port, int v) {
        io.out(port & 0xFFFF, v & 0xFF);
    }

    private void incR() {
        r = (r & 0x80) | ((r + 1) & 0x7F);
    }

    private int fetchM1() {
        m1 = true;
        int op = rd(pc);
        m1 = false;
        pc = (pc + 1) & 0xFFFF;
        incR();
        return op;
    }

    private int fetch() {
        int v = rd(pc);
        pc = (pc + 1) & 0xFFFF;
        return v;
    }

    private int fetch16() {
        int v = fetch();
        return v | (fetch() << 8);
    }

    private void push(int v) {
        sp = (sp - 2) & 0xFFFF;
        wr16(sp, v);
    }

    private int pop() {
        int v = rd16(sp);
        sp = (sp + 2) & 0xFFFF;
        return v;
    }

    // registers
    private int bc() {
        return (b << 8) | c;
    }

    private int de() {
        return (d << 8) | e;
    }

    private int idx() {
        return xy == 0 ? (h << 8) | l : xy == 1 ? ix : iy;
    }

    private void setIdx(int v) {
        v &= 0xFFFF;
        if (xy == 0) {
            h = v >> 8;
            l = v & 0xFF;
        } else if (xy == 1)
            ix = v;
        else
            iy = v;
    }

    private int rp(int p) {
        switch (p) {
            case 0: return bc();
            case 1: return de();
            case 2: return idx();
            default: return sp;
        }
    }

    private void setRp(int p, int v) {
        v &= 0xFFFF;
        switch (p) {
            case 0: b = v >> 8; c = v & 0xFF; break;
            case 1: d = v >> 8; e = v & 0xFF; break;
            case 2: setIdx(v); break;
            default: sp = v;
        }
    }

    // register r (0..7 but 6) of an instruction; mode 0 means H and L even under a DD/FD prefix
    private int reg(int n, int mode) {
        switch (n) {
            case 0: return b;
            case 1: return c;
            case 2: return d;
            case 3: return e;
            case 4: return mode == 0 ? h : (mode == 1 ? ix : iy) >> 8;
            case 5: return mode == 0 ? l : (mode == 1 ? ix : iy) & 0xFF;
            default: return a;
        }
    }

    private void setReg(int n, int mode, int v) {
        v &= 0xFF;
        switch (n) {
            case 0: b = v; break;
            case 1: c = v; break;
            case 2: d = v; break;
            case 3: e = v; break;
            case 4:
                if (mode == 0) h = v;
                else if (mode == 1) ix = (ix & 0xFF) | (v << 8);
                else iy = (iy & 0xFF) | (v << 8);
                break;
            case 5:
                if (mode == 0) l = v;
                else if (mode == 1) ix = (ix & 0xFF00) | v;
                else iy = (iy & 0xFF00) | v;
                break;
            default: a = v;
        }
    }

    // address of the (HL) operand, or (IX+d)/(IY+d) under a prefix
    private int memAddr() {
        if (xy == 0)
            return (h << 8) | l;
        tstates += 8;
        return (idx() + (byte) fetch()) & 0xFFFF;
    }

    private boolean cond(int cc) {
        switch (cc) {
            case 0: return (f & FZ) == 0;
            case 1: return (f & FZ) != 0;
            case 2: return (f & FC) == 0;
            case 3: return (f & FC) != 0;
            case 4: return (f & FP) == 0;
            case 5: return (f & FP) != 0;
            case 6: return (f & FS) == 0;
            default: return (f & FS) != 0;
        }
    }

    // arithmetic
    private void alu(int op, int v) {
        int res;
        switch (op) {
            case 0: case 1: // ADD, ADC
                res = a + v + (op == 1 ? f & FC : 0);
                f = ((res >> 8) & FC) | ((a ^ v ^ res) & FH) | (((a ^ ~v) & (a ^ res) & 0x80) != 0 ? FP : 0) | SZ53[res & 0xFF];
                a = res & 0xFF;
                break;
            case 2: case 3: case 7: // SUB, SBC, CP
                res = a - v - (op == 3 ? f & FC : 0);
                f = ((res >> 8) & FC) | FN | ((a ^ v ^ res) & FH) | (((a ^ v) & (a ^ res) & 0x80) != 0 ? FP : 0) | SZ53[res & 0xFF];
                if (op == 7)
                    f = (f & ~(F5 | F3)) | (v & (F5 | F3));
                else
                    a = res & 0xFF;
                break;
            case 4: a &= v; f = SZ53P[a] | FH; break;
            case 5: a ^= v; f = SZ53P[a]; break;
            default: a |= v; f = SZ53P[a];
        }
    }

    private int inc8(int v) {
        int res = (v + 1) & 0xFF;
        f = (f & FC) | (res == 0x80 ? FP : 0) | ((res & 0x0F) == 0 ? FH : 0) | SZ53[res];
        return res;
    }

    private int dec8(int v) {
        int res = (v - 1) & 0xFF;
        f = (f & FC) | FN | (res == 0x7F ? FP : 0) | ((v & 0x0F) == 0 ? FH : 0) | SZ53[res];
        return res;
    }

    private int add16(int x, int y) {
        int res = x + y;
        f = (f & (FS | FZ | FP)) | ((res >> 16) & FC) | (((x ^ y ^ res) >> 8) & FH) | ((res >> 8) & (F5 | F3));
        return res & 0xFFFF;
    }

    private int adc16(int x, int y, boolean sub) {
        int res = sub ? x - y - (f & FC) : x + y + (f & FC);
        int ov = sub ? (x ^ y) & (x ^ res) : (x ^ ~y) & (x ^ res);
        f = ((res >> 16) & FC) | (sub ? FN : 0) | (((x ^ y ^ res) >> 8) & FH) | ((ov & 0x8000) != 0 ? FP : 0)
                | ((res >> 8) & (FS | F5 | F3)) | ((res & 0xFFFF) == 0 ? FZ : 0);
        return res & 0xFFFF;
    }

    private int rot(int op, int v) {
        int res, cy;
        switch (op) {
            case 0: cy = v >> 7; res = (v << 1) | cy; break;           // RLC
            case 1: cy = v & 1; res = (v >> 1) | (cy << 7); break;     // RRC
            case 2: cy = v >> 7; res = (v << 1) | (f & FC); break;     // RL
            case 3: cy = v & 1; res = (v >> 1) | ((f & FC) << 7); break; // RR
            case 4: cy = v >> 7; res = v << 1; break;                  // SLA
            case 5: cy = v & 1; res = (v & 0x80) | (v >> 1); break;    // SRA
            case 6: cy = v >> 7; res = (v << 1) | 1; break;            // SLL
            default: cy = v & 1; res = v >> 1;                         // SRL
        }
        res &= 0xFF;
        f = SZ53P[res] | cy;
        return res;
    }

    private void bit(int n, int v) {
        int res = v & (1 << n);
        f = (f & FC) | FH | (res == 0 ? FZ | FP : 0) | (res & FS) | (v & (F5 | F3));
    }

    private void daa() {
        int diff = 0, cy = f & FC, lo = a & 0x0F;
        if ((f & FH) != 0 || lo > 9)
            diff = 6;
        if (cy != 0 || a > 0x99) {
            diff |= 0x60;
            cy = FC;
        }
        int hf = (f & FN) != 0 ? ((f & FH) != 0 && lo < 6 ? FH : 0) : (lo > 9 ? FH : 0);
        a = ((f & FN) != 0 ? a - diff : a + diff) & 0xFF;
        f = SZ53P[a] | cy | hf | (f & FN);
    }

    private void exec(int op) {
        int x = op >> 6, y = (op >> 3) & 7, z = op & 7, p = y >> 1, q = y & 1, v;
        switch (x) {
            case 0:
                switch (z) {
                    case 0:
                        if (y == 0)
                            tstates += 4;
                        else if (y == 1) {
                            v = a; a = a_; a_ = v;
                            v = f; f = f_; f_ = v;
                            tstates += 4;
                        } else if (y == 2) { // DJNZ
                            v = (byte) fetch();
                            b = (b - 1) & 0xFF;
                            if (b != 0) {
                                pc = (pc + v) & 0xFFFF;
                                tstates += 13;
                            } else
                                tstates += 8;
                        } else { // JR, JR cc
                            v = (byte) fetch();
                            if (y == 3 || cond(y - 4)) {
                                pc = (pc + v) & 0xFFFF;
                                tstates += 12;
                            } else
                                tstates += 7;
                        }
                        break;
                    case 1:
                        if (q == 0) {
                            setRp(p, fetch16());
                            tstates += 10;
                        } else {
                            setIdx(add16(idx(), rp(p)));
                            tstates += 11;
                        }
                        break;
                    case 2:
                        switch (y) {
                            case 0: wr(bc(), a); tstates += 7; break;
                            case 1: a = rd(bc()); tstates += 7; break;
                            case 2: wr(de(), a); tstates += 7; break;
                            case 3: a = rd(de()); tstates += 7; break;
                            case 4: wr16(fetch16(), idx()); tstates += 16; break;
                            case 5: setIdx(rd16(fetch16())); tstates += 16; break;
                            case 6: wr(fetch16(), a); tstates += 13; break;
                            default: a = rd(fetch16()); tstates += 13;
                        }
                        break;
                    case 3:
                        setRp(p, rp(p) + (q == 0 ? 1 : -1));
                        tstates += 6;
                        break;
                    case 4: case 5:
                        if (y == 6) {
                            v = memAddr();
                            wr(v, z == 4 ? inc8(rd(v)) : dec8(rd(v)));
                            tstates += 11;
                        } else {
                            setReg(y, xy, z == 4 ? inc8(reg(y, xy)) : dec8(reg(y, xy)));
                            tstates += 4;
                        }
                        break;
                    case 6:
                        if (y == 6) {
                            v = memAddr();
                            wr(v, fetch());
                            tstates += xy == 0 ? 10 : 7;
                        } else {
                            setReg(y, xy, fetch());
                            tstates += 7;
                        }
                        break;
                    default:
                        tstates += 4;
                        switch (y) {
                            case 0: case 1: case 2: case 3: // RLCA, RRCA, RLA, RRA
                                int keep = f & (FS | FZ | FP);
                                a = rot(y, a);
                                f = keep | (f & FC) | (a & (F5 | F3));
                                break;
                            case 4: daa(); break;
                            case 5: a ^= 0xFF; f = (f & (FS | FZ | FP | FC)) | FH | FN | (a & (F5 | F3)); break;
                            case 6: f = (f & (FS | FZ | FP)) | FC | (a & (F5 | F3)); break;
                            default: f = (f & (FS | FZ | FP)) | ((f & FC) != 0 ? FH : FC) | (a & (F5 | F3));
                        }
                }
                break;
            case 1:
                if (y == 6 && z == 6) {
                    halted = true;
                    tstates += 4;
                } else if (z == 6) {
                    setReg(y, 0, rd(memAddr()));
                    tstates += 7;
                } else if (y == 6) {
                    wr(memAddr(), reg(z, 0));
                    tstates += 7;
                } else {
                    setReg(y, xy, reg(z, xy));
                    tstates += 4;
                }
                break;
            case 2:
                if (z == 6) {
                    alu(y, rd(memAddr()));
                    tstates += 7;
                } else {
                    alu(y, reg(z, xy));
                    tstates += 4;
                }
                break;
            default:
                switch (z) {
                    case 0:
                        if (cond(y)) {
                            pc = pop();
                            tstates += 11;
                        } else
                            tstates += 5;
                        break;
                    case 1:
                        if (q == 0) {
                            v = pop();
                            if (p == 3) {
                                a = v >> 8;
                                f = v & 0xFF;
                            } else
                                setRp(p, v);
                            tstates += 10;
                        } else if (p == 0) {
                            pc = pop();
                            tstates += 10;
                        } else if (p == 1) { // EXX
                            v = b; b = b_; b_ = v;
                            v = c; c = c_; c_ = v;
                            v = d; d = d_; d_ = v;
                            v = e; e = e_; e_ = v;
                            v = h; h = h_; h_ = v;
                            v = l; l = l_; l_ = v;
                            tstates += 4;
                        } else if (p == 2) {
                            pc = idx();
                            tstates += 4;
                        } else {
                            sp = idx();
                            tstates += 6;
                        }
                        break;
                    case 2:
                        v = fetch16();
                        if (cond(y))
                            pc = v;
                        tstates += 10;
                        break;
                    case 3:
                        switch (y) {
                            case 0: pc = fetch16(); tstates += 10; break;
                            case 2: out((a << 8) | fetch(), a); tstates += 11; break;
                            case 3: a = in((a << 8) | fetch()); tstates += 11; break;
                            case 4:
                                v = rd16(sp);
                                wr16(sp, idx());
                                setIdx(v);
                                tstates += 19;
                                break;
                            case 5:
                                v = d; d = h; h = v;
                                v = e; e = l; l = v;
                                tstates += 4;
                                break;
                            case 6: iff1 = iff2 = false; tstates += 4; break;
                            // EI takes effect at once here, so an interrupt can be accepted before
                            // the next instruction runs; a real Z80 accepts none until the
                            // instruction after EI has finished.
                            default: iff1 = iff2 = true; tstates += 4;
                        }
                        break;
                    case 4:
                        v = fetch16();
                        if (cond(y)) {
                            push(pc);
                            pc = v;
                            tstates += 17;
                        } else
                            tstates += 10;
                        break;
                    case 5:
                        if (q == 0) {
                            push(p == 3 ? (a << 8) | f : rp(p));
                            tstates += 11;
                        } else { // CALL nn
                            v = fetch16();
                            push(pc);
                            pc = v;
                            tstates += 17;
                        }
                        break;
                    case 6:
                        alu(y, fetch());
                        tstates += 7;
                        break;
                    default: // RST
                        push(pc);
                        pc = y << 3;
                        tstates += 11;
                }
        }
    }

    // CB opcodes on a register or on (addr): (HL), or (IX+d)/(IY+d) under a prefix
    private void execCB(int op, int addr) {
        int x = op >> 6, y = (op >> 3) & 7, z = op & 7;
        boolean memory = xy != 0 || z == 6;
        int v = memory ? rd(addr) : reg(z, 0);
        if (x == 1) {
            // For BIT on (HL) or (IX+d), flags 5 and 3 come from the tested byte in this stub; a
            // real Z80 takes them from an internal address register.
            bit(y, v);
            tstates += xy != 0 ? 16 : memory ? 12 : 8;
            return;
        }
        v = x == 0 ? rot(y, v) : x == 2 ? v & ~(1 << y) : v | (1 << y);
        if (memory)
            wr(addr, v);
        if (z != 6) // the DDCB/FDCB forms also copy the result into the register
            setReg(z, 0, v);
        tstates += xy != 0 ? 19 : memory ? 15 : 8;
    }

    private void execED(int op) {
        int x = op >> 6, y = (op >> 3) & 7, z = op & 7, p = y >> 1, q = y & 1, v;
        if (x == 2 && z <= 3 && y >= 4) {
            block(y, z);
            return;
        }
        if (x != 1) {
            tstates += 8;
            return;
        }
        switch (z) {
            case 0: // IN r,(C)
                v = in(bc());
                f = (f & FC) | SZ53P[v];
                if (y != 6)
                    setReg(y, 0, v);
                tstates += 12;
                break;
            case 1: // OUT (C),r
                out(bc(), y == 6 ? 0 : reg(y, 0));
                tstates += 12;
                break;
            case 2: // SBC HL,rp / ADC HL,rp
                setIdx(adc16(idx(), rp(p), q == 0));
                tstates += 15;
                break;
            case 3:
                v = fetch16();
                if (q == 0)
                    wr16(v, rp(p));
                else
                    setRp(p, rd16(v));
                tstates += 20;
                break;
            case 4: // NEG
                v = a;
                a = 0;
                alu(2, v);
                tstates += 8;
                break;
            case 5: // RETN, RETI
                iff1 = iff2;
                pc = pop();
                tstates += 14;
                break;
            case 6:
                im = IM_MODE[y];
                tstates += 8;
                break;
            default:
                tstates += 9;
                switch (y) {
                    case 0: i = a; break;
                    case 1: r = a; break;
                    case 2: case 3:
                        a = y == 2 ? i : r;
                        f = (f & FC) | SZ53[a] | (iff2 ? FP : 0);
                        break;
                    case 4: case 5: // RRD, RLD
                        int hl = (h << 8) | l;
                        v = rd(hl);
                        if (y == 4) {
                            wr(hl, (a << 4) | (v >> 4));
                            a = (a & 0xF0) | (v & 0x0F);
                        } else {
                            wr(hl, (v << 4) | (a & 0x0F));
                            a = (a & 0xF0) | (v >> 4);
                        }
                        f = (f & FC) | SZ53P[a];
                        tstates += 9;
                        break;
                    default:
                        tstates -= 1;
                }
        }
    }

    // LDI/LDD/LDIR/LDDR, CPI..., INI..., OUTI... (y: 4 I, 5 D, 6 IR, 7 DR; z: 0 LD, 1 CP, 2 IN, 3 OUT)
    private void block(int y, int z) {
        int step = (y & 1) == 0 ? 1 : -1, hl = (h << 8) | l, v;
        boolean again;
        if (z == 0) {
            v = rd(hl);
            wr(de(), v);
            setRp(1, de() + step);
            setRp(0, bc() - 1);
            v += a;
            f = (f & (FS | FZ | FC)) | (bc() != 0 ? FP : 0) | (v & F3) | ((v << 4) & F5);
            again = bc() != 0;
        } else if (z == 1) {
            v = rd(hl);
            int res = (a - v) & 0xFF;
            setRp(0, bc() - 1);
            f = (f & FC) | FN | (bc() != 0 ? FP : 0) | ((a ^ v ^ res) & FH) | (res & FS) | (res == 0 ? FZ : 0);
            int n = res - ((f & FH) != 0 ? 1 : 0);
            f |= (n & F3) | ((n << 4) & F5);
            again = bc() != 0 && res != 0;
        } else {
            if (z == 2) {
                v = in(bc());
                wr(hl, v);
                b = (b - 1) & 0xFF;
            } else {
                b = (b - 1) & 0xFF;
                out(bc(), rd(hl));
            }
            // INI, IND, OUTI and OUTD keep C and always set N here; on a real Z80, N copies bit 7
            // of the byte moved, and C, H and P/V also depend on that byte.
            f = (f & FC) | FN | SZ53[b];
            again = b != 0;
        }
        hl = (hl + step) & 0xFFFF;
        h = hl >> 8;
        l = hl & 0xFF;
        if (y >= 6 && again) {
            pc = (pc - 2) & 0xFFFF;
            tstates += 21;
        } else
            tstates += 16;
    }
}
