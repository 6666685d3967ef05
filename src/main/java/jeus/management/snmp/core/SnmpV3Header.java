/*
 * Holds the header fields of an SNMPv3 message: message ID, maximum size, flags, security model
 * and security parameters. createAsnSequence writes them as a version integer, a nested four-item
 * global-data sequence and a security-parameters octet string. init reads the same layout back
 * from positions 1 and 2 and leaves position 0 unread.
 */
package jeus.management.snmp.core;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_SNMP;

public class SnmpV3Header {
   protected static final JeusLogger logger;
   private int msgID;
   private int msgMaxSize;
   private byte[] msgFlags;
   private int msgSecurityModel;
   private byte[] msgSecurityParameters;

   static {
      logger = JeusLogger.getLogger("jeus.management");
   }

   /**
    * The defaults are ID 0, maximum size 484, one zero flag byte, security model 3 and empty
    * security parameters, so an unset header still encodes every item.
    */
   public SnmpV3Header() {
      this.msgID = 0;
      this.msgMaxSize = 484;
      this.msgFlags = new byte[1];
      this.msgSecurityModel = 3;
      this.msgSecurityParameters = new byte[0];
   }

   public AsnSequence createAsnSequence() {
      AsnSequence sequence = new AsnSequence();
      sequence.add(new AsnInteger(AsnObject.SNMP_VERSION_3));
      AsnSequence globalData = new AsnSequence();
      // Global data is ordered ID, maximum size, flags, security model, and init reads it at
      // indexes 0 to 3, so both methods must change together.
      globalData.add(new AsnInteger((long)this.msgID));
      globalData.add(new AsnInteger((long)this.msgMaxSize));
      globalData.add(new AsnOctets(this.msgFlags));
      globalData.add(new AsnInteger((long)this.msgSecurityModel));
      sequence.add(globalData);
      sequence.add(new AsnOctets(this.msgSecurityParameters));
      return sequence;
   }

   public byte[] getMsgFlags() {
      return this.msgFlags;
   }

   public int getMsgID() {
      return this.msgID;
   }

   public int getMsgMaxSize() {
      return this.msgMaxSize;
   }

   public int getMsgSecurityModel() {
      return this.msgSecurityModel;
   }

   public byte[] getMsgSecurityParameters() {
      return this.msgSecurityParameters;
   }

   /**
    * Checks each item in order and stores it as soon as it passes. The first missing or wrongly
    * typed item logs its own message and stops parsing without throwing, so fields before it take
    * new values while later fields keep their old ones. For example, if global-data item 2 is not
    * an octet string, ID and maximum size are updated, but flags, security model and parameters
    * stay as they were.
    */
   public void init(AsnSequence sequence) {
      AsnObject obj = sequence.getObj(1);
      AsnSequence globalData = null;
      if (obj != null && obj instanceof AsnSequence) {
         globalData = (AsnSequence)obj;
         obj = globalData.getObj(0);
         if (obj != null && obj instanceof AsnInteger) {
            // The long value is cast to int, so values outside int range wrap.
            this.msgID = (int)((AsnInteger)obj).getValue();
            obj = globalData.getObj(1);
            if (obj != null && obj instanceof AsnInteger) {
               this.msgMaxSize = (int)((AsnInteger)obj).getValue();
               obj = globalData.getObj(2);
               if (obj != null && obj instanceof AsnOctets) {
                  this.msgFlags = ((AsnOctets)obj).getValue();
                  obj = globalData.getObj(3);
                  if (obj != null && obj instanceof AsnInteger) {
                     this.msgSecurityModel = (int)((AsnInteger)obj).getValue();
                     obj = sequence.getObj(2);
                     if (obj != null && obj instanceof AsnOctets) {
                        this.msgSecurityParameters = ((AsnOctets)obj).getValue();
                     } else {
                        if (logger.isLoggable(JeusMessage_SNMP.SNMP_26_LEVEL)) {
                           logger.log(JeusMessage_SNMP.SNMP_26_LEVEL, JeusMessage_SNMP.SNMP_26);
                        }

                     }
                  } else {
                     if (logger.isLoggable(JeusMessage_SNMP.SNMP_25_LEVEL)) {
                        logger.log(JeusMessage_SNMP.SNMP_25_LEVEL, JeusMessage_SNMP.SNMP_25);
                     }

                  }
               } else {
                  if (logger.isLoggable(JeusMessage_SNMP.SNMP_24_LEVEL)) {
                     logger.log(JeusMessage_SNMP.SNMP_24_LEVEL, JeusMessage_SNMP.SNMP_24);
                  }

               }
            } else {
               if (logger.isLoggable(JeusMessage_SNMP.SNMP_23_LEVEL)) {
                  logger.log(JeusMessage_SNMP.SNMP_23_LEVEL, JeusMessage_SNMP.SNMP_23);
               }

            }
         } else {
            if (logger.isLoggable(JeusMessage_SNMP.SNMP_22_LEVEL)) {
               logger.log(JeusMessage_SNMP.SNMP_22_LEVEL, JeusMessage_SNMP.SNMP_22);
            }

         }
      } else {
         if (logger.isLoggable(JeusMessage_SNMP.SNMP_21_LEVEL)) {
            logger.log(JeusMessage_SNMP.SNMP_21_LEVEL, JeusMessage_SNMP.SNMP_21);
         }

      }
   }

   /**
    * Stores the caller's array itself, and getMsgFlags returns that same array, so later changes
    * to it appear in the next encoding.
    */
   public void setMsgFlags(byte[] msgFlags) {
      this.msgFlags = msgFlags;
   }

   public void setMsgID(int msgID) {
      this.msgID = msgID;
   }

   public void setMsgMaxSize(int msgMaxSize) {
      this.msgMaxSize = msgMaxSize;
   }

   public void setMsgSecurityModel(int msgSecurityModel) {
      this.msgSecurityModel = msgSecurityModel;
   }

   public void setMsgSecurityParameters(byte[] msgSecurityParameters) {
      this.msgSecurityParameters = msgSecurityParameters;
   }
}
