package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW-compresses 8-bit pixel indices into GIF image data. Output is a code-size byte, then
 * length-prefixed sub-blocks, then a zero byte.
 */
class LzwEncoder {

  private int width, height;

  private int minCodeSize;

  private int remainingInput;

  private int pixelPosition;

  private byte[] pixels;

  LzwEncoder(int width, int height, byte[] pixels, int initialCodeSize) {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
    // GIF requires a minimum code size of at least 2, so a 1-bit palette still uses 2.
    minCodeSize = Math.max(2, initialCodeSize);
  }

  /**
   * Number of bits/code.
   */
  int n_bits;

  /**
   * Initial number of bits/code.
   */
  int codeSize;

  /**
   * Maximum number of bits/code.
   */
  int maxbits = 12;

  /**
   * Maximum code, given n_bits.
   *
   * 当前编码长度所能代表的最大值
   */
  int maxcode;

  /**
   * Maximum number of codes.
   */
  int maxmaxcode = 1 << maxbits;

  /**
   * define the storage for the packet accumulator.
   *
   * 数据缓存区，字节数量最大为254个
   */
  byte[] accum = new byte[256];

  /**
   * Number of bytes in accum.
   */
  int outputPosition;

  /**
   * 把像素值根据Dictionary转换成新的码表放到hash表中
   */
  int[] htab = new int[5003];

  /**
   * 与htab对应的编码表
   */
  int[] codetab = new int[5003];

  /**
   * Must equal the length of htab and codetab.
   */
  int hsize = 5003; // 储存空间，为了提高效率设为prime值

  /**
   * first unused entry
   *
   * 最小值为clear + 2
   */
  int free_ent = 0;

  /**
   * Block compression parameters -- after all codes are used up,
   * and compression rate changes, start over.
   */
  boolean clear_flg = false;

  /**
   * block packing information compress and packing routines
   *
   * 初始时为0
   */
  int cur_accum = 0;

  /**
   * bits of bit number valid in cur_accum
   *
   * 初始时为0
   */
  int cur_bits = 0;

  int EOFCode;

  int clearCode;

  // 低位掩码
  int[] masks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
          0x001F, 0x003F, 0x007F, 0x00FF,
          0x01FF, 0x03FF, 0x07FF, 0x0FFF,
          0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

  void writeByte(byte byte_data, OutputStream os) throws IOException {
    accum[outputPosition++] = byte_data;
    // Flushing at 254 keeps each sub-block below the 255-byte limit its length byte allows.
    if (outputPosition >= 254) {
      flushBlock(os);
    }
  }

  // output the clear code and clear the hash table
  // Table Clear function
  void resetTable(OutputStream os) throws IOException {
    // After a reset, the next new code is clearCode+2. clear_flg makes writeCode drop back to
    // codeSize bits once the clear code is out.
    clearHashTable(hsize);
    free_ent = clearCode + 2;
    clear_flg = true;

    writeCode(clearCode, os);
  }

  void clearHashTable(int hsize){
    for(int i = 0; i < hsize; ++i) htab[i] = -1;
  }

