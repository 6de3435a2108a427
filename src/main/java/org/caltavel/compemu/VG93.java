/*
 * Emulates a VG93 floppy disk controller at register level: the host writes the command, track,
 * sector and data registers and reads status, while AppearNewByte is called once for each byte
 * passing under the head. Stepping commands run to completion inside setCommandReg. Sector,
 * address and format commands only arm LongCommand, and AppearNewByte carries them out byte by
 * byte. Each AppearNewByte call first advances the RawData parser, which follows gaps, sync bytes,
 * ID and data fields on the track, then drives the LongCommand machine, which watches that parser
 * to find its record. DRQ is shared with the host side: a data register access clears it, and a
 * DRQ still set on the next byte ends the command with S2. setDrive must be called before stepping
 * commands or AppearNewByte, because those paths call drive.
 */
package org.caltavel.compemu;

public class VG93 {
	/**
	 * Starts the track parser idle (NP) with its byte count at zero; the drive is not set here and
	 * has to come from setDrive.
	 */
	public VG93(ILogger v) {
		logger=v;
		RawData.Status.val=StatusOfTrackData_enum.NP;
		RawData.byteCounter=0;
	}
	public byte getDataReg() {
		// Reading clears S1 and DRQ, which acknowledges the byte; if DRQ is still 1 when
		// AppearNewByte handles the next byte during a read, the command ends with S2.
		State&=~0x02;
		DRQ=0;
		return Data;
	}
	public void setDataReg(byte val) {
		// Writing clears S1 and DRQ in the same way, so the write and format states treat the byte
		// as supplied in time.
		Data=val;
		State&=~0x02;
		DRQ=0;
	}
	public byte getSectorReg() {
		// Sector is an int, so the mask keeps the low byte; for example, Sector 256 after repeated
		// multi-record increments reads back as 0.
		return ((byte)(Sector&0xff));
	}
	public void setSectorReg(byte val) {
		Sector=val;
	}
	public byte getTrackReg() {
		return (byte)(Track&0xff);
	}
	public void setTrackReg(byte val) {
		Track=val;
		logger.log(1,"Track set to "+Track);
	}
	public byte getStateReg() {
		// Only bits 7-4 of the last command pick which sensor bits are refreshed; for example,
		// 0x94 masks to 0x90, a multi-record read, so only S7 is updated. All other bits keep the
		// value that the last command or byte step gave them.
		switch(Command&(T4 | T5 | T6 | T7)) {
			case RESTORECOMMAND:
			case SEEKCOMMAND:
			case STEP:
			case STEP_DELAY:
			case STEP_FORWARD:
			case STEP_FORWARD_DELAY:
			case STEP_BACKWARD:
			case STEP_BACKWARD_DELAY:
			case INTERRUPTFORCECOMMAND:
				//s.indexhole
				if(drive.getIndexSensor())
					State |= S1;
				else
					State &= ~S1;
				//w.p.
				if(drive.getWriteProtectSensor())
					State |= S6;
				else
					State &= ~S6;
				break;
			// Type II and III commands, including the multi-record variants: S7 follows the ready
			// sensor.
			case READSECTORSCOMMAND:
			case READSECTORSCOMMAND | READSECTORSCOMMAND_MREC:
			case WRITESECTORSCOMMAND:
			case WRITESECTORSCOMMAND | READSECTORSCOMMAND_MREC:
			case READADDRESSCOMMAND:
			case WRITETRACKCOMMAND: //formatting
				//s.notready
				if(drive.getReadySensor())
					State |= S7;
				else
					State &= ~S7;
				break;
			default:
				logger.log(1,"Read State register after unrecognized command: "+Command);
				break;
		}
		return (byte)(State&0xff);
	}
	public void setCommandReg(byte val) {
		// Command is kept so that getStateReg can choose its bits later; the switch keys on bits
		// 7-4, and the low bits are read as flags by the helpers and the Type II setup.
		Command=val;
		switch(Command&(T4 | T5 | T6 | T7)) {
			case RESTORECOMMAND: { // Type I command
				// Reset head pos. sensor
				setSpeedOfMove(val);
				setVerifyHeadPos(val);
				setHeadOfDiskDrive(val);
				
				//find Zero Track
				for(int i=0; i < 256; i++) 
					if(drive.getZeroTrackSensor()) {
						Track=0;
						break;
					} else {
						MoveHeadFromCenter();
					}
				
				State=(S7 | S5);
				INTRQ=1;
				DRQ=0;
				break;
				}
			case SEEKCOMMAND: { // Type I command
				// Seek steps toward the value in the data register, one step per loop pass, and
				// updates Track with each step.
				logger.log(1,"Seek from "+Track+" to "+Data);
				setSpeedOfMove(val);
				setVerifyHeadPos(val);
				setHeadOfDiskDrive(val);

				//step toward the track held in the data register
				for(int i=0; i < 256;i++) 
					if(Track==Data)
						break;
					else if(Track < Data)
							MoveHeadToCenter();
						 else
							MoveHeadFromCenter();
				// Example: Track 3 and Data 5 take two inward steps and end equal, which gives
				// S7|S5; if 256 steps do not make them equal, S4 is added.
				if(Track==Data)
					State=(S7 | S5);
				else
					State=(S7 | S5 | S4);
				INTRQ=1;
				DRQ=0;
				break;
				}
			case STEP:
			case STEP_DELAY: { // Type I command
				logger.log(1,"One step from " + Track);
				setSpeedOfMove(val);
				setVerifyHeadPos(val);
				setHeadOfDiskDrive(val);

				int t=Track; // the head moves; the track register follows it only with the update flag
				// Repeats the direction of the last step: 1, set by MoveHeadToCenter, steps inward
				// and raises Track, and any other value steps outward.
				if(lastDirection == 1)
					MoveHeadToCenter();
				else
					MoveHeadFromCenter();
				// Bit 4 is the only difference between 0x20 and 0x30, so STEP restores the saved
				// Track while STEP_DELAY keeps the moved value; the forward and backward pairs
				// below follow the same rule.
				if((val & T4)==0)
					Track=t;
				break;
			}
			case STEP_FORWARD:
			case STEP_FORWARD_DELAY: { // Type I command
				logger.log(1,"One Forward step from "+Track);
				setSpeedOfMove(val);
				setVerifyHeadPos(val);
				setHeadOfDiskDrive(val);
				int t=Track;
				MoveHeadToCenter();
				if((val & T4)==0)
					Track=t;
				break;
			}
			case STEP_BACKWARD:
			case STEP_BACKWARD_DELAY: { // Type I command
				logger.log(1,"One Backward step from "+Track);
				setSpeedOfMove(val);
				setVerifyHeadPos(val);
				setHeadOfDiskDrive(val);
				int t=Track;
				MoveHeadFromCenter();
				if((val & T4)==0)
					Track=t;
				break;
			}
			case READSECTORSCOMMAND:
			case READSECTORSCOMMAND | READSECTORSCOMMAND_MREC: { // Type II command
				// Only arms the byte machine, which matches the next ID against Sector and Track.
				// Example 0x9C: head = 0x08>>3 = 1, check_head = 0 so any head matches, and bit 2
				// sets delay to 15000.
				LongCommand.Command=Command;
				
				LongCommand.State.val=StateOfLongCommand_enum.WAITSTREAMBYTE; //waiting for address mark
				LongCommand.head=(Command & T3) >> 3;
				LongCommand.check_head=(Command & T1) >> 1;
				LongCommand.delay= ((Command & T2)!=0) ? 15000 : 0;
				// This is the number of byte calls the command may wait before AppearNewByte times
				// it out with S4|S7; it is reloaded for each further sector of a multi-record
				// command.
				LongCommand.byteCounter=7000;

				// S0 stays set while the command runs; every end path in AppearNewByte writes a
				// State without S0 and raises INTRQ.
				State=S7 | S0; //notready
				INTRQ=0;
				DRQ=0;
				logger.log(1,"Read sector(s). Head: "+ LongCommand.head+", Sector: "+Sector+", Track: "+Track);

				break;
			}
			case WRITESECTORSCOMMAND:
			case WRITESECTORSCOMMAND | READSECTORSCOMMAND_MREC: { // Type II command
				logger.log(1,"Write sector(s)");
				// Write-protected media ends the write at once with S6 and INTRQ, and nothing is
				// armed.
				if(drive.getWriteProtectSensor()) {
					State= S7 | S6; //wp
					INTRQ=1;
					DRQ=0;
					
					break; 
				}
				LongCommand.Command=Command;
				
				LongCommand.State.val=StateOfLongCommand_enum.WAITSTREAMBYTE; //waiting for address mark
				LongCommand.head=(Command & T3) >> 3;
				LongCommand.check_head=(Command & T1) >> 1;
				LongCommand.delay= ((Command & T2)!=0) ? 15000 : 0;
				LongCommand.byteCounter=7000;

				State=S7 | S0; //notready
				INTRQ=0;
				DRQ=0;
			
				break;
			}
			case READADDRESSCOMMAND: { // Type III command
				logger.log(1,"Reading address");
				// Read address waits for the parser to reach any ID field; head and check_head are
				// not set or compared on this path.
				LongCommand.State.val=StateOfLongCommand_enum.WAITREADADDR;
				LongCommand.Command=Command;
				LongCommand.byteCounter=7000;
				State=S7 | S0;
				INTRQ=0;
				DRQ=0;
				break;
			}
			case INTERRUPTFORCECOMMAND: { // Type IV command
				logger.log(1,"Interrupt command " + Integer.toHexString(val));
				// Setting NOTPRESENT stops AppearNewByte from doing any more work for the aborted
				// command, and INTRQ is raised immediately.
				LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT; // Aborting command right now
				State=S7 | S5;
				INTRQ=1;
				DRQ=0;
				break;
			}
			case WRITETRACKCOMMAND: {
				logger.log(1,"Write track (format) command " + Integer.toHexString(val));
				// Within the 0xF0-0xFF group only 0xF8 has no effect; any other value starts
				// formatting unless the disk is write-protected.
				if(val != (byte)0xF8) { //it is because otherwise it is not correct format command
					if(drive.getWriteProtectSensor()) {
						State= S7|S6|S5;
						INTRQ=1;
						DRQ=0;
						break;
					}

					LongCommand.Command=Command;
					// Formatting first waits for the index pulse so that writing starts at the
					// beginning of a revolution.
					LongCommand.State.val=StateOfLongCommand_enum.WAITNEWTRACK;
					LongCommand.byteCounter=7000;
					State=S7 | S0; //notready
					INTRQ=0;
					DRQ=0;
					break;
				}
				break;
			}
			default: { // none command
				logger.log(1,"Unsupported VG93 command is: "+val);
				break;
			}
		}
	}
	/**
	 * Returns the registers and both state machines to idle; the drive and its motor are left as
	 * they are.
	 */
	void Reset() {
		Sector=0;
		Track=0;
		lastDirection=0;
		SpeedOfMove=0;
		INTRQ=0;
		DRQ=0;
		Data=0;
		LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
		RawData.Status.val=StatusOfTrackData_enum.NP;
		RawData.byteCounter=0;
		logger.log(1,"VG93 is resetted");
	}
	DiskDrive getDrive() {
		return drive;
	}
	void setDrive(DiskDrive v) {
		drive=v;
	}
	int getDRQ() {return DRQ;	}
	int getINTRQ() {return INTRQ;	}
	/**
	 * Index resets byteCounter to 0 and every other byte increments it, so WAITGAP4 with a zero
	 * count marks the index byte itself, which the format states depend on. The parser has to run
	 * before the command machine below, because that machine tests the parser state set during
	 * this same call.
	 */
	void AppearNewByte(int headFromController) {
		if(drive.getIndexSensor()) {
			RawData.Status.val=StatusOfTrackData_enum.WAITGAP4;
			RawData.byteCounter=0;
		}
		else { // if Index Sensor not detected now
			RawData.byteCounter++; //we are reading data track
			switch(RawData.Status.val) {
				// NP means the parser lost sync; it stays idle until the next index pulse.
				case StatusOfTrackData_enum.NP:
					break;
				default:
					logger.log(1,"Error in ReadRaw data cycle. RawData.Status.val = "+RawData.Status.val);
					break;
				case StatusOfTrackData_enum.WAITGAP4:
					// A 0x4E gap byte and then a 0x00 byte are both needed before sync capture can
					// begin.
					if(drive.ReadByte(headFromController) == 0x4E)
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP4B;
					break;
				case StatusOfTrackData_enum.WAITGAP4B:
					if(drive.ReadByte(headFromController) == 0x00)
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP1;
					break;
				// The first nonzero byte after the zeros begins a three-byte capture into C2, and
				// the byte after those three is taken as the mark.
				case StatusOfTrackData_enum.WAITGAP1: {
					byte data=drive.ReadByte(headFromController);
					if(data != 0x00) {
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP1A;
						RawData.C2[0]=data;
						RawData.currentFieldByteCounter=1;
						}
					}
					break;
				case StatusOfTrackData_enum.WAITGAP1A: {
					byte data=drive.ReadByte(headFromController);
					RawData.C2[RawData.currentFieldByteCounter]=data;
					RawData.currentFieldByteCounter++;
					if(RawData.currentFieldByteCounter == 3)
						RawData.Status.val=StatusOfTrackData_enum.MARK;
					}
					break;
				case StatusOfTrackData_enum.MARK: {
					// 0xFC goes back to waiting for a gap, 0xFE leads into the ID fields, and any
					// other value drops the parser to NP.
					int tmp=(drive.ReadByte(headFromController) & 0xFF);
					switch(tmp) {
						case 0xFC: //index mark
							RawData.Status.val=StatusOfTrackData_enum.WAITGAP4;
							break;
						case 0xFE: { // Address mark
							RawData.Status.val=StatusOfTrackData_enum.ADTRACK;
							break;
							}
						default: // unknown mark
							ErrorInRawDataTrack(RawData.Status);
					}
				}
				break;
				case StatusOfTrackData_enum.ADTRACK:
					RawData.Track=drive.ReadByte(headFromController);
					RawData.Status.val=StatusOfTrackData_enum.ADHEAD;
					break;
				case StatusOfTrackData_enum.ADHEAD:
					RawData.Head=drive.ReadByte(headFromController);
					RawData.Status.val=StatusOfTrackData_enum.ADSECTOR;
					break;
				case StatusOfTrackData_enum.ADSECTOR:
					RawData.Sector=drive.ReadByte(headFromController);
					RawData.Status.val=StatusOfTrackData_enum.ADSIZEOFSECTOR;
					break;
				case StatusOfTrackData_enum.ADSIZEOFSECTOR:
					// Sizes 0-3 are accepted, and the data length is 128 << size; for example,
					// size 2 gives 512 bytes. Larger values drop the parser to NP.
					RawData.SizeOfSector=drive.ReadByte(headFromController);
					if(RawData.SizeOfSector > 3) {
						ErrorInRawDataTrack(RawData.Status);
					}
					else
						RawData.Status.val=StatusOfTrackData_enum.ADCRC;
					break;
				case StatusOfTrackData_enum.ADCRC:
					RawData.ADDR_CRC[0]=drive.ReadByte(headFromController);
					RawData.Status.val=StatusOfTrackData_enum.WAITGAP2;
					break;
				case StatusOfTrackData_enum.WAITGAP2:
					if(drive.ReadByte(headFromController) == 0x4E)
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP2B;
					break;
				case StatusOfTrackData_enum.WAITGAP2B:
					if(drive.ReadByte(headFromController) == 0x00)
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP3;
					break;
				// Works the same way as the ID sync above, capturing three nonzero bytes into A1
				// before the data mark is checked.
				case StatusOfTrackData_enum.WAITGAP3: {
					byte data=drive.ReadByte(headFromController);
					if(data != 0x00) {
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP3A;
						RawData.A1[0]=data;
						RawData.currentFieldByteCounter=1;
						}
					}
					break;
				case StatusOfTrackData_enum.WAITGAP3A: {
					byte data=drive.ReadByte(headFromController);
					RawData.A1[RawData.currentFieldByteCounter]=data;
					RawData.currentFieldByteCounter++;
					if(RawData.currentFieldByteCounter == 3)
						RawData.Status.val=StatusOfTrackData_enum.DATAMARK;
					}
					break;
				case StatusOfTrackData_enum.DATAMARK: {
					if((drive.ReadByte(headFromController) & 0xFF) != 0xFB) { //data mark
						ErrorInRawDataTrack(RawData.Status);
					} else
						RawData.Status.val=StatusOfTrackData_enum.DATASECTOR;
					break;
					}
				case StatusOfTrackData_enum.DATASECTOR:
					// The byte after the data mark counts as data byte 1, so DATA moves on when
					// the count reaches the sector length, for example 256 for size 1.
					RawData.currentFieldByteCounter=1;
					RawData.Status.val=StatusOfTrackData_enum.DATA;
					break;
				case StatusOfTrackData_enum.DATA:
					RawData.currentFieldByteCounter++;
					if(RawData.currentFieldByteCounter == 128*(1 << RawData.SizeOfSector)) {
						RawData.Status.val=StatusOfTrackData_enum.DATACRC2;
						RawData.currentFieldByteCounter=0;
					}
					break;
				case StatusOfTrackData_enum.DATACRC2:
					RawData.DATA_CRC[RawData.currentFieldByteCounter++]=drive.ReadByte(headFromController);
					if(RawData.currentFieldByteCounter == 1)
						RawData.Status.val=StatusOfTrackData_enum.WAITGAP4;
					break;
			}
		}
		// Each byte spends one unit of the command's budget; the timeout branch below runs only
		// when the budget has reached 0.
		if(LongCommand.byteCounter > 0) {
			LongCommand.byteCounter--;
			switch(LongCommand.State.val) {
				case StateOfLongCommand_enum.NOTPRESENT: {
					break;
				}
				case StateOfLongCommand_enum.WAITREADADDR:
					// ADTRACK appears right after the 0xFE mark, so STABLEADDRESS begins on the
					// next byte, which is the first ID byte.
					if((RawData.Status.val == StatusOfTrackData_enum.ADTRACK)) { // Detect Address mark
						LongCommand.State.val=StateOfLongCommand_enum.STABLEADDRESS;
						LongCommand.byteCounterOfCommand=0;
					}
					break;
				case StateOfLongCommand_enum.STABLEADDRESS:
					// Six bytes pass through Data, with DRQ raised after each of the first five;
					// on the sixth byte the command ends with INTRQ and no DRQ.
					Data=drive.ReadByte(headFromController);
					LongCommand.byteCounterOfCommand++;
					if(LongCommand.byteCounterOfCommand==6)  {
						Sector=RawData.Track; // the track of the ID read
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State=S7;
						INTRQ=1;
						DRQ=0;
					} else {
						INTRQ=0;
						DRQ=1;
					}
					break;
				case StateOfLongCommand_enum.WAITNEWTRACK:
					if((RawData.Status.val == StatusOfTrackData_enum.WAITGAP4)&& (RawData.byteCounter == 0)) {// Detect Index mark
						LongCommand.State.val=StateOfLongCommand_enum.WRITENEWTRACK;
						LongCommand.byteCounterOfCommand=0;
						LongCommand.byteCounter=7000;
						logger.log(1,"Formatting side : "+headFromController);
						State=S7 | S1 | S0;
						INTRQ=0;
						DRQ=1;
					}
					break;
				case StateOfLongCommand_enum.WRITENEWTRACK: {
					// A DRQ still at 1 means the host did not write Data since the last byte, so
					// formatting ends with S2.
					if(DRQ == 1) {
						logger.log(1,"Data lost in FORMAT cycle");
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State=S7 | S2;
						INTRQ=1;
						DRQ=0;
						break;
					}
					if((RawData.Status.val == StatusOfTrackData_enum.WAITGAP4)&&(RawData.byteCounter == 0)) {// Detect Index mark and Rotation ends
						logger.log(1,"End of Format command");
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State=S7 ;
						INTRQ=1;
						DRQ=0;
						break;
					}
					// Each byte writes whatever the host last put in Data, until the next index
					// pulse ends the revolution.
					drive.WriteByte(headFromController, Data);
					LongCommand.byteCounterOfCommand++;
					State=S7 | S1 | S0;
					INTRQ=0;
					DRQ=1;
					break;
				}
				case StateOfLongCommand_enum.WAITSTREAMBYTE:
					// A record matches only on the call in which the parser has just read the data
					// mark, and only if the last ID's sector and track equal the registers; the
					// head is compared only when check_head is 1.
					if((RawData.Status.val == StatusOfTrackData_enum.DATASECTOR)&&(RawData.Sector == Sector)&&(RawData.Track == Track)&&((RawData.Head == LongCommand.head || LongCommand.check_head==0))) {
						// Masking with 0xE0 drops the multi-record bit, so 0x90 reads like 0x80
						// and 0xB0 writes like 0xA0.
						if((LongCommand.Command & 0xE0) == READSECTORSCOMMAND) {
							LongCommand.State.val=StateOfLongCommand_enum.STABLEREADBYTE;
							INTRQ=0;
							DRQ=0;
							State=S7 | S0;
						}
						else if ((LongCommand.Command & 0xE0) == WRITESECTORSCOMMAND) {
							LongCommand.State.val=StateOfLongCommand_enum.STABLEWRITEBYTE;
							INTRQ=0;
							DRQ=1;
							State=S7 | S1 | S0;
						}
						logger.log(1,"Sector found. Tr: "+Track+", Sec: "+Sector+", Size: "+RawData.SizeOfSector);
					}
					break;
				case StateOfLongCommand_enum.STABLEREADBYTE:
					// The host did not read the previous byte before the next one arrived, so the
					// read ends with S2 and INTRQ.
					if(DRQ==1) { // Err
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
							State= S7 | S2;
							INTRQ=1;
							DRQ=0;
						break;
					}
					Data=drive.ReadByte(headFromController);
					State=S7 | S1 | S0;
					INTRQ=0;
					DRQ=1;
					// Bytes keep flowing with DRQ set until the parser reaches DATACRC2, which
					// happens after the last data byte.
					if(RawData.Status.val == StatusOfTrackData_enum.DATACRC2)
						LongCommand.State.val=StateOfLongCommand_enum.ENDREADBYTE;
					break;
				case StateOfLongCommand_enum.STABLEWRITEBYTE:
					if(DRQ==1) { // Err
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State= S7 | S2;
						INTRQ=1;
						DRQ=0;
						break;
					}
					drive.WriteByte(headFromController, Data);
					// After the last data byte DRQ is dropped so the host stops supplying bytes
					// while the CRC and gap pass.
					if(RawData.Status.val == StatusOfTrackData_enum.DATACRC2) {
						LongCommand.State.val=StateOfLongCommand_enum.ENDWRITEBYTE;
						State=S7 | S0;
						INTRQ=0;
						DRQ=0;
					}
					else {
						State=S7 | S1 | S0;
						INTRQ=0;
						DRQ=1;
					}
					break;
				case StateOfLongCommand_enum.ENDREADBYTE: // Reset S1 and DRQ until the next field starts
					// Waits for the parser to pass the CRC and return to WAITGAP4. A multi-record
					// read then increments Sector and re-arms with a fresh budget, so it goes on
					// until a sector is not found and the timeout ends it.
					if(RawData.Status.val==StatusOfTrackData_enum.WAITGAP4) {
						if((LongCommand.Command & 0xF0) == (READSECTORSCOMMAND | READSECTORSCOMMAND_MREC)) { // Multisector read
							Sector++; // on to the next record, until one is not found
							LongCommand.State.val=StateOfLongCommand_enum.WAITSTREAMBYTE;
							LongCommand.byteCounter=7000;
							break; // without INTRQ set
						}
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State=S7 ; // w_p should be resetted earlier
						INTRQ=1;
						DRQ=0;
						break;
					}
					// Until the gap is reached, S1 and DRQ stay clear and the command keeps S0.
					State=S7 | S0;
					INTRQ=0;
					DRQ=0;
					break;
				case StateOfLongCommand_enum.ENDWRITEBYTE: {
					if(RawData.Status.val==StatusOfTrackData_enum.WAITGAP4) {
						if((LongCommand.Command & 0xF0) == (WRITESECTORSCOMMAND | READSECTORSCOMMAND_MREC)) { // Multisector write
							Sector++;
							LongCommand.State.val=StateOfLongCommand_enum.WAITSTREAMBYTE;
							LongCommand.byteCounter=7000;
							break;
						}
						LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
						State=S7 ; // w_p should be resetted earlier
						INTRQ=1;
						DRQ=0;
					}
				}
				break;
				
			}
		} else { // if(LongCommand.byteCounter == 0)
			// When the budget is spent and a command is still active, every Type II or III command
			// group reports S4|S7 with INTRQ, and the state returns to NOTPRESENT in all cases.
			if(LongCommand.State.val != StateOfLongCommand_enum.NOTPRESENT) {
				logger.log(1,"Long operation is TimedOut. StateOfLongCommand: "+LongCommand.State.val);
				switch(LongCommand.Command & 0xF0) {
					case READSECTORSCOMMAND:
					case READSECTORSCOMMAND | READSECTORSCOMMAND_MREC:
					case WRITESECTORSCOMMAND:
					case WRITESECTORSCOMMAND | READSECTORSCOMMAND_MREC:
					case READADDRESSCOMMAND:
					case WRITETRACKCOMMAND:
						State=S4|S7; //ErrorRecord not found
						INTRQ=1;
						DRQ=0;
						break;
				}
				LongCommand.State.val=StateOfLongCommand_enum.NOTPRESENT;
			}
		}
	}
	void ErrorInRawDataTrack(StatusOfTrackData_enum status) {
		// A bad mark, data mark or size puts the parser in NP until the next index pulse; an
		// active command keeps waiting and may time out.
		RawData.Status.val=StatusOfTrackData_enum.NP;
		logger.log(1,"ErrorInRawDataTrack. RawData.Status.val = "+status.val +", LongCommand.State.val = " +LongCommand.State.val +", LongCommand.Command = " + Integer.toHexString(LongCommand.Command & 0xFF));
	}
	private void MoveHeadFromCenter(){
		// Direction 0 is outward, and Track never goes below 0.
		lastDirection=0;
		drive.MoveHead(lastDirection);
		if(Track > 0) Track--;
	}
	private void MoveHeadToCenter(){
		// Direction 1 is inward, and Track grows with no upper limit here.
		lastDirection=1;
		drive.MoveHead(lastDirection);
		Track++;
	}
	private void setHeadOfDiskDrive(byte val) {
		// Bit 3 of the command starts the motor when it is set and stops it when it is clear.
		if((val & T3)!=0)
			drive.MotorStart();
		else
			drive.MotorStop();
	}
	private void setVerifyHeadPos(byte val) {
		if((val & T2)!=0)
			verifyHeadPos=true;
		else
			verifyHeadPos=false;
	}
	private void setSpeedOfMove(byte val) {
		// Keeps bits 1-0, giving a range of 0-3; elsewhere in this class only Reset writes it.
		SpeedOfMove=(val & (T0|T1));
	}
	/**
	 * Status register bits; there is no S3 constant, and bit 3 is never set here.
	 */
	private static final int S7 = (0x80);
	private static final int S6 = (0x40);
	private static final int S5 = (0x20);
	private static final int S4 = (0x10);
	private static final int S2 = (0x04);
	private static final int S1 = (0x02);
	private static final int S0 = (0x01);

