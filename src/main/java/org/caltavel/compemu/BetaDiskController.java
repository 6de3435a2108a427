/*
 * Emulates a disk interface built from a VG93 controller and four DiskDrive objects. A system
 * register write selects the drive handed to the VG93, resets the VG93 on a rising bit 2 and
 * latches the head and FM bits. A read of that register reports the VG93 INTRQ and DRQ lines.
 * SpinDrives advances every drive and lets the VG93 take a byte from the latched head.
 * CopyTRDfileToDiskDrive turns a TRD image into raw track bytes inside a drive's data array.
 */
package org.caltavel.compemu;

public class BetaDiskController implements DiskControllerOfComputer {
	
	private ILogger logger;
	
	private VG93 vg93;
	private int NUMdrives;
	private DiskDrive[] drives;
	private int curDrive; //number of current DiskDrive, 0..NUMdrives-1
	private boolean resetBit;
	private int head; //0 or 1
	private int FMmode;
	
	public BetaDiskController(ILogger l){
		logger = l;
		vg93=new VG93(logger);
		NUMdrives = 4;
		drives = new DiskDrive[NUMdrives];
		for(int i=0;i<NUMdrives;i++)
			drives[i]=new DiskDrive(logger);
		curDrive=0;
		vg93.setDrive(drives[curDrive]);
		head=0;
		FMmode=0;
	}
	
	public byte ReadSystemReg() {
	    byte Result=(byte)0xff;
	    // With INTRQ 0 the mask is 0x7f and bit 7 clears; with INTRQ 1 it is 0xff and the bit
	    // stays set. DRQ does the same for bit 6.
	    Result &= (vg93.getINTRQ() << 7) | 0x7f;
	    Result &= (vg93.getDRQ() << 6) | 0xbf;

	    return Result;
	}
	public void WriteSystemReg(byte Value) {
		if((Value & 3) < NUMdrives){
			curDrive=Value & 3;
		    vg93.setDrive(drives[curDrive]);
		}
	    // A reset fires only when bit 2 goes from 0 to 1, because resetBit stops a held bit from
	    // resetting again on every write.
	    if((Value & 4) != 0) 
	    	if (!resetBit) {
	    		vg93.Reset();
	    		resetBit = true;
	    	}
	    if ((Value & 4) == 0) resetBit = false;
	    if ((Value & 8) == 0)
	    	logger.log(1,"HLT bit of System register set to 0");
	    head = (Value & 0x10) >> 4;
	    FMmode = (Value & 0x20) >> 5;
	}

	public void SpinDrives(int mks) {
		for(int i=0;i<NUMdrives;i++)
			drives[i].spin();
	    vg93.AppearNewByte(head);
	}
	public DiskDrive getDiskDrive(int NumDrive) {
		if(NumDrive<NUMdrives)
			return drives[NumDrive];
		return null;
	}
	
	public void CopyTRDfileToDiskDrive(byte[] TRDfile, int NUMdrive){
		int[] interleave=new int[]{1, 9, 2, 10, 3, 11, 4, 12, 5, 13, 6, 14, 7, 15, 8, 16}; 
	    if(NUMdrive<NUMdrives){
	    	int ptr=0;
	    	TRDimage_def TRDimage= new TRDimage_def(TRDfile);
	    	DiskDrive drive = getDiskDrive(NUMdrive);
	    	byte[] data = drive.getDiskData();
	    	for(int track=0;track<80;track++)
	    	    for(int head=1;head>=0;head--){
	    	    	// Each side block is 6656 bytes: this zero, 16 sectors of 384 bytes (6144),
	    	    	// then 6655-6144 = 511 bytes of 0x4e. The drive's array therefore needs 160
	    	    	// blocks, or 1064960 bytes, and side 1 is written before side 0.
	    	    	data[ptr++]=0;
	    	    	int counter=6655;
	    	    	int keep_ptr = ptr;
	    	    	for(int sector=0;sector<16;sector++)
	    	    		ptr+=FillOneRawTRDOSsector(data, ptr, track, interleave[sector], TRDimage.disk[track][head][interleave[sector]-1]);
	    	    	counter-=ptr-keep_ptr;
	    	    	ptr=FillMem(data, ptr, 0x4e, counter);
	    	    }
	    }
	}
	
	private int FillMem(byte[] dest, int raw, int val8, int count){
	    // The count is never negative here, since the 16 sectors take 6144 of the 6655 bytes.
	    if(count<0){
	    	logger.log(1,"Error in FillMem");
	    	System.exit(1);
	    }
	    for(int i=0;i<count;i++){
	    	dest[raw]=(byte)(val8 & 0xff);
	    	raw++;
	    }
	    return raw;
	}
	
	private int FillOneRawTRDOSsector(byte[] dest, int raw, int track, int sector, byte[] data){
	    // Each sector takes 384 bytes: a 31-byte ID part holding the track, a zero, the sector
	    // number and 1, then a 22-byte gap, 14 bytes before the data, the 256 data bytes, one end
	    // byte and a 60-byte gap.
	    int ptr=FillMem(dest, raw, 0x4e, 10);
	    ptr=FillMem(dest, ptr, 0, 12);
	    ptr=FillMem(dest, ptr, 0xf5, 3);
	    ptr=FillMem(dest, ptr, 0xfe, 1);
	    ptr=FillMem(dest, ptr, track, 1);
	    ptr=FillMem(dest, ptr, 0, 1);
	    ptr=FillMem(dest, ptr, sector, 1);
	    ptr=FillMem(dest, ptr, 1, 1);
	    ptr=FillMem(dest, ptr, 0xf7, 1);
	    ptr=FillMem(dest, ptr, 0x4e, 22);
	    ptr=FillMem(dest, ptr, 0, 10);
	    ptr=FillMem(dest, ptr, 0xf5, 3);
	    ptr=FillMem(dest, ptr, 0xfb, 1);
	    System.arraycopy(data, 0, dest, ptr, 256);
	    ptr+=256;
	    ptr=FillMem(dest, ptr, 0xf7, 1);
	    ptr=FillMem(dest, ptr, 0x4e, 60);
	    return ptr-raw;
	}

	
	public VG93 getVg93() {
		return vg93;
	}

}
