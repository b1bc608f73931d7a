/*
 * Builds lookup tables for arithmetic in a field whose size is a power of two, from a reduction
 * polynomial, and shares ready-made fields as constants. The constructor fills expTable with
 * successive powers of 2 and logTable with the matching exponents. After that, inverse and
 * multiply work only by index lookups into those two tables.
 */
package app.galois;

import app.polynomial.GfPolynomial;

public final class GaloisField {

  public final int primitive;
  public final int size;
  public final int generatorBase;
  public final int[] expTable;
  public final int[] logTable;
  public final GfPolynomial zero;
  public final GfPolynomial one;

  public static final GaloisField GF_4096 = new GaloisField(0x1069, 4096, 1);
  public static final GaloisField GF_1024 = new GaloisField(0x409, 1024, 1);
  public static final GaloisField GF_64 = new GaloisField(0x43, 64, 1);
  public static final GaloisField GF_16 = new GaloisField(0x13, 16, 1);
  public static final GaloisField GF_256_ZERO_BASE = new GaloisField(0x11d, 256, 0);
  public static final GaloisField GF_256_QR = new GaloisField(0x11d, 256, 0);

  public static final GaloisField DEFAULT_FIELD = GF_256_QR;
  public static final GaloisField SMALL_FIELD = GF_64;

  
  public GaloisField(int primitive, int size, int b) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = b;

    expTable = new int[size];
    logTable = new int[size];
    int x = 1;
    for (int i = 0; i < size; i++) {
      expTable[i] = x;
      x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
      // Once the doubled value reaches size it has left the field, so XOR with the polynomial
      // reduces it and the mask keeps it below size. In GF_16, 8 doubles to 16, and 16 ^ 0x13 = 3,
      // so expTable[4] = 3.
      if (x >= size) {
        x ^= primitive;
        x &= size - 1;
      }
    }
    // Stops before size - 1 because, for a primitive polynomial, the powers return to 1 there, and
    // writing that entry would overwrite logTable[1] = 0.
    for (int i = 0; i < size - 1; i++) {
      logTable[expTable[i]] = i;
    }
    // logTable[0] == 0 but this should never be used
    zero = new GfPolynomial(this, new int[] { 0 });
    one = new GfPolynomial(this, new int[] { 1 });
  }

  
  public final int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // The inverse of 2^k is 2^(size-1-k), found from the exponent alone; zero has no inverse,
    // hence the exception.
    return expTable[size - logTable[a] - 1];
  }

  
  public final int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Adds exponents modulo size - 1, the length of the power cycle. In GF_16, 2 * 8 gives logs 1
    // + 3 = 4, and expTable[4] = 3.
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }


  @Override
  public final String toString() {
    return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
  }
}
