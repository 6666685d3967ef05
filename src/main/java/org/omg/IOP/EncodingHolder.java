package org.omg.IOP;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder class for : Encoding
 *
 */
public final class EncodingHolder implements Streamable
{
  /** internal Encoding value */
  public Encoding value = null;

  /** default constructor */
  public EncodingHolder() { }

  /** constructor with value initialization
   * @param initialValue Encoding initial value
   */
  public EncodingHolder(final Encoding initialValue)
  {
    // The Encoding object is shared and not copied, so later changes to it are visible through the
    // holder.
    value = initialValue;
  }

  /** read Encoding from InputStream
   * @param input InputStream
   */
  public void _read(final InputStream input)
  {
    // Decoding is left to the helper, and the previous value is dropped.
    value = EncodingHelper.read(input);
  }

  /** write Encoding into OutputStream
   * @param output OutputStream
   */
  public void _write(final OutputStream output)
  {
    // Written through the helper so the layout matches what _read expects.
    EncodingHelper.write(output, value);
  }

  /** get Encoding TypeCode
   * @return Encoding TypeCode
   */
  public TypeCode _type()
  {
    // The TypeCode is supplied by the helper and stays in step with _read and _write.
    return EncodingHelper.type();
  }

}
