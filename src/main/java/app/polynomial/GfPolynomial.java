package app.polynomial;

import app.galois.GaloisField;

/**
 * A polynomial over a GaloisField, coefficients ordered highest degree first and without leading
 * zeros (the zero polynomial is the single coefficient 0).
 */
public final class GfPolynomial {

  public final GaloisField field;
  public final int[] coefficients;

  public GfPolynomial(GaloisField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int length = coefficients.length;
    if (length > 1 && coefficients[0] == 0) {
      // Leading zeros are dropped: {0, 0, 5, 1} becomes {5, 1}, and all zeros become {0}.
      int firstNonZero = 1;
      while (firstNonZero < length && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == length) {
        this.coefficients = new int[] { 0 };
      } else {
        this.coefficients = new int[length - firstNonZero];
        System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }

  public int degree() {
    return coefficients.length - 1;
  }

  public boolean isZero() {
    return coefficients[0] == 0;
  }

  /** The coefficient of x^degree. */
  public int getCoefficient(int degree) {
    return coefficients[coefficients.length - 1 - degree];
  }

  public int evaluateAt(int a) {
    if (a == 0) {
      // Only the constant term remains.
      return getCoefficient(0);
    }
    if (a == 1) {
      // Every power of 1 is 1, and addition is XOR.
      int result = 0;
      for (int coefficient : coefficients) {
        result ^= coefficient;
      }
      return result;
    }
    // Horner's rule.
    int result = coefficients[0];
    for (int i = 1; i < coefficients.length; i++) {
      result = field.multiply(a, result) ^ coefficients[i];
    }
    return result;
  }

  /** Sum and difference are the same in GF(2^m): the coefficients are XORed, aligned at degree 0. */
  public GfPolynomial addOrSubtract(GfPolynomial other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }
    int[] smaller = this.coefficients;
    int[] larger = other.coefficients;
    if (smaller.length > larger.length) {
      int[] temp = smaller;
      smaller = larger;
      larger = temp;
    }
    int[] sumDiff = new int[larger.length];
    int lengthDiff = larger.length - smaller.length;
    // The higher-order terms of the longer polynomial are copied as they are.
    System.arraycopy(larger, 0, sumDiff, 0, lengthDiff);
    for (int i = lengthDiff; i < larger.length; i++) {
      sumDiff[i] = smaller[i - lengthDiff] ^ larger[i];
    }
    return new GfPolynomial(field, sumDiff);
  }

  public GfPolynomial multiplyByScalar(int scalar) {
    if (scalar == 0) {
      return field.zero;
    }
    if (scalar == 1) {
      return this;
    }
    int[] product = new int[coefficients.length];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], scalar);
    }
    return new GfPolynomial(field, product);
  }
}
