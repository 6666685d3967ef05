/*
 * Models an SNMPv1 trap PDU. It holds an enterprise OID, an agent address, generic and specific
 * trap codes, a timestamp and an ordered list of name/value variable bindings. createAsnSequence
 * writes these fields into an AsnSequence in a fixed order, and init reads them back from the same
 * positions, so the two methods must change together. Bindings are appended through
 * addNameValuePair and found by index or by OID, and every OID lookup or update scans the list in
 * insertion order.
 */
package jeus.management.snmp.core;

import java.util.Enumeration;
import java.util.Vector;

public class SnmpTrapPdu extends SnmpPdu {
   protected String enterprise;
   protected String agentAddr;
   protected long genericTrap;
   protected long specificTrap;
   protected long timeStamp;
   protected Vector varbinds;

   /**
    * A new trap defaults to the enterprise-specific generic code with a zero specific code and
    * timestamp, and is tagged as a trap message. Enterprise and agent address stay null until they
    * are set.
    */
   public SnmpTrapPdu() {
      this.enterprise = null;
      this.agentAddr = null;
      this.genericTrap = AsnObject.SNMP_TRAP_ENTERPRISESPECIFIC;
      this.specificTrap = 0L;
      this.timeStamp = 0L;
      this.varbinds = new Vector();
      this.setMsgType(AsnObject.TRP_REQ_MSG);
   }

   /**
    * Starts from the same defaults, then init takes the message type and every field from the
    * decoded sequence.
    */
   public SnmpTrapPdu(AsnSequence sequence) {
      this.enterprise = null;
      this.agentAddr = null;
      this.genericTrap = AsnObject.SNMP_TRAP_ENTERPRISESPECIFIC;
      this.specificTrap = 0L;
      this.timeStamp = 0L;
      this.varbinds = new Vector();
      this.init(sequence);
   }

   public void addNameValuePair(AsnNameValuePair pair) {
      this.varbinds.addElement(pair);
   }

   public void addNameValuePair(String name) {
      AsnNameValuePair pair = new AsnNameValuePair(name);
      this.varbinds.addElement(pair);
   }

   /**
    * Encodes positions 0 to 5 as the enterprise OID, the agent address typed IPADDRESS, the
    * generic code, the specific code, the timestamp typed TIMETICKS, and a nested list with one
    * (name, value) sequence per binding. The outer sequence uses the message type as its tag.
    */
   @Override
   public AsnSequence createAsnSequence() {
      AsnSequence sequence = new AsnSequence();
      sequence.setType(this.getMsgType());
      sequence.add(new AsnOID(this.enterprise));
      byte[] loopbackAddr = new byte[]{(byte)127, 0, 0, 1};
      AsnOctets agentAddrOctets = new AsnOctets(this.agentAddr);
      agentAddrOctets.setType(AsnObject.IPADDRESS);
      sequence.add(agentAddrOctets);
      sequence.add(new AsnInteger(this.genericTrap));
      sequence.add(new AsnInteger(this.specificTrap));
      AsnUnsignedInteger timeTicks = new AsnUnsignedInteger(this.timeStamp);
      timeTicks.setType(AsnObject.TIMETICKS);
      sequence.add(timeTicks);
      AsnSequence varbindList = new AsnSequence();
      sequence.add(varbindList);
      Enumeration elements = this.varbinds.elements();

      while(elements.hasMoreElements()) {
         AsnNameValuePair pair = (AsnNameValuePair)elements.nextElement();
         AsnSequence varbind = new AsnSequence();
         varbind.add(pair.getName());
         varbind.add(pair.getValue());
         varbindList.add(varbind);
      }

      return sequence;
   }

   public String getAgentAddr() {
      return this.agentAddr;
   }

   public String getEnterprise() {
      return this.enterprise;
   }

   public long getGenericTrap() {
      return this.genericTrap;
   }

   /**
    * Vector.elementAt throws ArrayIndexOutOfBoundsException when the index is negative or not
    * below getValueSize().
    */
   public AsnNameValuePair getNameValuePair(int index) {
      return (AsnNameValuePair)this.varbinds.elementAt(index);
   }

   public long getSpecificTrap() {
      return this.specificTrap;
   }

   public long getTimeStamp() {
      return this.timeStamp;
   }

   public AsnObject getValue(int index) {
      AsnNameValuePair pair = (AsnNameValuePair)this.varbinds.elementAt(index);
      return pair.getValue();
   }

