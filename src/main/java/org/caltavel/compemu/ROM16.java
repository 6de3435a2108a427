/*
 * Holds a 16384-byte ROM image that is loaded from a URL and read by direct index.
 */
package org.caltavel.compemu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ROM16
{
   private ILogger logger;

   public ROM16(ILogger logger)
   {
      this.logger = logger;
      data = new byte[16384];
   }

   protected byte[] data;

   public byte Read(int Addr)
   {
      return data[Addr];
   }

   /**
    * Reads in a loop because one read may return fewer bytes than asked for, stopping at 16384
    * bytes or at end of stream. A short image is only logged: the rest of the array keeps its
    * earlier contents and the method still returns true. An I/O error is rethrown as an unchecked
    * RuntimeException carrying only the message.
    */
   public boolean loadROMfile(URL url)
   {
      try
      {
         logger.log(1, "Loading ROM from URL = " + url);
         URLConnection connection = url.openConnection();
         try (InputStream is = connection.getInputStream())
         {
            int loaded = 0;
            while (loaded < 16384)
            {
               // data.length - loaded asks for exactly the bytes still missing.
               int now_read = is.read(data, loaded, data.length - loaded);
               logger.log(1, "now_read = " + now_read);
               // end of stream before the whole image was read
               if (now_read < 0)
                  break;
               loaded += now_read;
               logger.log(1, "Loaded " + loaded + " bytes");
            }
            if (loaded != 16384)
            {
               logger.log(1, "Troubles of load ROM image");
               logger.log(1, "Loaded " + loaded + " bytes, instead of 16384");
            }
         }
         return true;
      }
      catch (IOException ioe)
      {
         throw new RuntimeException(ioe.getMessage());
      }
   }
}