  /**
   * Compresses the pixels and writes the codes.
   *
   * @param initialCodeSize initial number of bits/code.
   */
  void encode(int initialCodeSize, OutputStream os) throws IOException {
    // Called with minCodeSize+1. For minCodeSize 8: 9-bit codes, clear code 256, EOF 257, first
    // free code 258, maxcode 511.
    this.codeSize = initialCodeSize;
    int hshift = 0;

    // Clear packet flag.
    clear_flg = false;

    // Number of bits/code.
    n_bits = this.codeSize;

    // Maximum code, given n_bits.
    maxcode = maskForBits(n_bits);

    clearCode = 1 << (initialCodeSize - 1);
    EOFCode = clearCode + 1;
    // first unused code
    free_ent = clearCode + 2;

    // clear packet
    outputPosition = 0;

    // 第一个点
    int ent = readPixel();

    // 5003 doubles four times to reach 65536, so hshift is 4. The hash (pixel<<4)^ent stays below
    // 4096, which is inside the 5003 slots.
    for (int fcode = hsize; fcode < 65536; fcode *= 2)
      ++hshift;
    hshift = 8 - hshift; // set hash code range bound

    int h = hsize;

    clearHashTable(h); // clear hash table
    // GIF Specification - the first thing is always a clear code
    writeCode(clearCode, os);

    outer_loop:
    while (true) {
      int nextPixelCode = readPixel();
      if (nextPixelCode == -1) {
        break;
      }
      // This key is unique for each prefix and pixel pair because ent is always below 4096
      // (1<<maxbits).
      int fcode = (nextPixelCode << maxbits) + ent;
      int hashCode = (nextPixelCode << hshift) ^ ent; // xor hashing

      if (htab[hashCode] == fcode) {
        ent = codetab[hashCode];
        continue;
      }
      // On a collision, probe backwards by h - hashCode, wrapping around. Slot 0 steps by 1. An
      // empty slot holds -1 and ends the search.
      if (htab[hashCode] >= 0) { // non-empty slot
        int disp = h - hashCode; // secondary hash
        if (hashCode == 0)
          disp = 1;

        do{
          if ((hashCode -= disp) < 0)
            hashCode += h;
          if (htab[hashCode] == fcode) {
            ent = codetab[hashCode];
            continue outer_loop;
          }
        } while (htab[hashCode] >= 0);
      }
      // k not found.
      writeCode(ent, os);
      // New strings are added until 4096 codes exist; after that a clear code restarts the table.
      if (free_ent < maxmaxcode) {
        codetab[hashCode] = free_ent++; // code -> hashtable
        htab[hashCode] = fcode;
      }else {
        resetTable(os);
      }
      // The next string starts with the pixel that failed to match.
      ent = nextPixelCode;
    }

    // Put out the final code.
    writeCode(ent, os);
    writeCode(EOFCode, os);
  }

  void encodeImage(OutputStream os) throws IOException {
    os.write(minCodeSize); // write "initial code size"

    remainingInput = width * height; // reset navigation variables
    pixelPosition = 0; // reset navigation variables

    encode(minCodeSize + 1, os); // compress and write the pixel data

    // A zero-length sub-block ends the image data.
    os.write(0); // write block terminator
  }

  /**
   * Flush the packet to the stream, and reset the accumulator.
   *
   * 写入缓冲区尾数据
   */
  void flushBlock(OutputStream os) throws IOException {
    if (outputPosition > 0) {
      // Each sub-block is its length byte followed by that many bytes; an empty accumulator writes
      // nothing.
      os.write(outputPosition);
      os.write(accum, 0, outputPosition);
      outputPosition = 0;
    }
  }

  private int readPixel() {
      if (remainingInput == 0) {
        return -1;
      }
      --remainingInput;
      byte pix = pixels[pixelPosition++];
      // Mask to 0..255, because Java bytes are signed.
      return pix & 0xff;
  }

  void writeCode(int code, OutputStream os) throws IOException {
    // Keep only the pending cur_bits and put the new code above them, so codes are packed
    // least-significant bit first.
    cur_accum &= masks[cur_bits];

    if (cur_bits > 0){
      cur_accum |= (code << cur_bits);
    }
    else{
      cur_accum = code;
    }

    cur_bits += n_bits;

    while (cur_bits >= 8) {
      writeByte((byte) (cur_accum & 0xff), os);
      cur_accum >>= 8;
      cur_bits -= 8;
    }

    // If the next entry is going to be too big for the code size,
    // then increase it, if possible.
    if (free_ent > maxcode || clear_flg) {

      if (clear_flg) {
        maxcode = maskForBits(n_bits = codeSize);
        clear_flg = false;
      } else {
        ++n_bits;
        if (n_bits == maxbits)
          maxcode = maxmaxcode;
        else
          maxcode = maskForBits(n_bits);
      }
    }
    if (code == EOFCode) {
      // At EOF, write the rest of the buffer.
      while (cur_bits > 0) {
        writeByte((byte) (cur_accum & 0xff), os);
        cur_accum >>= 8;
        cur_bits -= 8;
      }
      flushBlock(os);
    }
  }

  // 给定位数所能表示的最大编码
  final int maskForBits(int bits) {
    return (1 << bits) - 1;
  }

}