	/**
	 * Command codes that are compared against bits 7-4 of the command register.
	 */
	private static final int INTERRUPTFORCECOMMAND        = 0xD0;
	
	private static final int RESTORECOMMAND				  = 0x00;
	private static final int SEEKCOMMAND				  = 0x10;
	private static final int STEP						  = 0x20;
	private static final int STEP_DELAY					  = 0x30;
	private static final int STEP_FORWARD   			  = 0x40;
	private static final int STEP_FORWARD_DELAY  		  = 0x50;
	private static final int STEP_BACKWARD  			  = 0x60;
	private static final int STEP_BACKWARD_DELAY  		  = 0x70;
	private static final int READSECTORSCOMMAND           = 0x80;
	private static final int WRITESECTORSCOMMAND          = 0xA0;
	private static final int READADDRESSCOMMAND           = 0xC0;
	private static final int WRITETRACKCOMMAND            = 0xF0;

	/**
	 * Added to the read or write code to form its multi-record variant, 0x90 or 0xB0.
	 */
	private static final int READSECTORSCOMMAND_MREC      = 0x10; // m bit: multiple records

	/**
	 * Command bit masks, with T0 as the lowest bit.
	 */
	private static final int T0 = (0x01);
	private static final int T1 = (0x02);
	private static final int T2 = (0x04);
	private static final int T3 = (0x08);
	private static final int T4 = (0x10);
	private static final int T5 = (0x20);
	private static final int T6 = (0x40);
	private static final int T7 = (0x80);

