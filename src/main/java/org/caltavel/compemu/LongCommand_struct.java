/*
 * Mutable record of a long command's state, head numbers, command byte, delay and byte counters.
 */
package org.caltavel.compemu;

class LongCommand_struct
{
   public LongCommand_struct()
   {
   }

   StateOfLongCommand_enum State = new StateOfLongCommand_enum();
   int head;
   int check_head;
   byte Command;
   int delay;
   int byteCounter;
   int byteCounterOfCommand;
}
