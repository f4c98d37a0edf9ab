package decoder.mp4;

/**
 * Value is m * 10^e, both held as longs; for example m=314, e=-2 is 3.14. The private constructors
 * store zero with e=0.
 */
public final class Decimal {
   public long m; // Mantissa
   public long e; // Exponent
   /**
    * Equals Long.MAX_VALUE / 100. A mantissa below it can be multiplied by 10 without overflowing.
    */
   private long scaleLimit = 92233720368547758L;

   /**
    * Constructor that initializes a Decimal instance to 0.
    */
   public Decimal() {
      this.e = 0;
      this.m = 0;
   }

   /**
    * Constructor that initializes the mantissa. Exponent is initialized to 0
    * @param m a long value to set the mantissa to.
    */
   public Decimal(long m) {
      this.m = m;
      this.e = 0;
   }

   /**
    * Constructor that sets the mantissa and exponent.
    * @param m a long value to set the mantissa to.
    * @param e a long value to set the exponent to.
    */
   private Decimal(long m, long e) {
      this.m = m;

      if (this.m == 0) { // Zero is always stored with exponent 0
         this.e = 0;
         return;
      }

      this.e = e;
   }

   /**
    * Copy constructor. Copies the passed Decimal to this Decimal.
    * @param other A Decimal instance to copy.
    */
   private Decimal(Decimal other) {
      this.m = other.m;
      this.e = (this.m == 0) ? 0 : other.e;
   }

   /**
    * @return the long value of this Decimal.
    */
   public final long toLong() {
      // A negative exponent drops digits and truncates toward zero: m=1234, e=-2 gives 12. A
      // positive one appends zeros: m=5, e=3 gives 5000.
      long exponent = this.e;
      long mantissa = this.m;

      while (exponent != 0) {
         if (exponent < 0) {
            mantissa /= 10;
            exponent++;
         } else {
            mantissa *= 10;
            --exponent;
         }
      }
      return mantissa;
   }