   /**
    * Returns the value of the first binding whose name matches, or a new AsnNull when none does,
    * so callers never get null.
    */
   public AsnObject getValue(AsnOID oid) {
      Enumeration elements = this.varbinds.elements();

      while(elements.hasMoreElements()) {
         AsnNameValuePair pair = (AsnNameValuePair)elements.nextElement();
         if (pair.getName().same(oid)) {
            return pair.getValue();
         }
      }

      return new AsnNull();
   }

   public AsnObject getValue(String oid) {
      return this.getValue(new AsnOID(oid));
   }

   public int getValueSize() {
      return this.varbinds.size();
   }

   /**
    * Reads the fields by fixed position with direct casts. An item of the wrong type throws
    * ClassCastException partway through, after the earlier fields have already been overwritten.
    */
   @Override
   public void init(AsnSequence sequence) {
      this.setMsgType(sequence.getType());
      this.enterprise = ((AsnOID)sequence.getObj(0)).toString();
      this.agentAddr = ((AsnOctets)sequence.getObj(1)).toString();
      this.genericTrap = ((AsnInteger)sequence.getObj(2)).getValue();
      this.specificTrap = ((AsnInteger)sequence.getObj(3)).getValue();
      this.timeStamp = ((AsnUnsignedInteger)sequence.getObj(4)).getValue();
      // If position 5 is not a sequence, the bindings already held are kept unchanged.
      AsnObject varbindObj = sequence.getObj(5);
      if (varbindObj instanceof AsnSequence) {
         AsnSequence varbindList = (AsnSequence)varbindObj;
         int count = varbindList.size();
         // Capacity starts at the binding count and grows by half of it: 10 bindings start at 10
         // and grow by 5. With 0 or 1 binding the increment is 0, so Vector doubles its capacity
         // instead.
         this.varbinds = new Vector(count, count / 2);

         for(int i = 0; i < varbindList.size(); ++i) {
            AsnObject element = varbindList.getObj(i);
            // Entries that are not sequences are skipped, so the held list can be shorter than
            // count.
            if (element instanceof AsnSequence) {
               AsnSequence varbind = (AsnSequence)element;
               AsnNameValuePair pair = new AsnNameValuePair();
               AsnObject data = (AsnObject)pair.setData(varbind);
               this.varbinds.addElement(pair);
               this.setChanged();
            }
         }
      }

      // Runs whether or not any bindings were read. notify wakes one thread waiting on this PDU,
      // and it requires this object's monitor, which is why it sits in the synchronized block.
      this.clearChanged();
      synchronized(this) {
         this.notify();
      }

   }

   public void setAgentAddr(String agentAddr) {
      this.agentAddr = agentAddr;
   }

   public void setEnterprise(String enterprise) {
      this.enterprise = enterprise;
   }

   public void setGenericTrap(long genericTrap) {
      this.genericTrap = genericTrap;
   }

   /**
    * Takes an int and widens it, so this setter cannot store values above Integer.MAX_VALUE.
    */
   public void setSpecificTrap(int specificTrap) {
      this.specificTrap = (long)specificTrap;
   }

   public void setTimeStamp(int timeStamp) {
      this.timeStamp = (long)timeStamp;
   }

   /**
    * Replaces the value in every binding whose name matches, not just the first. When no binding
    * matches, nothing is added.
    */
   public void setValue(AsnOID oid, AsnObject value) {
      Enumeration elements = this.varbinds.elements();

      while(elements.hasMoreElements()) {
         AsnNameValuePair pair = (AsnNameValuePair)elements.nextElement();
         if (pair.getName().same(oid)) {
            pair.setValue(value);
         }
      }

   }

   public void setValue(String oid, AsnObject value) {
      this.setValue(new AsnOID(oid), value);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getClass().getName()).append("{");
      builder.append("msg_type=").append(AsnFactory.asnType2String(this.getMsgType()));
      builder.append(", enterprise=").append(this.enterprise);
      builder.append(", agentAddr=").append(this.agentAddr);
      builder.append(", genericTrap=").append(this.genericTrap);
      builder.append(", specificTrap=").append(this.specificTrap);
      builder.append(", timeStamp=").append(this.timeStamp);
      builder.append(", varbinds=").append(this.varbinds);
      builder.append("}");
      return builder.toString();
   }
}
