package org.omg.IOP;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder class for : CodecFactory
 *
 */
public final class CodecFactoryHolder implements Streamable
{
  /** internal CodecFactory value */
  public CodecFactory value = null;

  /** default constructor */
  public CodecFactoryHolder() { }

  /** constructor with value initialization
   * @param initialValue the CodecFactory initial value
   */
  public CodecFactoryHolder(final CodecFactory initialValue)
  {
    // The reference is stored directly, so the caller and the holder share the same CodecFactory.
    value = initialValue;
  }

  /** read CodecFactory from InputStream
   * @param input InputStream
   */
  public void _read(final InputStream input)
  {
    // Replaces any current value with the one decoded by the helper, which fixes the wire format.
    value = CodecFactoryHelper.read(input);
  }

  /** write CodecFactory into OutputStream
   * @param output OutputStream
   */
  public void _write(final OutputStream output)
  {
    // Writes whatever value holds, including null, and leaves the handling to the helper.
    CodecFactoryHelper.write(output, value);
  }

  /** get CodecFactory TypeCode
   * @return CodecFactory TypeCode
   */
  public TypeCode _type()
  {
    // The TypeCode comes from the helper so it always matches the read and write encoding.
    return CodecFactoryHelper.type();
  }

}
