package org.omg.IOP;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Holder class for : TaggedComponentSeq
 *
 */
public final class TaggedComponentSeqHolder implements Streamable
{
  /** internal TaggedComponent[] value */
  public TaggedComponent value[] = null;

  /** default constructor */
  public TaggedComponentSeqHolder() { }

  /** constructor with value initialization
   * @param initialValue the TaggedComponent[] initial value
   */
  public TaggedComponentSeqHolder(final TaggedComponent[] initialValue)
  {
    // The array is stored by reference and not copied, so changes to its elements by the caller
    // show through the holder.
    value = initialValue;
  }

  /** read TaggedComponent[] from InputStream
   * @param input InputStream
   */
  public void _read(final InputStream input)
  {
    // The helper reads the sequence as a new array and replaces the held reference, and the old
    // array is left untouched.
    value = TaggedComponentSeqHelper.read(input);
  }

  /** write TaggedComponent[] into OutputStream
   * @param output OutputStream
   */
  public void _write(final OutputStream output)
  {
    // The helper writes the whole array, so a null value depends on how the helper handles it.
    TaggedComponentSeqHelper.write(output, value);
  }

  /** get TaggedComponent[] TypeCode
   * @return TaggedComponent[] TypeCode
   */
  public TypeCode _type()
  {
    // Gives the sequence TypeCode from the helper, so it matches the encoding used by _read and
    // _write.
    return TaggedComponentSeqHelper.type();
  }

}