	private int State; //it holds all flags, as S7:0
	/**
	 * DRQ and INTRQ are kept as 0 or 1 and are read through getDRQ and getINTRQ.
	 */
	private int DRQ;
	private int INTRQ;
	private byte Command;
	private byte Data;
	//special registers
	private int Sector;
	private int Track;
	//short values
	private int SpeedOfMove; // step rate bits 1-0 of the command
	private int lastDirection;
	private boolean verifyHeadPos;
	
	/**
	 * State of the Type II or III command in progress; AppearNewByte advances it, and
	 * setCommandReg or the timeout resets it.
	 */
	private class LongCommand_struct {
		byte Command;
		StateOfLongCommand_enum State = new StateOfLongCommand_enum();
		int head;
		int check_head;
		int delay;
		int byteCounter; // for timeouting
		int byteCounterOfCommand; // for long command
	} 
	/**
	 * The parser's position within the current track and the last ID field it saw; command
	 * matching compares this Track, Sector and Head with the registers.
	 */
	private class RawData_struct {
		StatusOfTrackData_enum Status = new StatusOfTrackData_enum();
		int byteCounter;
		int currentFieldByteCounter;
		//holding fields for IBM format sector
		byte C2[] = new byte[3];
		byte Track;
		byte Head;
		byte Sector;
		byte SizeOfSector;
		byte ADDR_CRC[] = new byte[1];
		byte A1[] = new byte[3];
		byte DATA[] = new byte[1024]; //max data size of sector
		byte DATA_CRC[] = new byte[2];
	}
	/**
	 * Wraps the state int in an object so it can be passed by reference, as ErrorInRawDataTrack
	 * receives it; the constants follow the order of fields along a track.
	 */
	private class StatusOfTrackData_enum {
		int val;
		StatusOfTrackData_enum() {
			val=0;
		}
		final static int NP			   = 0;
		final static int WAITGAP4       = 1;
		final static int WAITGAP4B      = 2;
		final static int WAITGAP1       = 3;
		final static int WAITGAP1A      = 4;
		final static int MARK           = 5;
		final static int ADTRACK        = 6;
		final static int ADHEAD         = 7;
		final static int ADSECTOR       = 8;
		final static int ADSIZEOFSECTOR = 9;
		final static int ADCRC          = 10;
		final static int WAITGAP2       = 11;
		final static int WAITGAP2B      = 12;
		final static int WAITGAP3       = 13;
		final static int WAITGAP3A      = 14;
		final static int DATAMARK       = 15;
		final static int DATASECTOR     = 16;
		final static int DATA           = 17;
		final static int DATACRC2       = 18;
	} 
	/**
	 * A mutable holder of the command machine state, in the same style; the values only need to be
	 * distinct, so their numeric order has no meaning.
	 */
	private class StateOfLongCommand_enum {
		int val;
		StateOfLongCommand_enum() {
			val=0;
		}
		final static int NOTPRESENT   = 0;
		final static int WAITREADADDR = 1;
		final static int STABLEADDRESS = 2;
		final static int WAITNEWTRACK = 3;
		final static int WRITENEWTRACK = 4;
		final static int WAITSTREAMBYTE = 5;
		final static int STABLEREADBYTE = 6; // in this state holds current byte to be read
		final static int STABLEWRITEBYTE = 8;// in this state waits for doing data the byte to be written
		final static int ENDREADBYTE = 7;
		final static int ENDWRITEBYTE = 9;
	}
	/**
	 * There is a single command machine and a single parser, shared by setCommandReg,
	 * AppearNewByte and Reset.
	 */
	private LongCommand_struct LongCommand= new LongCommand_struct();

	private RawData_struct RawData = new RawData_struct();
	//holds the current compemu drive
	private DiskDrive drive;
	//Logger proxy
	private ILogger logger;
}
