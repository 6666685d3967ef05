package org.omg.IOP;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder class for : Codec
 *
 */
public final class CodecHolder implements Streamable
{
  /** internal Codec value */
  public Codec value = null;

  /** default constructor */
  public CodecHolder() { }

  /** constructor with value initialization
   * @param initialValue Codec initial value
   */
  public CodecHolder(final Codec initialValue)
  {
    // The holder keeps the caller's Codec reference; it holds out and inout results.
    value = initialValue;
  }

  /** read Codec from InputStream
   * @param input InputStream
   */
  public void _read(final InputStream input)
  {
    // The helper decodes the stream and replaces the held Codec.
    value = CodecHelper.read(input);
  }

  /** write Codec into OutputStream
   * @param output OutputStream
   */
  public void _write(final OutputStream output)
  {
    // Encoding is left to the helper, so this stays in step with _read.
    CodecHelper.write(output, value);
  }

  /** get Codec TypeCode
   * @return Codec TypeCode
   */
  public TypeCode _type()
  {
    // Gives the helper's TypeCode for Codec, which matches the read and write encoding.
    return CodecHelper.type();
  }

}
