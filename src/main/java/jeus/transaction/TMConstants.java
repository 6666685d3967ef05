/*
 * Shared numeric codes and sizes for the transaction manager's packets, phase markers and flag
 * bits, plus helpers that turn a phase code into a readable name.
 */
package jeus.transaction;

public final class TMConstants {
	public final static int NUM_BITS_OF_BYTE = 8;
	public final static int BQBASE_LENGTH = 8;

	public final static int SIZE_PACKET_NO_PARAM = 9;
	public final static int SIZE_PACKET_PARAM = 10;
	public final static int SIZE_PACKET_PARAM_FIX2 = 11;

	public final static int SIZE_PACKET_OPCODE = 1;
	/**
	 * A single parameter byte follows the nine-byte parameterless packet, so its index equals that
	 * size; the fix2 parameter sits one byte later.
	 */
	public final static int PACKET_PARAM_INDEX = SIZE_PACKET_NO_PARAM;
	public final static int PACKET_PARAM_FIX2_INDEX = SIZE_PACKET_PARAM;

	public final static byte SUCCESS = 0x01;
	public final static byte FAIL = 0x00;

	public final static byte ON_PREPARE_LOCAL = 0;
	public final static byte ON_COMMIT_LOCAL = 1;
	public final static byte ON_ROLLBACK_LOCAL = 2;
	public final static byte ON_ONEPHASE_COMMIT_LOCAL = 3;

    public final static byte fix2BitMask = 1;
    /**
     * Bit 0 of the trailing flag byte that PropagationContext writes and reads.
     */
    public final static byte needToRegisterBitMask = 0x01;


    public final static String getPhaseString(byte value) {
        switch (value) {
            case ON_PREPARE_LOCAL :
                return "PREPARE";
            case ON_COMMIT_LOCAL :
                return "COMMIT";
            case ON_ROLLBACK_LOCAL :
                return "ROLLBACK";
            case ON_ONEPHASE_COMMIT_LOCAL :
                return "ONEPHASE_COMMIT";
            default:
                return "UNKNOWN";
        }
    }

     /**
      * Only ON_COMMIT_LOCAL yields COMMIT; every other code, unknown ones included, yields
      * ROLLBACK.
      */
     public final static String getDecisionStringFromPhase(byte value){
          switch (value) {
              case ON_COMMIT_LOCAL :
                  return "COMMIT";
              default:
                  return "ROLLBACK";
          }
     }
}
