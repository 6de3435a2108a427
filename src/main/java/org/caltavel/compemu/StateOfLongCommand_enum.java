/*
 * Integer codes naming steps of a long command, with 0 for none, plus a mutable val that starts at
 * -1, matching no code.
 */
package org.caltavel.compemu;

class StateOfLongCommand_enum
{
   public static final int NONE = 0;
   public static final int WAITING_NEAREST_ADDR = 1;
   public static final int READING_NEAREST_ADDR = 2;
   public static final int WAITING_FOR_START_FORMAT = 3;
   public static final int FORMATTING = 4;
   public static final int WAITING_ADDR_OF_SECTOR = 5;
   public static final int READING_DATA_FROM_SECTOR = 6;
   public static final int READING_CRC_AFTER_SECTOR = 7;
   public static final int WRITING_DATA_TO_SECTOR = 8;
   public static final int WRITING_CRC_AFTER_SECTOR = 9;
   public int val;

   public StateOfLongCommand_enum()
   {
      this.val = -1;
   }
}
