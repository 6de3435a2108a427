/*
 * Mutable record holding a track-data status, byte counters, a head, address bytes for track,
 * head, sector and size, and marker and CRC buffers.
 */
package org.caltavel.compemu;

class RawData_struct
{
    public RawData_struct()
    {
    }

    StatusOfTrackData_enum Status = new StatusOfTrackData_enum();
    int byteCounter;
    int currentFieldByteCounter;
    int head;
    byte[] C2 = new byte[3];
    byte Track;
    byte Head;
    byte Sector;
    byte SizeOfSector;
    byte[] ADDR_CRC = new byte[1];
    byte[] A1 = new byte[3];
    byte[] DATA_CRC = new byte[1];
}
