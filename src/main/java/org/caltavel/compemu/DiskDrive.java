package org.caltavel.compemu;

/**
 * Emulated double-sided drive. The whole disk image is one flat array, and the head position is a
 * track plus a byte offset within that track.
 */
public class DiskDrive{

      private ILogger logger;
      private int TracksPerDisk;
      private int BytesPerTrack;
      private int HeadsPerDisk;
      private byte[] diskdata;
      private int currentByte;
      private int currentTrack;
      private boolean motor;
      private boolean WriteProtect;
      private boolean DiskInserted;

   public DiskDrive(ILogger logger)
    {
        super();
        this.logger = logger;
        TracksPerDisk = 83;
        BytesPerTrack = 6656;
        HeadsPerDisk = 2;
        // 83 tracks * 6656 bytes * 2 heads = 1104896 bytes. The block for track t, head h starts
        // at (2*t + h) * 6656.
        diskdata = new byte[TracksPerDisk * BytesPerTrack * HeadsPerDisk];
        currentByte = 0;
        currentTrack = 0;
        motor = false;
        WriteProtect = false;
        // A new drive starts with a blank, writable disk inserted, the motor off, and the head on
        // track 0 at byte 0.
        DiskInserted = true;
    }
    /*
    Этот метод предназначен для координации действий привода и диска.
    Он проверяет - диск подключен, вращается ли? В зависимости от результата
    предпринимаются соответствующие действия.
    */
    void spin()
    {
        // The byte position advances only while the motor runs and a disk is inserted. It wraps
        // from 6655 back to 0, which is the position the index sensor reports.
        if (motor && DiskInserted)
        {
            if (currentByte == BytesPerTrack - 1)
                currentByte = 0;
            else
                currentByte++;
        }
    }
    /*
    Этот метод вызывается при чтении байта с диска. Если номер головки
    неверен, возвращается 0xE5.
    */
    byte ReadByte(int head)
    {
        byte result;
        result = (byte)0xE5;
        // The offset is (HeadsPerDisk * track + head) * BytesPerTrack + byte. For example, track
        // 1, head 1, byte 0 gives 19968.
        if (head < HeadsPerDisk)
            result = diskdata[HeadsPerDisk * BytesPerTrack * currentTrack + head * BytesPerTrack + currentByte];
        return result;
    }
    /*
    Этот метод записывает байт на диск только в том случае, если номер
    головки верен.
    */
    void WriteByte(int head, byte Value)
    {
        // Uses the same offset as ReadByte. The write-protect flag is not consulted here.
        if (head < HeadsPerDisk)
            diskdata[HeadsPerDisk * BytesPerTrack * currentTrack + head * BytesPerTrack + currentByte] = Value;
     }
    /*
    Перемещает головку на одну дорожку: при direction == 0 -- от центра,
    иначе -- к центру.
    */
    void MoveHead(int direction)
    {
         if (direction == 0)
         {
            // The head stops at track 0 and at track 82. Moves past either end are ignored and not
            // logged.
            if (currentTrack > 0)
            {
               currentTrack -= 1;
                logger.log(1, "Moving head from center. Track = " + currentTrack);
            }
         }
         else
         {
            if (currentTrack < TracksPerDisk - 1)
            {
               currentTrack += 1;
               logger.log(1, "Moving head to center. Track = " + currentTrack);
            }
         }
    }
    /*
    Датчик нулевой дорожки: true, если головка стоит на нулевой дорожке.
    */
    boolean getZeroTrackSensor()
    {
        if (currentTrack == 0)
            return true;
        else
            return false;
    }
    /*
    Датчик готовности: true, если диск вставлен.
    */
    boolean getReadySensor()
    {
        return DiskInserted;
    }
    /*
    Индексный датчик: true, когда под головкой начало дорожки.
    */
    boolean getIndexSensor()
    {
        if (currentByte == 0)
            return true;
        else
            return false;
    }
    void MotorStop()
    {
        motor = false;
    }
    /*
    Этот метод (как следует из названия -- запускает мотор привода). Если мотор
    запущен, то по идее наш диск должен крутиться.
    */
    void MotorStart()
    {
        motor = true;
    }
    /*
    Датчик защиты от записи.
    */
    public boolean getWriteProtectSensor(){
        return WriteProtect;
    }
    public int getSizeOfDisk()
    {
        return TracksPerDisk * BytesPerTrack * HeadsPerDisk;
    }
    /*
    Этот нужен для того, чтобы работать с образом диска, извлечь его и использовать.
    */
    public byte[] getDiskData()
    {
        // Returns the live array, so changes made through it alter the disk directly.
        return diskdata;
    }
     /*
    Этот метод копирует переданный образ в данные диска с самого начала.
    */
    public void setDiskData(byte[] data)
    {
        // Copies data.length bytes starting at offset 0. A shorter image leaves the rest of the
        // disk as it was, and a longer one throws.
        System.arraycopy(data, 0, diskdata, 0, data.length);
    }
    /*
    Извлечение и вставка диска.
    */
    public void DiskEject()
    {
        DiskInserted = false;
    }
    public void DiskInsert()
    {
        DiskInserted = true;
    }

}
