/*
 * Shares byte readers through a companion object; the public reader returns the byte that a
 * Segment holds at a given index.
 */
package app.io

import app.data.Segment

abstract class ByteReaders {
  companion object {
    //创建字节数据读取者
    val reader=object : ByteReader{
      override fun read(segment: Segment, index: Int): Byte = segment.byteAt(index)
    }

    private val wrapper=object : DelegatingReader(){
      // Forwards to reader, so both return the same byte.
      override fun read(segment: Segment, index: Int): Byte = reader.read(segment,index)
    }

    private val noop=object : EmptyReader(){}
  }
}