   // NaN constant. See isNaN()
   private static final Decimal NAN = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);

   /**
    * @return true if this Decimal equals NaN.
    */
   private boolean isNaN() {
      // NaN is recognised only by both fields equalling Long.MAX_VALUE.
      if (this.m == NAN.m && this.e == NAN.e) return true;
      return false;
   }

   /**
    * @return A String representation of this Decimal. The representation is either in scientific notation, such as
    * 3.145E34, or in a decimal format such as 0.0031 or 312450
    */
   @Override
   public final String toString() {
      if (this.isNaN()) return "NaN";

      // This strips trailing zeros in place, so this instance's fields change while its value
      // stays the same: m=1200, e=-2 becomes m=12, e=0.
      normalize();

      // Convert m to a string.
      String result;
      int len = (result = new Long(this.m).toString()).length();
      boolean negative = false;

      if (this.m < 0) {
         negative = true;
         // The sign is dropped so that len counts digits only; it is put back at the end.
         result = result.substring(1, len--);
      }

      StringBuffer sb = new StringBuffer();

      if (this.e < 0) {
         // A negative exponent makes the decimal place somewhere in the middle of the mantissa.
         int exp = (int) Math.abs(this.e);

         // For example m=31245, e=-2 gives "312.45"; m=31, e=-4 takes the else branch and gives
         // "0.0031".
         if (exp < len) {
            sb.append(result.substring(0, len - exp));
            sb.append(".");
            sb.append(result.substring(len - exp));
         } else {
            // The decimal place is somewhere before the mantissa.
            sb.append(result);

            // Add leading 0s.
            for (int i = 0; i < exp - len; i++) sb.insert(0, "0");

            sb.insert(0, "0.");
         }
      } else if (len + this.e > 6) {
         // Big exponent. Use scientific notation.

         // Start with the first digit of the mantissa.
         sb.append(result.charAt(0));
         // Scientific notation is used once len + e exceeds 6: m=3145, e=31 gives "3.145E34",
         // since (4 - 1) + 31 = 34.
         if (result.length() > 1) {
            sb.append(".");
            sb.append(result.substring(1));
         } else {
            sb.append(".0");
         }

         // Now add the exponent
         sb.append("E" + ((len - 1) + this.e));
      } else {
         // A positive exponent makes the decimal place somewhere after the
         // mantissa. Add 0s to the end.
         sb.append(result);
         // Here len + e is at most 6, so at most six digits print: m=31245, e=1 gives "312450".
         for (int i = 0; i < this.e; i++)
            sb.append("0");
      }

      result = sb.toString();
      if (negative)
         result = "-" + result;

      return result;
   }

   /**
    * Adds the passed Decimal to this Decimal.
    * @param a a Decimal to add to this Decimal
    * @return a Decimal with a value equal to the sum of the this Decimal and the passed Decimal.
    */
   private Decimal add(Decimal a) {
      if (a.isEqual(ZERO))
         return new Decimal(this);

      long exp1 = this.e;
      long exp2 = a.e;
      long m1 = this.m;
      long m2 = a.m;

      // Scale the numbers so they have the same exponent.
      while (exp1 != exp2) {
         if (exp1 > exp2) {
            // Aligns exponents by growing the mantissa with the larger exponent while it stays
            // below scaleLimit. Otherwise the other mantissa drops a digit, which loses precision.
            if (Math.abs(m1) < scaleLimit) {
               m1 *= 10;
               exp1--;
            } else {
               m2 /= 10;
               exp2++;
            }
         } else if (exp1 < exp2) {
            if (Math.abs(m2) < scaleLimit) {
               m2 *= 10;
               exp2--;
            } else {
               m1 /= 10;
               exp1++;
            }
         }
      }

      // Check for overflow.
      if (((m1 > 0) && ((m2 > (Long.MAX_VALUE - m1)))) ||
            ((m1 < 0) && (m2 < (Long.MIN_VALUE - m1)))) {
         // Loss of precision.
         m1 /= 10;
         // Both mantissas lose one digit and the shared exponent rises by one. If the sum still
         // overflows, the result is NaN.
         exp1++;
         m2 /= 10;
      }

      if (((m1 > 0) && ((m2 > (Long.MAX_VALUE - m1)))))
         return new Decimal(NAN);
      else if ((m1 < 0) && (m2 < (Long.MIN_VALUE - m1)))
         return new Decimal(NAN);
      else
         return new Decimal(m1 + m2, exp1); // Everything is good.
   }

   /**
    * Subtracts the passed Decimal from this Decimal.
    * @param a a decimal to subtract from this Decimal
    * @return a Decimal with a value equal to this decimal minus the passed decimal.
    */
   private Decimal subtract(Decimal a) {
      if (a.isEqual(ZERO))
         return new Decimal(this.m, this.e);

      return add(new Decimal(-a.m, a.e));
   }

   /**
    * Multiplies this Decimal by the passed long value.
    * @param m a long value to multiply this Decimal by.
    * @return a Decimal with a value equal to this decimal multiplied by the passed Decimal.
    */
   private Decimal multiply(long m) {
      return multiply(new Decimal(m, 0));
   }

   /**
    * Multiplies this Decimal by the passed Decimal.
    * @param a a decimal to multiply this Decimal by.
    * @return a Decimal with a value equal to this Decimal multiplied by the passed Decimal.
    */
   private Decimal multiply(Decimal a) {
      if (a.isEqual(ZERO) || this.isEqual(ZERO))
         return new Decimal(ZERO);

      if (a.isEqual(ONE))
         return new Decimal(this);

      boolean m1Negative = false;
      if (this.m < 0) {
         m1Negative = true;
         this.m = -this.m;
      }
      boolean m2Negative = false;
      if (a.m < 0) {
         m2Negative = true;
         a.m = -a.m;
      }

      // Scale the mantissas before multiplying to prevent overflows. The side
      // effect is a loss of some precision.
      while (true) {
         // The mantissas are non-negative here, so the Long.MAX_VALUE / x test bounds the product.
         // The larger mantissa sheds digits until the product fits. The signs are restored below.
         if (a.m > this.m) {
            if (Long.MAX_VALUE / this.m < a.m) {
               a.m /= 10;
               ++a.e;
               continue;
            }
         } else if (Long.MAX_VALUE / a.m < this.m) {
            this.m /= 10;
            ++this.e;
            continue;
         }
         break;
      }

      if (m1Negative)
         this.m = -this.m;

      if (m2Negative)
         a.m = -a.m;

      long newExponent = this.e + a.e;

      long newMantissa = this.m * a.m;

      return new Decimal(newMantissa, newExponent);
   }

   /**
    * Divides this Decimal by the passed long value.
    * @param m a long value to divide this Decimal by.
    * @return a Decimal with a value equal to this Decimal divided by the passed value.
    */
   private Decimal divide(long m) {
      return divide(new Decimal(m, 0));
   }

   // Digit overflow constant. See divide()
   private static final long OVERFLOW = Long.MAX_VALUE / 10;

   /**
    * Divides this Decimal by the passed Decimal.
    * @param a a Decimal to divide this Decimal by.
    * @return a Decimal with a value equal to this Decimal divided by the passed Decimal.
    */
   public final Decimal divide(Decimal a) {
      if (a.isEqual(ONE))
         return new Decimal(this);

      long exp1 = this.e;
      long exp2 = a.e;

      long dividend;
      long divisor = a.m;

      if (divisor == 0)
         return new Decimal(NAN);

      dividend = this.m;
      if (dividend == 0)
         return new Decimal(ZERO);

      long newMantissa = 0L;

      // Long division with one quotient digit per round. For 1/4: 0 rem 1, then 10/4 = 2 rem 2,
      // then 20/4 = 5 rem 0. That gives mantissa 25 with e=-2, which is 0.25.
      do {
         // Add the quotient of this round to the mantissa
         newMantissa += dividend / divisor;

         // Keep only the remainder for the next round.
         dividend %= divisor;

         // Stop when the division is exact or the mantissa can't take another digit.
         if (dividend == 0 || Math.abs(newMantissa) > OVERFLOW) break;

         // Scale the dividend so that we have >=1 digits to work with in the next round.
         // If the dividend value is going to overflow in the next round, then don't scale it and reduce the divisor instead.
         if (Math.abs(dividend) > OVERFLOW) {
            // Shrinking the divisor instead of growing the dividend keeps the dividend in range.
            // The exponent still moves the same way.
            divisor /= 10;
            ++exp2;
         } else {
            dividend *= 10;
            --exp1;
         }

         // The previous mantissa is now one digit too small. Multiply it before adding the next batch.
         newMantissa *= 10;

      } while (true);

      Decimal result = new Decimal(newMantissa, exp1 - exp2);
      result.normalize();

      return result;
   }

   /**
    * Normalizes the exponent of this Decimal.
    */
   private void normalize() {
      // This guard is required: 0 % 10 is 0, so the loop would otherwise never end for zero.
      if (this.m == 0) return;

      while ((this.m % 10) == 0) {
         this.m /= 10;
         this.e++;
      }
   }

   /**
    * @param a a decimal value to compare to this decimal
    * @return true if this decimal is greater than the passed decimal
    */
   private boolean isGreater(Decimal a) {
      // Uses the same alignment as add. Digits dropped while aligning can make nearly equal values
      // compare as not greater.
      long exp1 = this.e;
      long exp2 = a.e;
      long m1 = this.m;
      long m2 = a.m;

      // Scale the numbers so they have the same exponent.
      while (exp1 != exp2) {
         if (exp1 > exp2) {
            if (Math.abs(m1) < scaleLimit) {
               m1 *= 10;
               exp1--;
            } else {
               m2 /= 10;
               exp2++;
            }
         } else if (exp1 < exp2) {
            if (Math.abs(m2) < scaleLimit) {
               m2 *= 10;
               exp2--;
            } else {
               m1 /= 10;
               exp1++;
            }
         }
      }

      if (m1 > m2)
         return true;

      return false;
   }

   /**
    * @param a a Decimal to compare to this Decimal.
    * @return true if this Decimal is less than the passed Decimal
    */
   private boolean isLess(Decimal a) {
      long exp1 = this.e;
      long exp2 = a.e;
      long m1 = this.m;
      long m2 = a.m;

      // Scale the numbers so they have the same exponent.
      while (exp1 != exp2) {
         if (exp1 > exp2) {
            if (Math.abs(m1) < scaleLimit) {
               m1 *= 10;
               exp1--;
            } else {
               m2 /= 10;
               exp2++;
            }
         } else if (exp1 < exp2) {
            if (Math.abs(m2) < scaleLimit) {
               m2 *= 10;
               exp2--;
            } else {
               m1 /= 10;
               exp1++;
            }
         }
      }

      if (m1 < m2)
         return true;

      return false;
   }

   /**
    * @param other a Decimal to compare to this Decimal.
    * @return true if this Decimal is equal to the passed Decimal.
    */
   private boolean isEqual(Decimal other) {
      long exp1 = this.e;
      long exp2 = other.e;
      long m1 = this.m;
      long m2 = other.m;

      // Check fast cases
      if (m1 == 0 && m2 == 0)
         return true;

      if ((m1 == m2) && (exp1 == exp2))
         return true;

      // Nonzero longs differ by a factor below 10^19. Values whose exponents are more than 20
      // apart therefore cannot be equal.
      if ((exp1 - exp2 < -20) || (exp1 - exp2 > 20))
         return false;

      // Scale the numbers so they have the same exponent.
      while (exp1 != exp2) {
         if (exp1 > exp2) {
            if (Math.abs(m1) < scaleLimit) {
               m1 *= 10;
               exp1--;
            } else {
               m2 /= 10;
               exp2++;
            }
         } else if (exp1 < exp2) {
            if (Math.abs(m2) < scaleLimit) {
               m2 *= 10;
               exp2--;
            } else {
               m1 /= 10;
               exp1++;
            }
         }
      }

      if (m1 == m2)
         return true;

      return false;
   }

   /**
    * @return a Decimal value which equals this Decimal negated.
    */
   private Decimal negate() {
      return new Decimal(-this.m, this.e);
   }

   /**
    * Calculates the natural logarithm of x (for values of x between 0 and 1) with the series
    * ln(x) = 2 * sum(y^k / k) over odd k, where y = (x - 1) / (x + 1).
    *
    * @param x A Decimal to take the logarithm of.
    * @return The natural logarithm of x
    */
   private static Decimal logCore(Decimal x) {
      // Non-positive input yields NaN.
      if (!x.isGreater(ZERO))
         return new Decimal(NAN);

      Decimal result = new Decimal(ZERO);

      // Double x until it is at least 1, counting the doublings.
      int powerOfTwo = 0;
      while (x.isGreater(ZERO) && x.isLess(ONE)) {
         x = x.multiply(2);
         ++powerOfTwo;
      }

      // Doubling stops once x reaches 1; one halving then leaves x in [0.5, 1). For 0.3: 0.6, 1.2,
      // back to 0.6 with powerOfTwo 1, and ln 0.3 = ln 0.6 - ln 2.
      x = x.divide(2);

      Decimal temp2;

      --powerOfTwo;

      // y = (x-1)/(x+1) and v = y^2, so each round advances y by two powers.
      Decimal temp = x.subtract(ONE).divide(x.add(ONE));
      Decimal y = new Decimal(temp);
      Decimal v = y.multiply(temp);

      // Sums y^k/k for the odd k from 1 to 49.
      for (long k = 1; k < 50; k += 2) {
         temp2 = y.divide(k);
         result = result.add(temp2);
         y = y.multiply(v);
      }

      result = result.multiply(2);

      // Now compensate for the doublings: each one adds -ln(2).
      for (int i = 0; i < powerOfTwo; i++)
         result = result.add(NEG_LN2);

      return result;
   }

   /**
    * Calculates the natural logarithm of x, using ln(x) = -ln(1/x) for values of x greater than 1.
    *
    * @param x The Decimal to find the logarithm of.
    * @return a Decimal with value equal to the natural logarithm of x, or NaN if x is not positive.
    */
   public static Decimal log(Decimal x) {
      // Non-positive input gives NaN, 1 gives 0, and x > 1 is computed as -ln(1/x).
      if (!x.isGreater(ZERO))
         return new Decimal(NAN);
      else if (x.isEqual(ONE))
         return new Decimal(ZERO);

      Decimal result;
      if (x.isGreater(ONE)) {
         result = ONE.divide(x);
         result = result.logCore(result);
         return result.negate();
      } else {
         result = logCore(x);
      }

      return result;
   }

   public static final Decimal ZERO;
   public static final Decimal ONE;
   public static final Decimal NEG_LN2;
   public static final Decimal LN_TWO;
   public static final Decimal PI;
   public static final Decimal HALF_PI;
   public static final Decimal PI_OVER_SIX;

   static {
      // sqrt(3)
      new Decimal(1732050807568877294L, -18);
      // NAN is initialised earlier in textual order. ZERO and ONE must exist before any divide,
      // isEqual or log call below.
      ZERO = new Decimal();
      ONE = new Decimal(1);
      // e
      new Decimal(271828182845904512L, -17);
      // ln(10)
      new Decimal(2302585092994045684L, -18);
      // Must be assigned before log(2) runs, because logCore adds NEG_LN2 once per doubling.
      NEG_LN2 = new Decimal(-6931471805599453094L, -19);
      // Computed by the series, so it can differ in its last digits from -NEG_LN2.
      LN_TWO = log(new Decimal(2));
      PI = new Decimal(3141592653589793238L, -18);
      HALF_PI = PI.divide(2);
      HALF_PI.divide(2);
      PI_OVER_SIX = HALF_PI.divide(3);
      PI_OVER_SIX.divide(2);
      PI.multiply(2);
      PI.multiply(4);
   }
}
